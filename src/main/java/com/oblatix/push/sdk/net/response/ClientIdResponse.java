package com.oblatix.push.sdk.net.response;

/**
 * Holds the clientId and mqtts values parsed from the "data" object.
 */
public class ClientIdResponse {
    private String clientId;
    private String mqtts;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMqtts() {
        return mqtts;
    }

    public void setMqtts(String mqtts) {
        this.mqtts = mqtts;
    }
}
