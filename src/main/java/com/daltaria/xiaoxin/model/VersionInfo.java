/*
 * Carries update metadata: a version number, a download URL, an APK file name, a minimum version
 * and a description, all strings defaulting to empty. The fields are public and also have plain
 * getter and setter pairs, so callers may use either. The setters store whatever they receive,
 * including null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    public String versionNumber = "";

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String versionUrl = "";

    public String apkName = "";

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * Kept as a string like versionNumber, so any comparison between the two is left to callers.
     */
    public String minVersion = "";

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String desc = "";


}
