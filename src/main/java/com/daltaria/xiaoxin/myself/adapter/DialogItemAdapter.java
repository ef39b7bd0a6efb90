package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of a single-choice dialog: one row per name, the row at index which (the current choice)
 * checked.
 */
public class DialogItemAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    private final int which;

    public DialogItemAdapter(Context context, String[] names, int which) {
        this.context = context;
        this.names = names;
        this.which = which;
    }

    @Override
    public int getCount() {
        // A null names array gives an empty list.
        return names == null ? 0 : names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is already a CheckedTextView; otherwise the
        // platform single-choice row is inflated.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        view.setText(names[position]);
        // A which outside 0 to length-1, such as -1, leaves every row unchecked.
        view.setChecked(position == which);
        return view;
    }
}
