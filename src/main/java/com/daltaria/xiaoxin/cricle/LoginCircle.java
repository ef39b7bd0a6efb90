/*
 * Serializable holder for one circle's details, such as creator, name, description, area, key,
 * picture and several flag strings, all defaulting to empty.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;

/**
 * @描述：圈子数据
 */

public class LoginCircle implements Serializable{

    /**
     * A fixed version ID keeps saved or passed instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3576115534759312099L;
    public String  createTime="";
    public String  creator="";
    public String  cretorName="";
    public String  groupArea="";
    public String  groupDesc="";
    public String  groupFlag="";
    public String  groupID="";
    public String  groupKey="";
    public String  groupName="";
    public String  groupNum="";
    public String  groupPic="";
    public String  disflag="";
    public String  shiflag="";
    public String  flag1="";
    public String  flag2="";
    public String  flag3="";
}
