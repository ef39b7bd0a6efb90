// Server stand-in: stands in for the app's own servers. The start part: login, register, SMS
// codes, passwords, user info, version, startup info, adverts, system parameters, provinces,
// news and their pages, and the subscribed online schools read at login.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static standin.server.HandlerHelpers.absolute;
import static standin.server.HandlerHelpers.now;
import static standin.server.Store.put;

public class StartHandlers implements StandInServer.Part {

    @Override
    public void register(StandInServer.Routes r) {
        // before "api/v2/users/{uid}"
        r.post("api/v2/users/tokens", false, this::login);
        r.post("api/v2/users", false, this::registerUser);
        r.post("api/v2/existedusers", false, this::registerExisted);
        r.get("api/v2/phones/{phone}", false, this::phone);
        r.get("api/v2/users/{uid}/phones/{phone}/code", false, this::smsCode);
        r.get("api/v2/users/{uid}/phones/{phone}/audio", false, this::smsCode);
        r.add("PUT", "api/v2/users/{uid}/password", false, this::password);
        r.get("api/v2/users/{uid}", true, this::userInfo);
        r.add("PUT", "api/v2/users/{uid}", true, this::updateUser);
        r.post("api/v2/users/{uid}/searchFriends", true, this::searchFriends);

        r.get("api/v2/latestversion", false, req -> Reply.data(whole(req.store, req.store.object("version"), "versionUrl")));
        r.get("api/v2/startinfo", false, req -> Reply.data(whole(req.store, req.store.object("startInfo"), "url")));
        r.get("api/v2/activity/getAdvertisement/{type}", false, this::advertisement);
        r.get("api/v2/sysParam", false, req -> Reply.data(req.store.table("sysParams")));
        r.get("api/v2/provinces", false, this::provinces);
        r.get("api/v2/provinces/{p}/cities", false, this::cities);
        r.get("api/v2/provinces/{p}/cities/{c}/districts", false, this::districts);

        r.post("api/v2/schools/searchads", true, this::searchAds);
        r.post("api/v2/schools/searchnews", true, this::searchNews);
        r.add("PUT", "api/v2/news/{code}/browsetimes", true, this::browseTimes);
        r.get("news/{code}", false, this::newsPage);
        r.post("v1/searchPage", true, this::searchPage);
    }

    /********************************
     * The user as the app reads it (JsonUtil.parseUser / parseClazz)
     ********************************/

    /**
     * A user's answer: its fields without the password, its classes as parent (parentInfos), as
     * teacher (teacherInfos), as head teacher (teacherOwnerInfo), its schools as principal
     * (schoolInfo), openClazz, and isClassOwner / isSchoolOwner "1" or "0".
     */
    public static JSONObject userJson(Store store, JSONObject user) {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = user.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("password")) {
                put(o, key, user.opt(key));
            }
        }
        String uid = user.optString("userId");
        JSONArray parentInfos = new JSONArray();
        JSONArray teacherInfos = new JSONArray();
        JSONArray ownerInfos = new JSONArray();
        JSONArray schoolInfo = new JSONArray();
        JSONArray classes = store.table("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject clazz = classes.optJSONObject(i);
            JSONArray members = clazz.optJSONArray("members");
            for (int j = 0; members != null && j < members.length(); j++) {
                JSONObject member = members.optJSONObject(j);
                if (!uid.equals(member.optString("userId"))) {
                    continue;
                }
                JSONObject c = clazzJson(store, clazz, member);
                if ("教师".equals(member.optString("role"))) {
                    teacherInfos.put(c);
                    if ("true".equals(member.optString("owner"))) {
                        ownerInfos.put(c);
                    }
                } else {
                    parentInfos.put(c);
                }
            }
        }
        JSONArray schools = store.table("schools");
        for (int i = 0; i < schools.length(); i++) {
            JSONObject school = schools.optJSONObject(i);
            if (contains(school.optJSONArray("ownerIds"), uid)) {
                JSONObject c = new JSONObject();
                put(c, "classId", "");
                put(c, "schoolId", school.optString("schoolId"));
                put(c, "schoolName", school.optString("schoolName"));
                put(c, "role", "校长");
                put(c, "owner", "school");
                put(c, "schoolIPAndPort", school.optString("schoolIPAndPort"));
                schoolInfo.put(c);
            }
        }
        put(o, "parentInfos", parentInfos);
        put(o, "teacherInfos", teacherInfos);
        put(o, "teacherOwnerInfo", ownerInfos);
        put(o, "schoolInfo", schoolInfo);
        put(o, "openClazz", new JSONArray());
        put(o, "isClassOwner", ownerInfos.length() > 0 ? "1" : "0");
        put(o, "isSchoolOwner", schoolInfo.length() > 0 ? "1" : "0");
        return o;
    }

    /** One class of a member, with the names JsonUtil.parseClazz reads. */
    public static JSONObject clazzJson(Store store, JSONObject clazz, JSONObject member) {
        JSONObject c = new JSONObject();
        for (String key : new String[]{"classId", "className", "schoolId", "schoolName", "blocked", "chatFun",
                "sendFun", "schoolIPAndPort", "address", "eXiaoYuanUrl"}) {
            put(c, key, clazz.optString(key));
        }
        for (String key : new String[]{"role", "subjectId", "subjectName", "studentId", "studentName"}) {
            put(c, key, member.optString(key));
        }
        put(c, "owner", member.optString("owner", "false"));
        JSONObject child = store.find("children", "studentId", member.optString("studentId"));
        put(c, "academicCode", child == null ? "" : child.optString("academicCode"));
        put(c, "cardNumber", child == null ? "" : child.optString("cardNumber"));
        return c;
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /********************************
     * Login and register
     ********************************/

    /** {"phoneNumber","password",...} -> {"data":{user, "accessToken", "time"}}; a refusal is 404. */
    private Reply login(Req req) {
        JSONObject body = req.json();
        JSONObject user = req.store.userByPhone(body.optString("phoneNumber"));
        if (user == null || "false".equals(user.optString("registered"))
                || user.optString("password").isEmpty()
                || !user.optString("password").equals(body.optString("password"))) {
            return Reply.error(404, "apis.user.notfound", "用户名密码错误");
        }
        JSONObject o = userJson(req.store, user);
        put(o, "accessToken", req.store.newToken(user.optString("userId")));
        put(o, "time", now());
        return Reply.data(o);
    }

    /** Is the phone registered? {"data":{"registered","existed","userId"}}; a new phone gets an id. */
    private Reply phone(Req req) {
        JSONObject user = req.store.userByPhone(req.var("phone"));
        JSONObject o = new JSONObject();
        put(o, "registered", user != null && !"false".equals(user.optString("registered")) ? "true" : "false");
        put(o, "existed", user != null ? "true" : "false");
        put(o, "userId", user != null ? user.optString("userId") : req.store.newId("u"));
        return Reply.data(o);
    }

    /** Sends an SMS (or voice) code: kept in the store, printed in the log, answered to the app. */
    private Reply smsCode(Req req) {
        String phone = req.var("phone");
        JSONObject o = new JSONObject();
        put(o, "code", req.store.sendSmsCode(phone));
        put(o, "userId", req.var("uid"));
        return Reply.data(o);
    }

    private static boolean codeMatches(Store store, String phone, String code) {
        String sent = store.smsCode(phone);
        return sent != null && sent.equals(code);
    }

    /** New user: {"userId","fullName","password","verifyCode","phoneNumber","provinceId","cityId","districtId"}. */
    private Reply registerUser(Req req) {
        JSONObject body = req.json();
        String phone = body.optString("phoneNumber");
        if (req.store.userByPhone(phone) != null) {
            return Reply.error(400, "apis.user.phonenumexisted", "手机号已存在");
        }
        if (!codeMatches(req.store, phone, body.optString("verifyCode"))) {
            return Reply.error(400, "apis.user.verifycodeerror", "验证码错误");
        }
        if (body.optString("password").isEmpty() || body.optString("fullName").isEmpty()) {
            return Reply.error(400, "apis.user.userNameisillega", "用户名或密码为空");
        }
        String uid = body.optString("userId");
        if (uid.isEmpty() || req.store.user(uid) != null) {
            uid = req.store.newId("u");
        }
        JSONObject user = new JSONObject();
        put(user, "userId", uid);
        put(user, "phoneNumber", phone);
        put(user, "password", body.optString("password"));
        put(user, "registered", "true");
        put(user, "fullName", body.optString("fullName"));
        put(user, "pinyin", "");
        put(user, "xxCode", String.valueOf(200000 + req.store.table("users").length()));
        put(user, "type", 0);
        put(user, "openType", 0);
        put(user, "userImageUrl", "");
        put(user, "sjh_pic", "");
        put(user, "sjh_url", "");
        put(user, "sjh_word", "");
        setRegion(req.store, user, body);
        req.store.table("users").put(user);
        return Reply.data(userJson(req.store, user));
    }

    /** A user the school entered sets a password: {"userId","password","verifyCode","phoneNumber"}. */
    private Reply registerExisted(Req req) {
        JSONObject body = req.json();
        String phone = body.optString("phoneNumber");
        JSONObject user = req.store.userByPhone(phone);
        if (user == null) {
            return Reply.error(404, "apis.user.notfound", "用户不存在");
        }
        if (!"false".equals(user.optString("registered"))) {
            return Reply.error(400, "apis.user.phonenumexisted", "手机号已存在");
        }
        if (!codeMatches(req.store, phone, body.optString("verifyCode"))) {
            return Reply.error(400, "apis.user.verifycodeerror", "验证码错误");
        }
        put(user, "password", body.optString("password"));
        put(user, "registered", "true");
        return Reply.data(userJson(req.store, user));
    }

    /**
     * Changes the password: {"oldPassword","newPassword"} with the user's token, or (a forgotten
     * password) {"verifyCode","newPassword"} with the code last sent to the user's phone.
     */
    private Reply password(Req req) {
        JSONObject user = req.store.user(req.var("uid"));
        if (user == null) {
            return Reply.error(404, "apis.user.notfound", "用户不存在");
        }
        JSONObject body = req.json();
        if (body.has("verifyCode")) {
            if (!codeMatches(req.store, user.optString("phoneNumber"), body.optString("verifyCode"))) {
                return Reply.error(400, "apis.user.verifycodeerror", "验证码错误");
            }
        } else {
            if (!req.store.tokenValid(user.optString("userId"), req.header("AccessToken"))) {
                return Reply.error(401, "apis.token.invalid", "登录已失效，请重新登录");
            }
            if (!user.optString("password").equals(body.optString("oldPassword"))) {
                return Reply.error(400, "apis.user.password.nomatch", "原密码错误");
            }
        }
        String newPassword = body.optString("newPassword");
        if (newPassword.isEmpty()) {
            return Reply.error(400, "apis.user.password.empty", "新密码为空");
        }
        put(user, "password", newPassword);
        put(user, "registered", "true");
        JSONObject o = new JSONObject();
        put(o, "userId", user.optString("userId"));
        return Reply.data(o);
    }

    /********************************
     * User info
     ********************************/

    private Reply userInfo(Req req) {
        JSONObject user = req.store.user(req.var("uid"));
        if (user == null) {
            return Reply.error(404, "apis.user.notfound", "用户不存在");
        }
        return Reply.data(userJson(req.store, user));
    }

    /** The user's own profile: provinceId, cityId, districtId, fullName, userImageUrl. */
    private Reply updateUser(Req req) {
        if (!req.uid.equals(req.var("uid"))) {
            return Reply.error(401, "apis.token.invalid", "登录已失效，请重新登录");
        }
        JSONObject user = req.store.user(req.var("uid"));
        if (user == null) {
            return Reply.error(404, "apis.user.notfound", "用户不存在");
        }
        JSONObject body = req.json();
        if (body.has("fullName") && !body.optString("fullName").isEmpty()) {
            put(user, "fullName", body.optString("fullName"));
        }
        if (body.has("userImageUrl")) {
            put(user, "userImageUrl", body.optString("userImageUrl"));
        }
        if (body.has("provinceId")) {
            setRegion(req.store, user, body);
        }
        return Reply.data(userJson(req.store, user));
    }

    /** provinceId, cityId, districtId from the body, with their names from the provinces table. */
    private static void setRegion(Store store, JSONObject user, JSONObject body) {
        String p = body.optString("provinceId");
        String c = body.optString("cityId");
        String d = body.optString("districtId");
        put(user, "provinceId", p);
        put(user, "cityId", c);
        put(user, "districtId", d);
        JSONObject province = store.find("provinces", "provinceUuid", p);
        JSONObject city = province == null ? null : findIn(province.optJSONArray("cities"), "cityUuid", c);
        JSONObject district = city == null ? null : findIn(city.optJSONArray("districts"), "districtUuid", d);
        put(user, "provinceName", province == null ? "" : province.optString("provinceName"));
        put(user, "cityName", city == null ? "" : city.optString("cityName"));
        put(user, "districtName", district == null ? "" : district.optString("districtName"));
    }

    static JSONObject findIn(JSONArray rows, String key, String value) {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    /** {"friendIds":[...]} -> {"data":[user...]}, each with friendsTimeNows (the time of this answer). */
    private Reply searchFriends(Req req) {
        JSONArray ids = req.json().optJSONArray("friendIds");
        JSONArray users = new JSONArray();
        String time = now();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject user = req.store.user(ids.optString(i));
            if (user != null) {
                JSONObject o = userJson(req.store, user);
                put(o, "friendsTimeNows", time);
                users.put(o);
            }
        }
        return Reply.data(users);
    }

    /********************************
     * Start: adverts, provinces, news
     ********************************/

    /** {"activity":{"imgUrl","url","description","name"}}, the page's url whole; no advert of the type gives empty fields. */
    private Reply advertisement(Req req) {
        JSONObject ad = req.store.find("advertisements", "type", req.var("type"));
        if (ad == null) {
            ad = new JSONObject();
            for (String key : new String[]{"imgUrl", "url", "description", "name"}) {
                put(ad, key, "");
            }
        }
        return Reply.json(put(new JSONObject(), "activity", whole(req.store, ad, "url")));
    }

    private static JSONArray strip(JSONArray rows, String... keys) {
        JSONArray out = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            JSONObject o = new JSONObject();
            for (String key : keys) {
                put(o, key, row.optString(key));
            }
            out.put(o);
        }
        return out;
    }

    private Reply provinces(Req req) {
        return Reply.data(strip(req.store.table("provinces"), "provinceUuid", "provinceName"));
    }

    private Reply cities(Req req) {
        JSONObject province = req.store.find("provinces", "provinceUuid", req.var("p"));
        return Reply.data(strip(province == null ? null : province.optJSONArray("cities"), "cityUuid", "cityName"));
    }

    private Reply districts(Req req) {
        JSONObject province = req.store.find("provinces", "provinceUuid", req.var("p"));
        JSONObject city = province == null ? null : findIn(province.optJSONArray("cities"), "cityUuid", req.var("c"));
        return Reply.data(strip(city == null ? null : city.optJSONArray("districts"), "districtUuid", "districtName"));
    }

    private static boolean forSchools(JSONObject row, JSONArray schoolIds) {
        String schoolId = row.optString("schoolId");
        return schoolId.isEmpty() || contains(schoolIds, schoolId);
    }

    /** {"schoolIds":[...]} -> {"data":[News...]}: the adverts for all and for these schools. */
    private Reply searchAds(Req req) {
        JSONArray schoolIds = req.json().optJSONArray("schoolIds");
        JSONArray ads = req.store.table("ads");
        JSONArray out = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            if (forSchools(ads.optJSONObject(i), schoolIds)) {
                out.put(whole(req.store, ads.optJSONObject(i), "url"));
            }
        }
        return Reply.data(out);
    }

    /**
     * {"newsType","schoolIds","flag","startTime"|"endTime"} -> {"data":[News...]}, newest first,
     * ten at most: flag "-1" the newest, "0" older than endTime, "1" newer than startTime.
     */
    private Reply searchNews(Req req) {
        JSONObject body = req.json();
        JSONArray schoolIds = body.optJSONArray("schoolIds");
        String type = body.optString("newsType");
        String flag = body.optString("flag");
        List<JSONObject> list = new ArrayList<>();
        JSONArray news = req.store.table("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.optJSONObject(i);
            String time = n.optString("newsTime");
            if (!forSchools(n, schoolIds) || (!type.isEmpty() && !type.equals(n.optString("newsType")))) {
                continue;
            }
            if ("0".equals(flag) && !body.optString("endTime").isEmpty() && time.compareTo(body.optString("endTime")) >= 0) {
                continue;
            }
            if ("1".equals(flag) && time.compareTo(body.optString("startTime")) <= 0) {
                continue;
            }
            list.add(n);
        }
        list.sort((a, b) -> b.optString("newsTime").compareTo(a.optString("newsTime")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size() && i < 10; i++) {
            out.put(whole(req.store, list.get(i), "url"));
        }
        return Reply.data(out);
    }

    /** A copy of the row with its address under key whole (DetailNewsActivity, DownloadManager use it as it comes). */
    private static JSONObject whole(Store store, JSONObject row, String key) {
        return put(ServiceMainHandlers.copy(row), key, absolute(store, row.optString(key)));
    }

    private static JSONObject news(Store store, String code) {
        JSONObject n = store.find("news", "newsCode", code);
        return n != null ? n : store.find("ads", "newsCode", code);
    }

    /** The page of a news item or advert (its url): its title, time and text. */
    private Reply newsPage(Req req) {
        JSONObject n = news(req.store, req.var("code"));
        if (n == null) {
            return Reply.error(404, "apis.news.notfound", "资讯不存在");
        }
        return LearnHandlers.html(n.optString("newsTitle"), "<p>" + LearnHandlers.esc(n.optString("newsTime")) + "</p><p>"
                + LearnHandlers.esc(n.optString("desc")) + "</p>");
    }

    /** Counts one reading of a news item or advert. */
    private Reply browseTimes(Req req) {
        JSONObject n = news(req.store, req.var("code"));
        if (n == null) {
            return Reply.error(404, "apis.news.notfound", "资讯不存在");
        }
        put(n, "browseTimes", n.optInt("browseTimes") + 1);
        JSONObject o = new JSONObject();
        put(o, "newsCode", n.optString("newsCode"));
        put(o, "browseTimes", n.optInt("browseTimes"));
        return Reply.data(o);
    }

    /********************************
     * Online schools (BoBoApi v1/searchPage)
     ********************************/

    private static JSONObject schoolJson(JSONObject school, String uid) {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = school.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("followers")) {
                put(o, key, school.opt(key));
            }
        }
        put(o, "isFollow", contains(school.optJSONArray("followers"), uid) ? "-1" : "1");
        put(o, "receiveMsg", contains(school.optJSONArray("mutedBy"), uid) ? 1 : -1);
        return o;
    }

    /**
     * {"key":"subscribe"|"school"|"article"|"all","parm","start","limit"} ->
     * {"onlineSchools":[...],"articles":[...]}: "subscribe" the user's followed schools, the others
     * the schools whose s_name and the articles whose s_title hold parm.
     */
    private Reply searchPage(Req req) {
        JSONObject body = req.json();
        String key = body.optString("key");
        String parm = body.optString("parm");
        int start = body.optInt("start", 0);
        int limit = body.optInt("limit", 10);
        JSONArray schools = new JSONArray();
        JSONArray articles = new JSONArray();
        JSONArray allSchools = req.store.table("onlineSchools");
        for (int i = 0; i < allSchools.length(); i++) {
            JSONObject s = allSchools.optJSONObject(i);
            boolean take = key.equals("subscribe") ? contains(s.optJSONArray("followers"), req.uid)
                    : (key.equals("school") || key.equals("all")) && s.optString("s_name").contains(parm);
            if (take) {
                schools.put(schoolJson(s, req.uid));
            }
        }
        if (key.equals("article") || key.equals("all")) {
            JSONArray all = req.store.table("articles");
            for (int i = 0; i < all.length(); i++) {
                if (all.optJSONObject(i).optString("s_title").contains(parm)) {
                    articles.put(all.optJSONObject(i));
                }
            }
        }
        JSONObject o = new JSONObject();
        put(o, "onlineSchools", page(schools, key.equals("subscribe") ? 0 : start, key.equals("subscribe") ? 1000 : limit));
        put(o, "articles", page(articles, start, limit));
        return Reply.json(o);
    }

    static JSONArray page(JSONArray rows, int start, int limit) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < rows.length() && out.length() < limit; i++) {
            out.put(rows.opt(i));
        }
        return out;
    }
}
