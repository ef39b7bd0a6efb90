package com.daltaria.xiaoxin.service.topedu;

import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * 信息流里的一条广告: wraps one loaded native media ad so that it can stand in the news list
 * between the articles (NewsAdapter shows it as a banner row).
 */
public class NativeMediaAD {

    /**
     * Holds the ad as loaded; it is null until setData is called.
     */
    private NativeMediaADData data;

    public NativeMediaADData getData() {
        return data;
    }

    public void setData(NativeMediaADData data) {
        this.data = data;
    }
}
