package com.daltaria.xiaoxin.view.easycommonadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list; each item's layout is getLayoutResId(item, position) (the
 * constructor's layout unless a subclass picks per item), and subclasses fill it in onUpdate().
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {
    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;

    public CommonRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        mData = data;
    }

    public int getLayoutResId(T item, int position) {
        return mLayoutResId;
    }

    /**
     * The view type is the item's layout id, so onCreateViewHolder can inflate it.
     */
    @Override
    public int getItemViewType(int position) {
        return getLayoutResId(mData.get(position), position);
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseAdapterHelper(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper holder, int position) {
        onUpdate(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    /**
     * 换成这些数据并刷新；传入的就是当前的列表时只刷新
     */
    public void replaceAll(List<T> elem) {
        if (elem != mData) {
            if (mData == null) {
                mData = new ArrayList<T>();
            }
            mData.clear();
            mData.addAll(elem);
        }
        notifyDataSetChanged();
    }
}
