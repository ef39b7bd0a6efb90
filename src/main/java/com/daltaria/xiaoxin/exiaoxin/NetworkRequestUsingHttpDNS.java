package com.daltaria.xiaoxin.exiaoxin;

import android.content.Context;
import android.util.Log;

import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;

import java.net.InetAddress;
import java.net.URL;

/**
 * 预先解析服务器的主机名。
 * <p>
 * 没有 HttpDNS 服务可用：用系统的域名解析在后台解析一次接口服务器的主机，之后的请求直接用系统解析的结果。
 */
public class NetworkRequestUsingHttpDNS {

    private static final String TAG = "NetworkRequestUsingHttpDNS";

    public static void setPreResolveHosts(Context context) {
        if (!Global.isDNSOpen) {
            return;
        }
        ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress.getAllByName(new URL(Global.UrlApi).getHost());
                } catch (Exception e) {
                    Log.w(TAG, "pre-resolve failed: " + e);
                }
            }
        });
    }
}
