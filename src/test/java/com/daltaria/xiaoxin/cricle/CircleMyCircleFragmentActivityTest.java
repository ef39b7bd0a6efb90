package com.daltaria.xiaoxin.cricle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** My circles (created, followed), my topics, the topics I like. */
public class CircleMyCircleFragmentActivityTest extends CircleSteps {

    private View mineTab(CircleMainActivity main) {
        main.mViewPager.setCurrentItem(2);
        View mine = main.fragments.get(2).getView();
        waitFor(() -> text(mine).contains("我发表的"));
        return mine;
    }

    @Test
    public void theCirclesAParentCreatedAndFollows() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        mineTab(main).findViewById(R.id.circle_mycreate_layout).performClick();
        CircleMyCircleFragmentActivity my = follow(main, CircleMyCircleFragmentActivity.class);
        assertTrue(screenText(my).contains("我创建的圈子"));
        View created = my.fragments.get(0).getView();
        waitFor(() -> text(created).contains("亲子阅读分享"));
        assertFalse(text(created).contains("实验小学一年级家长圈"));

        my.mViewPager.setCurrentItem(1);
        View followed = my.fragments.get(1).getView();
        waitFor(() -> text(followed).contains("实验小学一年级家长圈"));
        assertFalse(text(followed).contains("亲子阅读分享"));
    }

    @Test
    public void theTopicsAParentPostedAndLikes() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        View mine = mineTab(main);

        mine.findViewById(R.id.circle_mycreate_topic_layout).performClick();
        CircleMyCreateTopicActivity posted = follow(main, CircleMyCreateTopicActivity.class);
        waitFor(() -> screenText(posted).contains("开学第一周的感受"));
        String shown = screenText(posted);
        assertTrue(shown, shown.indexOf("推荐几本绘本") < shown.indexOf("开学第一周的感受"));
        assertFalse(shown, shown.contains("如何帮孩子养成阅读习惯"));

        mine.findViewById(R.id.circle_mylike_topic_layout).performClick();
        CircleMyLikeTopicActivity liked = follow(main, CircleMyLikeTopicActivity.class);
        waitFor(() -> screenText(liked).contains("如何帮孩子养成阅读习惯"));
        assertFalse(screenText(liked).contains("开学第一周的感受"));
    }

    @Test
    public void aGuestHasNoCircleYet() {
        login("u-guest-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        mineTab(main).findViewById(R.id.circle_mycreate_layout).performClick();
        CircleMyCircleFragmentActivity my = follow(main, CircleMyCircleFragmentActivity.class);
        waitForToast("还没有创建圈子哦，赶快去创建圈子吧！");
        assertTrue(text(my.fragments.get(0).getView()).contains("暂无圈子"));
    }

    @Test
    public void aTopicUnlikedInItsDetailsLeavesTheListBeingScrolled() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        mineTab(main).findViewById(R.id.circle_mylike_topic_layout).performClick();
        CircleMyLikeTopicActivity liked = follow(main, CircleMyLikeTopicActivity.class);
        waitFor(() -> screenText(liked).contains("如何帮孩子养成阅读习惯"));
        clickText(root(liked), "如何帮孩子养成阅读习惯");
        CricleTopicInfoActivity topic = follow(liked, CricleTopicInfoActivity.class);
        click(root(topic), R.id.topbar_right_img);
        Dialog more = dialogWith(R.id.item_popupwindows_like);
        assertEquals("取消喜欢", ((TextView) more.findViewById(R.id.item_popupwindows_like)).getText().toString());
        more.findViewById(R.id.item_popupwindows_like).performClick();
        topic.finish();

        // back on the list, the user scrolls it when the change arrives, before it is drawn again
        // (its rows: the pull-to-refresh head and the topic)
        ListView list = (ListView) liked.findViewById(R.id.listview_my_topic);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 2 && System.currentTimeMillis() < end) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
        }
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        waitFor(() -> !screenText(liked).contains("如何帮孩子养成阅读习惯"));
    }
}
