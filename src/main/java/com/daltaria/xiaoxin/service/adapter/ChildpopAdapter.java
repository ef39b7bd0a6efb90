package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import java.util.ArrayList;

/**
 * 孩子（或学校）选择弹窗的列表：一行一个名字，当前选中的一行高亮。
 */
public class ChildpopAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> names;
    /**
     * This is the index of the highlighted row, compared with position in getView.
     */
    private int currentPosition;

    public ChildpopAdapter(Context mContext, ArrayList<String> names, int currentPosition) {
        this.mContext = mContext;
        this.names = names;
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * The redraw removes the highlight from the old row and adds it to the new one.
     */
    public void setSelected(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // names must not be null.
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_childpop, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_childname);
        name.setText(names.get(position));
        // The colour is set on every bind, so a recycled row does not keep another row's
        // highlight.
        name.setTextColor(mContext.getResources().getColor(position == currentPosition ? R.color.main_color : R.color.text_color));
        return convertView;
    }
}
