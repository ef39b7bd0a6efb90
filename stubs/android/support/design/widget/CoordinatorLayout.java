// Stand-in for android.support.design.widget.CoordinatorLayout (design library): a FrameLayout in
// which the views that follow an AppBarLayout are measured into, and placed in, the space below it
// (what the scrolling-view behaviour does); the other views stack as in a FrameLayout.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int appBarIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AppBarLayout && getChildAt(i).getVisibility() != GONE) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int bar = appBarIndex();
        if (bar < 0) {
            return;
        }
        int below = Math.max(0, getMeasuredHeight() - getChildAt(bar).getMeasuredHeight());
        int hs = MeasureSpec.makeMeasureSpec(below, MeasureSpec.EXACTLY);
        int ws = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // Every later view is pushed below the bar, whatever its layout_behavior; the design
        // library moves only views with a scrolling behaviour.
        for (int i = bar + 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && !(child instanceof AppBarLayout)) {
                measureChildWithMargins(child, ws, 0, hs, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int bar = appBarIndex();
        if (bar < 0) {
            return;
        }
        int offset = getChildAt(bar).getBottom() - getPaddingTop();
        for (int i = bar + 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && !(child instanceof AppBarLayout)) {
                child.offsetTopAndBottom(offset);
            }
        }
    }
}
