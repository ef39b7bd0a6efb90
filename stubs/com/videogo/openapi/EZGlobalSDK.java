// Stand-in for the EZVIZ SDK for accounts outside mainland China (com.videogo.openapi.EZGlobalSDK).
// The EZVIZ cloud can't be had here: asking for its service areas fails, and there is no sign-in page.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAreaInfo;

import java.util.List;

public class EZGlobalSDK {
    private static final EZGlobalSDK INSTANCE = new EZGlobalSDK();

    private EZGlobalSDK() {
    }

    public static EZGlobalSDK getInstance() {
        return INSTANCE;
    }

    public List<EZAreaInfo> getAreaList() throws BaseException {
        throw new BaseException("the EZVIZ area service is not available", 0);
    }

    public void openLoginPage(int areaId) {
    }
}
