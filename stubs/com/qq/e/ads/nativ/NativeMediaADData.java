// Stand-in for one GDT (Tencent ads) native ad (com.qq.e.ads.nativ.NativeMediaADData).
// No ad is ever served here, so nothing implements it; it names what the list adapters read.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeMediaADData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    int getAPPStatus();

    boolean isVideoAD();

    boolean isVideoLoaded();

    void preLoadVideo();

    void onExposured(View view);

    void onClicked(View view);

    void bindView(MediaView mediaView, boolean useDefaultController);

    void setMediaListener(MediaListener listener);

    void play();

    void resume();

    void stop();

    void destroy();
}
