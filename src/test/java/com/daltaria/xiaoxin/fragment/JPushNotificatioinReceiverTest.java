package com.daltaria.xiaoxin.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.daltaria.xiaoxin.AppTestCase;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.service.serviceschool.ClassHomeworkActivity;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.TimePreference;
import com.daltaria.xiaoxin.util.UserPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * push-1: a push reaches the phone as the push service delivers it (a broadcast with the push
 * service's action and extras, to the receiver the manifest names); the app shows the
 * notification, counts the badge, and the notification opens the screen it names.
 */
public class JPushNotificatioinReceiverTest extends AppTestCase {
    private static final String UID = "u-parent-1";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        UserPreference.getInstance(app).storeUid(UID);
        UserPreference.getInstance(app).storeToken(server.store().newToken(UID));
        Global.userId = UID;
        notifications = app.getSystemService(NotificationManager.class);
        PushTools.messageArrayMap.clear();
    }

    /** The broadcast the push service sends for a custom message. */
    private void push(String title, String message, String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
    }

    private int badge(int position) {
        return Integer.parseInt(UserPreference.getInstance(app).getFunctionId().split(",")[position]);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void homeworkPushShowsNotificationCountsBadgeAndOpensHomework() {
        push("班级作业", "一年级1班有新的作业：背诵古诗",
                "{\"from\":\"8\",\"type\":\"1\",\"classId\":\"k-1\",\"id\":\"hw-2\",\"senderId\":\"u-teacher-1\",\"createTime\":\"2024-09-07 10:00:00\"}");

        waitFor(() -> shadowOf(notifications).getNotification(102) != null);
        Notification notification = shadowOf(notifications).getNotification(102);
        assertEquals("班级作业", shadowOf(notification).getContentTitle().toString());
        assertEquals("一年级1班有新的作业：背诵古诗", shadowOf(notification).getContentText().toString());
        // the homework badge of the main screen counts one, and the main screen is told
        assertEquals(1, badge(3));
        assertEquals("8", lastBroadcast("com.juzi.exiaoxin.shownewinfo").getStringExtra("functionId"));
        waitFor(() -> "2024-09-07 10:00:00".equals(TimePreference.getInstance(app).getNotificationTime(UID)));

        // tapping the notification opens the class homework with the badge to clear
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ClassHomeworkActivity.class.getName(), opened.getComponent().getClassName());
        Activity homework = Robolectric.buildActivity(ClassHomeworkActivity.class, opened).setup().get();
        assertTrue(screenText(homework).contains("班级作业"));
        Intent cancel = lastBroadcast("com.daltaria.xiaoxin.cancel_main_new");
        assertNotNull(cancel);
        assertArrayEquals(new int[]{3}, cancel.getIntArrayExtra("position"));
    }

    @Test
    public void ownPushIsIgnored() {
        push("班级作业", "我布置的作业",
                "{\"from\":\"8\",\"type\":\"1\",\"classId\":\"k-1\",\"senderId\":\"" + UID + "\",\"createTime\":\"2024-09-07 11:00:00\"}");
        // a later push from another sender shows: the own one before it showed nothing
        push("班级作业", "别人的作业",
                "{\"from\":\"5\",\"type\":\"1\",\"id\":\"n-3\",\"senderId\":\"u-teacher-1\",\"createTime\":\"2024-09-07 11:01:00\"}");
        waitFor(() -> shadowOf(notifications).getNotification(105) != null);
        assertNull(shadowOf(notifications).getNotification(102));
        assertEquals(0, badge(3));
    }

    @Test
    public void silentMessageCentrePushLightsTheDotWithoutNotification() {
        push("班级动态", "有新的评论",
                "{\"from\":\"2\",\"type\":\"201\",\"senderId\":\"u-teacher-1\",\"createTime\":\"2024-09-07 12:00:00\",\"data\":\"{\\\"isSilent\\\":\\\"0\\\"}\"}");
        waitFor(() -> "true".equals(UserPreference.getInstance(app).getMiddleRed(UID)));
        assertEquals("true", lastBroadcast("com.exiaoxin.service.middleredpoint").getStringExtra("isshow"));
        assertNull(shadowOf(notifications).getNotification(110));
    }

    @Test
    public void offlinePushesFetchedAfterLoginShowOneNotificationPerKind() {
        PushTools.getInstance(app).getOfflineMessage(false, null);
        waitFor(() -> shadowOf(notifications).getNotification(102) != null);
        Notification notification = shadowOf(notifications).getNotification(102);
        assertEquals("一年级1班有新的作业：朗读课文《秋天》", shadowOf(notification).getContentText().toString());
        assertEquals(ClassHomeworkActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(PushTools.messageArrayMap.isEmpty());
    }
}
