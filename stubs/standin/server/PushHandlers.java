// Server stand-in: stands in for the app's own servers. The push part: the messaging sig, the
// push registration id of a user, offline push messages, a class looked up after a push, the
// messaging SDK's log upload, the usage statistics uploads, and the push client library's own
// server (register, push call), mounted under "bpush/".
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.server.HandlerHelpers.indexOf;
import static standin.server.Store.put;

public class PushHandlers implements StandInServer.Part {

    @Override
    public void register(StandInServer.Routes r) {
        r.get("api/v2/users/sig", true, this::sig);
        r.post("api/v2/users/updateRegistrationId/{registrationId}", true, this::updateRegistrationId);
        r.post("api/v2/users/updateRegistrationIdToNull", true, this::registrationIdToNull);
        r.post("api/v2/getOfficeMessage", true, this::offlineMessages);
        r.post("api/v2/openclass/findclassByGUID/{classId}", true, this::findClass);
        r.post("v1/uploadNoLimit", false, this::uploadLogs);
        r.post("statistics/upload", false, this::statistics);
        r.post("bpush/api/register", false, this::pushRegister);
        r.post("bpush/api/call", false, this::pushCall);
    }

    /********************************
     * The app's calls
     ********************************/

    /** The user's messaging account and sig: {"data":{"account","usersig"}}; a new sig each time. */
    private Reply sig(Req req) {
        JSONObject user = req.store.user(req.uid);
        if (user == null) {
            return Reply.error(404, "apis.user.notfound", "用户不存在");
        }
        String sig = "sig-" + UUID.randomUUID().toString().replace("-", "");
        put(user, "usersig", sig);
        JSONObject data = new JSONObject();
        put(data, "account", req.uid);
        put(data, "usersig", sig);
        return Reply.data(data);
    }

    /** Keeps the push registration id on the user (users[].registrationId). */
    private Reply updateRegistrationId(Req req) {
        JSONObject user = req.store.user(req.uid);
        if (user == null) {
            return Reply.error(404, "apis.user.notfound", "用户不存在");
        }
        put(user, "registrationId", req.var("registrationId"));
        return Reply.data(req.var("registrationId"));
    }

    /** Logging out: the user's registration id is emptied, so pushes no longer reach the phone. */
    private Reply registrationIdToNull(Req req) {
        JSONObject user = req.store.user(req.uid);
        if (user == null) {
            return Reply.error(404, "apis.user.notfound", "用户不存在");
        }
        put(user, "registrationId", "");
        return Reply.data("");
    }

    /**
     * {"schoolId":[..],"classId":[..],"platIds":[..],"saveTime"} -> the pushes sent while the phone
     * was away: each offlineMessages row whose "to" is one of those ids (or "all") and whose
     * message's extras.createTime is after saveTime, newest first, as [{"sendContent":
     * "{\"message\":\"<message json>\"}"}].
     */
    private Reply offlineMessages(Req req) {
        JSONObject body = req.json();
        List<String> ids = new ArrayList<>();
        ids.add("all");
        for (String key : new String[]{"schoolId", "classId", "platIds"}) {
            JSONArray array = body.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        String saveTime = body.optString("saveTime", "");
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = req.store.table("offlineMessages");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            JSONObject message = row.optJSONObject("message");
            if (message == null || !ids.contains(row.optString("to"))) {
                continue;
            }
            JSONObject extras = message.optJSONObject("extras");
            String createTime = extras == null ? "" : extras.optString("createTime");
            if (createTime.compareTo(saveTime) > 0) {
                found.add(message);
            }
        }
        found.sort((a, b) -> b.optJSONObject("extras").optString("createTime")
                .compareTo(a.optJSONObject("extras").optString("createTime")));
        JSONArray out = new JSONArray();
        for (JSONObject message : found) {
            JSONObject content = put(new JSONObject(), "message", message.toString());
            out.put(put(new JSONObject(), "sendContent", content.toString()));
        }
        return Reply.json(out);
    }

    /**
     * The user's places in one class (after a push that the user's classes changed): an array of
     * the class as JsonUtil-style rows with studentId/studentName/role; empty when the user is no
     * longer in it.
     */
    private Reply findClass(Req req) {
        JSONArray out = new JSONArray();
        JSONObject clazz = req.store.find("classes", "classId", req.var("classId"));
        JSONArray members = clazz == null ? null : clazz.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (req.uid.equals(member.optString("userId"))) {
                out.put(StartHandlers.clazzJson(req.store, clazz, member));
            }
        }
        return Reply.json(out);
    }

    /** The messaging SDK's log files (multipart): kept in cosDir()/logs/, listed in the answer. */
    private Reply uploadLogs(Req req) throws Exception {
        File dir = new File(Store.cosDir(), "logs");
        dir.mkdirs();
        JSONArray names = new JSONArray();
        for (Part part : multipart(req)) {
            if (part.fileName != null) {
                String stored = UUID.randomUUID().toString().replace("-", "") + "_" + new File(part.fileName).getName();
                Files.write(new File(dir, stored).toPath(), part.content);
                names.put(part.fileName);
            }
        }
        return Reply.data(names);
    }

    /**
     * A statistics record file (multipart: appkey, uid, file NAME.txt with one record a line): each
     * line becomes a row of the statistics table {"appkey","uid","type":NAME,"record":line}.
     */
    private Reply statistics(Req req) {
        Map<String, String> fields = new HashMap<>();
        Part file = null;
        for (Part part : multipart(req)) {
            if (part.fileName != null) {
                file = part;
            } else {
                fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            }
        }
        if (file == null) {
            return Reply.error(400, "statistics.nofile", "没有统计文件");
        }
        String type = file.fileName.endsWith(".txt") ? file.fileName.substring(0, file.fileName.length() - 4) : file.fileName;
        JSONArray table = req.store.table("statistics");
        int count = 0;
        for (String line : new String(file.content, StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject row = new JSONObject();
            put(row, "appkey", fields.getOrDefault("appkey", ""));
            put(row, "uid", fields.getOrDefault("uid", ""));
            put(row, "type", type);
            put(row, "record", line);
            table.put(row);
            count++;
        }
        return Reply.data(count);
    }

    /********************************
     * The push client library's server (com.oblatix.push.sdk: HttpConnection.baseUrl = <server>bpush)
     ********************************/

    /**
     * Form appKey, token, mac, clientType, version -> {"status":200,"data":{"clientId","mqtts"}}: one
     * client id per appKey and mac (the same again when it registers again), kept in pushClients;
     * mqtts is this server's address. No appKey -> {"status":400}.
     */
    private Reply pushRegister(Req req) {
        Map<String, String> form = form(req.body());
        String appKey = form.getOrDefault("appKey", "");
        if (appKey.isEmpty() || appKey.equals("null")) {
            return pushStatus(400, "appKey为空");
        }
        String mac = form.getOrDefault("mac", "");
        JSONObject client = null;
        for (JSONObject row : req.store.findAll("pushClients", "appKey", appKey)) {
            if (mac.equals(row.optString("mac"))) {
                client = row;
            }
        }
        if (client == null) {
            client = new JSONObject();
            put(client, "clientId", UUID.randomUUID().toString().replace("-", ""));
            req.store.table("pushClients").put(client);
        }
        for (Map.Entry<String, String> e : form.entrySet()) {
            put(client, e.getKey(), e.getValue());
        }
        JSONObject data = new JSONObject();
        put(data, "clientId", client.optString("clientId"));
        put(data, "mqtts", "ssl://" + req.store.host());
        JSONObject o = put(new JSONObject(), "status", 200);
        return Reply.json(put(o, "data", data));
    }

    /**
     * Form appKey, clientId, call -> {"status":200}, the call kept in pushCalls; a client id that
     * did not register with this appKey -> {"status":404}.
     */
    private Reply pushCall(Req req) {
        Map<String, String> form = form(req.body());
        JSONObject client = req.store.find("pushClients", "clientId", form.getOrDefault("clientId", ""));
        if (client == null || !client.optString("appKey").equals(form.getOrDefault("appKey", ""))) {
            return pushStatus(404, "clientId未注册");
        }
        JSONObject call = new JSONObject();
        put(call, "appKey", form.get("appKey"));
        put(call, "clientId", form.get("clientId"));
        put(call, "call", form.getOrDefault("call", ""));
        req.store.table("pushCalls").put(call);
        return pushStatus(200, "");
    }

    private static Reply pushStatus(int status, String message) {
        JSONObject o = put(new JSONObject(), "status", status);
        return Reply.json(put(o, "message", message));
    }

    /** "a=1&b=2" as the library sends it (not URL-encoded). */
    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }

    /********************************
     * multipart/form-data
     ********************************/

    private static class Part {
        String name;
        String fileName;
        byte[] content;
    }

    private static List<Part> multipart(Req req) {
        List<Part> parts = new ArrayList<>();
        String type = req.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) {
            return parts;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        if (boundary.indexOf(';') > 0) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        byte[] body = req.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEndMark = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, headEndMark, headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(head, "name");
            part.fileName = attribute(head, "filename");
            int start = headEnd + 4;
            part.content = new byte[Math.max(0, next - 2 - start)];
            System.arraycopy(body, start, part.content, 0, part.content.length);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        return head.substring(start, head.indexOf('"', start));
    }
}
