// Stand-in for the IM SDK's TIMImage, one size of a sent picture (instant messaging; the SDK can't
// be had here). The picture is kept by the in-memory service in its file folder; getUrl() is its
// address on the server stand-in.
package com.tencent.imsdk;

import java.io.File;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String url;
    private final long size;
    private final long width;
    private final long height;
    private final File stored;

    TIMImage(TIMImageType type, String uuid, String url, long size, long width, long height, File stored) {
        this.type = type;
        this.uuid = uuid;
        this.url = url;
        this.size = size;
        this.width = width;
        this.height = height;
        this.stored = stored;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    /** Copies the picture to path; the callback comes on the main thread. */
    public void getImage(String path, TIMCallBack cb) {
        IMStandIn.copyOut(stored, path, cb);
    }
}
