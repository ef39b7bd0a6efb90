package com.oblatix.push.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens push_timestamp.db, whose single table stores one row per timestamp, keyed by the timestamp
 * itself.
 */
public class TimestampDbHelper extends SQLiteOpenHelper {
    protected static String dbName = "push_timestamp.db";
    protected static int dbVersion = 1;

    public TimestampDbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key makes inserting an already-stored timestamp fail, so each value is kept
        // at most once.
        db.execSQL("create table if not exists push_timestamp(timestamp LONG PRIMARY KEY)");
    }

    /**
     * Version is 1 and this is empty, so raising dbVersion keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
