/*
 * Shows and toggles two notification switches, sound and vibration, that share one stored audio
 * string from "0" to "3". Judging by the images set in initImageBtn, "2" and "3" mean sound on,
 * and "1" and "3" mean vibration on. Each button flips one of these and keeps the other. A click
 * reads the stored value, picks the new code and sends it through messageRun to the handler, which
 * stores it and redraws both buttons, so the value is saved only there. On start the stored value,
 * if not empty, is replayed the same way to draw the initial state.
 */
package com.daltaria.xiaoxin.myself.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

public class SetInSettingAudioActivity extends BaseActivity implements View.OnClickListener {

    private View topbar;
    private ImageButton voice, vibration;
    /**
     * Last code read from UserPreference; it is re-read on every click rather than trusted from
     * before.
     */
    private String audioStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.set_seting_audio);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        voice = (ImageButton) findViewById(R.id.voice_imgbtn);
        vibration = (ImageButton) findViewById(R.id.vibration_imgbtn);
        voice.setOnClickListener(this);
        vibration.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(getString(R.string.news_notice)).build();
        // The handler drops messages once the activity is finishing and ignores null or empty
        // codes, so initImageBtn only receives a non-empty string.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 0:
                            String str = (String) msg.obj;
                            if (str != null && !str.equals("")) {
                                initImageBtn(str);
                            }
                            break;
                    }
                }
            }
        };
        audioStr = UserPreference.getInstance(SetInSettingAudioActivity.this).getAudio();
        // A missing or empty stored value sends nothing, and the buttons keep their layout images.
        if (audioStr != null && !audioStr.equals("")) {
            messageRun(audioStr);
        }
    }

    private final String mPageName = "SetInSettingAudioActivity";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_setting_black:
                finish();
                break;

            case R.id.voice_imgbtn:// 控制声音
                // Sound toggle maps 1→3, 3→1, 2→0 and 0→2. For example, stored "1" (vibration
                // only) becomes "3" (both on). Any other value, including null, changes nothing
                // and shows no toast.
                audioStr = UserPreference.getInstance(SetInSettingAudioActivity.this)
                        .getAudio();
                if (audioStr != null && audioStr.equals("1")) {
                    messageRun("3");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "开启了声音提醒");
                } else if (audioStr != null && audioStr.equals("3")) {
                    messageRun("1");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "关闭了声音提醒");
                } else if (audioStr != null && audioStr.equals("2")) {
                    messageRun("0");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "关闭了声音提醒");
                } else if (audioStr != null && audioStr.equals("0")) {
                    messageRun("2");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "开启了声音提醒");
                }
                break;
            case R.id.vibration_imgbtn:// 控制震动
                // Vibration toggle maps 1→0, 3→2, 2→3 and 0→1. For example, "2" (sound only)
                // becomes "3".
                audioStr = UserPreference.getInstance(SetInSettingAudioActivity.this)
                        .getAudio();
                if (audioStr != null && audioStr.equals("1")) {
                    messageRun("0");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "关闭了震动提醒");
                } else if (audioStr != null && audioStr.equals("3")) {
                    messageRun("2");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "关闭了震动提醒");
                } else if (audioStr != null && audioStr.equals("2")) {
                    messageRun("3");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "开启了震动提醒");
                } else if (audioStr != null && audioStr.equals("0")) {
                    messageRun("1");
                    CommonTools.showToast(SetInSettingAudioActivity.this, "开启了震动提醒");
                }
                break;
        }

    }

    public void messageRun(String voicstr) {
        // Sends the code as message 0. mHandler must already exist, so this can't run before
        // initView has created it.
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = voicstr;
        mHandler.sendMessage(msg);
    }

    public void initImageBtn(String voiceStr) {
        // 保存音频
        UserPreference.getInstance(SetInSettingAudioActivity.this).storeAudio(
                voiceStr);
        // The code is saved before the images change, so an unknown code is still stored but
        // leaves both images as they were.
        if (voiceStr != null && voiceStr.equals("0")) {
            voice.setBackgroundResource(R.mipmap.close);
            vibration.setBackgroundResource(R.mipmap.close);
        } else if (voiceStr != null && voiceStr.equals("1")) {
            voice.setBackgroundResource(R.mipmap.close);
            vibration.setBackgroundResource(R.mipmap.open);
        } else if (voiceStr != null && voiceStr.equals("2")) {
            voice.setBackgroundResource(R.mipmap.open);
            vibration.setBackgroundResource(R.mipmap.close);
        } else if (voiceStr != null && voiceStr.equals("3")) {
            voice.setBackgroundResource(R.mipmap.open);
            vibration.setBackgroundResource(R.mipmap.open);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and duration tracking for analytics, paired with the calls in onPause.
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this);         // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
