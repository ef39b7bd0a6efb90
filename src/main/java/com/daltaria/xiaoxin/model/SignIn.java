package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class SignIn implements Serializable{

	public String sday;// 日

	public String smonth;// 月

	public String syear;// 年

	public String sweekday;// 星期

	public String totaldays;// 总勤奋天数

	public String totalscore;// 总勤奋积分

	/**
	 * "1" means signed in and "0" means not signed in. It is a string, not a boolean.
	 */
	public String operFlag;// 签到标志(0没签到,1已签到)

	public String basicscore;// 基本积分

	public String continuedays;// 连续勤奋天数

	public String continuescore;// 连续勤奋积分

	public String continuecount;// 连续勤奋次数

	public String totalcount;//总共勤奋次数
}
