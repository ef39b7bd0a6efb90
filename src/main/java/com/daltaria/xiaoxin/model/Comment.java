/*
 * Serializable comment record whose field initialisers set every string to empty and step to zero,
 * so the empty constructor yields an instance with no nulls.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Comment implements Serializable {
    public String commentId = "";
    public String commentInfo = "";
    public String userName = "";
    public String createTime = "";
    public String userId = "";
    public String avatar = "";
    public int step = 0;
    public String platId = "";
    public String shieldType = "";
    public String allNumComment = "";

    public Comment() {

    }
}
