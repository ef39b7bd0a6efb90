/*
 * Response model for a list of answers: the outer object holds a code, a message and one
 * AnswerData, which holds a count and a list of AnswersBean, one per answer. Only AnswersBean
 * implements Serializable, so Java serialization can write single answers but throws on the two
 * wrappers. All fields start null or zero except f_target_user_name, which starts empty. Every
 * list is stored and returned by reference.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 所有问答信息
 */
public class NewAllAnswerData {

    private String code;
    private String errorMsg;
    /**
     * Null until setData runs, since no constructor creates an AnswerData.
     */
    private AnswerData data;

    public AnswerData getData() {
        return data;
    }

    public void setData(AnswerData data) {
        this.data = data;
    }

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

    public static class AnswerData {

        /**
         * A count held as text and set separately from the list, so nothing here ties it to
         * allAnswersList.size(); the two can disagree.
         */
        private String allAnswersNum;
        /**
         * Null until set, so callers must check it before iterating.
         */
        private ArrayList<AnswersBean> allAnswersList;

        public String getAllAnswersNum() {
            return allAnswersNum;
        }

        public void setAllAnswersNum(String allAnswersNum) {
            this.allAnswersNum = allAnswersNum;
        }

        /**
         * Returns the stored list itself, not a copy.
         */
        public ArrayList<AnswersBean> getAllAnswersList() {
            return allAnswersList;
        }

        public void setAllAnswersList(ArrayList<AnswersBean> allAnswersList) {
            this.allAnswersList = allAnswersList;
        }

        public static class AnswersBean implements Serializable {

            //目标回复人id
            private String f_target_user_id;
            //目标回复人名字
            private String f_target_user_name = "";
            /**
             * Kept as text alongside s_create_time; nothing here parses or compares the two.
             */
            private String s_update_time;
            private String s_content;
            private String s_creator;
            /**
             * Links the answer to its question; AnswerData does not check that all listed answers
             * share one question id.
             */
            private String f_question_id;
             // 回答的id
            private String p_id;
            private String userImg;
            private String s_pic;
            private String s_updator;
            // 回答的时间
            private String s_create_time;
            // 回答的人的名字
            private String userName;
            /**
             * The only int field, so it reads 0 rather than null when it was never set.
             */
            private int s_state;
            // 回答人的创建者id
            private String userId;

            public String getF_target_user_id() {
                return f_target_user_id;
            }

            /**
             * Setting the id does not change f_target_user_name; both must be set to keep them in
             * step.
             */
            public void setF_target_user_id(String f_target_user_id) {
                this.f_target_user_id = f_target_user_id;
            }

            /**
             * On a new answer whose target was never set this returns an empty string, not null,
             * so isEmpty() is a safe test.
             */
            public String getF_target_user_name() {
                return f_target_user_name;
            }

            public void setF_target_user_name(String f_target_user_name) {
                this.f_target_user_name = f_target_user_name;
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

            /**
             * Returns the raw state number; this class gives no meaning to its values.
             */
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
