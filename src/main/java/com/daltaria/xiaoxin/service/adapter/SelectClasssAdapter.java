package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Clazz;

import java.util.ArrayList;

/**
 * 选择班级的列表：每行一个班级名称，选中的班级（isSelected）后面打勾
 */
public class SelectClasssAdapter extends BaseAdapter {
    private ArrayList<Clazz> list;
    private Context context;

    public SelectClasssAdapter(ArrayList<Clazz> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_class_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Clazz clazz = list.get(position);
        holder.name.setText(clazz.className);
        // INVISIBLE keeps the tick's space, so names line up whether or not a row is selected.
        // Both states are set because rows are recycled.
        holder.check.setVisibility(clazz.isSelected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView check;
    }
}
