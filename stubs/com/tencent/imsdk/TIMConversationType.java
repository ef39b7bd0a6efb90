// Stand-in for the IM SDK's TIMConversationType (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
