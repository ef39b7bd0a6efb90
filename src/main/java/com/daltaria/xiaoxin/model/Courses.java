/*
 * Serializable course entry; isSelected starts false while nameId and name stay null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Courses implements Serializable{
    public String nameId;
    public String name;
    public boolean isSelected;

    public Courses() {
        isSelected = false;
    }
}
