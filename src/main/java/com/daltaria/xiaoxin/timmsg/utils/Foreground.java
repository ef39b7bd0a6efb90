package com.daltaria.xiaoxin.timmsg.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 前后台判断: counts the app's started activities; the app is in the foreground while one is.
 * init is called once from the Application.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;
    /**
     * The number of activities between onStart and onStop. It is read and written only through the
     * lifecycle callbacks.
     */
    private int started = 0;

    public static void init(Application app) {
        // Repeated calls neither register twice nor reset the count. get() returns null until init
        // has run.
        if (instance == null) {
            instance = new Foreground();
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before init is never counted, but its stop still arrives; this keeps
        // the count from going below 0.
        if (started > 0) {
            started--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
