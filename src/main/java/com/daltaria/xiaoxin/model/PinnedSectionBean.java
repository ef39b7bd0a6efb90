package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 每日资讯列表的一行：日期标题（SECTION）或内容（Item）
 */
public class PinnedSectionBean implements Serializable {

	public static final int Item = 0;
	public static final int SECTION = 1;

	/**
	 * Item or SECTION. The field is public and has no getter, so callers read it directly.
	 */
	public int type;
	private MoreDailyInfoData.GroupBean.DailyListBean dailyListBean;
	/**
	 * Date title text for a SECTION row.
	 */
	private String lastTime;

	public void setType(int type) {
		this.type = type;
	}

	public MoreDailyInfoData.GroupBean.DailyListBean getDailyListBean() {
		return dailyListBean;
	}

	public void setDailyListBean(MoreDailyInfoData.GroupBean.DailyListBean dailyListBean) {
		this.dailyListBean = dailyListBean;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
