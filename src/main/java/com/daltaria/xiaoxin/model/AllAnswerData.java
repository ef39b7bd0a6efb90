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
	public static class AnswerData extends PostData {
	}
}
