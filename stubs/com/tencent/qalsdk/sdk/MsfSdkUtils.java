// Stand-in for the IM transport SDK's MsfSdkUtils (instant messaging; plain stand-in: everything
// here runs in the one main process).
package com.tencent.qalsdk.sdk;

import android.content.Context;

public class MsfSdkUtils {
    public static boolean isMainProcess(Context context) {
        // Always true in this stub, in any process; the SDK's version checks whether the caller
        // runs in the app's main process.
        return true;
    }
}
