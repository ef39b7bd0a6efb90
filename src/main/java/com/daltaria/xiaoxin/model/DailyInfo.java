/*
 * Bean of eleven string fields, each with a setter and a getter that store or return the value
 * unchanged. Nothing is initialised, so every getter returns null until its setter runs. The
 * fields are also public, so code may write them directly without going through the setters.
 */
package com.daltaria.xiaoxin.model;

public class DailyInfo {

    /**
     * The public fields and the accessors share the same storage, so a direct write shows up
     * through the matching getter.
     */
    public String p_id;
    public String s_author;
    public String s_browseTime;
    public String s_content;
    public String s_createUuid;
    public String s_createtime;
    public String s_dailyType;
    public String s_isDel;
    /**
     * s_picUrl and s_picUrl2 are independent fields; setting one leaves the other as it was.
     */
    public String s_picUrl;
    public String s_picUrl2;
    public String s_updateTime;

    /**
     * The setters do no checking or trimming, so null or empty input is stored exactly as given.
     */
    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public void setS_author(String s_author) {
        this.s_author = s_author;
    }

    public void setS_browseTime(String s_browseTime) {
        this.s_browseTime = s_browseTime;
    }

    public void setS_content(String s_content) {
        this.s_content = s_content;
    }

    public void setS_createUuid(String s_createUuid) {
        this.s_createUuid = s_createUuid;
    }

    public void setS_createtime(String s_createtime) {
        this.s_createtime = s_createtime;
    }

    public void setS_dailyType(String s_dailyType) {
        this.s_dailyType = s_dailyType;
    }

    public void setS_isDel(String s_isDel) {
        this.s_isDel = s_isDel;
    }

    public void setS_picUrl(String s_picUrl) {
        this.s_picUrl = s_picUrl;
    }

    public void setS_picUrl2(String s_picUrl2) {
        this.s_picUrl2 = s_picUrl2;
    }

    public void setS_updateTime(String s_updateTime) {
        this.s_updateTime = s_updateTime;
    }

    public String getP_id() {
        return p_id;
    }

    public String getS_author() {
        return s_author;
    }

    public String getS_browseTime() {
        return s_browseTime;
    }

    public String getS_content() {
        return s_content;
    }

    public String getS_createUuid() {
        return s_createUuid;
    }

    public String getS_createtime() {
        return s_createtime;
    }

    public String getS_dailyType() {
        return s_dailyType;
    }

    public String getS_isDel() {
        return s_isDel;
    }

    public String getS_picUrl() {
        return s_picUrl;
    }

    public String getS_picUrl2() {
        return s_picUrl2;
    }

    public String getS_updateTime() {
        return s_updateTime;
    }
}
