package com.daltaria.xiaoxin.service.heavencourse;

import java.util.List;

/**
 * 课程列表的返回：code（"000000" 为成功）、errorMsg 和 data.courseDetails
 */
public class MyCourseModel {

    private String code;
    private String errorMsg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Gson fills these by field name; data and courseDetails stay null when the response leaves
     * them out.
     */
    public static class DataBean {
        private List<CourseDetailsBean> courseDetails;

        public List<CourseDetailsBean> getCourseDetails() {
            return courseDetails;
        }
    }
}
