// Stand-in for the IM SDK's TIMRefreshListener (instant messaging; the SDK can't be had here).
// Told after login, when the in-memory service has the user's data ready.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
