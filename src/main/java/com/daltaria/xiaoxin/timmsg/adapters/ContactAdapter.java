package com.daltaria.xiaoxin.timmsg.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.BadgeView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;

/**
 * 联系人列表视图的适配器
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FriendProfile> friendProfiles;
    private Context mContext;
    private LayoutInflater mInflater;
    // 集合的头部
    private int mHeaderCount = 1;

    public ContactAdapter(List<FriendProfile> contantList, Context context, ArrayMap<String, Integer> lettes) {
        this.friendProfiles = contantList;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.lettes = lettes;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = mInflater.inflate(R.layout.addresshead, parent, false);
                holder = new HeadViewHolder(view);
                break;
            case 1:
                View view1 = mInflater.inflate(R.layout.main_timmsg_friend_item, parent, false);
                holder = new ViewHolder(view1, 1);
                break;
            case 2:
                View view2 = mInflater.inflate(R.layout.main_timmsg_friend_item, parent, false);
                holder = new ViewHolder(view2, 2);
                break;
            case 3:
                View view3 = mInflater.inflate(R.layout.main_timmsg_friend_item, parent, false);
                holder = new ViewHolder(view3, 3);
                break;
            case 4:
                View view4 = mInflater.inflate(R.layout.main_timmsg_friend_item, parent, false);
                holder = new ViewHolder(view4, 4);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).et_search.setOnClickListener(new MyOnSearchClickItem());
            ((HeadViewHolder) holder).newFriend.setOnClickListener(new MyOnNewFriendClickItem());
            ((HeadViewHolder) holder).clazz.setOnClickListener(new MyOnClazzClickItem());
            if (Global.count <= 0) {
                Global.count = 0;
                ((HeadViewHolder) holder).badgeView.setVisibility(View.GONE);//没消息不显示
            } else if (Global.count > 99) {
                ((HeadViewHolder) holder).badgeView.setText("");
                ((HeadViewHolder) holder).badgeView.setBackgroundResource(R.mipmap.fw_icon_notice);
                ((HeadViewHolder) holder).badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                ((HeadViewHolder) holder).badgeView.setTextColor(Color.WHITE);//颜色
                ((HeadViewHolder) holder).badgeView.setBadgeBackgroundColor(Color.RED);//背景颜色
                ((HeadViewHolder) holder).badgeView.setTextSize(12);//大小
                ((HeadViewHolder) holder).badgeView.setBadgeMargin(0, 0);//位置
                ((HeadViewHolder) holder).badgeView.show();
            } else {
                ((HeadViewHolder) holder).badgeView.setBackgroundDrawable(null);
                ((HeadViewHolder) holder).badgeView.setText(Global.count + "");
                ((HeadViewHolder) holder).badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                ((HeadViewHolder) holder).badgeView.setTextColor(Color.WHITE);//颜色
                ((HeadViewHolder) holder).badgeView.setBadgeBackgroundColor(Color.RED);//背景颜色
                ((HeadViewHolder) holder).badgeView.setTextSize(12);//大小
                ((HeadViewHolder) holder).badgeView.setBadgeMargin(0, 0);//位置
                ((HeadViewHolder) holder).badgeView.show();
            }
        } else if (holder instanceof ViewHolder) {
            try {
                ((ViewHolder) holder).tv_name.setText(friendProfiles.get(position - 1).getName());
                ((ViewHolder) holder).tv_char.setText(friendProfiles.get(position - 1).getFirstChar());
                ((ViewHolder) holder).tv_num.setText(friendProfiles.size() + "位联系人");
                //设置头像
                if (friendProfiles.get(position - 1).getAvatarUrl() != null && !friendProfiles.get(position - 1).getAvatarUrl().equals("")) {
                    LoadingImgUtil.loadimg(Global.baseURL + friendProfiles.get(position - 1).getAvatarUrl(), ((ViewHolder) holder).item_avatar,null,true);
                } else {
                    ((ViewHolder) holder).item_avatar.setImageResource(R.mipmap.default_head);

                }

                ((ViewHolder) holder).itemView.setOnClickListener(new MyOnItemClickItem(position - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void showBadgeOnline() {

    }

    @Override
    public int getItemCount() {
        return friendProfiles.size() + mHeaderCount;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if (position == 0) {
            type = 0;
        } else {

            FriendProfile contant = friendProfiles.get(position - 1);
            Integer index = lettes.get(contant.getFirstChar());

            if (index != null) {

                if (index == (position - 1)) {

                    if (position == friendProfiles.size()) {
                        type = 3;
                    } else {
                        type = 2;
                    }
                } else if (position == friendProfiles.size()) {
                    type = 4;
                }
            }
        }
        return type;
    }

    //--------------------------普通Item点击事件---------------------------------//
    private OnItemClickListener mOnItemClickListener = null;


    //创建接口类，使接口类型变量作为该类的对象
    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;

    }

    private class MyOnItemClickItem implements View.OnClickListener {
        private final int position;

        public MyOnItemClickItem(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);

            }
        }
    }


    //-------------------------新的朋友Item点击事件-----------------------------//
    private OnNewFriendClickListener mOnNewFriendClickListener = null;

    //创建新的朋友接口类，使接口类型变量作为该类的对象
    public interface OnNewFriendClickListener {
        void onItemClick(View v);
    }

    public void setOnNewFriendClickListener(OnNewFriendClickListener listener) {
        this.mOnNewFriendClickListener = listener;
    }

    private class MyOnNewFriendClickItem implements View.OnClickListener {

        public MyOnNewFriendClickItem() {

        }

        @Override
        public void onClick(View v) {
            if (mOnNewFriendClickListener != null) {
                System.out.println("=====NewFriend=====");
                mOnNewFriendClickListener.onItemClick(v);
            }
        }
    }
    //-------------------------班级会话Item点击事件-----------------------------//

    private OnClazzClickListener mOnClazzClickListener = null;

    //创建班级会话接口类，使接口类型变量作为该类的对象
    public interface OnClazzClickListener {
        void onItemClick(View v);
    }

    public void setOnClazzClickListener(OnClazzClickListener listener) {
        this.mOnClazzClickListener = listener;
    }

    private class MyOnClazzClickItem implements View.OnClickListener {

        public MyOnClazzClickItem() {

        }

        @Override
        public void onClick(View v) {
            if (mOnClazzClickListener != null) {
                System.out.println("=====Clazz=====");
                mOnClazzClickListener.onItemClick(v);
            }
        }
    }

    //-------------------------搜索Item点击事件-----------------------------//
    private OnSearchClickListener mOnSearchClickListener = null;

    //创建搜索接口类，使接口类型变量作为该类的对象

    public interface OnSearchClickListener {
        void onItemClick(View v);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.mOnSearchClickListener = listener;
    }

    private class MyOnSearchClickItem implements View.OnClickListener {

        public MyOnSearchClickItem() {

        }

        @Override
        public void onClick(View v) {
            if (mOnSearchClickListener != null) {
                System.out.println("=====Search=====");
                mOnSearchClickListener.onItemClick(v);
            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_char;
        private TextView tv_num;
        private RectImageView item_avatar;
        private ImageView iv_line;
        private ImageView line;//每个分类都有一根线但是和其他线不同

        public ViewHolder(View itemView, int show) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_char = (TextView) itemView.findViewById(R.id.tv_char);
            item_avatar = (RectImageView) itemView.findViewById(R.id.item_avatar);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            iv_line = (ImageView) itemView.findViewById(R.id.iv_line);
            line = (ImageView) itemView.findViewById(R.id.line);

            if (show == 1) {
                tv_char.setVisibility(View.GONE);
                tv_num.setVisibility(View.GONE);
                iv_line.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
            } else if (show == 2) {
                tv_char.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                if (friendProfiles.size() == 1) {
                    iv_line.setVisibility(View.VISIBLE);
                    tv_num.setVisibility(View.VISIBLE);
                } else {
                    iv_line.setVisibility(View.GONE);
                    tv_num.setVisibility(View.GONE);
                }
            } else if (show == 3) {
                tv_char.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                iv_line.setVisibility(View.VISIBLE);
                tv_num.setVisibility(View.VISIBLE);
            } else if (show == 4) {
                tv_char.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                iv_line.setVisibility(View.VISIBLE);
                tv_num.setVisibility(View.VISIBLE);
            }
        }


    }

    //列表头部的ViewHolder
    class HeadViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout newFriend;
        private LinearLayout clazz;
        private EditText et_search;
        private RelativeLayout rl_newFri;
        private BadgeView badgeView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            et_search = (EditText) itemView.findViewById(R.id.et_search);
            newFriend = (LinearLayout) itemView.findViewById(R.id.newFri);
            clazz = (LinearLayout) itemView.findViewById(R.id.clazz);
            rl_newFri = (RelativeLayout) itemView.findViewById(R.id.rl_newFri);
            badgeView = new BadgeView(mContext, rl_newFri);

        }
    }


    //首字母对应的首个位置
    private ArrayMap<String, Integer> lettes;

}
