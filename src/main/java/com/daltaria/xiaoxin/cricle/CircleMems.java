/*
 * Plain serializable record of public string fields for a group, user, topic and comment, with
 * creation time, user name, image, phone, xxCode and creator; the fixed serialVersionUID keeps
 * serialized copies compatible.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;

public class CircleMems implements Serializable {

    private static final long serialVersionUID = 830153405245843531L;

    public String groupID;
    public String userID;
    public String topicID;
    public String commentID;
    public String id;
    public String flag;
    public String createTime;
    public String userName;
    public String img;
    public String userPhone;
    public String xxCode;
    public String creator;

}
