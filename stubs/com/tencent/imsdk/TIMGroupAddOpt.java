// Stand-in for the IM SDK's TIMGroupAddOpt (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMGroupAddOpt {
    TIM_GROUP_ADD_FORBID, TIM_GROUP_ADD_AUTH, TIM_GROUP_ADD_ANY
}
