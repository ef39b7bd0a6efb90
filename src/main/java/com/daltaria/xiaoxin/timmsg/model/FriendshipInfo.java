package com.daltaria.xiaoxin.timmsg.model;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 好友列表缓存: the logged-in user's friends (no groups), read again from the messaging service
 * after a refresh (login) and whenever friends are added, deleted or change their profile. It is
 * an Observable: screens that show friends add themselves as observers and are told after each
 * new read.
 */
public class FriendshipInfo extends Observable implements Observer {
    private static FriendshipInfo instance;

    private final List<FriendProfile> friends = new ArrayList<>();

    private FriendshipInfo() {
        FriendshipEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        // The read is asynchronous, so right after getInstance the list can still be empty;
        // observers hear of the result later.
        refresh();
    }

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof RefreshEvent) {
            refresh();
        } else if (observable instanceof FriendshipEvent && data instanceof FriendshipEvent.NotifyCmd) {
            FriendshipEvent.NotifyType type = ((FriendshipEvent.NotifyCmd) data).type;
            // A friend request alone does not change the friend list.
            if (type != FriendshipEvent.NotifyType.ADD_REQ) {
                refresh();
            }
        }
    }

    private void refresh() {
        // On error nothing changes: the old list stays and observers are not told.
        TIMFriendshipManagerExt.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                // Each read builds new FriendProfile objects, so first letters and head indexes
                // set on the old ones are lost and must be set again after each notification.
                friends.clear();
                if (profiles != null) {
                    for (TIMUserProfile profile : profiles) {
                        friends.add(new FriendProfile(profile));
                    }
                }
                setChanged();
                notifyObservers();
            }
        });
    }

    public boolean isFriend(String identify) {
        return getProfile(identify) != null;
    }

    /**
     * The friend's profile, or null when identify is not a friend.
     */
    public FriendProfile getProfile(String identify) {
        // A null or unknown ID gives null; the search is a linear scan by user ID.
        if (identify == null) {
            return null;
        }
        for (FriendProfile profile : friends) {
            if (identify.equals(profile.getIdentify())) {
                return profile;
            }
        }
        return null;
    }

    public List<FriendProfile> getFriendsNoGroup() {
        // This is the cached list itself, not a copy: it is cleared and refilled on each
        // successful read.
        return friends;
    }

    /**
     * Forgets the friends, on logout.
     */
    public void clearNoGroup() {
        friends.clear();
    }
}
