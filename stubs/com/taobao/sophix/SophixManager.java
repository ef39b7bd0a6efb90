// Stand-in for Alibaba's Sophix hot fix SDK (com.taobao.sophix.SophixManager).
// Hot fix patches come from Alibaba's patch service, which can't be had here: the settings are
// taken, initializing loads nothing, and a query never finds a patch, so the app always runs the
// code it was built with.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    /** Devices of this model (at or below this SDK level) would be left unpatched; no patch is loaded anyway. */
    public SophixManager setUnsupportedModel(String model, int sdkVersion) {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        return this;
    }

    public void initialize() {
    }

    /** There is no patch service: no patch is found and nothing is loaded. */
    public void queryAndLoadNewPatch() {
    }
}
