package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.manager.ServiceItemManager;
import com.daltaria.xiaoxin.view.DragGrid;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/** Arrange the services grid in 更多; an app's details and its download. */
public class MoreActivityTest extends ServiceMainSteps {

    /** The user long-presses the cell at this position of the grid. */
    private static void longPress(DragGrid grid, int position) {
        shadowOf(grid).populateItems();
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AdapterView.OnItemLongClickListener longClick = grid.getOnItemLongClickListener();
        longClick.onItemLongClick(grid, cell, position, position);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    private static int downloads(int watchId) {
        synchronized (store()) {
            return store().find("apps", "watchId", String.valueOf(watchId)).optInt("downloadNum");
        }
    }

    /** Whether the grid shows the new mark on the service with this name. */
    private static boolean newMark(GridView grid, String name) {
        shadowOf(grid).populateItems();
        int at = position(grid, name);
        return grid.getChildAt(at - grid.getFirstVisiblePosition()).findViewById(R.id.new_icon).getVisibility() == View.VISIBLE;
    }

    /** The phone forgets the arrangement again, so the next test starts from the default grid. */
    @After
    public void defaultGrid() {
        ServiceItemManager.getInstance(app).deleteAllChannel(PARENT);
    }

    @Test
    public void aServiceOfMoreIsPutOnTheMainScreen() {
        IndexActivity index = loginAs(PARENT_PHONE);
        String childLost = string(R.string.childLost);
        GridView main = (GridView) index.findViewById(R.id.serviceGridView);
        waitFor(() -> position(main, string(R.string.more)) >= 0);
        assertEquals(-1, position(main, childLost));

        MoreActivity more = openService(index, string(R.string.more), MoreActivity.class);
        DragGrid grid = (DragGrid) more.findViewById(R.id.userGridView_tow);
        int at = position(grid, childLost);
        assertTrue(at >= 0);
        longPress(grid, at);
        shadowOf(grid).populateItems();
        View add = grid.getChildAt(at).findViewById(R.id.add_icon);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(-1, position(grid, childLost));

        // back to the main screen: the grid there shows it, and the phone keeps it
        more.onBackPressed();
        assertTrue(more.isFinishing());
        backToIndex();
        waitFor(() -> position(main, childLost) >= 0);
        AntiLostActivity antiLost = openService(index, childLost, AntiLostActivity.class);
        assertTrue(screenText(antiLost).contains("防拐防丢"));
    }

    @Test
    public void anAppIsShownAndDownloaded() {
        IndexActivity index = loginAs(PARENT_PHONE);
        MoreActivity more = openService(index, string(R.string.more), MoreActivity.class);
        waitForText(more, "e学课堂");
        assertTrue(screenText(more).contains("下载：120次"));

        ListView apps = (ListView) more.findViewById(R.id.watch);
        shadowOf(apps).populateItems();
        apps.getChildAt(0).findViewById(R.id.item_watch).performClick();
        MoreDetailActivity detail = follow(more, MoreDetailActivity.class);
        String text = screenText(detail);
        assertTrue(text, text.contains("同步课堂视频，随时随地学习"));
        assertTrue(text.contains("2.1.0"));
        assertTrue(text.contains("12.5M"));
        assertTrue(text.contains("Android 4.4及以上"));

        detail.findViewById(R.id.but_down).performClick();
        Dialog confirm = latestDialog();
        assertTrue(dialogText(confirm).contains("你确定要安装e学课堂吗?"));
        find(confirm.getWindow().getDecorView(), "确定").performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/files/cos/apk/dezhieducation.apk"));
        waitFor(() -> downloads(1) == 121);
    }

    @Test
    public void aFeeNoticeMarksTheFeesAndNotTheCampusCard() {
        IndexActivity index = loginAs(PARENT_PHONE);
        GridView main = (GridView) index.findViewById(R.id.serviceGridView);
        String payment = string(R.string.payment), oneCard = string(R.string.one_card);
        waitFor(() -> position(main, oneCard) >= 0);
        // the schools the parent follows are saved after the login, and the main screen's marks are cleared then
        waitFor(() -> shadowOf((android.app.Application) app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.juzi.exiaoxin.allred".equals(i.getAction())));

        // the school's fee notice reaches the phone as the push service delivers it
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_TITLE, "缴费");
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "一年级1班有新的缴费通知");
        push.putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"from\":\"9\",\"type\":\"112\",\"senderId\":\"u-teacher-1\",\"createTime\":\"" + now + "\"}");
        app.sendBroadcast(push);
        waitFor(() -> newMark(main, payment));
        assertFalse(newMark(main, oneCard));

        // the parent looks into 更多 and comes back: the main screen reads its grid from the phone again
        MoreActivity more = openService(index, string(R.string.more), MoreActivity.class);
        more.onBackPressed();
        backToIndex();
        assertTrue(newMark(main, payment));
        assertFalse(newMark(main, oneCard));
    }
}
