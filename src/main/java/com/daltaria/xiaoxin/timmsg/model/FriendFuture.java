package com.daltaria.xiaoxin.timmsg.model;

import android.text.TextUtils;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;
import com.tencent.imsdk.ext.sns.TIMFutureFriendType;

/**
 * 新朋友列表的一项：收到的申请、发出的申请或已通过的申请
 */
public class FriendFuture {

    private final TIMFriendFutureItem item;
    /**
     * Copied from the item once; setType changes only this wrapper, so the list can show a new
     * state without changing the item.
     */
    private TIMFutureFriendType type;

    public FriendFuture(TIMFriendFutureItem item) {
        this.item = item;
        this.type = item.getType();
    }

    public String getIdentify() {
        return item.getIdentifier();
    }

    /**
     * 对方的昵称，没有时为用户ID
     */
    public String getName() {
        TIMUserProfile profile = item.getProfile();
        // The nickname counts only when the profile exists and the nickname is not empty;
        // otherwise the user ID is shown.
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return item.getIdentifier();
    }

    /**
     * 对方的头像地址
     */
    public String getFace() {
        TIMUserProfile profile = item.getProfile();
        return profile == null ? "" : profile.getFaceUrl();
    }

    /**
     * 附加信息
     */
    public String getMessage() {
        // Never null, so the text can go straight onto a view.
        return item.getAddWording() == null ? "" : item.getAddWording();
    }

    public TIMFutureFriendType getType() {
        return type;
    }

    public void setType(TIMFutureFriendType type) {
        this.type = type;
    }
}
