package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.ClassDynInfo;

import java.util.ArrayList;

/**
 * 有新班级动态的班级（表 CLASS_DYN_INFO），一个班级只记一次
 */
public class ClassDynamicInfoManager extends TableManager<ClassDynInfo> {

    private static volatile ClassDynamicInfoManager manager = null;

    private ClassDynamicInfoManager(Context context) {
        super(context, "CLASS_DYN_INFO");
    }

    public static ClassDynamicInfoManager getInstance(Context context) {
        if (manager == null) {
            synchronized (ClassDynamicInfoManager.class) {
                if (manager == null) {
                    manager = new ClassDynamicInfoManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * Deleting first keeps at most one row per myId and classId. It also moves a class that is
     * marked again to the end of the _id order that getList uses.
     */
    private void insertLocked(String classId, String myId) {
        dbHelper.delete(tableName, "myId = ? and classId = ?", new String[]{myId, classId});
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        cv.put("classId", classId);
        dbHelper.insert(tableName, cv);
    }

    public void insert(final ClassDynInfo info, final String myId) {
        run(new Runnable() {
            @Override
            public void run() {
                insertLocked(info.getId(), myId);
            }
        });
    }

    public void insertMultiInfo(final String[] classIds, final String myId) {
        run(new Runnable() {
            @Override
            public void run() {
                for (String classId : classIds) {
                    // Blank ids are skipped. An id is trimmed before both the delete and the
                    // insert.
                    if (classId.trim().length() > 0) {
                        insertLocked(classId.trim(), myId);
                    }
                }
            }
        });
    }

    public void deleteOne(String classId, String myId) {
        delete("myId = ? and classId = ?", new String[]{myId, classId});
    }

    @Override
    ClassDynInfo read(Cursor cursor) {
        ClassDynInfo info = new ClassDynInfo();
        // Only classId and myId are stored, so no other field of the info is filled from the
        // table.
        info.setId(cursor.getString(cursor.getColumnIndex("classId")));
        info.setMid(cursor.getString(cursor.getColumnIndex("myId")));
        return info;
    }

    public ArrayList<ClassDynInfo> getList(String myId) {
        return query("myId = ?", new String[]{myId}, "_id asc");
    }
}
