// Stand-in for the IM SDK's TIMGroupReceiveMessageOpt (instant messaging; the SDK can't be had
// here).
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, NotReceive, ReceiveNotNotify
}
