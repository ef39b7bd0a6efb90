// Stand-in for the IM SDK's TIMFriendAllowType (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY, TIM_FRIEND_NEED_CONFIRM, TIM_FRIEND_DENY_ANY
}
