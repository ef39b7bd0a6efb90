package com.daltaria.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daltaria.xiaoxin.model.Article;

import java.util.ArrayList;

/**
 * 网校讯息的持久层（表 ONLINE_SCHOOL_ARTICLE），myId 为所属的登录用户，s_creator 为发布的网校。
 * 讯息列表里一项是一篇文章（Article）或同一组（f_groups_id）的几篇文章（ArrayList&lt;Article&gt;）
 */
public class OnlineSchoolArticleManager extends TableManager<Article> {

    private static volatile OnlineSchoolArticleManager manager = null;

    private OnlineSchoolArticleManager(Context context) {
        super(context, "ONLINE_SCHOOL_ARTICLE");
    }

    public static OnlineSchoolArticleManager getInstance(Context context) {
        if (manager == null) {
            synchronized (OnlineSchoolArticleManager.class) {
                if (manager == null) {
                    manager = new OnlineSchoolArticleManager(context);
                }
            }
        }
        return manager;
    }

    private static ContentValues values(Article a, String myId, int state) {
        ContentValues cv = new ContentValues();
        cv.put("myId", myId);
        cv.put("p_id", a.p_id);
        cv.put("s_title", a.s_title);
        cv.put("s_abstract", a.s_abstract);
        cv.put("s_pic", a.s_pic);
        cv.put("s_html", a.s_html);
        cv.put("s_url", a.s_url);
        cv.put("s_type", a.s_type);
        cv.put("s_tag", a.s_tag);
        cv.put("s_author", a.s_author);
        cv.put("s_creator", a.s_creator);
        cv.put("s_creater_time", a.s_creater_time);
        cv.put("s_update_time", a.s_update_time);
        cv.put("s_isdel", a.s_isdel);
        cv.put("s_like_num", a.s_like_num);
        cv.put("s_read_num", a.s_read_num);
        cv.put("s_collect_num", a.s_collect_num);
        cv.put("s_comment_num", a.s_comment_num);
        cv.put("platId", a.platId);
        cv.put("platName", a.platName);
        cv.put("platImg", a.platImg);
        cv.put("isFollow", a.isFollow);
        cv.put("isTuiguang", a.isTuiguang);
        cv.put("likeId", a.likeId);
        cv.put("readId", a.readId);
        cv.put("collectId", a.collectId);
        cv.put("commentId", a.commentId);
        cv.put("f_groups_id", a.f_groups_id);
        cv.put("fileName", a.fileName);
        cv.put("fileSize", a.fileSize);
        cv.put("state", state);
        return cv;
    }

    @Override
    Article read(Cursor c) {
        Article a = new Article();
        a.p_id = c.getString(c.getColumnIndex("p_id"));
        a.s_title = c.getString(c.getColumnIndex("s_title"));
        a.s_abstract = c.getString(c.getColumnIndex("s_abstract"));
        a.s_pic = c.getString(c.getColumnIndex("s_pic"));
        a.s_html = c.getString(c.getColumnIndex("s_html"));
        a.s_url = c.getString(c.getColumnIndex("s_url"));
        a.s_type = c.getString(c.getColumnIndex("s_type"));
        a.s_tag = c.getString(c.getColumnIndex("s_tag"));
        a.s_author = c.getString(c.getColumnIndex("s_author"));
        a.s_creator = c.getString(c.getColumnIndex("s_creator"));
        a.s_creater_time = c.getString(c.getColumnIndex("s_creater_time"));
        a.s_update_time = c.getString(c.getColumnIndex("s_update_time"));
        a.s_isdel = c.getString(c.getColumnIndex("s_isdel"));
        a.s_like_num = c.getInt(c.getColumnIndex("s_like_num"));
        a.s_read_num = c.getInt(c.getColumnIndex("s_read_num"));
        a.s_collect_num = c.getInt(c.getColumnIndex("s_collect_num"));
        a.s_comment_num = c.getInt(c.getColumnIndex("s_comment_num"));
        a.platId = c.getString(c.getColumnIndex("platId"));
        a.platName = c.getString(c.getColumnIndex("platName"));
        a.platImg = c.getString(c.getColumnIndex("platImg"));
        a.isFollow = c.getString(c.getColumnIndex("isFollow"));
        a.isTuiguang = c.getString(c.getColumnIndex("isTuiguang"));
        a.likeId = c.getString(c.getColumnIndex("likeId"));
        a.readId = c.getString(c.getColumnIndex("readId"));
        a.collectId = c.getString(c.getColumnIndex("collectId"));
        a.commentId = c.getString(c.getColumnIndex("commentId"));
        a.f_groups_id = c.getString(c.getColumnIndex("f_groups_id"));
        String fileName = c.getString(c.getColumnIndex("fileName"));
        a.fileName = fileName == null ? "" : fileName;
        a.fileSize = c.getInt(c.getColumnIndex("fileSize"));
        return a;
    }

    private void insertArticle(Article a, String myId, int state) {
        if (a.p_id != null) {
            dbHelper.delete(tableName, "myId = ? and p_id = ?", new String[]{myId, a.p_id});
        }
        dbHelper.insert(tableName, values(a, myId, state));
    }

    /**
     * 保存讯息（Article 或 ArrayList&lt;Article&gt;），已有的同一篇文章被替换
     */
    public void insertAllOnlineSchoolArticle(final ArrayList<Object> objects, final String myId, final int state) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        runInTransaction(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                for (Object object : objects) {
                    if (object instanceof Article) {
                        insertArticle((Article) object, myId, state);
                    } else if (object instanceof ArrayList) {
                        for (Object item : (ArrayList<Object>) object) {
                            if (item instanceof Article) {
                                insertArticle((Article) item, myId, state);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 一个网校的讯息，从新到旧，第 page 页（从 1 起）每页 count 项；刚从服务器取到的 newData 项已在列表里，跳过
     */
    public ArrayList<Object> getArticlesByPage(String myId, String schoolId, int newData, int page, int count) {
        ArrayList<Object> all = new ArrayList<Object>();
        ArrayList<Article> group = null;
        for (Article a : query("myId = ? and (s_creator = ? or platId = ?)", new String[]{myId, schoolId, schoolId},
                "s_creater_time desc, _id asc")) {
            if (group != null && a.f_groups_id != null && a.f_groups_id.length() > 0
                    && a.f_groups_id.equals(group.get(0).f_groups_id)) {
                group.add(a);
                continue;
            }
            if (group != null) {
                all.add(group.size() == 1 ? group.get(0) : group);
            }
            group = new ArrayList<Article>();
            group.add(a);
        }
        if (group != null) {
            all.add(group.size() == 1 ? group.get(0) : group);
        }
        ArrayList<Object> result = new ArrayList<Object>();
        int from = Math.max(page - 1, 0) * count + newData;
        for (int i = from; i < all.size() && i < from + count; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    /**
     * 一个网校最新一篇讯息的时间，没有时返回 ""
     */
    public String getNewestArticleTime(String myId, String schoolId) {
        ArrayList<Article> newest = query("myId = ? and (s_creator = ? or platId = ?)",
                new String[]{myId, schoolId, schoolId}, "s_creater_time desc", "1");
        return newest.isEmpty() ? "" : orEmpty(newest.get(0).s_creater_time);
    }

    /**
     * 删除一个网校的全部讯息
     */
    public void deleteSchoolArticle(String myId, String schoolId) {
        delete("myId = ? and (s_creator = ? or platId = ?)", new String[]{myId, schoolId, schoolId});
    }

    /**
     * 保存文章的收藏ID（取消收藏时为空）
     */
    public void updateArticle(String myId, String articleId, String collectId) {
        ContentValues cv = new ContentValues();
        cv.put("collectId", collectId);
        update(cv, "myId = ? and p_id = ?", new String[]{myId, articleId});
    }
}
