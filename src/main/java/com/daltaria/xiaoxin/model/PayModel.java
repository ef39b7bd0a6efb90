package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 开通服务的支付套餐
 */
public class PayModel implements Serializable {

	private String name;// 套餐名称
	/**
	 * Number of months as a string, so "12" is a yearly plan.
	 */
	private String option;// 月数
	private String price;// 原价
	private String discount;// 折后价
	/**
	 * A string flag; only "1" counts as selected.
	 */
	private String isselected;// "1" 选中

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getIsselected() {
		return isselected;
	}

	public void setIsselected(String isselected) {
		this.isselected = isselected;
	}
}
