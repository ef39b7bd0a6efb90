package com.daltaria.xiaoxin.manager;

import android.content.Context;

import com.daltaria.xiaoxin.model.User;

import java.util.ArrayList;

/**
 * 本地保存的好友（UserInfoManager 里 type "2" 的用户），聊天服务取不到好友时用
 */
public class TIMFriendListManager {

    private static volatile TIMFriendListManager instance = null;
    private final Context context;

    private TIMFriendListManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static TIMFriendListManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TIMFriendListManager.class) {
                if (instance == null) {
                    instance = new TIMFriendListManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 用户的全部好友
     */
    public ArrayList<User> getAllTIMFriend(String myId) {
        return UserInfoManager.getInstance(context).getAllContactsList(myId, "2");
    }
}
