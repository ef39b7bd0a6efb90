// Stand-in for the IM demo layer's FriendshipManageView: what FriendshipManagerPresenter calls
// back with (instant messaging; the layer can't be had here).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.sns.TIMFriendStatus;

public interface FriendshipManageView {
    void onAddFriend(TIMFriendStatus status);

    void onDelFriend(TIMFriendStatus status);

    void onChangeGroup(TIMFriendStatus status, String groupName);
}
