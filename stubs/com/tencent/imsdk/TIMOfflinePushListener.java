// Stand-in for the IM SDK's TIMOfflinePushListener (instant messaging push; plain stand-in:
// no offline push is delivered here).
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
