package com.daltaria.xiaoxin.timmsg.model;

/**
 * 当前登录用户: the id and the sign-in signature (userSig) used to log in to the messaging service.
 */
public class UserInfo {
    /**
     * Created eagerly; id and userSig stay null until set.
     */
    private static final UserInfo ourInstance = new UserInfo();

    private String id;
    private String userSig;

    public static UserInfo getInstance() {
        return ourInstance;
    }

    private UserInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
