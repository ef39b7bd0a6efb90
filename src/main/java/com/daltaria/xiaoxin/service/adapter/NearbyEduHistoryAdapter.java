/*
 * Shows search history entries as rows, followed by one extra row holding the clear control. That
 * extra row exists only when there is at least one entry, and it is always the last position.
 * getCount, getItem and getView all locate it by comparing the position with getCount() - 1.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.SearchHistory;

import java.util.ArrayList;

public class NearbyEduHistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SearchHistory> searchHistories;

    public NearbyEduHistoryAdapter(Context context, ArrayList<SearchHistory> searchHistories) {
        this.context = context;
        this.searchHistories = searchHistories;
    }

    @Override
    public int getCount() {
        // With three entries this returns 4: positions 0 to 2 are entries and position 3 is the
        // clear row. An empty history yields 0, so no clear row appears.
        return searchHistories.isEmpty() ? 0 : searchHistories.size() + 1;
    }

    @Override
    public SearchHistory getItem(int position) {
        // Returns null for the clear row, so callers must check the position before reading fields
        // of the result.
        return position != getCount() - 1 ? searchHistories.get(position) : null;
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
            convertView = View.inflate(context, R.layout.layout_searchhistory_item, null);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.clear = (TextView) convertView.findViewById(R.id.clear);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled view may previously have been
        // either kind of row.
        if (position == getCount() - 1) {
            holder.content.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            holder.clear.setVisibility(View.VISIBLE);
        } else {
            holder.content.setText(getItem(position).content);
            holder.content.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.clear.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView content;
        TextView clear;
        ImageView arrow;
    }
}
