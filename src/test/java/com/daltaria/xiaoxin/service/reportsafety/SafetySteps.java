package com.daltaria.xiaoxin.service.reportsafety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daltaria.xiaoxin.service.main.ServiceMainSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Steps shared by the tests of the safety part (safety report, cards, class board, nearby
 * education, fees, campus card): the phone is in Beijing (东城区), the parent (13800000001, child
 * 王小明 st-1 in 一年级1班) or the teacher (13800000002) logs in and opens a service.
 */
public abstract class SafetySteps extends ServiceMainSteps {

    @Before
    public void inBeijing() {
        System.setProperty("xiaoxin.lat", "39.9087");
        System.setProperty("xiaoxin.lng", "116.3975");
        System.setProperty("xiaoxin.province", "北京市");
        System.setProperty("xiaoxin.city", "北京市");
        System.setProperty("xiaoxin.district", "东城区");
    }

    /** Other tests find the phone without a position, as it starts. */
    @After
    public void nowhere() {
        // Every key set in inBeijing is cleared here. One left behind would give later tests a
        // position.
        for (String key : new String[]{"xiaoxin.lat", "xiaoxin.lng", "xiaoxin.province", "xiaoxin.city", "xiaoxin.district"}) {
            System.clearProperty(key);
        }
    }

    /** A row added to a table of the server's store by the test itself. */
    protected static JSONObject addRow(String table, String json) {
        try {
            JSONObject row = new JSONObject(json);
            // The store is locked here as in removeRows, so adding and removing rows never
            // interleave.
            synchronized (store()) {
                store().table(table).put(row);
            }
            return row;
        } catch (Exception e) {
            // The checked JSONException is wrapped, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Removes the rows of a table whose key has this value. */
    protected static void removeRows(String table, String key, String value) {
        synchronized (store()) {
            org.json.JSONArray rows = store().table(table);
            // The loop runs back to front, so removing row i does not shift the rows still to be
            // checked.
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null && value.equals(row.optString(key))) {
                    rows.remove(i);
                }
            }
        }
    }

    /** Lays the list out and returns the row view showing this text (null if none). */
    protected static View rowWith(AbsListView list, String text) {
        // The list is laid out and its items populated so that the row views exist. Only rows that
        // are laid out are searched.
        layout(list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = find(list.getChildAt(i), text);
            if (found != null) {
                // The whole row is returned, not the view inside it that shows the text.
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the list's item whose row shows this text. */
    protected static void clickItemWith(ListView list, String text) {
        View row = rowWith(list, text);
        if (row == null) {
            throw new AssertionError("no row shows " + text);
        }
        int position = list.getPositionForView(row);
        // The row's adapter position and item id are passed as a real tap would pass them.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    protected static void waitForScreen(Activity activity, String text) {
        waitFor(() -> screenText(activity).contains(text));
    }
}
