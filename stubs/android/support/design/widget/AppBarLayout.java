// Stand-in for android.support.design.widget.AppBarLayout (design library): a vertical LinearLayout
// holding the bar; a CoordinatorLayout places the views after it below it. No scroll-away effect.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The bar never scrolls away here, so it is always expanded; collapsing is not done. */
    public void setExpanded(boolean expanded) {
    }
}
