/*
 * Serializable container holding an ArrayMap from strings to integers, a list of mixed objects and
 * a hot-city Area list, all created empty.
 */
package com.daltaria.xiaoxin.model;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaMap implements Serializable {
    public ArrayMap<String, Integer> map = new ArrayMap<>();
    public ArrayList<Object> datas = new ArrayList<>();

    public ArrayList<Area> hotCity = new ArrayList<>();

    public AreaMap() {
    }
}
