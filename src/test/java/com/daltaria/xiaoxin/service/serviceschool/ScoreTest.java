package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.view.MyViewPager;

import org.junit.Test;

/** Scores: the child's latest report, the exams before, one exam's report. */
public class ScoreTest extends SchoolSteps {

    @Test
    public void aParentReadsTheLatestReportAndThePastExams() {
        loginAs(PARENT_PHONE);
        ScoreReportActivity report = open(ScoreReportActivity.class);
        waitForText(report, "2024年7月1日期末考试");
        String text = screenText(report);
        assertTrue(text, text.contains("王小明  一年级1班"));
        assertTrue(text, text.contains("193"));      // 95 + 98
        assertTrue(text, text.contains("全班2人，平均186.5分，最高分193"));
        String subjects = rowsText((ListView) report.findViewById(R.id.scorelist));
        assertTrue(subjects, subjects.contains("语文\n95\n平均91.5\n最高95"));
        assertTrue(subjects, subjects.contains("数学\n98\n平均95\n最高98"));

        clickTopRight(report);
        HistoryScoreActivity history = follow(report, HistoryScoreActivity.class);
        MyViewPager pager = (MyViewPager) history.findViewById(R.id.pager);
        layout(pager);
        View page = pager.getChildAt(0);
        ListView exams = (ListView) page.findViewById(R.id.list);
        waitFor(() -> rowsText(exams).contains("2024年4月20日期中考试"));
        assertTrue(rowsText(exams).contains("2024年7月1日期末考试"));

        clickRow(exams, exams.getHeaderViewsCount() + 1);
        HistoryScoreDescActivity desc = follow(history, HistoryScoreDescActivity.class);
        waitForText(desc, "2024年上半年期中考试");
        assertTrue(screenText(desc).contains("184"));    // 90 + 94
        assertTrue(screenText(desc).contains("一年级1班\t王小明"));
    }

    @Test
    public void aTeacherWithoutChildrenHasNoReport() {
        loginAs(TEACHER_PHONE);
        ScoreReportActivity report = open(ScoreReportActivity.class);
        assertTrue(report.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        clickTopRight(report);
        waitForToast("您还没有孩子信息，不能查看此功能");
    }
}
