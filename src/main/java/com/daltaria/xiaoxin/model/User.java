package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息（登录返回、联系人、群成员）
 */
public class User implements Serializable {

	public String userId;// 用户ID
	public String accessToken;// 登录令牌
	public String fullName;// 姓名
	public String userName;// 通讯录中的名字
	public String userImageUrl;// 头像
	public String phoneNumber;// 手机号
	/**
	 * Defaults to "" rather than null, so it can be shown or compared without a null check.
	 */
	public String xxCode = "";// 校信号
	public String role;// 角色（教师、家长）
	public String totalRole;// 总角色：教师、家长、游客
	/**
	 * type and openType are ints, while the owner flags below are strings compared with "1".
	 */
	public int type;// 0 游客 2、3 教师
	public int openType;// 2 公开课老师
	public String isSchoolOwner;// 校长 "1"
	public String isClassOwner;// 班主任 "1"
	public String time;// 服务器时间 yyyy-MM-dd HH:mm:ss
	public String provinceId;
	public String provinceName;
	public String cityId;
	public String cityName;
	public String districtId;
	public String districtName;
	public String studentName;// 群成员对应的学生
	public String registered;// "0" 未注册
	public String addGlag;// 手机联系人：0 可添加 1 已添加 2 未注册
	public String pinyin;// 姓名拼音
	public String firstChar;// 分组首字母
	public String friendsTimeNows;// 好友列表更新时间
	public int isChat;// -1 被禁言
	public boolean isTeacher;
	public boolean ischecked;
	public String sjh_pic;// 设备图标
	public String sjh_url;// 设备跳转地址
	public String sjh_word;// 设备文字
	/**
	 * All class lists start empty, so iterating them right after construction needs no null check.
	 */
	public ArrayList<Clazz> parentInfos = new ArrayList<Clazz>();// 家长所在班级
	public ArrayList<Clazz> teacherInfos = new ArrayList<Clazz>();// 教师所在班级
	public ArrayList<Clazz> teacherOwnerInfo = new ArrayList<Clazz>();// 班主任的班级
	public ArrayList<Clazz> schoolInfo = new ArrayList<Clazz>();// 校长的学校
	public ArrayList<Clazz> openClazz = new ArrayList<Clazz>();// 公开课
}
