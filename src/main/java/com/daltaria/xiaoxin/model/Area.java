/*
 * Serializable area record of province, pinyin, letter, name, hot-city and parent-city fields; the
 * no-argument constructor gives every string an empty value and isHotCity zero, so readers never
 * meet null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Area implements Serializable {
    public String provinceUuid;
    public String provinceName;
    public String pinyin;
    public String firstLetter;
    public String areaName;
    public String id;
    public int isHotCity;
    public String parentCityName;
    public String parentCityId;

    public Area(){
        provinceUuid        ="";
        provinceName        ="";
        pinyin              ="";
        firstLetter         ="";
        areaName            ="";
        id                  ="";
        parentCityName      ="";
        parentCityId        ="";
        isHotCity           =0;

    }
}
