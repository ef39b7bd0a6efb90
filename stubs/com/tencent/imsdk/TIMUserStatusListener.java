// Stand-in for the IM SDK's TIMUserStatusListener (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
