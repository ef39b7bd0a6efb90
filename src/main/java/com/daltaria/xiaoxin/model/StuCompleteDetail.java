package com.daltaria.xiaoxin.model;

public class StuCompleteDetail {

    public String p_homework_id;//	string	作业id
    /**
     * Holds several images separated by commas, so split on "," to get each URL.
     */
    public String s_homework_pic;//	string	作业图片 多张以逗号分隔
    public String p_par_id;//		string	家长人员id
    public String p_id;//		string		ID
    public String s_comment;//		string		备注
    public String s_finish_time;//		string		完成时间
    public String p_class_id;//		string		班级id
    /**
     * 1 is a class, 2 is teaching research, 3 is party building.
     */
    public String p_type;//		string		班级类型  1 班级 2教研 3 党建
    public String p_create_time;//		string		生成时间
    public String p_student_id;//		string		学生人员id
    public String parentName;//		string		家长名称
    public String parentPic;//		string		家长头像
}
