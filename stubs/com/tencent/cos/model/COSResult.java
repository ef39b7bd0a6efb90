// Stand-in for the object-storage SDK's COSResult (COS v4; the SDK can't be had here): code 0 is
// success, others an error with msg.
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
