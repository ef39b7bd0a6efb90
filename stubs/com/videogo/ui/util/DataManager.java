// Stand-in for the EZVIZ demo's in-memory store of device verify codes (com.videogo.ui.util.DataManager).
package com.videogo.ui.util;

import java.util.HashMap;
import java.util.Map;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    private final Map<String, String> verifyCodes = new HashMap<>();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getDeviceSerialVerifyCode(String deviceSerial) {
        return verifyCodes.get(deviceSerial);
    }

    /** A null code forgets the device's code. */
    public synchronized void setDeviceSerialVerifyCode(String deviceSerial, String verifyCode) {
        if (verifyCode == null) {
            verifyCodes.remove(deviceSerial);
        } else {
            verifyCodes.put(deviceSerial, verifyCode);
        }
    }
}
