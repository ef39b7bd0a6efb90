// Stand-in for the IM SDK's TIMSoundElem, a voice element (instant messaging; the SDK can't be had
// here). The sound file is kept by the in-memory service when the message is sent.
package com.tencent.imsdk;

import java.io.File;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;
    String uuid = "";
    long dataSize;
    File stored;

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    /** Copies the sound to path; the callback comes on the main thread. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        File src = stored != null ? stored : new File(this.path);
        IMStandIn.copyOut(src, path, cb);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
