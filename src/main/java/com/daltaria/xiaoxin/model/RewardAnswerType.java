package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 悬赏问答的分类
 */
public class RewardAnswerType implements Serializable {

	/**
	 * Category ID; queName is the text shown for it.
	 */
	private String queId;
	private String queName;

	public String getQueId() {
		return queId;
	}

	public void setQueId(String queId) {
		this.queId = queId;
	}

	public String getQueName() {
		return queName;
	}

	public void setQueName(String queName) {
		this.queName = queName;
	}
}
