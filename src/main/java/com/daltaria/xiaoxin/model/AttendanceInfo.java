/*
 * Serializable attendance entry that joins user, school, class, card and reason details with
 * person counts and a color int. The constructor sets every string to empty and every int to zero,
 * so a new instance holds no nulls. toString prints only part of the record, which keeps its
 * output short.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class AttendanceInfo implements Serializable {
    public String userName;
    public String time;
    public String userId;
    public String schoolId;

    public String cardId;
    public String id;
    public String descType;
    public String cardDesc;
    public String creator;
    public String relation;
    public String reason;
    public String image;
    public String abnormalReason;
    public int personCount;
    public String type;
    public int color;
    public String className;
    public String classId;
    public int totalPerson;


    public AttendanceInfo() {
        userName = "";
        time = "";
        userId = "";
        schoolId = "";
        cardId = "";
        id = "";
        descType = "";
        cardDesc = "";
        creator = "";
        relation = "";
        reason = "";
        image = "";
        abnormalReason = "";
        personCount = 0;
        type = "";
        className = "";
        classId = "";
        totalPerson = 0;
        color = 0;
    }

    /**
     * Prints six fields: userName, time, userId, schoolId, descType and type. Card, class, reason,
     * image, color and count fields are left out of the output.
     */
    @Override
    public String toString() {
        return "AttendanceInfo{" +
                "userName='" + userName + '\'' +
                ", time='" + time + '\'' +
                ", userId='" + userId + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", descType='" + descType + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
