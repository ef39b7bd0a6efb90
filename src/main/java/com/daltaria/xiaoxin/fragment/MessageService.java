/*
 * Keeps the stored user's instant-messaging session alive as a sticky foreground service.
 * onStartCommand starts a login only when the IM manager reports no logged-in user. getSig then
 * uses a cached signature or fetches one over HTTP, initSDK builds the user configuration with its
 * status, connection and event listeners, and loginIM logs in and then registers manufacturer
 * push. Connection and login state reach the rest of the app only through broadcasts. Forced
 * offline, an expired signature and login error 6208 all go to toLogin, which clears push state
 * and opens the login screen, while update counts incoming friend requests.
 */
package com.daltaria.xiaoxin.fragment;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.huawei.android.pushagent.api.PushManager;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.timmsg.model.UserInfo;
import com.daltaria.xiaoxin.timmsg.utils.PushUtil;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MessageService extends Service implements Observer {

    /**
     * Filled from preferences in onCreate, which runs before any onStartCommand, so getSig always
     * sees it; it keys the cached signature and the HTTP headers.
     */
    private String uid = "";
    /**
     * Reused for every signature request, so it is cleared before each fill to keep keys from a
     * previous request out of the next one.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Retry guard for signature errors in loginIM: 0 lets one refetch happen and sets it to 1; the
     * next signature error resets it to 0 without refetching. A run of failures therefore goes
     * refetch, stop, refetch, stop instead of looping without end.
     */
    private int loginSig = 0;
    @Override
    public void update(Observable o, Object arg) {
        // 新的好友申请：计入好友申请未读数，首页刷新角标
        if (arg instanceof FriendshipEvent.NotifyCmd && ((FriendshipEvent.NotifyCmd) arg).type == FriendshipEvent.NotifyType.ADD_REQ) {
            // data is cast to List, so a notification carrying two requests raises Global.count by
            // 2; a payload that is not a List throws ClassCastException here.
            Global.count += ((List<?>) ((FriendshipEvent.NotifyCmd) arg).data).size();
            sendBroadcast(new Intent("com.exiaoxin.service.middleredpoint"));
        }
    }

    /**
     * Binding is not supported; clients can only start the service, which is how onStartCommand
     * gets its work.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uid = UserPreference.getInstance(MessageService.this).getUid();
        // Registration lasts for the service's lifetime and is undone in onDestroy, which keeps
        // the singleton from holding a destroyed service.
        FriendshipEvent.getInstance().addObserver(this);

    }

    //获取sig
    private void getSig(){
        // The signature is cached per uid, and loginIM clears it on signature errors so that this
        // lookup falls through to the network.
        String sig = UserPreference.getInstance(MessageService.this).getSig(uid);
        System.out.println("===sig===" + (CommonTools.isEmpty(sig) ? "empty" : "present"));
        // The cached path skips the network and goes straight to initSDK with the local uid as the
        // IM id.
        if(!CommonTools.isEmpty(sig)){//sig不为空，登录
            UserInfo.getInstance().setId(uid);
            UserInfo.getInstance().setUserSig(sig);
            initSDK();
        }else {
            try {
                String url = Global.UrlApi + "api/v2/users/sig";
                if (!header.isEmpty()) {
                    header.clear();
                }
                // Source, Uid and AccessToken identify the caller to the signature endpoint.
                header.put("Source", "102");
                header.put("Uid", uid);
                header.put("AccessToken", UserPreference.getInstance(MessageService.this).getToken());
                // The callback runs later, so login continues from inside onSuccess or onError,
                // not after this call returns.
                NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("==result==");

                        try {
                            JSONObject json = new JSONObject(result);
                            JSONObject json1 = json.getJSONObject("data");
                            // The IM id comes from the response's account field, but the signature
                            // is cached under the local uid, the same key getSig reads.
                            UserInfo.getInstance().setId(json1.getString("account"));
                            UserInfo.getInstance().setUserSig(json1.getString("usersig"));
                            UserPreference.getInstance(MessageService.this).storeSig(json1.getString("usersig"),uid);
                            initSDK();
                        } catch (JSONException e) {
                            // A response without data, account or usersig ends the attempt here:
                            // status goes back to 0 and initSDK is not called.
                            UserPreference.getInstance(MessageService.this).storeLoginStatus(0);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("==Throwable==" + ex.getMessage());
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        UserPreference.getInstance(MessageService.this).storeLoginStatus(0);
                        //通知首页界面已断开
                        Intent intent2 = new Intent();
                        intent2.setAction("com.exiaoxin.service.onDisconnected");
                        sendBroadcast(intent2);
                        UserInfo.getInstance().setId(uid);
                        UserInfo.getInstance().setUserSig("");
                        initSDK();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (Exception e) {
                // Covers failures while building the request; login status returns to 0 and no
                // login is attempted.
                UserPreference.getInstance(MessageService.this).storeLoginStatus(0);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only while auto-login is nonzero and sets it to 0 first, so a second trigger (for
     * example forced offline followed by an expired signature) finds 0 and does nothing. Message
     * and type are handed to the login screen.
     */
    private void toLogin(String msg, String type) {
        try {
            if (UserPreference.getInstance(MessageService.this).getAutoLogin() != 0) {
                UserPreference.getInstance(MessageService.this).storeAutoLogin(0);
                UserPreference.getInstance(MessageService.this).storeLoginType("1");

                //清空通知栏通知
                NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Clears every notification the app has posted, so none of the logged-out user's
                // messages stay visible.
                mgr.cancelAll();

                Global.loginid = 2;
                // The steps run in order: clear alias and tags, then null the registration id,
                // then logoutApp.
                PushTools.getInstance(getApplicationContext()).clearAliasAndTags(new PushTools.OnTagsAliasSetupStatusListener() {
                    @Override
                    public void onSuccess() {
                        PushTools.getInstance(getApplicationContext()).updateRegistrationIdToNull(new PushTools.OnOperationCompleteListener() {
                            @Override
                            public void OnFinish(Throwable error) {
                                // The error is ignored, so logout goes ahead whether or not the
                                // registration id update succeeded.
                                logoutApp();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // A failed tag clear takes the same path as success, so the user is always
                        // logged out.
                        onSuccess();
                    }

                    // Push is stopped and app activities are closed before the user id and message
                    // and friend caches are cleared, then the login screen opens with the reason
                    // in its extras.
                    private void logoutApp() {
                        PushTools.getInstance(getApplicationContext()).stopPush();

                        AppManager.getInstance().AppExit(MessageService.this.getApplicationContext());
                        UserInfo.getInstance().setId(null);//清除用户信息
                        MessageEvent.getInstance().clear();
                        FriendshipInfo.getInstance().clearNoGroup();

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("error", msg);
                        bundle.putString("type", type);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context, which has no task of its own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        intent.setClass(MessageService.this, LoginActivity.class);
                        startActivity(intent);
                        //完成广播
                        Intent intent2 = new Intent("com.juzi.exiaoxin.heavencoursefinish");
                        sendBroadcast(intent2);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //初始化
    private void initSDK(){
        // Every listener and event module must be attached before setUserConfig, and setUserConfig
        // must come before loginIM, or the session would run without them.
        TIMUserConfig userConfig = new TIMUserConfig();

        TIMUserConfigMsgExt timUserConfigMsgExt = new TIMUserConfigMsgExt(userConfig);
        timUserConfigMsgExt.enableRecentContact(false);
        //auto report
        timUserConfigMsgExt.enableAutoReport(false);
        //register for user status
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                LogUtil.e("===onForceOffline===, 被其他终端踢下线");
                // Forced offline and an expired signature show the same message and type "1" on
                // the login screen.
                toLogin("您的账号于另一台手机上登录", "1");
            }

            @Override
            public void onUserSigExpired() {
                //票据过期，需要重新登录
                toLogin("您的账号于另一台手机上登录", "1");

            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                //连接建立
                LogUtil.e("onConnected");
                Intent intent = new Intent();
                intent.setAction("com.exiaoxin.service.onConnected");
                // Pairs with the onDisconnected broadcast so screens can show connection state.
                sendBroadcast(intent);

            }

            @Override
            public void onDisconnected(int code, String desc) {
                //连接断开
                LogUtil.e("===onDisconnected===" + "code=" + code + ";desc=" + desc);

                //通知首页界面已断开
                Intent intent2 = new Intent();
                intent2.setAction("com.exiaoxin.service.onDisconnected");
                sendBroadcast(intent2);

            }

            @Override
            public void onWifiNeedAuth(String s) {
                //wifi需要认证
                Log.i("MessageService", "onWifiNeedAuth");
            }

        });
        //刷新配置
        RefreshEvent.getInstance().init(userConfig);

        //好友配置
        userConfig = FriendshipEvent.getInstance().init(userConfig);
        // 群组配置
        userConfig = GroupEvent.getInstance().init(userConfig);
        //消息配置
        userConfig = MessageEvent.getInstance().init(userConfig);

        TIMManager.getInstance().setUserConfig(userConfig);

        loginIM(0);
    }


    //登录
    private void loginIM(int num){
        // Uses the id and signature that getSig last put into UserInfo, which may be an empty
        // signature after a network failure.
        TIMManager.getInstance().login(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因

                UserPreference.getInstance(MessageService.this).storeLoginStatus(0);
                LogUtil.e("=======Login===error====" + code + desc);
                //通知首页界面已断开
                Intent intent2 = new Intent();
                intent2.setAction("com.exiaoxin.service.onDisconnected");
                sendBroadcast(intent2);

                if(code == 6208)
                {
                    // The error broadcast above has already been sent before the login screen is
                    // opened.
                    toLogin("您的账号于另一台手机上登录", "1");
                }
                // sig失效类错误：清空本地sig并重新获取一次
                if ((code <= 70020 && code >= 70001) || code == 70346 || code == 70347 || code == 70052 ||
                        code == 70214 || code == 70221) {
                    // Both values are checked: codes from 70001 to 70020, plus 70052, 70214,
                    // 70221, 70346 and 70347. An empty cached signature makes the retry fetch a
                    // fresh one.
                    UserPreference.getInstance(MessageService.this).storeSig("",uid);
                    if(loginSig == 0){
                        loginSig = 1;
                        getSig();
                    }else{
                        loginSig = 0;
                    }

                }

            }

            @Override
            public void onSuccess() {
                //登录成功
                LogUtil.e("=======Login===success====");
                UserPreference.getInstance(MessageService.this).storeLoginStatus(0);
                //im登录成功后，在初始化其他模块
                PushUtil.getInstance();
                MessageEvent.getInstance();
                GroupInfo.getInstance();
                FriendshipInfo.getInstance();

                Intent intent = new Intent();
                intent.setAction("com.exiaoxin.service.loginsuccess");
                sendBroadcast(intent);
                // Push is registered only from the main process.
                if (MsfSdkUtils.isMainProcess(MessageService.this)) {
                    registerPush();
                }

                //加好友需要确认
                FriendshipManagerPresenter.setFriendAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });

            }
        });
    }

    //注册小米或华为推送
    public void registerPush()  {
        // The name is lowercased with Locale.ENGLISH so the match does not depend on the device
        // locale. On other manufacturers nothing is registered.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase(Locale.ENGLISH).contains("xiaomi") && shouldMiInit()) {
            // The Xiaomi branch also requires shouldMiInit, so the Mi push client registers only
            // from the main process.
            MiPushClient.registerPush(this, "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY");

        }else if(manufacturer.toLowerCase(Locale.ENGLISH).contains("huawei")){
            PushManager.requestToken(this);
        }
    }

    /**
     * Looks for a running process whose pid is this one and whose name equals the package name;
     * returns false if none matches, including when the list is empty.
     */
    private boolean shouldMiInit() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        showLog("MessageService msg onDestroy");
        FriendshipEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    //清空通知栏通知
    private void clearNotification() {
        // Clears the app's own notifications and, through the Mi push client, those it posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        MiPushClient.clearNotification(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showLog("MessageService msg onStart");
        // Login starts only when the IM manager reports an empty login user; later starts while
        // logged in only refresh the foreground state.
        if("".equals(TIMManager.getInstance().getLoginUser())){
            // Status 1 marks a login in progress until loginIM or getSig sets it back to 0.
            UserPreference.getInstance(MessageService.this).storeLoginStatus(1);
            //清空通知栏通知
            clearNotification();
            getSig();
        }

        if (Build.VERSION.SDK_INT < 18) {
            // Every start runs in the foreground under notification id 1; only on API 18 and above
            // is Service2 started as well.
            startForeground(1, new Notification());
        } else {
            startForeground(1, new Notification());
            Intent i1 = new Intent(this, Service2.class);
            startService(i1);
        }

        // The sticky flag is given to the superclass call.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    public void showLog(String content) {
        // The false argument is passed through to LogUtil.e.
        LogUtil.e(content,false);
    }

}
