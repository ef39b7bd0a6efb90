package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 课件文件
 */
public class Kejian implements Serializable {

	private String courseId;// 课件ID
	private String fileName;// 文件名
	private String filePath;// 本地路径
	/**
	 * A string of kilobytes, so "2048" is 2 MB. Parse it before comparing sizes.
	 */
	private String fileSize;// 大小（KB）
	private String url;// 下载地址
	/**
	 * A drawable resource ID. It stays 0 until it is set.
	 */
	private int icon;// 文件类型图标
	private String iconName;// 图标的资源名
	/**
	 * Defaults to "0", so an object counts as remote unless this is set to "1".
	 */
	private String isLocal = "0";// "1" 本机文件
	private String toName;// 发送给
	private String toNameIconUrl;// 发送对象头像

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(String isLocal) {
		this.isLocal = isLocal;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getToNameIconUrl() {
		return toNameIconUrl;
	}

	public void setToNameIconUrl(String toNameIconUrl) {
		this.toNameIconUrl = toNameIconUrl;
	}
}
