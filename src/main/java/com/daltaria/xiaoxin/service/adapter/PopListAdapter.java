package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * e校园标题栏下拉的学校列表：每行一个学校名称
 */
public class PopListAdapter extends BaseAdapter {
    private Context context;
    private String[] names;

    public PopListAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        // A null array shows as empty.
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.point = convertView.findViewById(R.id.iv_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(names[position]);
        // The dot is always hidden here. This holder and layout are shared with PopListDynAdapter,
        // which shows the dot.
        holder.point.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * The holder is package-visible and static so PopListDynAdapter can reuse it with the same
     * pop_list_item layout.
     */
    static class ViewHolder {
        TextView name;
        View point;
    }
}
