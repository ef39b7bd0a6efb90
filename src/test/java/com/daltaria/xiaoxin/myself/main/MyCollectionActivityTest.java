package com.daltaria.xiaoxin.myself.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.MyselfSteps;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.Store;

/** Collections, and search them. */
public class MyCollectionActivityTest extends MyselfSteps {

    /** The teacher collected an article and a teacher nearby before. */
    private static void teacherCollected() {
        if (!store().findAll("collections", "userId", TEACHER).isEmpty()) {
            return;
        }
        store().table("collections").put(collection("col-t1", "a-1", "如何培养孩子的阅读习惯", "每天二十分钟亲子阅读", "/onlineschool/a-1.html", ""));
        store().table("collections").put(collection("col-t2", "te-1", "周老师钢琴课", "少儿钢琴启蒙", "", "2"));
    }

    private static JSONObject collection(String collectId, String id, String title, String desc, String html, String nearType) {
        JSONObject c = new JSONObject();
        Store.put(c, "userId", TEACHER);
        Store.put(c, "id", id);
        Store.put(c, "collectId", collectId);
        Store.put(c, "title", title);
        Store.put(c, "desc", desc);
        Store.put(c, "createTime", "2024-09-06 20:00:00");
        Store.put(c, "pic", "");
        Store.put(c, "html", html);
        Store.put(c, "nearType", nearType);
        Store.put(c, "platId", html.isEmpty() ? "" : "os-1");
        Store.put(c, "paltTitle", "");
        Store.put(c, "paltPic", "");
        Store.put(c, "videoUrl", "");
        Store.put(c, "fileType", "0");
        Store.put(c, "fileName", "");
        return c;
    }

    private MyCollectionActivity openCollections() {
        teacherCollected();
        IndexActivity index = loginAs("13800000002");
        MyCollectionActivity saves = openFromMine(index, R.id.layout_save, MyCollectionActivity.class);
        ListView list = (ListView) saves.findViewById(R.id.list_save);
        int count = store().findAll("collections", "userId", TEACHER).size();
        waitFor(() -> list.getAdapter().getCount() == count);
        return saves;
    }

    @Test
    public void theCollectionsShowAndAreSearched() {
        MyCollectionActivity saves = openCollections();
        ListView list = (ListView) saves.findViewById(R.id.list_save);
        org.robolectric.Shadows.shadowOf(list).populateItems();
        String text = screenText(saves);
        assertTrue(text, text.contains("如何培养孩子的阅读习惯"));
        assertTrue(text.contains("文章"));
        assertTrue(text.contains("周老师钢琴课"));
        assertTrue(text.contains("教师"));

        click(saves, R.id.et_search);
        SearchMyCollectionActivity search = follow(saves, SearchMyCollectionActivity.class);
        typeInto(search, R.id.et_search, "钢琴");
        ListView found = (ListView) search.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        org.robolectric.Shadows.shadowOf(found).populateItems();
        assertTrue(screenText(search).contains("周老师钢琴课"));
        assertTrue(!screenText(search).contains("如何培养孩子的阅读习惯"));
        typeInto(search, R.id.et_search, "没有这个");
        assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.nodata).getVisibility());
        org.robolectric.Shadows.shadowOf(found).populateItems();
        assertTrue(!screenText(search).contains("周老师钢琴课"));
    }

    @Test
    public void aCollectionIsRemoved() {
        MyCollectionActivity saves = openCollections();
        ListView list = (ListView) saves.findViewById(R.id.list_save);
        int before = list.getAdapter().getCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        clickInDialog("取消收藏");
        waitFor(() -> store().findAll("collections", "userId", TEACHER).size() == before - 1);
        waitFor(() -> list.getAdapter().getCount() == before - 1);
    }

    @Test
    public void aCollectionRemovedInTheSearchIsNotFoundAgain() {
        MyCollectionActivity saves = openCollections();
        click(saves, R.id.et_search);
        SearchMyCollectionActivity search = follow(saves, SearchMyCollectionActivity.class);
        typeInto(search, R.id.et_search, "钢琴");
        ListView found = (ListView) search.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        int before = store().findAll("collections", "userId", TEACHER).size();
        found.getOnItemLongClickListener().onItemLongClick(found, null, 0, 0);
        clickInDialog("取消收藏");
        waitFor(() -> store().findAll("collections", "userId", TEACHER).size() == before - 1);
        waitFor(() -> found.getAdapter().getCount() == 0);
        // the same search again
        typeInto(search, R.id.et_search, "钢");
        typeInto(search, R.id.et_search, "钢琴");
        assertEquals(0, found.getAdapter().getCount());
    }
}
