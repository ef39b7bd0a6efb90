package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 班级信息
 */
public class Clazz implements Serializable {

	public String classId;// 班级ID
	public String className;// 班级名称
	public String schoolId;// 学校ID
	public String schoolName;// 学校名称
	/**
	 * Test with TextUtils.isEmpty so that both null and "" count as a plain parent.
	 */
	public String subjectId;// 科目ID，为空就是普通家长
	public String subjectName;// 科目名称
	public String studentId;// 学生ID
	public String studentName;// 学生姓名
	public String role;// 角色
	/**
	 * A string, not a boolean, so test it with "true".equals(owner).
	 */
	public String owner;// "true" 该班级是否拥有
	public String classBlocked;// "true" 班级被禁言
	public String shiflag;// 聊天功能
	public String disflag;// 发送功能
	public String academicCode;// 学号
	public String cardNumber;// 卡号
	public String schoolIPAndPort;// 一卡通服务器地址
	public String address;// 班级位置
	public String eXiaoYuanUrl;// e校园地址
	public boolean hasNew;// 有新动态
	public boolean isSelected;
}
