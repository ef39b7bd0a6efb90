// Stand-in for the IM SDK's TIMElem, one element of a message (instant messaging; the SDK can't
// be had here).
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
