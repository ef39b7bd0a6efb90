/*
 * Lists reward entries as rows with avatar, user name, time and point amount, reading from a list
 * held by reference. The current user's id is read from preferences once, in the constructor. The
 * avatar click listener uses it to show a toast for oneself, the profile screen for a friend, or
 * the add-friend screen for anyone else. Each bind attaches a fresh listener tied to that row's
 * entry.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.DetailReward;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;

public class RewardDetailAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DetailReward> detailRewards;
    private String uid = "";
    private String token = "";

    public RewardDetailAdapter(Context context, ArrayList<DetailReward> detailRewards) {
        this.mContext = context;
        this.detailRewards = detailRewards;
        // uid and token are read once at construction, so an adapter that already exists does not
        // see a later change of user.
        uid = UserPreference.getInstance(context).getUid();
        token = UserPreference.getInstance(context).getToken();
    }

    @Override
    public int getCount() {
        return detailRewards.size();
    }

    @Override
    public DetailReward getItem(int position) {
        return detailRewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so row ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailReward detailReward = this.getItem(position);
        DetailRewardHolder viewHolder;
        // Rows are inflated against the parent with attachToRoot false so the row layout's params
        // apply; recycled rows reuse the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_rewarddetail, parent, false);
            viewHolder = new DetailRewardHolder();
            viewHolder.ivheader = ((ImageView) convertView.findViewById(R.id.ivheader));
            viewHolder.username = ((TextView) convertView.findViewById(R.id.tv_username));
            viewHolder.time = ((TextView) convertView.findViewById(R.id.tv_time));
            viewHolder.score = ((TextView) convertView.findViewById(R.id.tv_score));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailRewardHolder) convertView.getTag();
        }
        // An empty head picture path falls back to the bundled default avatar instead of
        // requesting the bare base URL.
        if (CommonTools.isEmpty(detailReward.headPic)) {
            viewHolder.ivheader.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + detailReward.headPic, viewHolder.ivheader, null, true);
        }
        viewHolder.username.setText(detailReward.userName + "");
        // point must be a decimal integer string, or parseInt throws NumberFormatException. The
        // sign is dropped for display, so "-20" and "20" both show as 20 积分.
        int point = Integer.parseInt(detailReward.point);
        viewHolder.score.setText(Math.abs(point) + " 积分");
        viewHolder.time.setText("" + CommonTools.formatDateTime((detailReward.createTime)));
        // A new listener is attached on every bind so a recycled row opens the user of its current
        // entry.
        viewHolder.ivheader.setOnClickListener(new UserIconListener(position));
        return convertView;
    }

    static class DetailRewardHolder {
        ImageView ivheader;
        TextView username;
        TextView time;
        TextView score;
    }

    /**
     * 点击头像监听器
     */
    class UserIconListener implements View.OnClickListener {
        private boolean flag = true;
        private boolean add_flag;
        private DetailReward clazzTime;

        /**
         * The entry is captured when the listener is built, so a click acts on the entry bound at
         * that time.
         */
        public UserIconListener(int position) {
            clazzTime = detailRewards.get(position);
        }

        @Override
        public void onClick(View arg0) {
            // Tapping one's own avatar only shows a toast. For others, the shared friendship cache
            // decides whether to open the profile, keyed by identify, or the add-friend screen,
            // keyed by id.
            if (!clazzTime.userId.equals(uid)) {
                boolean isfriend = FriendshipInfo.getInstance().isFriend(clazzTime.userId);
                if (isfriend) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("identify", clazzTime.userId);
                    mContext.startActivity(intent);
                } else {
                    Intent person = new Intent(mContext, AddFriendActivity.class);
                    person.putExtra("id", clazzTime.userId);
                    mContext.startActivity(person);
                }
            } else {
                CommonTools.showToast(mContext, "亲，这是您自己哦");
            }
        }
    }
}
