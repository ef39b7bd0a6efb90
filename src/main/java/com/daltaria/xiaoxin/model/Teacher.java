/*
 * Holds one person record as a flat set of public fields covering identity, contact, subject,
 * credential image URLs, article and video content, coupon, counters and school info. Every field
 * starts non-null, as an empty string or zero, so code reading an unfilled instance gets blanks
 * unless something assigns null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * Serializable, so standard Java serialization writes all fields, every one a String or int.
 */
public class Teacher implements Serializable {
	public String id = "";
	public String name = "";
	public String img = "";
	public String distance = "";
	/**
	 * Counters start at zero. Values such as distance and createTime are kept as strings, so any
	 * parsing is left to callers.
	 */
	public int years = 0;
	public int uploadCount = 0;
	public int commentCount = 0;
	public String platId = "";
	/**
	 * 手机号
	 */
	public String phone = "";
	/**
	 * 科目
	 */
	public String subject = "";

	public String subjectName = "";

	public String desc = "";
	public String couponUrl = "";
	/**
	 * 创建时间
	 */
	public String createTime = "";

	/**
	 * URL
	 */
	public String url = "";

	public String urlVideo = "";

	public int type = 0;
	public int likes = 0;
	/**
	 * 身份证
	 */
	public String idcardUrl = "";
	/**
	 * 证件照
	 */
	public String certUrl = "";
	/**
	 * 营业执照
	 */
	public String licenseUrl = "";

	/**
	 * 学历证明
	 */
	public String educationUrl = "";
	/**
	 * 资质证明
	 */
	public String majorUrl = "";
	/**
	 * 收藏
	 */
	public String collection = "";

	public String articleHtml = "";

	public String articleTitle = "";

	public String articleDesc = "";
	/**
	 * 地址
	 */
	public String address = "";

	public String characteristic = "";

	public String share = "";

	public String couponTitle = "";

	/**
	 * 教学讲师参与量
	 */
	public int teacherCount = 0;

	public String orderId = "";

	public int orders = 0;

	public int grand = 0;

	public String articlePic = "";

	public String articleId = "";

	public String collectId = "";

	public String videoImgs = "";

	public String headLineHtml = "";

	/**学校名称**/
	public String platName = "";

	/** 学校图片 **/
	public String platImg = "";

	public String userId = "";

	public String commontId ="";

	/**证件状态**/
	public  String  certification = "";
}
