package com.daltaria.xiaoxin.splash.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Switch to another account. */
public class ChangeLoginActivityTest extends StartSteps {

    @Test
    public void switchToAnotherAccount() {
        remember("13800000001", "123456");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.changeaccount);
        Dialog choose = ShadowDialog.getLatestDialog();
        assertNotNull(choose);
        choose.findViewById(R.id.btn_changephone).performClick();
        ChangeLoginActivity change = follow(login, ChangeLoginActivity.class);

        type(change, R.id.phonenum, "13800000002");
        type(change, R.id.passwdnum, "123456");
        click(change, R.id.btn_login);
        follow(change, IndexActivity.class);
        assertEquals("13800000002", UserPreference.getInstance(app).getPhoneNo());
        assertEquals("u-teacher-1", UserPreference.getInstance(app).getUid());
        assertEquals("李明", UserPreference.getInstance(app).getUserName());
    }

    @Test
    public void anEmptyPhoneIsRefused() {
        ChangeLoginActivity change = launch(ChangeLoginActivity.class);
        type(change, R.id.passwdnum, "123456");
        click(change, R.id.btn_login);
        waitForToast("手机号码不能为空");
    }

    @Test
    public void aWrongPasswordIsRefused() {
        ChangeLoginActivity change = launch(ChangeLoginActivity.class);
        type(change, R.id.phonenum, "13800000002");
        type(change, R.id.passwdnum, "000000");
        click(change, R.id.btn_login);
        waitForToast("用户名密码错误");
        assertEquals(null, shadowOf(change).getNextStartedActivity());
    }
}
