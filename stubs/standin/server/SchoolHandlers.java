// Server stand-in: stands in for the app's own school server for class life: class dynamics
// (api/v2/classes/{classId}/events..., eventsReward, gifts that can be given), homework
// (createhomework, searchhomeworks2, finishHomework..., getHomeworkDesc, getHomeworkDeail,
// homework/dialogue, openclass/...), class notices (classNotice/..., classes/createnotice),
// attendance (peace/getCurrentTime, users/.../searchCardCheckInfo, searchCardTotals,
// searchCheckInfo), scores (score/getExamHistory, score/getScore) and the e-school page
// (html/eschool.html). Its data are the store's tables (seed.json): "classes" with their members,
// "children", and "classEvents", "eventComments", "homeworks", "homeworkReports", "notices",
// "noticeComments", "attendance" (days relative to today), "exams"; what users publish, comment,
// like, give, hand in, read and delete is kept there. Answers carry the fields the app's parsing
// code reads (JsonUtil and the JSONObject code of service/serviceschool and service/adapter).
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.HandlerHelpers.avatar;
import static standin.server.HandlerHelpers.day;
import static standin.server.HandlerHelpers.now;
import static standin.server.HandlerHelpers.rows;
import static standin.server.HandlerHelpers.today;
import static standin.server.HandlerHelpers.userName;
import static standin.server.Store.put;

public class SchoolHandlers implements StandInServer.Part {

    static final String TEACHER = "教师";
    /** Attendance: coming in after this is late, leaving before that is early. */
    static final String LATE_AFTER = "08:00:00", EARLY_BEFORE = "16:00:00";

    @Override
    public void register(StandInServer.Routes r) {
        // class dynamics
        r.post("api/v2/classes/searcheventsAllInfo", true, this::eventAllInfo);
        r.post("api/v2/classes/{classId}/searchevents", true, this::searchEvents);
        r.post("api/v2/classes/{classId}/events", true, this::createEvent);
        r.get("api/v2/classes/{classId}/events/{eventId}", true, this::eventComments);
        r.add("PUT", "api/v2/classes/{classId}/events/{eventId}", true, this::toggleLike);
        r.add("DELETE", "api/v2/classes/{classId}/events/{eventId}", true, this::deleteEvent);
        r.post("api/v2/classes/{classId}/events/{eventId}/comments", true, this::addEventComment);
        r.add("DELETE", "api/v2/classes/{classId}/events/{eventId}/comments/{commentId}", true, this::deleteEventComment);
        r.post("api/v2/classes/{classId}/events/{eventId}/shield/{commentId}/comment/{type}", true, this::shieldEventComment);
        r.get("api/v2/scoreshop/userGiftsOnlyCanSend/{start}/{limit}/{type}", true, this::giftsCanSend);
        r.post("api/v2/eventsReward", true, this::eventsReward);

        // homework
        r.post("api/v2/classes/searchhomeworks2", true, req -> searchHomeworks(req, false));
        r.post("api/v2/classes/searchhomeworksOnlyme", true, req -> searchHomeworks(req, true));
        r.post("api/v2/classes/getHomeworkDesc", true, this::homeworkDesc);
        r.post("api/v2/classes/homework/dialogue", true, this::dialogue);
        r.add("PUT", "api/v2/classes/finishHomeworknew", true, this::finishHomeworkNew);
        r.post("api/v2/classes/{subjectId}/createhomework", true, this::createHomework);
        r.add("PUT", "api/v2/classes/{classId}/finishHomework/{studentId}/{homeworkId}", true, this::finishHomework);
        r.add("DELETE", "api/v2/classes/{classId}/homeworks/{homeworkId}", true, this::deleteHomework);
        r.post("api/v2/classes/{classId}/getHomeworkDeail/{homeworkId}", true, this::homeworkDetail);
        r.post("api/v2/classes/{classId}/getHomeworkDetailReport/{homeworkId}", true, this::homeworkReport);
        r.post("api/v2/openclass/createhomework", true, this::createOpenHomework);
        r.post("api/v2/openclass/homework/createreport", true, this::finishOpenHomework);
        r.post("api/v2/openclass/homework/createreportnew", true, this::finishOpenHomework);
        r.post("api/v2/openclass/delete/{classId}/homework/{homeworkId}", true, this::deleteHomework);
        r.post("api/v2/openclass/{classId}/getHomeworkDeail/{homeworkId}", true, this::homeworkDetail);
        r.post("api/v2/openclass/{classId}/getHomeworkDeailReport/{homeworkId}", true, this::homeworkReport);

        // notices
        r.post("api/v2/classNotice/searchNotices", true, this::searchNotices);
        r.post("api/v2/classes/searchnotices2", true, this::searchNoticesNewer);
        r.post("api/v2/classNotice/searchNoticeDetail", true, this::noticeDetail);
        r.post("api/v2/classNotice/searchNoticeComments", true, this::noticeComments);
        r.post("api/v2/classNotice/addNoticeComment", true, this::addNoticeComment);
        r.post("api/v2/classNotice/deleteNoticeComment/{id}", true, this::deleteNoticeComment);
        r.post("api/v2/classNotice/shieldComment/{id}", true, req -> shieldNoticeComment(req, "1"));
        r.post("api/v2/classNotice/cancelShieldComment/{id}", true, req -> shieldNoticeComment(req, "0"));
        r.post("api/v2/classNotice/readNotice/{noticeId}/{noticeType}/{who}", true, this::readNotice);
        r.get("api/v2/classNotice/searchNoReadUsers/{noticeId}/{noticeType}/{classId}", true, this::noReadUsers);
        r.post("api/v2/classes/createnotice", true, this::createNotice);
        r.post("api/v2/openclass/createnotice", true, this::createNotice);
        r.add("DELETE", "api/v2/classes/{classId}/notices/{noticeId}", true, this::deleteNotice);
        r.post("api/v2/openclass/delete/{classId}/notice/{noticeId}", true, this::deleteNotice);

        // attendance
        r.post("api/v2/peace/getCurrentTime", true, this::currentTime);
        r.post("api/v2/users/searchCardTotals", true, this::cardTotals);
        r.post("api/v2/users/{uid}/searchCardCheckInfo", true, this::cardCheckInfo);
        r.post("api/v2/users/{type}/searchCheckInfo", true, this::checkInfo);

        // scores
        r.post("api/v2/score/getExamHistory", true, this::examHistory);
        r.post("api/v2/score/getScore", true, this::score);

        // the e-school page
        r.get("html/eschool.html", false, this::eschoolPage);
    }

    /********************************
     * Helpers
     ********************************/

    static String s(Object o) {
        return o == null || o == JSONObject.NULL ? "" : String.valueOf(o);
    }

    static JSONObject clazz(Store store, String classId) {
        return store.find("classes", "classId", classId);
    }

    static List<JSONObject> members(JSONObject clazz) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray members = clazz == null ? null : clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            list.add(members.optJSONObject(i));
        }
        return list;
    }

    /** The user's membership in the class as teacher (the first one), or null. */
    static JSONObject teacherMember(Store store, String classId, String uid) {
        for (JSONObject m : members(clazz(store, classId))) {
            if (uid.equals(m.optString("userId")) && TEACHER.equals(m.optString("role"))) {
                return m;
            }
        }
        return null;
    }

    /** The user's children in the class (membership rows as parent). */
    static List<JSONObject> parentMembers(Store store, String classId, String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : members(clazz(store, classId))) {
            if (uid.equals(m.optString("userId")) && !TEACHER.equals(m.optString("role"))) {
                list.add(m);
            }
        }
        return list;
    }

    static boolean isMember(Store store, String classId, String uid) {
        for (JSONObject m : members(clazz(store, classId))) {
            if (uid.equals(m.optString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** The classes the user belongs to, in table order. */
    static List<String> classesOf(Store store, String uid) {
        List<String> ids = new ArrayList<>();
        JSONArray classes = store.table("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.optJSONObject(i);
            if (isMember(store, c.optString("classId"), uid)) {
                ids.add(c.optString("classId"));
            }
        }
        return ids;
    }

    /** The children (students) of a class. */
    static List<JSONObject> students(Store store, String classId) {
        return store.findAll("children", "classId", classId);
    }

    /** The parent members of a class (one per child). */
    static List<JSONObject> parents(Store store, String classId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : members(clazz(store, classId))) {
            if (!TEACHER.equals(m.optString("role"))) {
                list.add(m);
            }
        }
        return list;
    }

    static String className(Store store, String classId) {
        JSONObject c = clazz(store, classId);
        return c == null ? "" : c.optString("className");
    }

    static String studentName(Store store, String studentId) {
        JSONObject child = store.find("children", "studentId", studentId);
        return child == null ? "" : child.optString("name");
    }

    static boolean has(JSONArray array, String value) {
        return StartHandlers.contains(array, value);
    }

    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(o, key, a);
        }
        return a;
    }

    static void remove(JSONArray array, String value) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (value.equals(array.optString(i))) {
                array.remove(i);
            }
        }
    }

    static void newestFirst(List<JSONObject> list, String key) {
        list.sort((a, b) -> b.optString(key).compareTo(a.optString(key)));
    }

    static JSONArray first(List<JSONObject> list, int n) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size() && out.length() < n; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    static int limit(String value, int dflt) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static Reply ok() {
        return Reply.json(put(new JSONObject(), "status", "success"));
    }

    static Reply success0() {
        return Reply.json(put(new JSONObject(), "success", 0));
    }

    /** ";"-joined picture paths without empty parts. */
    static String pics(String value) {
        StringBuilder sb = new StringBuilder();
        for (String p : s(value).split(";")) {
            if (!p.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? ";" : "").append(p.trim());
            }
        }
        return sb.toString();
    }

    /********************************
     * Class dynamics
     ********************************/

    /** A class dynamic as one viewer sees it (ClassDynamic). */
    static JSONObject eventJson(Store store, JSONObject e, String uid) {
        JSONObject o = new JSONObject();
        String eventId = e.optString("eventId");
        put(o, "eventId", eventId);
        put(o, "classId", e.optString("classId"));
        put(o, "className", className(store, e.optString("classId")));
        put(o, "userId", e.optString("userId"));
        put(o, "fullName", userName(store, e.optString("userId")));
        put(o, "avatar", avatar(store, e.optString("userId")));
        put(o, "type", e.optString("type", "1"));
        put(o, "eventInfo", e.optString("eventInfo"));
        put(o, "eventImage", e.optString("eventImage"));
        put(o, "createTime", e.optString("createTime"));
        int comments = 0;
        boolean commented = false;
        for (JSONObject c : store.findAll("eventComments", "eventId", eventId)) {
            comments++;
            commented |= uid.equals(c.optString("userId"));
        }
        JSONArray likes = array(e, "likes");
        put(o, "commentNum", String.valueOf(comments));
        put(o, "favouriteNum", String.valueOf(likes.length()));
        put(o, "isFavourite", has(likes, uid) ? "1" : "0");
        put(o, "isPinglun", commented ? "1" : "0");
        put(o, "isDelete", e.optBoolean("deleted") ? "0" : "1");
        put(o, "isSendGift", has(array(e, "giftGivers"), uid) ? "0" : "1");
        put(o, "isSendScore", has(array(e, "scoreGivers"), uid) ? "0" : "1");
        put(o, "giftCount", String.valueOf(e.optInt("giftCount")));
        put(o, "scoreCount", String.valueOf(e.optInt("scoreCount")));
        put(o, "videoUrl", e.optString("videoUrl"));
        put(o, "videoPicUrl", e.optString("videoPicUrl"));
        put(o, "videoSize", e.optString("videoSize"));
        return o;
    }

    /**
     * {"flag":"-1"} the newest ten dynamics of the class; {"flag":"0","startTime"} the ten before
     * startTime. -> {"classDynamicsNew":[ClassDynamic...],"classDynamicsUpdate":[],"updateTime"}.
     */
    private Reply searchEvents(Req req) {
        String classId = req.var("classId");
        if (!isMember(req.store, classId, req.uid)) {
            return Reply.error(403, "apis.class.notmember", "您不在该班级");
        }
        JSONObject body = req.json();
        String flag = body.optString("flag", "-1");
        String before = body.optString("startTime");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : req.store.findAll("classEvents", "classId", classId)) {
            if (e.optBoolean("deleted")) {
                continue;
            }
            if ("0".equals(flag) && !before.isEmpty() && e.optString("createTime").compareTo(before) >= 0) {
                continue;
            }
            list.add(e);
        }
        newestFirst(list, "createTime");
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size() && out.length() < 10; i++) {
            out.put(eventJson(req.store, list.get(i), req.uid));
        }
        JSONObject o = new JSONObject();
        put(o, "classDynamicsNew", out);
        put(o, "classDynamicsUpdate", new JSONArray());
        put(o, "updateTime", now());
        return Reply.json(o);
    }

    /** {"eventId"} -> {"classeventBean":ClassDynamic}; a deleted one has isDelete "0". */
    private Reply eventAllInfo(Req req) {
        JSONObject e = req.store.find("classEvents", "eventId", req.json().optString("eventId"));
        if (e == null) {
            return Reply.error(404, "apis.class.invalideventid", "动态不存在");
        }
        return Reply.json(put(new JSONObject(), "classeventBean", eventJson(req.store, e, req.uid)));
    }

    /**
     * A member posts a dynamic: {"eventInfo","eventImage","type","videoUrl","videoPicUrl",
     * "videoSize","platform"} -> {"data":{"eventId"}}. Empty text is refused.
     */
    private Reply createEvent(Req req) {
        String classId = req.var("classId");
        if (!isMember(req.store, classId, req.uid)) {
            return Reply.error(403, "apis.class.notmember", "您不在该班级");
        }
        JSONObject body = req.json();
        if (body.optString("eventInfo").trim().isEmpty()) {
            return Reply.error(400, "apis.class.emptyevent", "内容不能为空");
        }
        JSONObject e = new JSONObject();
        String id = req.store.newId("event");
        put(e, "eventId", id);
        put(e, "classId", classId);
        put(e, "userId", req.uid);
        put(e, "type", body.optString("type", "1"));
        put(e, "eventInfo", body.optString("eventInfo"));
        put(e, "eventImage", "2".equals(body.optString("type")) ? body.optString("eventImage") : pics(body.optString("eventImage")));
        put(e, "videoUrl", body.optString("videoUrl"));
        put(e, "videoPicUrl", body.optString("videoPicUrl"));
        put(e, "videoSize", body.optString("videoSize"));
        put(e, "createTime", now());
        put(e, "likes", new JSONArray());
        put(e, "giftGivers", new JSONArray());
        put(e, "scoreGivers", new JSONArray());
        put(e, "giftCount", 0);
        put(e, "scoreCount", 0);
        put(e, "deleted", false);
        req.store.table("classEvents").put(e);
        return Reply.data(put(new JSONObject(), "eventId", id));
    }

    private JSONObject liveEvent(Req req) {
        JSONObject e = req.store.find("classEvents", "eventId", req.var("eventId"));
        return e == null || e.optBoolean("deleted") ? null : e;
    }

    /**
     * The comments and likes of a dynamic: {"data":{"commentList":[Comment...],"zanList":[...]}},
     * oldest comment first. A shielded comment is seen only by the dynamic's author and its own.
     */
    private Reply eventComments(Req req) {
        JSONObject e = liveEvent(req);
        if (e == null) {
            return Reply.error(404, "apis.class.invalideventid", "动态不存在");
        }
        boolean owner = req.uid.equals(e.optString("userId"));
        JSONArray comments = new JSONArray();
        List<JSONObject> list = req.store.findAll("eventComments", "eventId", e.optString("eventId"));
        list.sort((a, b) -> a.optString("createTime").compareTo(b.optString("createTime")));
        for (JSONObject c : list) {
            if ("1".equals(c.optString("shieldType")) && !owner && !req.uid.equals(c.optString("userId"))) {
                continue;
            }
            JSONObject o = new JSONObject();
            put(o, "commentId", c.optString("commentId"));
            put(o, "commentInfo", c.optString("commentInfo"));
            put(o, "userId", c.optString("userId"));
            put(o, "userName", userName(req.store, c.optString("userId")));
            put(o, "avatar", avatar(req.store, c.optString("userId")));
            put(o, "createTime", c.optString("createTime"));
            put(o, "shieldType", c.optString("shieldType", "0"));
            comments.put(o);
        }
        JSONArray zans = new JSONArray();
        JSONArray likes = array(e, "likes");
        for (int i = 0; i < likes.length(); i++) {
            JSONObject o = new JSONObject();
            put(o, "userId", likes.optString(i));
            put(o, "userName", userName(req.store, likes.optString(i)));
            put(o, "avatar", avatar(req.store, likes.optString(i)));
            zans.put(o);
        }
        JSONObject data = new JSONObject();
        put(data, "commentList", comments);
        put(data, "zanList", zans);
        return Reply.data(data);
    }

    /** Likes the dynamic, or takes the like back. */
    private Reply toggleLike(Req req) {
        JSONObject e = liveEvent(req);
        if (e == null) {
            return Reply.error(404, "apis.class.invalideventid", "动态不存在");
        }
        JSONArray likes = array(e, "likes");
        if (has(likes, req.uid)) {
            remove(likes, req.uid);
        } else {
            likes.put(req.uid);
        }
        return ok();
    }

    /** Its author (or a teacher of the class) deletes a dynamic. */
    private Reply deleteEvent(Req req) {
        JSONObject e = liveEvent(req);
        if (e == null) {
            return Reply.error(404, "apis.class.invalideventid", "该动态已经被删除");
        }
        if (!req.uid.equals(e.optString("userId")) && teacherMember(req.store, e.optString("classId"), req.uid) == null) {
            return Reply.error(403, "apis.class.notowner", "不能删除别人的动态");
        }
        put(e, "deleted", true);
        return ok();
    }

    /** {"eventInfo","eventImage"} -> {"commentID","createTime"}; empty text is refused. */
    private Reply addEventComment(Req req) {
        JSONObject e = liveEvent(req);
        if (e == null) {
            return Reply.error(404, "apis.class.invalideventid", "动态不存在");
        }
        String text = req.json().optString("eventInfo");
        if (text.trim().isEmpty()) {
            return Reply.error(400, "apis.class.emptycomment", "评论内容为空");
        }
        JSONObject c = new JSONObject();
        String id = req.store.newId("ecomment");
        String time = now();
        put(c, "commentId", id);
        put(c, "eventId", e.optString("eventId"));
        put(c, "userId", req.uid);
        put(c, "commentInfo", text);
        put(c, "createTime", time);
        put(c, "shieldType", "0");
        req.store.table("eventComments").put(c);
        HandlerHelpers.msgCentre(req.store, e.optString("userId"), req.uid, "4", text, "classid", e.optString("classId"), "eventsId", e.optString("eventId"));
        JSONObject o = new JSONObject();
        put(o, "commentID", id);
        put(o, "createTime", time);
        return Reply.json(o);
    }

    private Reply deleteEventComment(Req req) {
        JSONObject e = liveEvent(req);
        JSONObject c = req.store.find("eventComments", "commentId", req.var("commentId"));
        if (e == null || c == null) {
            return Reply.error(404, "apis.class.invalidcomment", "评论不存在");
        }
        if (!req.uid.equals(c.optString("userId")) && !req.uid.equals(e.optString("userId"))) {
            return Reply.error(403, "apis.class.notowner", "不能删除别人的评论");
        }
        JSONArray rows = req.store.table("eventComments");
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (c == rows.optJSONObject(i)) {
                rows.remove(i);
            }
        }
        return ok();
    }

    /** The dynamic's author shields (type "1") a comment or lifts the shield ("0"). */
    private Reply shieldEventComment(Req req) {
        JSONObject e = liveEvent(req);
        JSONObject c = req.store.find("eventComments", "commentId", req.var("commentId"));
        if (e == null || c == null) {
            return Reply.error(404, "apis.class.invalidcomment", "评论不存在");
        }
        if (!req.uid.equals(e.optString("userId"))) {
            return Reply.error(403, "apis.class.notowner", "只有发布者可以屏蔽评论");
        }
        put(c, "shieldType", "1".equals(req.var("type")) ? "1" : "0");
        return ok();
    }

    /** The user's own gifts (list type 30001) that can still be given: {"data":[Gift...]}. */
    private Reply giftsCanSend(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> mine = req.store.findAll("userGifts", "userId", req.uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject g = mine.get(i);
            if (req.var("type").equals(g.optString("type")) && g.optInt("status") == 0
                    && "Y".equals(g.optString("isGive")) && g.optInt("count") > 0) {
                rows.add(g);
            }
        }
        return Reply.data(MyselfHandlers.page(rows, limit(req.var("start"), 0), limit(req.var("limit"), 10)));
    }

    /**
     * Rewards a dynamic's author: {"acceptUserId","eventId","rewardType":0,"gift","count"} gives
     * an owned gift (the author receives it), {"rewardType":1,"point"} gives score points.
     * -> {"data":"success"}; a wrong gift, too many or too few points: {"data":"failure"}.
     */
    private Reply eventsReward(Req req) {
        JSONObject body = req.json();
        JSONObject e = req.store.find("classEvents", "eventId", body.optString("eventId"));
        String to = body.optString("acceptUserId");
        JSONObject failure = put(new JSONObject(), "data", "failure");
        if (e == null || e.optBoolean("deleted") || !to.equals(e.optString("userId")) || to.equals(req.uid)
                || req.store.user(to) == null) {
            return Reply.json(failure);
        }
        if (body.optInt("rewardType") == 1) {
            int point = limit(body.optString("point"), 0);
            if (point <= 0 || point > MyselfHandlers.account(req.store, req.uid).optInt("score")) {
                return Reply.json(failure);
            }
            MyselfHandlers.addScore(req.store, req.uid, -point, 20004, "赏红包");
            MyselfHandlers.addScore(req.store, to, point, 13, "收到红包");
            put(e, "scoreCount", e.optInt("scoreCount") + 1);
            JSONArray givers = array(e, "scoreGivers");
            if (!has(givers, req.uid)) {
                givers.put(req.uid);
            }
            HandlerHelpers.msgCentre(req.store, to, req.uid, "2", e.optString("eventInfo"), "userId", to, "eventsId", e.optString("eventId"), "point", String.valueOf(point));
            return Reply.data("success");
        }
        JSONObject gift = req.store.find("userGifts", "id", body.optString("gift"));
        int count = limit(body.optString("count"), 0);
        if (gift == null || !req.uid.equals(gift.optString("userId")) || !MyselfHandlers.GIFT_EXCHANGED.equals(gift.optString("type"))
                || gift.optInt("status") != 0 || !"Y".equals(gift.optString("isGive")) || count <= 0 || count > gift.optInt("count")) {
            return Reply.json(failure);
        }
        if (count == gift.optInt("count")) {
            put(gift, "status", 2);
        } else {
            put(gift, "count", gift.optInt("count") - count);
        }
        JSONObject received = MyselfHandlers.newGift(req.store, to, gift, count, MyselfHandlers.GIFT_RECEIVED);
        put(received, "isGive", "N");
        put(received, "sendUserName", userName(req.store, req.uid));
        JSONObject given = MyselfHandlers.newGift(req.store, req.uid, gift, count, MyselfHandlers.GIFT_GIVEN);
        put(given, "accessUserName", userName(req.store, to));
        put(e, "giftCount", e.optInt("giftCount") + count);
        JSONArray givers = array(e, "giftGivers");
        if (!has(givers, req.uid)) {
            givers.put(req.uid);
        }
        HandlerHelpers.msgCentre(req.store, to, req.uid, "3", e.optString("eventInfo"), "userId", to, "eventsId", e.optString("eventId"), "giftName", gift.optString("productName"));
        return Reply.data("success");
    }

    /** Tests: the user owns count of the product as a gift to give, as after exchanging it. */
    public static String giveOwnedGift(Store store, String uid, String productId, int count) {
        synchronized (store) {
            JSONObject product = store.find("products", "id", productId);
            return MyselfHandlers.newGift(store, uid, product, count, MyselfHandlers.GIFT_EXCHANGED).optString("id");
        }
    }

    /********************************
     * Homework
     ********************************/

    static JSONObject report(Store store, String homeworkId, String studentId) {
        for (JSONObject r : store.findAll("homeworkReports", "homeworkId", homeworkId)) {
            if (studentId.equals(r.optString("studentId"))) {
                return r;
            }
        }
        return null;
    }

    static int finished(Store store, JSONObject hw) {
        int n = 0;
        for (JSONObject st : students(store, hw.optString("classId"))) {
            if (report(store, hw.optString("homeworkId"), st.optString("studentId")) != null) {
                n++;
            }
        }
        return n;
    }

    /** A homework as a row of the class homework list (HomeworkInfo), for one child or none. */
    static JSONObject homeworkJson(Store store, JSONObject hw, String uid, JSONObject child) {
        JSONObject o = new JSONObject();
        String classId = hw.optString("classId");
        String teacherId = hw.optString("teacherId");
        put(o, "hwUid", hw.optString("homeworkId"));
        put(o, "pid", hw.optString("homeworkId"));
        put(o, "ClassId", classId);
        put(o, "classId", classId);
        put(o, "teacherId", teacherId);
        put(o, "creator", teacherId);
        put(o, "hwTeacherName", userName(store, teacherId));
        put(o, "hwHeader", avatar(store, teacherId));
        put(o, "hwClassName", className(store, classId));
        put(o, "hwInfo", hw.optString("content"));
        put(o, "hwPic", hw.optString("pics"));
        put(o, "hwAddTime", hw.optString("createTime"));
        put(o, "subjectId", hw.optString("subjectId"));
        put(o, "subjectName", hw.optString("subjectName"));
        put(o, "isNeedTime", hw.optString("isNeedTime", "0"));
        put(o, "isNeedPic", hw.optString("isNeedPic", "0"));
        put(o, "homeworkVoice", hw.optString("voice"));
        put(o, "VoiceLength", hw.optString("voiceLength"));
        put(o, "type", "0");
        put(o, "hasRead", "1");
        put(o, "open", hw.optBoolean("open"));
        int total = students(store, classId).size();
        int done = finished(store, hw);
        put(o, "Completed", String.valueOf(done));
        put(o, "Nocompleted", String.valueOf(total - done));
        if (child != null) {
            String studentId = child.optString("studentId");
            JSONObject r = report(store, hw.optString("homeworkId"), studentId);
            put(o, "studentId", studentId);
            put(o, "studentName", child.optString("studentName", studentName(store, studentId)));
            put(o, "finishType", r == null ? 0 : 1);
            put(o, "s_comment", r == null ? "" : r.optString("comment"));
        } else {
            put(o, "studentId", "");
            put(o, "studentName", "");
            put(o, "finishType", -20);
            put(o, "s_comment", "");
        }
        return o;
    }

    /**
     * {"type":"0"} the newest page, {"type":"2","createTime"} older ones, {"type":"1","createTime"}
     * newer ones, "limit" a page. A parent gets one row per child in the class, a teacher one row
     * per homework of the classes taught ("only mine": the user's own). -> {"data":[HomeworkInfo...]}
     */
    private Reply searchHomeworks(Req req, boolean onlyMine) {
        JSONObject body = req.json();
        String type = body.optString("type", "0");
        String time = body.optString("createTime");
        int limit = limit(body.optString("limit"), 10);
        List<JSONObject> hws = new ArrayList<>();
        for (JSONObject hw : rows(req.store, "homeworks")) {
            if (hw.optBoolean("deleted")) {
                continue;
            }
            if ("2".equals(type) && !time.isEmpty() && hw.optString("createTime").compareTo(time) >= 0) {
                continue;
            }
            if ("1".equals(type) && !time.isEmpty() && hw.optString("createTime").compareTo(time) <= 0) {
                continue;
            }
            hws.add(hw);
        }
        newestFirst(hws, "createTime");
        JSONArray out = new JSONArray();
        for (JSONObject hw : hws) {
            String classId = hw.optString("classId");
            boolean mine = req.uid.equals(hw.optString("teacherId"));
            if (onlyMine) {
                if (mine) {
                    out.put(homeworkJson(req.store, hw, req.uid, null));
                }
            } else if (mine) {
                out.put(homeworkJson(req.store, hw, req.uid, null));
            } else {
                List<JSONObject> children = parentMembers(req.store, classId, req.uid);
                for (JSONObject child : children) {
                    out.put(homeworkJson(req.store, hw, req.uid, child));
                }
                if (children.isEmpty() && teacherMember(req.store, classId, req.uid) != null) {
                    out.put(homeworkJson(req.store, hw, req.uid, null));
                }
            }
            if (out.length() >= limit) {
                break;
            }
        }
        return Reply.data(out);
    }

    private Reply saveHomework(Req req, JSONArray classIds, String subjectId, String content, String pics,
                               String needTime, String needPic, String voice, String voiceLength, boolean open) {
        if (content.trim().isEmpty() && pics(pics).isEmpty()) {
            return Reply.error(400, "apis.homework.empty", "作业内容不能为空");
        }
        if (classIds == null || classIds.length() == 0) {
            return Reply.error(400, "apis.homework.noclass", "请选择班级");
        }
        List<JSONObject> made = new ArrayList<>();
        for (int i = 0; i < classIds.length(); i++) {
            String classId = classIds.optString(i);
            JSONObject teacher = teacherMember(req.store, classId, req.uid);
            if (teacher == null && !open) {
                return Reply.error(403, "apis.homework.notteacher", "您不是该班级的老师");
            }
            JSONObject hw = new JSONObject();
            put(hw, "homeworkId", req.store.newId("hw"));
            put(hw, "classId", classId);
            put(hw, "subjectId", subjectId);
            put(hw, "subjectName", teacher == null ? "" : teacher.optString("subjectName"));
            put(hw, "teacherId", req.uid);
            put(hw, "content", content);
            put(hw, "pics", pics(pics));
            put(hw, "createTime", now());
            put(hw, "isNeedTime", "1".equals(needTime) ? "1" : "0");
            put(hw, "isNeedPic", "1".equals(needPic) ? "1" : "0");
            put(hw, "voice", voice);
            put(hw, "voiceLength", voiceLength);
            put(hw, "open", open);
            put(hw, "deleted", false);
            made.add(hw);
        }
        for (JSONObject hw : made) {
            req.store.table("homeworks").put(hw);
        }
        return Reply.data(put(new JSONObject(), "homeworkId", made.get(0).optString("homeworkId")));
    }

    /**
     * A teacher publishes homework to classes taught: {"homeworkInfo","homeworkImage","classIds",
     * "finishTime" ("1" finish time asked),"isUploadPic" ("1" pictures asked),"homeworkVoice",
     * "VoiceLength"}.
     */
    private Reply createHomework(Req req) {
        JSONObject b = req.json();
        return saveHomework(req, b.optJSONArray("classIds"), req.var("subjectId"), b.optString("homeworkInfo"),
                b.optString("homeworkImage"), b.optString("finishTime"), b.optString("isUploadPic"),
                b.optString("homeworkVoice"), b.optString("VoiceLength"), false);
    }

    private Reply createOpenHomework(Req req) {
        JSONObject b = req.json();
        return saveHomework(req, b.optJSONArray("classIds"), b.optString("subjectId"), b.optString("content"),
                b.optString("pic"), b.optString("finishTime"), b.optString("isUploadPic"),
                b.optString("voice"), b.optString("voiceLength"), true);
    }

    private Reply handIn(Req req, String classId, String homeworkId, String studentId, String pics, String finishTime) {
        JSONObject hw = req.store.find("homeworks", "homeworkId", homeworkId);
        if (hw == null || hw.optBoolean("deleted")) {
            return Reply.error(404, "apis.homework.notfound", "作业已被删除");
        }
        boolean parent = false;
        for (JSONObject m : parentMembers(req.store, hw.optString("classId"), req.uid)) {
            parent |= studentId.equals(m.optString("studentId"));
        }
        if (!parent) {
            return Reply.error(403, "apis.homework.notparent", "这不是您的孩子");
        }
        if ("1".equals(hw.optString("isNeedPic")) && pics(pics).isEmpty()) {
            return Reply.error(400, "apis.homework.nopic", "请上传作业图片");
        }
        JSONObject r = report(req.store, homeworkId, studentId);
        if (r == null) {
            r = new JSONObject();
            put(r, "pid", req.store.newId("report"));
            put(r, "homeworkId", homeworkId);
            put(r, "classId", hw.optString("classId"));
            put(r, "studentId", studentId);
            put(r, "comment", "");
            req.store.table("homeworkReports").put(r);
        }
        put(r, "parentId", req.uid);
        put(r, "pics", pics(pics));
        put(r, "finishTime", s(finishTime));
        put(r, "createTime", now());
        return ok();
    }

    /** A parent marks a child's homework done (no pictures, no time asked). */
    private Reply finishHomework(Req req) {
        return handIn(req, req.var("classId"), req.var("homeworkId"), req.var("studentId"), "", "");
    }

    /** A parent hands in results: {"classId","homeworkId","stuId","homeworkPic","finishTime"}. */
    private Reply finishHomeworkNew(Req req) {
        JSONObject b = req.json();
        return handIn(req, b.optString("classId"), b.optString("homeworkId"), b.optString("stuId"),
                b.optString("homeworkPic"), b.optString("finishTime"));
    }

    /** Open classes: the parent's first child in the class. */
    private Reply finishOpenHomework(Req req) {
        JSONObject b = req.json();
        JSONObject hw = req.store.find("homeworks", "homeworkId", b.optString("homeworkId"));
        String studentId = "";
        if (hw != null) {
            List<JSONObject> children = parentMembers(req.store, hw.optString("classId"), req.uid);
            studentId = children.isEmpty() ? "" : children.get(0).optString("studentId");
        }
        return handIn(req, b.optString("classId"), b.optString("homeworkId"), studentId,
                b.optString("homeworkPic"), b.optString("finishTime"));
    }

    /** Its teacher deletes a homework. */
    private Reply deleteHomework(Req req) {
        JSONObject hw = req.store.find("homeworks", "homeworkId", req.var("homeworkId"));
        if (hw == null || hw.optBoolean("deleted")) {
            return Reply.error(404, "apis.homework.notfound", "作业已被删除");
        }
        if (!req.uid.equals(hw.optString("teacherId"))) {
            return Reply.error(403, "apis.homework.notowner", "不能删除别人的作业");
        }
        put(hw, "deleted", true);
        return ok();
    }

    /**
     * The teacher's own homework as a brief: {"type":0} newest, {"type":2,"createTime"} older,
     * {"type":1,"createTime"} newer. -> {"data":[WorkDetail...]}
     */
    private Reply homeworkDesc(Req req) {
        JSONObject body = req.json();
        String type = body.optString("type", "0");
        String time = body.optString("createTime");
        int limit = limit(body.optString("limit"), 10);
        List<JSONObject> hws = new ArrayList<>();
        for (JSONObject hw : req.store.findAll("homeworks", "teacherId", req.uid)) {
            if (hw.optBoolean("deleted")) {
                continue;
            }
            if ("2".equals(type) && !time.isEmpty() && hw.optString("createTime").compareTo(time) >= 0) {
                continue;
            }
            if ("1".equals(type) && !time.isEmpty() && hw.optString("createTime").compareTo(time) <= 0) {
                continue;
            }
            hws.add(hw);
        }
        newestFirst(hws, "createTime");
        JSONArray out = new JSONArray();
        for (int i = 0; i < hws.size() && out.length() < limit; i++) {
            JSONObject hw = hws.get(i);
            JSONObject o = new JSONObject();
            int done = finished(req.store, hw);
            put(o, "homeworkId", hw.optString("homeworkId"));
            put(o, "title", hw.optString("content"));
            put(o, "content", hw.optString("content"));
            put(o, "type", "1");
            put(o, "classId", hw.optString("classId"));
            put(o, "createTime", hw.optString("createTime"));
            put(o, "finishNum", done);
            put(o, "startNum", students(req.store, hw.optString("classId")).size() - done);
            put(o, "pic", hw.optString("pics"));
            put(o, "open", hw.optBoolean("open"));
            out.put(o);
        }
        return Reply.data(out);
    }

    /** One child's hand-in (Student). */
    static JSONObject studentJson(Store store, JSONObject hw, JSONObject child, JSONObject r) {
        JSONObject o = new JSONObject();
        put(o, "studentId", child.optString("studentId"));
        put(o, "studentName", child.optString("name"));
        put(o, "pic", hw.optString("pics"));
        if (r != null) {
            String pics = r.optString("pics");
            put(o, "pid", r.optString("pid"));
            put(o, "finishTime", r.optString("finishTime").isEmpty() ? r.optString("createTime").substring(0, 16) : r.optString("finishTime"));
            put(o, "createTime", r.optString("createTime"));
            put(o, "homeworkPic", pics);
            put(o, "picCount", String.valueOf(pics.isEmpty() ? 0 : pics.split(";").length));
            put(o, "comment", r.optString("comment"));
        } else {
            put(o, "pid", "");
            put(o, "finishTime", "");
            put(o, "createTime", "");
            put(o, "homeworkPic", "");
            put(o, "picCount", "0");
            put(o, "comment", "");
        }
        return o;
    }

    private JSONObject teachersHomework(Req req) {
        JSONObject hw = req.store.find("homeworks", "homeworkId", req.var("homeworkId"));
        if (hw == null || hw.optBoolean("deleted") || !hw.optString("classId").equals(req.var("classId"))
                || teacherMember(req.store, hw.optString("classId"), req.uid) == null) {
            return null;
        }
        return hw;
    }

    /** Who finished a homework: {"finishNum","unFinishNum","list":[Student...]} (finished first). */
    private Reply homeworkDetail(Req req) {
        JSONObject hw = teachersHomework(req);
        if (hw == null) {
            return Reply.error(404, "apis.homework.notfound", "作业已被删除");
        }
        JSONArray done = new JSONArray();
        JSONArray undone = new JSONArray();
        for (JSONObject child : students(req.store, hw.optString("classId"))) {
            JSONObject r = report(req.store, hw.optString("homeworkId"), child.optString("studentId"));
            (r == null ? undone : done).put(studentJson(req.store, hw, child, r));
        }
        JSONObject o = new JSONObject();
        put(o, "finishNum", done.length());
        put(o, "unFinishNum", undone.length());
        for (int i = 0; i < undone.length(); i++) {
            done.put(undone.opt(i));
        }
        put(o, "list", done);
        return Reply.json(o);
    }

    /** {"finishList":[Student...],"unFinishList":[Student...]} */
    private Reply homeworkReport(Req req) {
        JSONObject hw = teachersHomework(req);
        if (hw == null) {
            return Reply.error(404, "apis.homework.notfound", "作业已被删除");
        }
        JSONArray done = new JSONArray();
        JSONArray undone = new JSONArray();
        for (JSONObject child : students(req.store, hw.optString("classId"))) {
            JSONObject r = report(req.store, hw.optString("homeworkId"), child.optString("studentId"));
            (r == null ? undone : done).put(studentJson(req.store, hw, child, r));
        }
        JSONObject o = new JSONObject();
        put(o, "finishList", done);
        put(o, "unFinishList", undone);
        return Reply.json(o);
    }

    /**
     * One hand-in with its homework: {"type","stuHomeworkId","homeworkId"} ->
     * {"data":{"stuHomeworkDetail":{...},"homework":{...}}}; seen by the class's teachers and the
     * child's parent.
     */
    private Reply dialogue(Req req) {
        JSONObject body = req.json();
        JSONObject r = req.store.find("homeworkReports", "pid", body.optString("stuHomeworkId"));
        JSONObject hw = req.store.find("homeworks", "homeworkId", body.optString("homeworkId"));
        if (r == null || hw == null) {
            return Reply.error(404, "apis.homework.notfound", "作业不存在");
        }
        String classId = hw.optString("classId");
        boolean parent = false;
        for (JSONObject m : parentMembers(req.store, classId, req.uid)) {
            parent |= r.optString("studentId").equals(m.optString("studentId"));
        }
        if (!parent && teacherMember(req.store, classId, req.uid) == null) {
            return Reply.error(403, "apis.homework.notmember", "您不能查看该作业");
        }
        JSONObject d = new JSONObject();
        put(d, "p_class_id", classId);
        put(d, "p_create_time", r.optString("createTime"));
        put(d, "s_finish_time", r.optString("finishTime").isEmpty() ? r.optString("createTime") : r.optString("finishTime"));
        put(d, "s_comment", r.optString("comment"));
        put(d, "s_homework_pic", r.optString("pics"));
        put(d, "parentName", studentName(req.store, r.optString("studentId")) + "家长");
        put(d, "parentPic", avatar(req.store, r.optString("parentId")));
        put(d, "p_par_id", r.optString("parentId"));
        JSONObject h = new JSONObject();
        put(h, "className", className(req.store, classId));
        put(h, "finishTime", hw.optString("isNeedTime"));
        put(h, "finish_type", 1);
        put(h, "isUploadPic", hw.optString("isNeedPic"));
        put(h, "open", hw.optBoolean("open"));
        put(h, "p_id", hw.optString("homeworkId"));
        put(h, "teacherName", userName(req.store, hw.optString("teacherId")));
        put(h, "s_teacher_id", hw.optString("teacherId"));
        put(h, "teacher_img", avatar(req.store, hw.optString("teacherId")));
        put(h, "s_voicelength", hw.optString("voiceLength"));
        put(h, "s_voice", hw.optString("voice"));
        put(h, "subject_name", hw.optString("subjectName"));
        put(h, "s_comment", r.optString("comment"));
        put(h, "s_content", hw.optString("content"));
        put(h, "s_create_time", hw.optString("createTime"));
        put(h, "student_name", studentName(req.store, r.optString("studentId")));
        put(h, "s_pic1", hw.optString("pics"));
        put(h, "delete", hw.optBoolean("deleted") ? "-1" : "0");
        JSONObject data = new JSONObject();
        put(data, "stuHomeworkDetail", d);
        put(data, "homework", h);
        return Reply.data(data);
    }

    /** A teacher's reply to a hand-in (tests and the hand-in check screens read it as "comment"). */
    public static void replyToHandIn(Store store, String reportId, String comment) {
        synchronized (store) {
            JSONObject r = store.find("homeworkReports", "pid", reportId);
            if (r != null) {
                put(r, "comment", comment);
            }
        }
    }

    /********************************
     * Notices
     ********************************/

    static boolean noticeRead(JSONObject n, String uid) {
        return has(array(n, "reads"), uid);
    }

    static List<JSONObject> noticeComments(Store store, String noticeId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : store.findAll("noticeComments", "f_id", noticeId)) {
            if (!"1".equals(c.optString("s_isdel"))) {
                list.add(c);
            }
        }
        newestFirst(list, "s_create_time");
        return list;
    }

    static JSONObject commentJson(Store store, JSONObject c) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"f_id", "p_id", "s_content", "s_create_time", "s_critic_id", "s_shield", "s_shield_id"}) {
            put(o, key, c.optString(key));
        }
        put(o, "s_isdel", "0");
        put(o, "s_critic_name", userName(store, c.optString("s_critic_id")));
        put(o, "criticPic", avatar(store, c.optString("s_critic_id")));
        return o;
    }

    /** A notice as a row of the notice list (HomeworkInfo) for one viewer. */
    static JSONObject noticeJson(Store store, JSONObject n, String uid) {
        JSONObject o = new JSONObject();
        String classId = n.optString("classId");
        String author = n.optString("userId");
        JSONObject teacher = teacherMember(store, classId, author);
        put(o, "pid", n.optString("noticeId"));
        put(o, "noticId", n.optString("noticeId"));
        put(o, "sid", classId);
        put(o, "sName", className(store, classId));
        put(o, "noticeType", n.optString("noticeType", "0"));
        put(o, "noticContent", n.optString("content"));
        put(o, "noticCreateTime", n.optString("createTime"));
        put(o, "userId", author);
        put(o, "userName", userName(store, author));
        put(o, "userImgUrl", avatar(store, author));
        put(o, "subjectName", teacher == null ? "" : teacher.optString("subjectName"));
        put(o, "pic1", n.optString("pics"));
        put(o, "pic2", n.optString("pics"));
        put(o, "voiceUrl", n.optString("voice"));
        put(o, "voiceLength", n.optString("voiceLength"));
        put(o, "isTop", "0");
        put(o, "delete", n.optBoolean("deleted") ? "-1" : "0");
        int read = 0, unread = 0;
        for (JSONObject p : parents(store, classId)) {
            if (noticeRead(n, p.optString("userId"))) {
                read++;
            } else {
                unread++;
            }
        }
        put(o, "hasReadNum", read);
        put(o, "noReadNum", unread);
        boolean isParent = !parentMembers(store, classId, uid).isEmpty();
        put(o, "hasRead", isParent && !uid.equals(author) && !noticeRead(n, uid) ? "1" : "0");
        List<JSONObject> comments = noticeComments(store, n.optString("noticeId"));
        put(o, "criticNum", comments.size());
        JSONArray cs = new JSONArray();
        for (int i = 0; i < comments.size() && i < 6; i++) {
            cs.put(commentJson(store, comments.get(i)));
        }
        put(o, "classCommments", cs);
        return o;
    }

    private List<JSONObject> visibleNotices(Req req, JSONArray classIds) {
        List<String> mine = classesOf(req.store, req.uid);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : rows(req.store, "notices")) {
            String classId = n.optString("classId");
            if (n.optBoolean("deleted") || !mine.contains(classId)) {
                continue;
            }
            if (classIds != null && classIds.length() > 0 && !has(classIds, classId) && !req.uid.equals(n.optString("userId"))) {
                continue;
            }
            list.add(n);
        }
        newestFirst(list, "createTime");
        return list;
    }

    /**
     * {"slimit","elimit","createTime","schoolIds","classIds","openClassIds"} -> the notices of the
     * user's classes, newest first, older than createTime when it is given: {"data":[HomeworkInfo]}
     */
    private Reply searchNotices(Req req) {
        JSONObject body = req.json();
        String time = body.optString("createTime");
        int limit = limit(body.optString("elimit"), 10);
        JSONArray out = new JSONArray();
        for (JSONObject n : visibleNotices(req, body.optJSONArray("classIds"))) {
            if (!time.isEmpty() && n.optString("createTime").compareTo(time) >= 0) {
                continue;
            }
            if (out.length() < limit) {
                out.put(noticeJson(req.store, n, req.uid));
            }
        }
        return Reply.data(out);
    }

    /** {"type":"1","limit","createTime"} -> the notices newer than createTime. */
    private Reply searchNoticesNewer(Req req) {
        JSONObject body = req.json();
        String time = body.optString("createTime");
        int limit = limit(body.optString("limit"), 10);
        JSONArray out = new JSONArray();
        for (JSONObject n : visibleNotices(req, null)) {
            if (n.optString("createTime").compareTo(time) > 0 && out.length() < limit) {
                out.put(noticeJson(req.store, n, req.uid));
            }
        }
        return Reply.data(out);
    }

    /**
     * {"noticeId","noticeType","createTime","limit"} -> {"data":{notice, "classCriticBean":[...]}},
     * the comments newest first and older than createTime when it is given. A deleted notice has
     * delete "-1".
     */
    private Reply noticeDetail(Req req) {
        JSONObject body = req.json();
        JSONObject n = req.store.find("notices", "noticeId", body.optString("noticeId"));
        if (n == null || !isMember(req.store, n.optString("classId"), req.uid)) {
            return Reply.error(404, "apis.notice.notfound", "通知不存在");
        }
        JSONObject o = noticeJson(req.store, n, req.uid);
        String time = body.optString("createTime");
        int limit = limit(body.optString("limit"), 10);
        JSONArray cs = new JSONArray();
        for (JSONObject c : noticeComments(req.store, n.optString("noticeId"))) {
            if ((time.isEmpty() || c.optString("s_create_time").compareTo(time) < 0) && cs.length() < limit) {
                cs.put(commentJson(req.store, c));
            }
        }
        put(o, "classCriticBean", cs);
        return Reply.data(o);
    }

    /** {"noticeId","createTime","elimit"} -> [{"num":all comments,"comments":[older ones...]}] */
    private Reply noticeComments(Req req) {
        JSONObject body = req.json();
        String time = body.optString("createTime");
        int limit = limit(body.optString("elimit"), 10);
        List<JSONObject> all = noticeComments(req.store, body.optString("noticeId"));
        JSONArray cs = new JSONArray();
        for (JSONObject c : all) {
            if ((time.isEmpty() || c.optString("s_create_time").compareTo(time) < 0) && cs.length() < limit) {
                cs.put(commentJson(req.store, c));
            }
        }
        JSONObject o = new JSONObject();
        put(o, "num", all.size());
        put(o, "comments", cs);
        return Reply.json(new JSONArray().put(o));
    }

    /** {"noticeId","content","time"} -> {"success":{comment}}; empty text is refused. */
    private Reply addNoticeComment(Req req) {
        JSONObject body = req.json();
        JSONObject n = req.store.find("notices", "noticeId", body.optString("noticeId"));
        if (n == null || n.optBoolean("deleted") || !isMember(req.store, n.optString("classId"), req.uid)) {
            return Reply.error(404, "apis.notice.notfound", "通知不存在");
        }
        if (body.optString("content").trim().isEmpty()) {
            return Reply.error(400, "apis.notice.emptycomment", "评论内容为空");
        }
        JSONObject c = new JSONObject();
        put(c, "p_id", req.store.newId("ncomment"));
        put(c, "f_id", n.optString("noticeId"));
        put(c, "s_critic_id", req.uid);
        put(c, "s_content", body.optString("content"));
        put(c, "s_create_time", now());
        put(c, "s_shield", "0");
        put(c, "s_shield_id", "");
        put(c, "s_isdel", "0");
        req.store.table("noticeComments").put(c);
        HandlerHelpers.msgCentre(req.store, n.optString("userId"), req.uid, "6", body.optString("content"), "classid", n.optString("noticeType"), "eventsId", n.optString("noticeId"));
        return Reply.json(put(new JSONObject(), "success", commentJson(req.store, c)));
    }

    /**
     * Deletes a comment (its author or the notice's author), or, given a notice's id, the notice
     * (its author). -> {"success":0}; {"success":1} when it may not.
     */
    private Reply deleteNoticeComment(Req req) {
        String id = req.var("id");
        JSONObject n = req.store.find("notices", "noticeId", id);
        if (n != null) {
            if (!req.uid.equals(n.optString("userId"))) {
                return Reply.json(put(new JSONObject(), "success", 1));
            }
            put(n, "deleted", true);
            return success0();
        }
        JSONObject c = req.store.find("noticeComments", "p_id", id);
        if (c == null) {
            return Reply.json(put(new JSONObject(), "success", 1));
        }
        JSONObject notice = req.store.find("notices", "noticeId", c.optString("f_id"));
        if (!req.uid.equals(c.optString("s_critic_id")) && (notice == null || !req.uid.equals(notice.optString("userId")))) {
            return Reply.json(put(new JSONObject(), "success", 1));
        }
        put(c, "s_isdel", "1");
        return success0();
    }

    /** The notice's author shields ("1") a comment or lifts the shield ("0"). */
    private Reply shieldNoticeComment(Req req, String shield) {
        JSONObject c = req.store.find("noticeComments", "p_id", req.var("id"));
        JSONObject n = c == null ? null : req.store.find("notices", "noticeId", c.optString("f_id"));
        if (n == null || !req.uid.equals(n.optString("userId"))) {
            return Reply.error(403, "apis.notice.notowner", "只有发布者可以屏蔽评论");
        }
        put(c, "s_shield", shield);
        put(c, "s_shield_id", "1".equals(shield) ? req.uid : "");
        return ok();
    }

    /** A parent reads a notice -> {"success":0,"readNum","noReadNum"}. */
    private Reply readNotice(Req req) {
        JSONObject n = req.store.find("notices", "noticeId", req.var("noticeId"));
        if (n == null || !isMember(req.store, n.optString("classId"), req.uid)) {
            return Reply.json(put(new JSONObject(), "success", 1));
        }
        JSONArray reads = array(n, "reads");
        if (!has(reads, req.uid)) {
            reads.put(req.uid);
        }
        JSONObject row = noticeJson(req.store, n, req.uid);
        JSONObject o = new JSONObject();
        put(o, "success", 0);
        put(o, "readNum", row.optInt("hasReadNum"));
        put(o, "noReadNum", row.optInt("noReadNum"));
        return Reply.json(o);
    }

    /** The parents who have not read the notice: {"data":[NoticeStudent...]} (its author only). */
    private Reply noReadUsers(Req req) {
        JSONObject n = req.store.find("notices", "noticeId", req.var("noticeId"));
        if (n == null || !req.uid.equals(n.optString("userId"))) {
            return Reply.error(403, "apis.notice.notowner", "只有发布者可以查看未读名单");
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : parents(req.store, n.optString("classId"))) {
            String uid = p.optString("userId");
            if (noticeRead(n, uid)) {
                continue;
            }
            JSONObject u = req.store.user(uid);
            JSONObject o = new JSONObject();
            put(o, "userId", uid);
            put(o, "userName", u == null ? "" : u.optString("fullName"));
            put(o, "phone", u == null ? "" : u.optString("phoneNumber"));
            put(o, "relationName", "家长");
            put(o, "imgUrl", u == null ? "" : u.optString("userImageUrl"));
            put(o, "studentName", p.optString("studentName"));
            out.put(o);
        }
        return Reply.data(out);
    }

    /**
     * A teacher publishes a notice to classes taught: {"noticeInfo"|"content","noticeImage"|"pic",
     * "classIds","noticeVoice","noticeVoiceLength"}; open classes give noticeType "2".
     */
    private Reply createNotice(Req req) {
        JSONObject b = req.json();
        boolean open = req.path.contains("openclass");
        String content = b.has("noticeInfo") ? b.optString("noticeInfo") : b.optString("content");
        String pics = b.has("noticeImage") ? b.optString("noticeImage") : b.optString("pic");
        JSONArray classIds = b.optJSONArray("classIds");
        if (content.trim().isEmpty() && pics(pics).isEmpty() && b.optString("noticeVoice").isEmpty()) {
            return Reply.error(400, "apis.notice.empty", "通知内容不能为空");
        }
        if (classIds == null || classIds.length() == 0) {
            return Reply.error(400, "apis.notice.noclass", "请选择班级");
        }
        List<JSONObject> made = new ArrayList<>();
        for (int i = 0; i < classIds.length(); i++) {
            String classId = classIds.optString(i);
            if (!open && teacherMember(req.store, classId, req.uid) == null) {
                return Reply.error(403, "apis.notice.notteacher", "您不是该班级的老师");
            }
            JSONObject n = new JSONObject();
            put(n, "noticeId", req.store.newId("notice"));
            put(n, "classId", classId);
            put(n, "noticeType", open ? "2" : "0");
            put(n, "userId", req.uid);
            put(n, "content", content);
            put(n, "pics", pics(pics));
            put(n, "voice", b.optString("noticeVoice"));
            put(n, "voiceLength", b.optString("noticeVoiceLength"));
            put(n, "createTime", now());
            put(n, "reads", new JSONArray());
            put(n, "deleted", false);
            made.add(n);
        }
        for (JSONObject n : made) {
            req.store.table("notices").put(n);
        }
        return Reply.data(put(new JSONObject(), "noticeId", made.get(0).optString("noticeId")));
    }

    private Reply deleteNotice(Req req) {
        JSONObject n = req.store.find("notices", "noticeId", req.var("noticeId"));
        if (n == null || n.optBoolean("deleted")) {
            return Reply.error(404, "apis.notice.notfound", "通知不存在");
        }
        if (!req.uid.equals(n.optString("userId"))) {
            return Reply.error(403, "apis.notice.notowner", "不能删除别人的通知");
        }
        put(n, "deleted", true);
        return ok();
    }

    /********************************
     * Attendance
     ********************************/

    /** {"data":{"currentTime":"yyyy-MM-dd"}} */
    private Reply currentTime(Req req) {
        return Reply.data(put(new JSONObject(), "currentTime", today()));
    }

    /** The card records of one person on a day ("yyyy-MM-dd"), oldest first (AttendanceInfo). */
    static List<JSONObject> records(Store store, String userId, String schoolId, String day) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : store.findAll("attendance", "userId", userId)) {
            if (!schoolId.isEmpty() && !schoolId.equals(a.optString("schoolId"))) {
                continue;
            }
            if (!day(a.optInt("day")).equals(day)) {
                continue;
            }
            JSONObject o = new JSONObject();
            put(o, "id", userId);
            put(o, "userId", userId);
            put(o, "schoolId", a.optString("schoolId"));
            put(o, "type", a.optString("type"));
            put(o, "time", day + " " + a.optString("at"));
            put(o, "creator", a.optString("creator"));
            put(o, "descType", "");
            put(o, "userName", studentName(store, userId).isEmpty() ? userName(store, userId) : studentName(store, userId));
            list.add(o);
        }
        list.sort((x, y) -> x.optString("time").compareTo(y.optString("time")));
        return list;
    }

    /**
     * {"schoolStuMap":{schoolId:[studentId...]},"schoolTeacherMap":{schoolId:[userId...]},"time"}
     * -> the day's card records of the user's children and of the user: {"data":[AttendanceInfo]}
     */
    private Reply cardCheckInfo(Req req) {
        JSONObject body = req.json();
        String day = body.optString("time", today());
        JSONArray out = new JSONArray();
        for (String mapName : new String[]{"schoolStuMap", "schoolTeacherMap"}) {
            JSONObject map = body.optJSONObject(mapName);
            if (map == null) {
                continue;
            }
            for (java.util.Iterator<String> it = map.keys(); it.hasNext(); ) {
                String schoolId = it.next();
                JSONArray ids = map.optJSONArray(schoolId);
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    String id = ids.optString(i);
                    boolean allowed = id.equals(req.uid);
                    JSONObject child = req.store.find("children", "studentId", id);
                    allowed |= child != null && (has(child.optJSONArray("parentIds"), req.uid)
                            || teacherMember(req.store, child.optString("classId"), req.uid) != null);
                    if (!allowed) {
                        continue;
                    }
                    for (JSONObject o : records(req.store, id, schoolId, day)) {
                        out.put(o);
                    }
                }
            }
        }
        return Reply.data(out);
    }

    /** How a child did on a day: valid, notfind, late or tardy. */
    static String kind(List<JSONObject> records) {
        if (records.isEmpty()) {
            return "notfind";
        }
        String in = null, out = null;
        for (JSONObject r : records) {
            String at = r.optString("time").substring(11);
            if ("1".equals(r.optString("type")) && in == null) {
                in = at;
            }
            if ("0".equals(r.optString("type"))) {
                out = at;
            }
        }
        if (in != null && in.compareTo(LATE_AFTER) > 0) {
            return "late";
        }
        if (out != null && out.compareTo(EARLY_BEFORE) < 0) {
            return "tardy";
        }
        return "valid";
    }

    /**
     * {"time","schoolClassMap":{schoolId:[classId...]}} -> per class taught
     * {"data":[{"classId","schoolId","totalPerson","valid","notfind","late","tardy"}]}
     */
    private Reply cardTotals(Req req) {
        JSONObject body = req.json();
        String day = body.optString("time", today());
        JSONObject map = body.optJSONObject("schoolClassMap");
        JSONArray out = new JSONArray();
        for (java.util.Iterator<String> it = map == null ? Collections.<String>emptyIterator() : map.keys(); it.hasNext(); ) {
            String schoolId = it.next();
            JSONArray ids = map.optJSONArray(schoolId);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String classId = ids.optString(i);
                if (teacherMember(req.store, classId, req.uid) == null) {
                    continue;
                }
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (String k : new String[]{"valid", "notfind", "late", "tardy"}) {
                    counts.put(k, 0);
                }
                List<JSONObject> students = students(req.store, classId);
                for (JSONObject st : students) {
                    String k = kind(records(req.store, st.optString("studentId"), schoolId, day));
                    counts.put(k, counts.get(k) + 1);
                }
                JSONObject o = new JSONObject();
                put(o, "classId", classId);
                put(o, "schoolId", schoolId);
                put(o, "totalPerson", students.size());
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    put(o, e.getKey(), e.getValue());
                }
                out.put(o);
            }
        }
        return Reply.data(out);
    }

    /**
     * {"schoolId","classId","time"}, path type 0 all, 1 valid, 2 notfind, 3 late, 4 tardy -> the
     * class's children of that kind with their records: {"data":[AttendanceInfo...]}
     */
    private Reply checkInfo(Req req) {
        JSONObject body = req.json();
        String classId = body.optString("classId");
        String schoolId = body.optString("schoolId");
        String day = body.optString("time", today());
        if (teacherMember(req.store, classId, req.uid) == null) {
            return Reply.error(403, "apis.class.notteacher", "您不是该班级的老师");
        }
        String[] kinds = {"", "valid", "notfind", "late", "tardy"};
        int type = limit(req.var("type"), 0);
        JSONArray out = new JSONArray();
        for (JSONObject st : students(req.store, classId)) {
            String id = st.optString("studentId");
            List<JSONObject> records = records(req.store, id, schoolId, day);
            String k = kind(records);
            if (type > 0 && type < kinds.length && !kinds[type].equals(k)) {
                continue;
            }
            if (records.isEmpty()) {
                JSONObject o = new JSONObject();
                put(o, "id", id);
                put(o, "userId", id);
                put(o, "schoolId", schoolId);
                put(o, "userName", st.optString("name"));
                put(o, "type", "");
                put(o, "time", "");
                out.put(o);
            }
            for (JSONObject o : records) {
                out.put(o);
            }
        }
        return Reply.data(out);
    }

    /********************************
     * Scores
     ********************************/

    private boolean mayReadScores(Req req, String classId, String studentId) {
        JSONObject child = req.store.find("children", "studentId", studentId);
        return child != null && (has(child.optJSONArray("parentIds"), req.uid)
                || teacherMember(req.store, classId, req.uid) != null);
    }

    /**
     * {"s_class_uuid","s_stu_id","flag" ("-1" newest, "1" newer, "0" older than s_exam_time),
     * "s_exam_time"} -> a bare array [{"s_exam_time","s_exam_type","s_class_uuid"}], newest first.
     */
    private Reply examHistory(Req req) {
        JSONObject body = req.json();
        String classId = body.optString("s_class_uuid");
        String studentId = body.optString("s_stu_id");
        if (!mayReadScores(req, classId, studentId)) {
            return Reply.error(403, "apis.score.notparent", "这不是您的孩子");
        }
        String flag = body.optString("flag", "-1");
        String time = s(body.opt("s_exam_time"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : req.store.findAll("exams", "classId", classId)) {
            JSONObject scores = e.optJSONObject("scores");
            if (scores == null || !scores.has(studentId)) {
                continue;
            }
            if ("0".equals(flag) && !time.isEmpty() && e.optString("s_exam_time").compareTo(time) >= 0) {
                continue;
            }
            if ("1".equals(flag) && !time.isEmpty() && e.optString("s_exam_time").compareTo(time) <= 0) {
                continue;
            }
            list.add(e);
        }
        newestFirst(list, "s_exam_time");
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size() && out.length() < 10; i++) {
            JSONObject o = new JSONObject();
            put(o, "s_exam_time", list.get(i).optString("s_exam_time"));
            put(o, "s_exam_type", list.get(i).optString("s_exam_type"));
            put(o, "s_class_uuid", classId);
            out.put(o);
        }
        return Reply.json(out);
    }

    static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 10) / 10.0);
    }

    /**
     * {"s_class_uuid","s_exam_time","s_exam_type","s_stu_id"} -> {"data":{Exam}}: the child's
     * total and rank in the class, the class's size, average and highest total, and per subject
     * the score, average and highest ("list").
     */
    private Reply score(Req req) {
        JSONObject body = req.json();
        String classId = body.optString("s_class_uuid");
        String studentId = body.optString("s_stu_id");
        if (!mayReadScores(req, classId, studentId)) {
            return Reply.error(403, "apis.score.notparent", "这不是您的孩子");
        }
        JSONObject exam = null;
        for (JSONObject e : req.store.findAll("exams", "classId", classId)) {
            if (e.optString("s_exam_time").equals(body.optString("s_exam_time"))
                    && e.optString("s_exam_type").equals(body.optString("s_exam_type"))) {
                exam = e;
            }
        }
        JSONObject scores = exam == null ? null : exam.optJSONObject("scores");
        if (scores == null || !scores.has(studentId)) {
            return Reply.error(404, "apis.score.notfound", "没有这次考试的成绩");
        }
        JSONArray subjects = exam.optJSONArray("subjects");
        Map<String, Double> totals = new LinkedHashMap<>();
        for (java.util.Iterator<String> it = scores.keys(); it.hasNext(); ) {
            String st = it.next();
            JSONObject mine = scores.optJSONObject(st);
            double t = 0;
            for (int i = 0; i < subjects.length(); i++) {
                t += mine.optDouble(subjects.optString(i), 0);
            }
            totals.put(st, t);
        }
        double myTotal = totals.get(studentId);
        int rank = 1;
        double sum = 0, high = 0;
        for (double t : totals.values()) {
            if (t > myTotal) {
                rank++;
            }
            sum += t;
            high = Math.max(high, t);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < subjects.length(); i++) {
            String subject = subjects.optString(i);
            double subjectSum = 0, subjectHigh = 0;
            for (java.util.Iterator<String> it = scores.keys(); it.hasNext(); ) {
                double v = scores.optJSONObject(it.next()).optDouble(subject, 0);
                subjectSum += v;
                subjectHigh = Math.max(subjectHigh, v);
            }
            JSONObject o = new JSONObject();
            put(o, "subject", subject);
            put(o, "s_score", number(scores.optJSONObject(studentId).optDouble(subject, 0)));
            put(o, "s_ave_score", number(subjectSum / totals.size()));
            put(o, "s_high_score", number(subjectHigh));
            list.put(o);
        }
        JSONObject o = new JSONObject();
        put(o, "s_exam_time", exam.optString("s_exam_time"));
        put(o, "s_exam_type", exam.optString("s_exam_type"));
        put(o, "s_class_uuid", classId);
        put(o, "s_total_score", number(myTotal));
        put(o, "s_rank", String.valueOf(rank));
        put(o, "stunum", String.valueOf(totals.size()));
        put(o, "s_ave_score", number(sum / totals.size()));
        put(o, "s_high_score", number(high));
        put(o, "list", list);
        return Reply.data(o);
    }

    /********************************
     * The e-school page
     ********************************/

    /** html/eschool.html?schoolId=... : the school's page (introduction and its classes). */
    private Reply eschoolPage(Req req) {
        JSONObject school = req.store.find("schools", "schoolId", req.query.get("schoolId"));
        if (school == null) {
            return Reply.text(404, "text/html; charset=utf-8", "<html><body><p>学校不存在</p></body></html>");
        }
        StringBuilder classes = new StringBuilder();
        for (JSONObject c : req.store.findAll("classes", "schoolId", school.optString("schoolId"))) {
            classes.append("<li>").append(esc(c.optString("className"))).append("</li>");
        }
        String name = esc(school.optString("schoolName"));
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + "<h2>" + name + "</h2><p>" + esc(school.optString("intro")) + "</p>"
                + "<h3>班级</h3><ul>" + classes + "</ul></body></html>";
        return Reply.text(200, "text/html; charset=utf-8", html);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
