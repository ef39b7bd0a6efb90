package com.daltaria.xiaoxin.splash.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.findpwd.FindPwdOneActivity;
import com.daltaria.xiaoxin.splash.main.CompleteInfoActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import org.junit.Test;

/** Log in with the remembered phone and a password. */
public class LoginActivityTest extends StartSteps {

    private LoginActivity openLogin(String phone) {
        UserPreference.getInstance(app).storePhoneNo(phone);
        return launch(LoginActivity.class);
    }

    @Test
    public void theRightPasswordLandsOnTheMainScreen() {
        LoginActivity login = openLogin("13800000001");
        assertEquals("13800000001", ((TextView) login.findViewById(R.id.account)).getText().toString());
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        follow(login, IndexActivity.class);
        assertEquals("u-parent-1", UserPreference.getInstance(app).getUid());
        assertTrue(server.store().tokenValid("u-parent-1", UserPreference.getInstance(app).getToken()));
        assertEquals("123456", UserPreference.getInstance(app).getPassword());
        assertEquals(1, UserPreference.getInstance(app).getAutoLogin());
    }

    @Test
    public void anEmptyPasswordKeepsTheButtonOff() {
        LoginActivity login = openLogin("13800000001");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.pswtwo, "1");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.pswtwo, "");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = openLogin("13800000001");
        type(login, R.id.pswtwo, "654321");
        click(login, R.id.btn_login);
        waitForToast("用户名密码错误");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", UserPreference.getInstance(app).getToken());
    }

    @Test
    public void aUserWithoutARegionIsAskedForIt() {
        LoginActivity login = openLogin("13800000003");
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        Intent next = nextStarted(login);
        assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, UserPreference.getInstance(app).getAutoLogin());
    }

    @Test
    public void forgotThePasswordOpensFindPassword() {
        LoginActivity login = openLogin("13800000001");
        click(login, R.id.forgetpsw);
        assertEquals(FindPwdOneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
