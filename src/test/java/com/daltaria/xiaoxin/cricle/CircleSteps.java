package com.daltaria.xiaoxin.cricle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaria.xiaoxin.AppTestCase;
import com.daltaria.xiaoxin.util.UserPreference;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps shared by the circle tests: the circles, topics and comments of the seed back in the server's
 * store, a logged-in user at a place in Beijing, screens started and followed, texts read from views.
 * A tall screen, so that the lists lay out every row.
 */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class CircleSteps extends AppTestCase {

    protected Context app;

    @Before
    public void circlesAsSeeded() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front so that no screen stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The seed is read fresh for each test. A missing resource yields null, and the read then
        // fails.
        InputStream in = standin.server.Store.class.getResourceAsStream("seed.json");
        JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        for (String table : new String[]{"circles", "circleTopics", "circleComments"}) {
            JSONArray rows = server.store().table(table);
            // The store is locked while rows are replaced, so that code that also locks it never
            // sees a table half cleared.
            synchronized (server.store()) {
                // The table is emptied in place, last entry first, so the store keeps the same
                // array object.
                while (rows.length() > 0) {
                    rows.remove(rows.length() - 1);
                }
                JSONArray seeded = seed.getJSONArray(table);
                for (int i = 0; i < seeded.length(); i++) {
                    rows.put(new JSONObject(seeded.getJSONObject(i).toString()));
                }
            }
        }
        // the phone is at 实验小学, 东城区, 北京市
        System.setProperty("xiaoxin.lat", "39.9289");
        // These properties are set again before every test, so a test may move the phone for
        // itself.
        System.setProperty("xiaoxin.lng", "116.4164");
        System.setProperty("xiaoxin.province", "北京市");
        System.setProperty("xiaoxin.city", "北京市");
        System.setProperty("xiaoxin.district", "东城区");
        System.setProperty("xiaoxin.street", "东四北大街");
        System.setProperty("xiaoxin.poi", "实验小学");
    }

    /** The user logged in on this phone (the token is one the server gave). */
    protected void login(String userId) {
        JSONObject user = server.store().user(userId);
        UserPreference p = UserPreference.getInstance(app);
        p.storeUid(userId);
        // The token is one the store issued, so the server accepts this user's requests.
        p.storeToken(server.store().newToken(userId));
        p.storeUserName(user.optString("fullName"));
        p.storeAvatar(user.optString("userImageUrl"));
        // The counts start at 0, and the screens then learn the real numbers from the server.
        p.storeCreateCircle(0);
        p.storeAttentCircle(0);
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Launched as Android delivers an intent to another screen: its extras a copy (parcelled). */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, delivered(intent)).setup().get();
    }

    /** The intent as the started screen gets it: written to a parcel and read back. */
    protected static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The parcel is rewound so that reading starts where writing began.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even when reading fails.
            parcel.recycle();
        }
    }

    /** Runs the looper until the activity starts another screen; that screen's intent. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept in the array to be
        // returned. A second call sees the screen started after it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen, which must be cls, launched with the intent it was started with. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        assertNotNull(next.getComponent());
        // The check compares class names and reports which screen was started instead.
        if (!next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return launch(cls, next);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The dialog on top, after the looper ran. */
    protected static Dialog latestDialog() {
        // The latest dialog may already be dismissed, hence the isShowing check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog that holds a view with this id, after the looper ran. */
    protected static Dialog dialogWith(int id) {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // If several shown dialogs hold the view, the last one in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The visible texts under a view, in layout order. */
    protected static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Invisible and gone views are skipped together with everything under them.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each text ends with a line break.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** The first visible TextView under root whose text is this, or null. */
    protected static View findText(View root, String wanted) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the whole text matches. contentEquals also accepts styled text.
        if (root instanceof TextView && wanted.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the one that shows this text. */
    protected static void clickText(View root, String wanted) {
        waitFor(() -> findText(root, wanted) != null);
        View v = findText(root, wanted);
        // The search walks up the parents to the first clickable view. If none is found, v ends up
        // null and the assertion fails.
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        assertNotNull("nothing clickable around " + wanted, v);
        v.performClick();
    }

    /** Waits for a toast with this text (a screen's own loading may show another toast after it). */
    protected static void waitForToast(String text) {
        // showedToast looks at every toast shown, not only the latest one, so a later toast does
        // not hide this one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected static JSONObject circle(String id) {
        // This returns null when no circle has this id.
        return server.store().find("circles", "id", id);
    }

    protected static JSONObject circleNamed(String name) {
        return server.store().find("circles", "groupName", name);
    }

    /** The user ids of a circle's members in the store. */
    protected static List<String> members(String circleId) {
        List<String> ids = new ArrayList<>();
        synchronized (server.store()) {
            // The circle must exist and have a members array.
            JSONArray members = circle(circleId).optJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                ids.add(members.optJSONObject(i).optString("userId"));
            }
        }
        return ids;
    }

    /** The posts to a path (the request log of the server), e.g. "api/v2/groups". */
    protected static int postsTo(String path) {
        int n = 0;
        for (JSONObject post : server.store().posts()) {
            // The path must match exactly, written without a leading slash.
            if (post.optString("path").equals(path)) {
                n++;
            }
        }
        return n;
    }
}
