package com.daltaria.xiaoxin.service.heavencourse;

import java.io.Serializable;

/**
 * 课程列表里的一门课（空中课堂）。字段名与服务端返回的名字一致，由 Gson 填入；
 * Serializable，打开课程详情时随 Intent 传过去。
 */
public class CourseDetailsBean implements Serializable {

    /**
     * Every field is a String, counts and times included. Gson matches fields to the response by
     * name, so renaming a field breaks parsing.
     */
    private String id;
    private String title;
    private String picture;
    private String schoolId;
    private String schoolName;
    /**
     * 0 待购买，1 正在直播，2 已结束，3 已购买
     */
    private String statusType;
    /**
     * 购买人数
     */
    private String numbers;
    /**
     * 开播时间 yyyy-MM-dd HH:mm:ss
     */
    private String startTime;
    /**
     * 已开播的分钟数
     */
    private String broadcastTime;
    /**
     * 播放次数
     */
    private String watchTimes;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStatusType() {
        return statusType;
    }

    /**
     * statusType and numbers are the only fields with setters, so they are the only ones a caller
     * can change after parsing.
     */
    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getBroadcastTime() {
        return broadcastTime;
    }

    public String getWatchTimes() {
        return watchTimes;
    }
}
