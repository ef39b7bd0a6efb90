// Stand-in for the IM demo layer's FriendshipManagerPresenter: friend operations of the logged-in
// user in the in-memory messaging service, answered to a FriendshipManageView or to callbacks.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendResponseType;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendStatus;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView;

import java.util.Collections;
import java.util.List;

public class FriendshipManagerPresenter {
    private final FriendshipManageView view;

    public FriendshipManagerPresenter(FriendshipManageView view) {
        this.view = view;
    }

    /** Asks identify for friendship; the view gets the status (PENDING when it needs confirming). */
    public void addFriend(final String identify, String remark, String group, String message) {
        TIMAddFriendRequest req = new TIMAddFriendRequest(identify);
        req.setRemark(remark);
        req.setFriendGroup(group);
        req.setAddWording(message);
        TIMFriendshipManagerExt.getInstance().addFriend(Collections.singletonList(req), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                view.onAddFriend(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> results) {
                view.onAddFriend(statusOf(identify, results));
            }
        });
    }

    public void delFriend(final String identify) {
        TIMFriendshipManagerExt.getInstance().delFriend(Collections.singletonList(identify), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                view.onDelFriend(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> results) {
                view.onDelFriend(statusOf(identify, results));
            }
        });
    }

    private static TIMFriendStatus statusOf(String identify, List<TIMFriendResult> results) {
        for (TIMFriendResult r : results) {
            if (identify.equals(r.getIdentifier())) {
                return r.getStatus();
            }
        }
        return TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN;
    }

    public static void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        TIMFriendshipManagerExt.getInstance().delBlackList(identifiers, cb);
    }

    public static void acceptFriendRequest(String identify, TIMValueCallBack<TIMFriendResult> cb) {
        TIMFriendshipManagerExt.getInstance().addFriendResponse(identify, TIMFriendResponseType.AgreeAndAdd, cb);
    }

    public static void refuseFriendRequest(String identify, TIMValueCallBack<TIMFriendResult> cb) {
        TIMFriendshipManagerExt.getInstance().addFriendResponse(identify, TIMFriendResponseType.Reject, cb);
    }

    public static void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        TIMFriendshipManager.getInstance().getUsersProfile(identifiers, cb);
    }

    public static void setFriendAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        TIMFriendshipManager.getInstance().setAllowType(type, cb);
    }
}
