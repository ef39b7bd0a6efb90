// Stand-in for the IM SDK's TIMFriendFutureItem, one entry of the "new friends" list: a request
// received, sent or accepted (instant messaging; the SDK can't be had here).
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMUserProfile;

public class TIMFriendFutureItem {
    private final String identifier;
    private final TIMUserProfile profile;
    private final String addWording;
    private final TIMFutureFriendType type;
    private final long addTime;

    public TIMFriendFutureItem(String identifier, TIMUserProfile profile, String addWording,
                               TIMFutureFriendType type, long addTime) {
        this.identifier = identifier;
        this.profile = profile;
        this.addWording = addWording;
        this.type = type;
        this.addTime = addTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public TIMUserProfile getProfile() {
        return profile;
    }

    public String getAddWording() {
        return addWording;
    }

    public TIMFutureFriendType getType() {
        return type;
    }

    /** Unix seconds. */
    public long getAddTime() {
        return addTime;
    }
}
