package com.daltaria.xiaoxin.view.nestlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list for inside another list's row: a vertical LinearLayout that shows every row of its
 * adapter at once (no scrolling, no recycling across parents). Rows are reused when the adapter
 * is set again, and taps go to the OnItemClickListener.
 */
public class NestFullListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(NestFullListView parent, View view, int position);
    }

    private final LayoutInflater mInflater;
    private final List<NestFullViewHolder> mHolders = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public NestFullListView(Context context) {
        this(context, null);
    }

    public NestFullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(NestFullListViewAdapter adapter) {
        // Raw types, because the adapter's item type is not known here.
        List datas = adapter.getDatas();
        int count = datas == null ? 0 : datas.size();
        // Rows beyond the new count are dropped; the others are reused.
        while (mHolders.size() > count) {
            mHolders.remove(mHolders.size() - 1);
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            NestFullViewHolder holder;
            if (i < mHolders.size()) {
                holder = mHolders.get(i);
            } else {
                // A reused row keeps the layout it was first inflated with; a new adapter's layout
                // id applies only to rows added now.
                holder = new NestFullViewHolder(mInflater.inflate(adapter.getItemLayoutId(), this, false));
                mHolders.add(holder);
                addView(holder.getConvertView());
            }
            // Every reused row is made visible again.
            holder.getConvertView().setVisibility(VISIBLE);
            final int position = i;
            // The click listener is replaced on each bind, so position always matches the row's
            // current index.
            holder.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(NestFullListView.this, v, position);
                    }
                }
            });
            // Reached only when count > 0; a null list removes all rows and binds none.
            adapter.onBind(i, datas.get(i), holder);
        }
    }
}
