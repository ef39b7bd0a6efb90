// Stand-in for the IM demo layer's FriendshipEvent: an Observable that tells its observers of the
// logged-in user's friendship changes as a NotifyCmd: ADD_REQ (data: List<TIMFriendFutureItem>),
// ADD and PROFILE_UPDATE (List<TIMUserProfile>), DEL (List<String> identifiers). Fed by the
// in-memory messaging service on the main thread.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;

import java.util.List;
import java.util.Observable;

public class FriendshipEvent extends Observable implements TIMFriendshipProxyListener {
    private static final FriendshipEvent INSTANCE = new FriendshipEvent();

    public static FriendshipEvent getInstance() {
        return INSTANCE;
    }

    public enum NotifyType {
        ADD_REQ, ADD, DEL, PROFILE_UPDATE
    }

    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        public NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public TIMUserConfig init(TIMUserConfig config) {
        config.setFriendshipProxyListener(this);
        return config;
    }

    private void tell(NotifyType type, Object data) {
        setChanged();
        notifyObservers(new NotifyCmd(type, data));
    }

    @Override
    public void onAddFriends(List<TIMUserProfile> profiles) {
        tell(NotifyType.ADD, profiles);
    }

    @Override
    public void onDelFriends(List<String> identifiers) {
        tell(NotifyType.DEL, identifiers);
    }

    @Override
    public void onFriendProfileUpdate(List<TIMUserProfile> profiles) {
        tell(NotifyType.PROFILE_UPDATE, profiles);
    }

    @Override
    public void onAddFriendReqs(List<TIMFriendFutureItem> requests) {
        tell(NotifyType.ADD_REQ, requests);
    }
}
