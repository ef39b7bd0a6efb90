package com.daltaria.xiaoxin.cricle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.daltaria.xiaoxin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Search circles and topics. */
public class CircleSearchResultActivityTest extends CircleSteps {

    /** The search of the main screen: the words typed in its popup, the result screen it opens. */
    private CircleSearchResultActivity search(CircleMainActivity main, String words) {
        return search(main, main.findViewById(R.id.topbar_left_right_img), words);
    }

    /** The same search opened from another entry, such as the 附近 tab's search box. */
    private CircleSearchResultActivity search(CircleMainActivity main, View entry, String words) {
        entry.performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View head = popup.getContentView();
        type(head, R.id.et, words);
        click(head, R.id.btn_submit);
        return follow(main, CircleSearchResultActivity.class);
    }

    @Test
    public void circlesAndTopicsAreFoundByName() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        CircleSearchResultActivity result = search(main, "阅读");
        waitFor(() -> screenText(result).contains("亲子阅读分享"));
        String shown = screenText(result);
        assertTrue(shown, shown.contains("相关圈子"));
        assertTrue(shown, shown.contains("相关话题"));
        assertTrue(shown, shown.contains("如何帮孩子养成阅读习惯 | 来自于:实验小学一年级家长圈"));
        assertFalse(shown, shown.contains("上海家长同城活动"));

        // a topic found opens in full
        android.widget.ListView list = (android.widget.ListView) result.findViewById(R.id.list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        CricleTopicInfoActivity topic = follow(result, CricleTopicInfoActivity.class);
        waitFor(() -> screenText(topic).contains("每天睡前读二十分钟"));
    }

    @Test
    public void moreCirclesOpenOnTheirOwnScreen() throws Exception {
        login("u-parent-1");
        for (int i = 1; i <= 2; i++) {
            JSONObject c = new JSONObject(circle("g-3").toString());
            c.put("id", "g-more-" + i);
            c.put("groupName", "家长读书会" + i);
            c.put("createTime", "2024-08-0" + i + " 10:00:00");
            server.store().table("circles").put(c);
        }
        CircleMainActivity main = launch(CircleMainActivity.class);
        CircleSearchResultActivity result = search(main, "家长");
        waitFor(() -> screenText(result).contains("查看更多圈子"));
        assertFalse(screenText(result).contains("家长读书会1"));
        clickText(root(result), "查看更多圈子");
        Intent asked = nextStarted(result);
        CircleSearchResultMoreActivity more = launch(CircleSearchResultMoreActivity.class, asked);
        waitFor(() -> screenText(more).contains("家长读书会1"));
        assertTrue(screenText(more).contains("实验小学一年级家长圈"));
        more.onBackPressed();
        assertEquals(100, shadowOf(more).getResultCode());
        shadowOf(result).receiveResult(asked, 100, delivered(shadowOf(more).getResultIntent()));
        assertFalse(screenText(result).contains("家长读书会1"));
    }

    @Test
    public void aSearchWithoutResultsSaysSo() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        main.mViewPager.setCurrentItem(1);
        waitFor(() -> text(main.fragments.get(1).getView()).contains("亲子阅读分享"));
        CircleSearchResultActivity result = search(main, main.fragments.get(1).getView().findViewById(R.id.et_search), "足球");
        waitFor(() -> screenText(result).contains("没有找到相关的圈子和话题"));
    }

    @Test
    public void anEmptySearchOpensNothing() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        click(root(main), R.id.topbar_left_right_img);
        View head = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(head, R.id.btn_submit);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
