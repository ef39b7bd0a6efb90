/*
 * Binds a list of Comment records to rows showing the commenter's avatar, name, time, text and a
 * rating badge, plus a label naming the teacher or organization that was reviewed. getView reuses
 * row views through a ViewHolder stored as the view's tag and rebinds every field on each call, so
 * a recycled row carries nothing over from its previous item. Tapping a row's person area does one
 * of three things: it opens the commenter's profile if they are already a friend, opens an
 * add-friend screen if not, or shows a toast when the commenter is the logged-in user.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class NearbyEduCommentListAdapter extends BaseAdapter {

    private boolean add_flag;
    private int type = 0;
    private Context context;
    private ArrayList<Comment> comments;
    private String uid = "";
    private String token = "";
    private String name;
    private String subject;

    /**
     * uid is read from the stored user preferences once, at construction. name and type are shared
     * by every row, with type 0 meaning a teacher and any other value an organization.
     */
    public NearbyEduCommentListAdapter(Context context, ArrayList<Comment> comments, String name, String subject, int type) {
        uid = UserPreference.getInstance(context).getUid();
        token = UserPreference.getInstance(context).getToken();
        this.context = context;
        this.comments = comments;
        this.name = name;
        this.subject = subject;
        this.type = type;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private String currentId = "";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_nearbyedu_comment_item, null);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.image = (RectImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.teacher_or_og_name = (TextView) convertView.findViewById(R.id.teacher_or_og_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            holder.ll = (LinearLayout) convertView.findViewById(R.id.detail_person);
            holder.comment_ll = (LinearLayout) convertView.findViewById(R.id.comment_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment comment = getItem(position);
        // An empty avatar path falls back to the bundled default head. Otherwise the stored path
        // is appended to Global.baseURL to form the image address.
        if (CommonTools.isEmpty(comment.avatar)) {
            holder.image.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + comment.avatar, holder.image,null,true);
        }
        // step picks the rating badge: 1 and 2 share one icon with different labels, and 3 has its
        // own icon. Any other value hides the badge row, which also clears a badge left visible by
        // a recycled row.
        if (comment.step == 1) {
            holder.comment_ll.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.mipmap.zbjy_button_hp_hig);
            holder.text.setText("好评");
        } else if (comment.step == 2) {
            holder.comment_ll.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.mipmap.zbjy_button_hp_hig);
            holder.text.setText("中评");
        } else if (comment.step == 3) {
            holder.comment_ll.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.mipmap.zbjy_button_cp_hig);
            holder.text.setText("差评");
        }else {
            holder.comment_ll.setVisibility(View.GONE);
        }
        holder.time.setText(comment.createTime.substring(0, 16));
        holder.time.setText(CommonTools.format(CommonTools.dateToLong(comment.createTime)));
        holder.content.setText(comment.commentInfo);

        // A userName holding the literal text "null" is treated like an empty one, so the row
        // shows a blank name rather than that word.
        if (!comment.userName.isEmpty() && !comment.userName.equals("null")) {
            holder.name.setText(comment.userName);
        } else {
            holder.name.setText("");
        }
        // The prefix comes from the adapter-wide type, so every row names the same subject; for
        // example, type 0 with name "X" shows "教师：X".
        holder.teacher_or_og_name.setText((type == 0 ? "教师：" : "机构：") + name);

        // A new listener is attached on each bind, so a recycled row's click acts on the comment
        // now shown at this position rather than the one it held before.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.userId.equals(currentId)) {
                    CommonTools.showToast(context, R.string.onloading);
                } else if (!comment.userId.equals(uid)) {
                    boolean isfriend = FriendshipInfo.getInstance()
                            .isFriend(comment.userId);
                    if (isfriend) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("identify", comment.userId);
                        context.startActivity(intent);
                    } else {
                        Intent person = new Intent(context, AddFriendActivity.class);
                        person.putExtra("id", comment.userId);
                        context.startActivity(person);
                    }
                } else {
                    CommonTools.showToast(context, "亲，这是您自己哦");
                }

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView content;
        RectImageView image;
        TextView name;
        TextView teacher_or_og_name;
        TextView time;
        LinearLayout ll;
        LinearLayout comment_ll;

        ImageView img;
        TextView text;

    }
}
