package com.daltaria.xiaoxin.myself;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import org.junit.Before;

import standin.billing.AlipayStandIn;
import standin.billing.WeChatPayStandIn;
import standin.server.MyselfHandlers;
import standin.server.Store;

/**
 * Steps shared by the tests of the "me" part: log in on the login screen, open an entry of the
 * main screen's 我 tab, give balance or score by the test's own call, work the dialogs.
 */
public abstract class MyselfSteps extends StartSteps {

    /**
     * These ids must match the seeded users the tests log in as.
     */
    protected static final String PARENT = "u-parent-1", TEACHER = "u-teacher-1", GUEST = "u-guest-1";

    /**
     * Payment settings are reset before each test, so an order armed to be paid in one test never
     * carries into the next.
     */
    @Before
    public void noPaymentArmed() {
        AlipayStandIn.reset();
        WeChatPayStandIn.reset();
    }

    protected static Store store() {
        return server.store();
    }

    /** The user logs in with this phone (password 123456) and lands on the main screen. */
    protected IndexActivity loginAs(String phone) {
        // The login screen fills in the stored phone, so only the password is typed.
        UserPreference.getInstance(app).storePhoneNo(phone);
        LoginActivity login = launch(LoginActivity.class);
        typeInto(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        return follow(login, IndexActivity.class);
    }

    /** On the main screen's 我 tab, taps the entry and follows to the screen it opens. */
    protected static <T extends Activity> T openFromMine(IndexActivity index, int entryId, Class<T> cls) {
        click(index, R.id.tab_myself);
        // The tab's entries may appear only after the tap, so the test waits for the entry before
        // clicking it.
        waitFor(() -> index.findViewById(entryId) != null);
        index.findViewById(entryId).performClick();
        return follow(index, cls);
    }

    protected static String uid() {
        // This reads the uid stored at login, so the helpers below need a user to be logged in
        // first.
        return UserPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getUid();
    }

    protected static void giveMoney(double money) {
        MyselfHandlers.giveMoney(store(), uid(), money);
    }

    protected static void giveScore(int point) {
        MyselfHandlers.giveScore(store(), uid(), point, 11, "活动奖励");
    }

    protected static double money() {
        return MyselfHandlers.money(store(), uid());
    }

    protected static int score() {
        return MyselfHandlers.score(store(), uid());
    }

    protected static String yuan(double money) {
        // The double's exact value is rounded half up to two places, and toPlainString never uses
        // an exponent. For example, 100 gives "100.00" and 0.125 gives "0.13".
        return new java.math.BigDecimal(money).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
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

    /** Types the six digits into the pay password dialog. */
    protected static void typePayPassword(String password) {
        Dialog d = shownDialog(dialog -> dialog.findViewById(R.id.pay_password) != null);
        ((EditText) d.findViewById(R.id.pay_password)).setText(password);
    }

    /** Picks a row of the list in the last dialog with a list. */
    protected static void chooseInDialog(int position) {
        Dialog d = shownDialog(dialog -> findList(dialog.getWindow().getDecorView()) != null);
        ListView list = findList(d.getWindow().getDecorView());
        assertTrue(list != null);
        // The row's position is also passed as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view with text " + text, v != null);
        v.performClick();
    }

    /** The visible view whose text is this, or whose child's is (the first clickable of them). */
    protected static View find(View v, String text) {
        // A hidden view hides its whole subtree, even a child marked visible.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match of the whole text counts, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    // Returns the matching text view if it is clickable. Otherwise it returns its
                    // nearest clickable ancestor, so the tap reaches the row's handler. If no
                    // ancestor is clickable, it returns the text view.
                    return found.isClickable() || !g.isClickable() ? found : g;
                }
            }
        }
        return null;
    }

    private static ListView findList(View v) {
        // Depth-first: the first list found wins.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Hands the result that the finished screen set back to the screen that started it for a result. */
    protected static void deliverResult(Activity caller, Activity finished) {
        org.robolectric.shadows.ShadowActivity f = org.robolectric.Shadows.shadowOf(finished);
        // Robolectric hands this result to the caller's onActivityResult, matched by the finished
        // screen's intent.
        org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.getIntent(), f.getResultCode(), f.getResultIntent());
    }

    /** The user taps the field (it takes the focus) and types. */
    protected static void typeInto(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        // The focus is also set on the shadow, so code that reads the activity's current focus
        // sees this field.
        org.robolectric.Shadows.shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /**
     * The user comes back from the finished screen to the one that started it: its result is
     * handed back and the screen is resumed again.
     */
    protected static void backTo(Activity caller, Activity finished) {
        // Back is pressed only once; a screen that has already finished is not pressed again.
        if (!finished.isFinishing()) {
            finished.onBackPressed();
        }
        deliverResult(caller, finished);
        try {
            // onPause and onResume are protected, so they are called by reflection to run the
            // caller's resume refresh directly. If a method is missing, the test fails with an
            // AssertionError.
            java.lang.reflect.Method pause = Activity.class.getDeclaredMethod("onPause");
            java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("onResume");
            pause.setAccessible(true);
            resume.setAccessible(true);
            pause.invoke(caller);
            resume.invoke(caller);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
