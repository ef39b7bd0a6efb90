/*
 * Lists clue posts, each row showing the poster's avatar, name, text and formatted creation time,
 * plus a grid of pictures when the clue has any. The current user's id is read once in the
 * constructor and checked by the avatar click listener. Tapping another user's avatar opens a
 * profile screen if that user is a friend and an add-friend screen if not. Tapping your own avatar
 * shows a toast instead. Tapping a picture opens the photo viewer with the tapped cell index and
 * the clue's whole picture string.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Clue;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.NoScrollGridView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;

public class AntiLostMyClueAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<Clue> data;
    /**
     * Holds the stored user id, which UserIconListener compares with each clue's userId.
     */
    private String uid = "";
    User user;

    public AntiLostMyClueAdapter(Context ctx, List<Clue> data) {
        mContext = ctx;
        this.data = data;
        // Read once here and reused for every later click.
        uid = UserPreference.getInstance(mContext).getUid();
    }

    @Override
    public int getCount() {
        return data.size();

    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Clue clue = data.get(position);
        // A new row inflates the layout and caches its child views in a ViewHolder tag. A recycled
        // row reuses that tag, so every field below must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_clueinfo, parent, false);
            holder = new ViewHolder();
            holder.usericon = (RectImageView) convertView.findViewById(R.id.usericon);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.publish_time = (TextView) convertView.findViewById(R.id.time);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty picUrl hides the grid. Otherwise a new ImageAdapter is built from the raw
        // string on every bind, so a recycled row never keeps another clue's pictures.
        if (clue.picUrl.equals("")) {
            holder.gridView.setVisibility(View.GONE);
        } else {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.gridView.setAdapter(new ImageAdapter(mContext, clue.picUrl));
        }
        holder.username.setText(clue.userName);
        holder.content.setText(clue.content);
        // If date conversion or formatting throws, the stack trace is printed and the time view is
        // not updated on this bind.
        try{
            holder.publish_time.setText(CommonTools.format(CommonTools.dateToLong(clue.createTime)));
        }catch (Exception e){
            e.printStackTrace();
        }
        // With no avatar path the bundled default head is shown. Otherwise the relative path is
        // appended to Global.baseURL and loaded.
        if (CommonTools.isEmpty(clue.userImg))
            holder.usericon.setImageResource(R.mipmap.default_head);
        else
            LoadingImgUtil.loadimg(Global.baseURL + clue.userImg, holder.usericon, null, true);

        // A new listener is made on each bind, so it captures the clue currently at this position.
        holder.usericon.setOnClickListener(new UserIconListener(position));

        // arg2 is the tapped cell's index within the grid. It goes in as "ID", together with the
        // full picUrl, so the viewer can open at that picture.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Bundle b = new Bundle();
                b.putInt("ID", arg2);
                b.putString("pics", clue.picUrl);
                Utils.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        //缩略图
        RectImageView usericon;
        //姓名
        TextView username;
        //内容
        TextView content;
        //时间
        TextView publish_time;
        // 多图
        NoScrollGridView gridView;

    }

    /**
     * Takes the clue from data when it is constructed. If the list changes, it keeps pointing at
     * that clue until the row is bound again.
     */
    class UserIconListener implements View.OnClickListener {

        private Clue clue;
        private int position;

        public UserIconListener(int position) {
            clue = data.get(position);
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The clue's own poster only gets a toast. No screen is started.
            if (!clue.userId.equals(uid)) {
                // The friendship lookup picks the screen. The two screens read the user id under
                // different extra keys: "identify" for the profile and "id" for add-friend.
                final boolean isfriend = FriendshipInfo.getInstance().isFriend(clue.userId);
                if (isfriend) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("identify", clue.userId);
                    mContext.startActivity(intent);
                } else {
                    Intent person = new Intent(mContext, AddFriendActivity.class);
                    person.putExtra("id", clue.userId);
                    mContext.startActivity(person);
                }
            } else {
                CommonTools.showToast(mContext, "亲，这是您自己哦!");
            }

        }
    }
}
