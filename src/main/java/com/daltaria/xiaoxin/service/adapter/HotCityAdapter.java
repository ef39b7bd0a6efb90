package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Area;

import java.util.ArrayList;

/**
 * 热门城市网格：每格一个城市名，格子的宽高由选择城市页算好传入。
 */
public class HotCityAdapter extends BaseAdapter {

    private ArrayList<Area> hotCity;
    private Context context;
    private int itemHeight;
    private int itemWidth;

    public HotCityAdapter(ArrayList<Area> hotCity, Context context, int itemHeight, int itemWidth) {
        this.hotCity = hotCity;
        this.context = context;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // hotCity must not be null.
        return hotCity.size();
    }

    @Override
    public Area getItem(int position) {
        return hotCity.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView can only be a TextView built below. Size, gravity and background are set
        // once; only the text changes on reuse.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            // AbsListView.LayoutParams are used because the cell sits in a grid. Every cell has
            // the same size.
            tv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.bg_hot_city);
        }
        tv.setText(hotCity.get(position).areaName);
        return tv;
    }
}
