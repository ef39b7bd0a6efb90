/*
 * Shows the avatars of users who liked an item in a grid, one cell per Comment in a list held by
 * reference. Each bind sets the avatar, falling back to a default when the path is empty, and
 * attaches a listener built for that position. The listener compares the comment's userId with the
 * current user's id, read once from preferences. One's own avatar gives a toast, a friend opens
 * the profile screen and anyone else opens the add-friend screen.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

/**
 * 点赞组装适配器
 *
 */
public class ZanImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Comment> list;
    private String uid = "";
    User user;
    public ZanImageAdapter(Context context, ArrayList<Comment> list) {
        this.context = context;
        this.list = list;
        uid = UserPreference.getInstance(context).getUid();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return list.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        GridImg gridImg;
        Comment comment = list.get(position);
        if (convertView == null) {
            gridImg = new GridImg();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_zan, arg2, false);
            gridImg.img = (RectImageView) convertView.findViewById(R.id.img);
            convertView.setTag(gridImg);
        } else {
            gridImg = (GridImg) convertView.getTag();
        }
        // A new listener is set on each bind so a recycled cell acts on its current comment rather
        // than the one it showed before.
        gridImg.img.setOnClickListener(new UserZanListener(position));
        // An empty avatar path uses the bundled default image instead of requesting the bare base
        // URL.
        if (CommonTools.isEmpty(comment.avatar)) {
            gridImg.img.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + comment.avatar, gridImg.img, null, true);
        }
        return convertView;
    }

    /**
     * Holds the cell's image view in the view tag so recycled cells skip findViewById.
     */
    static class GridImg {
        RectImageView img;
    }

    /**
     * 点击点赞头像监听器
     */
    class UserZanListener implements View.OnClickListener {
        private Comment comment;
        private int position;

        /**
         * The comment is taken from the list when the listener is built, so a click acts on the
         * entry bound at that time.
         */
        public UserZanListener(int position) {
            comment = list.get(position);
            this.position = position;

        }

        @Override
        public void onClick(View arg0) {
            if (!comment.userId.equals(uid)) {
                // Friendship is looked up in the shared FriendshipInfo instance at click time, so
                // a friend added after binding already opens the profile.
                boolean isfriend = FriendshipInfo.getInstance().isFriend(comment.userId);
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
    }
}
