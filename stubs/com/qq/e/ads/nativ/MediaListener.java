// Stand-in for the GDT (Tencent ads) native video listener (com.qq.e.ads.nativ.MediaListener).
package com.qq.e.ads.nativ;

public interface MediaListener {
    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(int errorCode);

    void onReplayButtonClicked();

    void onADButtonClicked();

    void onFullScreenChanged(boolean inFullScreen);
}
