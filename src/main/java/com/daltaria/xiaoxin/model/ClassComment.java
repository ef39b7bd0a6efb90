/*
 * Serializable record of ten string fields, all null until assigned; criticPic alone has a getter
 * and setter, while the other fields are read and written directly.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 班级圈的评论
 */
public class ClassComment implements Serializable {

    public String f_id;
    public String s_critic_id;
    public String s_critic_name;
    public String s_create_time;
    public String s_shield;
    public String s_shield_id;
    public String s_content;
    public String s_isdel;
    public String p_id;
    public String criticPic;

    public String getCriticPic() {
        return criticPic;
    }

    public void setCriticPic(String criticPic) {
        this.criticPic = criticPic;
    }
}
