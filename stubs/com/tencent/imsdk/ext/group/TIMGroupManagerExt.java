// Stand-in for the IM SDK's TIMGroupManagerExt: groups, members and the logged-in user's member
// settings in the in-memory messaging service (IMStandIn); answers on the main thread.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    /** What to change for one member of one group; fields left unset stay as they are. */
    public static class ModifyMemberInfoParam {
        private final String groupId;
        private final String identifier;
        private String nameCard;
        private TIMGroupReceiveMessageOpt receiveMessageOpt;
        private Long silence;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public ModifyMemberInfoParam setNameCard(String nameCard) {
            this.nameCard = nameCard;
            return this;
        }

        public ModifyMemberInfoParam setReceiveMessageOpt(TIMGroupReceiveMessageOpt opt) {
            this.receiveMessageOpt = opt;
            return this;
        }

        /** Mutes the member for seconds from now; 0 lifts the mute. */
        public ModifyMemberInfoParam setSilence(long seconds) {
            this.silence = seconds;
            return this;
        }
    }

    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack cb) {
        IMStandIn.modifyMember(param.groupId, param.identifier, param.nameCard, param.receiveMessageOpt,
                param.silence, cb);
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        IMStandIn.selfInfo(groupId, cb);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        IMStandIn.members(groupId, cb);
    }

    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        IMStandIn.groupDetails(groupIds, cb);
    }

    /** The logged-in user's groups, each with the user's own member info. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupCacheInfo>> cb) {
        IMStandIn.succeed(cb, IMStandIn.groupList());
    }
}
