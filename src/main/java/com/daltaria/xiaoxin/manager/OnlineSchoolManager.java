package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.AreaMap;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.util.PingYinUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 关注的网校（表 ONLINE_SCHOOL），myId 为所属的登录用户；msgNum 为未读讯息数
 */
public class OnlineSchoolManager extends TableManager<OnlineSchool> {

    private static volatile OnlineSchoolManager manager = null;

    /**
     * updateOneOnlineSchoolInfo 可以改的列
     */
    private static final Set<String> COLUMNS = new HashSet<String>(Arrays.asList("s_name", "s_img", "s_desc",
            "s_addr", "s_account", "s_type", "s_auth_status", "s_create_time", "tedian", "staticPath", "isFollow",
            "pinyin", "msgNum", "receiveMsg"));

    private OnlineSchoolManager(Context context) {
        super(context, "ONLINE_SCHOOL");
    }

    public static OnlineSchoolManager getInstance(Context context) {
        if (manager == null) {
            synchronized (OnlineSchoolManager.class) {
                if (manager == null) {
                    manager = new OnlineSchoolManager(context);
                }
            }
        }
        return manager;
    }

    private static ContentValues values(OnlineSchool o, String myId) {
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        cv.put("p_id", orEmpty(o.p_id));
        cv.put("s_name", orEmpty(o.s_name));
        cv.put("s_img", orEmpty(o.s_img));
        cv.put("s_desc", orEmpty(o.s_desc));
        cv.put("s_addr", orEmpty(o.s_addr));
        cv.put("s_account", orEmpty(o.s_account));
        cv.put("s_type", orEmpty(o.s_type));
        cv.put("s_auth_status", orEmpty(o.s_auth_status));
        cv.put("s_create_time", orEmpty(o.s_create_time));
        cv.put("tedian", orEmpty(o.tedian));
        cv.put("staticPath", orEmpty(o.staticPath));
        cv.put("isFollow", orEmpty(o.isFollow));
        cv.put("pinyin", o.pinyin == null || o.pinyin.length() == 0 ? PingYinUtil.getPingYin(o.s_name) : o.pinyin);
        cv.put("msgNum", o.msgNum);
        cv.put("receiveMsg", o.receiveMsg);
        return cv;
    }

    @Override
    OnlineSchool read(Cursor c) {
        OnlineSchool o = new OnlineSchool();
        o.p_id = c.getString(c.getColumnIndex("p_id"));
        o.s_name = c.getString(c.getColumnIndex("s_name"));
        o.s_img = c.getString(c.getColumnIndex("s_img"));
        o.s_desc = c.getString(c.getColumnIndex("s_desc"));
        o.s_addr = c.getString(c.getColumnIndex("s_addr"));
        o.s_account = c.getString(c.getColumnIndex("s_account"));
        o.s_type = c.getString(c.getColumnIndex("s_type"));
        o.s_auth_status = c.getString(c.getColumnIndex("s_auth_status"));
        o.s_create_time = c.getString(c.getColumnIndex("s_create_time"));
        o.tedian = c.getString(c.getColumnIndex("tedian"));
        o.staticPath = c.getString(c.getColumnIndex("staticPath"));
        o.isFollow = c.getString(c.getColumnIndex("isFollow"));
        o.pinyin = c.getString(c.getColumnIndex("pinyin"));
        o.msgNum = c.getInt(c.getColumnIndex("msgNum"));
        o.receiveMsg = c.getInt(c.getColumnIndex("receiveMsg"));
        return o;
    }

    private ArrayList<OnlineSchool> query(String selection, String[] args) {
        return query(selection, args, "_id asc");
    }

    private void exec(final String sql, final Object[] args) {
        run(new Runnable() {
            @Override
            public void run() {
                dbHelper.getSqLiteDatabase().execSQL(sql, args);
            }
        });
    }

    public void insertOneOnlineSchool(final OnlineSchool school, final String myId) {
        run(new Runnable() {
            @Override
            public void run() {
                dbHelper.delete(tableName, "myId = ? and p_id = ?", new String[]{myId, orEmpty(school.p_id)});
                dbHelper.insert(tableName, values(school, myId));
            }
        });
    }

    public void insertAllOnlineSchool(final ArrayList<OnlineSchool> schools, final String myId) {
        if (schools == null || schools.isEmpty()) {
            return;
        }
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (OnlineSchool school : schools) {
                    dbHelper.insert(tableName, values(school, myId));
                }
            }
        });
    }

    public void deleteAllOnlineSchool(String myId) {
        exec("delete from " + tableName + " where myId = ?", new Object[]{myId});
    }

    public void deleteOneOnlineSchool(String pId, String myId) {
        exec("delete from " + tableName + " where myId = ? and p_id = ?", new Object[]{myId, pId});
    }

    public ArrayList<OnlineSchool> getAllOnlineSchool(String myId) {
        return query("myId = ?", new String[]{myId});
    }

    /**
     * 一个网校；没有时返回各项为空的 OnlineSchool
     */
    public OnlineSchool getOneSchool(String myId, String pId) {
        ArrayList<OnlineSchool> list = query("myId = ? and p_id = ?", new String[]{orEmpty(myId), orEmpty(pId)});
        return list.isEmpty() ? new OnlineSchool() : list.get(0);
    }

    /**
     * 全部网校按名称拼音排序，按首字母分组：datas 里是首字母（String）和其下的网校，map 为首字母所在位置
     */
    public AreaMap getOnlineSchool(String myId) {
        ArrayList<OnlineSchool> schools = getAllOnlineSchool(myId);
        for (OnlineSchool school : schools) {
            if (school.pinyin == null || school.pinyin.length() == 0) {
                school.pinyin = PingYinUtil.getPingYin(school.s_name);
            }
        }
        Collections.sort(schools, new Comparator<OnlineSchool>() {
            @Override
            public int compare(OnlineSchool a, OnlineSchool b) {
                return letter(a).equals(letter(b)) ? a.pinyin.compareTo(b.pinyin)
                        : ("#".equals(letter(a)) ? 1 : "#".equals(letter(b)) ? -1 : letter(a).compareTo(letter(b)));
            }
        });
        AreaMap areaMap = new AreaMap();
        String current = null;
        for (OnlineSchool school : schools) {
            String letter = letter(school);
            if (!letter.equals(current)) {
                current = letter;
                areaMap.map.put(letter, areaMap.datas.size());
                areaMap.datas.add(letter);
            }
            areaMap.datas.add(school);
        }
        return areaMap;
    }

    private static String letter(OnlineSchool school) {
        if (school.pinyin == null || school.pinyin.length() == 0) {
            return "#";
        }
        String first = school.pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        return first.matches("[A-Z]") ? first : "#";
    }

    /**
     * 全部未读讯息数
     */
    public int getCount(String myId) {
        int count = 0;
        for (OnlineSchool school : getAllOnlineSchool(myId)) {
            count += school.msgNum;
        }
        return count;
    }

    /**
     * 未读讯息数加 1
     */
    public void updateMsgNum(String pId, String myId) {
        updateMsgNum(pId, myId, 1);
    }

    public void updateMsgNum(String pId, String myId, int count) {
        exec("update " + tableName + " set msgNum = msgNum + ? where myId = ? and p_id = ?", new Object[]{count, myId, pId});
    }

    /**
     * 清空未读讯息数
     */
    public void clearMsgNum(String pId, String myId) {
        exec("update " + tableName + " set msgNum = 0 where myId = ? and p_id = ?", new Object[]{myId, pId});
    }

    /**
     * 改一个网校的一项信息，column 为列名（如 "s_create_time"、"isFollow"、"receiveMsg"）
     */
    public void updateOneOnlineSchoolInfo(String column, String value, String pId, String myId) {
        updateColumn(column, value, pId, myId);
    }

    public void updateOneOnlineSchoolInfo(String column, int value, String pId, String myId) {
        updateColumn(column, value, pId, myId);
    }

    private void updateColumn(String column, Object value, String pId, String myId) {
        if (!COLUMNS.contains(column)) {
            throw new IllegalArgumentException("unknown column: " + column);
        }
        exec("update " + tableName + " set " + column + " = ? where myId = ? and p_id = ?", new Object[]{value, myId, pId});
    }
}
