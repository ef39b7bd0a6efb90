// Stand-in for the IM SDK's TIMMessageOfflinePushSettings (instant messaging; the SDK can't be had
// here). Offline push is not served; the settings are only kept on the message.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    private byte[] ext;
    private String descr;

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getDescr() {
        return descr;
    }

    TIMMessageOfflinePushSettings copy() {
        TIMMessageOfflinePushSettings s = new TIMMessageOfflinePushSettings();
        s.ext = ext == null ? null : ext.clone();
        s.descr = descr;
        return s;
    }
}
