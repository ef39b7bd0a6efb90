// Stand-in for the IM SDK's friendship change listener (instant messaging; the SDK can't be had
// here): the in-memory service tells it, on the main thread, of the logged-in user's friends
// added or deleted, friend profiles changed and friend requests received.
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

public interface TIMFriendshipProxyListener {
    void onAddFriends(List<TIMUserProfile> profiles);

    void onDelFriends(List<String> identifiers);

    void onFriendProfileUpdate(List<TIMUserProfile> profiles);

    void onAddFriendReqs(List<TIMFriendFutureItem> requests);
}
