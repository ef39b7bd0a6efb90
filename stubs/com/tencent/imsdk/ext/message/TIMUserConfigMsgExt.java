// Stand-in for the IM SDK's TIMUserConfigMsgExt: message settings on a TIMUserConfig (instant
// messaging; the SDK can't be had here). Recent-contact and auto-report switches are kept only.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt {
    private final TIMUserConfig config;
    private boolean recentContact = true;
    private boolean autoReport = true;

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        this.config = config;
    }

    public TIMUserConfigMsgExt enableRecentContact(boolean enable) {
        recentContact = enable;
        return this;
    }

    public TIMUserConfigMsgExt enableAutoReport(boolean enable) {
        autoReport = enable;
        return this;
    }

    public TIMUserConfigMsgExt setMessageRevokedListener(TIMMessageRevokedListener listener) {
        config.setMessageRevokedListener(listener);
        return this;
    }
}
