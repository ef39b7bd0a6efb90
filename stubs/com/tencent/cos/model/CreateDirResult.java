// Stand-in for the object-storage SDK's CreateDirResult (COS v4; the SDK can't be had here).
package com.tencent.cos.model;

public class CreateDirResult extends COSResult {
    public String resource_path;
}
