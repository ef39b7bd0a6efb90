package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 班级动态本地已保存的时间段（表 CLAZZ_TIME）：最新一条、最早一条的时间和服务器的更新时间
 */
public class ClazzStartEndTimeManager extends TableManager<String[]> {

    private static volatile ClazzStartEndTimeManager manager = null;

    private ClazzStartEndTimeManager(Context context) {
        super(context, "CLAZZ_TIME");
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
    public void insertStartEndUpdateTime(final String myId, final String classId, final String startTime,
                                         final String endTime, final String updateTime) {
        run(new Runnable() {
            @Override
            public void run() {
                // Deleting before inserting leaves one row per myId and classId.
                dbHelper.delete(tableName, "myId = ? and classId = ?", new String[]{myId, classId});
                ContentValues cv = values(startTime, endTime, updateTime);
                cv.put("myId", myId);
                cv.put("classId", classId);
                dbHelper.insert(tableName, cv);
            }
        });
    }

    /**
     * 更新班级的时间段，没有时新增
     */
    public void updateTime(String myId, String classId, String startTime, String endTime, String updateTime) {
        // Tries an in-place update first. When update returns false, it falls back to
        // insertStartEndUpdateTime, which also clears any old row.
        if (!update(values(startTime, endTime, updateTime), "myId = ? and classId = ?", new String[]{myId, classId})) {
            insertStartEndUpdateTime(myId, classId, startTime, endTime, updateTime);
        }
    }

    /**
     * {开始时间, 结束时间, 更新时间}，没有保存过时都是 ""
     */
    public String[] getTime(String myId, String classId) {
        // Takes the newest row by _id in case more than one exists.
        ArrayList<String[]> times = query("myId = ? and classId = ?", new String[]{myId, classId}, "_id desc", "1");
        return times.isEmpty() ? new String[]{"", "", ""} : times.get(0);
    }

    @Override
    String[] read(Cursor cursor) {
        // The order is fixed: index 0 is startTime, 1 is endTime and 2 is updateTime, the same
        // layout getTime returns when nothing is saved.
        return new String[]{cursor.getString(cursor.getColumnIndex("startTime")),
                cursor.getString(cursor.getColumnIndex("endTime")), cursor.getString(cursor.getColumnIndex("updateTime"))};
    }
}
