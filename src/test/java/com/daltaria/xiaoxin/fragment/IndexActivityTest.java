package com.daltaria.xiaoxin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.service.serviceschool.SchoolNewsActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.Store;

/** The main screen, its tabs and their badges, and the services grid. */
public class IndexActivityTest extends StartSteps {

    @Test
    public void theServicesTabShowsTheGridAndTheAdverts() {
        IndexActivity index = loginAsParent();
        View banner = index.findViewById(R.id.main_banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, index.findViewById(R.id.banner).getVisibility());

        GridView grid = (GridView) index.findViewById(R.id.serviceGridView);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ServiceItem item = (ServiceItem) grid.getAdapter().getItem(i);
            if (item != null && index.getString(R.string.school_news).equals(item.getAppName())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(SchoolNewsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewChatMessageShowsInTheConversationsWithItsBadge() {
        // a messaging service without the conversations that other tests left, and no screen of
        // theirs (an open chat reads its peer's messages) told of new messages
        IMStandIn.reset();
        MessageEvent.getInstance().clear();
        IndexActivity index = loginAsParent();
        // the message service logs in to the messaging service
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        waitFor(() -> "u-parent-1".equals(IMStandIn.loginUser()));

        click(index, R.id.tab_msg);
        assertEquals(View.VISIBLE, index.findViewById(R.id.layout_msg).getVisibility());
        IMStandIn.addUser("u-teacher-1", "李明", "");
        IMStandIn.sendText("u-teacher-1", TIMConversationType.C2C, "u-parent-1", "明天带彩笔");

        ListView list = (ListView) index.findViewById(R.id.lv_conversation);
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView badge = (TextView) index.findViewById(R.id.msg_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(1, Global.msg_Count);
        assertTrue(screenText(index).contains("明天带彩笔"));

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(index).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u-teacher-1", chat.getStringExtra("identify"));
    }

    @Test
    public void withNoNewerVersionTheActivityTipShowsAndOpensItsPage() {
        IndexActivity index = loginAsParent();
        final Dialog[] tip = new Dialog[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tip[0] = ShadowDialog.getLatestDialog();
            return tip[0] != null && tip[0].isShowing() && tip[0].findViewById(R.id.iv_activity) != null;
        });
        tip[0].findViewById(R.id.iv_activity).performClick();
        final Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = shadowOf(index).getNextStartedActivity()) != null
                && DetailNewsActivity.class.getName().equals(page[0].getComponent().getClassName()));
        assertTrue(page[0].getStringExtra("url").endsWith("/news/ad-1"));
        assertEquals("新学期家校共育讲座", page[0].getStringExtra("title"));
    }

    @Test
    public void theMainScreenOffersANewerVersionAndTheMeTabShowsItsMark() {
        // a newer version than this phone's 1.0.0 is published
        JSONObject version = server.store().object("version");
        String number = version.optString("versionNumber");
        synchronized (server.store()) {
            Store.put(version, "versionNumber", "1.1.0");
        }
        try {
            IndexActivity index = loginAsParent();
            waitFor(() -> CustomAlertDialog.getInstance().isShowAlertDialog());
            assertEquals("最新版本1.1.0特征：", CustomAlertDialog.getInstance().getTv_title().getText().toString());
            assertEquals(View.VISIBLE, index.findViewById(R.id.myself_red).getVisibility());
            click(index, R.id.tab_myself);
            waitFor(() -> index.findViewById(R.id.user_name) != null);
            String text = screenText(index);
            assertTrue(text.contains("王芳"));
            assertTrue(text.contains("e学ID号:100001"));
            assertEquals(View.VISIBLE, index.findViewById(R.id.set_setting_version_update_weidu).getVisibility());
        } finally {
            synchronized (server.store()) {
                Store.put(version, "versionNumber", number);
            }
            CustomAlertDialog.getInstance().cancelAlertDialog();
            Global.hasRedPoint = false;
        }
    }

    @Test
    public void badgesFollowTheBroadcasts() {
        IndexActivity index = loginAsParent();
        assertEquals(View.GONE, index.findViewById(R.id.service_red).getVisibility());
        // a pushed class homework: its function count goes up and the services tab is told
        UserPreference.getInstance(app).storeFunctionId("0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0");
        app.sendBroadcast(new Intent("com.juzi.exiaoxin.shownewinfo"));
        waitFor(() -> index.findViewById(R.id.service_red).getVisibility() == View.VISIBLE);

        // a reward in the message centre marks the messages tab
        UserPreference.getInstance(app).storeMiddleRed("true", "u-parent-1");
        app.sendBroadcast(new Intent("com.exiaoxin.service.middleredpoint").putExtra("isshow", "true"));
        waitFor(() -> index.findViewById(R.id.msg_red).getVisibility() == View.VISIBLE);
        app.sendBroadcast(new Intent("com.daltaria.xiaoxin.hidemsgcenterredpoint"));
        waitFor(() -> index.findViewById(R.id.msg_red).getVisibility() == View.GONE);
    }
}
