/*
 * Serializable record of one lost-and-found notice that keeps every value, ids and times included,
 * as a String starting empty, so no field is null on a new object. Coded fields such as childSex,
 * status and type hold their codes as text.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * Function: 失物之宝
 */
public class LostInfo implements Serializable {
    public String address = "";
    public String areaId = "";
    public String childAge = "";
    public String childName = "";
    public String childSex = "";//儿童性别 0-男,1-女,3-中性,默认为0
    public String cityId = "";
    public String code = "";
    public String contacts = "";
    public String content = "";//失物信息
    public String createTime = "";//创建时间
    public String id = "";
    public String missingTime = "";//失踪时间
    public String pId = "";
    public String phone = "";
    public String picUrl = "";
    public String provinceId = "";
    public String status = "";//状态 0-正常,1-删除
    public String type = "";//类型 0-招领启事,1-寻人启事
    public String updateTime = "";//更新时间
    public String userId = "";
    public String userImg = "";
    public String userName = "";
}
