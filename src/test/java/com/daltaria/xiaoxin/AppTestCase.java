package com.daltaria.xiaoxin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltaria.xiaoxin.db.DbHelper;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.util.TimePreference;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.IMStandIn;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Shared ground for the app's tests: the server stand-in, and waiting for answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StandInServer.start();
        } else {
            server.reset();
        }
        // Robolectric may run test classes in more than one sandbox, each with its own server;
        // the app of this sandbox reads the setting when it first loads Global, so it must name
        // this sandbox's server.
        System.setProperty("xiaoxin.server", "http://127.0.0.1:" + server.port() + "/");
    }

    /**
     * Each test is a new phone with a new application, but the app keeps its database, preferences
     * and IM session in singletons made with the first application it was asked with: they go.
     */
    @Before
    public void newPhoneSingletons() throws Exception {
        MessageEvent.getInstance().clear();
        IMStandIn.reset();
        File managers = new File(AppTestCase.class.getClassLoader().getResource("com/daltaria/xiaoxin/manager").toURI());
        for (String name : managers.list()) {
            forget(Class.forName("com.daltaria.xiaoxin.manager." + name.replace(".class", "")));
        }
        forget(DbHelper.class);
        forget(UserPreference.class);
        forget(TimePreference.class);
        forget(GroupInfo.class);
        forget(FriendshipInfo.class);
        // nothing of the earlier phones listens to the IM's events
        FriendshipEvent.getInstance().deleteObservers();
        RefreshEvent.getInstance().deleteObservers();
    }

    private static void forget(Class<?> c) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (f.getType() == c || f.getType() == DbHelper.class)) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds (background requests post their answers there). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The newest dialog on screen that the condition takes (the main screen's activity tip may show above it). */
    protected static Dialog shownDialog(Predicate<Dialog> condition) {
        final Dialog[] d = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && d[0] == null; i--) {
                if (shown.get(i).isShowing() && condition.test(shown.get(i))) {
                    d[0] = shown.get(i);
                }
            }
            return d[0] != null;
        });
        return d[0];
    }

    /** How many requests the server has recorded so far (a mark for waitForAnswer). */
    protected static int mark() {
        return server.store().posts().size();
    }

    /**
     * Waits until the app posted to the server on this path (after the mark; GETs are not recorded)
     * and had time to take the answer: the answer of a request the screen shows nothing for, such as
     * the opened state of a class.
     */
    protected static void waitForAnswer(String path, int mark) {
        waitFor(() -> {
            List<JSONObject> posts = server.store().posts();
            for (JSONObject post : posts.subList(Math.min(mark, posts.size()), posts.size())) {
                if (post.optString("path").startsWith(path)) {
                    return true;
                }
            }
            return false;
        });
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A screen's state that no view shows, such as the answer that one of its buttons waits for. */
    protected static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity's window shows this text. */
    protected static void waitForText(Activity activity, String text) {
        waitFor(() -> screenText(activity).contains(text));
    }

    /** The first visible view showing exactly this text, or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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

    protected static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text + " in\n" + screenText(activity), v != null);
        v.performClick();
    }

    /** The visible texts of an activity's window, in layout order. */
    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
}
