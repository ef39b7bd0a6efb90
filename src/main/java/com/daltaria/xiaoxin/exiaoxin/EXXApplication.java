/*
 * Sets up process-wide services for the app, acts as the default handler for uncaught exceptions,
 * and tracks when the whole app moves between foreground and background. attachBaseContext runs
 * first: it installs MultiDex and configures the Sophix hot-fix manager, so the patch query at the
 * top of onCreate finds it ready. onCreate then stores the application context and instance in
 * static fields, registers IM, analytics, camera SDK, X5 and debugging tools, and adds lifecycle
 * callbacks. Those callbacks share the static started-activity counter, which drives usage
 * statistics and launcher badges.
 */
package com.daltaria.xiaoxin.exiaoxin;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.fragment.LauncherBadgeHelper;
import com.daltaria.xiaoxin.fragment.MessageService;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.timmsg.utils.Foreground;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;

import java.net.MalformedURLException;
import java.net.URL;

import lorlerex.com.statistics.Constants;
import lorlerex.com.statistics.manager.StatisticsManager;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class EXXApplication extends Application implements Thread.UncaughtExceptionHandler {
    /**
     * Assigned in onCreate; a getInstance call before that builds a separate object that the
     * system never attached to a context.
     */
    private static EXXApplication mInstance = null;
    /**
     * Application context, set in onCreate and null before it; getMsgService builds its intent
     * from it.
     */
    private static Context mContext;
    public static int sAppUid;

    /**
     * Cached so that stopService in the crash handler targets the same MessageService component
     * every time.
     */
    private static Intent msgService;
    /**
     * Number of activities started but not yet stopped, across the whole process; zero means no
     * activity is visible.
     */
    private static int count = 0;
    public static String appId;
    public static String APP_KEY = "YOUR_OBLATIX_APP_KEY";
    public static String APP_PUSH_SECRETE = "YOUR_PUSH_SECRET";
    public static String API_URL = "https://open.ys7.com";
    public static String WEB_URL = "https://auth.ys7.com";
    private String uid = "";
    private String token = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        initHotfix();
    }

    public static Context getmContext() {
        return mContext;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Sends the user back to a clean login after any uncaught crash: auto-login is switched
        // off, LoginActivity gets the error text, and the message service, notifications and push
        // are stopped. The process is then killed.
        Global.loginid = 2;
        CommonTools.outputError(ex);
        UserPreference.getInstance(this).storeAutoLogin(0);
        Intent intent2 = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("error", CommonTools.outputError(ex));
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtras(bundle);
        intent2.setClass(this, LoginActivity.class);
        stopService(getMsgService());
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        startActivity(intent2);
        PushTools.getInstance(getApplicationContext()).stopPush();
        MobclickAgent.onKillProcess(getApplicationContext());
        AppManager.getInstance().AppExit(mContext);
        // Killing the process comes last because nothing after it runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public Intent getMsgService() {
        // Built lazily on first use; it needs mContext, which is only set once onCreate has run.
        if (null == msgService) {
            msgService = new Intent(mContext, MessageService.class);
        }
        return msgService;
    }

    public static EXXApplication getInstance() {
        if (mInstance == null) {
            mInstance = new EXXApplication();
        }
        return mInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // The catch only stops a failing GC request from affecting the low-memory callback.
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Relies on the SophixManager setup already done in attachBaseContext.
        SophixManager.getInstance().queryAndLoadNewPatch();
        sAppUid = android.os.Process.myUid();
        uid =  UserPreference.getInstance(this).getUid();
        token =  UserPreference.getInstance(this).getToken();
        // Installed early in onCreate so that crashes in the later SDK setup also reach
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext = getApplicationContext();
        mInstance = this;
        Foreground.init(this);
        // The offline push listener is registered only in the main process. It shows a
        // notification only when the group receive option is ReceiveAndNotify.
        if (MsfSdkUtils.isMainProcess(this)) {
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(final TIMOfflinePushNotification notification) {
                    if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                        //消息被设置为需要提醒
                        notification.doNotify(getApplicationContext(), R.mipmap.icont);
                    }
                }
            });
        }
        NetworkRequestUsingHttpDNS.setPreResolveHosts(mContext);
        // 1000 * 60 = 60,000 ms: a return within a minute of leaving counts as the same analytics
        // session.
        MobclickAgent.setSessionContinueMillis(1000 * 60);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(false);
        x.Ext.init(this);
        x.Ext.setDebug(false);
        // Kept in a try block so a camera SDK failure does not stop the rest of onCreate.
        try {
            EZOpenSDK.showSDKLog(false);
            EZOpenSDK.enableP2P(true);
            EZOpenSDK.initLib(this, APP_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both the request host and the upload host come from Global.UrlApi; if that URL is
            // malformed, both keep their previous values.
            java.net.URL url = new URL(Global.UrlApi);
            NetConnectTools.urlHost = url.getHost();
            NetConnectTools.uploadHost = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

                // Only the move from 0 to 1 counts as entering the foreground. When activity A
                // opens activity B, B starts (count 2) before A stops (count 1), so no
                // background/foreground pair is reported.
                if (count == 0) {
                    if (Global.CANSTATISTIC) {
                        Constants.STARTTIME = lorlerex.com.statistics.utils.CommonTools.getCurrentTime();
                        // A login record is written only if a login has succeeded, compareDate of
                        // STARTTIME against the last ENDTIME is not -1, and a network is
                        // available.
                        if (Constants.loginSuccess && lorlerex.com.statistics.utils.CommonTools.compareDate(Constants.STARTTIME, Constants.ENDTIME) > -1) {
                            //启动app
                            if (NetworkUtils.isNetworkAvailable(EXXApplication.this)) {
                                StatisticsManager.startWriteAndUpload(Utils.getContext(), "USERLOGIN", lorlerex.com.statistics.utils.CommonTools.showLoginInfo(Utils.getContext(),
                                        Constants.currentProvince, Constants.currentCity, Constants.currentDistrict, Constants.currentStreet, Constants.longitude, Constants.latitude));
                            }
                        }
                    }

                    /**
                     * 前台
                     */
                    LogUtil.d("=前台=", false);
                }
                count++;
            }


            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching zero here means the last visible activity has stopped, so the app is
                // now in the background.
                count--;
                if (count == 0) {
                    if (Global.CANSTATISTIC) {
                        Constants.ENDTIME = lorlerex.com.statistics.utils.CommonTools.getCurrentTime();
                        //退出程序
                        long traffRxCount = lorlerex.com.statistics.utils.CommonTools.getRxTrafficCount();
                        long traffTxCount = lorlerex.com.statistics.utils.CommonTools.getTxTrafficCount();
                        long currentTraffTxCount = traffTxCount - Constants.trafficTxSize;
                        long currentTraffRxCount = traffRxCount - Constants.trafficRxSize;
                        String info = lorlerex.com.statistics.utils.CommonTools.getSystemTime(Utils.getContext(), Constants.STARTTIME, Constants.ENDTIME, lorlerex.com.statistics.utils.CommonTools.compareDate(Constants.ENDTIME, Constants.STARTTIME), currentTraffRxCount, currentTraffTxCount);
                        // An empty info string means nothing is written for this session.
                        if (!info.equals("")) {
                            StatisticsManager.startWriter(Utils.getContext(), "SYSTEMTIME", info);
                        }
                        Constants.trafficRxSize = traffRxCount;
                        Constants.trafficTxSize = traffTxCount;
                    }
                    // The badge shows the sum of three global counters and is skipped when the
                    // manufacturer is Xiaomi.
                    if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                        LauncherBadgeHelper.setBadgeCount(mContext, Global.count + Global.msg_Count + Global.onlinecount);
                    }
                    LogUtil.d("=后台后台=", false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // Starts X5 WebView setup; the callback only logs the result.
        initX5WebView();
        // Stetho is only started in debuggable builds.
        if (isDebuggable()) {
            Stetho.initializeWithDefaults(this);
        }
        //TIMManager初始化
        InitBusiness.start(getApplicationContext(), TIMLogLevel.DEBUG.ordinal());
    }

    private boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the installed application flags.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 腾讯x5 内置浏览器
     */
    private void initX5WebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                // The boolean reports whether X5 view setup finished successfully.
                LogUtil.d(" onViewInitFinished is " + b, false);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(this, cb);
    }

    /**
     * 阿里热修复
     */
    private void initHotfix() {
        // 初始化SDK
        String appVersion = "1.2.2";
        // If the versionName lookup fails, the literal default above is passed to Sophix as the
        // app version.
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Chained builder: no AES key, debug logging follows the debuggable flag, one device model
        // is marked unsupported, and a load-status listener is set. initialize() must come last so
        // that all these settings are applied.
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setAesKey(null)
                // 开启debug会输出日志
                .setEnableDebug(isDebuggable())
                .setUnsupportedModel("EVA-AL00", 0)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    // Only the status code is logged; mode, info and patch version are ignored.
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        Log.e("SophixManager", "SophixManager  code = " + code);
                    }
                }).initialize();
    }
}
