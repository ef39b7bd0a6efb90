// Stand-in for the Tencent X5 web view SDK entry point (com.tencent.smtt.sdk.QbSdk).
// The real jar (com.tencent.tbs:tbssdk:44286) downloads its X5 core (native code) from its own
// servers at init and shells out to getprop, so it can't run here. Without an X5 core the app's
// pages use the system web view, which is what this stand-in reports: the core init finishes and
// the X5 view is not available (onViewInitFinished(false)).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
