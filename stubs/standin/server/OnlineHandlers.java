// Server stand-in: stands in for the app's own server for the class camera (service/online): the
// classes with live video a user may watch (api/v2/live/findClassList), the live services and the
// user's state in them (findLiveUserIncrementsAll, findLiveUserIncrements, findLiveIsDredge), a
// class's cameras (findLiveViewIsExist), the comments under the video (getViewCommentsByClassId,
// {classId}/events/comments), the server's clock for the opening hours (live/getCurrentTime), and
// the user's card coupons (userIncrementCard/getCardCoupons, checkCode, preReward).
// Its data are the store's tables (seed.json): "liveServices" (one row a class: price options,
// opening hours, cameras), "liveOpens" (who has opened which class until when; the seed has none),
// "liveComments" and "cardCoupons". A live service paid through api/v2/preReward (opt
// "userIncrementService", see MyselfHandlers) opens the class once its order is paid; a zero-money
// purchase with a card coupon (userIncrementCard/preReward) opens it at once. The clock is the
// machine's, unless the store's object "liveClock" names "now" ("yyyy-MM-dd HH:mm:ss").
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static standin.server.HandlerHelpers.rows;
import static standin.server.Store.put;

public class OnlineHandlers implements StandInServer.Part {

    /** A user's state in a class's live service (findLiveIsDredge "exists"). */
    static final String OPENED = "0", NOT_OPENED = "1", EXPIRED = "2";
    /** userType of findClassList: only a parent ("1") is asked to open the service. */
    static final String PARENT = "1", TEACHER = "2", CLASS_OWNER = "3", SCHOOL_OWNER = "4";

    @Override
    public void register(StandInServer.Routes r) {
        r.post("api/v2/live/findClassList", true, this::classList);
        r.post("api/v2/live/findLiveUserIncrementsAll", true, req -> increments(req, false));
        r.post("api/v2/live/findLiveUserIncrements", true, req -> increments(req, true));
        r.post("api/v2/live/findLiveIsDredge/{isPublicArea}/{classId}", true, this::isDredge);
        r.post("api/v2/live/findLiveViewIsExist/{isPublicArea}/{isParent}/{classId}", true, this::viewIsExist);
        r.post("api/v2/live/getViewCommentsByClassId/{classId}", true, this::comments);
        r.post("api/v2/live/{classId}/events/comments", true, this::postComment);
        r.post("api/v2/live/getCurrentTime", true, this::currentTime);

        r.post("api/v2/userIncrementCard/getCardCoupons/{start}/{limit}", true, this::cardCoupons);
        r.post("api/v2/userIncrementCard/checkCode", true, this::checkCode);
        r.post("api/v2/userIncrementCard/preReward", true, this::cardPreReward);
    }

    /********************************
     * Helpers
     ********************************/

    /** The server's time: the store's liveClock "now" if set, else the machine's. */
    static Date now(Store store) {
        String fixed = store.object("liveClock").optString("now");
        if (!fixed.isEmpty()) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fixed);
            } catch (Exception e) {
                StandInServer.log("liveClock.now not understood: " + fixed);
            }
        }
        return new Date();
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    static Date day(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (Exception e) {
            return null;
        }
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The member row of a user in a class, or null. */
    static JSONObject member(Store store, String classId, String uid) {
        JSONObject clazz = store.find("classes", "classId", classId);
        JSONArray members = clazz == null ? null : clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (uid.equals(m.optString("userId"))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Paid orders of a live service (opt "userIncrementService") that have not opened their class
     * yet do so now: each adds its "days" (months) to the user's opening of the class "invitedCode".
     */
    static void applyPaidOrders(Store store) {
        for (JSONObject order : rows(store, "payOrders")) {
            if (!"userIncrementService".equals(order.optString("opt")) || !"paid".equals(order.optString("status"))
                    || order.optBoolean("liveOpened")) {
                continue;
            }
            JSONObject body = order.optJSONObject("body");
            if (body == null) {
                continue;
            }
            open(store, order.optString("userId"), body.optString("invitedCode"), body.optInt("days", 1));
            put(order, "liveOpened", true);
        }
    }

    /** Opens (or renews) a user's live service of a class for some months from its end or today. */
    static void open(Store store, String uid, String classId, int months) {
        JSONObject row = null;
        for (JSONObject o : rows(store, "liveOpens")) {
            if (uid.equals(o.optString("userId")) && classId.equals(o.optString("classId"))) {
                row = o;
            }
        }
        Calendar c = Calendar.getInstance();
        Date today = day(format(now(store), "yyyy-MM-dd"));
        c.setTime(today);
        if (row != null) {
            Date end = day(row.optString("endTime"));
            if (end != null && !end.before(today)) {
                c.setTime(end);
            }
        } else {
            row = new JSONObject();
            put(row, "userId", uid);
            put(row, "classId", classId);
            store.table("liveOpens").put(row);
        }
        c.add(Calendar.MONTH, Math.max(1, months));
        put(row, "endTime", format(c.getTime(), "yyyy-MM-dd"));
    }

    /**
     * The user's opening of a class: {exists, remainTime (days), endTime, s_status: 1 not opened
     * (unpaid), 2 expired, 0 opened, as BabyServiceAdapter draws it}.
     */
    static JSONObject state(Store store, String uid, String classId) {
        applyPaidOrders(store);
        JSONObject row = null;
        for (JSONObject o : rows(store, "liveOpens")) {
            if (uid.equals(o.optString("userId")) && classId.equals(o.optString("classId"))) {
                row = o;
            }
        }
        JSONObject s = new JSONObject();
        if (row == null) {
            put(s, "exists", NOT_OPENED);
            put(s, "remainTime", "0");
            put(s, "endTime", "");
            put(s, "s_status", 1);
            return s;
        }
        Date today = day(format(now(store), "yyyy-MM-dd"));
        Date end = day(row.optString("endTime"));
        long days = end == null ? -1 : (end.getTime() - today.getTime()) / 86400000L;
        put(s, "endTime", row.optString("endTime"));
        if (days < 0) {
            put(s, "exists", EXPIRED);
            put(s, "remainTime", "0");
            put(s, "s_status", 2);
        } else {
            put(s, "exists", OPENED);
            put(s, "remainTime", String.valueOf(days + 1));
            put(s, "s_status", 0);
        }
        return s;
    }

    /**
     * The classes of the request body (classOwnerIds, classTeacherIds, classParentIds, in that
     * order), each class once, of which the user is a member, with the userType of the user's
     * membership (家长 a parent, 教师 a teacher, its owner the class owner); then the classes of
     * schoolIds, the school owner's (the school's ownerIds in the store) or else the member's.
     */
    static List<String[]> requested(Store store, JSONObject body, String uid) {
        List<String[]> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String key : new String[]{"classOwnerIds", "classTeacherIds", "classParentIds"}) {
            for (String classId : strings(body.optJSONArray(key))) {
                JSONObject m = member(store, classId, uid);
                if (m != null && !seen.contains(classId)) {
                    seen.add(classId);
                    list.add(new String[]{classId, "家长".equals(m.optString("role")) ? PARENT
                            : "true".equals(m.optString("owner")) ? CLASS_OWNER : TEACHER});
                }
            }
        }
        List<String> schoolIds = strings(body.optJSONArray("schoolIds"));
        for (JSONObject service : rows(store, "liveServices")) {
            JSONObject school = store.find("schools", "schoolId", service.optString("schoolId"));
            boolean owns = school != null && StartHandlers.contains(school.optJSONArray("ownerIds"), uid);
            JSONObject m = member(store, service.optString("classId"), uid);
            if (schoolIds.contains(service.optString("schoolId")) && !seen.contains(service.optString("classId")) && (owns || m != null)) {
                seen.add(service.optString("classId"));
                list.add(new String[]{service.optString("classId"), owns ? SCHOOL_OWNER : "家长".equals(m.optString("role")) ? PARENT
                        : "true".equals(m.optString("owner")) ? CLASS_OWNER : TEACHER});
            }
        }
        return list;
    }

    /********************************
     * Classes and services
     ********************************/

    /** A JSON array of {classId, className, schoolId, schoolName, classType, userType}. */
    private Reply classList(Req req) {
        JSONArray list = new JSONArray();
        for (String[] c : requested(req.store, req.json(), req.uid)) {
            JSONObject service = req.store.find("liveServices", "classId", c[0]);
            JSONObject clazz = req.store.find("classes", "classId", c[0]);
            if (service == null && clazz == null) {
                continue;
            }
            JSONObject o = new JSONObject();
            put(o, "classId", c[0]);
            put(o, "className", service != null ? service.optString("className") : clazz.optString("className"));
            put(o, "schoolId", service != null ? service.optString("schoolId") : clazz.optString("schoolId"));
            JSONObject school = req.store.find("schools", "schoolId", o.optString("schoolId"));
            put(o, "schoolName", school != null ? school.optString("schoolName") : clazz == null ? "" : clazz.optString("schoolName"));
            put(o, "classType", service != null ? service.optString("classType", "0") : "0");
            put(o, "userType", c[1]);
            list.put(o);
        }
        return Reply.json(list);
    }

    /**
     * {"userIncrement":[one a class with a live service: its settings and the user's state], "now"}.
     * The service page's list (withTypeName) also carries payTypeName.
     */
    private Reply increments(Req req, boolean withTypeName) {
        JSONArray list = new JSONArray();
        for (String[] c : requested(req.store, req.json(), req.uid)) {
            JSONObject service = req.store.find("liveServices", "classId", c[0]);
            if (service == null) {
                continue;
            }
            JSONObject state = state(req.store, req.uid, c[0]);
            JSONObject member = member(req.store, c[0], req.uid);
            JSONObject o = new JSONObject();
            for (String key : new String[]{"classId", "className", "schoolId", "classType", "payType", "money",
                    "incrementerviceId", "firstTerm", "secondTerm", "renew", "iscustom", "timenum",
                    "openStartTimeFirst", "openEndTimeFirst", "openStartTimeSecond", "openEndTimeSecond",
                    "openStartTimeThird", "openEndTimeThird"}) {
                put(o, key, service.optString(key));
            }
            if (withTypeName) {
                put(o, "payTypeName", service.optString("payTypeName"));
            }
            put(o, "studentId", member == null ? "" : member.optString("studentId"));
            put(o, "remainTime", state.optString("remainTime"));
            put(o, "endTime", state.optString("endTime"));
            put(o, "s_status", state.optInt("s_status"));
            list.put(o);
        }
        JSONObject o = new JSONObject();
        put(o, "userIncrement", list);
        put(o, "now", format(now(req.store), "yyyy-MM-dd HH:mm:ss"));
        return Reply.json(o);
    }

    /** {"exists": "0" opened | "1" not opened | "2" expired, "remainTime": days}. */
    private Reply isDredge(Req req) {
        JSONObject state = state(req.store, req.uid, req.var("classId"));
        JSONObject o = new JSONObject();
        put(o, "exists", state.optString("exists"));
        put(o, "remainTime", state.optString("remainTime"));
        return Reply.json(o);
    }

    /**
     * {"exists": "0" with "device" (the class's cameras), "accessToken" (EZVIZ), "accessTokenDaHua"}
     * or {"exists": "1"} when no camera is installed.
     */
    private Reply viewIsExist(Req req) {
        JSONObject service = req.store.find("liveServices", "classId", req.var("classId"));
        JSONArray devices = service == null ? null : service.optJSONArray("device");
        JSONObject o = new JSONObject();
        if (devices == null || devices.length() == 0) {
            put(o, "exists", "1");
            put(o, "device", new JSONArray());
            return Reply.json(o);
        }
        put(o, "exists", "0");
        put(o, "device", devices);
        put(o, "accessToken", service.optString("accessToken"));
        put(o, "accessTokenDaHua", service.optString("accessTokenDaHua"));
        return Reply.json(o);
    }

    /********************************
     * Comments and the clock
     ********************************/

    /** {"comments":[{commentInfo, commentUserFullName, commentUserImage, createTime}], newest first}. */
    private Reply comments(Req req) {
        List<JSONObject> list = req.store.findAll("liveComments", "classId", req.var("classId"));
        list.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        JSONArray comments = new JSONArray();
        for (JSONObject c : list) {
            JSONObject o = new JSONObject();
            for (String key : new String[]{"commentInfo", "commentUserFullName", "commentUserImage", "createTime"}) {
                put(o, key, c.optString(key));
            }
            comments.put(o);
        }
        return Reply.json(put(new JSONObject(), "comments", comments));
    }

    /** {"commentInfo"} under the class's video: {"success":"0"}, or "1" for an empty comment. */
    private Reply postComment(Req req) {
        String info = req.json().optString("commentInfo").trim();
        if (info.isEmpty()) {
            return Reply.json(put(new JSONObject(), "success", "1"));
        }
        JSONObject user = req.store.user(req.uid);
        JSONObject c = new JSONObject();
        put(c, "classId", req.var("classId"));
        put(c, "userId", req.uid);
        put(c, "commentInfo", info);
        put(c, "commentUserFullName", user == null ? "" : user.optString("fullName"));
        put(c, "commentUserImage", user == null ? "" : user.optString("userImageUrl"));
        put(c, "createTime", format(now(req.store), "yyyy-MM-dd HH:mm:ss"));
        req.store.table("liveComments").put(c);
        return Reply.json(put(new JSONObject(), "success", "0"));
    }

    /** {"currentTime":"yyyy-MM-dd HH:mm:ss"}, the time the opening hours are checked against. */
    private Reply currentTime(Req req) {
        return Reply.json(put(new JSONObject(), "currentTime", format(now(req.store), "yyyy-MM-dd HH:mm:ss")));
    }

    /********************************
     * Card coupons
     ********************************/

    static JSONObject cardJson(JSONObject card) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"cardCoupons", "cardMoney", "cardType", "serviceId", "schoolId", "schoolName",
                "serviceName", "status", "usefulLife"}) {
            put(o, key, card.optString(key));
        }
        return o;
    }

    /** An unused card past its useful life is expired ("2"). */
    static void expire(Store store, JSONObject card) {
        Date life = day(card.optString("usefulLife"));
        Date today = day(format(now(store), "yyyy-MM-dd"));
        if ("0".equals(card.optString("status")) && life != null && life.before(today)) {
            put(card, "status", "2");
        }
    }

    /** A JSON array of one object: {"cardCoupons":[a page of the user's cards]}. */
    private Reply cardCoupons(Req req) {
        int start = Integer.parseInt(req.var("start"));
        int limit = Integer.parseInt(req.var("limit"));
        List<JSONObject> mine = req.store.findAll("cardCoupons", "userId", req.uid);
        JSONArray page = new JSONArray();
        for (int i = start; i < mine.size() && i < start + limit; i++) {
            expire(req.store, mine.get(i));
            page.put(cardJson(mine.get(i)));
        }
        JSONArray a = new JSONArray();
        a.put(put(new JSONObject(), "cardCoupons", page));
        return Reply.json(a);
    }

    /**
     * {"code","serviceId","schoolIds"}: a card that exists, is unused, in its useful life, nobody's
     * yet and (a service card, cardType "1") of one of the user's schools becomes the user's:
     * {"success": the card}. Else 400 with the key the app reads.
     */
    private Reply checkCode(Req req) {
        JSONObject body = req.json();
        JSONObject card = req.store.find("cardCoupons", "cardCoupons", body.optString("code"));
        if (card == null) {
            return Reply.error(400, "apis.user.card.coupon.no.exist", "该卡券不存在");
        }
        expire(req.store, card);
        if ("2".equals(card.optString("status"))) {
            return Reply.error(400, "apis.user.card.coupon.efficacy", "该卡券已失效");
        }
        if ("1".equals(card.optString("status"))) {
            return Reply.error(400, "apis.user.card.coupon.has.used", "该卡券已被使用");
        }
        String owner = card.optString("userId");
        if (owner.equals(req.uid)) {
            return Reply.error(400, "apis.user.card.coupon.equals.userId", "该卡券您已领取");
        }
        if (!owner.isEmpty()) {
            return Reply.error(400, "apis.user.card.coupon.no.equals.userId", "该卡券已经被领取");
        }
        if ("1".equals(card.optString("cardType"))
                && !strings(body.optJSONArray("schoolIds")).contains(card.optString("schoolId"))) {
            return Reply.error(400, "apis.user.card.coupon.no.equals.school", "该卡券与所在的学校不匹配");
        }
        put(card, "userId", req.uid);
        return Reply.json(put(new JSONObject(), "success", cardJson(card)));
    }

    /**
     * A purchase that the user's card coupon ("cardCoupons") pays in full: the card must be the
     * user's and unused, and its value at least the price of the chosen months ("days") of the
     * service ("eventCode") of the class ("invitedCode"). Then the card is used, the class opened:
     * {"success":"0"}; else {"success":"1"}.
     */
    private Reply cardPreReward(Req req) {
        JSONObject body = req.json();
        JSONObject service = req.store.find("liveServices", "classId", body.optString("invitedCode"));
        JSONObject card = req.store.find("cardCoupons", "cardCoupons", body.optString("cardCoupons"));
        if (service == null || !service.optString("incrementerviceId").equals(body.optString("eventCode"))) {
            return Reply.json(put(new JSONObject(), "success", "1"));
        }
        if (card == null) {
            return Reply.json(put(new JSONObject(), "success", "1"));
        }
        expire(req.store, card);
        if (!req.uid.equals(card.optString("userId")) || !"0".equals(card.optString("status"))) {
            return Reply.json(put(new JSONObject(), "success", "1"));
        }
        if ("1".equals(card.optString("cardType")) && !card.optString("serviceId").isEmpty()
                && !card.optString("serviceId").equals(service.optString("incrementerviceId"))) {
            return Reply.json(put(new JSONObject(), "success", "1"));
        }
        double price = -1;
        try {
            JSONArray options = new JSONArray(service.optString("timenum", "[]"));
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                if (option.optString("option").equals(body.optString("days"))) {
                    price = Double.parseDouble(option.optString("discount"));
                }
            }
        } catch (Exception e) {
            price = -1;
        }
        double value = card.optDouble("cardMoney", 0);
        if (price < 0 || value < price) {
            return Reply.json(put(new JSONObject(), "success", "1"));
        }
        put(card, "status", "1");
        open(req.store, req.uid, body.optString("invitedCode"), body.optInt("days", 1));
        return Reply.json(put(new JSONObject(), "success", "0"));
    }
}
