package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可折叠文本: shows a description cut to a few lines, with a "全文" switch under it when the text is
 * longer; the switch toggles between the full text and the cut one ("收起").
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_LINES = 4;

    private final TextView descView;
    private final TextView switchView;
    private boolean collapsed = true;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setTextColor(Color.parseColor("#333333"));
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        switchView = new TextView(context);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        switchView.setTextColor(Color.parseColor("#4E749C"));
        switchView.setVisibility(GONE);
        switchView.setOnClickListener(this);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDesc(CharSequence text, TextView.BufferType bufferType) {
        // Each new text starts collapsed, whatever state the previous text was left in.
        collapsed = true;
        // The line limit is lifted before setText so the posted check counts every line. A view
        // still cut to MAX_LINES from the previous text would report at most 4.
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.setText(text, bufferType);
        switchView.setVisibility(GONE);
        // Empty or null text hides the whole view. The posted check then finds 0 lines and leaves
        // the switch gone.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // The line count is known only after layout.
        descView.post(new Runnable() {
            @Override
            public void run() {
                // Text of MAX_LINES lines or fewer keeps no switch and is shown whole.
                if (descView.getLineCount() > MAX_LINES) {
                    descView.setMaxLines(collapsed ? MAX_LINES : Integer.MAX_VALUE);
                    switchView.setText(collapsed ? "全文" : "收起");
                    switchView.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reached only while the switch is shown, that is, when the text is longer than MAX_LINES.
        collapsed = !collapsed;
        descView.setMaxLines(collapsed ? MAX_LINES : Integer.MAX_VALUE);
        switchView.setText(collapsed ? "全文" : "收起");
    }
}
