package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.db.DbHelper;
import com.daltaria.xiaoxin.model.ClassDynInfo;

import java.util.ArrayList;

/**
 * 有新班级动态的班级（表 CLASS_DYN_INFO），一个班级只记一次
 */
public class ClassDynamicInfoManager {

    private static final String tableName = "CLASS_DYN_INFO";
    private static volatile ClassDynamicInfoManager manager = null;
    private static DbHelper dbHelper = null;

    private ClassDynamicInfoManager(Context context) {
        if (dbHelper == null) {
            dbHelper = DbHelper.getInstance(context);
        }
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

    private void insertLocked(String classId, String myId) {
        dbHelper.delete(tableName, "myId = ? and classId = ?", new String[]{myId, classId});
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        cv.put("classId", classId);
        dbHelper.insert(tableName, cv);
    }

    public void insert(ClassDynInfo info, String myId) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                insertLocked(info.getId(), myId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
    }

    public void insertMultiInfo(String[] classIds, String myId) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                for (String classId : classIds) {
                    if (classId.trim().length() > 0) {
                        insertLocked(classId.trim(), myId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
    }

    public void deleteOne(String classId, String myId) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                dbHelper.delete(tableName, "myId = ? and classId = ?", new String[]{myId, classId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
    }

    public ArrayList<ClassDynInfo> getList(String myId) {
        synchronized (dbHelper) {
            ArrayList<ClassDynInfo> list = new ArrayList<ClassDynInfo>();
            Cursor cursor = null;
            try {
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, "myId = ?", new String[]{myId}, null, null, "_id asc");
                while (cursor.moveToNext()) {
                    ClassDynInfo info = new ClassDynInfo();
                    info.setId(cursor.getString(cursor.getColumnIndex("classId")));
                    info.setMid(cursor.getString(cursor.getColumnIndex("myId")));
                    list.add(info);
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
