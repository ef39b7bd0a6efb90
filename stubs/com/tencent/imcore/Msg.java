// Stand-in for the IM core's Msg, the low-level side of a TIMMessage (instant messaging; the SDK
// can't be had here). Only its priority is kept.
package com.tencent.imcore;

public class Msg {
    private MsgPriority priority = MsgPriority.MsgPriorityNormal;

    public void setPriority(MsgPriority priority) {
        this.priority = priority;
    }

    public MsgPriority priority() {
        return priority;
    }
}
