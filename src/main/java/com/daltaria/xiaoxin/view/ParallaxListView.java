package com.daltaria.xiaoxin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView with a stretchy header picture (setHeader): pulling down past the top makes the picture
 * taller, and on release it springs back to its height.
 */
public class ParallaxListView extends ListView {
    private ImageView header;
    private int originalHeight;
    private int maxHeight;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(ImageView header) {
        this.header = header;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // deltaY < 0 is a pull past the top.
        if (header != null && isTouchEvent && deltaY < 0) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // The resting height is taken on the first pull, after layout; if the header is still
            // 0 high it is tried again on the next pull.
            if (originalHeight == 0) {
                originalHeight = header.getHeight();
                // The header stretches to at most twice its resting height.
                maxHeight = originalHeight * 2;
            }
            if (lp != null && originalHeight > 0) {
                // The header grows by a third of the pull: deltaY of -30 makes it 10 px taller.
                int newHeight = Math.min(header.getHeight() - deltaY / 3, maxHeight);
                lp.height = newHeight;
                header.setLayoutParams(lp);
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The spring-back starts on ACTION_UP, and only when the header is taller than its resting
        // height.
        if (header != null && originalHeight > 0 && ev.getAction() == MotionEvent.ACTION_UP
                && header.getHeight() > originalHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(header.getHeight(), originalHeight);
            // Animates back to the resting height over 300 ms.
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = header.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    header.setLayoutParams(lp);
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }
}
