// Stand-in for the object-storage SDK's PutObjectResult (COS v4; the SDK can't be had here). The
// URLs are where the server stand-in serves the kept file: <xiaoxin.server>files/cos/<path>.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String access_url;
    public String resource_path;
    public String url;
    public String source_url;
}
