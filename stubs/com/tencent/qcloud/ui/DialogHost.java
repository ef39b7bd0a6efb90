// Part of the stand-in for the IM demo layer's UI (com.tencent.qcloud.ui): knows the activity on
// screen, so that NotifyDialog and ListPickerDialog can show themselves whatever fragment
// manager the caller hands them. InitBusiness.start sets it up.
package com.tencent.qcloud.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class DialogHost {
    private static WeakReference<Activity> top = new WeakReference<Activity>(null);
    private static Application watched;

    private DialogHost() {
    }

    public static synchronized void watch(Application app) {
        if (watched == app) {
            return;
        }
        watched = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                top = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                top = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (top.get() == activity) {
                    top = new WeakReference<Activity>(null);
                }
            }
        });
    }

    /** The activity on screen, null if none is known. */
    public static Activity top() {
        Activity a = top.get();
        return a == null || a.isFinishing() ? null : a;
    }
}
