package com.oblatix.push.sdk.util;

import android.util.Log;

/**
 * The push client's log: one tagged debug line per call.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
