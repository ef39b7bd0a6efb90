/*
 * Serializable reward-detail record of string fields, all null until assigned; point, pointRule
 * and pointTotal are kept as text, so numeric use needs parsing.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class DetailReward implements Serializable {
    public String createTime;
    public String description;
    public String eventId;
    public String id;
    public String moduleId;
    public String point;
    public String pointRule;
    public String pointTotal;
    public String type;
    public String userId;

    public String userName;
    public String headPic;


    /**
     * Prints ten fields and leaves out userName and headPic; unset fields appear as the text null,
     * for example point='null'.
     */
    @Override
    public String toString() {
        return "DetailReward{" +
                "createTime='" + createTime + '\'' +
                ", description='" + description + '\'' +
                ", eventId='" + eventId + '\'' +
                ", id='" + id + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", point='" + point + '\'' +
                ", pointRule='" + pointRule + '\'' +
                ", pointTotal='" + pointTotal + '\'' +
                ", type='" + type + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

}
