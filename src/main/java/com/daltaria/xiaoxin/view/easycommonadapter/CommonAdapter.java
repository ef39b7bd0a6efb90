package com.daltaria.xiaoxin.view.easycommonadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list with one row layout; subclasses fill a row in onUpdate().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;

    public CommonAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper;
        if (convertView == null || !(convertView.getTag() instanceof BaseAdapterHelper)) {
            helper = new BaseAdapterHelper(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        } else {
            helper = (BaseAdapterHelper) convertView.getTag();
        }
        onUpdate(helper, getItem(position), position);
        return helper.itemView;
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    /**
     * 换成这些数据并刷新；传入的就是当前的列表时只刷新
     */
    public void replaceAll(List<T> elem) {
        if (elem != mData) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.clear();
            mData.addAll(elem);
        }
        notifyDataSetChanged();
    }
}
