package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 网校（公众号）信息
 */
public class OnlineSchool implements Serializable {

	public String p_id;// 网校ID
	public String s_name;// 名称
	public String s_img;// 头像
	public String s_desc;// 简介
	public String s_addr;// 位置
	public String s_account;// 账号
	public String s_type;// "0" 个人
	public String s_auth_status;// "0" 未认证
	public String s_create_time;// 最新消息时间
	public String tedian;// 特点
	public String staticPath;// 主页地址
	/**
	 * The sense is inverted: "-1" means followed and "1" means not followed.
	 */
	public String isFollow;// "-1" 已关注 "1" 未关注
	public String pinyin;// 名称拼音
	public int msgNum;// 未读消息数
	/**
	 * Same sense as isFollow. A value of 1 blocks messages, and SchoolListAdapter then shows the
	 * blocked label.
	 */
	public int receiveMsg;// -1 接收消息 1 不接收
	public boolean isDoCancelFollow;// 已取消关注
	public boolean isFromHistory;// 来自历史消息
}
