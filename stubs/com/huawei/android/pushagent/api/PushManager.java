// Stand-in for Huawei's push agent (com.huawei.android.pushagent.api.PushManager).
// Huawei's push service is not on this machine: asking for a push token gets no answer, and pushed
// messages reach the app only as broadcasts that a test sends (see cn.jpush.android.api.JPushInterface).
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }
}
