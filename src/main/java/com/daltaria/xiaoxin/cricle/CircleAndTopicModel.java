/*
 * Flat serializable bean that carries circle, topic, reply and user fields in one object, so one
 * type serves both circle lists and topic lists in search results. Every String field starts as an
 * empty string rather than null, and the two booleans start false.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;

/**
 * 圈子和话题的model
 */
public class CircleAndTopicModel implements Serializable {
    /**
     * Fixed so that serialized instances, such as those put into a Bundle by CircleClassFragment,
     * keep reading back after the class changes; altering it breaks that.
     */
    private static final long serialVersionUID = -952751140211595034L;
    public String hotNum = "";
    public String img = "";
    public String id = "";
    public String isLove = "";
    public String groupName = "";
    public String groupDesc = "";
    public String groupKey = "";
    public String groupPic = "";
    /**
     * 圈子标识
     */
    public String groupFlag = "";
    public String createTime = "";
    public String creator = "";
    public String groupNum = "";
    public String groupArea = "";
    public String status = "";

    /**
     * 话题的Model
     */
    public String publisher = "";
    /**
     * 话题名称
     */
    public String topicName = "";
    /**
     * 话题描述
     */
    public String topicDesc = "";
    /**
     * 话题标识
     */
    public String topicFlag = "";
    /**
     * 话题举报量
     */
    public String reportNum = "";
    /**
     * 话题回复量
     */
    public String responseNum = "";
    /**
     * 话题点赞量
     */
    public String praiseNum = "";
    /**
     * 话题分享连接量
     */
    public String shareNum = "";
    /**
     * 话题分享连接地址
     */
    public String url = "";
    /**
     * 话题描述图片（多张[,]隔开）
     */
    public String topicPic = "";
    public String slat = "";
    public String slng = "";

    public String groupID = "";
    public String topicID = "";
    /**
     * 回复用到的字段
     */
    public String commentID = "";


    /**
     * 用户的model
     */
    public String userID = "";
    /**
     * 圈子信息更新时间
     */
    public String updateTime = "";

    /**
     * create and isCreate are separate fields; both start false and neither sets the other.
     */
    public boolean create;

    public boolean isCreate;
}
