package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 问答里的一条（问题或回答）：谁在什么时候写的，内容和图片
 */
public class PostData implements Serializable {

	private String id;
	private String userId;
	private String userName;
	private String userImg;
	private String content;
	private String pic;
	private String createTime;
	/**
	 * The same number means different things, so check whether this is a question or an answer
	 * first.
	 */
	private int state;// 回答：0 已采纳；问题：1 已解决

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getState() {
		return state;
	}
}
