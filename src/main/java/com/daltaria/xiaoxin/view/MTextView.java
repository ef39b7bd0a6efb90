package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for mixed text and emoji (the emoji come in as image spans from SmileyParser). On top
 * of a TextView it can colour a prefix (a name) or an "@name" part, and set the line spacing in dp.
 */
public class MTextView extends TextView {
    private boolean expandable;

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }

    /**
     * Shows text with the characters from start (inclusive) to end (exclusive) in color, e.g. the
     * "name:" prefix of a comment. flag is 0 in every call and has no effect.
     */
    public void setMText(CharSequence text, int flag, int start, int end, int color) {
        if (text == null) {
            setText("");
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Out-of-range bounds are clamped and an end before start gives an empty span: for text of
        // length 5, start 3 and end 10 colour characters 3 to 5.
        int s = Math.max(0, Math.min(start, builder.length()));
        int e = Math.max(s, Math.min(end, builder.length()));
        builder.setSpan(new ForegroundColorSpan(color), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }

    /**
     * Shows "@name text" (a reply to someone) with the "@name" part in color.
     */
    public void setMTextWithAT(CharSequence text, String atText, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (atText != null) {
            builder.append(atText);
            // Only atText is coloured; the space after it and text inserted at either edge of the
            // span stay uncoloured.
            builder.setSpan(new ForegroundColorSpan(color), 0, atText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
        }
        if (text != null) {
            builder.append(text);
        }
        setText(builder);
    }

    /**
     * Marks the text as shown inside an ExpandableTextView, which collapses it to a few lines.
     */
    public void setIsExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * Number of lines of the laid-out text (0 before the first layout).
     */
    public int getLineCounts() {
        return getLineCount();
    }

    public void setLineSpacingDP(int dp) {
        // The spacing is added on top of the normal line height, e.g. 4dp at density 3.0 adds 12
        // px.
        setLineSpacing(dp * getResources().getDisplayMetrics().density, 1.0f);
    }
}
