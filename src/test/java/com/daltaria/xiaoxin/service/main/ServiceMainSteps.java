package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.splash.main.RegAreaActivity;
import com.daltaria.xiaoxin.splash.main.RegAreaCityActivity;
import com.daltaria.xiaoxin.splash.main.RegAreaQuActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

import standin.server.Store;

/**
 * Steps shared by the tests of the services (menu, more, anti-lost, sign-in, safety): log in on
 * the login screen as the parent (13800000001, child 王小明 in 一年级1班) or the teacher
 * (13800000002), land on the main screen and tap a service of its grid.
 */
public abstract class ServiceMainSteps extends StartSteps {

    /**
     * The phones are what is typed or stored for login; PARENT and TEACHER are the user ids the
     * server's store holds for the same two users, used when reading its tables.
     */
    protected static final String PARENT_PHONE = "13800000001", TEACHER_PHONE = "13800000002";
    protected static final String PARENT = "u-parent-1", TEACHER = "u-teacher-1";

    /**
     * Tests share this store, so the helpers below read and change its tables only inside
     * synchronized (store()).
     */
    protected static Store store() {
        return server.store();
    }

    /** The main screen's lifecycle: it pauses while a screen opened from it is shown. */
    protected ActivityController<IndexActivity> indexController;

    /** The user logs in on the login screen (password 123456) and lands on the main screen. */
    protected IndexActivity loginAs(String phone) {
        // The phone is stored before the screen launches and only the password is typed, so the
        // login screen takes the number from the preferences.
        UserPreference.getInstance(app).storePhoneNo(phone);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        // Login starts the main screen rather than showing it. The started intent is built into a
        // controller so the tests can pause and resume the main screen later.
        Intent next = nextStarted(login);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, as a launch would.
        indexController = Robolectric.buildActivity(IndexActivity.class, next).setup();
        return indexController.get();
    }

    /** On the main screen's services grid, taps the service with this name and follows to its screen. */
    protected <T extends Activity> T openService(IndexActivity index, String name, Class<T> cls) {
        GridView grid = (GridView) index.findViewById(R.id.serviceGridView);
        // The grid may not hold the service yet when the screen is up, so the test waits until the
        // name is found before taking its position.
        waitFor(() -> position(grid, name) >= 0);
        int position = position(grid, name);
        // Without this the grid has no child views, and getChildAt(position) would give null.
        shadowOf(grid).populateItems();
        // The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        T screen = follow(index, cls);
        // The opened screen covers the main screen, so the main screen is paused and stopped here.
        // backToIndex relies on this to restart it.
        indexController.pause().stop();
        return screen;
    }

    /** The user comes back to the main screen from the screen opened from it. */
    protected void backToIndex() {
        // This is the order in which a stopped screen returns to the front. It is only valid after
        // openService has stopped the screen.
        indexController.restart().start().resume();
        waitFor(() -> true);
    }

    /** Where the grid shows the service with this name, or -1. */
    protected static int position(AdapterView<?> grid, String name) {
        // The adapter is checked on every pass because it may not be set yet. With no adapter the
        // result is -1.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Items that are not ServiceItem never match, even if they show the name.
            if (item instanceof ServiceItem && name.equals(((ServiceItem) item).getAppName())) {
                return i;
            }
        }
        return -1;
    }

    /** The rows of a table of the server's store whose key has this value. */
    protected static List<JSONObject> rows(String table, String key, String value) {
        synchronized (store()) {
            return store().findAll(table, key, value);
        }
    }

    /** The last row added to a table of the server's store. */
    protected static JSONObject lastRow(String table) {
        synchronized (store()) {
            // On an empty table the index is -1, and optJSONObject then gives null rather than
            // throwing.
            return store().table(table).optJSONObject(store().table(table).length() - 1);
        }
    }

    /** The dialog last shown, once it shows. */
    protected static Dialog latestDialog() {
        // A one-slot array, because the lambda cannot assign a local variable.
        final Dialog[] d = new Dialog[1];
        // Waits for a dialog that is both present and showing. A dialog that was created but is
        // not shown yet does not count.
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0];
    }

    /** The visible texts of a dialog. */
    protected static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The visible texts under a view, a line each. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collectText(v, sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line. Each text ends with '\n', so two fields "a" and "b" give
        // "a\nb\n".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Lays the view out on a phone-sized screen, so lists make their rows. */
    protected static void layout(View v) {
        // The whole root is measured and laid out, not only v, so that v's parents get their sizes
        // first.
        View root = v.getRootView();
        // EXACTLY forces 1080 x 1920 pixels, whatever the layout params ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The user taps into a text field (it takes the focus) and types. */
    protected static void typeInto(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        layout(field);
        // Both the view's focus and the activity's current focus are set, as a real tap sets them,
        // before the text goes in.
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Hands the finished child's result back to the activity that started it. */
    protected static void returnTo(Activity from, Activity child) {
        // A result is only handed back from a child that has finished. The failure message names
        // the child's class.
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        // The child's own intent is passed as the request, so the parent can match it to the
        // request it was started with.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A small picture file, as the phone's camera or gallery holds one. */
    protected static String pictureFile(String name) {
        try {
            // mkdirs returns false when the folder already exists; that case is fine and is
            // ignored.
            java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
            dir.mkdirs();
            java.io.File file = new java.io.File(dir, name);
            // A 64 x 48 picture in one colour, written as PNG. A file with the same name is
            // overwritten.
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0xf5a623));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            javax.imageio.ImageIO.write(img, "png", file);
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked so the tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The user picks these pictures in the photo picker that the screen opened. */
    protected static void pickPictures(Activity screen, String... names) {
        // The screen must have started the picker as its latest start. That same intent is reused
        // and carries the chosen paths back.
        Intent pick = nextStarted(screen);
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        for (String name : names) {
            photos.add(pictureFile(name));
        }
        pick.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        returnTo(screen, launch(PhotoPickerActivity.class, pick));
    }

    /** Taps the row of a list whose texts contain this text. */
    protected static void clickRowWith(AdapterView<?> list, String text) {
        // Each row is built fresh with getView(i, null, list), and that row is handed to
        // performItemClick with its position and id.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            collectText(row, sb);
            if (sb.toString().contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // When no row matches, the test fails instead of going on without a tap.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * The screen opened the region chooser (RegAreaActivity): the user picks province, city and
     * district, which the chooser sends back as its broadcast.
     */
    protected static void chooseArea(Activity screen, String province, String city, String district) {
        // Each level opens the next one. Each list is awaited until it has rows before its row is
        // tapped.
        RegAreaActivity provinces = follow(screen, RegAreaActivity.class);
        ListView p = (ListView) provinces.findViewById(R.id.lv_area);
        waitFor(() -> p.getAdapter() != null && p.getAdapter().getCount() > 0);
        clickRowWith(p, province);
        RegAreaCityActivity cities = follow(provinces, RegAreaCityActivity.class);
        ListView c = (ListView) cities.findViewById(R.id.lv_area);
        waitFor(() -> c.getAdapter() != null && c.getAdapter().getCount() > 0);
        clickRowWith(c, city);
        RegAreaQuActivity districts = follow(cities, RegAreaQuActivity.class);
        ListView d = (ListView) districts.findViewById(R.id.lv_area);
        waitFor(() -> d.getAdapter() != null && d.getAdapter().getCount() > 0);
        clickRowWith(d, district);
        waitFor(() -> true);
    }

    /** In the open time wheel dialog, the user takes the time shown (now). */
    protected static void takeTimeShown() {
        Dialog d = latestDialog();
        d.findViewById(R.id.make_sure).performClick();
    }

    /**
     * The text as the app shows it, e.g. a service's name as it appears in the grid.
     */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
