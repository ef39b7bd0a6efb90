package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.User;

import java.util.ArrayList;

/**
 * 用户信息的持久层（表 USER_INFO）。myId 为所属的登录用户；type："1" 登录用户自己，"2" 好友
 */
public class UserInfoManager extends TableManager<User> {

    private static volatile UserInfoManager userInfoManager = null;

    private UserInfoManager(Context context) {
        super(context, "USER_INFO");
    }

    public static UserInfoManager getInstance(Context context) {
        if (userInfoManager == null) {
            synchronized (UserInfoManager.class) {
                if (userInfoManager == null) {
                    userInfoManager = new UserInfoManager(context);
                }
            }
        }
        return userInfoManager;
    }

    private static ContentValues values(User user, String myId, String type) {
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        cv.put("type", type);
        cv.put("userId", orEmpty(user.userId));
        cv.put("fullName", orEmpty(user.fullName));
        cv.put("userName", orEmpty(user.userName));
        cv.put("userImageUrl", orEmpty(user.userImageUrl));
        cv.put("phoneNumber", orEmpty(user.phoneNumber));
        cv.put("xxCode", orEmpty(user.xxCode));
        cv.put("role", orEmpty(user.role));
        cv.put("totalRole", orEmpty(user.totalRole));
        cv.put("userType", user.type);
        cv.put("openType", user.openType);
        cv.put("isSchoolOwner", orEmpty(user.isSchoolOwner));
        cv.put("isClassOwner", orEmpty(user.isClassOwner));
        cv.put("provinceId", orEmpty(user.provinceId));
        cv.put("provinceName", orEmpty(user.provinceName));
        cv.put("cityId", orEmpty(user.cityId));
        cv.put("cityName", orEmpty(user.cityName));
        cv.put("districtId", orEmpty(user.districtId));
        cv.put("districtName", orEmpty(user.districtName));
        cv.put("studentName", orEmpty(user.studentName));
        cv.put("registered", orEmpty(user.registered));
        cv.put("pinyin", orEmpty(user.pinyin));
        cv.put("addGlag", orEmpty(user.addGlag));
        cv.put("accessToken", orEmpty(user.accessToken));
        return cv;
    }

    @Override
    User read(Cursor cursor) {
        User user = new User();
        user.userId = cursor.getString(cursor.getColumnIndex("userId"));
        user.fullName = cursor.getString(cursor.getColumnIndex("fullName"));
        user.userName = cursor.getString(cursor.getColumnIndex("userName"));
        user.userImageUrl = cursor.getString(cursor.getColumnIndex("userImageUrl"));
        user.phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        user.xxCode = cursor.getString(cursor.getColumnIndex("xxCode"));
        user.role = cursor.getString(cursor.getColumnIndex("role"));
        user.totalRole = cursor.getString(cursor.getColumnIndex("totalRole"));
        user.type = cursor.getInt(cursor.getColumnIndex("userType"));
        user.openType = cursor.getInt(cursor.getColumnIndex("openType"));
        user.isSchoolOwner = cursor.getString(cursor.getColumnIndex("isSchoolOwner"));
        user.isClassOwner = cursor.getString(cursor.getColumnIndex("isClassOwner"));
        user.provinceId = cursor.getString(cursor.getColumnIndex("provinceId"));
        user.provinceName = cursor.getString(cursor.getColumnIndex("provinceName"));
        user.cityId = cursor.getString(cursor.getColumnIndex("cityId"));
        user.cityName = cursor.getString(cursor.getColumnIndex("cityName"));
        user.districtId = cursor.getString(cursor.getColumnIndex("districtId"));
        user.districtName = cursor.getString(cursor.getColumnIndex("districtName"));
        user.studentName = cursor.getString(cursor.getColumnIndex("studentName"));
        user.registered = cursor.getString(cursor.getColumnIndex("registered"));
        user.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        user.addGlag = cursor.getString(cursor.getColumnIndex("addGlag"));
        user.accessToken = cursor.getString(cursor.getColumnIndex("accessToken"));
        return user;
    }

    ArrayList<User> query(String selection, String[] args) {
        return query(selection, args, "_id asc");
    }

    public void insertOneContact(User user, String myId, String type) {
        insert(values(user, myId, type));
    }

    public void insertAllContact(final ArrayList<User> users, final String myId, final String type) {
        if (users == null || users.isEmpty()) {
            return;
        }
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (User user : users) {
                    dbHelper.insert(tableName, values(user, myId, type));
                }
            }
        });
    }

    public void deleteSingleContact(String userId, String myId, String type) {
        delete("userId = ? and myId = ? and type = ?", new String[]{userId, myId, type});
    }

    public void deleteAllUser(String myId, String type) {
        delete("myId = ? and type = ?", new String[]{myId, type});
    }

    /**
     * 一个用户；没有时返回各项为空的 User
     */
    public User getSingleUser(String userId, String myId, String type) {
        ArrayList<User> list = query("userId = ? and myId = ? and type = ?", new String[]{orEmpty(userId), orEmpty(myId), type});
        return list.isEmpty() ? new User() : list.get(0);
    }

    public ArrayList<User> getAllContactsList(String myId, String type) {
        return query("myId = ? and type = ?", new String[]{myId, type});
    }

    public void updateUserAddress(String userId, String provinceName, String provinceId, String cityName, String cityId,
                                  String districtName, String districtId, String type) {
        ContentValues cv = new ContentValues();
        cv.put("provinceName", provinceName);
        cv.put("provinceId", provinceId);
        cv.put("cityName", cityName);
        cv.put("cityId", cityId);
        cv.put("districtName", districtName);
        cv.put("districtId", districtId);
        update(cv, "userId = ? and type = ?", new String[]{userId, type});
    }

    public void updateUserHeadImg(String userId, String myId, String userImageUrl) {
        ContentValues cv = new ContentValues();
        cv.put("userImageUrl", userImageUrl);
        update(cv, "userId = ? and myId = ?", new String[]{userId, myId});
    }

    public void updateUserUserName(String userId, String fullName, String type) {
        ContentValues cv = new ContentValues();
        cv.put("fullName", fullName);
        update(cv, "userId = ? and type = ?", new String[]{userId, type});
    }

    /**
     * 更新登录用户的身份（学校身份 type、监管身份 openType）
     */
    public void updateUserType(String userId, int userType, int openType) {
        ContentValues cv = new ContentValues();
        cv.put("userType", userType);
        cv.put("openType", openType);
        update(cv, "userId = ? and myId = ? and type = ?", new String[]{userId, userId, "1"});
    }
}
