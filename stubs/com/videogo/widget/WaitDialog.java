// Stand-in for the EZVIZ demo's wait dialog (com.videogo.widget.WaitDialog): a spinner with a
// line of text under it.
package com.videogo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WaitDialog extends Dialog {
    private final TextView waitText;

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        waitText = new TextView(context);
        waitText.setVisibility(View.GONE);
        content.addView(waitText);
        setContentView(content);
    }

    /** Null hides the text. */
    public void setWaitText(String text) {
        waitText.setText(text);
        waitText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
