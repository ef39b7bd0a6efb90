package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 禁言成员列表：字母标题（String）和成员（User），成员一行左滑露出“解除禁言”
 */
public class SilenceAdapter extends BaseAdapter {

    private static final int HEADVIEW = 0;
    private static final int ITEMVIEW = 1;

    private final Context context;
    private final ArrayList<Object> list;
    private final int mRightWidth;
    private onRightItemClickListener mListener;

    public SilenceAdapter(Context context, ArrayList<Object> list, int rightWidth) {
        this.context = context;
        this.list = list;
        this.mRightWidth = rightWidth;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 0 为字母标题，1 为成员；位置不在列表里时为 -1
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= list.size()) {
            return -1;
        }
        // An entry that is a String is a letter heading; any other entry is cast to User in
        // getView, so the list may hold only these two kinds.
        return list.get(position) instanceof String ? HEADVIEW : ITEMVIEW;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types returned above, so the ListView keeps separate recycled views
        // for headings and members and never hands a member row to a heading.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView comes from the recycler for this same view type, so it already
        // has the right layout.
        if (getItemViewType(position) == HEADVIEW) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_onlineschool_letter, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text_char)).setText((String) list.get(position));
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.silence_item, parent, false);
        }
        RelativeLayout itemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
        RelativeLayout itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.item_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.item_nickname);
        User user = (User) list.get(position);
        name.setText(user.fullName);
        if (TextUtils.isEmpty(user.userImageUrl)) {
            avatar.setImageResource(R.mipmap.default_head);
        } else {
            // userImageUrl is taken as a path relative to Global.baseURL.
            LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl, avatar, null, true);
        }
        // Set on every bind: the left part fills the row and the right part is exactly mRightWidth
        // wide, the part the swipe reveals.
        itemLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        itemRight.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // A new listener per bind captures this row's position and replaces the one a recycled
        // view carried. Clicks before setOnRightItemClickListener is called do nothing.
        itemRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * 点击右侧“解除禁言”
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
