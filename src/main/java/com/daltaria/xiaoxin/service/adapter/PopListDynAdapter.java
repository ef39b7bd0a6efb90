package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Clazz;

import java.util.ArrayList;

/**
 * 班级动态标题栏下拉的班级列表：每行一个班级名称，有新动态（hasNew）的班级后面显示红点
 */
public class PopListDynAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Clazz> clazzs;

    public PopListDynAdapter(Context context, ArrayList<Clazz> clazzs) {
        this.context = context;
        this.clazzs = clazzs;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem still expects a non-null list.
        return clazzs == null ? 0 : clazzs.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This uses PopListAdapter's holder with the same layout, so both adapters must keep
        // tv_name and iv_point in step.
        PopListAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, parent, false);
            holder = new PopListAdapter.ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.point = convertView.findViewById(R.id.iv_point);
            convertView.setTag(holder);
        } else {
            holder = (PopListAdapter.ViewHolder) convertView.getTag();
        }
        Clazz clazz = clazzs.get(position);
        holder.name.setText(clazz.className);
        // The dot is set both ways on every bind so a recycled row does not keep another class's
        // dot.
        holder.point.setVisibility(clazz.hasNew ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
