package com.daltaria.xiaoxin.service.newopenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.account.AccountTopUpActivity;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.service.reportsafety.SafetySteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.billing.AlipayStandIn;

/**
 * The campus card. The parent opens 一卡通 from the services tab and reads the spending
 * details; in 充值/挂失 the card (asked from the school's card server) shows its number and balance,
 * and the parent reports it lost; a lost card can't be reported twice.
 */
public class CampusCardTest extends SafetySteps {

    @Before
    @After
    public void cardInUse() {
        synchronized (store()) {
            standin.server.Store.put(store().find("children", "studentId", "st-1"), "cardStatus", "1");
        }
    }

    private ConsumptionDetailActivity openCard() {
        IndexActivity index = loginAs(PARENT_PHONE);
        ConsumptionDetailActivity card = openService(index, string(R.string.one_card), ConsumptionDetailActivity.class);
        ListView list = (ListView) card.findViewById(R.id.listview);
        waitFor(() -> rowWith(list, "王小明-文具") != null);
        return card;
    }

    @Test
    public void theParentReadsTheSpendingAndReportsTheCardLost() {
        ConsumptionDetailActivity card = openCard();
        ListView list = (ListView) card.findViewById(R.id.listview);
        assertTrue(rowWith(list, "-38.00") != null);
        assertTrue(rowWith(list, "王小明-充值(现金)") != null);
        assertTrue(rowWith(list, "陈晨-午餐") == null);

        card.findViewById(R.id.charge_lost).performClick();
        ChargeOrLostActivity cards = follow(card, ChargeOrLostActivity.class);
        ListView cardList = (ListView) cards.findViewById(R.id.listview);
        waitFor(() -> rowWith(cardList, "卡号： 1234567") != null);
        View row = rowWith(cardList, "王小明");
        assertTrue(find(row, "实验小学") != null);
        assertTrue(row.findViewById(R.id.btn_login).isEnabled());

        row.findViewById(R.id.tv_lost).performClick();
        Dialog ask = latestDialog();
        assertTrue(dialogText(ask).contains("是否挂失王小明的一卡通"));
        ask.findViewById(R.id.btnSure).performClick();
        waitFor(() -> "2".equals(store().find("children", "studentId", "st-1").optString("cardStatus")));
        waitFor(() -> {
            View r = rowWith(cardList, "王小明");
            return r != null && !r.findViewById(R.id.btn_login).isEnabled();
        });
    }

    @Test
    public void theParentTopsTheCardUpWithAlipay() {
        removeTopUps();
        ConsumptionDetailActivity card = openCard();
        card.findViewById(R.id.charge_lost).performClick();
        ChargeOrLostActivity cards = follow(card, ChargeOrLostActivity.class);
        ListView cardList = (ListView) cards.findViewById(R.id.listview);
        waitFor(() -> rowWith(cardList, "￥0.00") != null);
        rowWith(cardList, "王小明").findViewById(R.id.btn_login).performClick();
        AccountTopUpActivity topUp = follow(cards, AccountTopUpActivity.class);
        waitFor(() -> !DialogManager.getInstance().isShow());
        topUp.findViewById(R.id.zhifubao).performClick();
        typeInto(topUp, R.id.money, "30");
        AlipayStandIn.payNext();
        topUp.findViewById(R.id.bangdingrequest).performClick();
        waitFor(topUp::isFinishing);
        JSONObject order = lastRow("payOrders");
        assertEquals("thirdpay", order.optString("opt"));
        assertEquals("paid", order.optString("status"));
        returnTo(cards, topUp);
        waitFor(() -> rowWith(cardList, "￥30.00") != null);
        removeTopUps();
    }

    private static void removeTopUps() {
        synchronized (store()) {
            org.json.JSONArray orders = store().table("payOrders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                if ("thirdpay".equals(orders.optJSONObject(i).optString("opt"))) {
                    orders.remove(i);
                }
            }
        }
    }

    @Test
    public void aLostCardIsNotReportedTwice() {
        ConsumptionDetailActivity card = openCard();
        card.findViewById(R.id.charge_lost).performClick();
        ChargeOrLostActivity cards = follow(card, ChargeOrLostActivity.class);
        ListView cardList = (ListView) cards.findViewById(R.id.listview);
        waitFor(() -> rowWith(cardList, "卡号： 1234567") != null);
        // meanwhile the card was reported lost at the school
        synchronized (store()) {
            standin.server.Store.put(store().find("children", "studentId", "st-1"), "cardStatus", "2");
        }
        rowWith(cardList, "王小明").findViewById(R.id.tv_lost).performClick();
        latestDialog().findViewById(R.id.btnSure).performClick();
        waitForToast("该卡已挂失");
    }
}
