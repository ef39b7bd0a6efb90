package com.daltaria.xiaoxin.service.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** Watching the class camera live, within the trial or the opened service and the opening hours. */
public class BabyOnlineWatchActivityTest extends OnlineSteps {

    /** The screen as the services tab opens it (no extras), with its first class's cameras and comments loaded. */
    private BabyOnlineWatchActivity openWatch() {
        int mark = mark();
        BabyOnlineWatchActivity watch = launch(BabyOnlineWatchActivity.class);
        waitForText(watch, "一年级1班");
        waitForText(watch, "教室前方");
        // the classes' live services, which the play button reads
        waitForAnswer("api/v2/live/findLiveUserIncrementsAll", mark);
        // the parent's state in the class (trial, opened) has come
        if (PARENT.equals(uid())) {
            waitForAnswer("api/v2/live/findLiveIsDredge/", mark);
        }
        return watch;
    }

    private static boolean playing(BabyOnlineWatchActivity watch) {
        return watch.findViewById(R.id.iv_play).getVisibility() == View.INVISIBLE;
    }

    /**
     * A parent who has not opened the class opens 宝宝在线 on the main screen's services tab and
     * watches the EZVIZ camera on a trial; the phone counts it.
     */
    @Test
    public void parentWatchesTheClassCameraOnATrial() {
        IndexActivity index = loginAs("13800000001");
        int mark = mark();
        BabyOnlineWatchActivity watch = openFromServices(index, "宝宝在线", BabyOnlineWatchActivity.class);
        waitForText(watch, "一年级1班");
        waitForText(watch, "王小明");
        waitForText(watch, "教室前方");
        waitForText(watch, "孩子们今天上课很认真");
        waitForAnswer("api/v2/live/findLiveIsDredge/", mark);

        watch.findViewById(R.id.iv_play).performClick();
        dialogWith("您尚未开通该班级直播服务\n有3次试看机会");
        clickInDialog("马上试看");

        waitFor(() -> playing(watch));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.realplay_sv).getVisibility());
        assertEquals(1, trialsUsed(PARENT));
    }

    /** A teacher needs no trial: the Dahua camera chosen in the grid plays in its own window. */
    @Test
    public void teacherWatchesTheDahuaCamera() {
        login(TEACHER);
        BabyOnlineWatchActivity watch = openWatch();
        clickListItem(watch, "教室后方");
        watch.findViewById(R.id.iv_play).performClick();

        waitFor(() -> playing(watch));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.rl_dahua).getVisibility());
        assertEquals(0, trialsUsed(TEACHER));
    }

    /** While the camera plays, a tap on the quality bar offers the three qualities, and the one chosen is set. */
    @Test
    public void theQualityBarSetsTheChosenQuality() {
        login(TEACHER);
        BabyOnlineWatchActivity watch = openWatch();
        watch.findViewById(R.id.iv_play).performClick();
        waitFor(() -> playing(watch));

        watch.findViewById(R.id.video_level).performClick();
        PopupWindow qualities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(qualities != null && qualities.isShowing());
        qualities.getContentView().findViewById(R.id.quality_balanced_btn).performClick();
        TextView level = (TextView) watch.findViewById(R.id.tv_level);
        waitFor(() -> "均衡".equals(level.getText().toString()));
        assertTrue(!qualities.isShowing());
    }

    /** Outside the class's opening hours the hours are shown and nothing plays, nor is a trial counted. */
    @Test
    public void outsideTheOpeningHoursNothingPlays() {
        clock("2024-09-10 12:30:00");
        login(PARENT);
        BabyOnlineWatchActivity watch = openWatch();
        watch.findViewById(R.id.iv_play).performClick();
        clickInDialog("马上试看");

        dialogWith("08:00    -    11:30\n14:00    -    17:30");
        assertEquals(View.VISIBLE, watch.findViewById(R.id.iv_play).getVisibility());
        assertEquals(0, trialsUsed(PARENT));
    }

    /** After three trials the parent is asked to open the service, and 马上开通 leads to payment for this class. */
    @Test
    public void afterThreeTrialsTheParentIsAskedToPay() {
        login(PARENT);
        useTrials(PARENT, 3);
        BabyOnlineWatchActivity watch = openWatch();
        watch.findViewById(R.id.iv_play).performClick();
        dialogWith("开通校园e直播，随时随地\n关心孩子");
        clickInDialog("马上开通");

        Intent pay = nextStarted(watch);
        assertEquals(VipPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("k-1", pay.getStringExtra("invitedCode"));
        assertEquals("inc-live-1", pay.getStringExtra("incrementerviceId"));
        assertEquals("st-1", pay.getStringExtra("childid"));
        assertEquals("30.00", pay.getStringExtra("money"));
        assertTrue(!playing(watch));
    }

    /** The server takes the parent's role from the class's members: a phone that lists her as its teacher still asks for a trial. */
    @Test
    public void aParentListedAsTeacherOnThePhoneIsStillAskedForATrial() {
        login(PARENT);
        ClazzListManager classes = ClazzListManager.getInstance(app);
        waitFor(() -> classes.getOneClazz(PARENT, "k-1") != null);
        Clazz k1 = classes.getOneClazz(PARENT, "k-1");
        k1.role = "教师";
        classes.deleteOneClazz(PARENT, "k-1");
        classes.insertOneClazz(k1, PARENT, "1");
        BabyOnlineWatchActivity watch = openWatch();
        watch.findViewById(R.id.iv_play).performClick();
        dialogWith("您尚未开通该班级直播服务\n有3次试看机会");
        assertTrue(!playing(watch));
    }

    /** The server takes school owners from the school: a phone that lists the parent as her school's owner still asks for a trial. */
    @Test
    public void aParentListedAsSchoolOwnerOnThePhoneIsStillAskedForATrial() {
        login(PARENT);
        Clazz school = new Clazz();
        school.classId = "";
        school.schoolId = "s-1";
        school.owner = "school";
        ClazzListManager.getInstance(app).insertOneClazz(school, PARENT, "3");
        BabyOnlineWatchActivity watch = openWatch();
        watch.findViewById(R.id.iv_play).performClick();
        dialogWith("您尚未开通该班级直播服务\n有3次试看机会");
        assertTrue(!playing(watch));
    }

    /** The school's principal opens 宝宝在线 and watches its classes without a trial. */
    @Test
    public void thePrincipalWatchesWithoutATrial() {
        IndexActivity index = loginAs("13800000004");
        BabyOnlineWatchActivity watch = openFromServices(index, "宝宝在线", BabyOnlineWatchActivity.class);
        waitForText(watch, "教室前方");
        watch.findViewById(R.id.iv_play).performClick();

        waitFor(() -> playing(watch));
        assertEquals(0, trialsUsed("u-principal-1"));
    }

    /** A parent whose opening of the class runs plays at once, without a trial. */
    @Test
    public void anOpenedClassPlaysWithoutATrial() {
        JSONObject open = new JSONObject();
        Store.put(open, "userId", PARENT);
        Store.put(open, "classId", "k-1");
        Store.put(open, "endTime", "2024-12-31");
        store().table("liveOpens").put(open);
        login(PARENT);
        BabyOnlineWatchActivity watch = openWatch();
        watch.findViewById(R.id.iv_play).performClick();

        waitFor(() -> playing(watch));
        assertEquals(0, trialsUsed(PARENT));
    }

    /** A comment under the video is stored and shown at the top; an empty one is refused. */
    @Test
    public void parentCommentsUnderTheVideo() throws Exception {
        login(PARENT);
        BabyOnlineWatchActivity watch = openWatch();
        waitForText(watch, "孩子们今天上课很认真");
        EditText input = (EditText) watch.findViewById(R.id.et_send);

        input.setText("   ");
        watch.findViewById(R.id.btn_msg_send).performClick();
        assertEquals("请输入内容后再提交", ShadowToast.getTextOfLatestToast());

        focus(watch, input);
        input.setText("宝宝今天很开心");
        watch.findViewById(R.id.btn_msg_send).performClick();
        waitForToast("提交评论成功");
        waitForText(watch, "宝宝今天很开心");
        JSONObject post = lastPost("api/v2/live/k-1/events/comments");
        assertNotNull(post);
        assertEquals(1, store().findAll("liveComments", "userId", PARENT).size());
    }

    /** Watching stops when the class's open slot ends (here four seconds after the server's time), and plays in the next slot. */
    @Test
    public void watchingStopsWhenTheOpenSlotEnds() {
        clock("2024-09-10 11:29:56");
        login(TEACHER);
        BabyOnlineWatchActivity watch = openWatch();
        watch.findViewById(R.id.iv_play).performClick();
        waitFor(() -> playing(watch));

        waitForToast("观看时间已结束");
        waitFor(() -> watch.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);

        // in the afternoon's slot (14:00 - 17:30) it plays again
        clock("2024-09-10 15:00:10");
        watch.findViewById(R.id.iv_play).performClick();
        waitFor(() -> playing(watch));
    }
}
