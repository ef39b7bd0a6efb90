package com.daltaria.xiaoxin.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.UserPreference;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MyselfHandlers;
import standin.server.StartHandlers;
import standin.server.Store;

/**
 * Steps shared by the tests of the learn part (questions, online schools, sky classroom, top
 * education): the part's tables back as seeded, a logged-in user, screens started with the
 * extras their openers pass, texts found and clicked, results taken back.
 */
public abstract class LearnSteps extends StartSteps {

    /**
     * The seed's user ids of the parent and the teacher.
     */
    protected static final String PARENT = "u-parent-1", TEACHER = "u-teacher-1";

    /**
     * Only these tables are reset before each test. Other tables keep what earlier tests left.
     */
    private static final String[] TABLES = {"questionTypes", "questions", "answers", "dailyInfos", "onlineSchools",
            "articles", "collections", "eduCategorys", "eduNews", "courses", "courseComments", "courseServices"};

    @Before
    public void learnTablesAsSeeded() throws Exception {
        // Granted before any screen starts, so screens that read or write files do not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        InputStream in = Store.class.getResourceAsStream("seed.json");
        JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        Store store = server.store();
        // The store is held while the tables change, so a request answered meanwhile never sees a
        // half-reset table.
        synchronized (store) {
            for (String table : TABLES) {
                // The array is the store's own, so it is emptied and filled in place rather than
                // replaced. Removing from the end avoids shifting the rest.
                JSONArray rows = store.table(table);
                while (rows.length() > 0) {
                    rows.remove(rows.length() - 1);
                }
                JSONArray seeded = seed.getJSONArray(table);
                for (int i = 0; i < seeded.length(); i++) {
                    // Each row is a copy made from its text, so changes in a test do not reach the
                    // parsed seed.
                    rows.put(new JSONObject(seeded.getJSONObject(i).toString()));
                }
            }
        }
    }

    protected static Store store() {
        return server.store();
    }

    /**
     * The user logged in on this phone, as the login screen leaves it: the token the server gave,
     * the user and its classes stored (ClazzListManager, UserInfoManager) and remembered in
     * UserPreference.
     */
    protected void login(String userId) {
        // The same JSON the login answer carries, with a fresh token, is parsed by the app's own
        // parser. The user is then built as the login screen builds it.
        JSONObject data = StartHandlers.userJson(store(), store().user(userId));
        Store.put(data, "accessToken", store().newToken(userId));
        User user = JsonUtil.getLoginJson(Store.put(new JSONObject(), "data", data).toString());
        UserPreference p = UserPreference.getInstance(app);
        p.storeUid(user.userId);
        p.storeToken(user.accessToken);
        p.storeFunctionId("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        Global.userId = user.userId;
        ArrayList<Clazz> clazzs = new ArrayList<>(user.parentInfos);
        clazzs.addAll(user.teacherInfos);
        ArrayList<Clazz> owner = new ArrayList<>(user.teacherOwnerInfo);
        owner.addAll(user.schoolInfo);
        // The user's classes are deleted first, so logging in again does not store them twice.
        ClazzListManager.getInstance(app).deleteClazzs(user.userId);
        // Parent and teacher classes go under "1", open classes under "2", owned and school
        // classes under "3".
        ClazzListManager.getInstance(app).insertAllClazzs(clazzs, user.userId, "1");
        ClazzListManager.getInstance(app).insertAllClazzs(user.openClazz, user.userId, "2");
        ClazzListManager.getInstance(app).insertAllClazzs(owner, user.userId, "3");
        UserInfoManager.getInstance(app).deleteSingleContact(user.userId, user.userId, "1");
        UserInfoManager.getInstance(app).insertOneContact(user, user.userId, "1");
        p.storeAvatar(user.userImageUrl);
        p.storeUserName(user.fullName);
        p.storePhoneNo(user.phoneNumber);
        p.storeSchoolOwner(user.isSchoolOwner);
        p.storeClassOwner(user.isClassOwner);
        p.storeExueNo(user.xxCode);
        // The settings test checks that logging out sets this back to 0.
        p.storeAutoLogin(1);
    }

    /**
     * Starts the screen as launch() does, but the server answers only once the screen is drawn
     * (the store is held while the screen is created and shown). Here the server answers within a
     * millisecond, before the first frame; on a phone the first frame comes first, and screens
     * whose answers go to pages of a ViewPager rely on that.
     */
    protected static <T extends Activity> T launchDrawn(Class<T> cls, Intent intent) {
        synchronized (store()) {
            // The lock is released only when setup() returns, after create, start, resume and the
            // first layout.
            return Robolectric.buildActivity(cls, intent).setup().get();
        }
    }

    protected static <T extends Activity> T launchDrawn(Class<T> cls) {
        return launchDrawn(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static String uid() {
        return UserPreference.getInstance(RuntimeEnvironment.getApplication()).getUid();
    }

    /** The visible view whose text is this (the first clickable of it and its parents), or null. */
    protected static View find(View v, String text) {
        // An invisible view hides its whole subtree, including the view this starts from.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must equal; a view that merely contains it does not match. The search is
        // depth-first, and the first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the visible one that shows this text. */
    protected static void clickText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // The view is looked up again after the wait, since the wait only reports that it exists.
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        // Climbs to the first clickable ancestor. If none is found, v ends as null and the
        // assertion fails.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing clickable around " + text, v);
        v.performClick();
    }

    /** The user tapped into the field: it has the focus (screens hide the keyboard from the focused view). */
    protected static void focus(Activity activity, View field) {
        // Without this, requestFocus does nothing in touch mode for views not focusable there.
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        assertTrue("no focus on " + field, field.hasFocus());
        // Makes getCurrentFocus() on the activity return the field.
        shadowOf(activity).setCurrentFocus(field);
    }

    /** Taps the row of a list (ListView, GridView) that shows this text. */
    protected static void clickListItem(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitFor(() -> {
            // Lists are populated on every poll, since their rows may come after the data does.
            populateLists(root);
            return find(root, text) != null;
        });
        View v = find(root, text);
        View row = v;
        // Climbs to the row, the direct child of the AdapterView, whose position the list knows.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        assertTrue("no list around " + text, row.getParent() instanceof AdapterView);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Waits until the screen shows this text. */
    protected static void waitForText(Activity activity, String text) {
        try {
            waitFor(() -> {
                populateLists(activity.getWindow().getDecorView());
                return screenText(activity).contains(text);
            });
        } catch (AssertionError e) {
            // Rethrown with the screen's text, so the failure shows what was there instead.
            throw new AssertionError("the screen does not show " + text + ":\n" + screenText(activity));
        }
    }

    /** Makes every row of the lists on the screen (not only those the screen's height holds). */
    protected static void populateLists(View v) {
        // Only visible lists that already have an adapter are populated. Their children are still
        // searched below.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && v.getVisibility() == View.VISIBLE) {
            shadowOf((AdapterView<?>) v).populateItems();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                populateLists(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Clicks a row of an adapter view (positions count the list's headers). */
    protected static void clickRow(AdapterView<?> list, int position) {
        shadowOf(list).populateItems();
        // The position is also passed as the row's id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The showing dialog that holds this text. */
    protected static Dialog dialogWith(String text) {
        final Dialog[] d = new Dialog[1];
        waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // When several showing dialogs hold the text, the last in getShownDialogs() order
                // is taken.
                if (shown.isShowing() && find(shown.getWindow().getDecorView(), text) != null) {
                    d[0] = shown;
                }
            }
            return d[0] != null;
        });
        return d[0];
    }

    protected static void clickInDialog(String text) {
        View v = find(dialogWith(text).getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // Fails when neither the text nor any ancestor of it is clickable.
        assertNotNull(v);
        v.performClick();
    }

    /** Hands the result that the finished screen set back to the screen that started it for a result. */
    protected static void deliverResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent is passed as the request. The caller must have started
        // it for a result for this to reach its onActivityResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    protected static int score(String userId) {
        return MyselfHandlers.score(store(), userId);
    }

    /** What the server stored for the last request that posted to this path (its body). */
    protected static JSONObject lastPost(String path) throws Exception {
        JSONObject last = null;
        for (JSONObject post : store().posts()) {
            if (post.optString("path").equals(path)) {
                // The last post to the path wins, so earlier requests to it are ignored.
                last = post;
            }
        }
        assertNotNull("nothing posted to " + path, last);
        String body = last.optString("body");
        // A body that is not a JSON object, such as form fields or an empty body, gives an empty
        // object.
        return body.startsWith("{") ? new JSONObject(body) : new JSONObject();
    }

    protected static Intent nextIntent(Activity activity) {
        return nextStarted(activity);
    }
}
