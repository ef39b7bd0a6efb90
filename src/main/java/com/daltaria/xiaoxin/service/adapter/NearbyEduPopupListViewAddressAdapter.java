package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Area;

/**
 * 区域弹窗列表（当前城市的各区），高亮选中的一行。
 */
public class NearbyEduPopupListViewAddressAdapter extends BaseAdapter {

    private Context context;
    private Area[] data;
    private int selectPosition = -1;

    public NearbyEduPopupListViewAddressAdapter(Context context, Area[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public Area getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_popup_listview_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.textview);
        tv.setText(data[position].areaName);
        tv.setSelected(selectPosition == position);
        if (selectPosition == position) {
            convertView.setBackgroundResource(R.mipmap.white_bg);
        } else {
            convertView.setBackgroundResource(R.color.transparent);
        }
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /** Replaces the areas without refreshing; the caller notifies the list. */
    public void setData(Area[] data) {
        this.data = data;
    }
}
