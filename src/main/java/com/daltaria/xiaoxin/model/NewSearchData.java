/*
 * Holds a search response: a status code, an error message and a list of matching questions.
 * SearchBean has the same question fields as the question bean in the answer data, minus
 * clickFlag, createTime2 and questionFrom. Every member just stores or returns a field, with no
 * checks or conversion.
 */
package com.daltaria.xiaoxin.model;

import java.util.ArrayList;

/**
 * Not Serializable, and neither is its nested bean, so search results cannot go through Java
 * serialization the way the answer items can.
 */
public class NewSearchData {

    private String errorMsg;
    /**
     * The status is kept as text; compare it as a String.
     */
    private String code;
    /**
     * Declared as ArrayList, not List, so setData only accepts an ArrayList or a subclass of it.
     * It is null until set.
     */
    private ArrayList<SearchBean> data;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<SearchBean> getData() {
        return data;
    }

    public void setData(ArrayList<SearchBean> data) {
        this.data = data;
    }

    /**
     * A single search hit. It does not implement Serializable, unlike the question bean it
     * resembles.
     */
    public static class SearchBean {

        private String s_pic;
        private String s_subject;
        private String p_id;
        private String s_update_time;
        private String s_create_time;
        private String s_grade;
        private String s_content;
        private String s_updator;
        private String s_queType;
        /**
         * An int, so a missing state reads as 0.
         */
        private int s_state;
        /**
         * Same as the state: a missing points value reads as 0.
         */
        private int s_point;
        private String subjectName;
        private String userName;
        /**
         * An int that defaults to 0, while answerNum is a String that defaults to null; the two
         * are set separately and nothing keeps them equal.
         */
        private int answerCount;
        private String answerId;
        /**
         * A count held as a String; parse it before doing arithmetic.
         */
        private String totleCommentNum;
        private String s_creator;
        private String userId;
        private String userType;
        private String userImg;
        /**
         * Held as text even though it names a number.
         */
        private String answerNum;
        private String gradetName;

        public String getAnswerNum() {
            return answerNum;
        }

        public void setAnswerNum(String answerNum) {
            this.answerNum = answerNum;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public int getAnswerCount() {
            return answerCount;
        }

        public void setAnswerCount(int answerCount) {
            this.answerCount = answerCount;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getGradetName() {
            return gradetName;
        }

        public void setGradetName(String gradetName) {
            this.gradetName = gradetName;
        }

        public String getS_pic() {
            return s_pic;
        }

        public void setS_pic(String s_pic) {
            this.s_pic = s_pic;
        }

        public String getS_subject() {
            return s_subject;
        }

        public void setS_subject(String s_subject) {
            this.s_subject = s_subject;
        }

        public String getP_id() {
            return p_id;
        }

        public void setP_id(String p_id) {
            this.p_id = p_id;
        }

        public String getS_update_time() {
            return s_update_time;
        }

        public void setS_update_time(String s_update_time) {
            this.s_update_time = s_update_time;
        }

        public String getS_create_time() {
            return s_create_time;
        }

        public void setS_create_time(String s_create_time) {
            this.s_create_time = s_create_time;
        }

        public String getS_grade() {
            return s_grade;
        }

        public void setS_grade(String s_grade) {
            this.s_grade = s_grade;
        }

        public String getS_content() {
            return s_content;
        }

        public void setS_content(String s_content) {
            this.s_content = s_content;
        }

        public String getS_updator() {
            return s_updator;
        }

        public void setS_updator(String s_updator) {
            this.s_updator = s_updator;
        }

        public String getS_queType() {
            return s_queType;
        }

        public void setS_queType(String s_queType) {
            this.s_queType = s_queType;
        }

        public int getS_state() {
            return s_state;
        }

        public void setS_state(int s_state) {
            this.s_state = s_state;
        }

        public int getS_point() {
            return s_point;
        }

        public void setS_point(int s_point) {
            this.s_point = s_point;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }


        public String getTotleCommentNum() {
            return totleCommentNum;
        }

        public void setTotleCommentNum(String totleCommentNum) {
            this.totleCommentNum = totleCommentNum;
        }

        public String getS_creator() {
            return s_creator;
        }

        public void setS_creator(String s_creator) {
            this.s_creator = s_creator;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserImg() {
            return userImg;
        }

        public void setUserImg(String userImg) {
            this.userImg = userImg;
        }
    }
}
