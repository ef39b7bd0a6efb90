package com.oblatix.push.sdk;

/**
 * Receives the client id the push SDK obtains, passed as a plain string.
 */
public interface ClientIdCallBack {
    void clientId(String clientId);
}
