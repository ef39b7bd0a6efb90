// Part of the billing stand-ins (Alipay, WeChat Pay): the payment server's asynchronous notice to
// the merchant server that a trade succeeded, posted to the notify_url that the order names.
package standin.billing;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class Notify {

    private Notify() {
    }

    /** A value of a "k=v&k=v" order string ("" when absent). */
    static String param(String order, String key) {
        if (order == null) {
            return "";
        }
        for (String pair : order.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(key)) {
                return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** A value of a JSON order ("" when absent). */
    static String jsonParam(String order, String key) {
        try {
            return new JSONObject(order).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /** POSTs {"out_trade_no","trade_status":"TRADE_SUCCESS"} to the notify URL. */
    static void post(String notifyUrl, String tradeNo) {
        if (notifyUrl == null || notifyUrl.isEmpty()) {
            return;
        }
        try {
            // Posts unsigned JSON with two fields, whereas Alipay's asynchronous notice is a
            // signed form post carrying many more fields.
            JSONObject body = new JSONObject();
            body.put("out_trade_no", tradeNo);
            body.put("trade_status", "TRADE_SUCCESS");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            System.out.println("[billing] notify " + notifyUrl + " failed: " + e);
        }
    }
}
