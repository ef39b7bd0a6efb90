// Server stand-in: stands in for the app's own servers. Helpers that several parts (the
// *Handlers classes) share: the time now and days from today, the rows of a table, a user's name
// and picture, a message-centre row, whole addresses, URL encoding, and finding bytes in a request body.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class HandlerHelpers {

    private HandlerHelpers() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The day offset days from today, "yyyy-MM-dd". */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The rows (objects) of a table. */
    static List<JSONObject> rows(Store store, String table) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = store.table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i) != null) {
                list.add(rows.optJSONObject(i));
            }
        }
        return list;
    }

    static String userName(Store store, String uid) {
        JSONObject u = store.user(uid);
        return u == null ? "" : u.optString("fullName");
    }

    static String avatar(Store store, String uid) {
        JSONObject u = store.user(uid);
        return u == null ? "" : u.optString("userImageUrl");
    }

    /**
     * Records a message-centre row (ChatHandlers.messageCentre) for the receiver of what the user
     * "from" did, of a kind MsgCenterActivity shows (newstype: 1 answer, 2 red packet, 3 gift,
     * 4 dynamic comment, 5 homework reply, 6 notice comment, 7 gift from a friend, 14 topic
     * comment); links are its other fields, name and value (a reward's userId is the dynamic's
     * author, whose rewards ClassRewardDetailActivity lists). None when one does it to oneself.
     */
    static void msgCentre(Store store, String to, String from, String newstype, String content, String... links) {
        if (to.isEmpty() || to.equals(from)) {
            return;
        }
        JSONObject m = new JSONObject();
        String[] fields = {"toUserId", to, "newstype", newstype, "userId", from, "replyname", userName(store, from),
                "headpic", avatar(store, from), "content", content, "createtime", now(), "classid", "", "eventsId", "",
                "questionId", "", "topicId", "", "circleId", "", "giftName", "", "point", ""};
        for (String[] pairs : new String[][]{fields, links}) {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                Store.put(m, pairs[i], pairs[i + 1]);
            }
        }
        store.table("msgCenter").put(m);
    }

    /** A path on this server as the whole address that the app uses as it comes. */
    static String absolute(Store store, String path) {
        return path.startsWith("/") ? "http://" + store.host() + path : path;
    }

    static String enc(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Where pattern first stands in data at or after from, or -1. */
    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
