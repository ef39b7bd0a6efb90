package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.List;

/**
 * 孩子报平安记录。接口返回的整页也用此类解析，列表在 list 中。
 */
public class ChildCheckInfo implements Serializable {

	private String image;// 图片（相对地址）
	private String remark;// 报平安的人
	private String time;// 时间 yyyy-MM-dd HH:mm:ss
	/**
	 * Filled only on the page object parsed from the reply; each element in it is one check-in
	 * record.
	 */
	private List<ChildCheckInfo> list;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<ChildCheckInfo> getList() {
		return list;
	}

	public void setList(List<ChildCheckInfo> list) {
		this.list = list;
	}
}
