/*
 * Student binding record that can hold a nested list of further records and orders itself by
 * stuName.
 */
package com.daltaria.xiaoxin.model;

import java.util.ArrayList;
import java.util.List;

public class ChildBoundsInfo implements Comparable<ChildBoundsInfo>{
    public String stuName;
    public String remark;
    public String cardId;
    public String id;
    public List <ChildBoundsInfo> list;

    public ChildBoundsInfo() {
        stuName = "";
        remark = "";
        cardId = "";
        id = "";
        list = new ArrayList<>();
    }

    /**
     * Maps String.compareTo on stuName to -1, 0 or 1. For example, "Li" against "Wang" compares
     * 'L' with 'W' and gives -1, so sorting puts names in ascending char order. The constructor
     * sets stuName to empty, which keeps the comparison from meeting null.
     */
    @Override
    public int compareTo(ChildBoundsInfo o) {
        int flag = 0;
        if (this.stuName.compareTo(o.stuName) > 0){
            flag = 1;
        } else if (this.stuName.compareTo(o.stuName) == 0) {
            flag = 0;
        } else if (this.stuName.compareTo(o.stuName) < 0){
            flag = -1;
        }

        return flag;
    }
}
