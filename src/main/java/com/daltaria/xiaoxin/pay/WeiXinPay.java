package com.daltaria.xiaoxin.pay;

import android.content.Context;

import standin.billing.WeChatPayStandIn;

/**
 * 微信支付：把服务端生成的预支付订单（value）交给微信。支付结果由微信回调以广播告知：
 * "com.Pay" 成功，"com.Pay.error" 出错，"com.Pay.cancle" 取消。
 */
public class WeiXinPay {

    private WeiXinPay() {
    }

    /**
     * The holder class creates the single instance on the first getInstance call, using the JVM's
     * thread-safe class initialisation.
     */
    private static final class WeiXinPayHolder {
        private static final WeiXinPay INSTANCE = new WeiXinPay();
    }

    public static WeiXinPay getInstance() {
        return WeiXinPayHolder.INSTANCE;
    }

    /**
     * This only hands the order to WeChat. The outcome comes later as a broadcast, not as a return
     * value.
     */
    public void pay(Context context, String value, String apiKey) {
        WeChatPayStandIn.pay(context, value, apiKey);
    }
}
