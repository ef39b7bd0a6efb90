// Stand-in for the object-storage SDK's PutObjectRequest (COS v4; the SDK can't be had here): a
// local file to upload. insertOnly "1" refuses to overwrite an existing object, "0" overwrites.
// The slice settings are kept only (the copy is local).
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class PutObjectRequest extends COSRequest {
    private String srcPath;
    private String insertOnly = "1";
    private String sha;
    private boolean sliceFlag;
    private int sliceSize;
    private IUploadTaskListener listener;

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setInsertOnly(String insertOnly) {
        this.insertOnly = insertOnly;
    }

    public String getInsertOnly() {
        return insertOnly;
    }

    /** Works out the SHA-1 of the source file (hex); getsha() then answers it. */
    public void checkSha() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(srcPath);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            sha = sb.toString();
        } catch (Exception e) {
            sha = null;
        }
    }

    public String getsha() {
        return sha;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public void setSliceFlag(boolean sliceFlag) {
        this.sliceFlag = sliceFlag;
    }

    public void setSlice_size(int sliceSize) {
        this.sliceSize = sliceSize;
    }

    public void setListener(IUploadTaskListener listener) {
        this.listener = listener;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
