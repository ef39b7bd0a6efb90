/*
 * Binds a list of answers to list rows, reusing row views through a view holder kept in each
 * view's tag. Each row shows the answerer's name, avatar, optional text, optional picture,
 * formatted time, and an accepted badge when the answer's state is 0. Tapping the picture opens
 * the photo activity with the full picture URL. Tapping the avatar opens either a friend's profile
 * or the add-friend screen, after comparing the answerer's id with the uid read from preferences
 * at construction.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.AllAnswerData;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

/**
 * 我的提问adapter
 */

public class DetailMyAnswerAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<AllAnswerData.AnswerData> list = new ArrayList<>();
    private String uid = "";
    private String token = "";

    public DetailMyAnswerAdapter(Context context, ArrayList<AllAnswerData.AnswerData> answerDatas) {
        // The current user's id is read once here; the avatar click compares each answerer's id
        // against it.
        uid = UserPreference.getInstance(context).getUid();
        token = UserPreference.getInstance(context).getToken();
        mContext = context;
        // The caller's list itself is kept, not a copy, so changes the caller makes to it show up
        // after notifyDataSetChanged.
        list = answerDatas;
    }

    private boolean add_flag;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AllAnswerData.AnswerData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DetailViewHolder holder;
        final AllAnswerData.AnswerData item = getItem(position);
        // A recycled view already carries its holder in its tag, so the layout is inflated and its
        // widgets looked up only when no view is passed in.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.detailansweritem, null);
            holder = new DetailViewHolder();
            holder.userimg = (RectImageView) convertView.findViewById(R.id.iv_userimg);
            holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.accept = (Button) convertView.findViewById(R.id.btn_accept);

            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        holder.username.setText(item.getUserName());
        // Because rows are reused, both branches set visibility; otherwise a row that once had no
        // content would stay hidden after being rebound to one that has.
        if (TextUtils.isEmpty(item.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(item.getContent());
        }
        // The creation time is parsed to a long first and then formatted by CommonTools for
        // display.
        holder.time.setText(CommonTools.format(CommonTools.dateToLong(item.getCreateTime())));

        if (!TextUtils.isEmpty(item.getPic())) {
            // Picture paths are relative: Global.baseURL is prefixed both for loading and for the
            // extra passed on click.
            LoadingImgUtil.loadimg(Global.baseURL + item.getPic(), holder.pic, null, false);
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photo = new Intent(mContext, ClazzPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", 0);
                    bundle.putString("pics", Global.baseURL + item.getPic());
                    bundle.putBoolean("question", true);
                    photo.putExtras(bundle);
                    mContext.startActivity(photo);
                }
            });
            holder.pic.setVisibility(View.VISIBLE);
        } else {
            // A hidden picture receives no clicks, so a listener left from an earlier binding has
            // no effect.
            holder.pic.setVisibility(View.GONE);
        }
        // With no avatar path, the bundled default head image is shown.
        if (CommonTools.isEmpty(item.getUserImg())) {
            holder.userimg.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + item.getUserImg(), holder.userimg, null, true);
        }

        // Only state 0 shows the disabled grey 已采纳 button; any other state hides it, so the button
        // never offers an accept action here.
        if (item.getState() == 0) {
            holder.accept.setTextColor(mContext.getResources().getColor(R.color.light_grey4));
            holder.accept.setBackgroundResource(R.drawable.detail_btn_accepted);
            holder.accept.setText("已采纳");
            holder.accept.setEnabled(false);
            holder.accept.setVisibility(View.VISIBLE);
        } else {
            holder.accept.setVisibility(View.GONE);
        }

        holder.userimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own avatar only shows a toast. For others, the friendship cache
                // decides between the profile screen and the add-friend screen, each given the
                // answerer's id under a different extra key.
                if (!item.getUserId().equals(uid)) {
                    boolean isfriend = FriendshipInfo.getInstance().isFriend(item.getUserId());
                    if (isfriend) {
                        Intent intent = new Intent(mContext, ProfileActivity.class);
                        intent.putExtra("identify", item.getUserId());
                        mContext.startActivity(intent);
                    } else {
                        Intent person = new Intent(mContext, AddFriendActivity.class);
                        person.putExtra("id", item.getUserId());
                        mContext.startActivity(person);
                    }
                } else {
                    CommonTools.showToast(mContext, "亲，这是您自己哦");
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's widgets so recycled rows skip repeated findViewById calls.
     */
    class DetailViewHolder {
        TextView username;
        TextView content;
        TextView time;
        Button accept;
        RectImageView userimg;
        ImageView pic;
    }
}
