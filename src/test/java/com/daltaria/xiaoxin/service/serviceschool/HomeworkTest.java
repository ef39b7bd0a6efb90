package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;
import standin.server.SchoolHandlers;

/**
 * Homework: a teacher publishes it, the class's parents see it and hand in (marked done,
 * or results with pictures and time), the teacher checks who finished and the hand-ins.
 */
public class HomeworkTest extends SchoolSteps {

    @Before
    public void aPhoneWithACard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }



    /** The teacher publishes homework of 语文 to 一年级1班 (the only class of the subject). */
    private PublishHomeworkActivity publishHomework(String text) {
        PublishHomeworkActivity publish = open(PublishHomeworkActivity.class);
        click(publish, R.id.selectwork);
        SelectSubjectActivity subjects = followForResult(publish, SelectSubjectActivity.class);
        ListView list = (ListView) subjects.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        clickRow(list, rowWith(list, "语文"));
        clickTopRight(subjects);
        returnTo(publish, subjects);
        assertEquals("一年级1班", ((TextView) publish.findViewById(R.id.classname)).getText().toString());
        type(publish, R.id.content, text);
        clickTopRight(publish);
        return publish;
    }

    @Test
    public void aTeacherPublishesHomeworkAndAParentMarksItDone() {
        loginAs(TEACHER_PHONE);
        publishHomework("背诵古诗《静夜思》");
        waitForToast("发布成功");
        JSONObject hw = lastRow("homeworks");
        assertEquals("背诵古诗《静夜思》", hw.optString("content"));
        assertEquals("k-1", hw.optString("classId"));
        assertEquals("语文", hw.optString("subjectName"));
        assertEquals(TEACHER, hw.optString("teacherId"));

        loginAs(PARENT_PHONE);
        ClassHomeworkActivity homework = open(ClassHomeworkActivity.class);
        ListView list = (ListView) homework.findViewById(R.id.listhomework);
        waitFor(() -> rowsText(list).contains("背诵古诗《静夜思》"));
        View row = row(list, rowWith(list, "背诵古诗《静夜思》"));
        String text = rowText(list, rowWith(list, "背诵古诗《静夜思》"));
        assertTrue(text, text.contains("王小明-语文作业"));
        assertTrue(text, text.contains("一年级1班-李明老师"));
        assertTrue(text, text.contains("未完成"));

        row.findViewById(R.id.isfinish_layout).performClick();
        clickInDialog("已经完成");
        String homeworkId = hw.optString("homeworkId");
        waitFor(() -> rows("homeworkReports", "homeworkId", homeworkId).size() == 1);
        assertEquals("st-1", rows("homeworkReports", "homeworkId", homeworkId).get(0).optString("studentId"));
        waitFor(() -> "已完成".contentEquals(((TextView) row.findViewById(R.id.isfinish)).getText()));
    }

    @Test
    public void aParentHandsInPicturesAndTheTeacherSeesWhoFinished() {
        loginAs(PARENT_PHONE);
        ClassHomeworkActivity homework = open(ClassHomeworkActivity.class);
        ListView list = (ListView) homework.findViewById(R.id.listhomework);
        waitFor(() -> rowsText(list).contains("抄写本课生字"));
        int position = rowWith(list, "抄写本课生字");
        row(list, position).findViewById(R.id.isfinish_layout).performClick();
        clickInDialog("上传成果");
        HomeworkAchActivity ach = followForResult(homework, HomeworkAchActivity.class);
        assertEquals(View.VISIBLE, ach.findViewById(R.id.select_pic).getVisibility());

        // a picture is required
        clickTopRight(ach);
        waitForToast("请选择上传图片");

        ViewGroup result = (ViewGroup) ach.findViewById(R.id.recyclerView);
        layout(result);
        ((ViewGroup) result.getChildAt(0)).getChildAt(0).performClick();
        Intent pick = nextStarted(ach);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(pictureFile("shengzi.png"));
        pick.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        returnTo(ach, launch(PhotoPickerActivity.class, pick));
        clickTopRight(ach);
        waitFor(ach::isFinishing);
        assertEquals(60, result(ach)[0]);
        List<JSONObject> reports = rows("homeworkReports", "homeworkId", "hw-2");
        assertEquals(1, reports.size());
        assertEquals("10分钟", reports.get(0).optString("finishTime"));
        assertTrue(reports.get(0).optString("pics").startsWith("/files/cos/upload/"));

        loginAs(TEACHER_PHONE);
        CheckHomeworkActivity check = open(CheckHomeworkActivity.class);
        ListView works = (ListView) check.findViewById(R.id.listhomework);
        waitFor(() -> rowsText(works).contains("抄写本课生字"));
        row(works, rowWith(works, "抄写本课生字")).findViewById(R.id.layout_all).performClick();
        FinishDetailActivity detail = followForResult(check, FinishDetailActivity.class);
        waitFor(() -> "1".contentEquals(((TextView) detail.findViewById(R.id.finishnumber)).getText()));
        assertEquals("1", ((TextView) detail.findViewById(R.id.unfinishnumber)).getText().toString());
        String students = rowsText((ListView) detail.findViewById(R.id.allstudent));
        assertTrue(students, students.contains("王小明"));
        assertTrue(students, students.contains("陈晨\n未完成"));
    }

    @Test
    public void aParentReadsTheTeachersReplyToTheHandIn() {
        loginAs(PARENT_PHONE);
        SchoolHandlers.replyToHandIn(store(), "rp-1", "读得很流利");
        // 陈晨's hand-in of hw-1, as the teacher's list of finished students opens it
        JSONObject report = store().find("homeworkReports", "pid", "rp-1");
        loginAs(TEACHER_PHONE);
        com.daltaria.xiaoxin.model.HomeworkInfo info = new com.daltaria.xiaoxin.model.HomeworkInfo();
        info.hwUid = "hw-1";
        info.ClassId = "k-1";
        info.hwTeacherName = "李明";
        info.hwClassName = "一年级1班";
        info.hwInfo = "朗读课文《秋天》三遍";
        info.hwAddTime = "2024-09-06 17:00:00";
        info.subjectName = "语文";
        com.daltaria.xiaoxin.model.Student student = new com.daltaria.xiaoxin.model.Student();
        student.pid = report.optString("pid");
        student.studentName = "陈晨";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HwCheckReplyActivity.class);
        intent.putExtra("HomeworkInfo", info);
        intent.putExtra("student", student);
        HwCheckReplyActivity reply = launch(HwCheckReplyActivity.class, intent);
        waitForText(reply, "读得很流利");
        assertTrue(screenText(reply).contains("陈晨家长"));
    }

    @Test
    public void theTeacherOpensTheBriefOfOwnHomework() {
        loginAs(TEACHER_PHONE);
        ClassHomeworkActivity homework = open(ClassHomeworkActivity.class);
        ListView list = (ListView) homework.findViewById(R.id.listhomework);
        waitFor(() -> rowsText(list).contains("朗读课文《秋天》三遍"));
        int position = rowWith(list, "朗读课文《秋天》三遍");
        String text = rowText(list, position);
        assertTrue(text, text.contains("1人已完成作业"));
        row(list, position).findViewById(R.id.gocheck).performClick();
        HomeworkDeatilActivity brief = follow(homework, HomeworkDeatilActivity.class);
        assertTrue(screenText(brief).contains("作业简报"));
        assertTrue(screenText(brief).contains("已完成"));
        assertTrue(screenText(brief).contains("未完成"));
    }

    @Test
    public void homeworkNeedsASubjectFirst() {
        loginAs(TEACHER_PHONE);
        PublishHomeworkActivity publish = open(PublishHomeworkActivity.class);
        click(publish, R.id.selectgrade);
        waitForToast("请先选择科目");
        clickTopRight(publish);
        waitForToast("请选择要发布的作业科目");
    }
}
