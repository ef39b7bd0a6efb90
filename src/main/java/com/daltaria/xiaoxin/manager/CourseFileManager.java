package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.Article;

import java.util.ArrayList;

/**
 * 我的课件（表 COURSE_FILE）：发送过、下载过的课件文件。s_pic 为本地路径，s_url 为下载地址，
 * p_id 为课件ID
 */
public class CourseFileManager extends TableManager<Article> {

    private static volatile CourseFileManager manager = null;

    private CourseFileManager(Context context) {
        super(context, "COURSE_FILE");
    }

    public static CourseFileManager getInstance(Context context) {
        if (manager == null) {
            synchronized (CourseFileManager.class) {
                if (manager == null) {
                    manager = new CourseFileManager(context);
                }
            }
        }
        return manager;
    }

    @Override
    Article read(Cursor c) {
        Article a = new Article();
        a.p_id = c.getString(c.getColumnIndex("p_id"));
        String fileName = c.getString(c.getColumnIndex("fileName"));
        // A null fileName becomes "", so callers can compare names without a null check.
        a.fileName = fileName == null ? "" : fileName;
        a.fileSize = c.getInt(c.getColumnIndex("fileSize"));
        a.s_pic = c.getString(c.getColumnIndex("s_pic"));
        a.s_url = c.getString(c.getColumnIndex("s_url"));
        a.s_title = c.getString(c.getColumnIndex("s_title"));
        a.s_type = c.getString(c.getColumnIndex("s_type"));
        a.isLocalUpload = c.getInt(c.getColumnIndex("isLocalUpload"));
        a.s_creater_time = c.getString(c.getColumnIndex("s_creater_time"));
        return a;
    }

    private ArrayList<Article> query(String selection, String[] args) {
        // Newest first, so get(0) in the lookups below is the most recently saved match.
        return query(selection, args, "_id desc");
    }

    /**
     * Appends a row on every call, so saving the same file twice gives two rows.
     */
    public void insertCourseFile(Article article, String myId) {
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        cv.put("p_id", article.p_id);
        cv.put("fileName", article.fileName);
        cv.put("fileSize", article.fileSize);
        cv.put("s_pic", article.s_pic);
        cv.put("s_url", article.s_url);
        cv.put("s_title", article.s_title);
        cv.put("s_type", article.s_type);
        cv.put("isLocalUpload", article.isLocalUpload);
        cv.put("s_creater_time", article.s_creater_time);
        insert(cv);
    }

    /**
     * 用户的全部课件，最近的在前
     */
    public ArrayList<Article> getCourseFiles(String myId) {
        return query("myId = ?", new String[]{myId});
    }

    /**
     * 本地路径为 path 的课件；没有时返回 fileName 为 "" 的 Article
     */
    public Article getFileInfo(String myId, String path) {
        ArrayList<Article> list = query("myId = ? and s_pic = ?", new String[]{myId, path});
        // Only the newest row with this path is returned, even if older rows share it.
        return list.isEmpty() ? new Article() : list.get(0);
    }

    /**
     * 文件名为 fileName、下载地址为 url 的课件；没有时返回 null
     */
    public Article getFileInfo(String myId, String fileName, String url) {
        ArrayList<Article> list = query("myId = ? and fileName = ? and s_url = ?", new String[]{myId, fileName, url});
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteFile(String myId, String fileName, String url) {
        delete("myId = ? and fileName = ? and s_url = ?", new String[]{myId, fileName, url});
    }

    public void deleteCourseFile(String fileName) {
        // Matches on fileName alone, across every myId.
        delete("fileName = ?", new String[]{fileName});
    }

    /**
     * 上传后记下课件的下载地址
     */
    public void updateDownloadUrl(String url, String courseId) {
        ContentValues cv = new ContentValues();
        cv.put("s_url", url);
        // Matches p_id across every myId, so every stored copy of the course gets the new URL.
        update(cv, "p_id = ?", new String[]{courseId});
    }
}
