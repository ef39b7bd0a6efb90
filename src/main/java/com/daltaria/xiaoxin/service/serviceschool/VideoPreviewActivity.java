package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 预览一段小视频（extra "path" 为本机文件）。
 * 从选择小视频进来（"from" 为 "ChooseVideo"）：点“确定”用这段视频，以结果码 15 带回 "path"；
 * 从发布动态进来（"from" 为 "publish"）：点“删除”去掉这段视频，以结果码 74 返回
 */
public class VideoPreviewActivity extends BaseActivity {

    /**
     * Result codes the caller tells apart: 15 comes with the chosen "path", 74 asks it to drop the
     * video.
     */
    public static final int RESULT_CHOOSE = 15;
    public static final int RESULT_DELETE = 74;

    private VideoView videoView;
    private ImageView playIcon;
    private String path = "";
    private String from = "";
    private final String mPageName = "VideoPreviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_preview);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        videoView = (VideoView) findViewById(R.id.video_view);
        playIcon = (ImageView) findViewById(R.id.play_icon);
    }

    @Override
    protected void initView() {
        path = getIntent().getStringExtra("path");
        from = getIntent().getStringExtra("from");
        // A missing extra becomes empty, so the isEmpty and File checks below never see null.
        if (path == null) {
            path = "";
        }
        TopBarBuilder builder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        builder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("预览");
        // Any other "from", including none, gets the confirm button of the choose-video flow.
        if ("publish".equals(from)) {
            builder.setRightText("删除").setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomAlertDialog.getInstance().createAlertDialog(VideoPreviewActivity.this, "确定要删除这段小视频吗？", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                            // The delete result carries no intent; the result code alone tells the
                            // caller what to do.
                            setResult(RESULT_DELETE);
                            finish();
                        }
                    }).show();
                }
            });
        } else {
            builder.setRightText("确定").setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is checked again on confirm, since it may have been removed while
                    // the preview was open.
                    if (CommonTools.isEmpty(path) || !new File(path).isFile()) {
                        showToast("视频文件不存在");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_CHOOSE, intent);
                    finish();
                }
            });
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playIcon.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // After a playback error the play icon returns so the user can try again.
                // Returning true keeps VideoView from showing its own dialog.
                playIcon.setVisibility(View.VISIBLE);
                return true;
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playIcon.setVisibility(View.GONE);
                videoView.start();
            }
        });
        // Only the path is set here; playback starts when the play icon is tapped.
        if (!CommonTools.isEmpty(path)) {
            videoView.setVideoPath(path);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
