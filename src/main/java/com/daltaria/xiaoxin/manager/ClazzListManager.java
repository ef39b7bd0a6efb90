package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.Clazz;

import java.util.ArrayList;

/**
 * 用户所在班级的持久层（表 CLAZZ_LIST）。type："1" 普通班级（家长、教师），"2" 公开课，
 * "3" 班主任的班级（owner "class"）和校长的学校（owner "school"）
 */
public class ClazzListManager extends TableManager<Clazz> {

    private static volatile ClazzListManager clazzListManager = null;

    private ClazzListManager(Context context) {
        super(context, "CLAZZ_LIST");
    }

    public static ClazzListManager getInstance(Context context) {
        if (clazzListManager == null) {
            synchronized (ClazzListManager.class) {
                if (clazzListManager == null) {
                    clazzListManager = new ClazzListManager(context);
                }
            }
        }
        return clazzListManager;
    }

    private static ContentValues values(Clazz clazz, String myId, String type) {
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        cv.put("type", type);
        cv.put("classId", orEmpty(clazz.classId));
        cv.put("className", orEmpty(clazz.className));
        cv.put("schoolId", orEmpty(clazz.schoolId));
        cv.put("schoolName", orEmpty(clazz.schoolName));
        cv.put("subjectId", orEmpty(clazz.subjectId));
        cv.put("subjectName", orEmpty(clazz.subjectName));
        cv.put("studentId", orEmpty(clazz.studentId));
        cv.put("studentName", orEmpty(clazz.studentName));
        cv.put("role", orEmpty(clazz.role));
        cv.put("owner", orEmpty(clazz.owner));
        cv.put("classBlocked", orEmpty(clazz.classBlocked));
        cv.put("shiflag", orEmpty(clazz.shiflag));
        cv.put("disflag", orEmpty(clazz.disflag));
        cv.put("academicCode", orEmpty(clazz.academicCode));
        cv.put("cardNumber", orEmpty(clazz.cardNumber));
        cv.put("schoolIPAndPort", orEmpty(clazz.schoolIPAndPort));
        cv.put("address", orEmpty(clazz.address));
        cv.put("eXiaoYuanUrl", orEmpty(clazz.eXiaoYuanUrl));
        return cv;
    }

    @Override
    Clazz read(Cursor cursor) {
        Clazz clazz = new Clazz();
        clazz.classId = cursor.getString(cursor.getColumnIndex("classId"));
        clazz.className = cursor.getString(cursor.getColumnIndex("className"));
        clazz.schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
        clazz.schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
        clazz.subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
        clazz.subjectName = cursor.getString(cursor.getColumnIndex("subjectName"));
        clazz.studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        clazz.studentName = cursor.getString(cursor.getColumnIndex("studentName"));
        clazz.role = cursor.getString(cursor.getColumnIndex("role"));
        clazz.owner = cursor.getString(cursor.getColumnIndex("owner"));
        clazz.classBlocked = cursor.getString(cursor.getColumnIndex("classBlocked"));
        clazz.shiflag = cursor.getString(cursor.getColumnIndex("shiflag"));
        clazz.disflag = cursor.getString(cursor.getColumnIndex("disflag"));
        clazz.academicCode = cursor.getString(cursor.getColumnIndex("academicCode"));
        clazz.cardNumber = cursor.getString(cursor.getColumnIndex("cardNumber"));
        clazz.schoolIPAndPort = cursor.getString(cursor.getColumnIndex("schoolIPAndPort"));
        clazz.address = cursor.getString(cursor.getColumnIndex("address"));
        clazz.eXiaoYuanUrl = cursor.getString(cursor.getColumnIndex("eXiaoYuanUrl"));
        return clazz;
    }

    private ArrayList<Clazz> query(String selection, String[] args) {
        return query(selection, args, "_id asc");
    }

    /**
     * 保存一组班级，type 见类说明
     */
    public void insertAllClazzs(final ArrayList<Clazz> clazzs, final String userId, final String type) {
        if (clazzs == null || clazzs.isEmpty()) {
            return;
        }
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (Clazz clazz : clazzs) {
                    dbHelper.insert(tableName, values(clazz, userId, type));
                }
            }
        });
    }

    public void insertOneClazz(Clazz clazz, String userId, String type) {
        insert(values(clazz, userId, type));
    }

    /**
     * 删除用户的全部班级
     */
    public void deleteClazzs(String userId) {
        delete("myId = ?", new String[]{userId});
    }

    /**
     * 删除用户的一个班级（所有身份）
     */
    public void deleteOneClazz(String userId, String classId) {
        delete("myId = ? and classId = ?", new String[]{userId, classId});
    }

    /**
     * 某一类班级
     */
    public ArrayList<Clazz> getAllClazzList(String userId, String type) {
        return query("myId = ? and type = ?", new String[]{userId, type});
    }

    /**
     * 用户的全部班级（各类）
     */
    public ArrayList<Clazz> getAllClazz(String userId) {
        return query("myId = ?", new String[]{userId});
    }

    /**
     * 用户在一个班级里的各个身份
     */
    public ArrayList<Clazz> getAllClazzByClazz(String userId, String classId) {
        return query("myId = ? and classId = ?", new String[]{userId, classId});
    }

    /**
     * 用户的一个班级，没有时返回 null
     */
    public Clazz getOneClazz(String userId, String classId) {
        ArrayList<Clazz> list = getAllClazzByClazz(userId, classId);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 用户在这个班级里有几个孩子
     */
    public int getAllChild(String userId, String classId) {
        int count = 0;
        for (Clazz clazz : query("myId = ? and type = ? and classId = ?", new String[]{userId, "1", classId})) {
            if (clazz.studentId != null && clazz.studentId.length() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 班主任的班级（owner "class"）或校长的学校（owner "school"）
     */
    public ArrayList<Clazz> getAllClassOwnerInfo(String userId, String owner) {
        return query("myId = ? and type = ? and owner = ?", new String[]{userId, "3", owner});
    }

    /**
     * 用户作为老师的班级：普通班级里身份为教师的，以及公开课（role 记为 "open"）
     */
    public ArrayList<Clazz> getAllClassWithoutParent(String userId) {
        ArrayList<Clazz> list = query("myId = ? and type = ? and role = ?", new String[]{userId, "1", "教师"});
        for (Clazz clazz : query("myId = ? and type = ?", new String[]{userId, "2"})) {
            clazz.role = "open";
            list.add(clazz);
        }
        return list;
    }

    /**
     * 用户在这个学校里作为老师或班主任的班级
     */
    public ArrayList<Clazz> getAllTeacherAndOwnBySchoolId(String schoolId, String userId) {
        return query("myId = ? and schoolId = ? and (role = ? or owner = ?)",
                new String[]{userId, schoolId, "教师", "class"});
    }

    /**
     * 用户作为校长的这个学校
     */
    public ArrayList<Clazz> getAllschoolBySchoolId(String schoolId, String userId) {
        return query("myId = ? and schoolId = ? and type = ? and owner = ?",
                new String[]{userId, schoolId, "3", "school"});
    }

    /**
     * 班级全员禁言："true" / "false"
     */
    public void updateClassBlocked(String classId, String blocked, String userId) {
        ContentValues cv = new ContentValues();
        cv.put("classBlocked", blocked);
        update(cv, "myId = ? and classId = ?", new String[]{userId, classId});
    }
}
