// Stand-in for the IM SDK's TIMFriendshipManagerExt: the logged-in user's friends, friend
// requests and black list in the in-memory messaging service (IMStandIn); answers on the main
// thread. Adding a friend follows the other side's allow type: anyone (friends at once), need
// confirm (a pending request), deny (refused); black lists refuse first.
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMFriendshipManagerExt {
    private static final TIMFriendshipManagerExt INSTANCE = new TIMFriendshipManagerExt();

    public static TIMFriendshipManagerExt getInstance() {
        return INSTANCE;
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        IMStandIn.succeed(cb, IMStandIn.friendList());
    }

    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> cb) {
        IMStandIn.succeed(cb, IMStandIn.addFriends(requests));
    }

    public void delFriend(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        IMStandIn.succeed(cb, IMStandIn.delFriends(identifiers));
    }

    /** Accepts or refuses the pending request from identifier; error 30001 if there is none. */
    public void addFriendResponse(String identifier, TIMFriendResponseType type, TIMValueCallBack<TIMFriendResult> cb) {
        IMStandIn.respond(identifier, type == TIMFriendResponseType.AgreeAndAdd, cb);
    }

    /** Requests received, sent and accepted, the newest first. */
    public void getFutureFriends(TIMValueCallBack<List<TIMFriendFutureItem>> cb) {
        IMStandIn.succeed(cb, IMStandIn.futureFriends());
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        IMStandIn.succeed(cb, IMStandIn.delBlackList(identifiers));
    }
}
