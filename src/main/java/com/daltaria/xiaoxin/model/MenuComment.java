package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * Function: 美味菜谱评论
 */
public class MenuComment implements Serializable {
    /**
     * Every field defaults to empty; reply may stay empty when no reply exists.
     */
    public String content = "";//内容
    public String reply = "";//回复
    public String s_url = "";//头像
    public String userName = "";//用户名字
    public String uid = "";//UID
}
