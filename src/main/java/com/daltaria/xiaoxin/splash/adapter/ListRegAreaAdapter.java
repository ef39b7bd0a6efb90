package com.daltaria.xiaoxin.splash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Area;

import java.util.ArrayList;

/**
 * 省、市、区选择列表的适配器（省市区都用Area的province字段）
 */
public class ListRegAreaAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Area> areas;

    public ListRegAreaAdapter(Context context, ArrayList<Area> areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Area getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids do not stay stable if the list changes under
        // the adapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_regarea_item, parent, false);
            holder = new ViewHolder();
            holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every level (province, city, district) shows provinceName. The holder is reused, so the
        // text must be set on every call.
        holder.tv_area.setText(areas.get(position).provinceName);
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_area;
    }
}
