// Stand-in for the IM SDK's TIMAddFriendRequest (instant messaging; the SDK can't be had here).
package com.tencent.imsdk.ext.sns;

public class TIMAddFriendRequest {
    private final String identifier;
    private String remark = "";
    private String addWording = "";
    private String friendGroup = "";

    public TIMAddFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording == null ? "" : addWording;
    }

    public String getAddWording() {
        return addWording;
    }

    public void setFriendGroup(String friendGroup) {
        this.friendGroup = friendGroup == null ? "" : friendGroup;
    }

    public String getFriendGroup() {
        return friendGroup;
    }
}
