package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;

import java.io.File;

/**
 * 拍摄小视频：录像是相机的事，交给系统相机录一段（最长 15 秒）到 Global.filePath/video/ 下的文件；
 * 录成后打开预览（VideoPreviewActivity），预览里确定了就以结果码 15 带回 "path"；没有录成直接关闭
 */
public class RecordVideoActivity extends BaseActivity {

    private static final int REQUEST_RECORD = 1;
    private static final int REQUEST_PREVIEW = 2;

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        findViewById();
        String savedPath = savedInstanceState != null ? savedInstanceState.getString("videoFile") : null;
        if (savedPath != null) {
            videoFile = new File(savedPath);
        } else {
            initView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString("videoFile", videoFile.getAbsolutePath());
        }
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
        File dir = new File(Global.filePath + "video");
        if (!dir.exists() && !dir.mkdirs()) {
            CommonTools.showToast(getApplicationContext(), "无法保存视频，请检查存储卡");
            finish();
            return;
        }
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        try {
            startActivityForResult(intent, REQUEST_RECORD);
        } catch (Exception e) {
            CommonTools.showToast(getApplicationContext(), "亲，请检查摄像头是否存在或是否损坏");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD) {
            if (resultCode == RESULT_OK && videoFile != null && videoFile.length() > 0) {
                Intent intent = new Intent(this, VideoPreviewActivity.class);
                intent.putExtra("path", videoFile.getAbsolutePath());
                intent.putExtra("from", "ChooseVideo");
                startActivityForResult(intent, REQUEST_PREVIEW);
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == VideoPreviewActivity.RESULT_CHOOSE && data != null) {
                Intent intent = new Intent();
                intent.putExtra("path", data.getStringExtra("path"));
                setResult(VideoPreviewActivity.RESULT_CHOOSE, intent);
            }
            finish();
        }
    }
}
