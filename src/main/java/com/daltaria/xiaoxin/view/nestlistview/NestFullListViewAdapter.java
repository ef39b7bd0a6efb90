package com.daltaria.xiaoxin.view.nestlistview;

import java.util.List;

/**
 * Adapter of a NestFullListView: one row layout, the data, and onBind to fill a row.
 */
public abstract class NestFullListViewAdapter<T> {
    private final int mItemLayoutId;
    private final List<T> mDatas;

    public NestFullListViewAdapter(int mItemLayoutId, List<T> mDatas) {
        this.mItemLayoutId = mItemLayoutId;
        // The list is held as given and read again on each setAdapter; null means no rows.
        this.mDatas = mDatas;
    }

    public int getItemLayoutId() {
        return mItemLayoutId;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public abstract void onBind(int position, T t, NestFullViewHolder holder);
}
