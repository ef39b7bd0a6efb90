package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;
import android.text.TextUtils;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.tencent.imsdk.TIMUserProfile;

/**
 * 好友资料：显示名为备注、昵称、用户ID中第一个不为空的；通讯录里按名字拼音首字母分组
 */
public class FriendProfile implements ProfileSummary {

    private final TIMUserProfile profile;
    /**
     * Both are filled in by whoever sorts the address book; a new FriendProfile starts with "" and
     * 0.
     */
    private String firstChar = "";
    private int headIndex;

    public FriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public int getAvatarRes() {
        return R.mipmap.default_head;
    }

    @Override
    public String getAvatarUrl() {
        return profile.getFaceUrl() == null ? "" : profile.getFaceUrl();
    }

    @Override
    public String getName() {
        // Remark wins over nickname, and nickname over user ID; an empty string counts as missing,
        // so a blank remark falls through.
        if (!TextUtils.isEmpty(profile.getRemark())) {
            return profile.getRemark();
        }
        if (!TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return profile.getIdentifier();
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    /**
     * 好友资料页
     */
    @Override
    public void onClick(Context context) {
        ProfileActivity.navToProfile(context, getIdentify());
    }

    /**
     * 名字拼音的首字母（大写），非字母为 "#"
     */
    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        // Null is stored as "", so grouping and comparing by first letter never meets null.
        this.firstChar = firstChar == null ? "" : firstChar;
    }

    /**
     * 在排好序的通讯录里的位置
     */
    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }
}
