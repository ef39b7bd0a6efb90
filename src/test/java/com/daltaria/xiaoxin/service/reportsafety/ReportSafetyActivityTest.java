package com.daltaria.xiaoxin.service.reportsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltaria.xiaoxin.R;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The tabbed safety report (ReportSafetyActivity, ChildFragmentActivity: a tab a child,
 * each a ChildFragment with the newest report on top); 管理 opens the child's cards.
 */
public class ReportSafetyActivityTest extends SafetySteps {

    @Test
    public void eachChildHasATabWithTheNewestReportOnTop() {
        loginAs(PARENT_PHONE);
        ReportSafetyActivity report = launch(ReportSafetyActivity.class);
        layout(report.findViewById(R.id.pager));
        waitForScreen(report, "王小明报平安");
        String text = screenText(report);
        assertTrue(text, text.contains("王小明"));
        assertTrue(text.contains("16:35:00"));

        report.findViewById(R.id.topbar_right_text).performClick();
        Intent manage = nextStarted(report);
        assertEquals(ManageCardActivity.class.getName(), manage.getComponent().getClassName());
        ArrayList<String> ids = manage.getStringArrayListExtra("stuId");
        assertEquals("st-1", ids.get(0));
    }

    @Test
    public void theOlderTabbedScreenShowsTheSame() {
        loginAs(PARENT_PHONE);
        ChildFragmentActivity report = launch(ChildFragmentActivity.class);
        layout(report.findViewById(R.id.pager));
        waitForScreen(report, "王小明报平安");
        assertTrue(screenText(report).contains("16:35:00"));
    }
}
