package com.daltaria.xiaoxin.msg.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.cricle.CricleTopicInfoActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicDescActivity;
import com.daltaria.xiaoxin.timmsg.ChatSteps;

import org.junit.Test;

import java.util.List;

/** chat-7: the message centre, opened from its notification. */
public class MsgCenterActivityTest extends ChatSteps {

    private MsgCenterActivity openFromNotification() {
        return launch(MsgCenterActivity.class,
                new Intent(app, MsgCenterActivity.class).putExtra("hideMsgRedPoint", true));
    }

    private static View row(ListView list, String text) {
        int i = rowWith(list, text);
        assertTrue(text + " is listed", i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void theRepliesAndTopicsShowNewestFirstAndOpenTheirPlace() {
        loginAs("13800000001", PARENT);
        MsgCenterActivity centre = openFromNotification();
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.daltaria.xiaoxin.hidemsgcenterredpoint".equals(i.getAction())));
        ListView list = (ListView) centre.findViewById(R.id.listview);
        waitFor(() -> rowWith(list, "王小明今天上课很认真") >= 0);
        assertTrue(rowWith(list, "王小明今天上课很认真") < rowWith(list, "孩子们适应得很快"));
        assertTrue(viewText(row(list, "王小明今天上课很认真")).contains("#班级动态"));
        assertTrue(viewText(row(list, "孩子们适应得很快")).contains("#圈子话题"));

        row(list, "王小明今天上课很认真").performClick();
        Intent dynamic = nextStarted(centre);
        assertEquals(ClassDynamicDescActivity.class.getName(), dynamic.getComponent().getClassName());
        assertEquals("cd-1", dynamic.getStringExtra("eventsId"));

        row(list, "孩子们适应得很快").performClick();
        Intent topic = nextStarted(centre);
        assertEquals(CricleTopicInfoActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t-1", topic.getStringExtra("topicId"));
        assertEquals("g-1", topic.getStringExtra("groupId"));
    }

    @Test
    public void aUserWithoutMessagesSeesTheEmptyPicture() {
        loginAs("13800000002", TEACHER);
        MsgCenterActivity centre = openFromNotification();
        waitFor(() -> centre.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, centre.findViewById(R.id.listview).getVisibility());
    }
}
