package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the service page. It is a plain ScrollView; the page's grid (DragGrid) sits
 * inside it at full height.
 */
public class MyScrollView extends ScrollView {

    /**
     * No behaviour is added; both constructors only pass through, so it can be built in code or
     * from layout XML.
     */
    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
