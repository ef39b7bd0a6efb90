package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Student implements Serializable {

    /**
     * Starts at 0.
     */
    public int time = 0;// 发言时间
    public String pic;
    public String studentName;
    public String studentId;
    public String comment;//备注
    public String pid;/* string		ID*/
    public String finishTime;/*string		完成时间*/
    public String createTime; /*string		生成时间*/
    public String homeworkPic; /*string		作业图片*/
    /**
     * The count is held as a string, so parse it before any arithmetic.
     */
    public String picCount;/* string		附件数量*/
}
