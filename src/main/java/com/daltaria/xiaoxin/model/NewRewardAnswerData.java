/*
 * Data holders for a question-and-answer response. The outer object carries a status code, an
 * error message and a list of question items. Each item holds one question, a set of comment
 * counters, a status and its list of answers. Every member is a plain getter or setter with no
 * checks or conversion, so callers must handle null or absent values themselves.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.List;

/**
 * Not Serializable itself; only the nested item types are. They are static nested classes, so they
 * hold no reference to this outer object and can be serialized alone.
 */
public class NewRewardAnswerData {

    /**
     * Holds whatever message was set; nothing here relates it to code, so read both together.
     */
    private String errorMsg;
    /**
     * The status is kept as text, so compare it as a String, not as a number.
     */
    private String code;
    /**
     * Stays null until setData is called; check for null as well as for an empty list before
     * iterating.
     */
    private List<QuetionDataBean> data;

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
     * Returns the stored list itself, so changes made by the caller are seen by every other holder
     * of this object.
     */
    public List<QuetionDataBean> getData() {
        return data;
    }

    /**
     * Keeps the given reference as is; null is accepted and later comes back from getData.
     */
    public void setData(List<QuetionDataBean> data) {
        this.data = data;
    }

    /**
     * Implements Serializable so an item can be put into an Intent or Bundle. Its nested answer
     * elements are Serializable as well.
     */
    public static class QuetionDataBean implements Serializable{

        /**
         * Null until setQuestion is called; the item does not build a question of its own.
         */
        private QuestionBean question;
        /**
         * These counters are all Strings, so parse them before doing arithmetic; a missing value
         * reads as null, not zero.
         */
        private String newCommentNum;
        private String lastCommentNum;
        private String answerTime;
        private String nextCommentNum;
        /**
         * Kept as text with no checks, so any value set is stored as given.
         */
        private String questionStatus;
        /**
         * Elements are AnswerListBean, which also implements Serializable.
         */
        private List<AnswerListBean> answerList;

        public String getNewCommentNum() {
            return newCommentNum;
        }

        public void setNewCommentNum(String newCommentNum) {
            this.newCommentNum = newCommentNum;
        }


        public String getAnswerTime() {
            return answerTime;
        }

        public void setAnswerTime(String answerTime) {
            this.answerTime = answerTime;
        }

        public String getQuestionStatus() {
            return questionStatus;
        }

        public void setQuestionStatus(String questionStatus) {
            this.questionStatus = questionStatus;
        }

        public String getLastCommentNum() {
            return lastCommentNum;
        }

        public void setLastCommentNum(String lastCommentNum) {
            this.lastCommentNum = lastCommentNum;
        }

        public String getNextCommentNum() {
            return nextCommentNum;
        }

        public void setNextCommentNum(String nextCommentNum) {
            this.nextCommentNum = nextCommentNum;
        }

        public QuestionBean getQuestion() {
            return question;
        }

        public void setQuestion(QuestionBean question) {
            this.question = question;
        }

        /**
         * Returns the stored list, which may be null if no answers were set; edits to it change
         * this item directly.
         */
        public List<AnswerListBean> getAnswerList() {
            return answerList;
        }

        public void setAnswerList(List<AnswerListBean> answerList) {
            this.answerList = answerList;
        }

        /**
         * Describes the question side of an item; its String fields start as null and its int
         * fields start as 0.
         */
        public static class QuestionBean implements Serializable {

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
             * An int, so an unset state reads as 0 and cannot be told apart from a real 0.
             */
            private int s_state;
            /**
             * Same as the state: an unset points value reads as 0.
             */
            private int s_point;
            private String subjectName;
            private String userType;
            private String userName;
            /**
             * A count held as text, next to answerCount which is an int; the two are set
             * separately and nothing keeps them equal.
             */
            private String answerNum;
            /**
             * Defaults to 0 when never set, unlike answerNum, which defaults to null.
             */
            private int answerCount;
            /**
             * Held as text with no checks; compare it as a String.
             */
            private String clickFlag;
            private String answerId;
            /**
             * A count held as a String; parse it before doing any arithmetic.
             */
            private String totleCommentNum;
            private String s_creator;
            private String userId;
            private String userImg;
            private String createTime2;
            private String gradetName;

            /**
             * Stored as a String, so compare it to "1" or "2" as text.
             */
            private String questionFrom;//1 学生提问 2 老师提问

            public String getClickFlag() {
                return clickFlag;
            }

            public void setClickFlag(String clickFlag) {
                this.clickFlag = clickFlag;
            }

            public String getAnswerNum() {
                return answerNum;
            }

            public void setAnswerNum(String answerNum) {
                this.answerNum = answerNum;
            }

            public String getCreateTime2() {
                return createTime2;
            }

            public void setCreateTime2(String createTime2) {
                this.createTime2 = createTime2;
            }

            public String getUserType() {
                return userType;
            }

            public void setUserType(String userType) {
                this.userType = userType;
            }

            public String getTotleCommentNum() {
                return totleCommentNum;
            }

            public void setTotleCommentNum(String totleCommentNum) {
                this.totleCommentNum = totleCommentNum;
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

            public String getQuestionFrom() {
                return questionFrom;
            }

            public void setQuestionFrom(String questionFrom) {
                this.questionFrom = questionFrom;
            }
        }

        /**
         * One answer under a question; the String fields default to null except the target user
         * name.
         */
        public static class AnswerListBean implements Serializable {
            /**
             * f_answer_id : 答案id
             * f_question_id : 问题id
             * p_id : 回复表的主键，用于回复
             * f_target_user_id : 回复对象id
             * f_target_user_name : 回复对象名字
             */

            private String f_answer_id;
            /**
             * These ids are Strings and are stored exactly as set; no format is checked.
             */
            private String f_question_id;
            private String s_creator;
            private String s_content;
            private String userName;
            private String userId;
            private String userImg;
            private String p_id;
            /**
             * An int, so an answer with no state set reads as 0.
             */
            private int s_state;
            private String s_pic;
            private String s_create_time;
            /**
             * Unlike the name below it, this id defaults to null, so a reply with no target has a
             * name of "" but an id of null.
             */
            private String f_target_user_id;
            /**
             * Starts as "", so the getter returns an empty string rather than null unless null is
             * set on purpose.
             */
            private String f_target_user_name = "";
            /**
             * Held as text, not as a boolean; compare its value as a String.
             */
            private String s_del;
            private String s_update_time;
            private String s_updator;

            public String getF_target_user_id() {
                return f_target_user_id;
            }

            public void setF_target_user_id(String f_target_user_id) {
                this.f_target_user_id = f_target_user_id;
            }

            public String getF_target_user_name() {
                return f_target_user_name;
            }

            /**
             * Overwrites the "" default; passing null makes the getter return null from then on.
             */
            public void setF_target_user_name(String f_target_user_name) {
                this.f_target_user_name = f_target_user_name;
            }

            public String getS_del() {
                return s_del;
            }

            public void setS_del(String s_del) {
                this.s_del = s_del;
            }

            public String getF_answer_id() {
                return f_answer_id;
            }

            public void setF_answer_id(String f_answer_id) {
                this.f_answer_id = f_answer_id;
            }

            public String getF_question_id() {
                return f_question_id;
            }

            public void setF_question_id(String f_question_id) {
                this.f_question_id = f_question_id;
            }


            public String getP_id() {
                return p_id;
            }

            public void setP_id(String p_id) {
                this.p_id = p_id;
            }


            public String getS_content() {
                return s_content;
            }

            public void setS_content(String s_content) {
                this.s_content = s_content;
            }

            public String getS_create_time() {
                return s_create_time;
            }

            public void setS_create_time(String s_create_time) {
                this.s_create_time = s_create_time;
            }

            public String getS_creator() {
                return s_creator;
            }

            public void setS_creator(String s_creator) {
                this.s_creator = s_creator;
            }

            public String getS_pic() {
                return s_pic;
            }

            public void setS_pic(String s_pic) {
                this.s_pic = s_pic;
            }

            public int getS_state() {
                return s_state;
            }

            public void setS_state(int s_state) {
                this.s_state = s_state;
            }

            public String getS_update_time() {
                return s_update_time;
            }

            public void setS_update_time(String s_update_time) {
                this.s_update_time = s_update_time;
            }

            public String getS_updator() {
                return s_updator;
            }

            public void setS_updator(String s_updator) {
                this.s_updator = s_updator;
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

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }
        }
    }
}
