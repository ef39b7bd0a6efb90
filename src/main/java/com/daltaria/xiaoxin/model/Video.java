package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 本机视频（媒体库中的一条）
 */
public class Video implements Serializable {

	private int id;
	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	private String path;
	private long size;// 字节
	/**
	 * Divide by 1000 for seconds, so 65000 ms is 1:05.
	 */
	private long duration;// 毫秒
	public boolean isTakeVideo;// 第一格“拍摄视频”

	public Video() {
	}

	/**
	 * Of these fields, only album, path, size and duration have getters.
	 */
	public Video(int id, String title, String album, String artist, String displayName,
			String mimeType, String path, long size, long duration) {
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.duration = duration;
	}

	public String getAlbum() {
		return album;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}
}
