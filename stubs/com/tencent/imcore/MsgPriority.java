// Stand-in for the IM core's MsgPriority (instant messaging; the SDK can't be had here).
package com.tencent.imcore;

public enum MsgPriority {
    MsgPriorityHigh, MsgPriorityNormal, MsgPriorityLow
}
