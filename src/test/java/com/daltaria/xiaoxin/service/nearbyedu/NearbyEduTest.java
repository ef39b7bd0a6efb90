package com.daltaria.xiaoxin.service.nearbyedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.service.reportsafety.SafetySteps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Nearby education. The parent, located in 北京市东城区, opens 周边教育 from the services
 * tab, sees the institutions nearest first, opens one, books it, collects it and comments on it;
 * the teachers' tab, the search and the rules the server keeps (no comment without a booking).
 */
public class NearbyEduTest extends SafetySteps {

    @Before
    public void locationAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private NearbyEduActivity openNearbyEdu() {
        IndexActivity index = loginAs(PARENT_PHONE);
        waitFor(() -> index.findViewById(R.id.surround_edu_layout) != null);
        index.findViewById(R.id.surround_edu_layout).performClick();
        NearbyEduActivity nearby = follow(index, NearbyEduActivity.class);
        indexController.pause().stop();
        ListView list = (ListView) nearby.findViewById(R.id.listview);
        waitFor(() -> rowWith(list, "启航教育培训中心") != null);
        return nearby;
    }

    @Test
    public void theParentBooksCollectsAndCommentsOnAnInstitution() {
        NearbyEduActivity nearby = openNearbyEdu();
        ListView list = (ListView) nearby.findViewById(R.id.listview);
        assertTrue(screenText(nearby).contains("北京市"));
        assertTrue("distance from here", rowWith(list, "新生试听一节免费") != null);
        assertTrue("the other city's institution is not listed", rowWith(list, "浦江英才学堂") == null);

        rowWith(list, "启航教育培训中心").performClick();
        InstitutionInfoActivity info = follow(nearby, InstitutionInfoActivity.class);
        waitForScreen(info, "专注小学数学和英语辅导十年");
        assertTrue(screenText(info).contains("老师很耐心，孩子进步很大"));

        info.findViewById(R.id.yuyue).performClick();
        waitForToast("预约成功");
        JSONObject order = lastRow("nearOrders");
        assertEquals(PARENT, order.optString("userId"));
        assertEquals("near-1", order.optString("nearId"));

        info.findViewById(R.id.collection).performClick();
        waitForToast("收藏成功");
        assertTrue(info.findViewById(R.id.collection).isSelected());
        JSONObject collected = lastRow("collections");
        assertEquals(PARENT, collected.optString("userId"));
        assertEquals("near-1", collected.optString("id"));

        info.findViewById(R.id.comment).performClick();
        NearbyEduCommentActivity comment = follow(info, NearbyEduCommentActivity.class);
        ((EditText) comment.findViewById(R.id.content)).setText("课程安排很合理");
        comment.findViewById(R.id.topbar_right_text).performClick();
        waitForToast("评价成功");
        JSONObject mine = lastRow("nearComments");
        assertEquals(PARENT, mine.optString("userId"));
        assertEquals("课程安排很合理", mine.optString("commentInfo"));
        assertEquals(1, mine.optInt("step"));
        // back on the institution's page: the newest comment and the new count
        returnTo(info, comment);
        waitForScreen(info, "课程安排很合理");
        assertTrue(screenText(info).contains("评论(" + rows("nearComments", "platId", "near-1").size() + ")"));
    }

    @Test
    public void theArticlesTabStillLoadsMoreAfterTheIntro() {
        NearbyEduActivity nearby = openNearbyEdu();
        rowWith((ListView) nearby.findViewById(R.id.listview), "启航教育培训中心").performClick();
        InstitutionInfoActivity info = follow(nearby, InstitutionInfoActivity.class);
        ListView list = (ListView) info.findViewById(R.id.lv_institution);
        // the newest comment came and the page was made again with it
        waitFor(() -> rowWith(list, "暂无评论") == null
                && ((android.widget.TextView) info.findViewById(R.id.tv_institution_comment)).getText().toString().contains("："));
        info.findViewById(R.id.instutution_all).performClick();
        waitFor(() -> rowWith(list, "和孩子沟通的五个小技巧") != null && rowWith(list, "加载更多") != null);
        // to the intro and back to the articles: the next page can still be asked for
        info.findViewById(R.id.instutution_info).performClick();
        waitFor(() -> rowWith(list, "加载更多") == null);
        info.findViewById(R.id.instutution_all).performClick();
        waitFor(() -> rowWith(list, "和孩子沟通的五个小技巧") != null && rowWith(list, "加载更多") != null);
        int mark = mark();
        find(rowWith(list, "加载更多"), "加载更多").performClick();
        waitForAnswer("v1/historyInfo/os-2/10/10", mark);
    }

    @Test
    public void noCommentWithoutABookingAndNoEmptyComment() {
        NearbyEduCommentActivity comment = launch(NearbyEduCommentActivity.class, commentIntent("near-2"));
        comment.findViewById(R.id.topbar_right_text).performClick();
        waitForToast("评价不能为空");

        ((EditText) comment.findViewById(R.id.content)).setText("还没去过");
        int before = rows("nearComments", "platId", "near-2").size();
        comment.findViewById(R.id.topbar_right_text).performClick();
        waitForToast("提交失败，请重试");
        assertEquals(before, rows("nearComments", "platId", "near-2").size());
        assertFalse(comment.isFinishing());
    }

    private Intent commentIntent(String platId) {
        loginAs(PARENT_PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyEduCommentActivity.class);
        intent.putExtra("platId", platId);
        intent.putExtra("commontId", "");
        return intent;
    }

    @Test
    public void theTeachersTabAndATeachersPage() {
        NearbyEduActivity nearby = openNearbyEdu();
        ListView list = (ListView) nearby.findViewById(R.id.listview);
        nearby.findViewById(R.id.teacher).performClick();
        waitFor(() -> rowWith(list, "李明") != null && rowWith(list, "启航教育培训中心") == null);
        assertTrue(rowWith(list, "语文") != null);
        assertTrue(rowWith(list, "2认证") != null);

        rowWith(list, "李明").performClick();
        InstitutionInfoActivity2 page = follow(nearby, InstitutionInfoActivity2.class);
        layout(page.findViewById(R.id.dampview));
        String text = screenText(page);
        assertTrue(text, text.contains("小学语文教师，擅长阅读和作文。"));
        assertTrue(text.contains("实名认证"));

        page.findViewById(R.id.renzheng_re).performClick();
        AuthenticationActivity certificates = follow(page, AuthenticationActivity.class);
        String certified = screenText(certificates);
        assertTrue(certified, certified.contains("此教师已完成二项认证"));
        assertTrue(certified.contains("已在e学备案完成实名认证"));
        assertTrue(certified.contains("已在e学提供教师资格证书"));
    }

    @Test
    public void searchingByName() {
        NearbyEduActivity nearby = openNearbyEdu();
        ListView list = (ListView) nearby.findViewById(R.id.listview);
        nearby.findViewById(R.id.search).performClick();
        SearchNearbyEduActivity search = follow(nearby, SearchNearbyEduActivity.class);
        search.findViewById(R.id.sure).performClick();
        waitForToast("请输入搜索内容");
        ((EditText) search.findViewById(R.id.input)).setText("美术");
        search.findViewById(R.id.sure).performClick();
        returnTo(nearby, search);
        waitFor(() -> rowWith(list, "小画家美术工作室") != null && rowWith(list, "启航教育培训中心") == null);
        assertTrue(screenText(nearby).contains("当前搜索：美术"));

        List<JSONObject> none = rows("nearby", "name", "不存在的机构");
        assertTrue(none.isEmpty());
        assertNotNull(nearby.findViewById(R.id.nodata));
    }

    @Test
    public void anotherCityShowsItsInstitutions() {
        NearbyEduActivity nearby = openNearbyEdu();
        ListView list = (ListView) nearby.findViewById(R.id.listview);
        nearby.findViewById(R.id.choose_city).performClick();
        ChooseAddressActivity cities = follow(nearby, ChooseAddressActivity.class);
        GridView hot = (GridView) cities.findViewById(R.id.gridview);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 4);
        layout(cities.findViewById(R.id.listview));
        assertTrue(screenText(cities).contains("北京市"));
        int shanghai = -1;
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            if ("上海市".equals(((com.daltaria.xiaoxin.model.Area) hot.getAdapter().getItem(i)).areaName)) {
                shanghai = i;
            }
        }
        hot.performItemClick(null, shanghai, shanghai);
        returnTo(nearby, cities);
        waitFor(() -> rowWith(list, "浦江英才学堂") != null);
        assertTrue(screenText(nearby).contains("上海市"));
        // the city's own institutions first, then the recommended ones
        assertTrue(list.getPositionForView(rowWith(list, "浦江英才学堂")) < list.getPositionForView(rowWith(list, "推荐机构")));
    }
}
