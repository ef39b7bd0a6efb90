package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Multi-line input box of the publish screens. It sits inside a scrolling page, so while its own
 * text can scroll it keeps the touch from the parent and scrolls itself.
 */
public class MyEditTextView extends EditText {

    public MyEditTextView(Context context) {
        super(context);
    }

    public MyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when the text can scroll up or down; otherwise the parent handles the touch as
        // usual.
        if (getParent() != null && (canScrollVertically(1) || canScrollVertically(-1))) {
            boolean release = event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL;
            // The parent is kept from intercepting for every event of the gesture, and UP or
            // CANCEL hands touches back to it.
            getParent().requestDisallowInterceptTouchEvent(!release);
        }
        return super.onTouchEvent(event);
    }
}
