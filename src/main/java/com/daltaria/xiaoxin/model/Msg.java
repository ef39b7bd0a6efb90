package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/**
 * 发布时录制的语音等消息
 */
public class Msg implements Serializable {

	/**
	 * Parse before sorting, because as text "10" sorts before "9".
	 */
	public String id;// 数字编号，用于排序
	public String msgtype;// 消息类型，"2" 语音
	public String msgtext = "";// 文字，失败时为 "f-ai-l"
	public String filepath = "";// 本地文件路径
	public String datetime;// 时间
	public boolean isLoadOver;// 上传是否完成
}
