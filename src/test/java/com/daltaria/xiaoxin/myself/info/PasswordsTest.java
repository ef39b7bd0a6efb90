package com.daltaria.xiaoxin.myself.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.MyselfSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.MyselfHandlers;
import standin.server.Store;

/** Change the login password; set or change the pay password. */
public class PasswordsTest extends MyselfSteps {

    private MyInformationActivity openProfile(String phone) {
        IndexActivity index = loginAs(phone);
        return openFromMine(index, R.id.layout_top, MyInformationActivity.class);
    }

    @Test
    public void theLoginPasswordIsChangedAndTheUserLogsInAgain() {
        // the principal's account, so the other tests' users keep their passwords
        MyInformationActivity info = openProfile("13800000004");
        click(info, R.id.layout_password);
        SetUpdatePasswordsActivity set = follow(info, SetUpdatePasswordsActivity.class);
        typeInto(set, R.id.old_password, "123456");
        typeInto(set, R.id.new_password, "654321");
        typeInto(set, R.id.confirm_password, "654321");
        click(set, R.id.passwordsubmit_btn);
        Intent next = nextStarted(set);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("654321", store().user("u-principal-1").optString("password"));
        Store.put(store().user("u-principal-1"), "password", "123456");
    }

    @Test
    public void aWrongOldPasswordIsRefusedOnTheScreen() {
        MyInformationActivity info = openProfile("13800000001");
        click(info, R.id.layout_password);
        SetUpdatePasswordsActivity set = follow(info, SetUpdatePasswordsActivity.class);
        int posts = store().posts().size();
        typeInto(set, R.id.old_password, "000000");
        typeInto(set, R.id.new_password, "654321");
        typeInto(set, R.id.confirm_password, "654321");
        click(set, R.id.passwordsubmit_btn);
        waitForToast("原密码输入错误");
        // nothing sent to change the password (the main screen's own requests may still arrive)
        for (JSONObject post : store().posts().subList(posts, store().posts().size())) {
            assertFalse(post.optString("path").endsWith("/password"));
        }
        assertEquals("123456", store().user(PARENT).optString("password"));
    }

    @Test
    public void thePayPasswordIsSetWithTheSmsCode() {
        MyInformationActivity info = openProfile("13800000002");
        click(info, R.id.layout_pay_password);
        SetUpdatePayPasswordsActivity pay = follow(info, SetUpdatePayPasswordsActivity.class);
        assertTrue(screenText(pay).contains("13800000002"));
        String old = store().smsCode("13800000002");
        click(pay, R.id.update_into_code_btn);
        // the code the phone receives
        waitFor(() -> store().smsCode("13800000002") != null && !store().smsCode("13800000002").equals(old));
        String code = store().smsCode("13800000002");
        waitFor(() -> code.equals(pay.codeNum));
        typeInto(pay, R.id.code_edittext, code);
        typeInto(pay, R.id.new_password, "135790");
        typeInto(pay, R.id.confirm_password, "135790");
        click(pay, R.id.sure);
        waitForToast("设置成功");
        assertTrue(pay.isFinishing());
        assertEquals("135790", store().find("accounts", "userId", TEACHER).optString("payPassword"));
    }

    @Test
    public void thePayPasswordRequestCarriesTheSmsCodeForTheServerToCheck() throws Exception {
        MyInformationActivity info = openProfile("13800000002");
        click(info, R.id.layout_pay_password);
        SetUpdatePayPasswordsActivity pay = follow(info, SetUpdatePayPasswordsActivity.class);
        click(pay, R.id.update_into_code_btn);
        waitFor(() -> pay.codeNum != null && !pay.codeNum.isEmpty());
        String code = store().smsCode("13800000002");
        typeInto(pay, R.id.code_edittext, code);
        typeInto(pay, R.id.new_password, "246802");
        typeInto(pay, R.id.confirm_password, "246802");
        int mark = mark();
        click(pay, R.id.sure);
        waitForAnswer("api/v2/account/setPaycode", mark);
        String sent = null;
        for (JSONObject post : store().posts().subList(mark, store().posts().size())) {
            if (post.optString("path").startsWith("api/v2/account/setPaycode")) {
                sent = new JSONObject(post.optString("body")).optString("verifyCode");
            }
        }
        assertEquals(code, sent);
    }

    @Test
    public void aWrongSmsCodeSetsNothing() {
        MyInformationActivity info = openProfile("13800000002");
        MyselfHandlers.setPayPassword(store(), TEACHER, "");
        click(info, R.id.layout_pay_password);
        SetUpdatePayPasswordsActivity pay = follow(info, SetUpdatePayPasswordsActivity.class);
        click(pay, R.id.update_into_code_btn);
        waitFor(() -> pay.codeNum != null && !pay.codeNum.isEmpty());
        typeInto(pay, R.id.code_edittext, "000000".equals(pay.codeNum) ? "111111" : "000000");
        typeInto(pay, R.id.new_password, "135790");
        typeInto(pay, R.id.confirm_password, "135790");
        click(pay, R.id.sure);
        waitForToast("验证码错误");
        assertEquals("", store().find("accounts", "userId", TEACHER).optString("payPassword"));
    }
}
