package com.daltaria.xiaoxin.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.msg.main.SchoolActivity;
import com.daltaria.xiaoxin.service.heavencourse.HeavenCourseActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassHomeworkActivity;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.TimePreference;
import com.daltaria.xiaoxin.util.UserPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

import standin.server.Store;

/**
 * A push reaches the phone as the push service delivers it (a broadcast with the push
 * service's action and extras, to the receiver the manifest names); the app shows the
 * notification, counts the badge, and the notification opens the screen it names.
 */
public class JPushNotificatioinReceiverTest extends StartSteps {
    private static final String UID = "u-parent-1";
    private NotificationManager notifications;

    @Before
    public void loggedIn() {
        UserPreference.getInstance(app).storeUid(UID);
        UserPreference.getInstance(app).storeToken(server.store().newToken(UID));
        Global.userId = UID;
        notifications = app.getSystemService(NotificationManager.class);
        PushTools.messageArrayMap.clear();
        freshPushTools();
        // the preferences are kept by singletons from test to test: start from a new install
        UserPreference.getInstance(app).storeFunctionId("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        UserPreference.getInstance(app).storeMiddleRed("false", UID);
        TimePreference.getInstance(app).storeNotificationTime("", UID);
        waitFor(() -> "".equals(TimePreference.getInstance(app).getNotificationTime(UID)));
    }

    /** A new process: PushTools keeps the Application it was first made with. */
    static void freshPushTools() {
        try {
            java.lang.reflect.Field instance = PushTools.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        List<Intent> sent = shadowOf((android.app.Application) app.getApplicationContext()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void theInstallRegistersForPushesAfterLogin() {
        loginAsParent();
        // the main screen starts the push service, which registers this install and says so
        String registrationId = JPushInterface.getRegistrationID(app);
        assertFalse(registrationId.isEmpty());
        // alias and tags are set with the push service, then the server learns where to push
        waitFor(() -> registrationId.equals(server.store().user(UID).optString("registrationId")));
        assertTrue(PushTools.getInstance(app).isHasAliasCreate());
        assertTrue(PushTools.getInstance(app).isHasTagCreate());
        waitFor(() -> lastBroadcast("com.daltaria.xiaoxin.getOnlineSchoolAfterSetTags") != null);
    }

    @Test
    public void homeworkPushShowsNotificationCountsBadgeAndOpensHomework() {
        loginAsParent();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        push("班级作业", "一年级1班有新的作业：背诵古诗",
                "{\"from\":\"8\",\"type\":\"1\",\"classId\":\"k-1\",\"id\":\"hw-2\",\"senderId\":\"u-teacher-1\",\"createTime\":\"" + now + "\"}");

        waitFor(() -> shadowOf(notifications).getNotification(102) != null);
        Notification notification = shadowOf(notifications).getNotification(102);
        assertEquals("班级作业", shadowOf(notification).getContentTitle().toString());
        assertEquals("一年级1班有新的作业：背诵古诗", shadowOf(notification).getContentText().toString());
        // the homework badge of the main screen counts one, and the main screen is told
        assertEquals(1, badge(3));
        assertEquals("8", lastBroadcast("com.juzi.exiaoxin.shownewinfo").getStringExtra("functionId"));
        waitFor(() -> now.equals(TimePreference.getInstance(app).getNotificationTime(UID)));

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
        waitFor(() -> lastBroadcast("com.exiaoxin.service.middleredpoint") != null);
        assertEquals("true", lastBroadcast("com.exiaoxin.service.middleredpoint").getStringExtra("isshow"));
        assertEquals("true", UserPreference.getInstance(app).getMiddleRed(UID));
        assertNull(shadowOf(notifications).getNotification(110));
    }

    @Test
    public void aClassChangePushFetchesTheClassAgainAndShows() {
        ClazzListManager.getInstance(app).deleteOneClazz(UID, "k-1");
        push("消息", "您已加入一年级1班",
                "{\"from\":\"2\",\"type\":\"1\",\"classId\":\"k-1\",\"senderId\":\"u-teacher-1\",\"createTime\":\"2024-09-07 13:00:00\"}");
        waitFor(() -> shadowOf(notifications).getNotification(113) != null);
        Notification notification = shadowOf(notifications).getNotification(113);
        assertEquals("您已加入一年级1班", shadowOf(notification).getContentText().toString());
        assertEquals(IndexActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Clazz clazz = ClazzListManager.getInstance(app).getOneClazz(UID, "k-1");
        assertNotNull(clazz);
        assertEquals("一年级1班", clazz.className);
        assertEquals("王小明", clazz.studentName);
    }

    @Test
    public void offlinePushesFetchedAfterLoginShowOneNotificationPerKind() throws Exception {
        // today, while the parent was away, the class got homework (the seed's is from before the login day)
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        JSONArray rows = server.store().table("offlineMessages");
        JSONObject missed = new JSONObject(rows.getJSONObject(0).toString());
        missed.getJSONObject("message").getJSONObject("extras").put("createTime", now);
        synchronized (server.store()) {
            rows.put(missed);
        }
        try {
            // the main screen asks for what was pushed to the user's classes while away
            loginAsParent();
            waitFor(() -> shadowOf(notifications).getNotification(102) != null);
            Notification notification = shadowOf(notifications).getNotification(102);
            assertEquals("一年级1班有新的作业：朗读课文《秋天》", shadowOf(notification).getContentText().toString());
            assertEquals(ClassHomeworkActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            waitFor(() -> PushTools.messageArrayMap.isEmpty());
            assertEquals(1, badge(3));
            // what was fetched is not fetched again
            waitFor(() -> now.equals(TimePreference.getInstance(app).getNotificationTime(UID)));
        } finally {
            synchronized (server.store()) {
                rows.remove(rows.length() - 1);
            }
        }
    }

    @Test
    public void offlinePushesAskedForWithNoNetworkStillLetTheCallerGoOn() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        final boolean[] next = new boolean[1];
        PushTools.getInstance(app).getOfflineMessage(false, () -> next[0] = true);
        assertTrue(next[0]);
    }

    @Test
    public void anOfflineSkyClassroomPushOpensItsCourse() throws Exception {
        // today, while the parent was away, the class was told of a sky classroom course
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        JSONArray rows = server.store().table("offlineMessages");
        JSONObject course = new JSONObject("{\"to\":\"k-1\",\"message\":{\"title\":\"空中课堂\",\"msg_content\":\"一年级语文公开课：秋天\","
                + "\"extras\":{\"createTime\":\"" + now + "\",\"id\":\"course-1\",\"senderId\":\"u-teacher-1\",\"from\":\"2\",\"type\":\"218\","
                + "\"data\":{\"isSilent\":\"1\"}}}}");
        synchronized (server.store()) {
            rows.put(course);
        }
        try {
            loginAsParent();
            waitFor(() -> shadowOf(notifications).getNotification(0) != null);
            Notification notification = shadowOf(notifications).getNotification(0);
            assertEquals("一年级语文公开课：秋天", shadowOf(notification).getContentText().toString());
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            assertNotNull(opened.getComponent());
            assertEquals(HeavenCourseActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("course-1", opened.getStringExtra("courseId"));
        } finally {
            synchronized (server.store()) {
                rows.remove(rows.length() - 1);
            }
        }
    }

    @Test
    public void offlineArticlesOfAFollowedSchoolAreFetchedOnceItsSchoolsAreSaved() throws Exception {
        // today, while the parent was away, the followed 实验小学网校 (its messages received) wrote an article
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        JSONObject school = server.store().find("onlineSchools", "p_id", "os-1");
        int receiveMsg = school.optInt("receiveMsg");
        JSONArray rows = server.store().table("offlineMessages");
        JSONObject article = new JSONObject("{\"to\":\"os-1\",\"message\":{\"title\":\"学堂消息\",\"msg_content\":\"实验小学网校有新文章\","
                + "\"extras\":{\"createTime\":\"" + now + "\",\"id\":\"os-1\",\"senderId\":\"u-teacher-1\",\"from\":\"103\",\"type\":\"1\"}}}");
        synchronized (server.store()) {
            rows.put(article);
            Store.put(school, "receiveMsg", -1);
        }
        try {
            loginAsParent();
            waitFor(() -> shadowOf(notifications).getNotification(111) != null);
            Notification notification = shadowOf(notifications).getNotification(111);
            assertEquals("学堂消息", shadowOf(notification).getContentTitle().toString());
            assertEquals(SchoolActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            synchronized (server.store()) {
                rows.remove(rows.length() - 1);
                Store.put(school, "receiveMsg", receiveMsg);
            }
        }
    }
}
