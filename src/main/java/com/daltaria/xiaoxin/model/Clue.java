/*
 * Serializable record of user, contact, location id, child, missing-time, status, type and picture
 * fields. Every field is a string with no initialiser, so each is null until assigned.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Clue implements Serializable {


    public String id;
    public String userId;
    public String userName;
    public String phone;
    public String createTime;
    public String address;
    public String areaId;
    public String cityId;
    public String content;
    public String pId;
    public String provinceId;
    public String status;
    public String updateTime;
    public String childName;
    public String childSex;
    public String contacts;

    public String userImg;

    public String childAge;
    public String missingTime;
    public String code;

    public String type;
    public String picUrl;


}
