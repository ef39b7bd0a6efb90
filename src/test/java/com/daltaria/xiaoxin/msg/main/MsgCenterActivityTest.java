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
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.model.MsgCenter;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicDescActivity;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.view.easycommonadapter.BaseAdapterHelper;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The message centre, opened from its notification or from the messages tab. */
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
    public void theMessagesTabOpensTheCentreAndClearsItsRedPoint() {
        IndexActivity index = loginAs("13800000001", PARENT);
        // a quiet push of a new comment marks the message centre on the messages tab
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "班级动态").putExtra(JPushInterface.EXTRA_MESSAGE, "有新的评论")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"from\":\"2\",\"type\":\"201\",\"senderId\":\"u-teacher-1\","
                        + "\"createTime\":\"2024-09-07 12:00:00\",\"data\":\"{\\\"isSilent\\\":\\\"0\\\"}\"}");
        app.sendBroadcast(push);
        waitFor(() -> index.findViewById(R.id.msg_red).getVisibility() == View.VISIBLE);
        click(index, R.id.tab_msg);
        clickText(index, "消息中心");
        follow(index, MsgCenterActivity.class);
        waitFor(() -> index.findViewById(R.id.msg_red).getVisibility() == View.GONE);
    }

    @Test
    public void aUserWithoutMessagesSeesTheEmptyPicture() {
        loginAs("13800000002", TEACHER);
        MsgCenterActivity centre = openFromNotification();
        waitFor(() -> centre.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, centre.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void aClassDynamicCommentInTheRecyclerListShowsItsOwnReply() {
        loginAs("13800000001", PARENT);
        MsgCenterActivity centre = openFromNotification();
        ListView list = (ListView) centre.findViewById(R.id.listview);
        waitFor(() -> rowWith(list, "王小明今天上课很认真") >= 0);
        MsgCenter comment = (MsgCenter) list.getAdapter().getItem(rowWith(list, "王小明今天上课很认真"));
        // the comment (type 4) bound by the message list's recycler adapter, in its reply layout
        DifferentRecyclerAdapter adapter = new DifferentRecyclerAdapter(centre, 0, Collections.singletonList(comment));
        BaseAdapterHelper row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        String shown = viewText(row.getView());
        assertTrue(shown, shown.contains("王小明今天上课很认真"));
        assertTrue(shown, shown.contains("#班级动态"));
        assertTrue(shown, shown.contains("李明"));
    }
}
