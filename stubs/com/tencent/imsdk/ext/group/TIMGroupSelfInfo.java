// Stand-in for the IM SDK's TIMGroupSelfInfo, the logged-in user as a member of a group (instant
// messaging; the SDK can't be had here). Built by the in-memory service (IMStandIn).
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;

public class TIMGroupSelfInfo {
    private final String nameCard;
    private final TIMGroupMemberRoleType role;
    private final TIMGroupReceiveMessageOpt recvOpt;
    private final long silenceSeconds;

    public TIMGroupSelfInfo(String nameCard, TIMGroupMemberRoleType role, TIMGroupReceiveMessageOpt recvOpt,
                            long silenceSeconds) {
        this.nameCard = nameCard;
        this.role = role;
        this.recvOpt = recvOpt;
        this.silenceSeconds = silenceSeconds;
    }

    public String getNameCard() {
        return nameCard;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    public TIMGroupReceiveMessageOpt getRecvMsgOption() {
        return recvOpt;
    }

    /** The time (Unix seconds) until which the user is muted; 0 when not muted. */
    public long getSilenceSeconds() {
        return silenceSeconds;
    }
}
