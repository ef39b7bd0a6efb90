// Stand-in for the IM SDK's TIMFriendshipManager: user profiles and the logged-in user's own
// friend settings, answered by the in-memory messaging service (IMStandIn) on the main thread.
package com.tencent.imsdk;

import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Profiles of the users the service knows, in the order asked; unknown ids are left out. */
    public void getUsersProfile(List<String> users, TIMValueCallBack<List<TIMUserProfile>> cb) {
        IMStandIn.succeed(cb, IMStandIn.profiles(users));
    }

    /** How others may add the logged-in user as a friend. */
    public void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        IMStandIn.setOwnAllowType(type, cb);
    }
}
