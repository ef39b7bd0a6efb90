/*
 * A serializable search history entry: an int id that defaults to 0, plus the user id and the text
 * searched.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class SearchHistory implements Serializable {

    public int hId=0;
    public String userId="";
    public String content="";
}
