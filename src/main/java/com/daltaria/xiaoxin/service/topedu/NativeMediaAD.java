package com.daltaria.xiaoxin.service.topedu;

import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * 列表里的一条广点通视频广告：与文章、问题放在同一个列表里，由 adapter 按类型显示
 */
public class NativeMediaAD {

    private NativeMediaADData data;

    public NativeMediaADData getData() {
        return data;
    }

    public void setData(NativeMediaADData data) {
        this.data = data;
    }
}
