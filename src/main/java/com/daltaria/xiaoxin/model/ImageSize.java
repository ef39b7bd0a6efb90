package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 图片显示的宽高（像素）
 */
public class ImageSize implements Serializable {

	/**
	 * Fixed at construction because there are no setters.
	 */
	private int width;
	private int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
