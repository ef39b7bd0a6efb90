/*
 * Serializable per-class attendance breakdown made of five AttendanceInfo lists and a boolean
 * array, all created empty in the constructor.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassAttendanceDetail implements Serializable{
    public ArrayList<AttendanceInfo> all;
    public ArrayList<AttendanceInfo> valid;
    public ArrayList<AttendanceInfo> notfind;
    public ArrayList<AttendanceInfo> late;
    public ArrayList<AttendanceInfo> tardy;
    public boolean[] hasGetData;


    public ClassAttendanceDetail() {
        all = new ArrayList<>();
        valid = new ArrayList<>();
        notfind = new ArrayList<>();
        late = new ArrayList<>();
        tardy = new ArrayList<>();
        // The length of this array, five, equals the number of lists above, and each slot starts
        // false.
        hasGetData = new boolean[5];
    }
}
