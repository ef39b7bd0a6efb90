package com.daltaria.xiaoxin.timmsg.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.timmsg.utils.FileUtil;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.FileUtils;

import java.io.File;

/**
 * 录制小视频：用系统相机录一段视频（最长 15 秒）到临时文件，取第一帧作封面，
 * 以 RESULT_OK 返回 "videoPath"、"coverPath"、"duration"（秒）；没有录成时直接关闭
 */
public class TCVideoRecordActivity extends BaseActivity {

    private static final int REQUEST_RECORD = 1;

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById();
        if (savedInstanceState != null && savedInstanceState.getString("videoFile") != null) {
            // 重建时相机已在录制，沿用原来的临时文件等待结果
            videoFile = new File(savedInstanceState.getString("videoFile"));
            return;
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString("videoFile", videoFile.getPath());
        }
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
        videoFile = FileUtil.getTempFile(FileUtil.FileType.VIDEO);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoFile == null || intent.resolveActivity(getPackageManager()) == null) {
            CommonTools.showToast(getApplicationContext(), "亲，请检查摄像头是否存在或是否损坏");
            finish();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        if (resultCode == RESULT_OK && videoFile != null && videoFile.length() > 0) {
            String coverPath = FileUtil.getCacheFilePath(videoFile.getName() + ".jpg");
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile.getPath());
                Bitmap frame = retriever.getFrameAtTime();
                if (frame != null) {
                    FileUtils.saveBitmapUseFullPath(frame, coverPath);
                }
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ms != null) {
                    duration = Math.round(Long.parseLong(ms) / 1000.0);
                }
            } catch (Exception e) {
                showLog("video info: " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // 忽略
                }
            }
            Intent result = new Intent();
            result.putExtra("videoPath", videoFile.getPath());
            result.putExtra("coverPath", coverPath);
            result.putExtra("duration", duration);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
