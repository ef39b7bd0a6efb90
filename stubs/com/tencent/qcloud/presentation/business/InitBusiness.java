// Stand-in for the IM demo layer's InitBusiness (SDK init and log level; plain stand-in: the
// in-memory messaging service needs no init). It also lets the stand-in dialogs of
// com.tencent.qcloud.ui know the activity on screen.
package com.tencent.qcloud.presentation.business;

import android.app.Application;
import android.content.Context;

import com.tencent.qcloud.ui.DialogHost;

public class InitBusiness {
    public static void start(Context context, int logLevel) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            DialogHost.watch((Application) app);
        }
    }
}
