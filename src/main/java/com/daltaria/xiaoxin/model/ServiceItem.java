package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 服务页的一个应用（SERVICE_ITEM 表的一行）
 */
public class ServiceItem implements Serializable {

	private int id;// 应用ID
	private String appName;// 名称
	private int appIconResId;// 本地图标
	private String appIconUrl;// 网络图标
	private int orderId;// 排序
	/**
	 * The field is select, but the accessors are getSelected and setSelected. The boolean selected
	 * below is separate editing state.
	 */
	private int select;// 表中的 selected：1 已添加到服务页 0 在更多里
	/**
	 * Public and also reachable through getIsHasNew. It is a count, so 0 means nothing new.
	 */
	public int isHasNew;// 新消息数
	public boolean selected;// 编辑时的选中状态
	public String userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getAppIconResId() {
		return appIconResId;
	}

	public void setAppIconResId(int appIconResId) {
		this.appIconResId = appIconResId;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return select;
	}

	public void setSelected(int select) {
		this.select = select;
	}

	public int getIsHasNew() {
		return isHasNew;
	}

	public void setIsHasNew(int isHasNew) {
		this.isHasNew = isHasNew;
	}
}
