package com.daltaria.xiaoxin.service.online;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.splash.login.LoginActivity;

import com.daltaria.xiaoxin.service.LearnSteps;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.UpdateAlertDialog;
import com.daltaria.xiaoxin.util.UserPreference;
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

    /**
     * Tables the online tests write to; each is restored from seed.json before every test.
     */
    private static final String[] TABLES = {"liveServices", "liveOpens", "liveComments", "cardCoupons"};

    @Before
    public void onlineTablesAsSeeded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AlipayStandIn.reset();
        WeChatPayStandIn.reset();
        // the app's dialog singletons outlive a test's screens
        CustomAlertDialog.getInstance().cancelAlertDialog();
        DialogManager.getInstance().cancelDialog();
        UpdateAlertDialog.getInstance().dialogDismiss();
        InputStream in = Store.class.getResourceAsStream("seed.json");
        // seed.json is read as UTF-8; the platform default charset could garble its Chinese texts.
        JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        Store store = store();
        // Locked while the tables are emptied and refilled, so other code locking the store never
        // sees a half-seeded table.
        synchronized (store) {
            for (String table : TABLES) {
                JSONArray rows = store.table(table);
                // Emptied in place: the array from table() is the table itself, so replacing the
                // variable would leave the old rows.
                while (rows.length() > 0) {
                    rows.remove(rows.length() - 1);
                }
                JSONArray seeded = seed.getJSONArray(table);
                for (int i = 0; i < seeded.length(); i++) {
                    rows.put(new JSONObject(seeded.getJSONObject(i).toString()));
                }
            }
        }
        // Clears the app's config preferences, so nothing an earlier test stored carries over.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        // A fixed clock, so time-dependent answers are the same on every run.
        clock("2024-09-10 09:00:00");
    }

    /** The server's clock (what live/getCurrentTime answers). */
    protected static void clock(String now) {
        Store.put(store().object("liveClock"), "now", now);
    }

    /** Trial views this phone counted for the user (the watch screen keeps them in preferences). */
    protected int trialsUsed(String userId) {
        // Kept under the user id itself; 0 when nothing was counted.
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

    /** The user logs in on the login screen (password 123456) and lands on the main screen. */
    protected IndexActivity loginAs(String phone) {
        // The login screen takes the phone number from the stored preference, so only the password
        // is typed.
        UserPreference.getInstance(app).storePhoneNo(phone);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        return follow(login, IndexActivity.class);
    }

    /** On the main screen's services grid, taps the service with this name and follows to its screen. */
    protected static <T extends Activity> T openFromServices(IndexActivity index, String name, Class<T> cls) {
        GridView grid = (GridView) index.findViewById(R.id.serviceGridView);
        // The grid fills from a server answer; wait until the service is listed.
        waitFor(() -> position(grid, name) >= 0);
        int position = position(grid, name);
        // Robolectric lays out no children by itself; without this getChildAt(position) is null.
        shadowOf(grid).populateItems();
        // The position doubles as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return follow(index, cls);
    }

    private static int position(AdapterView<?> grid, String name) {
        // Before the services arrive the adapter may be unset; then the answer is -1.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ServiceItem && name.equals(((ServiceItem) item).getAppName())) {
                return i;
            }
        }
        return -1;
    }

    /** On the main screen's 我 tab, taps the entry and follows to the screen it opens. */
    protected static <T extends Activity> T openFromMine(IndexActivity index, int entryId, Class<T> cls) {
        click(index, R.id.tab_myself);
        // The tab builds its page after the click; wait until the entry exists.
        waitFor(() -> index.findViewById(entryId) != null);
        index.findViewById(entryId).performClick();
        return follow(index, cls);
    }
}
