package com.daltaria.xiaoxin.timmsg.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.view.BadgeView;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The conversations on the main screen's messages tab, with their unread counts. */
public class ConversationAdapterTest extends ChatSteps {

    @Test
    public void aFriendsChatAndAClassGroupShowWithTheirUnreadCounts() {
        IndexActivity index = loginAs("13800000001", PARENT);
        click(index, R.id.tab_msg);
        ListView list = (ListView) index.findViewById(R.id.lv_conversation);

        IMStandIn.sendText(TEACHER, TIMConversationType.Group, CLASS, "明天春游，请带好水杯");
        // the class group's row shows the class's name from its first message on
        waitForText(index, "明天春游，请带好水杯");
        assertTrue(screenText(index).contains("一年级1班"));
        IMStandIn.sendText(TEACHER, TIMConversationType.C2C, PARENT, "王小明今天很棒");
        IMStandIn.sendText(TEACHER, TIMConversationType.C2C, PARENT, "请转告家人");
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the friend by his name, two unread; the class group by the class's name, one unread
        int friendRow = rowWith(list, "李明");
        String friend = viewText(list.getAdapter().getView(friendRow, null, list));
        assertTrue(friend.contains("请转告家人"));
        assertEquals("2", badge(list, "李明"));
        String group = viewText(list.getAdapter().getView(rowWith(list, "一年级1班"), null, list));
        assertTrue(group.contains("明天春游，请带好水杯"));
        assertEquals("1", badge(list, "一年级1班"));
        waitFor(() -> "3".equals(((android.widget.TextView) index.findViewById(R.id.msg_num)).getText().toString()));

        // reading the friend's chat clears his count
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(friendRow);
        Intent open = nextStarted(index);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        waitFor(() -> IMStandIn.unread(PARENT, TIMConversationType.C2C, TEACHER) == 0);
        // back to the main screen
        chat.pause().stop().destroy();
        index.onResume();
        waitFor(() -> "1".equals(((android.widget.TextView) index.findViewById(R.id.msg_num)).getText().toString()));
        waitFor(() -> badge(list, "李明").isEmpty());
    }

    /** The unread count on the badge of the row showing this text ("" when no badge shows); the row's time may hold any digit. */
    private static String badge(ListView list, String text) {
        BadgeView badge = ((ConversationAdapter.ViewHolder) list.getAdapter().getView(rowWith(list, text), null, list).getTag()).badgeView;
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
