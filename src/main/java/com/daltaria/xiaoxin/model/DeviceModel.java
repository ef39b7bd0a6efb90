/*
 * Device record of package-private string fields reached through plain getters and setters. The
 * constructor blanks the channel, NVR code, NVR number and state fields, and ischecked starts as
 * "0". s_manu_factory, s_angle_view and s_video_code have no initialiser and stay null until set.
 * The fields are not public, so code outside this package must use the accessors.
 */
package com.daltaria.xiaoxin.model;

public class DeviceModel {

    String s_manu_factory;

    public String getS_manu_factory() {
        return s_manu_factory;
    }

    public void setS_manu_factory(String s_manu_factory) {
        this.s_manu_factory = s_manu_factory;
    }

    public String getS_angle_view() {
        return s_angle_view;
    }

    public void setS_angle_view(String s_angle_view) {
        this.s_angle_view = s_angle_view;
    }

    public String getS_video_code() {
        return s_video_code;
    }

    public void setS_video_code(String s_video_code) {
        this.s_video_code = s_video_code;
    }

    /**
     * These are declared after the accessors that use them; in Java the order of field
     * declarations does not affect this, so they still back the getters above.
     */
    String s_angle_view;
    String s_video_code;

    /**
     * The check state is held as a string that starts at "0"; the setter stores any string
     * unchanged, so callers decide which values mean checked.
     */
    String ischecked = "0";

    public String getIschecked() {
        return ischecked;
    }

    public void setIschecked(String ischecked) {
        this.ischecked = ischecked;
    }

    //通道号
    String s_channel_number;
    //nvr硬件编码
    String s_nvr_code;

    String s_nvr_number;
    //设备状态
    String s_state;

    public DeviceModel() {
        s_channel_number = "";
        s_nvr_code = "";
        s_nvr_number = "";
        s_state = "";
    }

    public String getS_channel_number() {
        return s_channel_number;
    }

    public void setS_channel_number(String s_channel_number) {
        this.s_channel_number = s_channel_number;
    }

    public String getS_nvr_code() {
        return s_nvr_code;
    }

    public void setS_nvr_code(String s_nvr_code) {
        this.s_nvr_code = s_nvr_code;
    }

    public String getS_nvr_number() {
        return s_nvr_number;
    }

    public void setS_nvr_number(String s_nvr_number) {
        this.s_nvr_number = s_nvr_number;
    }

    public String getS_state() {
        return s_state;
    }

    public void setS_state(String s_state) {
        this.s_state = s_state;
    }
}
