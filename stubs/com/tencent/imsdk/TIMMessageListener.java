// Stand-in for the IM SDK's TIMMessageListener (instant messaging; the SDK can't be had here).
// Told on the main thread of messages that reach the logged-in user.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
