package com.daltaria.xiaoxin.view.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list with one row layout; subclasses fill a row in convert().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    /** Shows another list. */
    public void setNewData(List<T> datas) {
        // The list is held, not copied; later changes to it show after notifyDataSetChanged.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // position must be below getCount(); a null list never gets here because its count is 0.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is reused through ViewHolder.get, so convert() must set every child view each
        // time.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    protected abstract void convert(ViewHolder viewHolder, T item, int position);
}
