package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;

import org.junit.Test;

/** School news: the latest of the user's schools, and all past news. */
public class SchoolNewsTest extends SchoolSteps {


    @Test
    public void aParentReadsTheSchoolNews() {
        loginAs(PARENT_PHONE);
        SchoolNewsActivity news = open(SchoolNewsActivity.class);
        ListView list = (ListView) news.findViewById(R.id.listview);
        waitFor(() -> rowsText(list).contains("实验小学开学典礼"));
        assertTrue(rowsText(list).contains("一年级家长会通知"));
        assertTrue(screenText(news).contains(news.getString(R.string.school_news)));

        own(list).getView(0, null, list).findViewById(R.id.video_re).performClick();
        Intent detail = nextStarted(news);
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("一年级家长会通知", detail.getStringExtra("title"));
    }

    @Test
    public void pastNewsOpenFromTheTopBar() {
        loginAs(PARENT_PHONE);
        SchoolNewsActivity news = open(SchoolNewsActivity.class);
        clickTopRight(news);
        HistoryXxnewsActivity history = follow(news, HistoryXxnewsActivity.class);
        ListView list = (ListView) history.findViewById(R.id.lv_historyxxnews);
        waitFor(() -> rowsText(list).contains("实验小学开学典礼"));
        String text = rowsText(list);
        assertTrue(text, text.indexOf("一年级家长会通知") < text.indexOf("实验小学开学典礼"));
        assertTrue(text, text.contains("一年级家长会将于周五举行"));

        clickRow(list, list.getHeaderViewsCount() + 1);
        Intent detail = nextStarted(history);
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("实验小学开学典礼", detail.getStringExtra("title"));
        assertEquals("n-1", detail.getStringExtra("newsCode"));
    }
}
