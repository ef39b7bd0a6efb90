/*
 * Serializable record of an installable app listing, with id, name, description, images, download
 * count, size, version, update time, APK URL, compatibility, package name and developers. Strings
 * start null and ints start at zero.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Watch implements Serializable {
    public int watchId;
    public String watchName;
    public String watchContent;
    public String logoPic;
    public String watchImg;
    public int downloadNum;
    public String size;
    public String versionNumber;
    public String updateTime;
    public String apkUrl;
    public String compatibility;
    public String packageName;
    public String developers;
}
