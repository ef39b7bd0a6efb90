package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个问题的全部回答
 */
public class AllAnswerData implements Serializable {

	private String code;
	private String errorMsg;
	private ArrayList<AnswerData> answers;

	public String getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ArrayList<AnswerData> getAnswers() {
		return answers;
	}

	/**
	 * 一个回答
	 */
	public static class AnswerData implements Serializable {

		private String id;
		private String userId;
		private String userName;
		private String userImg;
		private String content;
		private String pic;
		private String createTime;
		private int state;// 0 已采纳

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
}
