package com.daltaria.xiaoxin.cricle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Browse circles: the hot ones, those nearby (by the phone's location), and the user's own. */
public class CircleMainActivityTest extends CircleSteps {

    @Test
    public void hotCirclesComeFirstAndNearbyOnesAreThoseAroundThePhone() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        assertTrue(screenText(main).contains("热门圈子"));

        // 热门圈子: every circle, the one with most members and topics first
        waitFor(() -> text(main.fragments.get(0).getView()).contains("上海家长同城活动"));
        String hot = text(main.fragments.get(0).getView());
        assertTrue(hot, hot.indexOf("实验小学一年级家长圈") < hot.indexOf("上海家长同城活动"));
        assertTrue(hot, hot.contains("2人"));

        // 附近圈子: the two circles in 东城区, not the one in Shanghai, each with its distance
        main.mViewPager.setCurrentItem(1);
        waitFor(() -> text(main.fragments.get(1).getView()).contains("亲子阅读分享"));
        String near = text(main.fragments.get(1).getView());
        assertTrue(near, near.contains("实验小学一年级家长圈"));
        assertFalse(near, near.contains("上海家长同城活动"));
        assertTrue(near, near.contains("m"));

        // 我的圈子: the entries to the user's circles and topics
        main.mViewPager.setCurrentItem(2);
        waitFor(() -> text(main.fragments.get(2).getView()).contains("我发表的"));
        assertTrue(text(main.fragments.get(2).getView()).contains("我关注的圈子"));
    }

    @Test
    public void noCircleIsNearAPhoneFarAway() {
        login("u-parent-1");
        System.setProperty("xiaoxin.lat", "23.1291");
        System.setProperty("xiaoxin.lng", "113.2644");
        CircleMainActivity main = launch(CircleMainActivity.class);
        main.mViewPager.setCurrentItem(1);
        waitForToast("暂无数据");
        assertFalse(text(main.fragments.get(1).getView()).contains("亲子阅读分享"));
        assertTrue(text(main.fragments.get(1).getView()).contains("暂无圈子"));
    }
}
