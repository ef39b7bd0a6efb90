package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Context;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;

import java.util.List;

/**
 * 对象存储的上传配置, shared by the whole app: one COSClient, the bucket, the request signature,
 * and the current request's object path (fileId) and local file (srcPath). The callers set fileId
 * and srcPath before each request and read them back when they build it. No secret is kept here:
 * the signature is left empty.
 */
public class BizServer {
    private static final String APPID = "xiaoxin";
    private static final String BUCKET = "xiaoxin";
    private static final String PERSISTENCE_ID = "xiaoxin_cos";

    private static BizServer instance;

    private final COSClient cosClient;
    /**
     * fileId and srcPath are shared by every caller, so only one request may be prepared at a
     * time; a second caller overwrites the first one's values.
     */
    private String fileId;
    private String srcPath;
    private String sign = "";
    private boolean checkSha = false;
    private List<String> listPath;

    private BizServer(Context context) {
        COSClientConfig config = new COSClientConfig();
        cosClient = new COSClient(context, APPID, config, PERSISTENCE_ID);
    }

    /**
     * Synchronized so two threads cannot create two clients. Only the first call's context is
     * used; contexts passed later are ignored.
     */
    public static synchronized BizServer getInstance(Context context) {
        if (instance == null) {
            instance = new BizServer(context);
        }
        return instance;
    }

    public COSClient getCOSClient() {
        return cosClient;
    }

    public String getBucket() {
        return BUCKET;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Whether uploads send the file's SHA; they do not.
     */
    public boolean getCheckSha() {
        return checkSha;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setListPath(List<String> listPath) {
        this.listPath = listPath;
    }
}
