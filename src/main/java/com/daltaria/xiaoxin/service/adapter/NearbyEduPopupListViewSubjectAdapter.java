/*
 * Feeds a popup list of Courses names and highlights one chosen row. The selected index is held by
 * the adapter and set from outside. getView compares each position against it: the chosen row gets
 * a selected text state and a white background, and every other row a transparent one.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Courses;

public class NearbyEduPopupListViewSubjectAdapter extends BaseAdapter {

    private Context context;
    private Courses[] data;
    /**
     * -1 marks no selection, since it matches no row position.
     */
    private int selectPosition = -1;
    /**
     * Only the value 0 gives the inner layout a transparent selector background. That check runs
     * only when a row is first inflated, not on reuse.
     */
    private int direction = 0;

    public NearbyEduPopupListViewSubjectAdapter(Context context, Courses[] data, int direction) {
        this.context = context;
        this.data = data;
        this.direction = direction;
    }

    @Override
    public int getCount() {
        // A null array is shown as an empty list, so getItem and getView are never asked for a
        // row.
        return data == null ? 0 : data.length;
    }

    @Override
    public Courses getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_popup_listview_item, null);
            holder.tv = (TextView) convertView.findViewById(R.id.textview);
            holder.line = convertView.findViewById(R.id.line);
            holder.relative = (RelativeLayout)convertView.findViewById(R.id.relative);
            if(direction == 0) {
                holder.relative.setBackgroundResource(R.drawable.item_selector_color_transparent);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(data[position].name);
        if (selectPosition == position) {
            holder.tv.setSelected(true);
            convertView.setBackgroundResource(R.mipmap.white_bg);
        } else {
            holder.tv.setSelected(false);
            convertView.setBackgroundResource(R.color.transparent);
        }
        return convertView;
    }

    /**
     * Only stores the index. The highlight moves once the list is redrawn, for example after
     * notifyDataSetChanged.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Replaces the array without notifying the list view, so the caller must trigger the redraw
     * for the new courses to appear.
     */
    public void setData(Courses[] data) {
        this.data = data;
    }

    class ViewHolder {
        TextView tv;
        View line;
        RelativeLayout relative;
    }
}
