package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for the friend profile screens that shows all of its items at full height instead of
 * scrolling, so the page around it scrolls as one.
 */
public class NoFriendScrollGridView extends GridView {

    public NoFriendScrollGridView(Context context) {
        super(context);
    }

    public NoFriendScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds beside its two mode bits;
        // with AT_MOST the grid measures every row and takes their full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
