// Stand-in for the IM SDK's TIMUserConfig: the listeners the app hands to the service before
// login (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;

public class TIMUserConfig {
    TIMUserStatusListener userStatusListener;
    TIMConnListener connListener;
    TIMRefreshListener refreshListener;
    TIMFriendshipProxyListener friendshipListener;
    TIMGroupAssistantListener groupListener;
    TIMMessageRevokedListener revokedListener;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connListener = listener;
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public TIMUserConfig setFriendshipProxyListener(TIMFriendshipProxyListener listener) {
        friendshipListener = listener;
        return this;
    }

    public TIMUserConfig setGroupAssistantListener(TIMGroupAssistantListener listener) {
        groupListener = listener;
        return this;
    }

    /** Set through TIMUserConfigMsgExt.setMessageRevokedListener. */
    public TIMUserConfig setMessageRevokedListener(TIMMessageRevokedListener listener) {
        revokedListener = listener;
        return this;
    }
}
