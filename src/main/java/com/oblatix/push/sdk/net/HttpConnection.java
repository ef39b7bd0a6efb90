package com.oblatix.push.sdk.net;

import android.text.TextUtils;

import com.oblatix.push.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
    public static String baseUrl = "https://bpush.ys7.com";

    public static JSONObject post(String path, Map params, String token) {
        Logger.log("httpconnection", "url  = " + path);
        JSONObject resultObj = null;
        // Returns null for an empty path; callers must handle null as failure.
        if (TextUtils.isEmpty(path)) return resultObj;  //地址为空，直接返回
        StringBuffer sb = new StringBuffer();
        URL url = null;
        try {
            // path is appended directly to baseUrl, so it must begin with "/".
            url = new URL(baseUrl + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return resultObj;
        }
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> entrys = params.entrySet();
            for (Map.Entry entry : entrys) {
                // Keys and values are joined without URL encoding; a value containing "&" or "="
                // would break the form body.
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            if (sb.length() > 0) {
                // Drops the trailing "&" left by the loop.
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        StringBuffer responseResult = new StringBuffer();
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", token);
            }
            // sb is empty when params is null or empty, so an empty body is then sent.
            connection.setRequestProperty("Content-Length", String.valueOf(sb.length()));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30 * 1000);
            connection.setDoOutput(true);
            PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
            printWriter.write(sb.toString());
            printWriter.flush();
            // Response lines are joined without newlines before JSON parsing.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String s;
            while ((s = br.readLine()) != null) {
                responseResult.append(s);
            }
            Logger.log("httpconnection", "responseResult  = " + responseResult.toString());
            try {
                resultObj = new JSONObject(responseResult.toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null on network error or non-JSON response.
        return resultObj;
    }
}
