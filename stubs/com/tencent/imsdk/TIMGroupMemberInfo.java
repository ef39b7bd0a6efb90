// Stand-in for the IM SDK's TIMGroupMemberInfo, one member of a group (instant messaging; the SDK
// can't be had here).
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private final String user;
    private final String nameCard;
    private final TIMGroupMemberRoleType role;
    private final long silenceSeconds;

    TIMGroupMemberInfo(String user, String nameCard, TIMGroupMemberRoleType role, long silenceSeconds) {
        this.user = user;
        this.nameCard = nameCard;
        this.role = role;
        this.silenceSeconds = silenceSeconds;
    }

    public String getUser() {
        return user;
    }

    /** The member's name card in this group, "" if none. */
    public String getNameCard() {
        return nameCard;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    /** The time (Unix seconds) until which the member is muted; 0 when not muted. */
    public long getSilenceSeconds() {
        return silenceSeconds;
    }
}
