package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.ServiceMainHandlers;
import standin.server.Store;

/**
 * e学安全保护. A 学堂 account's page shows a QR code asking its manager to allow an
 * operation (type 5 群发消息, 6 提现); the manager scans it on the services tab (扫一扫: the top
 * bar's button, in a teacher's menu), and the scan opens EXueSafety with the account id, the type,
 * the code and its time.
 */
public class EXueSafetyTest extends ServiceMainSteps {

    private static EXueSafety scanned(IndexActivity index, String code, String type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        index.findViewById(R.id.top_relative).findViewById(R.id.topbar_right_img).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (menu != null && menu.isShowing()) {
            menu.getContentView().findViewById(R.id.sao).performClick();
        }
        JSONObject text = new JSONObject();
        Store.put(text, "id", "os-1");
        Store.put(text, "type", type);
        Store.put(text, "code", code);
        Store.put(text, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // the camera reads the code
        Intent scan = nextStarted(index).putExtra("SCAN_RESULT", text.toString());
        EXueSafety safety = follow(launch(CaptureActivity.class, scan), EXueSafety.class);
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
        IndexActivity index = loginAs(TEACHER_PHONE);
        String code = ServiceMainHandlers.issueSafeQrcode(store(), "os-1", "5");
        EXueSafety safety = scanned(index, code, "5");
        assertTrue(screenText(safety).contains("群发消息吗?"));
        safety.findViewById(R.id.button).performClick();
        waitForText(safety, "已允许 实验小学网校");
        assertTrue(screenText(safety).contains("群发消息"));
        assertEquals(View.GONE, safety.findViewById(R.id.button).getVisibility());
        assertEquals("1", status(code));

        // the same code again: used up
        EXueSafety again = scanned(index, code, "5");
        again.findViewById(R.id.button).performClick();
        waitForText(again, "二维码已过期，请重新获取");
    }

    @Test
    public void someoneElseScanningTheCodeIsNotAllowed() {
        IndexActivity index = loginAs(PARENT_PHONE);
        String code = ServiceMainHandlers.issueSafeQrcode(store(), "os-1", "6");
        EXueSafety safety = scanned(index, code, "6");
        assertTrue(screenText(safety).contains("提现吗?"));
        safety.findViewById(R.id.button).performClick();
        waitForText(safety, "不匹配");
        assertTrue(screenText(safety).contains("该学堂信息与登录账号信息"));
        assertEquals("0", status(code));
    }

    @Test
    public void theManagerCancels() {
        IndexActivity index = loginAs(TEACHER_PHONE);
        String code = ServiceMainHandlers.issueSafeQrcode(store(), "os-1", "6");
        EXueSafety safety = scanned(index, code, "6");
        int posts = store().posts().size();
        safety.findViewById(R.id.button1).performClick();
        assertTrue(screenText(safety).contains("已取消 实验小学网校"));
        assertTrue(screenText(safety).contains("提现"));
        assertEquals(posts, store().posts().size());
        assertEquals("0", status(code));
    }
}
