package com.daltaria.xiaoxin.cricle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

/**
 * 圈子成员列表：每行头像、名字，圈子的创建者标为“圈主”。
 * 列表按引用保存，调用处追加后 notifyDataSetChanged。
 */
public class CircleMembersListviewAdapter extends BaseAdapter {

    private ArrayList<CircleMems> data;
    private Context context;

    public CircleMembersListviewAdapter(ArrayList<CircleMems> data, Context context) {
        this.data = data;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_members_listview_item, null);
            holder.member_heard_image = (RectImageView) convertView.findViewById(R.id.member_heard_image);
            holder.member_name_text = (TextView) convertView.findViewById(R.id.member_name_text);
            holder.member_creator_text = (TextView) convertView.findViewById(R.id.member_creator_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CircleMems mems = data.get(position);
        LoadingImgUtil.loadimg(Global.baseURL + mems.img, holder.member_heard_image, null, true);
        holder.member_name_text.setText(mems.userName);
        if (mems.userID != null && mems.userID.equals(mems.creator)) {
            holder.member_creator_text.setVisibility(View.VISIBLE);
        } else {
            holder.member_creator_text.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private RectImageView member_heard_image;
        private TextView member_name_text;
        private TextView member_creator_text;
    }
}
