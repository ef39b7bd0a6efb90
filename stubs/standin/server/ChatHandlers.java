// Server stand-in: stands in for the app's own servers. The chat part: a class's members and who
// of them may chat, muting members (the backend also mutes them in the class's group of the
// messaging service), finding a user by phone number, which phone book numbers have accounts,
// the schools a user follows, and the message centre. It also imports the seed's users, classes
// (as "Public" groups) and friends into the in-memory messaging service, as the backend keeps
// the two in step.
package standin.server;

import com.tencent.imsdk.IMStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import static standin.server.Store.put;

public class ChatHandlers implements StandInServer.Part {

    /** A mute lasts this long (seconds) until it is lifted. */
    static final long MUTE_SECONDS = 10L * 365 * 24 * 3600;

    @Override
    public void register(StandInServer.Routes r) {
        r.get("api/v2/classes/{classId}/members", true, this::members);
        r.post("api/v2/user/isChat/{classId}/{flag}", true, this::isChat);
        r.get("api/v2/users/{uid}/friends/{phone}", true, this::userByPhone);
        r.post("api/v2/users/phonebook", true, this::phonebook);
        r.get("v1/getSubAccount/{userId}", true, this::followedSchools);
        r.post("api/v2/newCenterInfo", true, this::messageCentre);
        importToMessaging(Store.load());
    }

    /**
     * Puts the seed's users (nickname fullName, face userImageUrl, custom code and site), classes
     * (groups of type "Public" owned by their head teacher, with their members; muted members
     * muted) and the "imFriends" pairs into the messaging service.
     */
    public static void importToMessaging(Store store) {
        JSONArray users = store.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            String id = u.optString("userId");
            IMStandIn.addUser(id, u.optString("fullName"), u.optString("userImageUrl"));
            IMStandIn.setCustomInfo(id, "Tag_Profile_Custom_Code", u.optString("xxCode"));
            IMStandIn.setCustomInfo(id, "Tag_Profile_Custom_Site",
                    u.optString("provinceName") + u.optString("cityName") + u.optString("districtName"));
        }
        JSONArray classes = store.table("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.optJSONObject(i);
            JSONArray members = c.optJSONArray("members");
            String owner = null;
            for (int j = 0; members != null && j < members.length(); j++) {
                JSONObject m = members.optJSONObject(j);
                if ("教师".equals(m.optString("role")) && (owner == null || "true".equals(m.optString("owner")))) {
                    owner = m.optString("userId");
                }
            }
            if (owner == null || members == null) {
                continue;
            }
            String[] ids = new String[members.length()];
            for (int j = 0; j < members.length(); j++) {
                ids[j] = members.optJSONObject(j).optString("userId");
            }
            String classId = c.optString("classId");
            IMStandIn.createGroup(classId, c.optString("className"), "Public", owner, ids);
            for (int j = 0; j < members.length(); j++) {
                JSONObject m = members.optJSONObject(j);
                if (m.optInt("isChat", 1) == -1) {
                    IMStandIn.setSilence(classId, m.optString("userId"), MUTE_SECONDS);
                }
            }
        }
        JSONArray friends = store.table("imFriends");
        for (int i = 0; i < friends.length(); i++) {
            JSONArray pair = friends.optJSONArray(i);
            if (pair != null && pair.length() == 2) {
                IMStandIn.makeFriends(pair.optString(0), pair.optString(1));
            }
        }
    }

    private static boolean isTeacherOf(JSONObject clazz, String uid) {
        JSONArray members = clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (uid.equals(m.optString("userId")) && "教师".equals(m.optString("role"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMemberOf(JSONObject clazz, String uid) {
        JSONArray members = clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (uid.equals(members.optJSONObject(i).optString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** A user as a member list or phone book shows it: registered "1" or "0". */
    private static JSONObject userRow(JSONObject user) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"userId", "fullName", "userName", "userImageUrl", "phoneNumber", "xxCode",
                "pinyin", "provinceName", "cityName", "districtName"}) {
            put(o, key, user.optString(key));
        }
        put(o, "registered", "false".equals(user.optString("registered")) ? "0" : "1");
        return o;
    }

    /**
     * {"data":[member...]}: each member of the class (a parent once a child) with role "教师" or
     * "家长", studentName, isChat (-1 muted, 1 may chat). Only the class's members may ask.
     */
    private Reply members(Req req) {
        JSONObject clazz = req.store.find("classes", "classId", req.var("classId"));
        if (clazz == null) {
            return Reply.error(404, "apis.class.notfound", "班级不存在");
        }
        if (!isMemberOf(clazz, req.uid)) {
            return Reply.error(403, "apis.class.notmember", "你不是该班级的成员");
        }
        JSONArray out = new JSONArray();
        JSONArray members = clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            JSONObject user = req.store.user(m.optString("userId"));
            if (user == null) {
                continue;
            }
            JSONObject o = userRow(user);
            put(o, "role", m.optString("role"));
            put(o, "studentName", m.optString("studentName"));
            put(o, "subjectName", m.optString("subjectName"));
            // a teacher's subjects, which GroupMemsAdapter shows as "<totalRole>老师"
            put(o, "totalRole", "教师".equals(m.optString("role")) ? m.optString("subjectName") : "");
            put(o, "isChat", m.optInt("isChat", 1));
            out.put(o);
        }
        return Reply.data(out);
    }

    /**
     * {"uids":[userId...]} -> the class's members get isChat = flag (-1 mute, 1 may chat), and are
     * muted or unmuted in the class's group. Only a teacher of the class may do it.
     */
    private Reply isChat(Req req) {
        JSONObject clazz = req.store.find("classes", "classId", req.var("classId"));
        if (clazz == null) {
            return Reply.error(404, "apis.class.notfound", "班级不存在");
        }
        if (!isTeacherOf(clazz, req.uid)) {
            return Reply.error(403, "apis.class.notteacher", "只有老师可以设置禁言");
        }
        int flag;
        try {
            flag = Integer.parseInt(req.var("flag"));
        } catch (NumberFormatException e) {
            return Reply.error(400, "apis.ischat.flag", "参数错误");
        }
        JSONArray uids = req.json().optJSONArray("uids");
        JSONArray members = clazz.optJSONArray("members");
        for (int i = 0; uids != null && i < uids.length(); i++) {
            String uid = uids.optString(i);
            for (int j = 0; members != null && j < members.length(); j++) {
                JSONObject m = members.optJSONObject(j);
                if (uid.equals(m.optString("userId")) && !"教师".equals(m.optString("role"))) {
                    put(m, "isChat", flag);
                    IMStandIn.setSilence(clazz.optString("classId"), uid, flag == -1 ? MUTE_SECONDS : 0);
                }
            }
        }
        return Reply.data("ok");
    }

    /** {"data":{"userId":...}} for a registered user with this phone number, else 404. */
    private Reply userByPhone(Req req) {
        JSONObject user = req.store.userByPhone(req.var("phone"));
        if (user == null || "false".equals(user.optString("registered"))) {
            return Reply.error(404, "apis.user.notfound", "No valid user was found.");
        }
        JSONObject o = new JSONObject();
        put(o, "userId", user.optString("userId"));
        return Reply.data(o);
    }

    /** {"friendIds":[phone...]} -> {"data":[user...]}: the registered users with those numbers. */
    private Reply phonebook(Req req) {
        JSONArray phones = req.json().optJSONArray("friendIds");
        JSONArray out = new JSONArray();
        for (int i = 0; phones != null && i < phones.length(); i++) {
            JSONObject user = req.store.userByPhone(phones.optString(i));
            if (user != null && !"false".equals(user.optString("registered"))
                    && !user.optString("userId").equals(req.uid)) {
                out.put(userRow(user));
            }
        }
        return Reply.data(out);
    }

    /**
     * {"data":[online school...]}: the schools the user follows, isFollow as the asker sees it,
     * s_img a full address.
     */
    private Reply followedSchools(Req req) {
        String userId = req.var("userId");
        JSONArray out = new JSONArray();
        JSONArray schools = req.store.table("onlineSchools");
        for (int i = 0; i < schools.length(); i++) {
            JSONObject s = schools.optJSONObject(i);
            if (StartHandlers.contains(s.optJSONArray("followers"), userId)) {
                JSONObject o = new JSONObject();
                for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!key.equals("followers")) {
                        put(o, key, s.opt(key));
                    }
                }
                put(o, "isFollow", StartHandlers.contains(s.optJSONArray("followers"), req.uid) ? "-1" : "1");
                // the profile's school grid loads s_img as it is, so it gets the server's address
                if (o.optString("s_img").startsWith("/")) {
                    put(o, "s_img", "http://" + req.store.host() + o.optString("s_img"));
                }
                out.put(o);
            }
        }
        return Reply.data(out);
    }

    /**
     * {"flag","pageFrom","pageSize"} -> {"data":[message...]}: the user's message centre
     * ("msgCenter" rows whose toUserId is the user), newest first, pageSize from pageFrom.
     */
    private Reply messageCentre(Req req) {
        JSONObject body = req.json();
        int from = body.optInt("pageFrom", 0);
        int size = body.optInt("pageSize", 10);
        JSONArray mine = new JSONArray();
        JSONArray rows = req.store.table("msgCenter");
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (req.uid.equals(row.optString("toUserId"))) {
                JSONObject o = new JSONObject();
                for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!key.equals("toUserId")) {
                        put(o, key, row.opt(key));
                    }
                }
                mine.put(o);
            }
        }
        return Reply.data(StartHandlers.page(mine, from, size));
    }
}
