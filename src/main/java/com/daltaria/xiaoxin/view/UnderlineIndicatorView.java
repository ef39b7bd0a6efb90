package com.daltaria.xiaoxin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daltaria.xiaoxin.R;

/**
 * The line under the selected one of a row of equal-width tabs. The row has five tabs; the one
 * with the id underline4 serves the four-tab row. setCurrentItem slides the line to a tab,
 * setCurrentItemWithoutAnim puts it there at once.
 */
public class UnderlineIndicatorView extends View {
    private static final int DURATION = 200;

    private final int count;
    private float position;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public UnderlineIndicatorView(Context context) {
        this(context, null);
    }

    public UnderlineIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The id is read once, after super has applied android:id. A view made with the
        // one-argument constructor has no id and gets five tabs.
        count = getId() == R.id.underline4 ? 4 : 5;
        paint.setColor(Color.parseColor("#ff9800"));
    }

    public void setCurrentItem(int item) {
        if (animator != null) {
            // The running slide is stopped so that two animators never write position at once.
            animator.cancel();
        }
        // The slide starts at the current, possibly fractional, position, so an interrupted slide
        // does not jump.
        animator = ValueAnimator.ofFloat(position, item);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setCurrentItemWithoutAnim(int item) {
        if (animator != null) {
            animator.cancel();
        }
        position = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the layout sets a height, the line is 2dp thick.
        int h = resolveSize((int) (2 * getResources().getDisplayMetrics().density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // E.g. a width of 500 with five tabs gives 100 per tab. A position of 2.5 mid-slide draws
        // from 250 to 350.
        float tabWidth = getWidth() / (float) count;
        float left = position * tabWidth;
        canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
    }
}
