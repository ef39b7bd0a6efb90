package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltaria.xiaoxin.db.DbHelper;

import java.util.ArrayList;

/**
 * 一张表的持久层的共用操作：每次操作前 open()，操作完 close()，期间锁住共用的 DbHelper；
 * 出错时打印异常，查询返回已读出的部分
 */
abstract class TableManager<T> {

    final String tableName;
    final DbHelper dbHelper;

    TableManager(Context context, String tableName) {
        this.dbHelper = DbHelper.getInstance(context);
        this.tableName = tableName;
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * 一行读成一个对象，查询的表覆盖
     */
    T read(Cursor c) {
        throw new UnsupportedOperationException(tableName);
    }

    ArrayList<T> query(String selection, String[] args, String orderBy) {
        return query(selection, args, orderBy, null);
    }

    ArrayList<T> query(String selection, String[] args, String orderBy, String limit) {
        synchronized (dbHelper) {
            ArrayList<T> list = new ArrayList<T>();
            Cursor cursor = null;
            try {
                dbHelper.open();
                cursor = dbHelper.getSqLiteDatabase().query(tableName, null, selection, args, null, null, orderBy, limit);
                while (cursor.moveToNext()) {
                    list.add(read(cursor));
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
     * 打开数据库做 work
     */
    void run(Runnable work) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                work.run();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
    }

    /**
     * 在一个事务里做 work，出错时全部回滚
     */
    void runInTransaction(Runnable work) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.open().getSqLiteDatabase();
            try {
                db.beginTransaction();
                work.run();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                dbHelper.close();
            }
        }
    }

    void insert(final ContentValues cv) {
        run(new Runnable() {
            @Override
            public void run() {
                dbHelper.insert(tableName, cv);
            }
        });
    }

    /**
     * 更新，有行被改时返回 true
     */
    boolean update(ContentValues cv, String where, String[] args) {
        synchronized (dbHelper) {
            try {
                return dbHelper.open().update(tableName, cv, where, args);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                dbHelper.close();
            }
        }
    }

    void delete(final String where, final String[] args) {
        run(new Runnable() {
            @Override
            public void run() {
                dbHelper.delete(tableName, where, args);
            }
        });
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
