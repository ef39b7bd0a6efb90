package com.oblatix.push.sdk.net;

import android.text.TextUtils;

import com.oblatix.push.sdk.net.response.ClientIdResponse;

import org.json.JSONObject;

public class ResponseParser {
    public static boolean isSuccess(JSONObject response) {
        boolean isSuccess = false;
        if (response != null) {
            // optInt yields 0 when "status" is missing, so only an explicit 200 counts as success.
            int result = response.optInt("status");
            if (result == 200)
                isSuccess = true;
        }
        return isSuccess;
    }

    public static ClientIdResponse parseClientId(JSONObject response) {
        String clientId = null;
        JSONObject dataObj = response != null ? response.optJSONObject("data") : null;
        String mqtts = null;
        if (dataObj != null) {
            clientId = dataObj.optString("clientId");
            mqtts = dataObj.optString("mqtts");
        }
        ClientIdResponse response1 = null;
        // Null unless both clientId and mqtts are non-empty; optString returns "" for absent keys.
        if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(mqtts)) {
            response1 = new ClientIdResponse();
            response1.setClientId(clientId);
            response1.setMqtts(mqtts);
        }
        return response1;
    }
}
