// Stand-in for the IM SDK's TIMGroupDetailInfo, a group's details (instant messaging; the SDK
// can't be had here). Built by the in-memory service (IMStandIn).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupName;
    private final String groupType;
    private final String groupOwner;
    private final String faceUrl;
    private final String introduction;
    private final long memberNum;

    public TIMGroupDetailInfo(String groupId, String groupName, String groupType, String groupOwner,
                              String faceUrl, String introduction, long memberNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupOwner = groupOwner;
        this.faceUrl = faceUrl;
        this.introduction = introduction;
        this.memberNum = memberNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** "Public", "Private", ... as the group was created. */
    public String getGroupType() {
        return groupType;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupIntroduction() {
        return introduction;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
