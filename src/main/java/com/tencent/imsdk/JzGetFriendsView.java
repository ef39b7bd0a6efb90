/*
 * Callback that receives the converted friend list once loading finishes.
 */
package com.tencent.imsdk;

import com.daltaria.xiaoxin.timmsg.model.FriendProfile;

import java.util.List;

public interface JzGetFriendsView {
    void initView(List<FriendProfile> allFriends);
}
