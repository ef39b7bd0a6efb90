package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.List;

/**
 * 单个问题详情的返回
 */
public class QuestionData implements Serializable {

	private String code;
	private String errorMsg;
	/**
	 * A list even for a single question, so check that it is not empty before taking the first
	 * element.
	 */
	private List<NewRewardAnswerData.QuetionDataBean> data;

	public String getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public List<NewRewardAnswerData.QuetionDataBean> getData() {
		return data;
	}
}
