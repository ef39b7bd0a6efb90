package com.daltaria.xiaoxin.TheThirdAuthorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.myself.MyselfSteps;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.splash.main.SplashActivity;
import com.daltaria.xiaoxin.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import standin.billing.AlipayStandIn;
import standin.billing.WeChatPayStandIn;

/** Pay an order for another app (the e学 classroom app asks this app to pay for its service). */
public class TheThirdPayActivityTest extends MyselfSteps {

    private static final String CLASSROOM = "com.juzi.dezhieducation";

    /** The other app is installed, with its pay screen. */
    private void classroomInstalled() {
        ComponentName main = new ComponentName(CLASSROOM, CLASSROOM + ".main.SplashActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(CLASSROOM, CLASSROOM + ".main.VipPayActivity"));
    }

    /** The other app asks (through the start screen) to pay 30 yuan for 3 months; the remembered user lands on the main screen and confirms. */
    private TheThirdPayActivity askToPay(String payType) {
        classroomInstalled();
        remember("13800000001", "123456");
        Intent ask = new Intent(app, SplashActivity.class);
        ask.putExtra("appname", "e学课堂");
        ask.putExtra("packageName", CLASSROOM);
        ask.putExtra("type", "5");
        ask.putExtra("month", "3");
        ask.putExtra("payMoney", "30");
        ask.putExtra("payType", payType);
        SplashActivity splash = launch(SplashActivity.class, ask);
        assertEquals("30", PrefUtils.getString(app, "payMoney", ""));
        View skip = splash.findViewById(R.id.rl_time);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        AuthorizationActivity authorize = follow(follow(splash, IndexActivity.class), AuthorizationActivity.class);
        assertTrue(screenText(authorize).contains("e学课堂"));
        click(authorize, R.id.btn_confirmlogin);
        TheThirdPayActivity pay = follow(authorize, TheThirdPayActivity.class);
        String text = screenText(pay);
        assertTrue(text, text.contains("我的订单"));
        assertTrue(text.contains("30"));
        assertTrue(text.contains("3"));
        return pay;
    }

    private static JSONObject lastOrder() {
        List<JSONObject> orders = store().findAll("payOrders", "userId", PARENT);
        return orders.get(orders.size() - 1);
    }

    @Test
    public void anUnpaidAlipayOrderGoesBackToTheAppAsFailed() {
        TheThirdPayActivity pay = askToPay("0");
        assertTrue(screenText(pay).contains("支付宝"));
        click(pay, R.id.set_setting_exit_btn);
        Intent back = nextStarted(pay);
        assertEquals(CLASSROOM + ".main.VipPayActivity", back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("result"));
        assertEquals(1, AlipayStandIn.orders().size());
        assertEquals("dezhi", lastOrder().optString("opt"));
        assertEquals("unpaid", lastOrder().optString("status"));
        assertEquals(93, lastOrder().optJSONObject("body").optInt("days"));
    }

    @Test
    public void aPaidAlipayOrderGoesBackToTheAppAsPaid() {
        TheThirdPayActivity pay = askToPay("0");
        AlipayStandIn.payNext();
        click(pay, R.id.set_setting_exit_btn);
        Intent back = nextStarted(pay);
        assertEquals("0", back.getStringExtra("result"));
        waitFor(() -> "paid".equals(lastOrder().optString("status")));
    }

    @Test
    public void aWeChatOrderLeftUnpaidGoesBackAsFailed() throws Exception {
        TheThirdPayActivity pay = askToPay("1");
        assertTrue(screenText(pay).contains("微信"));
        click(pay, R.id.set_setting_exit_btn);
        Intent back = nextStarted(pay);
        assertEquals("1", back.getStringExtra("result"));
        assertEquals(1, WeChatPayStandIn.orders().size());
        assertEquals(3000, new JSONObject(WeChatPayStandIn.orders().get(0)).optInt("total_fee"));
    }

    @Test
    public void aFrozenAccountCannotPay() {
        standin.server.Store.put(store().find("accounts", "userId", PARENT) == null
                ? newAccount() : store().find("accounts", "userId", PARENT), "available", "false");
        try {
            TheThirdPayActivity pay = askToPay("0");
            click(pay, R.id.set_setting_exit_btn);
            waitForToast("您的e学账户被冻结，无法购买，请联系客服");
            assertEquals(0, AlipayStandIn.orders().size());
        } finally {
            standin.server.Store.put(store().find("accounts", "userId", PARENT), "available", "true");
        }
    }

    private static JSONObject newAccount() {
        standin.server.MyselfHandlers.giveMoney(store(), PARENT, 0);
        return store().find("accounts", "userId", PARENT);
    }
}
