package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 附近教育的弹窗列表（layout_popup_listview_item），高亮选中的一行。
 */
abstract class NearbyEduPopupListAdapter<T> extends BaseAdapter {

    private Context context;
    /**
     * This field is package-visible so subclasses can replace the array.
     */
    T[] data;
    /**
     * -1 means no row is selected.
     */
    private int selectPosition = -1;

    NearbyEduPopupListAdapter(Context context, T[] data) {
        this.context = context;
        this.data = data;
    }

    /**
     * 一行显示的文字
     */
    abstract String getText(T item);

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public T getItem(int position) {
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
        tv.setText(getText(data[position]));
        // The selected state and the background are both set on every bind so a recycled row does
        // not keep the highlight.
        tv.setSelected(selectPosition == position);
        if (selectPosition == position) {
            convertView.setBackgroundResource(R.mipmap.white_bg);
        } else {
            convertView.setBackgroundResource(R.color.transparent);
        }
        return convertView;
    }

    /**
     * This does not redraw the list; the caller must call notifyDataSetChanged.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
