package com.daltaria.xiaoxin.splash;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.daltaria.xiaoxin.AppTestCase;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the tests of the start part: a phone with or without a remembered user, screens started and followed. */
public abstract class StartSteps extends AppTestCase {

    protected Context app;

    @Before
    public void newPhone() {
        app = RuntimeEnvironment.getApplication();
        // the phone's user allows what the screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS);
        UserPreference p = UserPreference.getInstance(app);
        p.storePhoneNo("");
        p.storePassword("");
        p.storeUid("");
        p.storeToken("");
        p.storeAutoLogin(0);
        p.storeAvatar("");
        p.storeFunctionId("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
    }

    /** A user who logged in on this phone before: the app remembers the account. */
    protected void remember(String phone, String password) {
        UserPreference.getInstance(app).storePhoneNo(phone);
        UserPreference.getInstance(app).storePassword(password);
        UserPreference.getInstance(app).storeAutoLogin(1);
        app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
    }

    /** The parent logs in on the login screen and lands on the main screen. */
    protected IndexActivity loginAsParent() {
        UserPreference.getInstance(app).storePhoneNo("13800000001");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        return follow(login, IndexActivity.class);
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the looper until the activity starts another screen; that screen's intent. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen, which must be cls, launched with the intent it was started with. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        assertNotNull(next.getComponent());
        if (!next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return launch(cls, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    /** Waits for a toast with this text (a screen's own loading may show another toast after it). */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
