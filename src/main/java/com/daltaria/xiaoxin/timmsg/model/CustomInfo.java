package com.daltaria.xiaoxin.timmsg.model;

import java.io.Serializable;

/**
 * 自定义消息（课件、文章、名片、链接、小视频）的内容，对应消息 Data 里 Head 和 Body 的字段
 */
public class CustomInfo implements Serializable {

    // Head
    public int customTypeId;// 业务类型 1 课件 2 文章 3 名片 4 链接 5 小视频
    /**
     * Fields start as "" rather than null, so unset parts of Head and Body read as empty strings.
     */
    public String customIMMsg = "";// 会话列表里显示的摘要，如 "[课件]"
    public boolean customIMShowMsg;// 是否显示

    // Body
    public String kIMA_P_Title = "";// 标题（课件为文件名）
    public String kIMA_P_Iconurl = "";// 图标
    public String kIMA_P_ID = "";// 课件、文章、网校的ID
    public String kIMA_P_URL = "";// 地址（课件、视频为下载地址）
    public String kIMA_P_FileSize = "";// 课件大小（KB）
    public String kIMA_P_Abstract = "";// 摘要
    public String kIMA_P_LinkType = "";// 文章类型；正在输入时为 "Ing" 或 "End"

    // 小视频
    public int customVideoWidth;// 宽
    public int customVideoHeight;// 高
    public int customVideoTimeLength;// 时长（秒）
    public String customVideoImgUrl = "";// 缩略图地址
    /**
     * Starts at 1 so info read from a received message counts as sent; VideoMessage sets 0 for a
     * new recording.
     */
    public int customVideoStatus = 1;// 自己发送的视频：0 上传中 1 已发送 2 上传失败（从 IM 读回的是已发送的）
    public String videoLocalPath = "";// 本地视频
    public String videoImgLocalPath = "";// 本地缩略图
}
