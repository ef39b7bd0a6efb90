package com.daltaria.xiaoxin.cricle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.daltaria.xiaoxin.R;

import java.util.ArrayList;

/**
 * 选择圈子位置时附近地点的列表：每行一个地点，名称和地址。
 * 列表按引用保存，调用处改动后 notifyDataSetChanged。
 */
public class CircleCreateLocationAdapter extends BaseAdapter {

    private ArrayList<PoiItem> datalist;
    private Context context;

    public CircleCreateLocationAdapter(ArrayList<PoiItem> datalist, Context context) {
        this.datalist = datalist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_location_listview_item, null);
            holder.location_name_text = (TextView) convertView.findViewById(R.id.location_name_text);
            holder.location_address_text = (TextView) convertView.findViewById(R.id.location_address_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem poiItem = datalist.get(position);
        holder.location_name_text.setText(poiItem.getTitle());
        holder.location_address_text.setText(poiItem.getSnippet());
        return convertView;
    }

    private static class ViewHolder {
        private TextView location_name_text;
        private TextView location_address_text;
    }
}
