package com.daltaria.xiaoxin.view.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder of one row of a CommonAdapter: the row view, kept as its tag, and the child views looked
 * up by id (cached).
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        // The parent supplies the layout params, but the row is not attached; the ListView
        // attaches what getView returns.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() finds the holder of a recycled row through this tag.
        mConvertView.setTag(this);
    }

    /**
     * The holder of convertView, or a new row from layoutId when there is none to reuse.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled view with some other tag is not reused; a fresh row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A null lookup is also stored, so an id not in the row is searched again on every
            // call.
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
