package com.daltaria.xiaoxin.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import standin.billing.AlipayStandIn;

/**
 * 支付宝支付：在子线程里把服务端签好的订单交给支付宝，结果以 what 1 发给 handler。
 * 没有 listener 时 obj 为支付结果字符串（交给 PayResult 解析）；有 listener 时 obj 为 ArrayMap，
 * "payResult" 为结果字符串，"listener" 为 listener（Pay 的 handler 读取）。
 */
public class ZFBPay {
    /**
     * The handler matches on this what value to tell an Alipay result from its other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    private ZFBPay() {
    }

    private static final class ZFBPayHolder {
        private static final ZFBPay INSTANCE = new ZFBPay();
    }

    public static ZFBPay getInstance() {
        return ZFBPayHolder.INSTANCE;
    }

    public void pay(final Activity activity, final Handler handler, final String orderInfo, final Pay.OnPayListener listener) {
        // AlipayStandIn.pay waits for the payment to finish, so it runs off the calling thread.
        // The result goes back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用支付接口，获取支付结果
                String result = AlipayStandIn.pay(orderInfo);
                // obtainMessage binds the message to this handler, so it is handled on the
                // handler's own thread.
                Message msg = handler.obtainMessage();
                msg.what = SDK_PAY_FLAG;
                // The type of obj depends on whether a listener was given, so the receiving code
                // must check it before casting.
                if (listener == null) {
                    msg.obj = result;
                } else {
                    ArrayMap<String, Object> arrayMap = new ArrayMap<>();
                    arrayMap.put("payResult", result);
                    arrayMap.put("listener", listener);
                    msg.obj = arrayMap;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
