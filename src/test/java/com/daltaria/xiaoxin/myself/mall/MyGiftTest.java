package com.daltaria.xiaoxin.myself.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.fragment.MessageService;
import com.tencent.imsdk.IMStandIn;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.server.ChatHandlers;

/** Gifts: exchanged, received, given; give one to a friend. */
public class MyGiftTest extends MallSteps {

    /** The gift cell of the mall's gift grid with this name. */
    private static View giftCell(ScoreMallActivity mall, String name) {
        ViewGroup grid = (ViewGroup) mall.findViewById(R.id.exchange_gridview);
        waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (find(grid.getChildAt(i), name) != null) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no gift " + name + " in " + screenText(mall));
    }

    /** The parent's messaging login, with the teacher as a friend. */
    private static void parentBefriendsTeacher() {
        // a messaging service as the seed has it, without earlier tests' login
        MessageEvent.getInstance().clear();
        IMStandIn.reset();
        ChatHandlers.importToMessaging(server.store());
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        waitFor(() -> PARENT.equals(IMStandIn.loginUser()));
        IMStandIn.addUser(TEACHER, "李明", "");
        IMStandIn.makeFriends(PARENT, TEACHER);
    }

    /** The parent logs out of messaging, as the next tests expect. */
    @After
    public void logOutOfMessaging() {
        MessageEvent.getInstance().clear();
        IMStandIn.reset();
        ChatHandlers.importToMessaging(server.store());
    }

    private static List<JSONObject> gifts(String uid, String type) {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject g : store().findAll("userGifts", "userId", uid)) {
            if (type.equals(g.optString("type"))) {
                out.add(g);
            }
        }
        return out;
    }

    @Test
    public void aGiftIsExchangedAndShowsInMyGifts() {
        IndexActivity index = loginAs("13800000001");
        giveScore(100);
        ScoreMallActivity mall = openMall(index);
        int before = score();
        int had = gifts(PARENT, "30001").size();
        giftCell(mall, "小红花").findViewById(R.id.exchange).performClick();
        clickInDialog("确认");
        clickInDialog("兑换成功，点击查看");
        assertEquals(before - 10, score());
        assertEquals(had + 1, gifts(PARENT, "30001").size());

        MyGiftActivity myGifts = follow(mall, MyGiftActivity.class);
        waitFor(() -> screenText(myGifts).contains("小红花"));
        assertTrue(screenText(myGifts).contains("我兑换的"));
    }

    @Test
    public void anExchangedGiftGoesBackToScore() {
        IndexActivity index = loginAs("13800000001");
        giveScore(100);
        ScoreMallActivity mall = openMall(index);
        giftCell(mall, "爱心蛋糕").findViewById(R.id.exchange).performClick();
        clickInDialog("确认");
        clickInDialog("兑换成功，点击查看");
        MyGiftActivity myGifts = follow(mall, MyGiftActivity.class);
        ListView list = (ListView) myGifts.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0 && screenText(myGifts).contains("爱心蛋糕"));
        int before = score();
        // the newest gift is the cake, on top
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.exchange).performClick();
        clickInDialog("确认");
        waitForToast("兑换成功");
        assertEquals(before + 30, score());
    }

    @Test
    public void aGiftGivenShowsAsReceivedByTheFriend() {
        IndexActivity index = loginAs("13800000001");
        parentBefriendsTeacher();
        giveScore(100);
        ScoreMallActivity mall = openMall(index);
        int before = score();
        int received = gifts(TEACHER, "30002").size();
        giftCell(mall, "小红花").findViewById(R.id.send).performClick();
        // a message is chosen from the list under 选择一句留言
        dialogWith("选好友").findViewById(R.id.input).performClick();
        chooseInDialog(0);
        clickInDialog("选好友");
        ChooseFriendActivity choose = follow(mall, ChooseFriendActivity.class);
        ListView friends = (ListView) choose.findViewById(R.id.list);
        waitFor(() -> friends.getAdapter().getCount() > 0);
        assertTrue(screenText(choose).contains("李明"));
        // without a choice the give button asks for one
        choose.findViewById(R.id.topbar_right_text).performClick();
        waitForToast("请选择接收人");
        int position = -1;
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if ("李明".equals(((com.daltaria.xiaoxin.model.User) friends.getAdapter().getItem(i)).fullName)) {
                position = i;
            }
        }
        friends.performItemClick(friends.getAdapter().getView(position, null, friends), position, position);
        choose.findViewById(R.id.topbar_right_text).performClick();
        waitFor(choose::isFinishing);
        assertEquals(60, org.robolectric.Shadows.shadowOf(choose).getResultCode());

        // the giver paid for it and lists it as given; the friend received it
        assertEquals(before - 10, score());
        List<JSONObject> got = gifts(TEACHER, "30002");
        assertEquals(received + 1, got.size());
        assertEquals("王芳", got.get(got.size() - 1).optString("sendUserName"));
        assertEquals("积分可以兑换商城里的礼品", got.get(got.size() - 1).optString("extra"));
        List<JSONObject> given = gifts(PARENT, "30003");
        assertEquals("李明", given.get(given.size() - 1).optString("accessUserName"));
    }

    @Test
    public void theFriendSeesTheGiftReceived() {
        // a gift the parent gave before
        if (gifts(TEACHER, "30002").isEmpty()) {
            JSONObject g = new JSONObject();
            standin.server.Store.put(g, "userId", TEACHER);
            standin.server.Store.put(g, "id", "gift-test");
            standin.server.Store.put(g, "type", 30002);
            standin.server.Store.put(g, "productId", "pg-1");
            standin.server.Store.put(g, "productName", "小红花");
            standin.server.Store.put(g, "productPrice", 10);
            standin.server.Store.put(g, "productImgs", "/files/cos/seed/mall/flower.png");
            standin.server.Store.put(g, "count", 1);
            standin.server.Store.put(g, "status", 0);
            standin.server.Store.put(g, "isGive", "N");
            standin.server.Store.put(g, "isSell", "Y");
            standin.server.Store.put(g, "accessUserName", "");
            standin.server.Store.put(g, "sendUserName", "王芳");
            standin.server.Store.put(g, "createTime", "2024-09-10 10:00:00");
            store().table("userGifts").put(g);
        }
        IndexActivity index = loginAs("13800000002");
        ScoreMallActivity mall = openMall(index);
        click(mall, R.id.get_score);
        MyGiftActivity myGifts = follow(mall, MyGiftActivity.class);
        com.daltaria.xiaoxin.view.MyViewPager pager = (com.daltaria.xiaoxin.view.MyViewPager) myGifts.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitFor(() -> screenText(myGifts).contains("赠送人：王芳"));
        assertTrue(screenText(myGifts).contains("小红花"));
    }
}
