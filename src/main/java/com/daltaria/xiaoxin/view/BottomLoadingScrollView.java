package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports when it has been scrolled to the bottom of its content, so the screen
 * can load the next page (加载更多). Its single child is the content container.
 */
public class BottomLoadingScrollView extends ScrollView {

    public interface ScrollBottomListener {
        void scrollBottom();
    }

    private ScrollBottomListener scrollBottomListener;

    public BottomLoadingScrollView(Context context) {
        super(context);
    }

    public BottomLoadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
        this.scrollBottomListener = scrollBottomListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // Only a downward scroll that reaches the end of the content counts.
        if (scrollBottomListener != null && child != null && t > oldt
                && t + getHeight() >= child.getMeasuredHeight()) {
            scrollBottomListener.scrollBottom();
        }
    }
}
