package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.db.DbHelper;
import com.daltaria.xiaoxin.model.SearchHistory;

import java.util.ArrayList;

/**
 * 附近教育的搜索历史（表 NEARBY_SEARCH_HISTORY）
 */
public class NearbyEduSearchHistoryManager {

    private static final String tableName = "NEARBY_SEARCH_HISTORY";
    private static volatile NearbyEduSearchHistoryManager manager = null;
    private static DbHelper dbHelper = null;

    private NearbyEduSearchHistoryManager(Context context) {
        if (dbHelper == null) {
            dbHelper = DbHelper.getInstance(context);
        }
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

    private void delete(String where, String[] args) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                dbHelper.delete(tableName, where, args);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
    }

    public void insertHistory(String content, String userId) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                ContentValues cv = new ContentValues();
                cv.put("userId", userId);
                cv.put("content", content);
                dbHelper.insert(tableName, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
    }

    /**
     * 用户的搜索历史，最近的在前
     */
    public ArrayList<SearchHistory> getAllHistory(String userId) {
        synchronized (dbHelper) {
            ArrayList<SearchHistory> list = new ArrayList<SearchHistory>();
            Cursor cursor = null;
            try {
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, "userId = ?", new String[]{userId}, null, null, "_id desc");
                while (cursor.moveToNext()) {
                    SearchHistory history = new SearchHistory();
                    history.hId = cursor.getInt(cursor.getColumnIndex("_id"));
                    history.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    history.content = cursor.getString(cursor.getColumnIndex("content"));
                    list.add(history);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.close();
            }
            return list;
        }
    }

    /**
     * 删除这个用户搜过的 content
     */
    public void deleteHistory(Context context, String content, String userId) {
        delete("content = ? and userId = ?", new String[]{content, userId});
    }

    public void deleteOneHistory(int hId) {
        delete("_id = ?", new String[]{String.valueOf(hId)});
    }

    public void deleteAllHistory(String userId) {
        delete("userId = ?", new String[]{userId});
    }
}
