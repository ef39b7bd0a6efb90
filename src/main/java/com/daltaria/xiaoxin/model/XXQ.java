/*
 * Serializable record of a member entry with group id, type, chat flag, ids, age, birth date, sex,
 * status, timestamps, new-message text, a nickname display flag and a key. toString lists every
 * field as name=value.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class XXQ implements Serializable {
    public String f_group_id = "";
    /**
     * f_type and f_isChat default to 1 rather than 0, so a new instance already carries 1 for
     * both.
     */
    public int f_type = 1;
    public int f_isChat = 1;
    public String f_xqq_id = "";
    public String p_id = "";
    public double s_age = 0.0;
    public String s_brith_date = "";
    public String s_create_time = "";
    public int s_sex = 0;
    public int s_status = 0;
    public String s_update_time = "";
    public String s_user_id = "";
    public String newMsgs = "";
    public String isnickname = "1";// 1 显示   2 隐藏
    public String s_xxq_key = "";

    /**
     * Example: a fresh instance prints XXQ{f_group_id='', f_type=1, f_isChat=1, ..., s_age=0.0,
     * ..., isnickname='1', s_xxq_key=''}. String fields are quoted and numbers are not.
     */
    @Override
    public String toString() {
        return "XXQ{" +
                "f_group_id='" + f_group_id + '\'' +
                ", f_type=" + f_type +
                ", f_isChat=" + f_isChat +
                ", f_xqq_id='" + f_xqq_id + '\'' +
                ", p_id='" + p_id + '\'' +
                ", s_age=" + s_age +
                ", s_brith_date='" + s_brith_date + '\'' +
                ", s_create_time='" + s_create_time + '\'' +
                ", s_sex=" + s_sex +
                ", s_status=" + s_status +
                ", s_update_time='" + s_update_time + '\'' +
                ", s_user_id='" + s_user_id + '\'' +
                ", newMsgs='" + newMsgs + '\'' +
                ", isnickname='" + isnickname + '\'' +
                ", s_xxq_key='" + s_xxq_key + '\'' +
                '}';
    }
}
