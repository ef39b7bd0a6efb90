package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.List;

/**
 * 更多对话（某个回答下的全部对话）的返回
 */
public class NewDialogAnswerData implements Serializable {

	private String code;
	private String errorMsg;
	private DialogData data;

	public String getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public DialogData getData() {
		return data;
	}

	public static class DialogData implements Serializable {

		/**
		 * A total kept as a string, separate from allAnswersList; parse it before using it as a
		 * number.
		 */
		private String allAnswersNum;
		/**
		 * Reuses the answer type from NewRewardAnswerData, so both replies parse answers the same
		 * way.
		 */
		private List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> allAnswersList;

		public String getAllAnswersNum() {
			return allAnswersNum;
		}

		public List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> getAllAnswersList() {
			return allAnswersList;
		}
	}
}
