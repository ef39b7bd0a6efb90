package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 悬赏问答列表的返回
 */
public class RewardAnswerData implements Serializable {

	private String code;
	private String errorMsg;
	private ArrayList<RewardData> ques;

	public String getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Never null: a reply without "ques" gives an empty list.
	 */
	public ArrayList<RewardData> getQues() {
		if (ques == null) {
			// Stored back into the field, so later calls return the same list.
			ques = new ArrayList<RewardData>();
		}
		return ques;
	}

	/**
	 * 一个悬赏问题
	 */
	public static class RewardData extends PostData {

		private String gradetName;
		private String subjectName;
		/**
		 * Points are a string here, while answerCount is already an int.
		 */
		private String point;// 悬赏积分
		private int answerCount;// 回答数

		public String getGradetName() {
			return gradetName;
		}

		public String getSubjectName() {
			return subjectName;
		}

		public String getPoint() {
			return point;
		}

		public int getAnswerCount() {
			return answerCount;
		}
	}
}
