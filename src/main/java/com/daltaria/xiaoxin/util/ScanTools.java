package com.daltaria.xiaoxin.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.service.main.EXueSafety;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

import java.util.HashMap;

/**
 * 扫一扫之后的处理：扫描界面（CaptureActivity）把扫到的文字和打开它的界面（extra wherefrom）交到这里。
 * 添加朋友（AddFriendsActivity）扫到好友名片 {"type":"1","id":手机号}（MyQRActivity 生成）时，同按手机号搜索：
 * 是好友进个人详情页，不是好友进添加页；服务页（ServiceFragment）扫到学堂的 {"id","type","code","time"} 时进
 * e学安全保护（EXueSafety）。其他内容不处理。
 */
public class ScanTools {

    public static void handle(Activity scanner, String wherefrom, String text) {
        JSONObject code;
        try {
            // Text that is not a JSON object is ignored without any message.
            code = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        // optString also turns a numeric type 1 into "1", so both forms match.
        if ("AddFriendsActivity".equals(wherefrom) && "1".equals(code.optString("type"))) {
            openUser(scanner, code.optString("id"));
        } else if ("ServiceFragment".equals(wherefrom) && code.has("id") && code.has("type") && code.has("code") && code.has("time")) {
            Intent intent = new Intent(scanner, EXueSafety.class);
            for (String key : new String[]{"id", "type", "code", "time"}) {
                intent.putExtra(key, code.optString(key));
            }
            scanner.startActivity(intent);
        }
    }

    private static void openUser(final Activity scanner, String phone) {
        // Read once and captured, so the callback compares against the user who started the
        // request.
        final String uid = UserPreference.getInstance(scanner).getUid();
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("AccessToken", UserPreference.getInstance(scanner).getToken());
        header.put("Uid", uid);
        // The phone goes into the path as is; a missing id gives "" and a path ending in
        // "/friends/".
        NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/users/" + uid + "/friends/" + phone, header, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                HashMap<String, String> hashMap = JsonUtil.getUserId(result);
                String userId = hashMap == null ? null : hashMap.get("userId");
                // A null map or an empty userId both count as no such account.
                if (CommonTools.isEmpty(userId)) {
                    CommonTools.showToast(scanner, "该账号不存在");
                } else if (uid.equals(userId)) {
                    CommonTools.showToast(scanner, "你当前输入的是自己的账号");
                } else if (FriendshipInfo.getInstance().isFriend(userId)) {
                    // ProfileActivity takes the user under "identify", AddFriendActivity under
                    // "id".
                    scanner.startActivity(new Intent(scanner, ProfileActivity.class).putExtra("identify", userId));
                } else {
                    scanner.startActivity(new Intent(scanner, AddFriendActivity.class).putExtra("id", userId));
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                try {
                    // Only this exact server message counts as no such account; any other error,
                    // or a body that is not this JSON, shows the general failure text.
                    if (ex instanceof HttpException && "No valid user was found.".equals(new JSONObject(((HttpException) ex).getResult()).getJSONObject("error").getString("message"))) {
                        CommonTools.showToast(scanner, "该账号不存在");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonTools.showToast(scanner, R.string.fail_to_request);
            }
        });
    }
}
