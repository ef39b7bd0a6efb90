// Stand-in for the EZVIZ camera player (com.videogo.openapi.EZPlayer).
// A camera is a device and its video a renderer, neither of which can be had here: playing
// succeeds without a picture. startRealPlay reports "play success" (message 102) to the handler
// set with setHandler; while playing, the on-screen time is the current time; sound and display
// region calls succeed.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;
import com.videogo.widget.CustomRect;

import java.util.Calendar;

public class EZPlayer {
    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;

    private Handler handler;
    private boolean playing;

    EZPlayer() {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** There is no picture to draw on the surface. */
    public void setSurfaceHold(SurfaceHolder holder) {
    }

    /** Any verify code opens the stream here. */
    public void setPlayVerifyCode(String verifyCode) {
    }

    public boolean startRealPlay() {
        playing = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_REALPLAY_PLAY_SUCCESS);
        }
        return true;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    public void release() {
        playing = false;
        handler = null;
    }

    public boolean openSound() {
        return true;
    }

    public boolean closeSound() {
        return true;
    }

    /** The time shown in the picture: now while playing, null otherwise. */
    public Calendar getOSDTime() {
        return playing ? Calendar.getInstance() : null;
    }

    /** Zooming into a part of the picture; there is no picture, so nothing changes. */
    public boolean setDisplayRegion(boolean enable, CustomRect original, CustomRect current) throws BaseException {
        return true;
    }
}
