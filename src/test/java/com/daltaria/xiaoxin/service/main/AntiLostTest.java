package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.DragGrid;
import com.daltaria.xiaoxin.view.PictureScrollView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.Store;

/**
 * Anti-lost: the notices of lost children and the clues, a notice's details with
 * its comments and clues, publishing a clue and a notice, what the user published.
 */
public class AntiLostTest extends ServiceMainSteps {

    @Before
    public void galleryAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserPreference.getInstance(app).storePublishDate("");
    }

    /** From the main screen: 防拐防丢 when the user put it there, else 更多, then 防拐防丢 in its grid. */
    private AntiLostActivity openAntiLost(IndexActivity index) {
        android.widget.GridView main = (android.widget.GridView) index.findViewById(R.id.serviceGridView);
        waitFor(() -> position(main, string(R.string.more)) >= 0);
        if (position(main, string(R.string.childLost)) >= 0) {
            return openService(index, string(R.string.childLost), AntiLostActivity.class);
        }
        MoreActivity more = openService(index, string(R.string.more), MoreActivity.class);
        DragGrid grid = (DragGrid) more.findViewById(R.id.userGridView_tow);
        int at = position(grid, string(R.string.childLost));
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(at), at, at);
        return follow(more, AntiLostActivity.class);
    }

    private static ViewGroup page(AntiLostActivity antiLost, int position) {
        antiLost.mViewPager.setCurrentItem(position);
        waitFor(() -> true);
        return (ViewGroup) antiLost.fragments.get(position).getView();
    }

    private static View cellWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no cell shows " + text);
    }

    /** 发布 in the top bar, then the choice in its dialog. */
    private static void publish(AntiLostActivity antiLost, int choice) {
        antiLost.findViewById(R.id.topbar_right_text).performClick();
        latestDialog().findViewById(choice).performClick();
    }

    @Test
    public void aNoticeIsReadWithItsCommentsAndCluesAndCommentedOn() {
        AntiLostActivity antiLost = openAntiLost(loginAs(PARENT_PHONE));
        RecyclerView notices = (RecyclerView) antiLost.findViewById(R.id.swipe_target);
        waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() > 0);
        layout(notices);
        assertTrue(texts(notices).contains("刘洋 6岁 男孩"));
        cellWith(notices, "刘洋").findViewById(R.id.img).performClick();
        AntiLostDescActivity desc = follow(antiLost, AntiLostDescActivity.class);
        waitForText(desc, "和平里公园");
        String text = screenText(desc);
        assertTrue(text, text.contains("刘洋"));
        assertTrue(text.contains("6岁"));
        assertTrue(text.contains("男孩"));
        assertTrue(text.contains("2024-09-10 15:30"));
        assertTrue(text.contains("穿蓝色外套，戴黄色帽子，在公园东门走失"));
        assertTrue(text.contains("13800000004"));

        // 评论: the comments, and the parent comments
        desc.pager.setCurrentItem(1);
        waitForText(desc, "希望孩子早日回家");
        // the comment page comes before the clue page, so its input is the first one found
        ((EditText) desc.findViewById(R.id.et_content)).setText("已转发到班级群，一起找");
        desc.findViewById(R.id.btn_send).performClick();
        waitForToast("评论成功");
        JSONObject mine = lastRow("missingSafe");
        assertEquals("3", mine.optString("type"));
        assertEquals("ms-1", mine.optString("pId"));
        assertEquals(PARENT, mine.optString("userId"));
        assertEquals("已转发到班级群，一起找", mine.optString("content"));
        waitForText(desc, "已转发到班级群，一起找");

        // 线索: the clues given to this notice
        desc.pager.setCurrentItem(2);
        waitForText(desc, "下午四点在公园北门看到一个戴黄帽子的男孩");
        assertTrue(screenText(desc).contains("李明"));
    }

    @Test
    public void aClueIsPublishedAndListedAmongTheUsersOwn() {
        AntiLostActivity antiLost = openAntiLost(loginAs(PARENT_PHONE));
        // 线索: the clues given, newest first
        ViewGroup clues = page(antiLost, 1);
        waitFor(() -> texts(clues).contains("地铁站口有个小女孩独自哭泣，穿红色裙子"));
        assertTrue(texts(clues).contains("北京市西城区西单地铁站"));
        page(antiLost, 0);
        publish(antiLost, R.id.publish_clue);
        PublishAntiClueActivity clue = follow(antiLost, PublishAntiClueActivity.class);
        assertEquals("13800000001", ((TextView) clue.findViewById(R.id.phone)).getText().toString());

        // what is missing is asked for, in the form's order
        click(clue, R.id.publish);
        waitForToast("请选择时间");
        click(clue, R.id.time);
        takeTimeShown();
        assertTrue(((TextView) clue.findViewById(R.id.time)).getText().toString().startsWith("20"));
        click(clue, R.id.publish);
        waitForToast("请选择地址");
        click(clue, R.id.address);
        chooseArea(clue, "北京市", "北京市", "东城区");
        assertEquals("北京市-北京市-东城区", ((TextView) clue.findViewById(R.id.address)).getText().toString());
        click(clue, R.id.publish);
        waitForToast("请输入描述");
        typeInto(clue, R.id.desc, "在地坛公园门口看到一个穿蓝外套的男孩");

        click(clue, R.id.publish);
        waitFor(clue::isFinishing);
        assertTrue(ShadowToast.showedToast(string(R.string.publish_success)));
        JSONObject row = lastRow("missingSafe");
        assertEquals("2", row.optString("type"));
        assertEquals("", row.optString("pId"));
        assertEquals(PARENT, row.optString("userId"));
        assertEquals("在地坛公园门口看到一个穿蓝外套的男孩", row.optString("content"));
        assertEquals("北京市-北京市-东城区", row.optString("address"));
        assertEquals("d-110101", row.optString("areaId"));
        assertEquals("13800000001", row.optString("phone"));

        // 与我有关 lists it among the user's clues
        ViewGroup mine = page(antiLost, 2);
        waitFor(() -> texts(mine).contains("在地坛公园门口看到一个穿蓝外套的男孩"));
    }

    @Test
    public void aNoticeOfALostChildIsPublishedOnceInSevenDays() {
        AntiLostActivity antiLost = openAntiLost(loginAs(PARENT_PHONE));
        publish(antiLost, R.id.publish_miss);
        Dialog notice = latestDialog();
        assertTrue(dialogText(notice).contains("丢失信息每7天能发布一次，不要盲目发布"));
        notice.findViewById(R.id.btnCancle_bounds).performClick();
        PublishAntiLostActicity form = follow(antiLost, PublishAntiLostActicity.class);

        // a picture is required first
        click(form, R.id.publish);
        waitForToast("请上传图片");
        ViewGroup pictures = (ViewGroup) form.findViewById(R.id.recyclerView);
        layout(pictures);
        ((ViewGroup) pictures.getChildAt(0)).getChildAt(0).performClick();
        pickPictures(form, "xiaoming.png");
        click(form, R.id.publish);
        waitForToast("请输入名字");

        typeInto(form, R.id.name, "王小明");
        click(form, R.id.age);
        Dialog ages = latestDialog();
        clickRowWith((ListView) ages.findViewById(R.id.list), "7");
        click(form, R.id.time);
        takeTimeShown();
        click(form, R.id.address);
        chooseArea(form, "北京市", "北京市", "东城区");
        typeInto(form, R.id.desc, "穿红色上衣，背蓝色书包");
        typeInto(form, R.id.phone, "1380000000");
        click(form, R.id.publish);
        waitForToast("请输入正确的手机号码");
        typeInto(form, R.id.phone, "13800000001");

        click(form, R.id.publish);
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.showedToast(string(R.string.publish_success)));
        JSONObject row = lastRow("missingSafe");
        assertEquals("1", row.optString("type"));
        assertEquals(PARENT, row.optString("userId"));
        assertEquals("王小明", row.optString("childName"));
        assertEquals("1", row.optString("childSex"));
        assertEquals("7", row.optString("childAge"));
        assertEquals("北京市-北京市-东城区", row.optString("address"));
        assertEquals("穿红色上衣，背蓝色书包", row.optString("content"));
        assertTrue(row.optString("picUrl"), row.optString("picUrl").startsWith("/files/cos/"));

        // another notice within seven days is refused
        publish(antiLost, R.id.publish_miss);
        Dialog refused = latestDialog();
        assertTrue(dialogText(refused).contains("距离前一条丢失信息发布间隔小于7天，暂时不能发布丢失信息"));
        refused.findViewById(R.id.btnCancle_bounds).performClick();
        waitFor(() -> true);
        assertEquals(null, shadowOf(antiLost).getNextStartedActivity());
        assertFalse(refused.isShowing());
    }

    @Test
    public void theAgeIsChosenBeforeAnyFieldIsTyped() {
        AntiLostActivity antiLost = openAntiLost(loginAs(PARENT_PHONE));
        publish(antiLost, R.id.publish_miss);
        latestDialog().findViewById(R.id.btnCancle_bounds).performClick();
        PublishAntiLostActicity form = follow(antiLost, PublishAntiLostActicity.class);
        // no field has the focus yet
        click(form, R.id.age);
        clickRowWith((ListView) latestDialog().findViewById(R.id.list), "7");
        waitFor(() -> true);
        assertEquals("7", ((TextView) form.findViewById(R.id.age)).getText().toString());
    }

    @Test
    public void theUserDeletesTheirNoticeFromMore() {
        try {
            AntiLostActivity antiLost = openAntiLost(loginAs("13800000004"));
            ViewGroup mine = page(antiLost, 2);
            waitFor(() -> texts(mine).contains("刘洋"));
            mine.findViewById(R.id.more_lost).performClick();
            MoreLostOrClueActivity more = follow(antiLost, MoreLostOrClueActivity.class);
            assertTrue(screenText(more).contains("刘洋"));
            assertTrue(screenText(more).contains("联系方式：13800000004"));

            ListView list = (ListView) more.findViewById(R.id.more_info);
            layout(list);
            int at = list.getHeaderViewsCount();
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at), at, at);
            Dialog sheet = latestDialog();
            sheet.findViewById(R.id.system_notification_delete).performClick();
            waitFor(() -> "1".equals(status("ms-1")));
            waitFor(() -> more.findViewById(R.id.nodata_anti).getVisibility() == View.VISIBLE);
        } finally {
            synchronized (store()) {
                Store.put(store().find("missingSafe", "id", "ms-1"), "status", "0");
            }
        }
    }

    @Test
    public void theWaterfallOfNoticesFillsItsThreeColumns() {
        AntiLostActivity antiLost = openAntiLost(loginAs(PARENT_PHONE));
        PictureScrollView waterfall = new PictureScrollView(antiLost, null);
        LinearLayout columns = new LinearLayout(antiLost);
        for (int i = 0; i < 3; i++) {
            LinearLayout column = new LinearLayout(antiLost);
            column.setOrientation(LinearLayout.VERTICAL);
            columns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        waterfall.addView(columns);
        antiLost.addContentView(waterfall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waitFor(() -> texts(columns.getChildAt(0)).contains("刘洋 6岁 男孩"));
    }

    private static String status(String id) {
        synchronized (store()) {
            return store().find("missingSafe", "id", id).optString("status");
        }
    }
}
