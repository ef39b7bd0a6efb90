package com.daltaria.xiaoxin.service.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.daltaria.xiaoxin.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Dahua play view: a stream plays without a picture, and its full-screen button asks to turn the screen. */
public class DaHuaPlayViewTest extends AppTestCase {

    @Test
    public void playsAStreamAndAsksForLandscape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DaHuaPlayView view = new DaHuaPlayView(activity);
        activity.setContentView(view);
        final int[] asked = {-1};
        view.setViewChangeListener(new DaHuaPlayView.ViewChangeListener() {
            @Override
            public void changeActitivityOrientation(int orientation) {
                asked[0] = orientation;
            }

            @Override
            public void playStart(int index) {
            }
        });

        view.play(0, "standin-dahua-token", "DH0000001", null, view.mPlayWin);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.rl_default_bg.getVisibility());

        view.live_scale.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, asked[0]);
    }

    /** A camera whose sound does not open still shows its video: the placeholder goes once play begins. */
    @Test
    public void theVideoShowsWhenItsSoundDoesNotOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DaHuaPlayView view = new DaHuaPlayView(activity) {
            @Override
            public boolean openAudio() {
                return false;
            }
        };
        activity.setContentView(view);

        view.play(0, "standin-dahua-token", "DH0000001", null, view.mPlayWin);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.rl_default_bg.getVisibility());
    }
}
