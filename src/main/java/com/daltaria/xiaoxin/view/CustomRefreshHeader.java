package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The refresh header of a SwipeToLoadLayout (id swipe_refresh_header): a spinner and "正在刷新...",
 * shown above the list while it refreshes.
 */
public class CustomRefreshHeader extends LinearLayout {

    public CustomRefreshHeader(Context context) {
        this(context, null);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float d = context.getResources().getDisplayMetrics().density;
        // Minimum height of 60dp: at density 2.0 that is 120 px.
        setMinimumHeight((int) (60 * d));
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在刷新...");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(Color.parseColor("#666666"));
        // Only a left padding, giving a 10dp gap between the spinner and the text.
        text.setPadding((int) (10 * d), 0, 0, 0);
        addView(text);
    }
}
