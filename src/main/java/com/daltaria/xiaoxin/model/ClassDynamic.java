package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 班级动态
 */
public class ClassDynamic implements Serializable {

	public String eventId;// 动态ID
	public String classId;// 班级ID
	public String className;// 班级名称
	public String userId;// 发布者ID
	public String fullName;// 发布者姓名
	public String avatar;// 发布者头像
	public String type;// "2" 分享链接
	public String eventInfo;// 动态内容
	/**
	 * Split on ";" to get each image path.
	 */
	public String eventImage;// 图片，以;分隔
	public String createTime;// 发布时间
	/**
	 * Both counts are strings; parse them before doing arithmetic.
	 */
	public String commentNum;// 评论数
	public String favouriteNum;// 点赞数
	public String isFavourite;// "1" 已点赞
	public String isPinglun;// "1" 可评论
	public String isDelete;// "0" 未删除
	public String isSendGift;// "1" 可送礼物
	public String isSendScore;// "1" 可赏红包
	public String giftCount;// 礼物数
	public String scoreCount;// 红包数
	public String videoUrl;// 视频地址
	public String videoPicUrl;// 视频封面
	/**
	 * Width first, then height: "640;480" splits into 640 wide and 480 high.
	 */
	public String videoSize;// 视频宽高，以;分隔
	public String articleUrl;// 分享链接
	public String articleImg;// 分享图片
	public String articleTitle;// 分享标题
	public String articleDesc;// 分享描述
	public String articleId;// 分享的文章ID
}
