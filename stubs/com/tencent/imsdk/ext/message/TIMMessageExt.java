// Stand-in for the IM SDK's TIMMessageExt (instant messaging; the SDK can't be had here).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    /** True when locator names this message (same unique id and sender). */
    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && msg != null && locator.getUniqueId() == msg.getMsgUniqueId()
                && locator.getSender().equals(msg.getSender());
    }

    /** Deletes the message from its conversation; its status becomes HasDeleted. */
    public boolean remove() {
        return IMStandIn.removeMessage(msg);
    }
}
