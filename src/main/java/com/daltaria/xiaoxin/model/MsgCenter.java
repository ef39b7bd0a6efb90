package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 消息中心条目
 */
public class MsgCenter implements Serializable {

	/**
	 * A numeric string. MsgCenterAdapter reads anything that is not a number as -1 and shows it as
	 * a plain message.
	 */
	private String newstype;// 消息类型
	private String userId;
	private String replyname;// 回复人
	private String headpic;// 头像
	private String content;// 内容
	private String createtime;// 时间
	/**
	 * The meaning depends on newstype. For type 1 this holds image paths separated by ";", not a
	 * class ID.
	 */
	private String classid;// 班级ID（或图片路径、通知类型）
	private String eventsId;// 动态ID
	private String questionId;// 问题ID
	private String topicId;// 话题ID
	private String circleId;// 圈子ID
	private String giftName;// 礼物名称
	private String point;// 积分

	public String getNewstype() {
		return newstype;
	}

	public String getUserId() {
		return userId;
	}

	public String getReplyname() {
		return replyname;
	}

	public String getHeadpic() {
		return headpic;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getClassid() {
		return classid;
	}

	public String getEventsId() {
		return eventsId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getCircleId() {
		return circleId;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getPoint() {
		return point;
	}
}
