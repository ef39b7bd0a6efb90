package com.daltaria.xiaoxin.service.paymentdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.model.PayBillNotify;
import com.daltaria.xiaoxin.service.reportsafety.SafetySteps;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import standin.billing.AlipayStandIn;
import standin.billing.WeChatPayStandIn;
import standin.server.MyselfHandlers;

/**
 * School fees. The parent reads the fee notices (缴费 on the services tab), opens one and
 * pays it with Alipay: the cashier answers unpaid until the test arms a paid answer; then the
 * notice shows 已缴费. The rules of paying from the balance; the H5 order page's payment.
 */
public class SchoolFeeTest extends SafetySteps {

    @Before
    public void aNewFee() {
        AlipayStandIn.reset();
        removeRows("schoolFees", "pid", "fee-lunch");
        synchronized (store()) {
            org.json.JSONArray orders = store().table("payOrders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject body = orders.optJSONObject(i).optJSONObject("body");
                if (body != null && "fee-lunch".equals(body.optString("orderId"))) {
                    orders.remove(i);
                }
            }
        }
        addRow("schoolFees", "{\"pid\":\"fee-lunch\",\"studentId\":\"st-1\",\"title\":\"十月午餐费\",\"amount\":\"150.00\","
                + "\"reason\":\"十月份二十二天午餐\",\"name\":\"李明\",\"url\":\"\",\"day\":0,\"at\":\"07:00:00\",\"state\":\"0\",\"closeTime\":\"\"}");
    }

    private PaymentdetailsActivity openFee(String title) {
        IndexActivity index = loginAs(PARENT_PHONE);
        PayBillNofityActivity notices = openService(index, string(R.string.payment), PayBillNofityActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.lv_notify);
        waitFor(() -> rowWith(list, title) != null);
        clickItemWith(list, title);
        return follow(notices, PaymentdetailsActivity.class);
    }

    @Test
    public void theParentPaysAFeeWithAlipay() {
        PaymentdetailsActivity detail = openFee("十月午餐费");
        Button state = (Button) detail.findViewById(R.id.btn_state);
        waitFor(() -> "去缴费".contentEquals(state.getText()));
        assertTrue(screenText(detail).contains("十月份二十二天午餐"));
        state.performClick();
        PayBillActivity pay = follow(detail, PayBillActivity.class);
        waitFor(() -> "150.00".contentEquals(((android.widget.TextView) pay.findViewById(R.id.vip_paymoney)).getText()));
        waitFor(() -> "true".equals(pay.isAvailable));

        pay.findViewById(R.id.set_pay_btn).performClick();
        waitForToast("支付失败");
        assertEquals("unpaid", lastRow("payOrders").optString("status"));
        assertTrue(!pay.isFinishing());

        AlipayStandIn.payNext();
        pay.findViewById(R.id.set_pay_btn).performClick();
        waitFor(pay::isFinishing);
        JSONObject order = lastRow("payOrders");
        assertEquals("paid", order.optString("status"));
        assertEquals("schoolFee", order.optString("opt"));
        assertEquals(150.0, order.optDouble("money"), 0.001);
        waitFor(() -> "已缴费".contentEquals(state.getText()));
        assertTrue(screenText(detail).contains("王芳"));
    }

    @Test
    public void theParentPaysAFeeWithWeChat() {
        PaymentdetailsActivity detail = openFee("十月午餐费");
        Button state = (Button) detail.findViewById(R.id.btn_state);
        waitFor(() -> "去缴费".contentEquals(state.getText()));
        state.performClick();
        PayBillActivity pay = follow(detail, PayBillActivity.class);
        waitFor(() -> !DialogManager.getInstance().isShow() && "true".equals(pay.isAvailable));
        // the screen hears "com.Pay" only from this app (the pay callback), no other app
        boolean notExported = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver == field(pay, "broadcastReceiver")) {
                notExported = (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
            }
        }
        assertTrue(notExported);
        WeChatPayStandIn.payNext();
        pay.findViewById(R.id.pay_layout_two).performClick();
        pay.findViewById(R.id.set_pay_btn).performClick();
        waitFor(pay::isFinishing);
        assertEquals("paid", lastRow("payOrders").optString("status"));
        waitFor(() -> "已缴费".contentEquals(state.getText()));
    }

    @Test
    public void theNoticesShowEachFeesState() {
        IndexActivity index = loginAs(PARENT_PHONE);
        PayBillNofityActivity notices = openService(index, string(R.string.payment), PayBillNofityActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.lv_notify);
        waitFor(() -> rowWith(list, "秋季研学活动费") != null);
        assertTrue(rowWith(list, "秋季学期校服费") != null);
        assertTrue(rowWith(list, "已关闭") != null);
        assertTrue(rowWith(list, "陈晨 一年级1班") == null);
        clickItemWith(list, "秋季研学活动费");
        PaymentdetailsActivity detail = follow(notices, PaymentdetailsActivity.class);
        String text = screenText(detail);
        assertTrue(text, text.contains("不参与"));
        assertEquals("已关闭", ((Button) detail.findViewById(R.id.btn_state)).getText().toString());
    }

    @Test
    public void payingFromTheBalanceNeedsAPasswordAndEnoughMoney() {
        PaymentdetailsActivity detail = openFee("十月午餐费");
        Button state = (Button) detail.findViewById(R.id.btn_state);
        waitFor(() -> "去缴费".contentEquals(state.getText()));
        MyselfHandlers.setPayPassword(store(), PARENT, "");
        state.performClick();
        PayBillActivity pay = follow(detail, PayBillActivity.class);
        waitFor(() -> !DialogManager.getInstance().isShow() && "true".equals(pay.isAvailable));
        pay.findViewById(R.id.pay_layout_three).performClick();
        pay.findViewById(R.id.set_pay_btn).performClick();
        waitFor(() -> dialogText(latestDialog()).contains("请前往个人信息里面设置支付密码！"));
        CustomAlertDialog.getInstance().cancelAlertDialog();
        pay.finish();

        // with a pay password (the test's own call) and less balance than the fee
        MyselfHandlers.setPayPassword(store(), PARENT, "147258");
        synchronized (store()) {
            JSONObject account = store().find("accounts", "userId", PARENT);
            standin.server.Store.put(account, "money", 20.0);
        }
        state.performClick();
        PayBillActivity again = follow(detail, PayBillActivity.class);
        waitFor(() -> !DialogManager.getInstance().isShow() && "true".equals(again.isAvailable)
                && Boolean.TRUE.equals(field(again, "payPassExists")) && (Double) field(again, "remainMoney") > 0);
        again.findViewById(R.id.pay_layout_three).performClick();
        again.findViewById(R.id.set_pay_btn).performClick();
        waitForToast("余额不足，请选择其他支付方式");
        MyselfHandlers.setPayPassword(store(), PARENT, "");
    }

    @Test
    public void theH5OrderPagePays() {
        loginAs(PARENT_PHONE);
        PayBillNotify goods = new PayBillNotify();
        goods.name = "亲子阅读课";
        goods.reason = "四节亲子阅读课";
        goods.pid = "goods-1";
        goods.amount = "99.00";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWithWebActivity.class);
        intent.putExtra("detail", goods);
        OrderWithWebActivity order = launch(OrderWithWebActivity.class, intent);
        waitForScreen(order, "四节亲子阅读课");
        assertTrue(screenText(order).contains("¥99.00"));
        waitFor(() -> "true".equals(order.isAvailable));
        AlipayStandIn.payNext();
        order.findViewById(R.id.set_pay_btn).performClick();
        waitForToast("支付成功");
        List<String> orders = AlipayStandIn.orders();
        assertTrue(orders.get(orders.size() - 1).contains("total_amount=99.0"));
        JSONObject paid = lastRow("payOrders");
        assertEquals("h5pay", paid.optString("opt"));
        assertEquals("paid", paid.optString("status"));
        assertEquals("goods-1", paid.optJSONObject("body").optString("articleId"));
    }
}
