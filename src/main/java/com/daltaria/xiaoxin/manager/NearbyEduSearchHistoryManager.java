package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.SearchHistory;

import java.util.ArrayList;

/**
 * 附近教育的搜索历史（表 NEARBY_SEARCH_HISTORY）
 */
public class NearbyEduSearchHistoryManager extends TableManager<SearchHistory> {

    private static volatile NearbyEduSearchHistoryManager manager = null;

    private NearbyEduSearchHistoryManager(Context context) {
        super(context, "NEARBY_SEARCH_HISTORY");
    }

    public static NearbyEduSearchHistoryManager getInstance(Context context) {
        if (manager == null) {
            synchronized (NearbyEduSearchHistoryManager.class) {
                if (manager == null) {
                    manager = new NearbyEduSearchHistoryManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * Appends even when the same content is already saved. deleteHistory then removes all such
     * copies at once.
     */
    public void insertHistory(String content, String userId) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("content", content);
        insert(cv);
    }

    @Override
    SearchHistory read(Cursor cursor) {
        SearchHistory history = new SearchHistory();
        // hId is the row _id, which is the key deleteOneHistory expects.
        history.hId = cursor.getInt(cursor.getColumnIndex("_id"));
        history.userId = cursor.getString(cursor.getColumnIndex("userId"));
        history.content = cursor.getString(cursor.getColumnIndex("content"));
        return history;
    }

    /**
     * 用户的搜索历史，最近的在前
     */
    public ArrayList<SearchHistory> getAllHistory(String userId) {
        // Newest first by insertion order.
        return query("userId = ?", new String[]{userId}, "_id desc");
    }

    /**
     * 删除这个用户搜过的 content
     */
    public void deleteHistory(Context context, String content, String userId) {
        delete("content = ? and userId = ?", new String[]{content, userId});
    }

    public void deleteOneHistory(int hId) {
        // Removes just the one row with this id, leaving other copies of the same content.
        delete("_id = ?", new String[]{String.valueOf(hId)});
    }

    public void deleteAllHistory(String userId) {
        delete("userId = ?", new String[]{userId});
    }
}
