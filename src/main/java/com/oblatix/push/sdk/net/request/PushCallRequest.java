package com.oblatix.push.sdk.net.request;

import java.util.HashMap;
import java.util.Map;

public class PushCallRequest {
    private String appKey;
    private String clientId;
    private String call;

    public PushCallRequest() {
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Form fields for the call request; unset values appear as "null" in the post body.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("appKey", getAppKey());
        map.put("clientId", getClientId());
        map.put("call", getCall());
        return map;
    }
}
