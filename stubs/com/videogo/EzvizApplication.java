// Stand-in for the EZVIZ (Ys7) camera SDK's application holder (com.videogo.EzvizApplication).
package com.videogo;

import com.videogo.openapi.EZOpenSDK;

public class EzvizApplication {

    public static EZOpenSDK getOpenSDK() {
        return EZOpenSDK.getInstance();
    }
}
