package com.daltaria.xiaoxin.service.onlineschool;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

/**
 * 网校文章里的视频：网页把视频地址（"videoUrl"）交给本界面播放。
 * 地址是 http(s) 的视频时在页内播放；只有视频站的视频 ID 时，视频站的播放器这里没有，提示无法播放。
 */
public class YouKuVideoPlayerActivity extends BaseActivity {

    private final String mPageName = "YouKuVideoPlayerActivity";
    private VideoView videoView;
    private TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youku_video_player);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("视频").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.video_view);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void initView() {
        String videoUrl = getIntent().getStringExtra("videoUrl");
        if (!CommonTools.isEmpty(videoUrl) && (videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))) {
            tv_tip.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(videoUrl));
            // Starting before the video is prepared is allowed; VideoView begins playback once
            // preparation finishes.
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.setText("该视频暂时无法播放");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visit is reported under this page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops sound while the screen is hidden. onResume does not restart playback;
        // the user resumes it with the controller.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the player before the activity is torn down.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
