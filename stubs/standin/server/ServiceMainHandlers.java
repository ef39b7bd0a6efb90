// Server stand-in: stands in for the app's own server for the services of service/main and
// service/fragment: anti-lost notices, clues and comments (api/v2/users/{uid}/searchMissingSafe,
// missingSafe, missingSafe/types/4), the school menu (api/v2/menu/...), the details of a class
// dynamic's rewards (api/v2/classes/rewardEventsDetail), the e-learning safety QR code
// (api/v2/qrcode/safe), the apps of 更多 (api/v2/apkVersion, apkDownload), a child's safety
// reports (api/v2/peace/getCheckInfo) and the teacher's reply to a hand-in
// (api/v2/classes/homework/reply). Its data are the store's tables (seed.json): "missingSafe",
// "menus" (days relative to today) and "menuComments", "apps", "childChecks",
// "onlineSchoolManagers" and "safeQrcodes"; what users publish, comment, delete, allow and
// download is kept there. Answers carry the fields the app's parsing code reads.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static standin.server.HandlerHelpers.absolute;
import static standin.server.HandlerHelpers.avatar;
import static standin.server.HandlerHelpers.day;
import static standin.server.HandlerHelpers.now;
import static standin.server.HandlerHelpers.rows;
import static standin.server.HandlerHelpers.userName;
import static standin.server.Store.put;

public class ServiceMainHandlers implements StandInServer.Part {

    /** Missing-safe record types: a lost child's notice, a clue, a comment on a notice. */
    static final String LOST = "1", CLUE = "2", COMMENT = "3";
    /** A page of the anti-lost lists. */
    static final int PAGE = 10;
    /** A safety QR code is good for this many minutes after it was issued. */
    static final int QR_MINUTES = 10;

    @Override
    public void register(StandInServer.Routes r) {
        // anti-lost
        r.post("api/v2/users/{uid}/searchMissingSafe", true, this::searchMissingSafe);
        r.post("api/v2/users/{uid}/missingSafe", true, this::publishMissingSafe);
        r.post("api/v2/users/{uid}/missingSafe/types/4", true, this::deleteMissingSafe);

        // the school menu
        r.post("api/v2/menu/getCurrentDate", true, this::currentDate);
        r.post("api/v2/menu/getEveryDayMenuAndComments", true, this::menuAndComments);
        r.post("api/v2/menu/addMenuComment", true, this::addMenuComment);

        // rewards of a class dynamic
        r.post("api/v2/classes/rewardEventsDetail", true, this::rewardEventsDetail);

        // e-learning safety protection (no headers are sent)
        r.post("api/v2/qrcode/safe", false, this::qrcodeSafe);

        // the apps of 更多
        r.post("api/v2/apkVersion", true, this::apps);
        r.post("api/v2/apkDownload/{watchId}", true, this::apkDownload);

        // a child's safety reports
        r.post("api/v2/peace/getCheckInfo", true, this::checkInfo);

        // the teacher's reply to a hand-in
        r.post("api/v2/classes/homework/reply", true, this::homeworkReply);
    }

    /********************************
     * Helpers
     ********************************/

    static JSONObject copy(JSONObject row) {
        JSONObject o = new JSONObject();
        for (java.util.Iterator<String> it = row.keys(); it.hasNext(); ) {
            String key = it.next();
            put(o, key, row.opt(key));
        }
        return o;
    }

    static int number(String value, int dflt) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The user belongs to the class (as teacher or parent). */
    static boolean member(Store store, String classId, String uid) {
        JSONObject clazz = store.find("classes", "classId", classId);
        JSONArray members = clazz == null ? null : clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (uid.equals(members.optJSONObject(i).optString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /********************************
     * Anti-lost
     ********************************/

    /** A record as LostInfo / Clue read it, with the publisher's name and avatar. */
    private static JSONObject missingJson(Store store, JSONObject row) {
        JSONObject o = copy(row);
        put(o, "userName", userName(store, row.optString("userId")));
        put(o, "userImg", avatar(store, row.optString("userId")));
        return o;
    }

    /**
     * {"flag","index","userId","type","me","pid","provinceId","cityId","areaId"} ->
     * {"createTime","data":[...]}: type "1" the notices of lost children, "2" the clues, "3" the
     * comments on notice pid, "4" the clues given to notice pid; me "1" only the user's own; the
     * region ids filter when given. Newest (highest code) first, ten a page: flag "-1" the first
     * page, "1" those newer than index, "0" those older than index. createTime is when the user
     * last published a notice (there is none when the user never did).
     */
    private Reply searchMissingSafe(Req req) {
        JSONObject body = req.json();
        String type = body.optString("type");
        String pid = body.optString("pid");
        boolean me = "1".equals(body.optString("me"));
        String flag = body.optString("flag", "-1");
        int index = number(body.optString("index"), -1);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(req.store, "missingSafe")) {
            if (!"0".equals(row.optString("status"))) {
                continue;
            }
            String rowType = row.optString("type");
            if ("4".equals(type)) {
                if (!CLUE.equals(rowType) || !pid.equals(row.optString("pId"))) {
                    continue;
                }
            } else if (COMMENT.equals(type)) {
                if (!COMMENT.equals(rowType) || !pid.equals(row.optString("pId"))) {
                    continue;
                }
            } else if (!type.equals(rowType)) {
                continue;
            }
            if (me && !req.uid.equals(row.optString("userId"))) {
                continue;
            }
            if (!region(body, row)) {
                continue;
            }
            int code = number(row.optString("code"), 0);
            if ("1".equals(flag) && index >= 0 && code <= index) {
                continue;
            }
            if ("0".equals(flag) && index >= 0 && code >= index) {
                continue;
            }
            found.add(row);
        }
        found.sort((a, b) -> number(b.optString("code"), 0) - number(a.optString("code"), 0));
        JSONArray data = new JSONArray();
        for (int i = 0; i < found.size() && data.length() < PAGE; i++) {
            data.put(missingJson(req.store, found.get(i)));
        }
        JSONObject o = new JSONObject();
        String last = lastPublished(req.store, req.uid);
        if (last != null) {
            put(o, "createTime", last);
        }
        put(o, "data", data);
        return Reply.json(o);
    }

    private static boolean region(JSONObject body, JSONObject row) {
        for (String key : new String[]{"provinceId", "cityId", "areaId"}) {
            String want = body.optString(key);
            if (!want.isEmpty() && !want.equals(row.optString(key))) {
                return false;
            }
        }
        return true;
    }

    /** When the user last published a notice of a lost child, or null. */
    private static String lastPublished(Store store, String uid) {
        String last = null;
        for (JSONObject row : store.findAll("missingSafe", "userId", uid)) {
            if (LOST.equals(row.optString("type")) && "0".equals(row.optString("status"))
                    && (last == null || row.optString("createTime").compareTo(last) > 0)) {
                last = row.optString("createTime");
            }
        }
        return last;
    }

    /**
     * Publishes a notice (type "1"), a clue (type "2", for notice parentId or on its own) or a
     * comment (type "3", on notice parentId) -> {"data":{the record}}. A notice needs the child's
     * name, a clue or comment its content; a comment or a clue for a notice needs the notice.
     */
    private Reply publishMissingSafe(Req req) {
        JSONObject body = req.json();
        String type = body.optString("type");
        String parentId = body.optString("parentId");
        String content = body.optString("content").trim();
        if (!LOST.equals(type) && !CLUE.equals(type) && !COMMENT.equals(type)) {
            return Reply.error(400, "apis.missingsafe.type", "类型错误");
        }
        if (LOST.equals(type) && body.optString("childName").trim().isEmpty()) {
            return Reply.error(400, "apis.missingsafe.name", "请输入名字");
        }
        if (content.isEmpty()) {
            return Reply.error(400, "apis.missingsafe.content", "请输入内容");
        }
        JSONObject parent = null;
        if (!parentId.isEmpty() || COMMENT.equals(type)) {
            parent = req.store.find("missingSafe", "id", parentId);
            if (parent == null || !LOST.equals(parent.optString("type")) || !"0".equals(parent.optString("status"))) {
                return Reply.error(404, "apis.missingsafe.notfound", "该寻人信息已删除");
            }
        }
        int code = 0;
        for (JSONObject row : rows(req.store, "missingSafe")) {
            code = Math.max(code, number(row.optString("code"), 0));
        }
        String now = now();
        JSONObject row = new JSONObject();
        put(row, "id", req.store.newId("ms"));
        put(row, "code", String.valueOf(code + 1));
        put(row, "type", type);
        put(row, "pId", parent == null ? "" : parent.optString("id"));
        put(row, "userId", req.uid);
        put(row, "childName", body.optString("childName"));
        put(row, "childAge", body.optString("childAge"));
        put(row, "childSex", body.optString("childSex"));
        put(row, "missingTime", body.optString("missingTime"));
        put(row, "address", body.optString("address"));
        put(row, "provinceId", body.optString("provinceId"));
        put(row, "cityId", body.optString("cityId"));
        put(row, "areaId", body.optString("areaId"));
        put(row, "content", content);
        put(row, "picUrl", body.optString("pic"));
        put(row, "phone", body.optString("phone"));
        put(row, "contacts", body.optString("contacts"));
        put(row, "status", "0");
        put(row, "createTime", now);
        put(row, "updateTime", now);
        req.store.table("missingSafe").put(row);
        return Reply.data(missingJson(req.store, row));
    }

    /** {"id"}: the user deletes one of their own records (status "1") -> {"data":"success"}. */
    private Reply deleteMissingSafe(Req req) {
        JSONObject row = req.store.find("missingSafe", "id", req.json().optString("id"));
        if (row == null || !"0".equals(row.optString("status"))) {
            return Reply.error(404, "apis.missingsafe.notfound", "该信息已删除");
        }
        if (!req.uid.equals(row.optString("userId"))) {
            return Reply.error(403, "apis.missingsafe.notowner", "只能删除自己发布的信息");
        }
        put(row, "status", "1");
        put(row, "updateTime", now());
        return Reply.data("success");
    }

    /********************************
     * The school menu
     ********************************/

    /** {"date":"yyyy-MM-dd"}: the server's today. */
    private Reply currentDate(Req req) {
        JSONObject o = new JSONObject();
        put(o, "date", day(0));
        return Reply.json(o);
    }

    /** The class's menu of a date: the menus' "day" is the offset from today. */
    private static JSONObject menu(Store store, String classId, String date) {
        for (JSONObject m : store.findAll("menus", "classId", classId)) {
            if (date.equals(day(m.optInt("day")))) {
                return m;
            }
        }
        return null;
    }

    /**
     * {"classId","useDate"} -> {"menu":{breakfast, breakfastPlus, lunch, lunchPlus, dinner,
     * dinnerPlus, description, id}, "comments":[{content, s_user_name, s_url, reply, uid}]}; no
     * menu that day: {"comments":[]}. Only the class's members see it.
     */
    private Reply menuAndComments(Req req) {
        JSONObject body = req.json();
        String classId = body.optString("classId");
        if (!member(req.store, classId, req.uid)) {
            return Reply.error(403, "apis.menu.notmember", "您不是该班级成员");
        }
        JSONObject o = new JSONObject();
        JSONArray comments = new JSONArray();
        JSONObject m = menu(req.store, classId, body.optString("useDate"));
        if (m != null) {
            JSONObject menu = new JSONObject();
            for (String key : new String[]{"breakfast", "breakfastPlus", "lunch", "lunchPlus", "dinner",
                    "dinnerPlus", "description", "id"}) {
                put(menu, key, m.optString(key));
            }
            put(o, "menu", menu);
            for (JSONObject c : req.store.findAll("menuComments", "mid", m.optString("id"))) {
                JSONObject comment = new JSONObject();
                put(comment, "content", c.optString("content"));
                put(comment, "s_user_name", userName(req.store, c.optString("uid")));
                put(comment, "s_url", avatar(req.store, c.optString("uid")));
                put(comment, "reply", c.optString("reply"));
                put(comment, "uid", c.optString("uid"));
                comments.put(comment);
            }
        }
        put(o, "comments", comments);
        return Reply.json(o);
    }

    /** {"mid","content"}: a member of the menu's class comments on it -> {"data":"success"}. */
    private Reply addMenuComment(Req req) {
        JSONObject body = req.json();
        JSONObject m = req.store.find("menus", "id", body.optString("mid"));
        String content = body.optString("content").trim();
        if (m == null) {
            return Reply.error(404, "apis.menu.notfound", "菜谱不存在");
        }
        if (!member(req.store, m.optString("classId"), req.uid)) {
            return Reply.error(403, "apis.menu.notmember", "您不是该班级成员");
        }
        if (content.isEmpty()) {
            return Reply.error(400, "apis.menu.empty", "请输入评论内容");
        }
        JSONObject c = new JSONObject();
        put(c, "id", req.store.newId("mc"));
        put(c, "mid", m.optString("id"));
        put(c, "uid", req.uid);
        put(c, "content", content);
        put(c, "reply", "");
        put(c, "createTime", now());
        req.store.table("menuComments").put(c);
        return Reply.data("success");
    }

    /********************************
     * Rewards of a class dynamic
     ********************************/

    /**
     * {"rewardType","eventId","acceptUserId","createTime","limit"} -> {"code":"000000","data":[...]}:
     * who rewarded the dynamic, newest first, those older than createTime when it is given.
     * rewardType "1" the red packets {createTime, headPic, point, userName, userId}; else the
     * gifts that acceptUserId received for it, as gift rows {sendTime, accessUserName, count, id,
     * productId, productPic, productName, productPrice, sendUserName, isGive, isSell, status,
     * productPid} (productPid is the received gift that exChangeToScore takes). The rewards are
     * those posted to api/v2/eventsReward that the dynamic counts among its givers.
     */
    private Reply rewardEventsDetail(Req req) {
        JSONObject body = req.json();
        String eventId = body.optString("eventId");
        String to = body.optString("acceptUserId");
        boolean redPacket = "1".equals(body.optString("rewardType"));
        String before = body.optString("createTime");
        int limit = number(body.optString("limit"), PAGE);
        JSONObject event = req.store.find("classEvents", "eventId", eventId);
        List<JSONObject> out = new ArrayList<>();
        if (event != null) {
            JSONArray givers = event.optJSONArray(redPacket ? "scoreGivers" : "giftGivers");
            List<String> used = new ArrayList<>();
            for (JSONObject post : req.store.posts()) {
                if (!"api/v2/eventsReward".equals(post.optString("path"))) {
                    continue;
                }
                JSONObject reward;
                try {
                    reward = new JSONObject(post.optString("body"));
                } catch (Exception e) {
                    continue;
                }
                String from = post.optString("uid");
                if (!eventId.equals(reward.optString("eventId")) || !to.equals(reward.optString("acceptUserId"))
                        || redPacket != (reward.optInt("rewardType") == 1) || !StartHandlers.contains(givers, from)) {
                    continue;
                }
                if (redPacket) {
                    JSONObject o = new JSONObject();
                    put(o, "createTime", scoreTime(req.store, to, reward.optInt("point"), used));
                    put(o, "headPic", avatar(req.store, from));
                    put(o, "point", String.valueOf(reward.optInt("point")));
                    put(o, "userName", userName(req.store, from));
                    put(o, "userId", from);
                    out.add(o);
                } else {
                    JSONObject received = receivedGift(req.store, to, userName(req.store, from),
                            reward.optString("gift"), reward.optInt("count"), used);
                    if (received != null) {
                        JSONObject o = new JSONObject();
                        put(o, "sendTime", received.optString("createTime"));
                        put(o, "createTime", received.optString("createTime"));
                        put(o, "accessUserName", userName(req.store, to));
                        put(o, "count", received.optInt("count"));
                        put(o, "id", received.optString("id"));
                        put(o, "productId", received.optString("productId"));
                        put(o, "productPic", received.optString("productImgs"));
                        put(o, "productName", received.optString("productName"));
                        put(o, "productPrice", received.optInt("productPrice"));
                        put(o, "sendUserName", received.optString("sendUserName"));
                        put(o, "isGive", received.optString("isGive"));
                        put(o, "isSell", received.optString("isSell"));
                        put(o, "status", String.valueOf(received.optInt("status")));
                        put(o, "productPid", received.optString("id"));
                        out.add(o);
                    }
                }
            }
        }
        out.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        JSONArray data = new JSONArray();
        for (JSONObject o : out) {
            if (data.length() < limit && (before.isEmpty() || o.optString("createTime").compareTo(before) < 0)) {
                data.put(o);
            }
        }
        JSONObject o = new JSONObject();
        put(o, "code", "000000");
        put(o, "data", data);
        return Reply.json(o);
    }

    /** When the receiver got this red packet: their next unused "收到红包" score of that point. */
    private static String scoreTime(Store store, String to, int point, List<String> used) {
        for (JSONObject d : store.findAll("scoreDetails", "userId", to)) {
            if (d.optInt("point") == point && "收到红包".equals(d.optString("typeName")) && !used.contains(d.optString("id"))) {
                used.add(d.optString("id"));
                return d.optString("createTime");
            }
        }
        return now();
    }

    /** The receiver's next unused received gift from this sender of the given gift's product. */
    private static JSONObject receivedGift(Store store, String to, String senderName, String giftId, int count, List<String> used) {
        JSONObject given = store.find("userGifts", "id", giftId);
        String productId = given == null ? "" : given.optString("productId");
        for (JSONObject g : store.findAll("userGifts", "userId", to)) {
            if (MyselfHandlers.GIFT_RECEIVED.equals(g.optString("type")) && senderName.equals(g.optString("sendUserName"))
                    && productId.equals(g.optString("productId")) && !used.contains(g.optString("id"))) {
                used.add(g.optString("id"));
                return g;
            }
        }
        return null;
    }

    /********************************
     * E-learning safety protection
     ********************************/

    /** Tests: the 学堂 account issues a safety QR code for a type ("5" 群发消息, "6" 提现); its code. */
    public static String issueSafeQrcode(Store store, String pid, String type) {
        synchronized (store) {
            JSONObject q = new JSONObject();
            put(q, "code", store.newId("qr"));
            put(q, "pid", pid);
            put(q, "type", type);
            put(q, "time", now());
            put(q, "status", "0");
            store.table("safeQrcodes").put(q);
            return q.optString("code");
        }
    }

    /**
     * {"pid","type","accessToken","xiaoxincode","time"} -> {"errorCode":"noerror"}: the account's
     * manager allows the operation; "105" the scanning user is not the account's manager; "107"
     * the code is unknown, used or older than QR_MINUTES.
     */
    private Reply qrcodeSafe(Req req) {
        JSONObject body = req.json();
        JSONObject q = req.store.find("safeQrcodes", "code", body.optString("accessToken"));
        JSONObject o = new JSONObject();
        if (q == null || !"0".equals(q.optString("status")) || !q.optString("pid").equals(body.optString("pid"))
                || !q.optString("type").equals(body.optString("type")) || expired(q.optString("time"))) {
            put(o, "errorCode", "107");
            return Reply.json(o);
        }
        JSONObject manager = req.store.find("onlineSchoolManagers", "pid", q.optString("pid"));
        if (manager == null || !manager.optString("xxCode").equals(body.optString("xiaoxincode"))) {
            put(o, "errorCode", "105");
            return Reply.json(o);
        }
        put(q, "status", "1");
        put(q, "allowTime", now());
        put(o, "errorCode", "noerror");
        return Reply.json(o);
    }

    private static boolean expired(String time) {
        try {
            Date issued = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            return System.currentTimeMillis() - issued.getTime() > QR_MINUTES * 60 * 1000L;
        } catch (Exception e) {
            return true;
        }
    }

    /********************************
     * The apps of 更多
     ********************************/

    /** {"data":[Watch...]}: the apps to install, apkUrl on this server. */
    private Reply apps(Req req) {
        JSONArray data = new JSONArray();
        for (JSONObject app : rows(req.store, "apps")) {
            JSONObject o = copy(app);
            put(o, "apkUrl", absolute(req.store, app.optString("apkUrl")));
            data.put(o);
        }
        return Reply.data(data);
    }

    /** The app was downloaded once more -> {"data":"success"}. */
    private Reply apkDownload(Req req) {
        for (JSONObject app : rows(req.store, "apps")) {
            if (req.var("watchId").equals(app.optString("watchId"))) {
                put(app, "downloadNum", app.optInt("downloadNum") + 1);
                return Reply.data("success");
            }
        }
        return Reply.error(404, "apis.apk.notfound", "应用不存在");
    }

    /********************************
     * A child's safety reports
     ********************************/

    /**
     * {"id":studentId,"time"} -> {"list":[{image, remark, time}]}: the child's safety reports,
     * newest first, ten a page, those older than time when it is given; for the child's parents.
     */
    private Reply checkInfo(Req req) {
        JSONObject body = req.json();
        JSONObject child = req.store.find("children", "studentId", body.optString("id"));
        if (child == null || !StartHandlers.contains(child.optJSONArray("parentIds"), req.uid)) {
            return Reply.error(403, "apis.child.notparent", "您不是该孩子的家长");
        }
        String before = body.optString("time");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : req.store.findAll("childChecks", "studentId", child.optString("studentId"))) {
            if (before.isEmpty() || c.optString("time").compareTo(before) < 0) {
                found.add(c);
            }
        }
        found.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && list.length() < PAGE; i++) {
            JSONObject c = found.get(i);
            JSONObject o = new JSONObject();
            put(o, "image", c.optString("image"));
            put(o, "remark", c.optString("remark"));
            put(o, "time", c.optString("time"));
            list.put(o);
        }
        JSONObject o = new JSONObject();
        put(o, "list", list);
        return Reply.json(o);
    }

    /********************************
     * The teacher's reply to a hand-in
     ********************************/

    /**
     * {"type","stuHomeworkId","homeworkId","comment"}: a teacher of the homework's class writes
     * the comment on a child's hand-in (homeworkReports, as homework/dialogue shows it) ->
     * {"data":"success"}.
     */
    private Reply homeworkReply(Req req) {
        JSONObject body = req.json();
        JSONObject report = req.store.find("homeworkReports", "pid", body.optString("stuHomeworkId"));
        JSONObject homework = req.store.find("homeworks", "homeworkId", body.optString("homeworkId"));
        String comment = body.optString("comment").trim();
        if (report == null || homework == null || !homework.optString("homeworkId").equals(report.optString("homeworkId"))) {
            return Reply.error(404, "apis.homework.notfound", "作业不存在");
        }
        if (!isTeacher(req.store, homework.optString("classId"), req.uid)) {
            return Reply.error(403, "apis.homework.notteacher", "只有老师可以回复");
        }
        if (comment.isEmpty()) {
            return Reply.error(400, "apis.homework.empty", "请输入回复内容");
        }
        put(report, "comment", comment);
        HandlerHelpers.msgCentre(req.store, report.optString("parentId"), req.uid, "5", comment, "classid", body.optString("type"), "eventsId", report.optString("pid"), "questionId", homework.optString("homeworkId"));
        return Reply.data("success");
    }

    private static boolean isTeacher(Store store, String classId, String uid) {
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
}
