/*
 * Binds the comment rows under one class post, recycling each row view through a ViewHolder. The
 * first row carries the comment icon, and its background and top padding depend on whether the
 * post's favouriteNum compares above "0". A lock icon is drawn on a comment's time only when the
 * comment is shielded and the viewer wrote the post. Tapping an avatar opens a profile for a
 * friend, opens the add-friend screen for anyone else, or shows a toast for the viewer's own
 * comment.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ClassDynamic;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class ClassDynamicCommentAdapter extends BaseAdapter {
    private Context mContent;
    private ArrayList<Comment> list = new ArrayList<Comment>();
    private SmileyParser smileyParser;
    /**
     * The post that these comments belong to. Its favouriteNum shapes the first row, and its
     * userId decides whether the lock icon is shown.
     */
    private ClassDynamic clazzTime;
    /**
     * Read once when the adapter is built, and used only to compare against the post author.
     */
    private String userId = "";
    public ClassDynamicCommentAdapter(Context mContent,
                                      ArrayList<Comment> list, ClassDynamic clazzTime) {
        this.mContent = mContent;
        this.list = list;
        this.clazzTime = clazzTime;
        smileyParser = new SmileyParser(mContent);
        userId = UserPreference.getInstance(mContent).getUid();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContent).inflate(
                    R.layout.layout_classdynamiccomment_item, null);
            holder.content = (MTextView) convertView.findViewById(R.id.content);
            holder.icon = (RectImageView) convertView.findViewById(R.id.icon);
            holder.username = (TextView) convertView
                    .findViewById(R.id.username);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.line = (ImageView) convertView.findViewById(R.id.line);
            holder.commenticon = (ImageView) convertView.findViewById(R.id.commenticon);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The comparison works on strings, character by character. For example, "12" compares
        // above "0" because '1' > '0', while "0" compares equal and selects the plain first-row
        // style.
        if (position == 0) {
            holder.commenticon.setVisibility(View.VISIBLE);
            if(clazzTime.favouriteNum.compareTo("0") > 0) {
                holder.line.setVisibility(View.VISIBLE);
                holder.ll.setBackgroundResource(R.drawable.detail2);
                holder.ll.setPadding(0,0,0,0);
            } else {
                holder.line.setVisibility(View.GONE);
                holder.ll.setBackgroundResource(R.drawable.detail);
                holder.ll.setPadding(0,CommonTools.dip2px(mContent, 14),0,0);
            }

        } else {
            // Each branch sets the line, the background, the padding and the icon visibility, so a
            // recycled row never keeps first-row styling.
            holder.line.setVisibility(View.VISIBLE);
            holder.commenticon.setVisibility(View.INVISIBLE);
            holder.ll.setBackgroundResource(R.drawable.detail2);
            holder.ll.setPadding(0,0,0,0);
        }
        final Comment comment = getItem(position);

        holder.content.setMText(smileyParser.replace(
                comment.commentInfo, holder.content));
        holder.username.setText(comment.userName);
        // An exception while parsing or formatting createTime is only printed, and the rest of the
        // row is still bound.
        try {
            holder.time.setText(CommonTools.format(CommonTools.dateToLong(comment.createTime)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without an avatar path the row shows the default head. Otherwise the path is appended to
        // Global.baseURL and loaded into the icon.
        if(CommonTools.isEmpty(comment.avatar)) {
            holder.icon.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + comment.avatar, holder.icon,
                    null, true);
        }
        // In every case the time's drawables are set explicitly, which also removes a lock left
        // over from a recycled row.
        if(comment.shieldType.equals("1")) {
            if(clazzTime.userId.equals(userId)) {
                holder.time.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.suo, 0,0,0);
            } else {
                holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // A new listener is attached on each bind, so it always refers to the comment now shown in
        // this row.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid is read again at click time rather than taken from the cached userId
                // field.
                String uid = UserPreference.getInstance(mContent).getUid();
                if (!comment.userId.equals(uid)) {
                    // A friend opens ProfileActivity with the id under "identify". Anyone else
                    // opens AddFriendActivity with the id under "id".
                    boolean isfriend = FriendshipInfo.getInstance().isFriend(comment.userId);
                    if (isfriend) {
                        Intent intent = new Intent(mContent, ProfileActivity.class);
                        intent.putExtra("identify", comment.userId);
                        mContent.startActivity(intent);
                    } else {
                        Intent person = new Intent(mContent, AddFriendActivity.class);
                        person.putExtra("id", comment.userId);
                        mContent.startActivity(person);
                    }
                } else {
                    CommonTools.showToast(mContent, "亲，这是您自己哦");
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        MTextView content;
        RectImageView icon;
        TextView username;
        TextView time;
        ImageView line;
        ImageView commenticon;
        LinearLayout ll;
    }
}
