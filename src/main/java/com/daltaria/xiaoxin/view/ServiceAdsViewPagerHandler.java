/*
 * A Handler subclass that only stores a Context and has no message handling of its own.
 */
package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.os.Handler;

/**
 * 广告轮播
 */
public class ServiceAdsViewPagerHandler extends Handler {
    Context context;

    public ServiceAdsViewPagerHandler(Context context) {
        this.context = context;
    }
}
