package com.daltaria.xiaoxin.myself.indiana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.myself.MyselfSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.billing.AlipayStandIn;
import standin.billing.WeChatPayStandIn;
import standin.server.MyselfHandlers;

/** The one-yuan treasure draw: its page, taking part, paying, the result. */
public class IndianaTest extends MyselfSteps {

    /** The draw's page, and the page's button handing the draw to the app. */
    private PayActivity takePart() throws Exception {
        FirstPagerActivity first = launch(FirstPagerActivity.class);
        WebView web = (WebView) first.findViewById(R.id.myWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("api/activitis/models/play/treasure/newac/game_index.html"));
        FirstPagerActivity.WebInterface page = (FirstPagerActivity.WebInterface) shadowOf(web).getJavascriptInterface("myInterfaceName");
        JSONObject dic = new JSONObject(page.returnDic());
        assertEquals(PARENT, dic.optString("userId"));
        page.receiveGoodsInformation("{\"id\":\"ia-1\",\"img\":\"\",\"money\":\"1\",\"name\":\"儿童智能手表\",\"num\":\"1\","
                + "\"productId\":\"ip-1\",\"qihao\":\"20240901\"}");
        PayActivity pay = follow(first, PayActivity.class);
        assertTrue(screenText(pay).contains("儿童智能手表"));
        assertTrue(screenText(pay).contains("期号：20240901"));
        return pay;
    }

    private static int sold() {
        return store().find("indianaActivities", "id", "ia-1").optInt("sold");
    }

    @Test
    public void aShareIsPaidFromTheBalance() throws Exception {
        loginAs("13800000001");
        MyselfHandlers.setPayPassword(store(), PARENT, "246810");
        giveMoney(5);
        PayActivity pay = takePart();
        int soldBefore = sold();
        double before = money();
        // the balance and the pay password have loaded
        waitFor(() -> Boolean.TRUE.equals(field(pay, "payPassExists")) && (Double) field(pay, "remainMoney") >= 1);
        click(pay, R.id.exue);
        click(pay, R.id.pay);
        typePayPassword("246810");
        PaySucceedActivity done = follow(pay, PaySucceedActivity.class);
        assertTrue(screenText(done).contains("儿童智能手表"));
        assertTrue(screenText(done).contains("1份"));
        assertEquals(before - 1, money(), 0.001);
        assertEquals(soldBefore + 1, sold());
        List<JSONObject> records = store().findAll("indianaRecords", "userId", PARENT);
        assertEquals("ia-1", records.get(records.size() - 1).optString("activityId"));

        // 查看结果: the page of the draw records (Global.UrlApi + "/api/...") with this share
        click(done, R.id.check_result);
        FirstPagerActivity page = follow(done, FirstPagerActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("儿童智能手表 1份"));
        }
    }

    @Test
    public void theWeChatPaidAnswerOfThisAppAloneOpensTheSuccessPage() throws Exception {
        loginAs("13800000001");
        PayActivity pay = takePart();
        // the screen hears "com.Pay" only from this app (the pay callback), no other app
        boolean notExported = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PayActivity.MyBroadCast) {
                notExported = (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
            }
        }
        assertTrue(notExported);
        WeChatPayStandIn.payNext();
        click(pay, R.id.weixin);
        click(pay, R.id.pay);
        PaySucceedActivity done = follow(pay, PaySucceedActivity.class);
        assertTrue(screenText(done).contains("儿童智能手表"));
        assertEquals(1, WeChatPayStandIn.orders().size());
    }

    @Test
    public void anotherSitesPageGetsNoToken() throws Exception {
        loginAs("13800000001");
        FirstPagerActivity first = launch(FirstPagerActivity.class);
        WebView web = (WebView) first.findViewById(R.id.myWebView);
        FirstPagerActivity.WebInterface page = (FirstPagerActivity.WebInterface) shadowOf(web).getJavascriptInterface("myInterfaceName");
        web.loadUrl("http://game.example.com/index.html");
        assertEquals("{}", page.returnDic());
    }

    @Test
    public void thePagesShareOpensTheSharePopup() throws Exception {
        FirstPagerActivity first = launch(FirstPagerActivity.class);
        WebView web = (WebView) first.findViewById(R.id.myWebView);
        FirstPagerActivity.WebInterface page = (FirstPagerActivity.WebInterface) shadowOf(web).getJavascriptInterface("myInterfaceName");
        // the page calls the app on the web view's bridge thread
        Thread bridge = new Thread(() -> page.shareToWeiXinOrCircleOfFriends("{\"dec\":\"一元夺宝\",\"img\":\"\","
                + "\"title\":\"BB夺宝\",\"url\":\"" + web.getUrl() + "\"}"), "JavaBridge");
        bridge.start();
        bridge.join();
        shownDialog(d -> d.findViewById(R.id.weixin) != null && d.findViewById(R.id.friends) != null);
    }

    @Test
    public void alipayLeavesTheShareUnpaid() throws Exception {
        loginAs("13800000001");
        PayActivity pay = takePart();
        int soldBefore = sold();
        click(pay, R.id.zhifubao);
        click(pay, R.id.pay);
        waitForToast("支付失败");
        assertEquals(1, AlipayStandIn.orders().size());
        assertEquals(soldBefore, sold());
    }
}
