// Stand-in for an EZVIZ camera (channel) description (com.videogo.openapi.bean.EZCameraInfo).
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

public class EZCameraInfo {
    private String deviceSerial;
    private int cameraNo;
    private String cameraName;
    private String cameraCover;
    private int isShared;
    private EZConstants.EZVideoLevel videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCameraCover(String cameraCover) {
        this.cameraCover = cameraCover;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public EZConstants.EZVideoLevel getVideoLevel() {
        return videoLevel;
    }

    /** The level number, as EZConstants.EZVideoLevel.getVideoLevel() gives it. */
    public void setVideoLevel(int videoLevel) {
        this.videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
        for (EZConstants.EZVideoLevel level : EZConstants.EZVideoLevel.values()) {
            if (level.getVideoLevel() == videoLevel) {
                this.videoLevel = level;
            }
        }
    }
}
