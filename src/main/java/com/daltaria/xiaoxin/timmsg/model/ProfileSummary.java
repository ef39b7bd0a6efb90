package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;

/**
 * 资料摘要：好友、群（班级）在列表里显示的名称、头像，点击后打开的界面
 */
public interface ProfileSummary {

    /**
     * 没有头像地址时显示的默认头像
     */
    int getAvatarRes();

    /**
     * 头像地址（相对服务器地址），没有为 ""
     */
    String getAvatarUrl();

    /**
     * 显示的名称
     */
    String getName();

    /**
     * 好友的用户ID或群ID
     */
    String getIdentify();

    /**
     * 点击：好友打开资料页，群打开群聊
     */
    void onClick(Context context);
}
