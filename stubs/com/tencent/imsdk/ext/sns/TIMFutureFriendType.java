// Stand-in for the IM SDK's TIMFutureFriendType: a friend request received (IN), sent (OUT) or
// accepted (DECIDE) (instant messaging; the SDK can't be had here).
package com.tencent.imsdk.ext.sns;

public enum TIMFutureFriendType {
    TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE,
    TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE,
    TIM_FUTURE_FRIEND_DECIDE_TYPE
}
