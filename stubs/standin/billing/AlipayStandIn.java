// Stand-in for the Alipay app payment (the Alipay SDK's cashier and the Alipay server): billing
// can't be had here. A pay request answers "unpaid" (resultStatus 6001, the user left the cashier)
// unless a test's own call armed a paid answer first; then the merchant server named in the
// order's notify_url is told the trade succeeded, and the answer is resultStatus 9000.
package standin.billing;

import java.util.ArrayList;
import java.util.List;

public final class AlipayStandIn {

    private static final List<String> orders = new ArrayList<>();
    private static String nextStatus = null;

    private AlipayStandIn() {
    }

    /**
     * Pays an order string (key=value pairs joined with "&", as the merchant server signed it).
     * Blocks like the cashier does, so call it off the main thread. Returns
     * "resultStatus={..};memo={..};result={..}".
     */
    public static String pay(String orderInfo) {
        String status;
        synchronized (AlipayStandIn.class) {
            orders.add(orderInfo);
            status = nextStatus == null ? "6001" : nextStatus;
            nextStatus = null;
        }
        if ("9000".equals(status)) {
            String tradeNo = Notify.param(orderInfo, "out_trade_no");
            Notify.post(Notify.param(orderInfo, "notify_url"), tradeNo);
            // The result here is plain key=value pairs with no signature, while the Alipay SDK's
            // result carries a signed response.
            return "resultStatus={9000};memo={};result={out_trade_no=" + tradeNo + "&trade_status=TRADE_SUCCESS}";
        }
        if ("8000".equals(status)) {
            return "resultStatus={8000};memo={正在处理中};result={}";
        }
        return "resultStatus={" + status + "};memo={用户中途取消};result={}";
    }

    /** A test's own call: the next pay request is paid (9000). */
    public static synchronized void payNext() {
        nextStatus = "9000";
    }

    /** A test's own call: the next pay request answers this resultStatus (e.g. "8000", "4000"). */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    /** The order strings handed to the cashier, in order. */
    public static synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    public static synchronized void reset() {
        orders.clear();
        nextStatus = null;
    }
}
