package com.daltaria.xiaoxin.service.heavencourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.service.LearnSteps;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.Store;

/** The sky classroom's courses, a course's introduction and comments, my courses, buy the service. */
public class HeavenCourseTest extends LearnSteps {

    private static final String COURSE = "一年级语文公开课：秋天";

    /** The user opens 空中课堂 (the services grid opens it without extras). */
    private AllCourseActivity openCourses(String userId) {
        login(userId);
        AllCourseActivity courses = launch(AllCourseActivity.class);
        waitForText(courses, COURSE);
        return courses;
    }

    private HeavenCourseActivity openCourse(AllCourseActivity courses) {
        clickText(courses, COURSE);
        HeavenCourseActivity course = follow(courses, HeavenCourseActivity.class);
        waitForText(course, "跟着课文《秋天》一起认识秋天的景色");
        return course;
    }

    @Test
    public void aParentSeesTheCoursesAndIsAskedToBuyTheService() {
        AllCourseActivity courses = openCourses(PARENT);
        String text = screenText(courses);
        assertTrue(text, text.contains("待购买"));
        assertTrue(text.contains("12人购买"));
        assertTrue(text.contains("09月20日 19:00开播"));
        assertTrue(text.contains("二年级数学：有趣的图形"));
        assertTrue(text.contains("已结束"));
        assertTrue(text.contains("35次播放"));

        HeavenCourseActivity course = openCourse(courses);
        String intro = screenText(course);
        assertTrue(intro, intro.contains("一年级学生和家长"));
        assertTrue(intro.contains("李明"));
        assertTrue(intro.contains("秋天课件.pdf"));
        Button submit = (Button) course.findViewById(R.id.btn_submit);
        assertEquals("购买课程", submit.getText().toString());

        submit.performClick();
        HeavenCourseServiceActivity buy = follow(course, HeavenCourseServiceActivity.class);
        waitForText(buy, "一年级1班");
        assertTrue(screenText(buy).contains("去购买"));
        assertTrue(screenText(buy).contains("月收"));

        // 去购买: the pay screen offers the service's terms
        clickText(buy, "去购买");
        com.daltaria.xiaoxin.service.online.VipPayActivity pay = follow(buy, com.daltaria.xiaoxin.service.online.VipPayActivity.class);
        waitForText(pay, "3个月");
    }

    @Test
    public void aPaidServiceShowsTheCourseAsBought() {
        JSONObject paid = new JSONObject();
        Store.put(paid, "userId", PARENT);
        Store.put(paid, "schoolId", "s-1");
        Store.put(paid, "endTime", "2099-12-31 23:59:59");
        store().table("courseServices").put(paid);
        AllCourseActivity courses = openCourses(PARENT);
        assertTrue(screenText(courses).contains("已购买"));
        assertTrue(!screenText(courses).contains("待购买"));
    }

    @Test
    public void aTeacherFollowsACourseAndFindsItInHisCourses() {
        AllCourseActivity courses = openCourses(TEACHER);
        HeavenCourseActivity course = openCourse(courses);
        Button submit = (Button) course.findViewById(R.id.btn_submit);
        assertEquals("关注并提醒", submit.getText().toString());
        submit.performClick();
        clickInDialog("确定");
        waitForToast("设置提醒成功");
        assertEquals("您已关注并设置了提醒", submit.getText().toString());
        assertTrue(store().find("courses", "p_id", "course-1").optJSONArray("signs").toString().contains(TEACHER));

        // 我 -> 我关注的课程 (the 我 tab opens the list with comeFrom "myself")
        AllCourseActivity mine = launch(AllCourseActivity.class,
                new android.content.Intent(app, AllCourseActivity.class).putExtra("comeFrom", "myself"));
        waitForText(mine, COURSE);
        assertTrue(screenText(mine).contains("我关注的课程"));
        assertTrue(!screenText(mine).contains("二年级数学：有趣的图形"));
    }

    @Test
    public void aParentCommentsOnACourse() {
        HeavenCourseActivity course = openCourse(openCourses(PARENT));
        ((android.view.ViewGroup) course.findViewById(R.id.mtabs)).getChildAt(1).performClick();
        waitForText(course, "欢迎大家来听课");
        assertTrue(screenText(course).contains("评论(1)"));

        click(course, R.id.btn_send);
        waitForToast("请输入评论内容");

        ((EditText) course.findViewById(R.id.et_comment)).setText("期待这节课");
        click(course, R.id.btn_send);
        waitForToast("评论成功");
        waitForText(course, "期待这节课");
        assertTrue(screenText(course).contains("评论(2)"));
        assertEquals(2, store().findAll("courseComments", "f_course_id", "course-1").size());
        assertEquals("", ((EditText) course.findViewById(R.id.et_comment)).getText().toString());
    }
}
