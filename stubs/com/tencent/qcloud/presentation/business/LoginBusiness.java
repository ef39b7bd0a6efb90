// Stand-in for the IM demo layer's LoginBusiness (instant messaging; the SDK can't be had here).
package com.tencent.qcloud.presentation.business;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

public class LoginBusiness {
    public static void logout(TIMCallBack cb) {
        TIMManager.getInstance().logout(cb);
    }
}
