// Stand-in for Xiaomi's push client (com.xiaomi.mipush.sdk.MiPushClient).
// Xiaomi's push service is not on this machine: registering gets no answer and there are no
// Xiaomi notifications to clear; pushed messages reach the app only as broadcasts that a test
// sends (see cn.jpush.android.api.JPushInterface).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void clearNotification(Context context) {
    }
}
