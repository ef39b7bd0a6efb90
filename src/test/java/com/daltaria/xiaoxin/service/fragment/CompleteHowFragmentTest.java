package com.daltaria.xiaoxin.service.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.service.main.ServiceMainSteps;
import com.daltaria.xiaoxin.service.serviceschool.ClassHomeworkActivity;
import com.daltaria.xiaoxin.service.serviceschool.HomeworkDeatilActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.Store;

/**
 * The 已完成 page of a homework's report (HomeworkDeatilActivity): who handed in, ordered by the
 * time taken or by when they handed in, and the teacher's reply to a hand-in.
 */
public class CompleteHowFragmentTest extends ServiceMainSteps {

    /**
     * Links the homework to both hand-ins seeded below.
     */
    private static final String HOMEWORK = "hw-sm-1";

    /** The teacher's homework with pictures and time taken, and the two children's hand-ins. */
    @Before
    public void handedIn() {
        // @Before runs before every test, but the store keeps its rows. The early return seeds
        // once, so no test sees four hand-ins. The lock keeps the server from reading a half-built
        // homework.
        synchronized (store()) {
            if (store().find("homeworks", "homeworkId", HOMEWORK) != null) {
                return;
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONObject hw = new JSONObject();
            Store.put(hw, "homeworkId", HOMEWORK);
            Store.put(hw, "classId", "k-1");
            Store.put(hw, "subjectId", "sub-1");
            Store.put(hw, "subjectName", "语文");
            Store.put(hw, "teacherId", TEACHER);
            Store.put(hw, "content", "画一幅秋天的画，拍照上传");
            Store.put(hw, "pics", "");
            Store.put(hw, "createTime", now);
            // Both flags are "1", so each hand-in carries the time taken (shown as "40分钟完成") and
            // pictures.
            Store.put(hw, "isNeedTime", "1");
            Store.put(hw, "isNeedPic", "1");
            Store.put(hw, "voice", "");
            Store.put(hw, "voiceLength", "");
            Store.put(hw, "open", false);
            Store.put(hw, "deleted", false);
            store().table("homeworks").put(hw);
            // st-1 took 40 minutes and handed in at 19:00; st-2 took 15 and handed in at 20:00.
            // Hand-in order therefore puts 王小明 first, and speed order puts 陈晨 first.
            report("rp-sm-1", "st-1", "u-parent-1", "40分钟", "2030-01-01 19:00:00");
            report("rp-sm-2", "st-2", "u-entered-1", "15分钟", "2030-01-01 20:00:00");
        }
    }

    private static void report(String pid, String studentId, String parentId, String took, String time) {
        JSONObject r = new JSONObject();
        Store.put(r, "pid", pid);
        Store.put(r, "homeworkId", HOMEWORK);
        Store.put(r, "classId", "k-1");
        Store.put(r, "studentId", studentId);
        Store.put(r, "parentId", parentId);
        Store.put(r, "finishTime", took);
        Store.put(r, "createTime", time);
        Store.put(r, "pics", "/files/cos/seed/class/cd1.png");
        Store.put(r, "comment", "");
        store().table("homeworkReports").put(r);
    }

    private HomeworkDeatilActivity openReport() {
        IndexActivity index = loginAs(TEACHER_PHONE);
        ClassHomeworkActivity homework = openService(index, string(R.string.class_homework), ClassHomeworkActivity.class);
        ListView list = (ListView) homework.findViewById(R.id.listhomework);
        waitFor(() -> row(list, "画一幅秋天的画") != null);
        row(list, "画一幅秋天的画").findViewById(R.id.gocheck).performClick();
        return follow(homework, HomeworkDeatilActivity.class);
    }

    private static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row for every position, so rows not laid out on
            // screen are searched too.
            View row = adapter.getView(i, null, list);
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** The names on the 已完成 page, in order. */
    private static String names(RecyclerView finished) {
        // getChildCount counts only laid-out children, so the list is laid out before it is read.
        layout(finished);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < finished.getChildCount(); i++) {
            sb.append(((TextView) finished.getChildAt(i).findViewById(R.id.name)).getText()).append(',');
        }
        return sb.toString();
    }

    @Test
    public void theFinishedAreOrderedByTimeTakenOrHandInAndTheTeacherReplies() {
        HomeworkDeatilActivity detail = openReport();
        RecyclerView finished = (RecyclerView) detail.findViewById(R.id.swipe_target);
        waitFor(() -> finished.getAdapter() != null && finished.getAdapter().getItemCount() == 2);
        // Opens in hand-in order: 19:00 before 20:00.
        assertEquals("王小明,陈晨,", names(finished));
        assertTrue(screenText(detail).contains("40分钟完成"));

        // 完成速度: the quickest first; then 提交时间: the first handed in first
        detail.findViewById(R.id.topbar_right_text).performClick();
        waitFor(() -> names(finished).equals("陈晨,王小明,"));
        detail.findViewById(R.id.topbar_right_text).performClick();
        waitFor(() -> names(finished).equals("王小明,陈晨,"));

        // 回复 to 王小明's hand-in
        layout(finished);
        View card = finished.getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.reply).getVisibility());
        card.findViewById(R.id.reply).performClick();
        Dialog input = latestDialog();
        input.findViewById(R.id.btnSure).performClick();
        // An empty reply is refused inside the dialog, which stays open for the second try.
        assertEquals("请输入回复内容", ((TextView) input.findViewById(R.id.tv_content)).getText().toString());
        ((EditText) input.findViewById(R.id.et_input)).setText("画得很用心，颜色很漂亮");
        input.findViewById(R.id.btnSure).performClick();
        waitFor(() -> "画得很用心，颜色很漂亮".equals(comment("rp-sm-1")));
        // The card is rebound after the comment saves, so each poll lays out again and reads the
        // new child.
        waitFor(() -> {
            layout(finished);
            return finished.getChildAt(0).findViewById(R.id.check_reply).getVisibility() == View.VISIBLE;
        });
        // Once replied, 回复 gives way to 查看回复.
        assertEquals(View.GONE, finished.getChildAt(0).findViewById(R.id.reply).getVisibility());
    }

    private static String comment(String pid) {
        // Read under the store's lock, since the server thread writes the comment.
        synchronized (store()) {
            return store().find("homeworkReports", "pid", pid).optString("comment");
        }
    }
}
