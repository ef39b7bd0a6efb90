package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.db.DbHelper;

/**
 * 班级动态本地已保存的时间段（表 CLAZZ_TIME）：最新一条、最早一条的时间和服务器的更新时间
 */
public class ClazzStartEndTimeManager {

    private static final String tableName = "CLAZZ_TIME";
    private static volatile ClazzStartEndTimeManager manager = null;
    private static DbHelper dbHelper = null;

    private ClazzStartEndTimeManager(Context context) {
        if (dbHelper == null) {
            dbHelper = DbHelper.getInstance(context);
        }
    }

    public static ClazzStartEndTimeManager getInstance(Context context) {
        if (manager == null) {
            synchronized (ClazzStartEndTimeManager.class) {
                if (manager == null) {
                    manager = new ClazzStartEndTimeManager(context);
                }
            }
        }
        return manager;
    }

    private static ContentValues values(String startTime, String endTime, String updateTime) {
        ContentValues cv = new ContentValues();
        cv.put("startTime", startTime);
        cv.put("endTime", endTime);
        cv.put("updateTime", updateTime);
        return cv;
    }

    /**
     * 保存班级的时间段（替换原有的）
     */
    public void insertStartEndUpdateTime(String myId, String classId, String startTime, String endTime, String updateTime) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                dbHelper.delete(tableName, "myId = ? and classId = ?", new String[]{myId, classId});
                ContentValues cv = values(startTime, endTime, updateTime);
                cv.put("myId", myId);
                cv.put("classId", classId);
                dbHelper.insert(tableName, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
    }

    /**
     * 更新班级的时间段，没有时新增
     */
    public void updateTime(String myId, String classId, String startTime, String endTime, String updateTime) {
        boolean updated = false;
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                updated = dbHelper.update(tableName, values(startTime, endTime, updateTime),
                        "myId = ? and classId = ?", new String[]{myId, classId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
        if (!updated) {
            insertStartEndUpdateTime(myId, classId, startTime, endTime, updateTime);
        }
    }

    /**
     * {开始时间, 结束时间, 更新时间}，没有保存过时都是 ""
     */
    public String[] getTime(String myId, String classId) {
        String[] time = {"", "", ""};
        synchronized (dbHelper) {
            Cursor cursor = null;
            try {
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, "myId = ? and classId = ?", new String[]{myId, classId},
                        null, null, "_id desc");
                if (cursor.moveToFirst()) {
                    time[0] = cursor.getString(cursor.getColumnIndex("startTime"));
                    time[1] = cursor.getString(cursor.getColumnIndex("endTime"));
                    time[2] = cursor.getString(cursor.getColumnIndex("updateTime"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }
        return time;
    }

    public String getAllData() {
        synchronized (dbHelper) {
            try {
                return dbHelper.open().dump(tableName);
            } finally {
                dbHelper.close();
            }
        }
    }
}
