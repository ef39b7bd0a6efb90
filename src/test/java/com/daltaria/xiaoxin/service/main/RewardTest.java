package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicActivity;
import com.daltaria.xiaoxin.util.DialogManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.MyselfHandlers;
import standin.server.SchoolHandlers;

/**
 * A gift bought in the score mall for a class dynamic, the dynamic's gifts and red
 * packets (ClassRewardDetailActivity), a received gift turned into score.
 */
public class RewardTest extends ServiceMainSteps {

    private static final String PARENTS_DYNAMIC = "王小明第一次自己整理书包";

    private static View row(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private ClassDynamicActivity openDynamics(IndexActivity index) {
        ClassDynamicActivity dynamics = openService(index, string(R.string.class_dynamics), ClassDynamicActivity.class);
        TextView title = (TextView) dynamics.findViewById(R.id.topbar_title);
        waitFor(() -> title.getText().length() > 0 && !DialogManager.getInstance().isShow());
        if (!"一年级1班".contentEquals(title.getText())) {
            // the teacher's first class is another one: choose 一年级1班 under the title
            title.performClick();
            PopupWindow classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            clickRowWith((ListView) classes.getContentView().findViewById(R.id.lv_pop), "一年级1班");
        }
        AdapterView<?> topics = (AdapterView<?>) dynamics.findViewById(R.id.listview_topic);
        waitFor(() -> row(topics, PARENTS_DYNAMIC) != null && !DialogManager.getInstance().isShow());
        return dynamics;
    }

    private static JSONObject event(String id) {
        synchronized (store()) {
            return store().find("classEvents", "eventId", id);
        }
    }

    @Test
    public void theTeacherBuysAGiftForTheDynamicAndTheParentTurnsItIntoScore() {
        MyselfHandlers.giveScore(store(), TEACHER, 100, 11, "活动奖励");
        int gifts = event("cd-1").optInt("giftCount");
        int teacherScore = MyselfHandlers.score(store(), TEACHER);
        ClassDynamicActivity dynamics = openDynamics(loginAs(TEACHER_PHONE));
        AdapterView<?> topics = (AdapterView<?>) dynamics.findViewById(R.id.listview_topic);
        // no gift of their own to give: the score mall opens
        row(topics, PARENTS_DYNAMIC).findViewById(R.id.gift_img).performClick();
        NewScoreMallActivity mall = follow(dynamics, NewScoreMallActivity.class);
        AdapterView<?> goods = (AdapterView<?>) mall.findViewById(R.id.exchange_gridview);
        waitFor(() -> row(goods, "小红花") != null && !DialogManager.getInstance().isShow());
        View send = row(goods, "小红花").findViewById(R.id.send);
        // the gift mall hides the exchange area, and the 赠送 button stays on the row
        for (View v = send; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        send.performClick();
        Dialog give = latestDialog();
        assertTrue(dialogText(give), dialogText(give).contains("所需10"));
        give.findViewById(R.id.sure).performClick();
        waitForToast("赠送成功");
        assertTrue(mall.isFinishing());
        assertEquals(200, shadowOf(mall).getResultCode());
        assertEquals(gifts + 1, event("cd-1").optInt("giftCount"));
        assertEquals(teacherScore - 10, MyselfHandlers.score(store(), TEACHER));

        // the parent opens the dynamic's gifts and turns the flower into score
        int score = MyselfHandlers.score(store(), PARENT);
        ClassDynamicActivity mine = openDynamics(loginAs(PARENT_PHONE));
        AdapterView<?> myTopics = (AdapterView<?>) mine.findViewById(R.id.listview_topic);
        waitFor(() -> row(myTopics, "份礼物") != null);
        waitFor(() -> "true".equals(mine.isAvailable));
        row(myTopics, PARENTS_DYNAMIC).findViewById(R.id.ll_paygift).performClick();
        ClassRewardDetailActivity detail = follow(mine, ClassRewardDetailActivity.class);
        waitForText(detail, "赠送人：李明");
        assertTrue(screenText(detail).contains("小红花"));
        AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.lv_reward);
        row(list, "赠送人：李明").findViewById(R.id.exchange).performClick();
        Dialog exchange = latestDialog();
        exchange.findViewById(R.id.sure).performClick();
        waitForToast("兑换成功");
        assertEquals(score + 10, MyselfHandlers.score(store(), PARENT));
        waitFor(() -> row(list, "已兑换") != null);
    }

    @Test
    public void theTeacherGivesTwoOfTheGiftsTheyOwn() {
        SchoolHandlers.giveOwnedGift(store(), TEACHER, "pg-1", 3);
        int gifts = event("cd-1").optInt("giftCount");
        ClassDynamicActivity dynamics = openDynamics(loginAs(TEACHER_PHONE));
        AdapterView<?> topics = (AdapterView<?>) dynamics.findViewById(R.id.listview_topic);
        row(topics, PARENTS_DYNAMIC).findViewById(R.id.gift_img).performClick();
        GiveGiftActivity give = follow(dynamics, GiveGiftActivity.class);
        AdapterView<?> list = (AdapterView<?>) give.findViewById(R.id.listview);
        waitFor(() -> row(list, "小红花") != null && "true".equals(field(give, "isAvailable")));
        clickRowWith(list, "小红花");
        waitFor(() -> true);
        // the chosen gift's row shows its counter: the number between minus and plus
        View counter = ((View) find(list, "小红花").getParent()).findViewById(R.id.choosenum);
        assertEquals("1\n", texts(counter));
        counter.findViewById(R.id.add).performClick();
        assertEquals("2\n", texts(counter));
        clickText(give, "赠送");
        Dialog sure = latestDialog();
        assertTrue(dialogText(sure), dialogText(sure).contains("2个小红花"));
        find(sure.getWindow().getDecorView(), "确认").performClick();
        waitForToast("赠送成功");
        assertEquals(gifts + 2, event("cd-1").optInt("giftCount"));
    }

    @Test
    public void theParentSeesWhoGaveTheirDynamicRedPackets() {
        MyselfHandlers.giveScore(store(), TEACHER, 50, 11, "活动奖励");
        ClassDynamicActivity dynamics = openDynamics(loginAs(TEACHER_PHONE));
        AdapterView<?> topics = (AdapterView<?>) dynamics.findViewById(R.id.listview_topic);
        waitFor(() -> !DialogManager.getInstance().isShow());
        int before = event("cd-1").optInt("scoreCount");
        row(topics, PARENTS_DYNAMIC).findViewById(R.id.redpackage_img).performClick();
        Dialog red = latestDialog();
        red.findViewById(R.id.btnSure).performClick();
        waitFor(() -> event("cd-1").optInt("scoreCount") == before + 1);

        ClassDynamicActivity mine = openDynamics(loginAs(PARENT_PHONE));
        AdapterView<?> myTopics = (AdapterView<?>) mine.findViewById(R.id.listview_topic);
        waitFor(() -> row(myTopics, "个红包") != null);
        row(myTopics, PARENTS_DYNAMIC).findViewById(R.id.ll_paypackage).performClick();
        ClassRewardDetailActivity detail = follow(mine, ClassRewardDetailActivity.class);
        waitForText(detail, "李明");
        assertTrue(screenText(detail).contains("10 积分"));
    }
}
