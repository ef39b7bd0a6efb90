package com.daltaria.xiaoxin.service.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.daltaria.xiaoxin.R;

import org.junit.Test;

/** online-2: watching the class camera live, within the trial and the opening hours. */
public class BabyOnlineWatchActivityTest extends OnlineSteps {

    /** A parent who has not opened the class watches it on a trial; the phone counts the trial. */
    @Test
    public void parentWatchesTheClassCameraOnATrial() {
        login(PARENT);
        BabyOnlineWatchActivity watch = launch(BabyOnlineWatchActivity.class);
        waitForText(watch, "一年级1班");
        waitForText(watch, "王小明");
        waitForText(watch, "教室前方");
        waitForText(watch, "孩子们今天上课很认真");

        watch.findViewById(R.id.iv_play).performClick();
        dialogWith("您尚未开通该班级直播服务\n有3次试看机会");
        clickInDialog("马上试看");

        waitFor(() -> watch.findViewById(R.id.iv_play).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, watch.findViewById(R.id.realplay_sv).getVisibility());
        assertEquals(1, trialsUsed(PARENT));
    }
}
