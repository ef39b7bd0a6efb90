/*
 * Carries the fields of a push message as Strings, each starting as "".
 */
package com.daltaria.xiaoxin.model;

/**
 * 实体类 消息推送使用
 */
public class PushData {

    public String id = "",from  = "",classId = "",senderId = "";
    /**
     * data is a plain String here, not a nested object, so any structure it holds must be parsed
     * by the caller.
     */
    public String type = "",createTime = "",infoId = "",data = "";
    public String channelNumber="";
    public String videoNumber="";
}
