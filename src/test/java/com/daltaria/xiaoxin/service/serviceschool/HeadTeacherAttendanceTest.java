package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertTrue;

import com.daltaria.xiaoxin.service.schoolmaster.SetAboutAttendance;
import com.daltaria.xiaoxin.service.schoolmaster.StatisticalAtivity;

import org.junit.Test;

/**
 * The head teacher's attendance settings and statistics. The app has these two
 * screens as titles only (their setup code is empty) and no screen opens them, so they are started
 * as a head teacher would reach them.
 */
public class HeadTeacherAttendanceTest extends SchoolSteps {

    @Test
    public void theSettingsAndStatisticsScreensOpen() {
        loginAs(TEACHER_PHONE);
        assertTrue(screenText(open(SetAboutAttendance.class)).contains("考勤设置"));
        assertTrue(screenText(open(StatisticalAtivity.class)).contains("考勤统计"));
    }
}
