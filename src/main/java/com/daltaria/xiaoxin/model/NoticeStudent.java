/*
 * A serializable contact record for a student, with public String fields that default to null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class NoticeStudent implements Serializable {
    public String userId;
    public String userName;
    public String phone;
    public String relationName;
    public String imgUrl;
    public String studentName;
}
