/*
 * Serializable bundle of new and updated ClassDynamic lists plus an updateTime string, all
 * initialised empty so none is null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassDynamicAll implements Serializable {
    public ArrayList<ClassDynamic> classDynamicsNew;
    public ArrayList<ClassDynamic> classDynamicsUpdate;
    public String updateTime;

    public ClassDynamicAll() {
        classDynamicsNew = new ArrayList<>();
        classDynamicsUpdate = new ArrayList<>();
        updateTime = "";

    }
}
