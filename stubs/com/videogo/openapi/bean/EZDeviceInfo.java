// Stand-in for an EZVIZ device description (com.videogo.openapi.bean.EZDeviceInfo).
// The app builds it itself from its own device list; nothing tells of pan-tilt, zoom or
// encryption, so those are off.
package com.videogo.openapi.bean;

public class EZDeviceInfo {
    private String deviceSerial;
    private String deviceName;
    private int status;
    private int isEncrypt;
    private boolean supportPTZ;
    private boolean supportZoom;

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** 1: online. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public boolean isSupportZoom() {
        return supportZoom;
    }
}
