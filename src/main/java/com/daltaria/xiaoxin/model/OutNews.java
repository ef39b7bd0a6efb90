/*
 * A list of news entries, created empty when the object is made.
 */
package com.daltaria.xiaoxin.model;

import java.util.ArrayList;

/**
 * 新闻信息
 */
public class OutNews {
    /**
     * Created on construction, so it is never null unless reassigned.
     */
    public ArrayList<News> listNews = new ArrayList<News>();
}
