package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.ClassComment;
import com.daltaria.xiaoxin.util.SmileyParser;

/**
 * One comment row under a class notice: "name:content" with the name part coloured, and a
 * shield mark in front. getView() is a RelativeLayout with exactly four children, in this order:
 * the shield ImageView, a TextView (unused, kept hidden), the MTextView content and a divider.
 * ClassAdapter reuses such rows by child index, so the order must stay.
 */
public class ClassInfoCommentView {
    private final Context context;
    private final RelativeLayout view;
    private final ImageView iv_pingbi;
    private final MTextView content;
    private final SmileyParser smileyParser;

    public ClassInfoCommentView(Context context) {
        this.context = context;
        // Inflated with no parent, so the root's layout params from the XML are dropped; the list
        // that shows the row sets its own.
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.classinfo_comment_view, null);
        iv_pingbi = (ImageView) view.findViewById(R.id.iv_pingbi);
        iv_pingbi.setImageResource(R.mipmap.pingbi);
        content = (MTextView) view.findViewById(R.id.comment_content);
        smileyParser = new SmileyParser(context);
    }

    public View getView() {
        return view;
    }

    public void setDataAndShow(ClassComment classComment) {
        // Only s_content is trimmed, so the name keeps its length and the colored part ends right
        // after the ":". For example, "Li" gives an end of 3.
        content.setLineSpacingDP(2);
        // The colored prefix is the commenter's name plus the ":" after it.
        content.setMText(smileyParser.replace(classComment.s_critic_name + ":" + classComment.s_content.trim(), content),
                0, 0, classComment.s_critic_name.length() + 1, context.getResources().getColor(R.color.light_black1));
    }

    /**
     * Shows the shield mark; hidden it still takes its place (INVISIBLE), so the rows line up.
     */
    public void setPingbiVisiable(boolean visible) {
        // The shield is never GONE, so the content's left edge is the same on every row.
        iv_pingbi.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
