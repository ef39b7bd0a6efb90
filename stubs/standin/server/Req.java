// Server stand-in: stands in for the app's own servers (api/v2, v1, uploads, files) in tests and
// at the start. One request as a handler sees it.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
    public final String method;
    /** path without the leading "/", e.g. "api/v2/users/tokens" */
    public final String path;
    /** the {name} parts of the route pattern */
    public final Map<String, String> vars = new HashMap<>();
    public final Map<String, String> query = new HashMap<>();
    public final byte[] body;
    public final Store store;
    public final StandInServer server;
    /** the user id whose token was checked (routes with auth), else the Uid header */
    public String uid;
    final HttpExchange exchange;

    Req(HttpExchange exchange, String path, byte[] body, StandInServer server) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.body = body;
        this.server = server;
        this.store = server.store();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                } else if (!pair.isEmpty()) {
                    query.put(decode(pair), "");
                }
            }
        }
        this.uid = header("Uid");
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** a request header ("" when absent); names are case-insensitive */
    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    public String var(String name) {
        String v = vars.get(name);
        return v == null ? "" : v;
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** the body as a JSON object (empty when it is not one) */
    public JSONObject json() {
        try {
            return new JSONObject(body());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
