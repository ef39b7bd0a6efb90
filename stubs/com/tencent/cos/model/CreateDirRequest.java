// Stand-in for the object-storage SDK's CreateDirRequest (COS v4; the SDK can't be had here).
package com.tencent.cos.model;

import com.tencent.cos.task.listener.ICmdTaskListener;

public class CreateDirRequest extends COSRequest {
    private ICmdTaskListener listener;

    public void setListener(ICmdTaskListener listener) {
        this.listener = listener;
    }

    public ICmdTaskListener getListener() {
        return listener;
    }
}
