package com.daltaria.xiaoxin.view.nestlistview;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holder of one row of a NestFullListView: the row view and its child views by id (cached).
 */
public class NestFullViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    /**
     * The holder is not stored as the view's tag; NestFullListView keeps it in its own list.
     */
    public NestFullViewHolder(View view) {
        mConvertView = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // Found views are cached by id, so a row must keep the same children.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public NestFullViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
