/*
 * Serializable record of one offline chat message; every field starts as zero or an empty string,
 * so a new record has no nulls.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * Function:用于离线消息存储
 */
public class HistoryOffline implements Serializable {
    public int id = 0;//id,用来排序的
    public String P_GroupGuid = "";//教室id,获取哪个教室的聊天记录
    public String P_SaveTime = "";//改条消息保存时间与上面的id一致
    public String P_SenderGuid = "";//发送方的UUID
    public String P_SendContent = "";//消息体,是一个xml块
    public String P_Type = "";//是否是查询返回得到的消息,1-是,其它-否

}
