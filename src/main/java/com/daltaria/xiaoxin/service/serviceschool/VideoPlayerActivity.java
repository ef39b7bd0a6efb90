package com.daltaria.xiaoxin.service.serviceschool;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 全屏播放小视频：extra "url" 为视频地址（本机文件或服务器地址），"imgUrl" 为封面。
 * videoUrl 记着正在播放的地址，聊天里撤回这个视频时据此关掉本界面
 */
public class VideoPlayerActivity extends BaseActivity {

    /**
     * 正在播放的视频地址，界面关闭后为空
     */
    public static String videoUrl = "";

    private VideoView videoView;
    private ImageView cover;
    private ImageView playIcon;
    private ProgressBar loading;
    private final String mPageName = "VideoPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_player);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        videoView = (VideoView) findViewById(R.id.video_view);
        cover = (ImageView) findViewById(R.id.iv_cover);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        loading = (ProgressBar) findViewById(R.id.loading);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        String url = getIntent().getStringExtra("url");
        String imgUrl = getIntent().getStringExtra("imgUrl");
        if (CommonTools.isEmpty(url)) {
            showToast("视频地址不正确，无法播放");
            finish();
            return;
        }
        // Set only after the URL check, so a screen that finishes at once never records an
        // address. It is cleared again in onDestroy.
        videoUrl = url;
        if (!CommonTools.isEmpty(imgUrl)) {
            LoadingImgUtil.loadimg(fullUrl(imgUrl), cover, null, false);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The cover and play icon stay over the video until it is ready. Then playback
                // starts without a tap.
                loading.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playIcon.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                showToast("视频播放失败");
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own.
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
        loading.setVisibility(View.VISIBLE);
        // A path to an existing local file plays directly. Anything else is treated as a server
        // address.
        if (new File(url).isFile()) {
            videoView.setVideoPath(url);
        } else {
            videoView.setVideoURI(Uri.parse(fullUrl(url)));
        }
    }

    /**
     * 服务器上的相对路径补上服务器地址
     */
    private static String fullUrl(String url) {
        // A leading slash may be a local absolute path. Only when no such file exists is it taken
        // as a server path, e.g. "/video/a.mp4" becomes Global.baseURL + "/video/a.mp4".
        if (url.startsWith("/") && !new File(url).exists()) {
            return Global.baseURL + url;
        }
        return url;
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
        // Pause rather than stop, so the player keeps its position while the screen is in the
        // background.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Clear the address before releasing the player, so a recalled video no longer matches
        // this closing screen.
        videoUrl = "";
        videoView.stopPlayback();
        super.onDestroy();
    }
}
