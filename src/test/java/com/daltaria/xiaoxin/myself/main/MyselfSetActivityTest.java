package com.daltaria.xiaoxin.myself.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.MyselfSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import org.junit.Test;

/** Settings: the notification sound, log out. */
public class MyselfSetActivityTest extends MyselfSteps {

    @Test
    public void theSoundOfNewMessagesIsTurnedOffAndOn() {
        // a new install: nothing chose a sound yet, both are on
        IndexActivity index = loginAs("13800000001");
        MyselfSetActivity set = openFromMine(index, R.id.layout_set, MyselfSetActivity.class);
        click(set, R.id.set_setting_audio_update);
        SetInSettingAudioActivity audio = follow(set, SetInSettingAudioActivity.class);
        assertEquals("新消息通知", ((android.widget.TextView) audio.findViewById(R.id.topbar_title)).getText().toString());
        click(audio, R.id.voice_imgbtn);
        waitForToast("关闭了声音提醒");
        waitFor(() -> "1".equals(UserPreference.getInstance(app).getAudio()));
        click(audio, R.id.vibration_imgbtn);
        waitForToast("关闭了震动提醒");
        waitFor(() -> "0".equals(UserPreference.getInstance(app).getAudio()));
        click(audio, R.id.voice_imgbtn);
        waitForToast("开启了声音提醒");
        waitFor(() -> "2".equals(UserPreference.getInstance(app).getAudio()));
    }

    @Test
    public void theUserLogsOut() {
        IndexActivity index = loginAs("13800000001");
        MyselfSetActivity set = openFromMine(index, R.id.layout_set, MyselfSetActivity.class);
        assertTrue(screenText(set).contains("当前版本"));
        click(set, R.id.set_setting_exit_btn);
        clickInDialog("确定");
        Intent next = nextStarted(set);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, UserPreference.getInstance(app).getAutoLogin());
        assertEquals("", UserPreference.getInstance(app).getPassword());
    }

    @Test
    public void cancellingTheLogOutKeepsTheUser() {
        IndexActivity index = loginAs("13800000001");
        MyselfSetActivity set = openFromMine(index, R.id.layout_set, MyselfSetActivity.class);
        click(set, R.id.set_setting_exit_btn);
        clickInDialog("取消");
        assertEquals("123456", UserPreference.getInstance(app).getPassword());
        assertTrue(!set.isFinishing());
    }
}
