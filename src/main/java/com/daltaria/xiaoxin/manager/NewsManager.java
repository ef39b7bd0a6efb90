package com.daltaria.xiaoxin.manager;

import android.content.Context;

/**
 * 校讯通新闻的持久层（表 XX_NEWS），myId 为所属的登录用户，type 为新闻类别（"2" 学校通知）
 */
public class NewsManager extends TableManager<Object> {

    private static volatile NewsManager manager = null;

    private NewsManager(Context context) {
        super(context, "XX_NEWS");
    }

    public static NewsManager getInstance(Context context) {
        if (manager == null) {
            synchronized (NewsManager.class) {
                if (manager == null) {
                    manager = new NewsManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * 删除一条新闻（服务端已撤回）
     */
    public void deleteIdXXNews(String newsCode, String myId, String type) {
        delete("newsCode = ? and myId = ? and type = ?", new String[]{newsCode, myId, type});
    }

    /**
     * Each code is trimmed and removed with its own delete call, one after another rather than in
     * a single batch.
     */
    public void deleteXXNewsByIds(String[] newsCodes, String myId, String type) {
        for (String newsCode : newsCodes) {
            deleteIdXXNews(newsCode.trim(), myId, type);
        }
    }

    /**
     * 删除用户的全部新闻
     */
    public void deleteAllXXNews(String myId) {
        delete("myId = ?", new String[]{myId});
    }
}
