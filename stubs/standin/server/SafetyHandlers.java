// Server stand-in: stands in for the app's own server for the safety part (service/reportsafety,
// nearbyedu, paymentdetails, newopenpay) and for the schools' campus card servers (the SOAP
// service PublicServiceInterface/services/Ixkp that each school's schoolIPAndPort names; the
// seed points them all at this server).
//  - safety reports: a child's check-ins (api/v2/peace/getCheckInfo, table "childChecks", days
//    relative to today), the school bus's route (peace/getSchoolBusLinePoint, "busPoints"), the
//    safety cards ("safetyCards" issued to schools, "safetyBinds" bound to children: peace/bind,
//    getCard, unbind), the class board of a day (peace/students, wisdomapp/students) and the
//    teacher's reasons for an absence (peace/addReason, "safetyReasons");
//  - nearby education: grades and subjects ("nearCategories"), teachers and institutions
//    ("nearby"), bookings ("nearOrders"), comments ("nearComments"), collections (the
//    "collections" table that MyselfHandlers lists and deletes), an institution's articles
//    (the "articles" of its platId);
//  - school fees ("schoolFees"): notices, a fee's state, paying it through the balance or the
//    billing stand-ins (the order waits in "payOrders" until api/v2/payNotify says it was paid);
//    the H5 order page's payment (v1/H5Pay/preReward);
//  - the campus card: spending details ("cardSettlements" and paid top-ups), the card server's
//    sign-in (1001), card query (1101) and report-lost (1103).
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.HandlerHelpers.absolute;
import static standin.server.HandlerHelpers.day;
import static standin.server.HandlerHelpers.enc;
import static standin.server.HandlerHelpers.now;
import static standin.server.HandlerHelpers.rows;
import static standin.server.HandlerHelpers.userName;
import static standin.server.Store.put;

public class SafetyHandlers implements StandInServer.Part {

    /** Check-in types: by card at the school gate, on the school bus, on the class board. */
    static final String CHECK_GATE = "1", CHECK_BUS = "2", CHECK_BOARD = "3";
    /** A page of a child's safety reports. */
    static final int CHECK_PAGE = 10;
    /** The card server's operator account. */
    static final String CARD_OPERATOR = "admin";

    @Override
    public void register(StandInServer.Routes r) {
        // safety reports and cards
        r.post("api/v2/peace/getCheckInfo", true, this::checkInfo);
        r.post("api/v2/peace/getSchoolBusLinePoint", true, this::busLine);
        r.post("api/v2/peace/getCard", true, this::cards);
        r.post("api/v2/peace/bind", true, this::bind);
        r.post("api/v2/peace/unbind/{id}", true, this::unbind);
        r.post("api/v2/peace/getCurrentTime", true, req -> Reply.data(put(new JSONObject(), "currentTime", day(0))));
        r.post("api/v2/peace/students", true, req -> classBoard(req, false));
        r.post("api/v2/wisdomapp/students", true, req -> classBoard(req, true));
        r.post("api/v2/peace/addReason", true, this::addReason);

        // nearby education
        r.get("v1/category", false, req -> Reply.data(req.store.table("nearCategories")));
        r.post("v1/near/{flag}/{start}/{limit}", true, this::near);
        r.post("v1/nearRecommend", true, this::nearRecommend);
        r.add("PUT", "v1/order", true, this::order);
        r.post("v1/nearComment/{type}/{platId}", true, this::nearComments);
        r.post("v1/addNearComment", true, this::addNearComment);
        r.post("v1/historyInfo/{platId}/{start}/{limit}", true, this::historyInfo);

        // school fees and the H5 order page
        r.post("api/v2/payment/paydetailPage", true, this::feePage);
        r.get("api/v2/payment/queryDetailByPid", true, this::feeDetail);
        r.post("api/v2/payment/createPayOrder", true, req -> startPay(req, "schoolFee"));
        r.post("v1/H5Pay/preReward", true, req -> startPay(req, "h5pay"));

        // the campus card
        r.post("api/v2/settlement/findSettlementDetails", true, this::settlements);
        r.post("PublicServiceInterface/services/Ixkp", false, this::cardServer);
    }

    /********************************
     * Helpers
     ********************************/

    /** A row's time: "time" as it stands, else its "day" (offset from today) and "at" (HH:mm:ss). */
    static String timeOf(JSONObject row) {
        if (row.has("day")) {
            return day(row.optInt("day")) + " " + row.optString("at", "00:00:00");
        }
        return row.optString("time");
    }

    static void remove(Store store, String table, JSONObject row) {
        JSONArray rows = store.table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    static boolean isParent(JSONObject child, String uid) {
        return child != null && StartHandlers.contains(child.optJSONArray("parentIds"), uid);
    }

    static boolean isTeacherOf(Store store, String classId, String uid) {
        JSONObject clazz = store.find("classes", "classId", classId);
        JSONArray members = clazz == null ? null : clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (uid.equals(m.optString("userId")) && "教师".equals(m.optString("role"))) {
                return true;
            }
        }
        return false;
    }

    /********************************
     * Safety reports
     ********************************/

    /**
     * {"id":studentId,"time"} -> {"list":[CheckInfo]}: the child's check-ins ("childChecks"),
     * newest first, ten a page, those older than time when it is given; for the child's parents.
     * Each has cardId, studentId, type, time, lat, lng, image, field1 (who reported), field2 (the
     * temperature), deviceId, upType, and remark (as field1).
     */
    private Reply checkInfo(Req req) {
        JSONObject body = req.json();
        JSONObject child = req.store.find("children", "studentId", body.optString("id"));
        if (!isParent(child, req.uid)) {
            return Reply.error(403, "apis.child.notparent", "您不是该孩子的家长");
        }
        String before = body.optString("time");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : req.store.findAll("childChecks", "studentId", child.optString("studentId"))) {
            if (before.isEmpty() || timeOf(c).compareTo(before) < 0) {
                found.add(c);
            }
        }
        found.sort((a, b) -> timeOf(b).compareTo(timeOf(a)));
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && list.length() < CHECK_PAGE; i++) {
            list.put(checkJson(req.store, found.get(i)));
        }
        return Reply.json(put(new JSONObject(), "list", list));
    }

    static JSONObject checkJson(Store store, JSONObject c) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"cardId", "studentId", "type", "lat", "lng", "image", "deviceId", "upType"}) {
            put(o, key, c.optString(key));
        }
        String who = c.optString("field1", c.optString("remark"));
        put(o, "time", timeOf(c));
        put(o, "field1", who);
        put(o, "field2", c.optString("field2"));
        put(o, "remark", c.optString("remark", who));
        // a bus row's photo the app shows as it comes (NewReportSafetyAdapter): a whole address
        put(o, "image", CHECK_BUS.equals(c.optString("type")) ? absolute(store, c.optString("image")) : c.optString("image"));
        return o;
    }

    /** Decimal degrees as the bus's GPS sends them: degrees "." minutes (2) seconds (2), e.g. 39.5431. */
    static String gpsText(double decimal) {
        int deg = (int) Math.floor(decimal);
        double minutes = (decimal - deg) * 60;
        int min = (int) Math.floor(minutes);
        int sec = (int) Math.round((minutes - min) * 60);
        if (sec == 60) {
            sec = 0;
            min++;
        }
        return String.format(Locale.US, "%d.%02d%02d", deg, min, sec);
    }

    /**
     * {"deviceId","cardId","startTime"} -> {"schoolBus":[{"s_lat","s_lng","s_create_time"}],
     * "schoolBusCard":[{"lat","lng","time","image"}]}: the bus's points of that day in time order
     * ("busPoints") and the card's check-ins on the bus that day. A day without both is 404.
     */
    private Reply busLine(Req req) {
        JSONObject body = req.json();
        String start = body.optString("startTime");
        String date = start.length() >= 10 ? start.substring(0, 10) : "";
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject p : req.store.findAll("busPoints", "deviceId", body.optString("deviceId"))) {
            if (timeOf(p).startsWith(date)) {
                points.add(p);
            }
        }
        points.sort((a, b) -> timeOf(a).compareTo(timeOf(b)));
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject c : req.store.findAll("childChecks", "cardId", body.optString("cardId"))) {
            if (CHECK_BUS.equals(c.optString("type")) && timeOf(c).startsWith(date)
                    && !c.optString("lat").isEmpty()) {
                cards.add(c);
            }
        }
        cards.sort((a, b) -> timeOf(a).compareTo(timeOf(b)));
        if (date.isEmpty() || points.isEmpty() || cards.isEmpty()) {
            return Reply.error(404, "api.peace.busline.notfound", "没有路线");
        }
        JSONArray bus = new JSONArray();
        for (JSONObject p : points) {
            JSONObject o = new JSONObject();
            put(o, "s_lat", gpsText(p.optDouble("lat")));
            put(o, "s_lng", gpsText(p.optDouble("lng")));
            put(o, "s_create_time", timeOf(p));
            bus.put(o);
        }
        JSONArray card = new JSONArray();
        for (JSONObject c : cards) {
            JSONObject o = new JSONObject();
            put(o, "lat", gpsText(c.optDouble("lat")));
            put(o, "lng", gpsText(c.optDouble("lng")));
            put(o, "time", timeOf(c));
            put(o, "image", c.optString("image"));
            card.put(o);
        }
        JSONObject o = new JSONObject();
        put(o, "schoolBus", bus);
        put(o, "schoolBusCard", card);
        return Reply.json(o);
    }

    /** The safety cards bound to these children -> {"list":[{"stuName","remark","cardId","id"}]}. */
    private Reply cards(Req req) {
        JSONArray ids = req.json().optJSONArray("ids");
        JSONArray list = new JSONArray();
        for (JSONObject b : rows(req.store, "safetyBinds")) {
            JSONObject child = req.store.find("children", "studentId", b.optString("studentId"));
            boolean asked = ids == null ? isParent(child, req.uid) : StartHandlers.contains(ids, b.optString("studentId"));
            if (asked && isParent(child, req.uid)) {
                JSONObject o = new JSONObject();
                put(o, "id", b.optString("id"));
                put(o, "stuName", child.optString("name"));
                put(o, "remark", b.optString("remark"));
                put(o, "cardId", b.optString("cardId"));
                list.put(o);
            }
        }
        return Reply.json(put(new JSONObject(), "list", list));
    }

    /**
     * {"cardId","studentId","schoolId","remark"}: binds a safety card to the parent's child. 400
     * with "no student" (unknown child), api.peace.cardId.have.not.belong.to.orange (the card
     * was not issued to the child's school), api.peace.stu.par.or.cardId.have.bind (the card is
     * bound), api.peace.stu.par.have.bind (the child has a card).
     */
    private Reply bind(Req req) {
        JSONObject body = req.json();
        JSONObject child = req.store.find("children", "studentId", body.optString("studentId"));
        if (!isParent(child, req.uid)) {
            return Reply.error(400, "no student", "no student");
        }
        String cardId = body.optString("cardId").trim();
        JSONObject card = req.store.find("safetyCards", "cardId", cardId);
        if (card == null || !card.optString("schoolId").equals(child.optString("schoolId"))) {
            return Reply.error(400, "api.peace.cardId.have.not.belong.to.orange", "非法卡号");
        }
        if (req.store.find("safetyBinds", "cardId", cardId) != null) {
            return Reply.error(400, "api.peace.stu.par.or.cardId.have.bind", "卡号已绑定");
        }
        if (req.store.find("safetyBinds", "studentId", child.optString("studentId")) != null) {
            return Reply.error(400, "api.peace.stu.par.have.bind", "孩子已绑定平安卡");
        }
        JSONObject b = new JSONObject();
        put(b, "id", req.store.newId("bind"));
        put(b, "studentId", child.optString("studentId"));
        put(b, "schoolId", child.optString("schoolId"));
        put(b, "cardId", cardId);
        put(b, "remark", body.optString("remark"));
        put(b, "userId", req.uid);
        put(b, "createTime", now());
        req.store.table("safetyBinds").put(b);
        return Reply.json(put(new JSONObject(), "value", b.optString("id")));
    }

    /** Unbinds a card of the parent's child. */
    private Reply unbind(Req req) {
        JSONObject b = req.store.find("safetyBinds", "id", req.var("id"));
        JSONObject child = b == null ? null : req.store.find("children", "studentId", b.optString("studentId"));
        if (b == null || !isParent(child, req.uid)) {
            return Reply.error(404, "api.peace.bind.notfound", "绑定不存在");
        }
        remove(req.store, "safetyBinds", b);
        return Reply.json(put(new JSONObject(), "value", "success"));
    }

    /**
     * {"time":"yyyy-MM-dd","id":classId} -> {"totals":[{"id","userName","time","image","reason",
     * "relation","classId","schoolId","result"}]}, for a teacher of the class. Each child of the
     * class: "未绑卡" without a safety card; else one "正常" a check-in that day (gate and bus for
     * the photo attendance, the class board for 智慧班牌); else the reason the teacher gave that
     * day; else "未处理".
     */
    private Reply classBoard(Req req, boolean board) throws Exception {
        JSONObject body = req.json();
        String classId = body.optString("id");
        String date = body.optString("time");
        if (!isTeacherOf(req.store, classId, req.uid)) {
            return Reply.error(403, "api.peace.notteacher", "您不是该班的老师");
        }
        JSONArray totals = new JSONArray();
        for (JSONObject child : req.store.findAll("children", "classId", classId)) {
            String sid = child.optString("studentId");
            JSONObject base = new JSONObject();
            put(base, "id", sid);
            put(base, "userName", child.optString("name"));
            put(base, "classId", classId);
            put(base, "schoolId", child.optString("schoolId"));
            put(base, "time", "");
            put(base, "image", "");
            put(base, "reason", "");
            put(base, "relation", "");
            if (req.store.find("safetyBinds", "studentId", sid) == null) {
                totals.put(put(base, "result", "未绑卡"));
                continue;
            }
            List<JSONObject> checks = new ArrayList<>();
            for (JSONObject c : req.store.findAll("childChecks", "studentId", sid)) {
                String type = c.optString("type", CHECK_GATE);
                boolean kind = board ? CHECK_BOARD.equals(type) : !CHECK_BOARD.equals(type);
                if (kind && timeOf(c).startsWith(date)) {
                    checks.add(c);
                }
            }
            checks.sort((a, b) -> timeOf(a).compareTo(timeOf(b)));
            if (!checks.isEmpty()) {
                for (JSONObject c : checks) {
                    JSONObject o = new JSONObject(base.toString());
                    put(o, "time", timeOf(c));
                    put(o, "image", c.optString("image"));
                    put(o, "relation", c.optString("field1", c.optString("remark")));
                    put(o, "result", "正常");
                    totals.put(o);
                }
                continue;
            }
            JSONObject reason = null;
            for (JSONObject r : req.store.findAll("safetyReasons", "studentId", sid)) {
                if (r.optString("reasonTime").startsWith(date) && r.optBoolean("board") == board) {
                    reason = r;
                }
            }
            if (reason != null) {
                put(base, "reason", reason.optString("reason"));
                put(base, "result", reason.optString("reason"));
            } else {
                put(base, "result", "未处理");
            }
            totals.put(base);
        }
        return Reply.json(put(new JSONObject(), "totals", totals));
    }

    /** {"studentId","classId","schoolId","derviceType","reason","reasonTime"}: a teacher marks an absence. */
    private Reply addReason(Req req) {
        JSONObject body = req.json();
        if (!isTeacherOf(req.store, body.optString("classId"), req.uid)) {
            return Reply.error(403, "api.peace.notteacher", "您不是该班的老师");
        }
        if (body.optString("reason").isEmpty() || body.optString("reasonTime").isEmpty()) {
            return Reply.error(400, "api.peace.reason.empty", "请选择原因");
        }
        JSONObject r = new JSONObject();
        put(r, "id", req.store.newId("reason"));
        for (String key : new String[]{"studentId", "classId", "schoolId", "derviceType", "reason", "reasonTime"}) {
            put(r, key, body.optString(key));
        }
        put(r, "board", false);
        put(r, "userId", req.uid);
        put(r, "createTime", now());
        req.store.table("safetyReasons").put(r);
        return Reply.json(put(new JSONObject(), "value", r.optString("id")));
    }

    /********************************
     * Nearby education
     ********************************/

    /** Metres between two points. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int commentCount(Store store, String nearId) {
        return store.findAll("nearComments", "platId", nearId).size();
    }

    /**
     * A teacher or institution as the app reads it (Teacher): its fields, and for this user the
     * distance in metres, orders, its booking (orderId), its collection (collection), its
     * comment (commontId), the comment count.
     */
    static JSONObject nearJson(Store store, JSONObject n, String uid, double lat, double lng) {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = n.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("grades") && !key.equals("subjects") && !key.equals("recommend")) {
                put(o, key, n.opt(key));
            }
        }
        String id = n.optString("id");
        // the app loads the picture and the photos as they come: whole URLs on this server
        put(o, "img", absolute(store, n.optString("img")));
        StringBuilder photos = new StringBuilder();
        for (String photo : n.optString("url").split(";")) {
            if (!photo.isEmpty()) {
                photos.append(photos.length() > 0 ? ";" : "").append(absolute(store, photo));
            }
        }
        put(o, "url", photos.toString());
        put(o, "subject", join(n.optJSONArray("subjects")));
        put(o, "distance", lat == 0 && lng == 0 ? "" : String.valueOf(Math.round(metres(lat, lng, n.optDouble("lat"), n.optDouble("lng")))));
        List<JSONObject> orders = store.findAll("nearOrders", "nearId", id);
        put(o, "orders", orders.size());
        put(o, "orderId", "");
        for (JSONObject order : orders) {
            if (uid.equals(order.optString("userId"))) {
                put(o, "orderId", order.optString("id"));
            }
        }
        put(o, "collection", "");
        for (JSONObject c : store.findAll("collections", "userId", uid)) {
            if (id.equals(c.optString("id")) && !c.optString("nearType").isEmpty()) {
                put(o, "collection", c.optString("collectId"));
            }
        }
        put(o, "commentCount", commentCount(store, id));
        put(o, "commontId", "");
        for (JSONObject c : store.findAll("nearComments", "platId", id)) {
            if (uid.equals(c.optString("userId"))) {
                put(o, "commontId", c.optString("commentId"));
            }
        }
        return o;
    }

    static String join(JSONArray array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; array != null && i < array.length(); i++) {
            sb.append(i > 0 ? ";" : "").append(array.optString(i));
        }
        return sb.toString();
    }

    /**
     * {"type" 0 teachers 1 institutions,"name","lat","lnt","cityId","areaId","gradeId","subject",
     * "sortField" distance | n.s_orders | commentCount} -> {"data":[Teacher]}, a page of limit
     * from start (the path's flag -1 is the next page, 0 the first).
     */
    private Reply near(Req req) {
        JSONObject body = req.json();
        int type = body.optInt("type", 1);
        String name = body.optString("name").trim();
        double lat = body.optDouble("lat", 0), lng = body.optDouble("lnt", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : rows(req.store, "nearby")) {
            if (n.optInt("type") != type) {
                continue;
            }
            if (!name.isEmpty() && !n.optString("name").contains(name)) {
                continue;
            }
            if (!body.optString("cityId").isEmpty() && !body.optString("cityId").equals(n.optString("cityId"))) {
                continue;
            }
            if (!body.optString("areaId").isEmpty() && !body.optString("areaId").equals(n.optString("areaId"))) {
                continue;
            }
            if (!body.optString("gradeId").isEmpty() && !StartHandlers.contains(n.optJSONArray("grades"), body.optString("gradeId"))) {
                continue;
            }
            if (!body.optString("subject").isEmpty() && !StartHandlers.contains(n.optJSONArray("subjects"), body.optString("subject"))) {
                continue;
            }
            found.add(nearJson(req.store, n, req.uid, lat, lng));
        }
        String sort = body.optString("sortField");
        if (sort.equals("n.s_orders")) {
            found.sort((a, b) -> b.optInt("orders") - a.optInt("orders"));
        } else if (sort.equals("commentCount")) {
            found.sort((a, b) -> b.optInt("commentCount") - a.optInt("commentCount"));
        } else {
            found.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        }
        int start = Math.max(0, parse(req.var("start")));
        int limit = Math.max(1, parse(req.var("limit")));
        JSONArray data = new JSONArray();
        for (int i = start; i < found.size() && data.length() < limit; i++) {
            data.put(found.get(i));
        }
        return Reply.data(data);
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {"lat","lnt"} -> {"data":[Teacher]}: the recommended institutions, nearest first. */
    private Reply nearRecommend(Req req) {
        JSONObject body = req.json();
        double lat = body.optDouble("lat", 0), lng = body.optDouble("lnt", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : rows(req.store, "nearby")) {
            if (n.optBoolean("recommend")) {
                found.add(nearJson(req.store, n, req.uid, lat, lng));
            }
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        return Reply.data(new JSONArray(found));
    }

    /** {"nearId","nearName"}: books a teacher or institution -> {"value": the booking id}; once a user. */
    private Reply order(Req req) {
        JSONObject body = req.json();
        JSONObject n = req.store.find("nearby", "id", body.optString("nearId"));
        if (n == null) {
            return Reply.error(404, "api.near.notfound", "该机构不存在");
        }
        for (JSONObject order : req.store.findAll("nearOrders", "nearId", n.optString("id"))) {
            if (req.uid.equals(order.optString("userId"))) {
                return Reply.json(put(new JSONObject(), "value", order.optString("id")));
            }
        }
        JSONObject order = new JSONObject();
        put(order, "id", req.store.newId("nearorder"));
        put(order, "userId", req.uid);
        put(order, "nearId", n.optString("id"));
        put(order, "nearName", n.optString("name"));
        put(order, "createTime", now());
        req.store.table("nearOrders").put(order);
        return Reply.json(put(new JSONObject(), "value", order.optString("id")));
    }

    /**
     * {"platId","opt" 6 a teacher, 7 an institution}: the user collects it (a row of
     * "collections" with nearType, as v1/getCollects lists it) -> {"hkey": collectId}. Called by
     * LearnHandlers' v1/operation for these opts.
     */
    static Reply collectNear(Req req) {
        JSONObject body = req.json();
        JSONObject n = req.store.find("nearby", "id", body.optString("platId"));
        if (n == null) {
            return Reply.error(404, "api.near.notfound", "该机构不存在");
        }
        for (JSONObject c : req.store.findAll("collections", "userId", req.uid)) {
            if (n.optString("id").equals(c.optString("id")) && !c.optString("nearType").isEmpty()) {
                return Reply.error(400, "article.have.collect", "已经收藏了");
            }
        }
        JSONObject c = new JSONObject();
        String id = req.store.newId("col");
        put(c, "userId", req.uid);
        put(c, "id", n.optString("id"));
        put(c, "collectId", id);
        put(c, "title", n.optString("name"));
        put(c, "desc", n.optString("desc"));
        put(c, "createTime", now());
        put(c, "pic", n.optString("img"));
        put(c, "html", "");
        put(c, "nearType", n.optInt("type") == 0 ? "6" : "7");
        put(c, "platId", n.optString("id"));
        put(c, "paltTitle", n.optString("name"));
        put(c, "paltPic", n.optString("img"));
        put(c, "videoUrl", "");
        put(c, "fileType", "");
        put(c, "fileName", "");
        req.store.table("collections").put(c);
        return Reply.json(put(new JSONObject(), "hkey", id));
    }

    /**
     * {"type" 0 first page, 1 newer than time, -1 older than time,"limit","id","time"} ->
     * {"data":[Comment]} of the teacher or institution, newest first; each carries the total
     * (allNumComment).
     */
    private Reply nearComments(Req req) {
        JSONObject body = req.json();
        String platId = req.var("platId");
        int flag = body.optInt("type");
        String time = body.optString("time");
        List<JSONObject> all = req.store.findAll("nearComments", "platId", platId);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : all) {
            String t = timeOf(c);
            if (flag == 1 && !time.isEmpty() && t.compareTo(time) <= 0) {
                continue;
            }
            if (flag == -1 && !time.isEmpty() && t.compareTo(time) >= 0) {
                continue;
            }
            found.add(c);
        }
        found.sort((a, b) -> timeOf(b).compareTo(timeOf(a)));
        int limit = Math.max(1, body.optInt("limit", 10));
        JSONArray data = new JSONArray();
        for (int i = 0; i < found.size() && data.length() < limit; i++) {
            JSONObject c = found.get(i);
            JSONObject user = req.store.user(c.optString("userId"));
            JSONObject o = new JSONObject();
            put(o, "commentId", c.optString("commentId"));
            put(o, "commentInfo", c.optString("commentInfo"));
            put(o, "userId", c.optString("userId"));
            put(o, "userName", user == null ? c.optString("userName") : user.optString("fullName"));
            put(o, "avatar", user == null ? "" : user.optString("userImageUrl"));
            put(o, "step", c.optInt("step"));
            put(o, "platId", platId);
            put(o, "createTime", timeOf(c));
            put(o, "shieldType", "");
            put(o, "allNumComment", String.valueOf(all.size()));
            data.put(o);
        }
        return Reply.data(data);
    }

    /**
     * {"comment","platId","type","fid","step" 1 good 2 fair 3 poor, 0 a further comment}: only a
     * user who booked may comment; an empty comment is 400.
     */
    private Reply addNearComment(Req req) {
        JSONObject body = req.json();
        JSONObject n = req.store.find("nearby", "id", body.optString("platId"));
        if (n == null) {
            return Reply.error(404, "api.near.notfound", "该机构不存在");
        }
        if (body.optString("comment").trim().isEmpty()) {
            return Reply.error(400, "api.near.comment.empty", "评价不能为空");
        }
        boolean booked = false;
        for (JSONObject order : req.store.findAll("nearOrders", "nearId", n.optString("id"))) {
            booked |= req.uid.equals(order.optString("userId"));
        }
        if (!booked) {
            return Reply.error(403, "api.near.notorder", "预约后才能评价");
        }
        JSONObject c = new JSONObject();
        put(c, "commentId", req.store.newId("nearcomment"));
        put(c, "platId", n.optString("id"));
        put(c, "userId", req.uid);
        put(c, "userName", userName(req.store, req.uid));
        put(c, "commentInfo", body.optString("comment"));
        put(c, "step", body.optInt("step"));
        put(c, "time", now());
        req.store.table("nearComments").put(c);
        return Reply.json(put(new JSONObject(), "value", c.optString("commentId")));
    }

    /**
     * The articles an institution sent (the "articles" of its platId), newest first, from start,
     * limit of them, grouped by the day they were sent: [{"sendHistoryList":[article...]}].
     */
    private Reply historyInfo(Req req) {
        JSONObject n = req.store.find("nearby", "platId", req.var("platId"));
        String platId = req.var("platId");
        List<JSONObject> found = new ArrayList<>(req.store.findAll("articles", "platId", platId));
        found.sort((a, b) -> b.optString("s_creater_time").compareTo(a.optString("s_creater_time")));
        int start = Math.max(0, parse(req.var("start")));
        int limit = Math.max(1, parse(req.var("limit")));
        JSONArray groups = new JSONArray();
        JSONArray group = null;
        String groupDay = null;
        for (int i = start; i < found.size() && i < start + limit; i++) {
            JSONObject a = found.get(i);
            String day = a.optString("s_creater_time");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (group == null || !day.equals(groupDay)) {
                group = new JSONArray();
                groupDay = day;
                groups.put(put(new JSONObject(), "sendHistoryList", group));
            }
            JSONObject o = new JSONObject();
            for (String key : new String[]{"s_title", "s_abstract", "s_pic", "s_creater_time", "s_type", "s_url", "p_id",
                    "s_origin_filename", "s_creator"}) {
                put(o, key, a.optString(key));
            }
            put(o, "s_static_path", a.optString("s_html"));
            put(o, "s_size", a.optInt("s_size"));
            put(o, "likeId", "");
            put(o, "readId", "");
            put(o, "collectId", "");
            for (JSONObject c : req.store.findAll("collections", "userId", req.uid)) {
                if (a.optString("p_id").equals(c.optString("id"))) {
                    put(o, "collectId", c.optString("collectId"));
                }
            }
            group.put(o);
        }
        return Reply.json(n == null && found.isEmpty() ? new JSONArray() : groups);
    }

    /********************************
     * School fees
     ********************************/

    /** The paid order of a fee, or null. */
    static JSONObject paidOrder(Store store, String pid) {
        for (JSONObject order : rows(store, "payOrders")) {
            JSONObject body = order.optJSONObject("body");
            if ("schoolFee".equals(order.optString("opt")) && "paid".equals(order.optString("status"))
                    && body != null && pid.equals(body.optString("orderId"))) {
                return order;
            }
        }
        return null;
    }

    /**
     * A fee as the app reads it (PayBillNotify): state "0" to pay, "1" paid (draweeName, payTime),
     * "2" cash, "3" not taking part, "4" another way (closed at payTime, closedReason).
     */
    static JSONObject feeJson(Store store, JSONObject fee) {
        JSONObject child = store.find("children", "studentId", fee.optString("studentId"));
        JSONObject o = new JSONObject();
        put(o, "pid", fee.optString("pid"));
        put(o, "title", fee.optString("title"));
        put(o, "amount", fee.optString("amount"));
        put(o, "reason", fee.optString("reason"));
        put(o, "name", fee.optString("name"));
        put(o, "url", fee.optString("url"));
        put(o, "createTime", timeOf(fee));
        put(o, "studentName", child == null ? "" : child.optString("name"));
        put(o, "className", child == null ? "" : child.optString("className"));
        put(o, "schoolName", child == null ? "" : child.optString("schoolName"));
        String state = fee.optString("state", "0");
        String payTime = fee.optString("closeTime");
        String drawee = "";
        JSONObject paid = paidOrder(store, fee.optString("pid"));
        if (paid != null) {
            state = "1";
            payTime = paid.optString("paidTime", paid.optString("createTime"));
            drawee = userName(store, paid.optString("userId"));
        }
        put(o, "state", state);
        put(o, "stateName", state.equals("0") ? "待缴费" : state.equals("1") ? "已缴费" : "已关闭");
        put(o, "payTime", payTime);
        put(o, "draweeName", drawee);
        String closed = state.equals("2") ? "现金缴纳" : state.equals("3") ? "不参与" : state.equals("4") ? "其他方式" : "";
        put(o, "closedReason", closed);
        return o;
    }

    static boolean feeOfParent(Store store, JSONObject fee, String uid) {
        return isParent(store.find("children", "studentId", fee.optString("studentId")), uid);
    }

    /** {"pageSize","endId"} -> {"code":"000000","data":{"list":[fee]}}: the parent's fees, newest first. */
    private Reply feePage(Req req) {
        JSONObject body = req.json();
        List<JSONObject> fees = new ArrayList<>();
        for (JSONObject fee : rows(req.store, "schoolFees")) {
            if (feeOfParent(req.store, fee, req.uid)) {
                fees.add(fee);
            }
        }
        fees.sort((a, b) -> timeOf(b).compareTo(timeOf(a)));
        String endId = body.optString("endId");
        int from = 0;
        if (!endId.isEmpty()) {
            from = fees.size();
            for (int i = 0; i < fees.size(); i++) {
                if (endId.equals(fees.get(i).optString("pid"))) {
                    from = i + 1;
                }
            }
        }
        int size = Math.max(1, body.optInt("pageSize", 10));
        JSONArray list = new JSONArray();
        for (int i = from; i < fees.size() && list.length() < size; i++) {
            list.put(feeJson(req.store, fees.get(i)));
        }
        JSONObject o = new JSONObject();
        put(o, "code", "000000");
        put(o, "data", put(new JSONObject(), "list", list));
        return Reply.json(o);
    }

    /** ?pid= -> {"code":"000000","data":fee}. */
    private Reply feeDetail(Req req) {
        JSONObject fee = req.store.find("schoolFees", "pid", req.query.get("pid"));
        if (fee == null || !feeOfParent(req.store, fee, req.uid)) {
            return Reply.error(404, "api.payment.notfound", "缴费不存在");
        }
        JSONObject o = new JSONObject();
        put(o, "code", "000000");
        put(o, "data", feeJson(req.store, fee));
        return Reply.json(o);
    }

    /**
     * Starts a payment of a school fee ({"orderId","money","payType","password"}) or of the H5
     * order page ({"articleId","money" (fen for weixin),"name","desc","payType","password"}).
     * Balance ("account"): a wrong pay password is 400 apis.account.password.error, too little
     * balance {"code":"110002"}; else the balance goes down and {"hkey"} answers. Alipay and
     * WeChat Pay: the order string / prepared order, paid when the payment server's notice comes
     * (api/v2/payNotify). A fee that is not to pay (paid, closed, another's) is 400.
     */
    private Reply startPay(Req req, String opt) {
        JSONObject body = req.json();
        String payType = body.optString("payType");
        double money = body.optDouble("money", 0);
        String name = body.optString("name");
        if (opt.equals("schoolFee")) {
            JSONObject fee = req.store.find("schoolFees", "pid", body.optString("orderId"));
            if (fee == null || !feeOfParent(req.store, fee, req.uid)) {
                return Reply.error(404, "api.payment.notfound", "缴费不存在");
            }
            if (!"0".equals(feeJson(req.store, fee).optString("state"))) {
                return Reply.error(400, "api.payment.state.error", "该缴费已完成或已关闭");
            }
            money = fee.optDouble("amount");
            name = fee.optString("title");
        } else if (payType.equals("weixin")) {
            money = money / 100.0;
        }
        money = MyselfHandlers.round(money);
        JSONObject account = MyselfHandlers.account(req.store, req.uid);
        if (!"true".equals(account.optString("available", "true"))) {
            return Reply.error(403, "api.account.disabled", "账户已冻结");
        }
        if (money <= 0) {
            return Reply.error(400, "api.pay.money.error", "金额错误");
        }
        String tradeNo = req.store.newId("trade");
        JSONObject order = MyselfHandlers.newOrder(req, tradeNo, payType, opt, money, body);
        JSONObject o = MyselfHandlers.payReply();
        if (payType.equals("account")) {
            String pass = account.optString("payPassword");
            if (pass.isEmpty() || !pass.equals(body.optString("password"))) {
                return Reply.error(400, "apis.account.password.error", "支付密码错误");
            }
            if (account.optDouble("money") < money) {
                put(o, "code", "110002");
                put(o, "errorMsg", "余额不足");
                return Reply.json(o);
            }
            put(account, "money", MyselfHandlers.round(account.optDouble("money") - money));
            MyselfHandlers.cashDetail(req.store, req.uid, -money, 0, name.isEmpty() ? "支付" : name, "");
            put(order, "status", "paid");
            put(order, "paidTime", now());
            req.store.table("payOrders").put(order);
            put(o, "hkey", tradeNo);
            return Reply.json(o);
        }
        String notifyUrl = "http://" + req.store.host() + "/api/v2/payNotify";
        if (payType.equals("alipay")) {
            // The order string here carries a fixed app_id and no sign or sign_type, unlike a real
            // Alipay app-pay order string, which must be signed before the Alipay SDK accepts it.
            put(o, "value", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                    + "&total_amount=" + money + "&subject=" + enc(name) + "&notify_url=" + enc(notifyUrl));
        } else if (payType.equals("weixin")) {
            put(o, "value", MyselfHandlers.weixinPrepay(tradeNo, money, notifyUrl).toString());
            put(o, "apiKey", "standin");
        } else {
            return Reply.error(400, "api.pay.type.error", "支付方式错误");
        }
        put(order, "status", "unpaid");
        req.store.table("payOrders").put(order);
        return Reply.json(o);
    }

    /********************************
     * The campus card
     ********************************/

    /** The card's top-ups that were paid (v1/ThirdPay/preReward, opt "thirdpay", articleId = the academic code). */
    static List<JSONObject> topUps(Store store, JSONObject child) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : rows(store, "payOrders")) {
            JSONObject body = order.optJSONObject("body");
            if ("thirdpay".equals(order.optString("opt")) && "paid".equals(order.optString("status")) && body != null
                    && child.optString("academicCode").equals(body.optString("articleId"))) {
                list.add(order);
            }
        }
        return list;
    }

    /** The card's balance in fen: the seed's walletFare and the paid top-ups, less what was spent since. */
    static long walletFare(Store store, JSONObject child) {
        long fen = child.optLong("walletFare");
        for (JSONObject order : topUps(store, child)) {
            fen += Math.round(order.optDouble("money") * 100);
        }
        return fen;
    }

    /**
     * {"start","limit","studentIds":[...],"schoolId"} -> {"code":"000000","data":[{"pipelineType"
     * "0" a top-up "1" spending,"createTime","money","remark","studentName","chargeType"}]}: the
     * parent's children's card records ("cardSettlements" and paid top-ups), newest first.
     */
    private Reply settlements(Req req) {
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("studentIds");
        String schoolId = body.optString("schoolId");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject child = req.store.find("children", "studentId", ids.optString(i));
            if (!isParent(child, req.uid) || (!schoolId.isEmpty() && !schoolId.equals(child.optString("schoolId")))) {
                continue;
            }
            for (JSONObject s : req.store.findAll("cardSettlements", "studentId", child.optString("studentId"))) {
                JSONObject o = new JSONObject();
                put(o, "pipelineType", s.optString("pipelineType"));
                put(o, "createTime", timeOf(s));
                put(o, "money", s.optString("money"));
                put(o, "remark", s.optString("remark"));
                put(o, "chargeType", s.optString("chargeType"));
                put(o, "studentName", child.optString("name"));
                found.add(o);
            }
            for (JSONObject order : topUps(req.store, child)) {
                String type = order.optString("payType");
                JSONObject o = new JSONObject();
                put(o, "pipelineType", "0");
                put(o, "createTime", order.optString("paidTime", order.optString("createTime")));
                put(o, "money", "+" + String.format(Locale.US, "%.2f", order.optDouble("money")));
                put(o, "remark", "充值");
                put(o, "chargeType", type.equals("alipay") ? "支付宝" : type.equals("weixin") ? "微信" : "余额");
                put(o, "studentName", child.optString("name"));
                found.add(o);
            }
        }
        found.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        int start = Math.max(0, body.optInt("start")), limit = Math.max(1, body.optInt("limit", 30));
        JSONArray data = new JSONArray();
        for (int i = start; i < found.size() && data.length() < limit; i++) {
            data.put(found.get(i));
        }
        JSONObject o = new JSONObject();
        put(o, "code", "000000");
        put(o, "data", data);
        return Reply.json(o);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The SOAP answer: the ECard document, escaped, as the text of the invoke's "out". */
    private static Reply soap(String funCode, String sessionId, String respCode, String body) {
        String ecard = "<ECard><Head><FunCode>" + funCode + "</FunCode><Datetime>"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "</Datetime><SessionId>" + sessionId
                + "</SessionId><RespCode>" + respCode + "</RespCode></Head><Body>" + body + "</Body></ECard>";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns1:invokeResponse xmlns:ns1=\"http://service.com\"><out>" + xmlEscape(ecard)
                + "</out></ns1:invokeResponse></soap:Body></soap:Envelope>";
        return Reply.text(200, "text/xml; charset=utf-8", xml);
    }

    /** The children of the card server's school (by the request's host) with this academic code. */
    private static JSONObject cardChild(Store store, String workNo) {
        return store.find("children", "academicCode", workNo);
    }

    /**
     * The school card server (SOAP, the ECard document inside ser:in0):
     * 1001 sign-in of the operator (UseName admin, a Password) -> a SessionId (RespCode 0000);
     * 1101 query of the cards of WorkNo (academic codes, ","-joined) -> CustomerList of
     * CustomerInfo {WorkNo, CustomerCard (the card number in hex), CardStatus 1 usable 2 lost,
     * WalletFare (fen)}; 1103 report lost of WorkNo's card -> RespCode 0000 Status 1, or 0216
     * when it is lost already. A call without a session from 1001 is RespCode 0101.
     */
    private Reply cardServer(Req req) {
        String text = req.body();
        int cdata = text.indexOf("<![CDATA[");
        String ecard = cdata >= 0 ? text.substring(cdata + 9, Math.max(cdata + 9, text.indexOf("]]>", cdata))) : text;
        String funCode = tag(ecard, "FunCode");
        String sessionId = tag(ecard, "SessionId");
        if (funCode.equals("1001")) {
            if (!CARD_OPERATOR.equals(tag(ecard, "UseName")) || tag(ecard, "Password").isEmpty()) {
                return soap(funCode, "", "0102", "<Status>0</Status>");
            }
            String session = req.store.newId("cardsession");
            JSONObject s = new JSONObject();
            put(s, "sessionId", session);
            put(s, "createTime", now());
            req.store.table("cardSessions").put(s);
            return soap(funCode, session, "0000", "<Status>1</Status><SessionId>" + session
                    + "</SessionId><Timeouts>1800</Timeouts>");
        }
        if (sessionId.isEmpty() || req.store.find("cardSessions", "sessionId", sessionId) == null) {
            return soap(funCode, sessionId, "0101", "<Status>0</Status>");
        }
        if (funCode.equals("1101")) {
            StringBuilder list = new StringBuilder("<CustomerList>");
            for (String workNo : tag(ecard, "WorkNo").split(",")) {
                JSONObject child = cardChild(req.store, workNo.trim());
                if (child == null || child.optString("cardNumber").isEmpty()) {
                    continue;
                }
                long card = Long.parseLong(child.optString("cardNumber").replaceAll("[^0-9]", ""));
                list.append("<CustomerInfo><WorkNo>").append(child.optString("academicCode")).append("</WorkNo><CustomerCard>")
                        .append(Long.toHexString(card).toUpperCase()).append("</CustomerCard><CardStatus>")
                        .append(child.optString("cardStatus", "1")).append("</CardStatus><WalletFare>")
                        .append(walletFare(req.store, child)).append("</WalletFare></CustomerInfo>");
            }
            list.append("</CustomerList>");
            return soap(funCode, sessionId, "0000", list.toString());
        }
        if (funCode.equals("1103")) {
            JSONObject child = cardChild(req.store, tag(ecard, "WorkNo"));
            if (child == null) {
                return soap(funCode, sessionId, "0201", "<Status>0</Status>");
            }
            if (!"1".equals(child.optString("cardStatus", "1"))) {
                return soap(funCode, sessionId, "0216", "<Status>0</Status>");
            }
            put(child, "cardStatus", "2");
            return soap(funCode, sessionId, "0000", "<Status>1</Status>");
        }
        return soap(funCode, sessionId, "0100", "<Status>0</Status>");
    }
}
