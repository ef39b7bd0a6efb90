/*
 * Serializable exam result record whose strings and list all start empty in the constructor;
 * scores, ranks and counts are strings, so numeric use needs parsing.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Exam implements Serializable {

    public String s_ave_score;  //班级平均分
    public String s_high_score;  //班级最高分
    public String s_total_score;    //总分
    public String s_exam_type="";
    public String s_rank; //排名
    public String s_score; //分数
    public String s_exam_time;   //考试日期
    public String subject;  //考试科目
    public String stunum;  //班级人数

    public String s_class_uuid;

    /**
     * The list holds further Exam records of the same type, and each of them starts with its own
     * empty list.
     */
    public ArrayList<Exam> list;

    public Exam(){

        s_exam_type = "";
        s_exam_time = "";
        s_ave_score = "";
        s_high_score = "";
        s_total_score = "";
        s_rank = "";
        s_score = "";
        subject = "";
        stunum = "";
        s_class_uuid = "";
        list = new ArrayList<>();
    }

}
