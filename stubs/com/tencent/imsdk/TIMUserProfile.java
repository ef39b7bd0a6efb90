// Stand-in for the IM SDK's TIMUserProfile, a user's profile as the logged-in user sees it
// (instant messaging; the SDK can't be had here). The field names are read by reflection in
// JzGetFriends (identifier, nickName, faceUrl, customInfo), so they stay as they are.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMUserProfile {
    private String identifier = "";
    private String nickName = "";
    private String faceUrl = "";
    private String remark = "";
    private Map<String, byte[]> customInfo = new HashMap<String, byte[]>();
    private TIMFriendAllowType allowType = TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM;

    public TIMUserProfile() {
    }

    TIMUserProfile(String identifier, String nickName, String faceUrl, String remark,
                   Map<String, byte[]> customInfo, TIMFriendAllowType allowType) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.remark = remark;
        this.customInfo = new HashMap<String, byte[]>(customInfo);
        this.allowType = allowType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** The logged-in user's remark for this friend, "" if none. */
    public String getRemark() {
        return remark;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public TIMFriendAllowType getAllowType() {
        return allowType;
    }
}
