// Stand-in for the IM SDK's TIMMessageRevokedListener (instant messaging; the SDK can't be had
// here): told on the main thread when another user revokes a message the logged-in user got.
package com.tencent.imsdk.ext.message;

public interface TIMMessageRevokedListener {
    void onMessageRevoked(TIMMessageLocator locator);
}
