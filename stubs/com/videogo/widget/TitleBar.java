// Stand-in for the EZVIZ demo's title bar (com.videogo.widget.TitleBar): a horizontal bar that
// takes views on its left.
package com.videogo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class TitleBar extends LinearLayout {
    private int leftViewCount;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** The bar shows no title and no back button of its own: only its background is set. */
    public void setStyle(int titleColor, Drawable background, Drawable backDrawable) {
        setBackground(background);
    }

    public void addLeftView(View view) {
        addView(view, leftViewCount++);
    }
}
