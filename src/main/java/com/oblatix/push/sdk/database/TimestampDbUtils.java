package com.oblatix.push.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatix.push.sdk.util.Logger;

/**
 * Records seen timestamps so duplicates can be detected; rows older than 24 hours are pruned on
 * construction.
 */
public class TimestampDbUtils {
    public TimestampDbHelper dbHelper;
    private static TimestampDbUtils instance = null;

    /**
     * Lazy singleton with no synchronization; concurrent first calls may each build an instance.
     */
    public static TimestampDbUtils getInstance(Context mContext) {
        if (instance == null) {
            instance = new TimestampDbUtils(mContext);
        }
        return instance;
    }

    public static void init(Context mContext) {
        if (instance == null) {
            instance = new TimestampDbUtils(mContext);
        }
    }

    public TimestampDbUtils(Context mContext) {
        if (null == dbHelper) dbHelper = new TimestampDbHelper(mContext);
        // Every construction prunes old rows, so the store holds roughly the last day at startup.
        deleteExpired(System.currentTimeMillis());
    }

    public void insertTimestamp(long timestamp) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A duplicate timestamp violates the primary key; insert reports this through its return
        // value rather than throwing.
        db.insert("push_timestamp", null, values);
        db.close();
    }

    public boolean isTimestampExist(long timestamp) {
        boolean isExist = false;
        Logger.log("DBUTILS", "dbtuils  timestamp getIsExist  = " + timestamp);
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cursor = db.query("push_timestamp", new String[]{"timestamp"},
                    "timestamp=?", new String[]{String.valueOf(timestamp)}, null, null, null);
            if (cursor != null) isExist = cursor.getCount() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed before the cursor, but the count was already read inside the
            // try.
            db.close();
            if (cursor != null) cursor.close();
        }

        Logger.log("DBUTILS", "dbtuils  timestamp getIsExist  = " + isExist);

        return isExist;
    }

    //删除24小时之前的数据
    public void deleteExpired(long now) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Logger.log("DBUTILS", "dbtuils  delete timestamp  = " + now);
        // 24 * 3600 * 1000 = 86,400,000 ms, one day; now = 100,000,000 removes rows below
        // 13,600,000.
        long before = now - 24 * 3600 * 1000;
        int count = db.delete("push_timestamp", "timestamp<?",
                new String[]{String.valueOf(before)});
        Logger.log("DBUTILS", "delete  count = " + count);
        db.close();

    }
}
