// Stand-in for the EZVIZ SDK's UI helpers (com.videogo.util.Utils).
package com.videogo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The picture's on-screen time as "HH:mm:ss". */
    public static String OSD2Time(Calendar time) {
        if (time == null) {
            return null;
        }
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(time.getTime());
    }

    /** The text of resId, with the error code after it when there is one. */
    public static String getErrorTip(Context context, int resId, int errorCode) {
        String text = context.getString(resId);
        return errorCode != 0 ? text + " (" + errorCode + ")" : text;
    }

    public static void showToast(Context context, int resId, int errorCode) {
        Toast.makeText(context, getErrorTip(context, resId, errorCode), Toast.LENGTH_SHORT).show();
    }

    /**
     * The play view's size for a picture of height/width ratio: in portrait the full width at that
     * ratio; in landscape the largest size of that ratio that fits the screen.
     */
    public static RelativeLayout.LayoutParams getPlayViewLp(float ratio, int orientation, int localWidth,
                                                            int localHeight, int screenWidth, int screenHeight) {
        int width;
        int height;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = screenWidth;
            height = (int) (screenWidth * ratio);
            if (height > screenHeight) {
                height = screenHeight;
                width = (int) (screenHeight / ratio);
            }
        } else {
            width = localWidth;
            height = (int) (localWidth * ratio);
        }
        return new RelativeLayout.LayoutParams(width, height);
    }
}
