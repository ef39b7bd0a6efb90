/*
 * Parsed form of the service-list payload: HeavenCourseServiceActivity reads services from
 * ResponseData.data, shows them in its list and forwards a chosen one to the payment screen.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import java.util.List;

public class HeavenCourseService {

    /**
     * Null when the payload lacks it; the activity then throws on list.size(), catches it and
     * shows the empty-state image.
     */
    public List<ServicesBean> services;

    /**
     * Gson fills these public fields by matching their names to JSON keys, so a renamed field is
     * left null or 0.
     */
    public static class ServicesBean {

        public String endTime;
        public String firstTerm;

        public String id;
        public String incrementerviceId;
        public String incrementerviceName;
        public String money;
        public String iscustom;
        public String timenum;
        public int s_status;
        public int gender;
        public int s_use_flag;

        public String payType;
        public String payTypeName;
        public String remainTime;
        public String schooName;
        public String schoolId;
        public String secondTerm;
        public String studentId;
        public String parentId;
        public String studentName;
        public int renew;

        public String className;
        public String classId;
        public String classType;

        public String openStartTimeFirst;
        public String openEndTimeFirst;
        public String openStartTimeSecond;
        public String openEndTimeSecond;
        public String openStartTimeThird;
        public String openEndTimeThird;

    }
}
