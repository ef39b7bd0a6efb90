package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 侧滑显示右侧按钮的ListView. Each row is laid out wider than the list: the content, then a right
 * view of getRightViewWidth() px (the adapter builds rows that way). Swiping a row left slides it
 * open to show the right view; a swipe right, or opening another row, closes it. getCurrentView()
 * is the row that is open, and deleteItem(row) closes it again before its data is removed.
 */
public class SwipeListView2 extends ListView {
    private final int rightViewWidth;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private View touchedView;
    private View currentView;

    public SwipeListView2(Context context) {
        this(context, null);
    }

    public SwipeListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    /**
     * The row whose right view is showing, or null.
     */
    public View getCurrentView() {
        return currentView;
    }

    /**
     * Slides the row back closed; the caller then removes its data and refreshes the adapter.
     */
    public void deleteItem(View view) {
        if (view != null) {
            view.scrollTo(0, 0);
        }
        if (view == currentView) {
            currentView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                touchedView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (currentView != null && currentView != touchedView) {
                    // A touch on another row closes the open one first.
                    currentView.scrollTo(0, 0);
                    currentView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (touchedView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping && touchedView != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = ev.getX() - downX;
            float moveY = ev.getY() - downY;
            if (Math.abs(moveX) > touchSlop && Math.abs(moveX) > Math.abs(moveY)) {
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!swiping || touchedView == null) {
            return super.onTouchEvent(ev);
        }
        int opened = touchedView == currentView ? rightViewWidth : 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int x = (int) (opened - (ev.getX() - downX));
                touchedView.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half of the right view the row stays open, otherwise it closes.
                if (touchedView.getScrollX() > rightViewWidth / 2) {
                    touchedView.scrollTo(rightViewWidth, 0);
                    currentView = touchedView;
                } else {
                    touchedView.scrollTo(0, 0);
                    if (currentView == touchedView) {
                        currentView = null;
                    }
                }
                swiping = false;
                return true;
            default:
                return true;
        }
    }
}
