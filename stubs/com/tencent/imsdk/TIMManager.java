// Stand-in for the IM SDK's TIMManager: login, logout, the user config and conversations of the
// in-memory messaging service (IMStandIn). Tests reach the service's state through IMStandIn.
package com.tencent.imsdk;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public int getEnv() {
        return 0;
    }

    /** The logged-in user's identifier, "" when no one is logged in. */
    public String getLoginUser() {
        return IMStandIn.loginUser();
    }

    /** Kept; no offline push is delivered here. */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        IMStandIn.offlinePushListener = listener;
    }

    public void setUserConfig(TIMUserConfig config) {
        IMStandIn.config = config;
    }

    /**
     * Logs identifier in. An empty identifier fails with 6017, an empty sig with 70001 (sig
     * invalid); otherwise the callback, then the connection and refresh listeners, are told on
     * the main thread.
     */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        IMStandIn.login(identifier, userSig, cb);
    }

    public void logout(TIMCallBack cb) {
        IMStandIn.logout(cb);
    }

    /** The logged-in user's conversation with peer. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(IMStandIn.loginUser(), type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !IMStandIn.messageListeners.contains(listener)) {
            IMStandIn.messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        IMStandIn.messageListeners.remove(listener);
    }
}
