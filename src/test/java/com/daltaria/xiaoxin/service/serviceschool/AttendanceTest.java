package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.view.MyViewPager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Attendance: a child's card records by day, a class's day for its teacher, asking for leave. */
public class AttendanceTest extends SchoolSteps {

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void aParentSeesTheChildsCardRecordsDayByDay() {
        loginAs(PARENT_PHONE);
        AttendanceActivity attendance = open(AttendanceActivity.class);
        waitFor(() -> day(0).contentEquals(((TextView) attendance.findViewById(R.id.date)).getText()));
        ListView list = (ListView) attendance.findViewById(R.id.listview);
        waitFor(() -> rowsText(list).contains("07:45"));
        String today = rowsText(list);
        assertTrue(today, today.contains("王小明(实验小学):"));
        assertTrue(today, today.contains("进校"));
        assertTrue(today, today.contains("离校\n16:30") || today.contains("16:30"));

        click(attendance, R.id.right_image);
        waitForToast("那天还没到呢");

        click(attendance, R.id.left_image);
        waitFor(() -> day(-1).contentEquals(((TextView) attendance.findViewById(R.id.date)).getText()));
        waitFor(() -> rowsText(list).contains("15:40"));
        assertTrue(rowsText(list).contains("07:50"));
    }

    @Test
    public void aDayWithoutRecordsSaysSo() {
        loginAs(PARENT_PHONE);
        AttendanceActivity attendance = open(AttendanceActivity.class);
        ListView list = (ListView) attendance.findViewById(R.id.listview);
        waitFor(() -> rowsText(list).contains("07:45"));
        click(attendance, R.id.left_image);
        waitFor(() -> rowsText(list).contains("15:40"));
        click(attendance, R.id.left_image);
        waitFor(() -> rowsText(list).contains("暂无考勤记录"));
    }

    @Test
    public void theHeadTeacherSeesTheClassDay() {
        loginAs(TEACHER_PHONE);
        AttendanceActivity attendance = open(AttendanceActivity.class);
        ListView mine = (ListView) attendance.findViewById(R.id.listview);
        waitFor(() -> rowsText(mine).contains("07:30"));
        assertTrue(rowsText(mine).contains("李明(实验小学):"));

        clickTopRight(attendance);
        ClassAttendanceActivity classes = follow(attendance, ClassAttendanceActivity.class);
        MyViewPager pager = (MyViewPager) classes.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertTrue(String.valueOf(pager.getAdapter().getPageTitle(0)).contains("(实验小学)"));

        // each class's page: its details, the late children, then those in
        layout(pager);
        java.util.List<ListView> details = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // as a user taps: each list is in (its loading dialog gone) before the next tap
            page.findViewById(R.id.ll_safedetail).performClick();
            waitFor(() -> !DialogManager.getInstance().isShow());
            ((ViewGroup) page.findViewById(R.id.tv_container)).getChildAt(6).performClick();   // 迟到
            waitFor(() -> !DialogManager.getInstance().isShow());
            details.add((ListView) page.findViewById(R.id.listview));
        }
        waitFor(() -> details.stream().anyMatch(d -> rowsText(d).contains("陈晨")));
        ListView k1 = details.stream().filter(d -> rowsText(d).contains("陈晨")).findFirst().get();
        assertTrue(rowsText(k1).contains("08:20"));
        assertTrue(!rowsText(k1).contains("王小明"));
    }

    @Test
    public void aParentAsksForLeave() {
        loginAs(PARENT_PHONE);
        AskForLeaveActivity leave = open(AskForLeaveActivity.class);
        String now = ((TextView) leave.findViewById(R.id.start_time_tv)).getText().toString();
        assertTrue(now, now.startsWith(day(0)));
        assertTrue(screenText(leave).contains("请假"));
        assertEquals(now, ((TextView) leave.findViewById(R.id.end_time_tv)).getText().toString());
        leave.findViewById(R.id.start_time).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
