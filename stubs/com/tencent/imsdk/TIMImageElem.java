// Stand-in for the IM SDK's TIMImageElem, a picture element (instant messaging; the SDK can't be
// had here). Its image list is filled when the message is sent (Original, Large, Thumb).
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path = "";
    final ArrayList<TIMImage> images = new ArrayList<TIMImage>();

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<TIMImage> getImageList() {
        return new ArrayList<TIMImage>(images);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
