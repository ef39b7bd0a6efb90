package com.daltaria.xiaoxin.service.online;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.daltaria.xiaoxin.service.LearnSteps;
import com.daltaria.xiaoxin.util.PrefUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.billing.AlipayStandIn;
import standin.billing.WeChatPayStandIn;
import standin.server.Store;

/**
 * Steps shared by the tests of the class camera: its tables back as seeded (no one has opened a
 * class, no trial used on this phone), the server's clock set to a school day's time, a
 * logged-in user (LearnSteps.login), the screens' texts and dialogs.
 */
public abstract class OnlineSteps extends LearnSteps {

    private static final String[] TABLES = {"liveServices", "liveOpens", "liveComments", "cardCoupons"};

    @Before
    public void onlineTablesAsSeeded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AlipayStandIn.reset();
        WeChatPayStandIn.reset();
        InputStream in = Store.class.getResourceAsStream("seed.json");
        JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        Store store = store();
        synchronized (store) {
            for (String table : TABLES) {
                JSONArray rows = store.table(table);
                while (rows.length() > 0) {
                    rows.remove(rows.length() - 1);
                }
                JSONArray seeded = seed.getJSONArray(table);
                for (int i = 0; i < seeded.length(); i++) {
                    rows.put(new JSONObject(seeded.getJSONObject(i).toString()));
                }
            }
        }
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        clock("2024-09-10 09:00:00");
    }

    /** The server's clock (what live/getCurrentTime answers). */
    protected static void clock(String now) {
        Store.put(store().object("liveClock"), "now", now);
    }

    /** Trial views this phone counted for the user (the watch screen keeps them in preferences). */
    protected int trialsUsed(String userId) {
        return PrefUtils.getInt(app, userId, 0);
    }

    protected void useTrials(String userId, int n) {
        PrefUtils.setInt(app, userId, n);
    }

    /** The user's opening of a class as the server keeps it, or null. */
    protected static JSONObject opening(String userId, String classId) {
        JSONArray rows = store().table("liveOpens");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            if (userId.equals(o.optString("userId")) && classId.equals(o.optString("classId"))) {
                return o;
            }
        }
        return null;
    }
}
