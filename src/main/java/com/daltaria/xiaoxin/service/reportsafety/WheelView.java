package com.daltaria.xiaoxin.service.reportsafety;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的一列文字，上下各留 offset 个空行，停在中间的一行为选中项。
 * 选中项的序号从 offset 起算（第一项为 offset），与 onSelected 回调一致；点一行也会选中它。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout views;
    private final List<String> items = new ArrayList<>();
    /**
     * Number of blank rows above and below the real items; both setItems and onMeasure use it.
     */
    private int offset = 1;
    /**
     * Counts padded rows, so the first real item is at offset, not at 0.
     */
    private int selectedIndex = 1;
    private int itemHeight;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    /**
     * Call before setItems: the padding is added there, and a later change would not match the
     * rows already built.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        // E.g. offset 1 and [A, B, C] give ["", A, B, C, ""], with A at index 1.
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setText(items.get(i));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the blank padding rows are ignored.
                    if (index >= offset && index < items.size() - offset) {
                        setSeletion(index - offset);
                        onSelectedCallBack();
                    }
                }
            });
            views.addView(tv);
        }
        refreshItemView();
    }

    /** Selects the list item at position (0 = the first real item) and scrolls it to the middle. */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        // Posted so the scroll runs after the pending layout; before layout the content has no
        // height to scroll into.
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolling by the real position puts the chosen row in the middle, e.g. offset 1,
                // itemHeight 120px, position 2: scrollY 240 shows rows 2 to 4, with row 3 (item 2)
                // in the middle.
                smoothScrollTo(0, (selectedIndex - offset) * itemHeight);
            }
        });
        refreshItemView();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is exactly 2·offset+1 rows tall, e.g. offset 1 gives 3 rows of 40dp, 120dp in
        // all.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The nearest row to the scroll position, e.g. t 250, itemHeight 120: round(2.08) = 2,
        // plus offset 1 gives row 3.
        int index = Math.round((float) t / itemHeight) + offset;
        // Fires only when the row changes and stays within the real items. During a smooth scroll,
        // each row passed on the way fires onSelected.
        if (index != selectedIndex && index >= offset && index < items.size() - offset) {
            selectedIndex = index;
            refreshItemView();
            onSelectedCallBack();
        }
    }

    private void refreshItemView() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    private void onSelectedCallBack() {
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }
}
