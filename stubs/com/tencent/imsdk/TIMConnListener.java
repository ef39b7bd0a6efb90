// Stand-in for the IM SDK's TIMConnListener (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
