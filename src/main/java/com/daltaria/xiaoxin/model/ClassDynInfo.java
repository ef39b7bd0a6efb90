package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 有新班级动态的班级：id 为班级ID，mid 为用户ID
 */
public class ClassDynInfo implements Serializable {

	/**
	 * Both IDs are strings, so compare them with equals, not ==.
	 */
	private String id;
	private String mid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
