package com.daltaria.xiaoxin.timmsg.model;

/**
 * 录制的小视频：小视频自定义消息（类型 5），视频和封面是录制得到的本地文件；
 * 上传（ChatActivity.uploadVideo）后填上地址再发送
 */
public class VideoMessage extends CustomMessage {

    /**
     * @param videoPath 视频文件
     * @param coverPath 封面图片
     * @param duration  时长（秒）
     */
    public VideoMessage(String videoPath, String coverPath, long duration) {
        super(TYPE_VIDEO, info(videoPath, coverPath, duration));
    }

    private static CustomInfo info(String videoPath, String coverPath, long duration) {
        CustomInfo info = new CustomInfo();
        info.videoLocalPath = videoPath;
        info.videoImgLocalPath = coverPath;
        // Cut to int seconds; a long above Integer.MAX_VALUE would wrap.
        info.customVideoTimeLength = (int) duration;
        // 0 marks the video as uploading until the upload finishes.
        info.customVideoStatus = 0;
        return info;
    }
}
