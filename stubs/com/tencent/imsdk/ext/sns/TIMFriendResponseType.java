// Stand-in for the IM SDK's answer to a friend request (instant messaging; the SDK can't be had
// here).
package com.tencent.imsdk.ext.sns;

public enum TIMFriendResponseType {
    AgreeAndAdd, Reject
}
