// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent).
// The real jar (com.umeng.sdk:analytics:7.5.3) needs com.umeng.sdk:common, which its pom does not
// declare, and with common 1.5.3 the JVM verifier rejects that jar's bytecode under Robolectric.
// Analytics is an outside service that can't be had here: page and session events go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
