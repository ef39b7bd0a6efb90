package com.daltaria.xiaoxin.service.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.daltaria.xiaoxin.R;

import org.junit.Test;

import standin.billing.AlipayStandIn;

/** Paying for viewing; the billing stand-ins answer unpaid unless the test's own call pays. */
public class VipPayActivityTest extends OnlineSteps {

    /** The payment screen as the service page opens it for the parent's class. */
    private VipPayActivity openPayment() {
        BabyOnlineServiceActivity services = launch(BabyOnlineServiceActivity.class);
        waitForText(services, "马上开通");
        clickText(services, "马上开通");
        VipPayActivity pay = follow(services, VipPayActivity.class);
        waitForText(pay, "13800000001");
        waitForText(pay, "1个月");
        waitForText(pay, "30.00");
        // the account's state comes on its own answer; until then the screen takes it as frozen
        waitFor(() -> "true".equals(pay.isAvailable));
        return pay;
    }

    /** Alipay answers unpaid: the payment fails and the class stays closed. */
    @Test
    public void unpaidAlipayLeavesTheClassClosed() {
        login(PARENT);
        VipPayActivity pay = openPayment();
        pay.findViewById(R.id.set_pay_btn).performClick();

        waitForToast("支付失败");
        assertEquals(1, AlipayStandIn.orders().size());
        assertTrue(AlipayStandIn.orders().get(0).contains("total_amount=30.0"));
        assertTrue(!pay.isFinishing());
        assertNull(opening(PARENT, "k-1"));
    }

    /** When the test's own call pays the next Alipay order, the class opens and the parent watches without a trial. */
    @Test
    public void paidAlipayOpensTheClass() {
        login(PARENT);
        VipPayActivity pay = openPayment();
        AlipayStandIn.payNext();
        pay.findViewById(R.id.set_pay_btn).performClick();

        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
        assertEquals(2, shadowOf(pay).getResultCode());

        int mark = mark();
        BabyOnlineWatchActivity watch = launch(BabyOnlineWatchActivity.class);
        waitForText(watch, "教室前方");
        waitForAnswer("api/v2/live/findLiveIsDredge/", mark);
        watch.findViewById(R.id.iv_play).performClick();
        waitFor(() -> watch.findViewById(R.id.iv_play).getVisibility() == View.INVISIBLE);
        assertEquals(0, trialsUsed(PARENT));
        assertNotNull(opening(PARENT, "k-1"));
    }

    /** Paying with e币 needs a pay password, which the parent has not set. */
    @Test
    public void ebiNeedsAPayPassword() {
        // the parent has set no pay password (tests before this one may have set one)
        standin.server.MyselfHandlers.setPayPassword(store(), PARENT, "");
        login(PARENT);
        VipPayActivity pay = openPayment();
        pay.findViewById(R.id.pay_layout_three).performClick();
        pay.findViewById(R.id.set_pay_btn).performClick();

        dialogWith("请前往个人信息里面设置支付密码！");
        assertNull(opening(PARENT, "k-1"));
    }
}
