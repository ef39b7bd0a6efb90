// Stand-in for the EZVIZ demo's screen orientation helper (com.videogo.ui.common.ScreenOrientationHelper).
// Hands on to the framework: the full-screen button turns the activity to landscape, the back
// button of the landscape title bar turns it back to portrait, and the text input's soft keyboard
// is put away on each turn. There is no orientation sensor here: "sensor orientation" lets the
// system pick the orientation, and turning it off keeps the current one.
package com.videogo.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.videogo.widget.CheckTextButton;

public class ScreenOrientationHelper {
    private final Activity activity;
    private final View inputView;

    public ScreenOrientationHelper(Activity activity, CheckTextButton fullscreenButton,
                                   CheckTextButton landscapeBackButton, View inputView) {
        this.activity = activity;
        this.inputView = inputView;
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    landscape();
                }
            });
        }
        if (landscapeBackButton != null) {
            landscapeBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    portrait();
                }
            });
        }
    }

    public void portrait() {
        hideSoftInput();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void landscape() {
        hideSoftInput();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void enableSensorOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void disableSensorOrientation() {
        int current = activity.getResources().getConfiguration().orientation;
        activity.setRequestedOrientation(current == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** No sensor listener is running, so there is nothing to stop. */
    public void postOnStop() {
    }

    private void hideSoftInput() {
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }
}
