// Server stand-in: stands in for the app's own servers. The in-memory store behind it: the tables
// of seed.json (users, schools, classes, children, provinces, startInfo, ads, news, ...), the
// tokens that logins gave, the SMS codes sent, and a record of every request that posted something.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Store {
    private final JSONObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private String host = "";
    private int nextId = 1;

    private Store(JSONObject data) {
        this.data = data;
    }

    /** Reads seed.json (beside this class on the classpath) and makes its pictures. */
    static Store load() {
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                in = new FileInputStream("stubs/standin/server/seed.json");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            in.close();
            Store store = new Store(new JSONObject(text));
            store.makeSeedPictures(text);
            return store;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json of the server stand-in could not be read", e);
        }
    }

    /** The folder that /files/cos/ serves: System property xiaoxin.cosdir, else tmp/xiaoxin-cos. */
    public static File cosDir() {
        String dir = System.getProperty("xiaoxin.cosdir");
        if (dir == null || dir.isEmpty()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "xiaoxin-cos").getPath();
        }
        File f = new File(dir);
        f.mkdirs();
        return f;
    }

    /** Each "/files/cos/....png|jpg" that the seed names and the folder lacks gets a plain picture. */
    private void makeSeedPictures(String seed) {
        Matcher m = Pattern.compile("/files/cos/([A-Za-z0-9_./-]+\\.(png|jpg))").matcher(seed);
        Color[] colors = {new Color(0x4a90e2), new Color(0xf5a623), new Color(0x7ed321), new Color(0xd0021b)};
        int i = 0;
        while (m.find()) {
            File file = new File(cosDir(), m.group(1));
            if (file.exists()) {
                continue;
            }
            try {
                file.getParentFile().mkdirs();
                BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(colors[i++ % colors.length]);
                g.fillRect(0, 0, 320, 160);
                g.dispose();
                ImageIO.write(img, m.group(2).equals("jpg") ? "jpg" : "png", file);
            } catch (Exception e) {
                StandInServer.log("picture " + file + " not made: " + e);
            }
        }
    }

    /** host:port of the server; every school, class and child gets it as schoolIPAndPort. */
    synchronized void setHost(String host) {
        this.host = host;
        for (String table : new String[]{"schools", "classes", "children"}) {
            JSONArray rows = table(table);
            for (int i = 0; i < rows.length(); i++) {
                put(rows.optJSONObject(i), "schoolIPAndPort", host);
            }
        }
    }

    public synchronized String host() {
        return host;
    }

    /** A table of the seed (a JSON array); an absent one is made empty. */
    public synchronized JSONArray table(String name) {
        JSONArray rows = data.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            put(data, name, rows);
        }
        return rows;
    }

    /** An object of the seed (startInfo, version, ...); an absent one is made empty. */
    public synchronized JSONObject object(String name) {
        JSONObject obj = data.optJSONObject(name);
        if (obj == null) {
            obj = new JSONObject();
            put(data, name, obj);
        }
        return obj;
    }

    /** The first row of a table whose key has this value, or null. */
    public synchronized JSONObject find(String table, String key, String value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value != null && value.equals(row.optString(key, null))) {
                return row;
            }
        }
        return null;
    }

    /** All rows of a table whose key has this value. */
    public synchronized List<JSONObject> findAll(String table, String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value != null && value.equals(row.optString(key, null))) {
                list.add(row);
            }
        }
        return list;
    }

    public JSONObject user(String userId) {
        return find("users", "userId", userId);
    }

    public JSONObject userByPhone(String phone) {
        return find("users", "phoneNumber", phone);
    }

    public synchronized String newId(String prefix) {
        return prefix + "-new-" + (nextId++);
    }

    /** A new login token for the user. */
    public synchronized String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public synchronized boolean tokenValid(String userId, String token) {
        return token != null && !token.isEmpty() && userId != null && userId.equals(tokens.get(token));
    }

    /** The SMS code last sent to the phone (null if none). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String sendSmsCode(String phone) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        smsCodes.put(phone, code);
        StandInServer.log("SMS code for " + phone + ": " + code);
        return code;
    }

    synchronized void record(String method, String path, String uid, String body) {
        JSONObject post = new JSONObject();
        put(post, "method", method);
        put(post, "path", path);
        put(post, "uid", uid);
        put(post, "body", body);
        posts.add(post);
    }

    /** Every request that posted something, in order: {"method","path","uid","body"}. */
    public synchronized List<JSONObject> posts() {
        return new ArrayList<>(posts);
    }

    /** JSONObject.put without the checked exception. */
    public static JSONObject put(JSONObject obj, String key, Object value) {
        try {
            return obj.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
