package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 广告（轮播图）信息
 */
public class AdsInfo implements Serializable {

	public String id;
	public String url;// 图片地址
	public String url_small;// 小图地址
	public String html;// 跳转的h5连接
	public String content;// 标题
	public String desc;// 描述
	public String tag;// 标签
	public String newsCode;// 信息编号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNewsCode(String newsCode) {
		this.newsCode = newsCode;
	}
}
