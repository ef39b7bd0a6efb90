package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import java.util.List;

/**
 * 单选列表（网校首页的筛选弹窗）：点一项即选中它，并把位置交给监听
 */
public class SingleSelectAdapter2 extends BaseAdapter {

    private Context context;
    private List<String> list;
    /**
     * 选中的位置，开始时为第一项（"全部"）
     */
    private int selected = 0;
    /**
     * This may stay null; clicks still change the selection without it.
     */
    private OnItemSelectListenter listenter;

    public interface OnItemSelectListenter {
        void onItemCLick(int position);
    }

    public SingleSelectAdapter2(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setListenter(OnItemSelectListenter listenter) {
        this.listenter = listenter;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_single_select, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position));
        // The selected state and the colour are both set on every bind, because a recycled row may
        // have been the selected one.
        holder.tv_name.setSelected(selected == position);
        holder.tv_name.setTextColor(context.getResources().getColor(selected == position ? R.color.main_color : R.color.black_light));
        // A new listener is set on each bind so that it captures this row's position, not the
        // position the recycled view had before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one position is held, so choosing a row deselects the previous one. The
                // list is redrawn before the listener is told.
                selected = position;
                notifyDataSetChanged();
                if (listenter != null) {
                    listenter.onItemCLick(position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
