package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.daltaria.xiaoxin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.ServiceMainHandlers;

/**
 * servicemain-5: e学安全保护. A 学堂 account's page shows a QR code asking its manager to allow an
 * operation (type 5 群发消息, 6 提现); scanning it brings the manager to EXueSafety with the
 * account id, the type, the code and its time. The scanner is a device and no first-commit screen
 * starts EXueSafety, so the tests start it with what the scan gives.
 */
public class EXueSafetyTest extends ServiceMainSteps {

    private static EXueSafety scanned(String code, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EXueSafety.class);
        intent.putExtra("id", "os-1");
        intent.putExtra("type", type);
        intent.putExtra("code", code);
        intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        EXueSafety safety = launch(EXueSafety.class, intent);
        waitForText(safety, "实验小学网校");
        return safety;
    }

    private static String status(String code) {
        synchronized (store()) {
            return store().find("safeQrcodes", "code", code).optString("status");
        }
    }

    @Test
    public void theManagerAllowsTheAccountToSendToAll() {
        loginAs(TEACHER_PHONE);
        String code = ServiceMainHandlers.issueSafeQrcode(store(), "os-1", "5");
        EXueSafety safety = scanned(code, "5");
        assertTrue(screenText(safety).contains("群发消息吗?"));
        safety.findViewById(R.id.button).performClick();
        waitForText(safety, "已允许 实验小学网校");
        assertTrue(screenText(safety).contains("群发消息"));
        assertEquals(View.GONE, safety.findViewById(R.id.button).getVisibility());
        assertEquals("1", status(code));

        // the same code again: used up
        EXueSafety again = scanned(code, "5");
        again.findViewById(R.id.button).performClick();
        waitForText(again, "二维码已过期，请重新获取");
    }

    @Test
    public void someoneElseScanningTheCodeIsNotAllowed() {
        loginAs(PARENT_PHONE);
        String code = ServiceMainHandlers.issueSafeQrcode(store(), "os-1", "6");
        EXueSafety safety = scanned(code, "6");
        assertTrue(screenText(safety).contains("提现吗?"));
        safety.findViewById(R.id.button).performClick();
        waitForText(safety, "不匹配");
        assertTrue(screenText(safety).contains("该学堂信息与登录账号信息"));
        assertEquals("0", status(code));
    }

    @Test
    public void theManagerCancels() {
        loginAs(TEACHER_PHONE);
        String code = ServiceMainHandlers.issueSafeQrcode(store(), "os-1", "6");
        EXueSafety safety = scanned(code, "6");
        int posts = store().posts().size();
        safety.findViewById(R.id.button1).performClick();
        assertTrue(screenText(safety).contains("已取消 实验小学网校"));
        assertTrue(screenText(safety).contains("提现"));
        assertEquals(posts, store().posts().size());
        assertEquals("0", status(code));
    }
}
