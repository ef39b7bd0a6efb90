// Stand-in for the IM SDK's TIMFriendResult, one user's outcome of a friend operation (instant
// messaging; the SDK can't be had here).
package com.tencent.imsdk.ext.sns;

public class TIMFriendResult {
    private final String identifier;
    private final TIMFriendStatus status;

    public TIMFriendResult(String identifier, TIMFriendStatus status) {
        this.identifier = identifier;
        this.status = status;
    }

    public String getIdentifier() {
        return identifier;
    }

    public TIMFriendStatus getStatus() {
        return status;
    }
}
