/*
 * Serializable attendance record whose eight text fields are all set to empty strings by the
 * no-argument constructor, so a record built before data arrives holds no nulls.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Attendance implements Serializable {
    public String cardDesc;
    public String cardId;
    public String creator;
    public String descType;
    public String id;
    public String time;
    public String type;
    public String userId;

    public Attendance() {
        cardDesc = "";
        cardId = "";
        creator = "";
        descType = "";
        id = "";
        time = "";
        type = "";
        userId = "";

    }
}
