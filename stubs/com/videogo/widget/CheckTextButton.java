// Stand-in for the EZVIZ demo's text button (com.videogo.widget.CheckTextButton).
package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckTextButton extends TextView {

    public CheckTextButton(Context context) {
        super(context);
    }

    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
