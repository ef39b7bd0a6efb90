package com.daltaria.xiaoxin.timmsg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.fragment.MessageService;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.timmsg.ui.ContactActivity;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.IMStandIn;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ChatHandlers;

/**
 * Steps shared by the chat part's tests: the messaging service holds what the server's seed
 * holds (users, class groups, the parent and the teacher as friends); a user logs in on the login
 * screen and the message service logs in to the messaging service.
 */
public abstract class ChatSteps extends StartSteps {

    /**
     * These ids and the class id match users and the group in the server's seed.
     */
    public static final String PARENT = "u-parent-1";
    public static final String TEACHER = "u-teacher-1";
    public static final String PRINCIPAL = "u-principal-1";
    public static final String CLASS = "k-1";

    /** Logs in with the phone and the seed's password; the main screen, with messaging logged in. */
    protected IndexActivity loginAs(String phone, String uid) {
        // the screens of earlier tests stop listening to new messages, as after a logout
        MessageEvent.getInstance().clear();
        // Messaging is cleared before the seed is loaded, so no messages, unread counts or drafts
        // carry over from an earlier test.
        IMStandIn.reset();
        ChatHandlers.importToMessaging(server.store());
        // The login screen takes the phone number from the preferences; the test types only the
        // password.
        UserPreference.getInstance(app).storePhoneNo(phone);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        IndexActivity index = follow(login, IndexActivity.class);
        // Robolectric does not run a started service on its own, so the message service is built
        // and started here.
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        // Both waits must pass before a test sends messages: first the messaging login, then the
        // login-success broadcast.
        waitFor(() -> uid.equals(IMStandIn.loginUser()));
        waitFor(() -> shadowOf((android.app.Application) app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.exiaoxin.service.loginsuccess".equals(i.getAction())));
        // what the main screen started on its own is not what a test looks for
        while (shadowOf(index).getNextStartedActivity() != null) {
            // drained
        }
        // Activities started for a result are kept in a separate queue, so that queue is drained
        // as well.
        while (shadowOf(index).getNextStartedActivityForResult() != null) {
            // drained
        }
        return index;
    }

    /** The main screen's messages tab: 通讯录 in its top bar opens the contacts. */
    protected static ContactActivity openContacts(IndexActivity index) {
        click(index, R.id.tab_msg);
        clickText(index, "通讯录");
        return follow(index, ContactActivity.class);
    }

    /** The activity a click on the list's row (or in it) started, launched. */
    protected static <T extends Activity> T clickRow(Activity from, ListView list, int position, Class<T> cls) {
        // Rows must be populated before an item click can reach a position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        return follow(from, cls);
    }

    /** The row of the list whose visible text holds text, -1 if none. */
    protected static int rowWith(ListView list, String text) {
        shadowOf(list).populateItems();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row, so its text matches the adapter's current
            // data.
            View row = adapter.getView(i, null, list);
            // The first matching row wins, so the search text should be unique to one row.
            if (viewText(row).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of a view tree. */
    protected static String viewText(View v) {
        StringBuilder sb = new StringBuilder();
        collectText(v, sb);
        return sb.toString();
    }

    /**
     * Hidden views and everything under them add no text; each TextView adds its text and a
     * newline.
     */
    private static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), sb);
            }
        }
    }

    /** The dialog on screen. */
    protected static Dialog dialog() {
        // This is the most recently created dialog, even if it has since been closed.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view with this id in the latest dialog. */
    protected static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    protected static Intent started(Activity activity) {
        return nextStarted(activity);
    }

    /** Clicks the list's row as a tap would. */
    protected static void itemClick(ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
    }
}
