/*
 * Backs a list of friend-request users whose rows each have a content area and a right-hand panel
 * of fixed width. Each row shows the avatar and name. From the user's addGlag value it shows
 * either an add button ("0") or a status label ("1" accepted, anything else refused). Clicks on
 * the add button and on the right panel are forwarded with the row position to listeners set
 * through the two setters. The list is held by reference, so changes show once the host notifies
 * the adapter.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class AddFriendListAdapter extends BaseAdapter {

    private ArrayList<User> list;
    private Context ctx;
    /**
     * Width in pixels applied to each row's right panel in getView, while the content area is set
     * to match the parent.
     */
    private int mRightWidth = 0;
    /**
     * Receives right-panel clicks. While null, those clicks do nothing.
     */
    private onRightItemClickListener myListener = null;
    /**
     * Receives add-button clicks. While null, those clicks do nothing.
     */
    private onItemClickListener mListener = null;

    public AddFriendListAdapter(ArrayList<User> list, Context ctx, int rightWidth) {
        this.ctx = ctx;
        this.list = list;
        mRightWidth = rightWidth;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so an id refers to a different user once the list shifts.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through convertView, so each branch below sets both the label and button
     * visibility to overwrite whatever a previous user left.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewWrepper viewWrepper;
        User user = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.addfriend_item, null);
            viewWrepper = new ViewWrepper();
            viewWrepper.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            viewWrepper.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            viewWrepper.pic = (ImageView) convertView.findViewById(R.id.item_avatar);
            viewWrepper.name = (TextView) convertView.findViewById(R.id.item_nickname);
            viewWrepper.yesno = (TextView) convertView.findViewById(R.id.yesno);
            viewWrepper.add = (Button) convertView.findViewById(R.id.add);
            convertView.setTag(viewWrepper);
        } else {
            viewWrepper = (ViewWrepper) convertView.getTag();
        }
        // A switch on a String throws NullPointerException for null, so addGlag must be non-null
        // for every user.
        switch (user.addGlag) {
            case "0":
                // A new listener binds the current position, because a recycled row may carry one
                // bound to another position.
                viewWrepper.add.setOnClickListener(new MyOnClickItem(position));
                viewWrepper.yesno.setVisibility(View.GONE);
                viewWrepper.add.setVisibility(View.VISIBLE);
                break;
            // Example: addGlag "1" hides the button and shows 已接受. "2" or any other value falls to
            // default and shows 已拒绝.
            case "1":
                viewWrepper.yesno.setVisibility(View.VISIBLE);
                viewWrepper.yesno.setText("已接受");
                viewWrepper.add.setVisibility(View.GONE);
                break;
            default:
                viewWrepper.yesno.setVisibility(View.VISIBLE);
                viewWrepper.yesno.setText("已拒绝");
                viewWrepper.add.setVisibility(View.GONE);
                break;
        }
        // A null or empty URL falls back to the default avatar. Setting the resource here also
        // stops a recycled row from keeping the previous user's picture.
        if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
            // The stored image path is appended to Global.baseURL to form the URL that is loaded.
            LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl, viewWrepper.pic, null, true);
        } else {
            viewWrepper.pic.setImageResource(R.mipmap.default_head);
        }
        viewWrepper.name.setText(user.fullName);
        //设置内容布局的宽为屏幕宽度
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewWrepper.item_left.setLayoutParams(lp1);

        //设置删除按钮的宽为指定宽度，高和内容布局一样高
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        viewWrepper.item_right.setLayoutParams(lp2);

        //单击事件
        viewWrepper.item_right.setOnClickListener(new MyOnRightClickItem(position));
        return convertView;
    }

    /**
     * Captures the row position at bind time, so a right-panel click reports that row to
     * myListener.
     */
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

    /**
     * Captures the row position at bind time, so an add-button click reports that row to
     * mListener.
     */
    private class MyOnClickItem implements View.OnClickListener {
        private int position;

        public MyOnClickItem(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, position);
            }
        }

    }


    /**
     * 右侧按钮点击事件的接口
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        myListener = listener;
    }

    /**
     * 同意按钮点击事件的接口
     */
    public interface onItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Stored as the convertView tag, so the findViewById lookups run only when a row is first
     * inflated.
     */
    static class ViewWrepper {
        public ImageView pic;
        public TextView name;
        public TextView yesno;
        public Button add;
        RelativeLayout item_left;
        RelativeLayout item_right;

    }

}
