// Stand-in for the GDT (Tencent ads) banner listener (com.qq.e.ads.banner.AbstractBannerADListener).
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
