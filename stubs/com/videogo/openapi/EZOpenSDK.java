// Stand-in for the EZVIZ (Ys7) open camera SDK (com.videogo.openapi.EZOpenSDK).
// The cameras and the EZVIZ cloud can't be had here. Cameras are devices: a player opens any
// camera and plays it without a picture (see EZPlayer); setting the video quality succeeds; there
// is no EZVIZ account sign-in page.
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    EZOpenSDK() {
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void showSDKLog(boolean show) {
    }

    public static void enableP2P(boolean enable) {
    }

    /**
     * Always gives true here and loads nothing, whatever the key or URL; the EZVIZ SDK's own
     * initLib reports through this result whether it started.
     */
    public static boolean initLib(Application application, String appKey, String apiUrl) {
        return true;
    }

    /** Any token opens the cameras here. */
    public void setAccessToken(String accessToken) {
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer();
    }

    public EZPlayer createPlayerWithUrl(String url) {
        return new EZPlayer();
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        return true;
    }

    /** There is no EZVIZ account sign-in here: no page opens. */
    public void openLoginPage() {
    }
}
