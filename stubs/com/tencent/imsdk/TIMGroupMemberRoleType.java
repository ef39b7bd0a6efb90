// Stand-in for the IM SDK's TIMGroupMemberRoleType (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMGroupMemberRoleType {
    Owner, Admin, Normal, NotMember
}
