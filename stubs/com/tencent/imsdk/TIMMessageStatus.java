// Stand-in for the IM SDK's TIMMessageStatus (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted, HasRevoked
}
