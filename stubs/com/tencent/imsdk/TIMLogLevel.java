// Stand-in for the IM SDK's TIMLogLevel (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
