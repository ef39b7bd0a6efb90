package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 带选中状态的用户（选择禁言成员）
 */
public class UserAndChecked implements Serializable {

	private User user;
	private boolean isChecked;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * The setter is setIsChecked and the getter is isChecked; use both names as they stand.
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
