package com.daltaria.xiaoxin.timmsg.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.msg.adapter.AddFriendListAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendFuture;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFutureFriendType;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;

import java.util.List;

/**
 * 新朋友Adapter
 * 继承了ArrayAdapter重写getView方法，来达到不同的Item视图
 */

public class FriendManageMessageAdapter extends ArrayAdapter<FriendFuture> {

    private int resourceId;
    private int mRightWidth = 0;

    public FriendManageMessageAdapter(Context context, int resource, List<FriendFuture> objects, int rightWidth) {
        super(context, resource, objects);
        this.resourceId = resource;
        mRightWidth = rightWidth;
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
            viewHolder.avatar = (RectImageView) view.findViewById(R.id.avatar);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.des = (TextView) view.findViewById(R.id.description);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            viewHolder.btn = (Button) view.findViewById(R.id.add);
            view.setTag(viewHolder);
        }

        Resources res = getContext().getResources();
        final FriendFuture data = getItem(position);

        viewHolder.avatar.setImageResource(R.mipmap.main_icon);
        if(data.getFace()!= null && !data.getFace().equals("")){
            LoadingImgUtil.loadimg(Global.baseURL + data.getFace(), viewHolder.avatar,null,true);
        }else{
            viewHolder.avatar.setImageResource(R.mipmap.default_head);
        }
        viewHolder.name.setText(data.getName());
        viewHolder.des.setText("附加信息:" + ("".equals(data.getMessage())?"无":data.getMessage()));
        switch (data.getType()) {
            case TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE:
                viewHolder.status.setVisibility(View.GONE);
                viewHolder.btn.setVisibility(View.VISIBLE);
                viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendshipManagerPresenter.acceptFriendRequest(data.getIdentify(), new TIMValueCallBack<TIMFriendResult>() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess(TIMFriendResult timFriendResult) {
                                data.setType(TIMFutureFriendType.TIM_FUTURE_FRIEND_DECIDE_TYPE);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
                break;
            case TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE:
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.btn.setVisibility(View.GONE);
                viewHolder.status.setText(res.getString(R.string.main_newfri_wait));
                break;
            case TIM_FUTURE_FRIEND_DECIDE_TYPE:
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.btn.setVisibility(View.GONE);
                viewHolder.status.setText(res.getString(R.string.main_newfri_accept));
                break;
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

    public void setOnRightItemClickListener(AddFriendListAdapter.onRightItemClickListener listener) {
        this.myListener = listener;
    }

    //--------------------------普通Item点击事件---------------------------------//
    private AddFriendListAdapter.onRightItemClickListener myListener = null;


    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    private class MyOnRightClickItem implements View.OnClickListener {
        private int position;

        public MyOnRightClickItem(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (myListener != null) {
                myListener.onRightItemClick(v, position);

            }
        }
    }

    //新朋友适配器的Holder
    public class ViewHolder {
        LinearLayout item_left;
        RelativeLayout item_right;
        RectImageView avatar;//头像
        TextView name;//昵称
        TextView des;//附加消息
        TextView status;//通过的状态
        Button btn; //接受

    }

}
