// Server stand-in: stands in for the app's own servers (api/v2, v1, uploads, files) in tests and
// at the start. One answer: status, content type, body.
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply text(int status, String contentType, String text) {
        return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with a JSON body (JSONObject, JSONArray or a JSON string) */
    public static Reply json(Object json) {
        return text(200, "application/json; charset=utf-8", String.valueOf(json));
    }

    /** 200 {"data": value} */
    public static Reply data(Object value) {
        try {
            return json(new JSONObject().put("data", value == null ? JSONObject.NULL : value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** an HTTP error with {"error":{"key":key,"message":message}}, as the app's onError reads it */
    public static Reply error(int status, String key, String message) {
        try {
            JSONObject error = new JSONObject().put("key", key).put("message", message);
            return text(status, "application/json; charset=utf-8", new JSONObject().put("error", error).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
