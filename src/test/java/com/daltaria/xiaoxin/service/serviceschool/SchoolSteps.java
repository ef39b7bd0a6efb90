package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/**
 * Steps shared by the tests of class life (dynamics, homework, notices, attendance, scores):
 * log in on the login screen as the parent (13800000001, child 王小明 in 一年级1班) or the head
 * teacher (13800000002), then open the part's screens the way their openers do.
 */
public abstract class SchoolSteps extends StartSteps {

    /**
     * The store's two login phones; PARENT and TEACHER are their user ids there.
     */
    protected static final String PARENT_PHONE = "13800000001", TEACHER_PHONE = "13800000002";
    protected static final String PARENT = "u-parent-1", TEACHER = "u-teacher-1";

    protected static Store store() {
        return server.store();
    }

    /** The user logs in on the login screen (password 123456); the app keeps the user and the classes. */
    protected void loginAs(String phone) {
        // Only the password is typed; the phone number is put in preferences first, where the
        // login screen takes it from.
        UserPreference.getInstance(app).storePhoneNo(phone);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        // A screen must start after the login, so a failed login stops the test here.
        nextStarted(login);
    }

    /** Lets this much time pass on the main looper (animations, delayed posts). */
    protected static void idleFor(long ms) {
        // Moves the main looper's clock on by ms, running what was posted for that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The user taps into a text field (it takes the focus) and types. */
    protected static void typeInto(Activity activity, int id, String text) {
        android.widget.EditText field = (android.widget.EditText) activity.findViewById(id);
        layout(field);
        field.requestFocus();
        // Focus is set on the view and on the activity's shadow, so code asking the activity for
        // its current focus finds this field.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** The screen the activity started, which must be cls, launched with that intent. */
    protected static <T extends Activity> T open(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The rows of a table of the server's store whose key has this value. */
    protected static List<JSONObject> rows(String table, String key, String value) {
        // The server works on the store from its own thread; every read here locks on it.
        synchronized (store()) {
            return store().findAll(table, key, value);
        }
    }

    /** The last row added to a table of the server's store. */
    protected static JSONObject lastRow(String table) {
        synchronized (store()) {
            // On an empty table this asks for index -1, and org.json's opt gives null.
            return store().table(table).optJSONObject(store().table(table).length() - 1);
        }
    }

    protected static int count(String table) {
        synchronized (store()) {
            return store().table(table).length();
        }
    }

    /** Taps the top bar's right button (发布, 确定, ...). */
    protected static void clickTopRight(Activity activity) {
        activity.findViewById(R.id.topbar_right_text).performClick();
    }

    /** The dialog last shown with this text, once one shows. */
    protected static Dialog dialogWith(String text) {
        return shownDialog(d -> find(d.getWindow().getDecorView(), text) != null);
    }

    /** Taps the view of the last dialog that shows this text. */
    protected static void clickInDialog(String text) {
        Dialog d = dialogWith(text);
        find(d.getWindow().getDecorView(), text).performClick();
    }

    /** Taps row position (counting headers) of a list. */
    protected static void clickRow(ListView list, int position) {
        // Positions count header rows, as the list's own getAdapter includes them.
        layout(list);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Lays the view out on a phone-sized screen, so lists make their rows. */
    protected static void layout(View v) {
        View root = v.getRootView();
        // Measures the whole root at exactly 1080x1920, so the view gets a size even before the
        // activity is shown.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The screen the activity started for a result, which must be cls. */
    protected static <T extends Activity> T followForResult(Activity from, Class<T> cls) {
        // Same as follow; the name says the app expects a result.
        return follow(from, cls);
    }

    /** Hands the finished child's result back to the activity that started it. */
    protected static void returnTo(Activity from, Activity child) {
        // The child must have called finish; its result code and intent are delivered with its own
        // intent standing as the request.
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A small picture file, as the phone's camera or gallery holds one. */
    protected static String pictureFile(String name) {
        try {
            // Written under cache/gallery; a second call with the same name overwrites the file.
            java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
            dir.mkdirs();
            java.io.File file = new java.io.File(dir, name);
            // A 64x48 single-colour PNG, drawn with the JVM's AWT and written by ImageIO.
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0x7ed321));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            javax.imageio.ImageIO.write(img, "png", file);
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            // Unchecked, so tests need not declare IOException.
            throw new IllegalStateException(e);
        }
    }

    /** The result the activity finished with: {code, data}. */
    protected static Object[] result(Activity activity) {
        assertTrue(activity.isFinishing());
        // Element 0 is the boxed result code, element 1 the result intent or null.
        return new Object[]{shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()};
    }

    /** The texts of the adapter's rows (each row's visible texts joined). */
    protected static List<String> rowTexts(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        // Goes through getAdapter, so header rows count here, unlike in rowsText.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            collectTexts(row, sb);
            texts.add(sb.toString());
        }
        return texts;
    }

    /** The visible texts of one row of a list's own adapter (headers not counted). */
    protected static String rowText(ListView list, int position) {
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder sb = new StringBuilder();
        collectTexts(adapter.getView(position, null, list), sb);
        return sb.toString();
    }

    /** The visible texts of all rows of a list's own adapter. */
    protected static String rowsText(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder sb = new StringBuilder();
        // A list with no adapter yet gives an empty string, so waits keep polling instead of
        // failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collectTexts(adapter.getView(i, null, list), sb);
        }
        return sb.toString();
    }

    /** The list's own adapter (without its header and footer rows). */
    protected static android.widget.ListAdapter own(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** A fresh view of row position of the list's own adapter. */
    protected static View row(ListView list, int position) {
        return own(list).getView(position, null, list);
    }

    /** The position (in the list's own adapter) of the first row showing this text. */
    protected static int rowWith(ListView list, String text) {
        // Positions are in the own adapter, headers not counted.
        for (int i = 0; i < own(list).getCount(); i++) {
            if (rowText(list, i).contains(text)) {
                return i;
            }
        }
        // The failure lists every row's text.
        throw new AssertionError("no row shows " + text + " in\n" + rowsText(list));
    }

    /** Waits until a row of the list shows this text. */
    protected static void waitForRow(Activity activity, int listId, String text) {
        waitFor(() -> rowsText((ListView) activity.findViewById(listId)).contains(text));
    }

    private static void collectTexts(View v, StringBuilder sb) {
        // Hidden and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each text ends with a newline, so neighbouring views read
        // "a\nb".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
