/*
 * Refreshes two locally stored lists when it receives the com.ModifyInfosBroadcastReceiver action:
 * the user's friend contacts and the subscribed online-school entries. Each refresh checks
 * connectivity, fills uid and token headers, and posts a JSON body. On success it merges the
 * server data with rows already in the local database and then replaces those rows. The
 * online-school refresh also updates Global.onlinecount and broadcasts so unread badges can
 * redraw.
 */
package com.daltaria.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息广播接收者
 */
public class ModifyInfosBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared by both requests and cleared and refilled before each one; the two requests use
     * different header key spellings.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; contacts are requested before online schools.
        if(intent.getAction().equals("com.ModifyInfosBroadcastReceiver")){
            getList(context);
            getOnlineSchool(context);
        }
    }

    private void getOnlineSchool(final Context context) {

        if (NetworkUtils.isNetworkAvailable(context)) {
            final String uid = UserPreference.getInstance(context).getUid();
            String token = UserPreference.getInstance(context).getToken();
            String url = Global.BoBoApi + "v1/searchPage";
            if (!header.isEmpty()) header.clear();
            header.put("uid", uid);
            header.put("accesstoken", token);

            JSONObject jsonObject = new JSONObject();
            try {
                // The body asks the search endpoint for the subscribed entries only.
                jsonObject.put("key", "subscribe");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(final String result) {
                            // Parsing and database work run on a new thread instead of the
                            // callback thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    ArrayList<OnlineSchool> onlineSchools = (ArrayList) JsonUtil.getSchoolArticle(result, true, false, true).get("onlineSchools");

                                    ArrayList<OnlineSchool> users_ = OnlineSchoolManager.getInstance(context).getAllOnlineSchool(uid);
                                    // Each stored school copies its msgNum and s_create_time onto
                                    // the fresh entry with the same p_id, so unread counts survive
                                    // a refresh. For example, if A is stored with msgNum 3 and the
                                    // server returns A and B, the new A keeps 3 and B keeps its
                                    // parsed values.
                                    if (!users_.isEmpty()) {
                                        for (int i = 0; i < users_.size(); i++) {
                                            for (int j = 0; j < onlineSchools.size(); j++) {
                                                if (users_.get(i).p_id.equals(onlineSchools.get(j).p_id)) {
                                                    onlineSchools.get(j).msgNum = users_.get(i).msgNum;
                                                    onlineSchools.get(j).s_create_time = users_.get(i).s_create_time;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Delete then insert replaces the whole set for this uid, so
                                    // schools the server no longer returns are dropped.
                                    OnlineSchoolManager.getInstance(context).deleteAllOnlineSchool(uid);
                                    OnlineSchoolManager.getInstance(context).insertAllOnlineSchool(onlineSchools, uid);
                                    // The count is read back from the database after the insert,
                                    // so the badge matches what was stored.
                                    Global.onlinecount = OnlineSchoolManager.getInstance(context).getCount(uid);
                                    Intent intent = new Intent("com.juzi.exiaoxin.allred");
                                    context.sendBroadcast(intent);
                                }
                            }.start();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        } else {
            // Only this request warns when offline; getList does nothing in that case.
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * Asks only for changes: the body carries every known friend uid and the time of the last
     * sync.
     */
    private void getList(final Context context) {

        if (NetworkUtils.isNetworkAvailable(context)) {

            final String uid = UserPreference.getInstance(context).getUid();
            String token = UserPreference.getInstance(context).getToken();
            String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";

            /**
             * 获取好友的uid串
             */
            String friendsuids = UserPreference.getInstance(context).getFriendUids();
            // The stored string is semicolon-separated, and each piece becomes one element of
            // friendIds.
            String[] array = friendsuids.split(";");
            if (array.length == 0) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < array.length; i++) {
                jsonArray.put(array[i]);
            }

            try {
                jsonObject.put("friendIds", jsonArray);
                // The time stored by the previous successful sync, which is replaced at the end of
                // onSuccess.
                jsonObject.put("updateTime", UserPreference.getInstance(context).getFriendsTimeNow());
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }

            if (!header.isEmpty()) header.clear();
            header.put("Source", "102");
            header.put("AccessToken", token);
            header.put("Uid", uid);

            NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(final String result) {

                            try {
                                // An empty or digits-only reply is treated as no data, and local
                                // contacts stay untouched.
                                if (TextUtils.isEmpty(result) || TextUtils.isDigitsOnly(result)) {
                                    return;
                                }
                                ArrayList<User> users = JsonUtil.getContactJson(result);

                                if (!users.isEmpty()) {
                                    // The next sync time comes from the first returned user only.
                                    UserPreference.getInstance(context).storeFriendsTimeNow(users.get(0).friendsTimeNows);

                                    // Each returned user replaces the stored contact with the same
                                    // userId in place: it is inserted at j and the old entry,
                                    // shifted to j+1, is removed. Local A, B, C with B returned
                                    // becomes A, B', C. Returned users not found locally are not
                                    // added.
                                    ArrayList<User> users_ = UserInfoManager.getInstance(context).getAllContactsList(uid, "2");
                                    for (int i = 0; i < users.size(); i++) {
                                        for (int j = 0; j < users_.size(); j++) {
                                            if (users.get(i).userId.equals(users_.get(j).userId)) {
                                                users_.add(j, users.get(i));
                                                users_.remove(j + 1);
                                                break;
                                            }
                                        }
                                    }

                                    // Type "2" rows for this uid are replaced by the merged list.
                                    UserInfoManager.getInstance(context).deleteAllUser(uid, "2");
                                    UserInfoManager.getInstance(context).insertAllContact(users_, uid, "2");
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed request only logs; stored contacts and the sync time stay
                            // unchanged.
                            CommonTools.outputError(ex);
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }


}
