package com.daltaria.xiaoxin.timmsg.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.timmsg.model.Conversation;
import com.daltaria.xiaoxin.timmsg.utils.TimeUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.BadgeView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;

/**
 * 会话列表的适配器
 * 继承了ArrayAdapter重写getView方法，来达到不同的Item视图
 */

public class ConversationAdapter extends ArrayAdapter<Conversation>{

    private int resourceId;
    private int mRightWidth = 0;
    private Context cContext;

    public ConversationAdapter(Context context, int resource, List<Conversation> objects,int rightWidth,ArrayMap<String,String> atMsgMap) {
        super(context, resource, objects);
        this.resourceId = resource;
        mRightWidth = rightWidth;
        this.cContext=context;
        this.atMsgMap = atMsgMap;
    }

    private View view;

    private ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView!=null){
            view=convertView;
            viewHolder = (ViewHolder) view.getTag();
        }else {

            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder .item_left=(LinearLayout)view.findViewById(R.id.item_left);
            viewHolder .item_right=(RelativeLayout)view.findViewById(R.id.item_right);
            viewHolder.tvName = (TextView) view.findViewById(R.id.name);
            viewHolder.avatar = (RectImageView) view.findViewById(R.id.avatar);
            viewHolder.lastMessage = (TextView) view.findViewById(R.id.last_message);
            viewHolder.time = (TextView) view.findViewById(R.id.message_time);
            viewHolder.unread = (TextView) view.findViewById(R.id.unread_num);
            viewHolder.badgeView = new BadgeView(cContext, viewHolder.unread);
            view.setTag(viewHolder);
        }

        final Conversation data = getItem(position);

        viewHolder.tvName.setText(data.getName());
        if(data.getAvatar()!=null&&!data.getAvatar().equals("")){
            if("Group".equals(data.getAvatar())){
                viewHolder.avatar.setImageResource(R.mipmap.clazzicon);
            }else {
                LoadingImgUtil.loadimg(Global.baseURL + data.getAvatar(), viewHolder.avatar,null,true);
            }
        }else{
            viewHolder.avatar.setImageResource(R.mipmap.default_head);
        }
        viewHolder.lastMessage.setText(data.getLastMessageSummary(atMsgMap));
        viewHolder.time.setText(TimeUtil.getTimeStr(data.getLastMessageTime()));
        long unRead = data.getUnreadNum();
        if (unRead <= 0) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else if (unRead > 99) {
            viewHolder.badgeView.setText("");
            viewHolder.badgeView.setBackgroundResource(R.mipmap.fw_icon_notice);
            viewHolder.badgeView.setBadgePosition(BadgeView.POSITION_CENTER);
            viewHolder.badgeView.setTextColor(Color.WHITE);//颜色
            viewHolder.badgeView.setBadgeBackgroundColor(Color.RED);//背景颜色
            viewHolder.badgeView.setTextSize(12);//大小
            viewHolder.badgeView.setBadgeMargin(0, 0);//位置
            viewHolder.badgeView.show();
        } else {
            viewHolder.badgeView.setBackgroundDrawable(null);
            viewHolder.badgeView.setText(unRead+"");
            viewHolder.badgeView.setBadgePosition(BadgeView.POSITION_CENTER);
            viewHolder.badgeView.setTextColor(Color.WHITE);//颜色
            viewHolder.badgeView.setBadgeBackgroundColor(Color.RED);//背景颜色
            viewHolder.badgeView.setTextSize(12);//大小
            viewHolder.badgeView.setBadgeMargin(0, 0);//位置
            viewHolder.badgeView.show();
        }

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        viewHolder.item_left.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        viewHolder.item_right.setLayoutParams(lp2);

        viewHolder.item_right.setOnClickListener(new MyOnRightClickItem( position));

        return view;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        this.mListener = listener;
    }

    //--------------------------普通Item点击事件---------------------------------//
    private onRightItemClickListener mListener = null;


    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    private class MyOnRightClickItem implements View.OnClickListener {
        private final int position;

        public MyOnRightClickItem(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onRightItemClick(v, position);

            }
        }
    }

    private ArrayMap<String, String> atMsgMap;// @提醒消息


    public class ViewHolder {
        public LinearLayout item_left;
        public RelativeLayout item_right;
        public TextView tvName;//名字
        public RectImageView avatar;//头像
        public TextView lastMessage;//最后一个消息
        public TextView time;//时间
        public TextView unread;//未读数目
        public BadgeView badgeView;//红点
    }

}
