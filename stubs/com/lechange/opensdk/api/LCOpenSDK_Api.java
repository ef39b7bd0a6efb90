// Stand-in for the Lechange (Dahua) open SDK's API entry (com.lechange.opensdk.api.LCOpenSDK_Api).
// The Lechange cloud can't be had here, so the host it would talk to changes nothing.
package com.lechange.opensdk.api;

public class LCOpenSDK_Api {

    public static void setHost(String host) {
    }
}
