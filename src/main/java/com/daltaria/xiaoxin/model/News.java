/*
 * A serializable news entry with public fields and a toString that prints some of them.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 新闻内容
 */
public class News implements Serializable{

	public String newsCode;//信息编号
	public String newsTitle;//新闻标题
	public String newsTime;//新闻时间
	public String url;//h5连接
	public String flag;
	public String picUrl2;
	public String picUrl;
	public String desc;
	public String mid;

	@Override
	public String toString() {
		// Leaves out flag and mid, so two entries that differ only in those fields print the same.
		return "News{" +
				"newsCode='" + newsCode + '\'' +
				", newsTitle='" + newsTitle + '\'' +
				", newsTime='" + newsTime + '\'' +
				", url='" + url + '\'' +
				", picUrl2='" + picUrl2 + '\'' +
				", picUrl='" + picUrl + '\'' +
				", desc='" + desc + '\'' +
				'}';
	}
}
