package com.daltaria.xiaoxin.service.reportsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.service.adapter.ClassReportSafeAdapter;
import com.daltaria.xiaoxin.view.MyViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The teacher's class board of the day (报平安 for a teacher): who came (王小明's card at
 * the gate and on the bus), who is missing (陈晨), and the teacher marks 陈晨 as on leave.
 */
public class ClassSafetyActivityTest extends SafetySteps {

    @Before
    public void noReasonYet() {
        removeRows("safetyReasons", "studentId", "st-2");
    }

    private ClassSafetyActivity openBoard() {
        IndexActivity index = loginAs(TEACHER_PHONE);
        ClassSafetyActivity board = openService(index, string(R.string.report_safety), ClassSafetyActivity.class);
        MyViewPager pager = (MyViewPager) board.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        layout(pager);
        waitFor(() -> ((ClassReportSafeAdapter) pager.getAdapter()).look_desc != null);
        return board;
    }

    private static ListView pageList(ClassSafetyActivity board) {
        MyViewPager pager = (MyViewPager) board.findViewById(R.id.pager);
        return (ListView) pager.getChildAt(0).findViewById(R.id.listview);
    }

    @Test
    public void theTeacherSeesTodayAndMarksAnAbsence() {
        ClassSafetyActivity board = openBoard();
        String text = screenText(board);
        assertTrue(text, text.contains("一年级1班"));
        assertTrue(text.contains("拍照考勤详情"));
        ClassReportSafeAdapter adapter = (ClassReportSafeAdapter) ((MyViewPager) board.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, adapter.details[0].all.size());
        assertEquals(2, adapter.details[0].valid.size());
        assertEquals(1, adapter.details[0].notfind.size());
        assertEquals("陈晨", adapter.details[0].notfind.get(0).userName);

        adapter.lldetail.performClick();
        ListView list = pageList(board);
        assertTrue(rowWith(list, "王小明报平安") != null);
        assertTrue(rowWith(list, "07:42") != null);

        adapter.tvs[2].performClick();
        View absent = rowWith(list, "请假");
        assertTrue("陈晨 can be marked", absent != null && find(absent, "陈晨 :") != null);
        absent.findViewById(R.id.tv_qingjia).performClick();
        waitForToast("处理成功");
        JSONObject reason = lastRow("safetyReasons");
        assertEquals("st-2", reason.optString("studentId"));
        assertEquals("请假", reason.optString("reason"));
        waitFor(() -> adapter.details[0] != null && adapter.details[0].late.size() == 1);
        assertEquals(0, adapter.details[0].notfind.size());
    }

    @Test
    public void theSmartClassBoardShowsItsOwnCheckIns() {
        ClassSafetyActivity board = openBoard();
        board.findViewById(R.id.topbar_title).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        types.getContentView().findViewById(R.id.tv_banpai).performClick();
        ClassReportSafeAdapter adapter = (ClassReportSafeAdapter) ((MyViewPager) board.findViewById(R.id.pager)).getAdapter();
        waitFor(() -> adapter.details[0] != null && adapter.details[0].valid.size() == 1);
        assertEquals("智慧班牌", ((TextView) board.findViewById(R.id.topbar_title)).getText().toString());
        assertEquals("王小明", adapter.details[0].valid.get(0).userName);
        assertTrue(adapter.details[0].valid.get(0).time.endsWith("08:01:30"));
        assertEquals(1, adapter.details[0].notfind.size());
    }
}
