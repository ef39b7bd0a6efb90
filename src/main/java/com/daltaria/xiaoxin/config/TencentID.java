/*
 * Holds three String constants, an app id and two ad position ids, read directly as static fields.
 */
package com.daltaria.xiaoxin.config;

public class TencentID {
    public static final String APPID = "YOUR_GDT_APP_ID";//腾讯广点通APPID
    public static final String BannerPosID = "YOUR_GDT_BANNER_POS_ID";//腾讯广点通横幅广告的PosID
    public static final String NativeVideoPosID = "YOUR_GDT_NATIVE_VIDEO_POS_ID";//优量汇原生视频播放广告位的PosID
}
