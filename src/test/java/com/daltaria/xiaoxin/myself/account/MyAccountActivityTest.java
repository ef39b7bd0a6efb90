package com.daltaria.xiaoxin.myself.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.MyselfSteps;
import com.daltaria.xiaoxin.util.DialogManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import standin.billing.AlipayStandIn;
import standin.billing.WeChatPayStandIn;
import standin.server.MyselfHandlers;
import standin.server.Store;

/** The account: balance and details, top up, bank cards, withdraw. */
public class MyAccountActivityTest extends MyselfSteps {

    private MyAccountActivity openAccount(IndexActivity index) {
        MyAccountActivity account = openFromMine(index, R.id.layout_account, MyAccountActivity.class);
        TextView money = (TextView) account.findViewById(R.id.money);
        String expected = yuan(money());
        waitFor(() -> expected.equals(money.getText().toString()));
        return account;
    }

    /** The user has a bank card (added as the add-card screen adds one). */
    private static void haveCard() {
        if (store().findAll("bankCards", "userId", PARENT).isEmpty()) {
            JSONObject card = new JSONObject();
            Store.put(card, "userId", PARENT);
            Store.put(card, "id", "card-test");
            Store.put(card, "bankId", "03");
            Store.put(card, "cardNo", "6227000000000000001");
            Store.put(card, "bankName", "中国建设银行");
            Store.put(card, "bankImg", "");
            store().table("bankCards").put(card);
        }
    }

    private AccountIntoActivity openWithdrawal(MyAccountActivity account) {
        account.findViewById(R.id.into_button).performClick();
        AccountIntoActivity into = follow(account, AccountIntoActivity.class);
        TextView number = (TextView) into.findViewById(R.id.bankcard_number);
        waitFor(() -> number.getText().length() > 0);
        return into;
    }

    @Test
    public void theBalanceAndItsDetailsShow() {
        IndexActivity index = loginAs("13800000001");
        giveMoney(100);
        MyAccountActivity account = openAccount(index);
        ListView details = (ListView) account.findViewById(R.id.listview);
        // the list's count may hold its loading footer before the details come
        waitFor(() -> {
            if (details.getAdapter() != null) {
                shadowOf(details).populateItems();
            }
            return screenText(account).contains("充值100.00元");
        });
    }

    @Test
    public void topUpWithAlipayStaysUnpaidUntilPaid() {
        IndexActivity index = loginAs("13800000001");
        MyAccountActivity account = openAccount(index);
        double before = money();
        account.findViewById(R.id.topbar_right_text).performClick();
        AccountTopUpActivity topUp = follow(account, AccountTopUpActivity.class);
        // the loading dialog goes with the account's state, which the payment checks
        waitFor(() -> !DialogManager.getInstance().isShow());
        typeInto(topUp, R.id.money, "50");
        click(topUp, R.id.bangdingrequest);
        // the cashier answers unpaid: nothing is credited
        waitForToast("支付失败");
        assertEquals(1, AlipayStandIn.orders().size());
        assertEquals(before, money(), 0.001);

        // the test's own call pays the next order
        AlipayStandIn.payNext();
        click(topUp, R.id.bangdingrequest);
        waitForToast("充值成功");
        assertTrue(topUp.isFinishing());
        assertEquals(before + 50, money(), 0.001);
    }

    @Test
    public void topUpWithWeChatAsksForTheCentsTyped() throws Exception {
        IndexActivity index = loginAs("13800000001");
        MyAccountActivity account = openAccount(index);
        account.findViewById(R.id.topbar_right_text).performClick();
        AccountTopUpActivity topUp = follow(account, AccountTopUpActivity.class);
        waitFor(() -> !DialogManager.getInstance().isShow());
        // the screen hears "com.Pay" only from this app (the pay callback), no other app
        boolean notExported = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof AccountTopUpActivity.MyBroadCast) {
                notExported = (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
            }
        }
        assertTrue(notExported);
        click(topUp, R.id.weixin);
        typeInto(topUp, R.id.money, "1.13");
        click(topUp, R.id.bangdingrequest);
        // WeChat takes fen: 1.13 yuan is 113, not one fen less
        waitFor(() -> WeChatPayStandIn.orders().size() == 1);
        assertEquals(113, new JSONObject(WeChatPayStandIn.orders().get(0)).optInt("total_fee"));
    }

    @Test
    public void aBankCardIsAddedThenMoneyIsWithdrawnToIt() {
        IndexActivity index = loginAs("13800000001");
        MyselfHandlers.setPayPassword(store(), PARENT, "246810");
        giveMoney(80);
        MyAccountActivity account = openAccount(index);

        click(account, R.id.management_button);
        AccountBankCardManagerActivity cards = follow(account, AccountBankCardManagerActivity.class);
        int had = store().findAll("bankCards", "userId", PARENT).size();
        ListView list = (ListView) cards.findViewById(R.id.my_bankcard_listview);
        waitFor(() -> list.getAdapter().getCount() == had);
        cards.findViewById(R.id.topbar_right_text).performClick();
        AccountAddBankCardActivity add = follow(cards, AccountAddBankCardActivity.class);
        // the banks and the pay password have loaded
        waitFor(() -> !com.daltaria.xiaoxin.util.DialogManager.getInstance().isShow());
        typeInto(add, R.id.name_title, "王芳");
        String cardNo = "622202000" + (1000000000L + had);
        typeInto(add, R.id.num_title, cardNo);
        click(add, R.id.title_0);
        dialogWith("中国工商银行");
        chooseInDialog(1);
        assertEquals("中国工商银行", ((TextView) add.findViewById(R.id.card_title)).getText().toString());
        typeInto(add, R.id.bank_kh_title, "东城支行");
        click(add, R.id.bangdingrequest);
        waitForToast("添加成功");
        List<JSONObject> all = store().findAll("bankCards", "userId", PARENT);
        assertEquals(had + 1, all.size());
        assertEquals("中国工商银行", all.get(all.size() - 1).optString("bankName"));
        // back on the cards, which show the new one, and back on the account
        deliverResult(cards, add);
        waitFor(() -> list.getAdapter().getCount() == had + 1);
        backTo(account, cards);

        // the withdrawal screen takes a card and the balance
        AccountIntoActivity into = openWithdrawal(account);
        double before = money();
        typeInto(into, R.id.money_edittext, "30");
        click(into, R.id.bangdingrequest);
        typePayPassword("246810");
        dialogWith("提现申请成功，3-5日内到账");
        assertEquals(before - 30, money(), 0.001);
        List<JSONObject> withdrawals = store().findAll("withdrawals", "userId", PARENT);
        assertEquals(30.0, withdrawals.get(withdrawals.size() - 1).optDouble("money"), 0.001);
    }

    @Test
    public void aWrongPayPasswordWithdrawsNothing() {
        IndexActivity index = loginAs("13800000001");
        MyselfHandlers.setPayPassword(store(), PARENT, "246810");
        giveMoney(50);
        haveCard();
        AccountIntoActivity into = openWithdrawal(openAccount(index));
        double before = money();
        typeInto(into, R.id.money_edittext, "20");
        click(into, R.id.bangdingrequest);
        typePayPassword("111111");
        waitForToast("提现密码输入错误");
        assertEquals(before, money(), 0.001);
    }

    @Test
    public void moreThanTheBalanceIsNotAskedFor() {
        IndexActivity index = loginAs("13800000001");
        haveCard();
        AccountIntoActivity into = openWithdrawal(openAccount(index));
        typeInto(into, R.id.money_edittext, yuan(money() + 1000));
        click(into, R.id.bangdingrequest);
        waitForToast("余额不足，无法提现");
    }
}
