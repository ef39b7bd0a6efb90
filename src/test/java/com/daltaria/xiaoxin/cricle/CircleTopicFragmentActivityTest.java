package com.daltaria.xiaoxin.cricle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A circle's details and members; join it and leave it. */
public class CircleTopicFragmentActivityTest extends CircleSteps {

    /** The circle opened from the hot list of the main screen. */
    private CircleTopicFragmentActivity openFromHotList(String name) {
        CircleMainActivity main = launch(CircleMainActivity.class);
        View hot = main.fragments.get(0).getView();
        waitFor(() -> text(hot).contains(name));
        clickText(hot, name);
        return follow(main, CircleTopicFragmentActivity.class);
    }

    @Test
    public void aGuestJoinsACircleSeesItsMembersAndLeavesIt() {
        login("u-guest-1");
        CircleTopicFragmentActivity circle = openFromHotList("实验小学一年级家长圈");
        assertTrue(screenText(circle).contains("实验小学一年级家长圈"));

        // not a member: the members tab offers to join
        circle.mViewPager.setCurrentItem(1);
        View membersTab = circle.fragments.get(1).getView();
        Button join = (Button) membersTab.findViewById(R.id.btn_join);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        waitFor(() -> members("g-1").contains("u-guest-1"));
        waitFor(() -> text(membersTab).contains("赵敏"));
        String shown = text(membersTab);
        assertTrue(shown, shown.indexOf("李明") < shown.indexOf("王芳"));
        assertTrue(shown, shown.contains("圈主"));
        assertEquals(View.GONE, join.getVisibility());

        // the circle's details, and leaving it
        circle.findViewById(R.id.topbar_right_img).performClick();
        CircleIntroduceActivity details = follow(circle, CircleIntroduceActivity.class);
        waitFor(() -> screenText(details).contains("取消关注"));
        String about = screenText(details);
        assertTrue(about, about.contains("一年级家长交流孩子的学习和生活"));
        assertTrue(about, about.contains("李明"));
        assertTrue(about, about.contains("家长交流"));
        assertTrue(about, about.contains("2024-09-01"));
        assertTrue(about, about.contains("成员：\n3\n"));
        click(root(details), R.id.set_setting_exit_btn);
        waitFor(() -> !members("g-1").contains("u-guest-1"));
        Button follow = (Button) details.findViewById(R.id.set_setting_exit_btn);
        waitFor(() -> "关注".contentEquals(follow.getText()));
        assertTrue(screenText(details).contains("成员：\n2\n"));
    }

    @Test
    public void theCreatorCannotLeaveTheCircle() {
        login("u-teacher-1");
        CircleTopicFragmentActivity circle = openFromHotList("实验小学一年级家长圈");
        circle.findViewById(R.id.topbar_right_img).performClick();
        CircleIntroduceActivity details = follow(circle, CircleIntroduceActivity.class);
        waitFor(() -> screenText(details).contains("一年级家长交流孩子的学习和生活"));
        assertEquals(View.GONE, details.findViewById(R.id.set_setting_exit_btn).getVisibility());
    }

    @Test
    public void aFullCircleTakesNoMoreMembers() throws Exception {
        login("u-guest-1");
        org.json.JSONArray members = circle("g-3").getJSONArray("members");
        for (int i = members.length(); i < 500; i++) {
            members.put(new org.json.JSONObject().put("userId", "u-x-" + i).put("createTime", "2024-09-04 00:00:00"));
        }
        CircleTopicFragmentActivity circle = openFromHotList("上海家长同城活动");
        circle.mViewPager.setCurrentItem(1);
        View membersTab = circle.fragments.get(1).getView();
        Button join = (Button) membersTab.findViewById(R.id.btn_join);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        waitForToast("此圈子人数已满!");
        assertFalse(members("g-3").contains("u-guest-1"));
        assertEquals(View.VISIBLE, join.getVisibility());
    }

    @Test
    public void membersThatCannotBeLoadedSaySo() {
        login("u-teacher-1");
        CircleTopicFragmentActivity circle = openFromHotList("实验小学一年级家长圈");
        // the circle is gone from the server before its members are asked for
        synchronized (server.store()) {
            JSONArray circles = server.store().table("circles");
            for (int i = circles.length() - 1; i >= 0; i--) {
                if ("g-1".equals(circles.optJSONObject(i).optString("id"))) {
                    circles.remove(i);
                }
            }
        }
        circle.mViewPager.setCurrentItem(1);
        waitForToast("请求失败，请稍后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMemberWhoLeavesFromTheDetailsHasTheMembersListEmptied() throws Exception {
        login("u-guest-1");
        circle("g-1").getJSONArray("members").put(new JSONObject().put("userId", "u-guest-1").put("createTime", "2024-09-05 00:00:00"));
        CircleTopicFragmentActivity circle = openFromHotList("实验小学一年级家长圈");
        circle.mViewPager.setCurrentItem(1);
        View membersTab = circle.fragments.get(1).getView();
        waitFor(() -> text(membersTab).contains("赵敏"));
        ListView list = (ListView) membersTab.findViewById(R.id.listview_memebers);
        assertEquals(3, list.getCount());

        circle.findViewById(R.id.topbar_right_img).performClick();
        CircleIntroduceActivity details = follow(circle, CircleIntroduceActivity.class);
        waitFor(() -> screenText(details).contains("取消关注"));
        click(root(details), R.id.set_setting_exit_btn);
        Button join = (Button) membersTab.findViewById(R.id.btn_join);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
    }

    @Test
    public void aSecondCircleOpenedOverTheFirstLeavesEachItsOwnDetails() {
        login("u-guest-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        View hot = main.fragments.get(0).getView();
        waitFor(() -> text(hot).contains("上海家长同城活动"));
        clickText(hot, "实验小学一年级家长圈");
        ActivityController<CircleTopicFragmentActivity> first =
                Robolectric.buildActivity(CircleTopicFragmentActivity.class, delivered(nextStarted(main))).setup();

        // a second circle opens over the first, which stays behind it; the guest follows it from its details
        first.pause().stop();
        clickText(hot, "上海家长同城活动");
        ActivityController<CircleTopicFragmentActivity> second =
                Robolectric.buildActivity(CircleTopicFragmentActivity.class, delivered(nextStarted(main))).setup();
        second.get().findViewById(R.id.topbar_right_img).performClick();
        second.pause().stop();
        CircleIntroduceActivity details = follow(second.get(), CircleIntroduceActivity.class);
        waitFor(() -> screenText(details).contains("成员：\n1\n"));
        click(root(details), R.id.set_setting_exit_btn);
        waitFor(() -> members("g-3").contains("u-guest-1"));
        waitFor(() -> screenText(details).contains("取消关注"));

        // back on the second circle, its details count the guest once
        second.restart().resume();
        second.get().findViewById(R.id.topbar_right_img).performClick();
        CircleIntroduceActivity again = follow(second.get(), CircleIntroduceActivity.class);
        waitFor(() -> screenText(again).contains("成员："));
        String about = screenText(again);
        assertTrue(about, about.contains("上海家长同城活动"));
        assertTrue(about, about.contains("成员：\n2\n"));

        // the second circle closed, the first one's details are its own
        second.pause().stop().destroy();
        first.restart().resume();
        first.get().findViewById(R.id.topbar_right_img).performClick();
        CircleIntroduceActivity firstDetails = follow(first.get(), CircleIntroduceActivity.class);
        waitFor(() -> screenText(firstDetails).contains("成员："));
        about = screenText(firstDetails);
        assertTrue(about, about.contains("实验小学一年级家长圈"));
        assertTrue(about, about.contains("成员：\n2\n"));
    }
}
