/*
 * Serializable chat message payload of public text fields, all null until set; the fixed
 * serialVersionUID keeps the stream identifier stable across compatible edits.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class JsonParam implements Serializable {

	private static final long serialVersionUID = -2756238383163196207L;

	// 为0表示文本消息，为1表示语音消息，为2表示作业消息
	public String type;
	// 发送消息时间
	public String timeSend;
	public String timeLen;
	// 发送消息的类型，比如（收藏、评分）
	public String chatFlag;
	// 消息内容
	public String content;
	// 教室id
	public String Roomname;
	// 用户UUID。
	public String nickname;
	// 用户头像文件UUID
	public String face;
}
