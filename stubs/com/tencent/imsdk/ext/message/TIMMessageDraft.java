// Stand-in for the IM SDK's TIMMessageDraft, a conversation's unsent draft (instant messaging;
// the SDK can't be had here).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMElem;

import java.util.ArrayList;
import java.util.List;

public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<TIMElem>();
    private byte[] userDefinedData;
    private long timestamp = System.currentTimeMillis() / 1000;

    public void addElem(TIMElem elem) {
        if (elem != null) {
            elems.add(elem);
        }
    }

    public List<TIMElem> getElems() {
        return elems;
    }

    public void setUserDefinedData(byte[] data) {
        userDefinedData = data;
    }

    /** The app's own bytes kept with the draft; null if none. */
    public byte[] getUserDefinedData() {
        return userDefinedData;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Unix seconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
