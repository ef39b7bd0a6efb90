package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;

import com.daltaria.xiaoxin.timmsg.adapters.ChatAdapter;

/**
 * 录制的小视频：作为小视频自定义消息（类型 5）发送，视频和封面是录制得到的文件
 */
public class VideoMessage extends Message {

    private final CustomMessage custom;

    /**
     * @param videoPath 视频文件
     * @param coverPath 封面图片
     * @param duration  时长（秒）
     */
    public VideoMessage(String videoPath, String coverPath, long duration) {
        CustomInfo info = new CustomInfo();
        info.kIMA_P_URL = videoPath;
        info.customVideoImgUrl = coverPath;
        info.videoLocalPath = videoPath;
        info.videoImgLocalPath = coverPath;
        info.customVideoTimeLength = (int) duration;
        info.customVideoWidth = 720;
        info.customVideoHeight = 1280;
        info.customVideoStatus = 1;
        custom = new CustomMessage(CustomMessage.TYPE_VIDEO, info);
        message = custom.getMessage();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        custom.showMessage(viewHolder, context);
    }

    @Override
    public String getSummary() {
        return custom.getSummary();
    }

    @Override
    public void save() {
    }
}
