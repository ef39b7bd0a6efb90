// Stand-in for WeChat Pay (the WeChat app, its pay callback screen and the WeChat Pay server):
// billing can't be had here. A pay request answers "unpaid": the callback broadcasts
// "com.Pay.cancle" as when the user leaves WeChat without paying, unless a test's own call armed a
// paid answer first; then the merchant server named in the order's notify_url is told the trade
// succeeded and the callback broadcasts "com.Pay".
package standin.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class WeChatPayStandIn {

    public static final String PAID = "com.Pay";
    public static final String ERROR = "com.Pay.error";
    public static final String CANCEL = "com.Pay.cancle";

    private static final List<String> orders = new ArrayList<>();
    private static String nextAnswer = null;

    private WeChatPayStandIn() {
    }

    /**
     * Pays a prepared order (the JSON the merchant server returned: prepayid, out_trade_no,
     * notify_url, ...). The answer comes back later as a broadcast, as WeChat's does.
     */
    public static void pay(Context context, final String order, String apiKey) {
        final String answer;
        synchronized (WeChatPayStandIn.class) {
            orders.add(order);
            answer = nextAnswer == null ? CANCEL : nextAnswer;
            nextAnswer = null;
        }
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PAID.equals(answer)) {
                    Notify.post(Notify.jsonParam(order, "notify_url"), Notify.jsonParam(order, "out_trade_no"));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        app.sendBroadcast(new Intent(answer));
                    }
                });
            }
        }, "wechatpay-standin").start();
    }

    /** A test's own call: the next pay request is paid. */
    public static synchronized void payNext() {
        nextAnswer = PAID;
    }

    /** A test's own call: the next pay request fails ("com.Pay.error"). */
    public static synchronized void failNext() {
        nextAnswer = ERROR;
    }

    /** The orders handed to WeChat, in order. */
    public static synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    public static synchronized void reset() {
        orders.clear();
        nextAnswer = null;
    }
}
