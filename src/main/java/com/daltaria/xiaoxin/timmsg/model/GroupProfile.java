package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

/**
 * 群（班级）资料和自己在群里的信息
 */
public class GroupProfile implements ProfileSummary {

    /**
     * Replaced by setProfile when the group changes, so this object keeps one identity while the
     * group stays cached.
     */
    private TIMGroupCacheInfo profile;

    public GroupProfile(TIMGroupCacheInfo profile) {
        this.profile = profile;
    }

    public void setProfile(TIMGroupCacheInfo profile) {
        this.profile = profile;
    }

    private TIMGroupDetailInfo detail() {
        return profile.getGroupInfo();
    }

    @Override
    public int getAvatarRes() {
        return R.mipmap.clazzicon;
    }

    @Override
    public String getAvatarUrl() {
        // A null face URL becomes "", as ProfileSummary promises; the name and ID are passed
        // through as given.
        return detail().getFaceUrl() == null ? "" : detail().getFaceUrl();
    }

    @Override
    public String getName() {
        return detail().getGroupName();
    }

    @Override
    public String getIdentify() {
        return detail().getGroupId();
    }

    /**
     * "Public"（班级群）、"Private" 等
     */
    public String getType() {
        return detail().getGroupType();
    }

    /**
     * 自己在群里的角色
     */
    public TIMGroupMemberRoleType getRole() {
        // Without self info the user is treated as not a member.
        return profile.getSelfInfo() == null ? TIMGroupMemberRoleType.NotMember : profile.getSelfInfo().getRole();
    }

    /**
     * 自己接收群消息的方式
     */
    public TIMGroupReceiveMessageOpt getMessagOpt() {
        return profile.getSelfInfo() == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify
                : profile.getSelfInfo().getRecvMsgOption();
    }

    /**
     * 进入群聊
     */
    @Override
    public void onClick(Context context) {
        ChatActivity.navToChat(context, getIdentify(), TIMConversationType.Group);
    }
}
