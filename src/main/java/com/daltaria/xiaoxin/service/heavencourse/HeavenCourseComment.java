/*
 * Plain data holder for one course comment and its reply; every field is a public String with no
 * logic, validation or defaults, so absent values stay null.
 */
package com.daltaria.xiaoxin.service.heavencourse;

public class HeavenCourseComment {

    public String p_id;
    public String s_reply_content;
    public String s_reply_name;
    public String url;
    public String userName;
    public String f_reply_id;
    public String s_create_time;
    public String f_course_id;
    public String f_user_id;
    public String s_reply_time;
    public String s_comment_content;
    public String s_xiaoxin_code;
    public String s_is_hide;

}
