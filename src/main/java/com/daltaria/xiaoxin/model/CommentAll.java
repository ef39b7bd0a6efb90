/*
 * Holds commentList and zanList of Comment; the constructor creates neither, so both start null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentAll implements Serializable {
    public ArrayList<Comment> commentList;
    public ArrayList<Comment> zanList;

    public CommentAll() {
    }
}
