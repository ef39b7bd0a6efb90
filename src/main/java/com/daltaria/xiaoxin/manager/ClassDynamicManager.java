package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.ClassDynamic;

import java.util.ArrayList;

/**
 * 班级动态的持久层（表 CLASS_DYNAMIC），myId 为所属的登录用户。同一条动态（eventId）只保存一份
 */
public class ClassDynamicManager extends TableManager<ClassDynamic> {

    private static volatile ClassDynamicManager classDynamicManager = null;

    /**
     * Column names in the same order as the value array in values(). Both lists must change
     * together, or fields land in the wrong column.
     */
    private static final String[] FIELDS = {"eventId", "classId", "className", "userId", "fullName", "avatar", "type",
            "eventInfo", "eventImage", "createTime", "commentNum", "favouriteNum", "isFavourite", "isPinglun",
            "isDelete", "isSendGift", "isSendScore", "giftCount", "scoreCount", "videoUrl", "videoPicUrl", "videoSize",
            "articleUrl", "articleImg", "articleTitle", "articleDesc", "articleId"};

    private ClassDynamicManager(Context context) {
        super(context, "CLASS_DYNAMIC");
    }

    public static ClassDynamicManager getInstance(Context context) {
        if (classDynamicManager == null) {
            synchronized (ClassDynamicManager.class) {
                if (classDynamicManager == null) {
                    classDynamicManager = new ClassDynamicManager(context);
                }
            }
        }
        return classDynamicManager;
    }

    private static ContentValues values(ClassDynamic d, String myId) {
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        // This array must stay index-aligned with FIELDS, because the loop puts v[i] under
        // FIELDS[i].
        String[] v = {d.eventId, d.classId, d.className, d.userId, d.fullName, d.avatar, d.type, d.eventInfo,
                d.eventImage, d.createTime, d.commentNum, d.favouriteNum, d.isFavourite, d.isPinglun, d.isDelete,
                d.isSendGift, d.isSendScore, d.giftCount, d.scoreCount, d.videoUrl, d.videoPicUrl, d.videoSize,
                d.articleUrl, d.articleImg, d.articleTitle, d.articleDesc, d.articleId};
        for (int i = 0; i < FIELDS.length; i++) {
            cv.put(FIELDS[i], v[i]);
        }
        return cv;
    }

    @Override
    ClassDynamic read(Cursor c) {
        ClassDynamic d = new ClassDynamic();
        d.eventId = c.getString(c.getColumnIndex("eventId"));
        d.classId = c.getString(c.getColumnIndex("classId"));
        d.className = c.getString(c.getColumnIndex("className"));
        d.userId = c.getString(c.getColumnIndex("userId"));
        d.fullName = c.getString(c.getColumnIndex("fullName"));
        d.avatar = c.getString(c.getColumnIndex("avatar"));
        d.type = c.getString(c.getColumnIndex("type"));
        d.eventInfo = c.getString(c.getColumnIndex("eventInfo"));
        d.eventImage = c.getString(c.getColumnIndex("eventImage"));
        d.createTime = c.getString(c.getColumnIndex("createTime"));
        d.commentNum = c.getString(c.getColumnIndex("commentNum"));
        d.favouriteNum = c.getString(c.getColumnIndex("favouriteNum"));
        d.isFavourite = c.getString(c.getColumnIndex("isFavourite"));
        d.isPinglun = c.getString(c.getColumnIndex("isPinglun"));
        d.isDelete = c.getString(c.getColumnIndex("isDelete"));
        d.isSendGift = c.getString(c.getColumnIndex("isSendGift"));
        d.isSendScore = c.getString(c.getColumnIndex("isSendScore"));
        d.giftCount = c.getString(c.getColumnIndex("giftCount"));
        d.scoreCount = c.getString(c.getColumnIndex("scoreCount"));
        d.videoUrl = c.getString(c.getColumnIndex("videoUrl"));
        d.videoPicUrl = c.getString(c.getColumnIndex("videoPicUrl"));
        d.videoSize = c.getString(c.getColumnIndex("videoSize"));
        d.articleUrl = c.getString(c.getColumnIndex("articleUrl"));
        d.articleImg = c.getString(c.getColumnIndex("articleImg"));
        d.articleTitle = c.getString(c.getColumnIndex("articleTitle"));
        d.articleDesc = c.getString(c.getColumnIndex("articleDesc"));
        d.articleId = c.getString(c.getColumnIndex("articleId"));
        return d;
    }

    /**
     * 保存动态，已有的同一条动态被替换
     */
    public void insertAllClassDynamic(final ArrayList<ClassDynamic> list, final String myId) {
        if (list == null || list.isEmpty()) {
            return;
        }
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (ClassDynamic d : list) {
                    // Replaces this user's existing copy of the same event. A row with a null
                    // eventId is always added as a new row. When an eventId repeats within the
                    // list, the later entry wins.
                    if (d.eventId != null) {
                        dbHelper.delete(tableName, "myId = ? and eventId = ?", new String[]{myId, d.eventId});
                    }
                    dbHelper.insert(tableName, values(d, myId));
                }
            }
        });
    }

    /**
     * 一个班级的动态，按发布时间从新到旧，第 page 页（从 1 起）每页 count 条；
     * 刷新时新插入了 newdata 条，所以整体后移 newdata 条
     */
    public ArrayList<ClassDynamic> getPortionClassDynamicList(String myId, int page, int count, String classId, int newdata) {
        // A page below 1 is treated as 1. Example: page 2, count 10 and newdata 3 give offset 13,
        // so the limit is "13,10" and rows 14 to 23 are returned.
        int offset = Math.max(page - 1, 0) * count + newdata;
        // createTime is compared as text. _id asc breaks ties so that the order stays stable from
        // one page to the next.
        return query("myId = ? and classId = ?", new String[]{myId, classId}, "createTime desc, _id asc",
                offset + "," + count);
    }

    /**
     * 删除一条动态
     */
    public void deleteClassDynamic(String eventId, String myId) {
        delete("myId = ? and eventId = ?", new String[]{myId, eventId});
    }

    public void deleteMultiClassDynamic(final String[] eventIds, final String myId) {
        run(new Runnable() {
            @Override
            public void run() {
                for (String eventId : eventIds) {
                    // Each id is trimmed and removed with its own delete, all within a single run
                    // call.
                    dbHelper.delete(tableName, "myId = ? and eventId = ?", new String[]{myId, eventId.trim()});
                }
            }
        });
    }

    public void deleteAllClassDynamic(String myId) {
        delete("myId = ?", new String[]{myId});
    }

    /**
     * 点赞：isFavourite "1" 已赞，favouriteNum 为新的点赞数；userId 为动态发布者
     */
    public void updateZan(String eventId, String isFavourite, String favouriteNum, String userId) {
        ContentValues cv = new ContentValues();
        cv.put("isFavourite", isFavourite);
        cv.put("favouriteNum", favouriteNum);
        // Matched by eventId and the publisher's userId with no myId condition, so every stored
        // user's copy of the event is updated.
        update(cv, "eventId = ? and userId = ?", new String[]{eventId, userId});
    }

    /**
     * Like updateZan, this matches on eventId and the publisher's userId only, so every myId's
     * copy of the event changes.
     */
    private void updateColumn(String column, String value, String eventId, String userId) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        update(cv, "eventId = ? and userId = ?", new String[]{eventId, userId});
    }

    public void updateGiftNum(String eventId, String giftCount, String userId) {
        updateColumn("giftCount", giftCount, eventId, userId);
    }

    public void updateGiftState(String eventId, String isSendGift, String userId) {
        updateColumn("isSendGift", isSendGift, eventId, userId);
    }

    public void updateRedNum(String eventId, String scoreCount, String userId) {
        updateColumn("scoreCount", scoreCount, eventId, userId);
    }

    public void updateRedState(String eventId, String isSendScore, String userId) {
        updateColumn("isSendScore", isSendScore, eventId, userId);
    }
}
