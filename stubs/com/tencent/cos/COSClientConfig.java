// Stand-in for the object-storage SDK's COSClientConfig (COS v4; the SDK can't be had here). The
// region is kept only; storage is local (COSClient).
package com.tencent.cos;

public class COSClientConfig {
    private String endPoint = "gz";

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }
}
