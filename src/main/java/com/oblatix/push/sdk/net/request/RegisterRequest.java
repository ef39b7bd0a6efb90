package com.oblatix.push.sdk.net.request;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest {
    private String appKey;
    private String token;
    private String mac;
    private String clientType;
    private String version;

    /**
     * Null fields are still put into the map and become the text "null" in the HttpConnection post
     * body.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("appKey", appKey);
        map.put("token", token);
        map.put("clientType", clientType);
        map.put("mac", mac);
        map.put("version", version);
        return map;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
