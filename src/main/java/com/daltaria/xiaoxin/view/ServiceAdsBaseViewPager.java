package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the ad banner. setScrollable(false) stops the user from swiping it (the banner
 * still pages when the code sets the current item).
 */
public class ServiceAdsBaseViewPager extends ViewPager {
    private boolean scrollable = true;

    public ServiceAdsBaseViewPager(Context context) {
        super(context);
    }

    public ServiceAdsBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean enable) {
        scrollable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child pages still receive touches; returning false from
        // onTouchEvent leaves the swipe to the parent.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
