/*
 * Fetches system parameters from api/v2/sysParam each time the service handles an intent, and sets
 * Global.isDNSOpen from the parameter with id 900001. onHandleIntent runs on the IntentService
 * worker thread and starts the request; the result is handled in the NetConnectTools callback.
 */
package com.daltaria.xiaoxin.fragment;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Setting;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.NetConnectTools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingService extends IntentService {

    public SettingService() {
        // Name given to the IntentService worker thread.
        super("com.daltaria.settingservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // No parameters are sent, and the extras of the incoming intent are ignored.
        NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/sysParam", null, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // If the response has no "data" array, jarr is null and jarr.toString()
                        // throws. The catch below prints the stack trace and Global stays
                        // unchanged.
                        JSONArray jarr = jobj.optJSONArray("data");
                        Gson gson = new Gson();
                        List<Setting> settings = gson.fromJson(jarr.toString(), new TypeToken<List<Setting>>() {
                        }.getType());
                        // Only p_id 900001 counts. An s_value of "0" sets isDNSOpen false, "1"
                        // sets it true, and any other value leaves the flag as it was. If several
                        // entries share that id, the last one that matches wins.
                        for (Setting setting : settings) {
                            if ("900001".equals(setting.p_id)) {//域名是否同意关闭
                                if ("0".equals(setting.s_value)) {// 0完全开启
                                    Global.isDNSOpen = false;
                                } else if ("1".equals(setting.s_value)) {// 1关闭
                                    Global.isDNSOpen = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged, and isDNSOpen keeps its previous value.
                CommonTools.outputError(ex);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
