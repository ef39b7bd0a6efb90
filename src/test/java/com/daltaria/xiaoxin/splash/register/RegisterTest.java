package com.daltaria.xiaoxin.splash.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.model.Province;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Register with a phone number, the SMS code, a password, a name and a region. */
public class RegisterTest extends StartSteps {

    @Before
    public void provinces() throws Exception {
        // the province data that the start puts into the database
        if (ProvinceManager.getInstance(app).getProvinces().isEmpty()) {
            ArrayList<Province> provinces = new Gson().fromJson(new InputStreamReader(app.getAssets().open("fullareajson.txt")),
                    new TypeToken<ArrayList<Province>>() {
                    }.getType());
            ProvinceManager.getInstance(app).insertProvince(provinces);
        }
    }

    @Test
    public void registerANewPhone() {
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        RegisterOneActivity one = launch(RegisterOneActivity.class);
        type(one, R.id.phonenum, phone);
        click(one, R.id.btn_next);
        RegisterTwoActivity two = follow(one, RegisterTwoActivity.class);
        assertEquals("+86 " + phone, ((TextView) two.findViewById(R.id.china)).getText().toString());

        // the SMS the server stand-in sent
        waitFor(() -> !UserPreference.getInstance(app).getCodeNum().isEmpty());
        type(two, R.id.bg, server.store().smsCode(phone));
        click(two, R.id.btn_next);
        RegisterThreeActivity three = follow(two, RegisterThreeActivity.class);

        // a new phone: name and region are asked for
        View area = three.findViewById(R.id.area);
        assertEquals(View.VISIBLE, area.getVisibility());
        waitFor(() -> three.findViewById(R.id.btn_submit).hasOnClickListeners());
        type(three, R.id.username, "刘洋");
        type(three, R.id.pswone, "abc123");
        type(three, R.id.pswtwo, "abc123");
        three.onOptionsSelect(0, 0, 1, null);
        assertEquals("北京市-北京市-西城区", ((TextView) three.findViewById(R.id.tutoring_scope_edittext)).getText().toString());
        click(three, R.id.btn_submit);

        Intent next = nextStarted(three);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("first", false));
        JSONObject user = server.store().userByPhone(phone);
        assertNotNull(user);
        assertEquals("刘洋", user.optString("fullName"));
        assertEquals("abc123", user.optString("password"));
        assertEquals("d-110102", user.optString("districtId"));
        assertEquals(phone, UserPreference.getInstance(app).getPhoneNo());
    }

    @Test
    public void aPhoneOfElevenDigitsIsNeeded() {
        RegisterOneActivity one = launch(RegisterOneActivity.class);
        type(one, R.id.phonenum, "1380000000");
        click(one, R.id.btn_next);
        waitForToast("手机号必须是11位");
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void aRegisteredPhoneCannotRegisterAgain() {
        RegisterOneActivity one = launch(RegisterOneActivity.class);
        type(one, R.id.phonenum, "13800000001");
        click(one, R.id.btn_next);
        waitForToast("该用户已存在，不能重复注册");
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeIsRefused() {
        String phone = "137" + String.valueOf(System.nanoTime()).substring(0, 8);
        RegisterOneActivity one = launch(RegisterOneActivity.class);
        type(one, R.id.phonenum, phone);
        click(one, R.id.btn_next);
        RegisterTwoActivity two = follow(one, RegisterTwoActivity.class);
        waitFor(() -> !UserPreference.getInstance(app).getCodeNum().isEmpty());
        type(two, R.id.bg, "000000".equals(server.store().smsCode(phone)) ? "111111" : "000000");
        click(two, R.id.btn_next);
        waitForToast("验证码输入错误");
    }

    @Test
    public void aUserTheSchoolEnteredSetsOnlyAPassword() {
        String phone = "13800000005";
        JSONObject user = server.store().userByPhone(phone);
        try {
            RegisterOneActivity one = launch(RegisterOneActivity.class);
            type(one, R.id.phonenum, phone);
            click(one, R.id.btn_next);
            RegisterTwoActivity two = follow(one, RegisterTwoActivity.class);
            waitFor(() -> !UserPreference.getInstance(app).getCodeNum().isEmpty());
            type(two, R.id.bg, server.store().smsCode(phone));
            click(two, R.id.btn_next);
            RegisterThreeActivity three = follow(two, RegisterThreeActivity.class);
            assertEquals(View.GONE, three.findViewById(R.id.username_ll).getVisibility());
            type(three, R.id.pswone, "chen123");
            type(three, R.id.pswtwo, "chen123");
            click(three, R.id.btn_submit);
            follow(three, LoginActivity.class);
            assertEquals("true", user.optString("registered"));
            assertEquals("chen123", user.optString("password"));
        } finally {
            // the seed user stays as the school entered it, for the other tests
            standin.server.Store.put(user, "registered", "false");
            standin.server.Store.put(user, "password", "");
        }
    }

    @Test
    public void twoDifferentPasswordsAreRefused() {
        String phone = "136" + String.valueOf(System.nanoTime()).substring(0, 8);
        Intent intent = new Intent(app, RegisterThreeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("codeNum", "123456");
        UserPreference.getInstance(app).storeIsIn("true");
        RegisterThreeActivity three = launch(RegisterThreeActivity.class, intent);
        type(three, R.id.pswone, "abc123");
        type(three, R.id.pswtwo, "abc124");
        click(three, R.id.btn_submit);
        waitForToast("两次输入的密码不一致");
        assertNull(server.store().userByPhone(phone));
    }
}
