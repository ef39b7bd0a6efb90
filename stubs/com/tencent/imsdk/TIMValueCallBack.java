// Stand-in for the IM SDK's TIMValueCallBack (instant messaging; the SDK can't be had here).
// Answered on the main thread by the in-memory service (IMStandIn).
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
