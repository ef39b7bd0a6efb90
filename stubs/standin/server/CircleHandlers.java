// Server stand-in: stands in for the app's own circle server (圈子和话题), api/v2/groups, api/v2/topics,
// api/v2/comments. The circles, their members, topics and comments are the store's tables "circles",
// "circleTopics" and "circleComments" (seed.json); what users post, join, like, share and delete is
// kept there. Answers: {"code":"000000","errorMsg":"","data":...} with the fields that cricle/'s
// models read (CircleAndTopicModel, CircleMems, CircleTopicInfoCommentModel); refusals are HTTP errors
// whose key the app looks for (apis.groups.groupsLimit, groupsAttentLimit, groupsAttentNumberLimit).
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.server.HandlerHelpers.now;
import static standin.server.HandlerHelpers.rows;
import static standin.server.HandlerHelpers.userName;

public class CircleHandlers implements StandInServer.Part {

    /** A user creates at most this many circles (the app checks the same number). */
    static final int CREATE_LIMIT = 5;
    /** A user follows at most this many circles. */
    static final int ATTENT_LIMIT = 20;
    /** A circle has at most this many members. */
    static final int MEMBER_LIMIT = 500;
    /** Lists come in pages of this many. */
    static final int PAGE = 10;

    /** Where the last near/mygroup page of a user ended ("next page" requests carry no cursor). */
    private final Map<String, Integer> cursors = new HashMap<>();

    @Override
    public void register(StandInServer.Routes routes) {
        routes.post("api/v2/groups/groupNumber", true, this::groupNumber);
        routes.post("api/v2/groups/hot", true, this::hot);
        routes.post("api/v2/groups/near", true, this::near);
        routes.post("api/v2/groups/mygroup", true, this::myGroups);
        routes.post("api/v2/groups/attent", true, this::attent);
        routes.post("api/v2/groups/search", true, this::search);
        routes.post("api/v2/groups/member/limit/{groupId}", true, this::members);
        routes.post("api/v2/groups", true, this::createGroup);
        routes.post("api/v2/groups/{groupId}", true, this::group);

        routes.post("api/v2/topics/my", true, this::myTopics);
        routes.post("api/v2/topics/my/{topicId}", true, this::topic);
        routes.post("api/v2/topics/doExecute", true, this::execute);
        routes.post("api/v2/topics/doShareSuccess", true, this::shareSuccess);
        routes.post("api/v2/topics", true, this::createTopic);
        routes.post("api/v2/topics/{groupId}", true, this::groupTopics);

        routes.post("api/v2/comments/searchByTopic", true, this::comments);
        routes.post("api/v2/comments/findOwner/{ownerId}", true, this::ownerComments);
        routes.post("api/v2/comments/doPraise/{commentId}", true, this::praise);
        routes.add("DELETE", "api/v2/comments/delete/{topicId}/{commentId}", true, this::deleteComment);
        routes.post("api/v2/comments", true, this::postComment);
    }

    /* ---------------------------------------------------------------- answers */

    /** {"code":"000000","errorMsg":"","data":data} */
    static Reply ok(Object data) {
        JSONObject obj = new JSONObject();
        Store.put(obj, "code", "000000");
        Store.put(obj, "errorMsg", "");
        Store.put(obj, "data", data == null ? new JSONObject() : data);
        return Reply.json(obj);
    }

    /** A refusal the app reads from the body on success: {"code":code,"errorMsg":message}. */
    static Reply fail(String code, String message) {
        JSONObject obj = new JSONObject();
        Store.put(obj, "code", code);
        Store.put(obj, "errorMsg", message);
        return Reply.json(obj);
    }

    static JSONArray array(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject o : list) {
            array.put(o);
        }
        return array;
    }

    /** The elements of list from start, at most count. */
    static <T> List<T> slice(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        int to = Math.max(from, Math.min(list.size(), from + Math.max(0, count)));
        return new ArrayList<>(list.subList(from, to));
    }

    static List<String> strings(JSONObject row, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = row.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    static void toggle(JSONObject row, String key, String value, boolean on) {
        List<String> list = strings(row, key);
        list.remove(value);
        if (on) {
            list.add(value);
        }
        Store.put(row, key, new JSONArray(list));
    }

    static String userImage(Store store, String userId) {
        JSONObject user = store.user(userId);
        return user == null ? "" : user.optString("userImageUrl");
    }

    /* ---------------------------------------------------------------- circles */

    static JSONObject circle(Store store, String id) {
        return store.find("circles", "id", id);
    }

    /** The member rows of a circle: {"userId","createTime"}. */
    static List<JSONObject> memberRows(JSONObject circle) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray members = circle.optJSONArray("members");
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                if (members.optJSONObject(i) != null) {
                    list.add(members.optJSONObject(i));
                }
            }
        }
        return list;
    }

    static boolean isMember(JSONObject circle, String userId) {
        for (JSONObject m : memberRows(circle)) {
            if (m.optString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    static List<JSONObject> created(Store store, String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : rows(store, "circles")) {
            if (c.optString("creator").equals(userId)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The circles the user follows: a member, not the creator. */
    static List<JSONObject> followed(Store store, String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : rows(store, "circles")) {
            if (!c.optString("creator").equals(userId) && isMember(c, userId)) {
                list.add(c);
            }
        }
        return list;
    }

    static int topicCount(Store store, String circleId) {
        return store.findAll("circleTopics", "groupID", circleId).size();
    }

    /** 热度: members and topics. */
    static int hotNum(Store store, JSONObject circle) {
        return memberRows(circle).size() + topicCount(store, circle.optString("id"));
    }

    /** A circle as CircleAndTopicModel reads it; create/isCreate: the user is a member. */
    static JSONObject circleJson(Store store, JSONObject c, String uid) {
        JSONObject o = new JSONObject();
        String id = c.optString("id");
        boolean member = isMember(c, uid);
        Store.put(o, "id", id);
        Store.put(o, "groupID", id);
        Store.put(o, "groupName", c.optString("groupName"));
        Store.put(o, "groupDesc", c.optString("groupDesc"));
        Store.put(o, "groupKey", c.optString("groupKey"));
        Store.put(o, "groupPic", c.optString("groupPic"));
        Store.put(o, "groupFlag", c.optString("groupFlag", "1"));
        Store.put(o, "groupArea", c.optString("groupArea"));
        Store.put(o, "slat", c.optString("slat"));
        Store.put(o, "slng", c.optString("slng"));
        Store.put(o, "createTime", c.optString("createTime"));
        Store.put(o, "updateTime", c.optString("updateTime", c.optString("createTime")));
        Store.put(o, "creator", c.optString("creator"));
        Store.put(o, "publisher", userName(store, c.optString("creator")));
        Store.put(o, "img", userImage(store, c.optString("creator")));
        Store.put(o, "groupNum", String.valueOf(memberRows(c).size()));
        Store.put(o, "hotNum", String.valueOf(hotNum(store, c)));
        Store.put(o, "status", c.optString("status", "1"));
        Store.put(o, "create", member);
        Store.put(o, "isCreate", member);
        return o;
    }

    private JSONArray circlesJson(Store store, List<JSONObject> circles, String uid) {
        JSONArray array = new JSONArray();
        for (JSONObject c : circles) {
            array.put(circleJson(store, c, uid));
        }
        return array;
    }

    /** {"createNum","attentNum"}: circles the user created and follows, at the top level. */
    private Reply groupNumber(Req req) {
        JSONObject obj = new JSONObject();
        Store.put(obj, "code", "000000");
        Store.put(obj, "createNum", created(req.store, req.uid).size());
        Store.put(obj, "attentNum", followed(req.store, req.uid).size());
        return Reply.json(obj);
    }

    /**
     * 热门圈子: by hotNum, then newest. flag "-1" the first page; "0" the page after the circle whose
     * hotNum and createTime are "index" and "endTime" (the last one the app holds).
     */
    private Reply hot(Req req) {
        final Store store = req.store;
        JSONObject body = req.json();
        List<JSONObject> list = rows(store, "circles");
        final Map<String, Integer> hot = new HashMap<>();
        for (JSONObject c : list) {
            hot.put(c.optString("id"), hotNum(store, c));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int h = Integer.compare(hot.get(b.optString("id")), hot.get(a.optString("id")));
                return h != 0 ? h : b.optString("createTime").compareTo(a.optString("createTime"));
            }
        });
        int start = 0;
        if ("0".equals(body.optString("flag"))) {
            String index = body.optString("index");
            String endTime = body.optString("endTime");
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                JSONObject c = list.get(i);
                if (String.valueOf(hot.get(c.optString("id"))).equals(index)
                        && c.optString("createTime").equals(endTime)) {
                    start = i + 1;
                    break;
                }
            }
        }
        return ok(circlesJson(store, slice(list, start, PAGE), req.uid));
    }

    /** Distance in km between two points (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /**
     * 附近圈子: the circles within "radius" km of slat/slng, nearest first, "index" (10) a page.
     * flag "-1" the first page, "0" the next one after the last page this user got.
     */
    private Reply near(Req req) {
        JSONObject body = req.json();
        final double lat;
        final double lng;
        try {
            lat = Double.parseDouble(body.optString("slat"));
            lng = Double.parseDouble(body.optString("slng"));
        } catch (NumberFormatException e) {
            return Reply.error(400, "apis.groups.location", "位置不正确");
        }
        double radius = parse(body.optString("radius"), 500);
        int count = (int) parse(body.optString("index"), PAGE);
        final Map<String, Double> distance = new HashMap<>();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : rows(req.store, "circles")) {
            try {
                double d = distanceKm(lat, lng, Double.parseDouble(c.optString("slat")),
                        Double.parseDouble(c.optString("slng")));
                if (d <= radius) {
                    distance.put(c.optString("id"), d);
                    list.add(c);
                }
            } catch (NumberFormatException ignored) {
                // a circle without a place is not near anything
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance.get(a.optString("id")), distance.get(b.optString("id")));
            }
        });
        return ok(circlesJson(req.store, page(req.uid + "/near", body.optString("flag"), list, count), req.uid));
    }

    private static double parse(String s, double fallback) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** flag "-1": the first count; "0": the count after those this cursor gave last. */
    private <T> List<T> page(String cursor, String flag, List<T> list, int count) {
        int start = "0".equals(flag) && cursors.containsKey(cursor) ? cursors.get(cursor) : 0;
        List<T> page = slice(list, start, count);
        cursors.put(cursor, start + page.size());
        return page;
    }

    /** 我的圈子: type "0" the circles the user created, "2" those the user follows; newest first. */
    private Reply myGroups(Req req) {
        JSONObject body = req.json();
        String type = body.optString("type");
        List<JSONObject> list = "2".equals(type) ? followed(req.store, req.uid) : created(req.store, req.uid);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("createTime").compareTo(a.optString("createTime"));
            }
        });
        int count = (int) parse(body.optString("index"), PAGE);
        return ok(circlesJson(req.store, page(req.uid + "/mygroup/" + type, body.optString("flag"), list, count), req.uid));
    }

    /** 关注 (flag "1") or 取消关注 (flag "0") a circle. */
    private Reply attent(Req req) {
        JSONObject body = req.json();
        JSONObject c = circle(req.store, body.optString("groupID"));
        if (c == null) {
            return Reply.error(404, "apis.groups.notFound", "圈子不存在");
        }
        boolean member = isMember(c, req.uid);
        if ("1".equals(body.optString("flag"))) {
            if (!member) {
                if (followed(req.store, req.uid).size() >= ATTENT_LIMIT) {
                    return Reply.error(400, "apis.groups.groupsAttentLimit", "你关注的圈子数已达上限");
                }
                if (memberRows(c).size() >= MEMBER_LIMIT) {
                    return Reply.error(400, "apis.groups.groupsAttentNumberLimit", "此圈子人数已满");
                }
                JSONObject m = new JSONObject();
                Store.put(m, "userId", req.uid);
                Store.put(m, "createTime", now());
                JSONArray members = c.optJSONArray("members");
                if (members == null) {
                    members = new JSONArray();
                    Store.put(c, "members", members);
                }
                members.put(m);
            }
        } else if ("0".equals(body.optString("flag"))) {
            if (c.optString("creator").equals(req.uid)) {
                return Reply.error(400, "apis.groups.groupsCreator", "不能退出自己创建的圈子");
            }
            JSONArray members = c.optJSONArray("members");
            for (int i = members == null ? -1 : members.length() - 1; i >= 0; i--) {
                JSONObject m = members.optJSONObject(i);
                if (m != null && m.optString("userId").equals(req.uid)) {
                    members.remove(i);
                }
            }
        } else {
            return Reply.error(400, "apis.groups.flag", "flag 不正确");
        }
        return ok(circleJson(req.store, c, req.uid));
    }

    static boolean contains(String text, String part) {
        return !part.isEmpty() && text.contains(part);
    }

    /**
     * 搜索: "group" the circles whose name holds groupName, "topic" the topics whose name or text
     * holds topicName (empty: none), newest first. flag "-1" the first page of both; "0" the circles
     * created before endTime.
     */
    private Reply search(Req req) {
        JSONObject body = req.json();
        String groupName = body.optString("groupName").trim();
        String topicName = body.optString("topicName").trim();
        boolean next = "0".equals(body.optString("flag"));
        String endTime = body.optString("endTime");
        Comparator<JSONObject> newest = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("createTime").compareTo(a.optString("createTime"));
            }
        };
        List<JSONObject> groups = new ArrayList<>();
        for (JSONObject c : rows(req.store, "circles")) {
            if (contains(c.optString("groupName"), groupName)
                    && (!next || c.optString("createTime").compareTo(endTime) < 0)) {
                groups.add(c);
            }
        }
        Collections.sort(groups, newest);
        List<JSONObject> topics = new ArrayList<>();
        if (!next) {
            for (JSONObject t : rows(req.store, "circleTopics")) {
                if (contains(t.optString("topicName"), topicName) || contains(t.optString("topicDesc"), topicName)) {
                    topics.add(t);
                }
            }
            Collections.sort(topics, newest);
        }
        JSONObject data = new JSONObject();
        Store.put(data, "group", circlesJson(req.store, slice(groups, 0, PAGE), req.uid));
        JSONArray topicArray = new JSONArray();
        for (JSONObject t : slice(topics, 0, PAGE)) {
            topicArray.put(topicJson(req.store, t, req.uid));
        }
        Store.put(data, "topic", topicArray);
        return ok(data);
    }

    /** 圈子成员: from "start", at most "end" of them, the creator first, then by joining time. */
    private Reply members(Req req) {
        JSONObject c = circle(req.store, req.var("groupId"));
        if (c == null) {
            return Reply.error(404, "apis.groups.notFound", "圈子不存在");
        }
        JSONObject body = req.json();
        final String creator = c.optString("creator");
        List<JSONObject> list = memberRows(c);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                boolean ca = a.optString("userId").equals(creator);
                boolean cb = b.optString("userId").equals(creator);
                if (ca != cb) {
                    return ca ? -1 : 1;
                }
                return a.optString("createTime").compareTo(b.optString("createTime"));
            }
        });
        JSONArray array = new JSONArray();
        for (JSONObject m : slice(list, body.optInt("start", 0), body.optInt("end", 50))) {
            String userId = m.optString("userId");
            JSONObject user = req.store.user(userId);
            JSONObject o = new JSONObject();
            Store.put(o, "groupID", c.optString("id"));
            Store.put(o, "userID", userId);
            Store.put(o, "id", c.optString("id") + "-" + userId);
            Store.put(o, "flag", userId.equals(creator) ? "1" : "0");
            Store.put(o, "createTime", m.optString("createTime"));
            Store.put(o, "userName", user == null ? "" : user.optString("fullName"));
            Store.put(o, "img", user == null ? "" : user.optString("userImageUrl"));
            Store.put(o, "userPhone", user == null ? "" : user.optString("phoneNumber"));
            Store.put(o, "xxCode", user == null ? "" : user.optString("xxCode"));
            Store.put(o, "creator", creator);
            array.put(o);
        }
        return ok(array);
    }

    /** 创建圈子: groupName, groupKey, groupDesc, groupArea, city, slat, slng; the creator is its first member. */
    private Reply createGroup(Req req) {
        JSONObject body = req.json();
        String name = body.optString("groupName").trim();
        if (name.isEmpty()) {
            return Reply.error(400, "apis.groups.groupName", "请输入圈子名称");
        }
        if (created(req.store, req.uid).size() >= CREATE_LIMIT) {
            return Reply.error(400, "apis.groups.groupsLimit", "你创建的圈子数已达上限");
        }
        String time = now();
        JSONObject c = new JSONObject();
        Store.put(c, "id", req.store.newId("g"));
        Store.put(c, "groupName", name);
        Store.put(c, "groupDesc", body.optString("groupDesc").trim());
        Store.put(c, "groupKey", body.optString("groupKey"));
        Store.put(c, "groupPic", req.store.object("circleSettings").optString("defaultPic"));
        Store.put(c, "groupFlag", "1");
        Store.put(c, "groupArea", body.optString("groupArea"));
        Store.put(c, "city", body.optString("city"));
        Store.put(c, "slat", body.optString("slat"));
        Store.put(c, "slng", body.optString("slng"));
        Store.put(c, "createTime", time);
        Store.put(c, "updateTime", time);
        Store.put(c, "creator", req.uid);
        Store.put(c, "status", "1");
        JSONObject m = new JSONObject();
        Store.put(m, "userId", req.uid);
        Store.put(m, "createTime", time);
        Store.put(c, "members", new JSONArray().put(m));
        req.store.table("circles").put(c);
        return ok(circleJson(req.store, c, req.uid));
    }

    /** 圈子详情: {"code","errorMsg","data":{circle, "create": the user is a member}}. */
    private Reply group(Req req) {
        JSONObject c = circle(req.store, req.var("groupId"));
        if (c == null) {
            return fail("100001", "该圈子已解散");
        }
        return ok(circleJson(req.store, c, req.uid));
    }

    /* ---------------------------------------------------------------- topics */

    static JSONObject topicRow(Store store, String id) {
        return store.find("circleTopics", "id", id);
    }

    static List<JSONObject> commentRows(Store store, String topicId) {
        return store.findAll("circleComments", "topicID", topicId);
    }

    static int topLevelCount(Store store, String topicId) {
        int n = 0;
        for (JSONObject c : commentRows(store, topicId)) {
            if (c.optString("parentID").isEmpty()) {
                n++;
            }
        }
        return n;
    }

    /** A topic as CircleAndTopicModel reads it; isLove: the user likes it, isCreate: a member of its circle. */
    static JSONObject topicJson(Store store, JSONObject t, String uid) {
        JSONObject o = new JSONObject();
        String id = t.optString("id");
        JSONObject c = circle(store, t.optString("groupID"));
        Store.put(o, "id", id);
        Store.put(o, "topicID", id);
        Store.put(o, "groupID", t.optString("groupID"));
        Store.put(o, "groupName", c == null ? "" : c.optString("groupName"));
        Store.put(o, "topicName", t.optString("topicName"));
        Store.put(o, "topicDesc", t.optString("topicDesc"));
        Store.put(o, "topicPic", t.optString("topicPic"));
        Store.put(o, "topicFlag", t.optString("topicFlag", "1"));
        Store.put(o, "creator", t.optString("creator"));
        Store.put(o, "userID", t.optString("creator"));
        Store.put(o, "publisher", userName(store, t.optString("creator")));
        Store.put(o, "img", userImage(store, t.optString("creator")));
        Store.put(o, "createTime", t.optString("createTime"));
        Store.put(o, "updateTime", t.optString("updateTime", t.optString("createTime")));
        Store.put(o, "responseNum", String.valueOf(topLevelCount(store, id)));
        Store.put(o, "praiseNum", String.valueOf(strings(t, "likes").size()));
        Store.put(o, "shareNum", String.valueOf(t.optInt("shareNum", 0)));
        Store.put(o, "reportNum", String.valueOf(strings(t, "reports").size()));
        Store.put(o, "isLove", strings(t, "likes").contains(uid) ? "1" : "0");
        Store.put(o, "url", "http://" + store.host() + "/share/topics/" + id);
        Store.put(o, "status", "1");
        boolean member = c != null && isMember(c, uid);
        Store.put(o, "create", member);
        Store.put(o, "isCreate", member);
        return o;
    }

    private JSONArray topicsJson(Store store, List<JSONObject> topics, String uid) {
        JSONArray array = new JSONArray();
        for (JSONObject t : topics) {
            array.put(topicJson(store, t, uid));
        }
        return array;
    }

    static final Comparator<JSONObject> NEWEST_UPDATE = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return b.optString("updateTime", b.optString("createTime"))
                    .compareTo(a.optString("updateTime", a.optString("createTime")));
        }
    };

    /** 圈子的话题: newest first; flag "-1"/"1" the first page, "0" the page before endTime. */
    private Reply groupTopics(Req req) {
        JSONObject body = req.json();
        if (circle(req.store, req.var("groupId")) == null) {
            return Reply.error(404, "apis.groups.notFound", "圈子不存在");
        }
        boolean next = "0".equals(body.optString("flag"));
        String endTime = body.optString("endTime");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : req.store.findAll("circleTopics", "groupID", req.var("groupId"))) {
            if (!next || t.optString("updateTime", t.optString("createTime")).compareTo(endTime) < 0) {
                list.add(t);
            }
        }
        Collections.sort(list, NEWEST_UPDATE);
        return ok(topicsJson(req.store, slice(list, 0, PAGE), req.uid));
    }

    /** 发表话题: topicName, topicDesc, groupID, topicPic (";"-joined paths); members only. */
    private Reply createTopic(Req req) {
        JSONObject body = req.json();
        JSONObject c = circle(req.store, body.optString("groupID"));
        if (c == null) {
            return Reply.error(404, "apis.groups.notFound", "圈子不存在");
        }
        if (!isMember(c, req.uid)) {
            return Reply.error(403, "apis.topics.notMember", "关注该圈子后才能发表话题");
        }
        String name = body.optString("topicName").trim();
        String desc = body.optString("topicDesc").trim();
        if (name.isEmpty() || desc.isEmpty()) {
            return Reply.error(400, "apis.topics.empty", "请输入话题名称和内容");
        }
        String time = now();
        JSONObject t = new JSONObject();
        Store.put(t, "id", req.store.newId("t"));
        Store.put(t, "groupID", c.optString("id"));
        Store.put(t, "topicName", name);
        Store.put(t, "topicDesc", desc);
        Store.put(t, "topicPic", body.optString("topicPic"));
        Store.put(t, "creator", req.uid);
        Store.put(t, "createTime", time);
        Store.put(t, "updateTime", time);
        Store.put(t, "shareNum", 0);
        Store.put(t, "likes", new JSONArray());
        Store.put(t, "reports", new JSONArray());
        req.store.table("circleTopics").put(t);
        Store.put(c, "updateTime", time);
        return ok(topicJson(req.store, t, req.uid));
    }

    /** 我的话题: flag "0" those the user posted, "4" those the user likes; newest first. */
    private Reply myTopics(Req req) {
        String flag = req.json().optString("flag");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : rows(req.store, "circleTopics")) {
            if ("4".equals(flag) ? strings(t, "likes").contains(req.uid) : t.optString("creator").equals(req.uid)) {
                list.add(t);
            }
        }
        Collections.sort(list, NEWEST_UPDATE);
        return ok(topicsJson(req.store, list, req.uid));
    }

    /** One topic: {"code","errorMsg","data":{topic}}. */
    private Reply topic(Req req) {
        JSONObject t = topicRow(req.store, req.var("topicId"));
        if (t == null) {
            return fail("100002", "该话题已被删除");
        }
        return ok(topicJson(req.store, t, req.uid));
    }

    /** topicID, flag: "4" 喜欢, "5" 取消喜欢, "-1" 举报. */
    private Reply execute(Req req) {
        JSONObject body = req.json();
        JSONObject t = topicRow(req.store, body.optString("topicID"));
        if (t == null) {
            return Reply.error(404, "apis.topics.notFound", "该话题已被删除");
        }
        switch (body.optString("flag")) {
            case "4":
                toggle(t, "likes", req.uid, true);
                break;
            case "5":
                toggle(t, "likes", req.uid, false);
                break;
            case "-1":
                toggle(t, "reports", req.uid, true);
                break;
            default:
                return Reply.error(400, "apis.topics.flag", "flag 不正确");
        }
        return ok(topicJson(req.store, t, req.uid));
    }

    /** A share of the topic went out (topicID, shareAddr): its shareNum goes up. */
    private Reply shareSuccess(Req req) {
        JSONObject body = req.json();
        JSONObject t = topicRow(req.store, body.optString("topicID"));
        if (t == null) {
            return Reply.error(404, "apis.topics.notFound", "该话题已被删除");
        }
        Store.put(t, "shareNum", t.optInt("shareNum", 0) + 1);
        JSONArray shares = t.optJSONArray("shares");
        if (shares == null) {
            shares = new JSONArray();
            Store.put(t, "shares", shares);
        }
        JSONObject share = new JSONObject();
        Store.put(share, "userId", req.uid);
        Store.put(share, "shareAddr", body.optString("shareAddr"));
        Store.put(share, "createTime", now());
        shares.put(share);
        return ok(topicJson(req.store, t, req.uid));
    }

    /* ---------------------------------------------------------------- comments */

    static JSONObject commentJson(Store store, JSONObject c, String uid) {
        JSONObject o = new JSONObject();
        String creator = c.optString("creator");
        Store.put(o, "commentID", c.optString("commentID"));
        Store.put(o, "topicID", c.optString("topicID"));
        Store.put(o, "groupID", c.optString("groupID"));
        Store.put(o, "parentID", c.optString("parentID"));
        Store.put(o, "optFlag", c.optString("optFlag"));
        Store.put(o, "commentDesc", c.optString("commentDesc"));
        Store.put(o, "createTime", c.optString("createTime"));
        Store.put(o, "creator", creator);
        Store.put(o, "creatorName", userName(store, creator));
        Store.put(o, "img", userImage(store, creator));
        String report = c.optString("report");
        Store.put(o, "report", report.isEmpty() ? creator : report);
        Store.put(o, "reportName", report.isEmpty() ? userName(store, creator) : userName(store, report));
        Store.put(o, "isPraise", strings(c, "praises").contains(uid) ? "1" : "0");
        Store.put(o, "praiseNum", String.valueOf(strings(c, "praises").size()));
        Store.put(o, "reportNum", "0");
        Store.put(o, "status", "1");
        Store.put(o, "statusName", "");
        return o;
    }

    /**
     * The top-level comments of a topic, newest first, each with its "replies" (oldest first) and
     * their count as reponseNum. flag "0": those before endTime; userId: only that user's.
     */
    private Reply commentList(Req req, String topicId, String flag, String endTime, String userId) {
        List<JSONObject> all = commentRows(req.store, topicId);
        List<JSONObject> top = new ArrayList<>();
        for (JSONObject c : all) {
            if (c.optString("parentID").isEmpty()
                    && (userId.isEmpty() || c.optString("creator").equals(userId))
                    && (!"0".equals(flag) || c.optString("createTime").compareTo(endTime) < 0)) {
                top.add(c);
            }
        }
        Collections.reverse(top);
        Collections.sort(top, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("createTime").compareTo(a.optString("createTime"));
            }
        });
        JSONArray array = new JSONArray();
        for (JSONObject c : slice(top, 0, PAGE)) {
            JSONObject o = commentJson(req.store, c, req.uid);
            JSONArray replies = new JSONArray();
            for (JSONObject r : all) {
                if (r.optString("parentID").equals(c.optString("commentID"))) {
                    replies.put(commentJson(req.store, r, req.uid));
                }
            }
            Store.put(o, "reponseNum", String.valueOf(replies.length()));
            Store.put(o, "replies", replies);
            array.put(o);
        }
        return ok(array);
    }

    private Reply comments(Req req) {
        JSONObject body = req.json();
        String userId = body.isNull("userId") ? "" : body.optString("userId");
        return commentList(req, body.optString("topicID"), body.optString("flag"),
                body.isNull("endTime") ? "" : body.optString("endTime"), userId);
    }

    /** 只看楼主: the comments of ownerId on topicID. */
    private Reply ownerComments(Req req) {
        return commentList(req, req.json().optString("topicID"), "-1", "", req.var("ownerId"));
    }

    /**
     * 评论 (optFlag "1", on the topic) or 回复 (optFlag "3", under parentID, to the user "report");
     * members of the topic's circle only. Answers {"data":{"commentID"}}.
     */
    private Reply postComment(Req req) {
        JSONObject body = req.json();
        JSONObject t = topicRow(req.store, body.optString("topicID"));
        if (t == null) {
            return Reply.error(404, "apis.topics.notFound", "该话题已被删除");
        }
        JSONObject circle = circle(req.store, t.optString("groupID"));
        if (circle == null || !isMember(circle, req.uid)) {
            return Reply.error(403, "apis.comments.notMember", "关注该圈子后才能评论");
        }
        String desc = body.optString("commentDesc").trim();
        if (desc.isEmpty()) {
            return Reply.error(400, "apis.comments.empty", "请输入评论内容");
        }
        String optFlag = body.optString("optFlag", "1");
        String parentID = "";
        if ("3".equals(optFlag)) {
            parentID = body.optString("parentID");
            JSONObject parent = req.store.find("circleComments", "commentID", parentID);
            if (parent == null || !parent.optString("topicID").equals(t.optString("id"))) {
                return Reply.error(404, "apis.comments.notFound", "该评论已被删除");
            }
        }
        String time = now();
        JSONObject c = new JSONObject();
        Store.put(c, "commentID", req.store.newId("c"));
        Store.put(c, "topicID", t.optString("id"));
        Store.put(c, "groupID", t.optString("groupID"));
        Store.put(c, "parentID", parentID);
        Store.put(c, "optFlag", optFlag);
        Store.put(c, "report", "3".equals(optFlag) ? body.optString("report") : "");
        Store.put(c, "commentDesc", desc);
        Store.put(c, "creator", req.uid);
        Store.put(c, "createTime", time);
        Store.put(c, "praises", new JSONArray());
        req.store.table("circleComments").put(c);
        HandlerHelpers.msgCentre(req.store, "3".equals(optFlag) ? body.optString("report") : t.optString("creator"), req.uid, "14", desc, "topicId", t.optString("id"), "circleId", t.optString("groupID"));
        JSONObject data = new JSONObject();
        Store.put(data, "commentID", c.optString("commentID"));
        return ok(data);
    }

    /** 点赞 (flag "1") or 取消 (any other flag) a comment. */
    private Reply praise(Req req) {
        JSONObject c = req.store.find("circleComments", "commentID", req.var("commentId"));
        if (c == null) {
            return Reply.error(404, "apis.comments.notFound", "该评论已被删除");
        }
        toggle(c, "praises", req.uid, "1".equals(req.json().optString("flag")));
        return ok(commentJson(req.store, c, req.uid));
    }

    /** Deletes the user's own comment (with its replies). */
    private Reply deleteComment(Req req) {
        JSONObject c = req.store.find("circleComments", "commentID", req.var("commentId"));
        if (c == null || !c.optString("topicID").equals(req.var("topicId"))) {
            return Reply.error(404, "apis.comments.notFound", "该评论已被删除");
        }
        if (!c.optString("creator").equals(req.uid)) {
            return Reply.error(403, "apis.comments.notOwner", "只能删除自己的评论");
        }
        JSONArray rows = req.store.table("circleComments");
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && (r == c || r.optString("parentID").equals(c.optString("commentID")))) {
                rows.remove(i);
            }
        }
        return ok(new JSONObject());
    }
}
