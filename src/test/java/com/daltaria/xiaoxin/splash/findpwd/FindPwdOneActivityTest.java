package com.daltaria.xiaoxin.splash.findpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.DialogManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import standin.server.Store;

/** Find a forgotten password, from the login screen. */
public class FindPwdOneActivityTest extends StartSteps {

    private static final String PHONE = "13800000004";

    @After
    public void samePasswordAgain() {
        Store.put(server.store().userByPhone(PHONE), "password", "123456");
    }

    private FindPwdOneActivity open() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.forgetpsw);
        return follow(login, FindPwdOneActivity.class);
    }

    /** The SMS has come (the stand-in keeps it) and the screen is done asking for it. */
    private static void waitForCode(FindPwdOneActivity find) {
        waitFor(() -> server.store().smsCode(PHONE) != null && !DialogManager.getInstance().isShow());
        assertTrue(!find.findViewById(R.id.btn_code).isEnabled());
    }

    @Test
    public void setANewPasswordWithTheSmsCode() {
        FindPwdOneActivity find = open();
        type(find, R.id.phonenum, PHONE);
        click(find, R.id.btn_code);
        waitForCode(find);
        type(find, R.id.code, server.store().smsCode(PHONE));
        type(find, R.id.pswone, "newpass1");
        type(find, R.id.pswtwo, "newpass1");
        click(find, R.id.btn_submit);
        waitFor(find::isFinishing);
        JSONObject user = server.store().userByPhone(PHONE);
        assertEquals("newpass1", user.optString("password"));
    }

    @Test
    public void aPhoneThatIsNotRegisteredGetsNoCode() {
        FindPwdOneActivity find = open();
        type(find, R.id.phonenum, "13511112222");
        click(find, R.id.btn_code);
        waitForToast("该手机号尚未注册");
        assertNull(server.store().smsCode("13511112222"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        FindPwdOneActivity find = open();
        type(find, R.id.phonenum, PHONE);
        click(find, R.id.btn_code);
        waitForCode(find);
        type(find, R.id.code, "000000".equals(server.store().smsCode(PHONE)) ? "111111" : "000000");
        type(find, R.id.pswone, "newpass1");
        type(find, R.id.pswtwo, "newpass1");
        click(find, R.id.btn_submit);
        waitForToast("验证码输入错误");
        assertEquals("123456", server.store().userByPhone(PHONE).optString("password"));
    }

    @Test
    public void aShortPasswordIsRefused() {
        FindPwdOneActivity find = open();
        type(find, R.id.phonenum, PHONE);
        click(find, R.id.btn_code);
        waitForCode(find);
        type(find, R.id.code, server.store().smsCode(PHONE));
        type(find, R.id.pswone, "12345");
        type(find, R.id.pswtwo, "12345");
        click(find, R.id.btn_submit);
        waitForToast("密码长度只能是6-16位");
        assertTrue(!find.isFinishing());
    }
}
