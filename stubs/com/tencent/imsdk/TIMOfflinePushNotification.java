// Stand-in for the IM SDK's TIMOfflinePushNotification (instant messaging push; plain stand-in:
// no offline push is delivered here, doNotify does nothing).
package com.tencent.imsdk;

import android.content.Context;

public class TIMOfflinePushNotification {
    /**
     * Always ReceiveAndNotify here; the SDK returns the group's own setting.
     */
    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public void doNotify(Context context, int iconId) {
    }
}
