/*
 * Serializable container for article and category lists; both lists and every nested field are
 * left uninitialised, so they are null until filled.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EduNewsData implements Serializable {

    public ArrayList<NewsData> articles;
    public ArrayList<Category> categorys;

    /**
     * Static nested, so it can be built without an EduNewsData instance; the click, read and
     * forward counts are all kept as strings.
     */
    public static class NewsData implements Serializable {

        public String p_id;
        public String s_category;
        public String s_pic;
        public String s_type;
        public String s_url;
        public String s_title;
        public String s_abstract;
        public String s_html;
        public String s_update_time;
        public String s_author;
        public String fileName;

        public String s_click_num;        //总阅读次数
        public String s_read_num;            //当前阅读次数
        public String s_create_time;
        public String s_forward_num;        //分享次数

        public String collectId;
        public String platId;
        public String platImg;
        public String platName;


    }

    /**
     * Static nested category entry carrying money, value, hkey and inviteCode strings, all null
     * until assigned.
     */
    public static class Category implements Serializable {

        public String money;

        public String value;
        public String hkey;
        public String inviteCode;
    }
}
