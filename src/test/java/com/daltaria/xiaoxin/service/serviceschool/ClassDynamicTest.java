package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.service.main.GiveGiftActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.SchoolHandlers;

/** Class dynamics: the class's list, a dynamic's detail, comment, like, give a gift. */
public class ClassDynamicTest extends SchoolSteps {


    private ClassDynamicActivity openDynamics() {
        ClassDynamicActivity list = open(ClassDynamicActivity.class);
        waitForRow(list, R.id.listview_topic, "今天同学们在操场上举行了升旗仪式。");
        return list;
    }

    @Test
    public void aParentReadsTheClassDynamicsAndComments() {
        loginAs(PARENT_PHONE);
        ClassDynamicActivity list = openDynamics();
        assertTrue(screenText(list), screenText(list).contains("一年级1班"));
        ListView topics = (ListView) list.findViewById(R.id.listview_topic);
        String second = rowText(topics, rowWith(topics, "王小明第一次自己整理书包"));
        assertTrue(second, second.contains("王小明第一次自己整理书包，给他点赞！"));
        assertTrue(second, second.contains("王芳"));

        row(topics, rowWith(topics, "王小明第一次自己整理书包")).findViewById(R.id.main).performClick();
        ClassDynamicDescActivity desc = follow(list, ClassDynamicDescActivity.class);
        waitForRow(desc, R.id.listview, "王小明今天上课很认真");

        click(desc, R.id.ll_comment);
        idleFor(500);
        typeInto(desc, R.id.et_content, "谢谢老师");
        click(desc, R.id.btn_send);
        waitFor(() -> rows("eventComments", "eventId", "cd-1").size() == 2);
        JSONObject comment = lastRow("eventComments");
        assertEquals(PARENT, comment.optString("userId"));
        assertEquals("谢谢老师", comment.optString("commentInfo"));
        waitForRow(desc, R.id.listview, "谢谢老师");
    }

    @Test
    public void aParentLikesTheTeachersDynamic() {
        loginAs(PARENT_PHONE);
        ClassDynamicActivity list = openDynamics();
        ListView topics = (ListView) list.findViewById(R.id.listview_topic);
        View first = row(topics, rowWith(topics, "今天同学们在操场上举行了升旗仪式。"));
        first.findViewById(R.id.zan_ll).performClick();
        waitFor(() -> store().find("classEvents", "eventId", "cd-2").optJSONArray("likes").toString().contains(PARENT));
        waitFor(() -> ((android.widget.TextView) first.findViewById(R.id.zan)).getCurrentTextColor()
                == list.getResources().getColor(R.color.orange));
    }

    @Test
    public void aParentGivesTheTeacherAGift() {
        loginAs(PARENT_PHONE);
        SchoolHandlers.giveOwnedGift(store(), PARENT, "pg-1", 2);
        ClassDynamicActivity list = openDynamics();
        waitFor(() -> !com.daltaria.xiaoxin.util.DialogManager.getInstance().isShow());
        ListView topics = (ListView) list.findViewById(R.id.listview_topic);
        int given = store().find("classEvents", "eventId", "cd-2").optInt("giftCount");
        row(topics, rowWith(topics, "今天同学们在操场上举行了升旗仪式。")).findViewById(R.id.gift_img).performClick();
        GiveGiftActivity give = follow(list, GiveGiftActivity.class);
        waitForText(give, "小红花");
        waitFor(() -> "true".equals(field(give, "isAvailable")));

        ListView gifts = (ListView) give.findViewById(R.id.listview);
        clickRow(gifts, gifts.getHeaderViewsCount() + rowWith(gifts, "小红花"));
        give.findViewById(R.id.tv_sendgift).performClick();
        clickInDialog("确认");
        waitForToast("赠送成功");
        assertEquals(200, result(give)[0]);
        JSONObject event = store().find("classEvents", "eventId", "cd-2");
        assertEquals(given + 1, event.optInt("giftCount"));
        assertTrue(rows("userGifts", "userId", TEACHER).stream().anyMatch(g -> "30002".equals(g.optString("type"))
                && "小红花".equals(g.optString("productName"))));
    }

    @Test
    public void theGiftScreenOfClassLifeGivesTheChosenGift() {
        // this part's own gift screen takes the same extras as the one the list opens
        loginAs(PARENT_PHONE);
        String giftId = SchoolHandlers.giveOwnedGift(store(), PARENT, "pg-2", 1);
        java.util.ArrayList<com.daltaria.xiaoxin.model.Gift> gifts = new java.util.ArrayList<>();
        com.daltaria.xiaoxin.model.Gift gift = new com.daltaria.xiaoxin.model.Gift();
        gift.id = giftId;
        gift.productName = "爱心蛋糕";
        gift.productPrice = 30;
        gift.count = 1;
        gifts.add(gift);
        com.daltaria.xiaoxin.model.ClassDynamic dynamic = new com.daltaria.xiaoxin.model.ClassDynamic();
        dynamic.eventId = "cd-2";
        dynamic.userId = TEACHER;
        dynamic.fullName = "李明";
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.daltaria.xiaoxin.service.serviceschool.GiveGiftActivity.class);
        intent.putExtra("changelist", gifts);
        intent.putExtra("ClassDynamic", dynamic);
        com.daltaria.xiaoxin.service.serviceschool.GiveGiftActivity give =
                launch(com.daltaria.xiaoxin.service.serviceschool.GiveGiftActivity.class, intent);
        waitFor(() -> !com.daltaria.xiaoxin.util.DialogManager.getInstance().isShow() && "true".equals(field(give, "isAvailable")));
        assertTrue(screenText(give).contains("爱心蛋糕"));
        ListView list = (ListView) give.findViewById(R.id.listview);
        clickRow(list, list.getHeaderViewsCount() + rowWith(list, "爱心蛋糕"));
        give.findViewById(R.id.tv_sendgift).performClick();
        clickInDialog("确认");
        waitForToast("赠送成功");
        assertEquals(2, store().find("userGifts", "id", giftId).optInt("status"));
        assertTrue(rows("userGifts", "userId", TEACHER).stream().anyMatch(g -> "30002".equals(g.optString("type"))
                && "爱心蛋糕".equals(g.optString("productName"))));
    }

    @Test
    public void aParentCannotGiveToTheirOwnDynamic() {
        loginAs(PARENT_PHONE);
        ClassDynamicActivity list = openDynamics();
        ListView topics = (ListView) list.findViewById(R.id.listview_topic);
        row(topics, rowWith(topics, "王小明第一次自己整理书包")).findViewById(R.id.gift_img).performClick();
        waitForToast("亲，这是您自己哦");
    }
}
