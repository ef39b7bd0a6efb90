package com.daltaria.xiaoxin.myself.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;

import org.junit.Test;

import standin.billing.AlipayStandIn;
import standin.server.MyselfHandlers;

/** Scores: details, today's tasks, earn, recharge (buy score). */
public class ScoresTest extends MallSteps {

    @Test
    public void theDailyScoreIsTakenAndListedInTheDetails() {
        IndexActivity index = loginAs("13800000002");
        ScoreMallActivity mall = openMall(index);
        TextView take = (TextView) mall.findViewById(R.id.recharge);
        boolean signedToday = store().findAll("signIns", "userId", TEACHER).stream()
                .anyMatch(s -> s.optString("date").equals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        int before = score();
        if (!signedToday) {
            waitFor(() -> mall.getString(R.string.get_score).equals(take.getText().toString()));
            click(mall, R.id.recharge);
            waitFor(() -> "已领取".equals(take.getText().toString()));
            assertEquals(before + 5, score());
        }
        click(mall, R.id.detail);
        ScoreDetailActivity detail = follow(mall, ScoreDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        org.robolectric.Shadows.shadowOf(list).populateItems();
        assertTrue(screenText(detail).contains("每日领取"));
        assertTrue(screenText(detail).contains("+5"));
    }

    @Test
    public void aTeacherSeesTodaysTasks() {
        IndexActivity index = loginAs("13800000002");
        ScoreMallActivity mall = openMall(index);
        click(mall, R.id.ll_task);
        TodayTaskActivity tasks = follow(mall, TodayTaskActivity.class);
        ListView list = (ListView) tasks.findViewById(R.id.lv_task);
        waitFor(() -> list.getAdapter().getCount() == 4);
        org.robolectric.Shadows.shadowOf(list).populateItems();
        String text = screenText(tasks);
        assertTrue(text, text.contains("发布一次作业"));
        assertTrue(text.contains("做任务"));
        assertTrue(text.contains(String.valueOf(score())));
    }

    @Test
    public void theScoreRulesShow() {
        loginAs("13800000002");
        GetScoreActivity rules = launch(GetScoreActivity.class);
        waitFor(() -> screenText(rules).contains("+10"));
        String text = screenText(rules);
        assertTrue(text, text.contains("+5"));
        assertTrue(text.contains("+8"));
    }

    @Test
    public void scoreIsBoughtWithTheBalance() {
        IndexActivity index = loginAs("13800000001");
        MyselfHandlers.setPayPassword(store(), PARENT, "246810");
        giveMoney(10);
        ScoreMallActivity mall = openMall(index);
        mall.findViewById(R.id.topbar_right_text).performClick();
        RechargeActivity recharge = follow(mall, RechargeActivity.class);
        TextView remain = (TextView) recharge.findViewById(R.id.remain);
        waitFor(() -> remain.getText().toString().contains(yuan(money())));
        typeInto(recharge, R.id.score, "50");
        // 10 e币 a yuan (the server's proportion)
        TextView price = (TextView) recharge.findViewById(R.id.money);
        waitFor(() -> "5.00元".equals(price.getText().toString()));
        waitFor(() -> Boolean.TRUE.equals(field(recharge, "payPassExists")));
        int scoreBefore = score();
        double moneyBefore = money();
        click(recharge, R.id.next);
        typePayPassword("246810");
        waitForToast("购买成功");
        assertEquals(scoreBefore + 50, score());
        assertEquals(moneyBefore - 5, money(), 0.001);
    }

    @Test
    public void scoreBoughtWithAlipayStaysUnboughtUntilPaid() {
        IndexActivity index = loginAs("13800000001");
        ScoreMallActivity mall = openMall(index);
        mall.findViewById(R.id.topbar_right_text).performClick();
        RechargeActivity recharge = follow(mall, RechargeActivity.class);
        click(recharge, R.id.zhifubao);
        typeInto(recharge, R.id.score, "20");
        TextView price = (TextView) recharge.findViewById(R.id.money);
        waitFor(() -> "2.00元".equals(price.getText().toString()));
        int before = score();
        click(recharge, R.id.next);
        waitForToast("支付失败");
        assertEquals(before, score());
        AlipayStandIn.payNext();
        click(recharge, R.id.next);
        waitForToast("购买成功");
        assertEquals(before + 20, score());
    }
}
