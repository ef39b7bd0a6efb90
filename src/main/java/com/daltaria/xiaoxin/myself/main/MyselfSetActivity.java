/*
 * Runs the settings screen, where every row and the exit button go through one onClick switch. On
 * creation it asks the server for the latest version and shows the weidu marker when the installed
 * version is older. Clearing the cache deletes stored records and folders on a background thread,
 * then posts message 0 to mHandler to finish on the UI thread. Logging out ends the IM session and
 * the stored login, and clears push alias and tags when both exist. Then exitApplication resets
 * the push registration id and exitApp leaves for the login screen, while flag marks this path so
 * onPause reports the exit to StatisticsManager.
 */
package com.daltaria.xiaoxin.myself.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.manager.ClassDynamicManager;
import com.daltaria.xiaoxin.manager.NewsManager;
import com.daltaria.xiaoxin.model.VersionInfo;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.UserInfo;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.util.VersionUpgrade;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import lorlerex.com.statistics.manager.StatisticsManager;

import org.xutils.common.util.LogUtil;

/**
 * 设置activity,包含了版本更新,帮助反馈,提示声音设置,清除缓存，退出登陆操作
 */
public class MyselfSetActivity extends BaseActivity implements View.OnClickListener {

    private View topbar;
    private TextView current_version;
    private Button exit;
    private RelativeLayout about_xiaoxin;
    private RelativeLayout function_introduce;
    private RelativeLayout question_help;
    private RelativeLayout set_setting_audio_update;
    private RelativeLayout version_update;
    private RelativeLayout clear_cache;
    private final String mPageName = "MyselfSetActivity";
    private VersionUpgrade versionupgrade;
    private VersionInfo versinInfo;
    private ImageView weidu;
    /**
     * Set only once logout is confirmed; onPause reads it to decide whether to report the exit to
     * statistics.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_myself_set);
        // Views and listeners are bound before initView, whose version check writes to weidu when
        // the response arrives.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(getString(R.string.myself_set)).build();
        exit = (Button) findViewById(R.id.set_setting_exit_btn);
        about_xiaoxin = (RelativeLayout) findViewById(R.id.set_setting_about_xiaoxin);
        function_introduce = (RelativeLayout) findViewById(R.id.set_setting_function_introduced);
        set_setting_audio_update = (RelativeLayout) findViewById(R.id.set_setting_audio_update);
        version_update = (RelativeLayout) findViewById(R.id.set_setting_version_update);
        clear_cache = (RelativeLayout) findViewById(R.id.set_setting_cache_xiaoxin);
        question_help = (RelativeLayout) findViewById(R.id.questionandhelp);
        current_version = (TextView) findViewById(R.id.set_setting_current_version);
        weidu = (ImageView) findViewById(R.id.set_setting_version_update_weidu);
        exit.setOnClickListener(this);
        about_xiaoxin.setOnClickListener(this);
        function_introduce.setOnClickListener(this);
        version_update.setOnClickListener(this);
        clear_cache.setOnClickListener(this);
        set_setting_audio_update.setOnClickListener(this);
        question_help.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // uid is read first because getVersionInfo sends it as a request header. uid, token,
        // canOpen and mHandler are inherited from BaseActivity.
        uid = UserPreference.getInstance(this).getUid();
        versionupgrade = new VersionUpgrade(this);
        getVersionInfo(this);
        current_version.setText(String.format(Locale.getDefault(), "当前版本:%s", CommonTools.getVersionName(this)));
        // Message 0 is posted by the cache-clearing thread. The handler then empties the in-memory
        // image cache, closes the loading and confirm dialogs, refreshes the album and shows a
        // success toast.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        LoadingImgUtil.clearMemory();
                        DialogManager.getInstance().cancelDialog();
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                        CommonTools.updateAlbum(getApplicationContext());
                        CommonTools.showToast(getApplicationContext(), "清除成功");
                        break;


                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_setting_exit_btn:
                // Exit asks for confirmation first: the first button only closes the dialog, and
                // the second runs the logout.
                CustomAlertDialog.getInstance().createAlertDialog(this, "你确定要退出程序吗?", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The IM logout is asynchronous, so the local steps below run at once
                            // without waiting for it. Its callback later clears the IM user id and
                            // the message and friendship caches, or only logs on failure.
                            LoginBusiness.logout(new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    LogUtil.d("退出登录失败，请稍后重试");
                                }

                                @Override
                                public void onSuccess() {
                                    UserInfo.getInstance().setId(null);
                                    // 清空所有缓存
                                    MessageEvent.getInstance().clear();
                                    FriendshipInfo.getInstance().clearNoGroup();

                                }
                            });
                            // Marks the logout so onPause can report the exit, then replaces the
                            // confirm dialog with a loading dialog that exitApp closes.
                            flag = true;
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                            DialogManager.getInstance().createLoadingDialog(MyselfSetActivity.this, "正在退出...").show();
                            // Turns off auto-login and blanks the stored password, resets
                            // Global.loginid and the unread message count, and cancels every
                            // notification this app has posted.
                            UserPreference.getInstance(MyselfSetActivity.this).storeAutoLogin(0);
                            Global.loginid = 2;
                            UserPreference.getInstance(MyselfSetActivity.this).storePassword("");
                            Global.msg_Count = 0;
                            NotificationManager mgr = (NotificationManager) MyselfSetActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                            mgr.cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Push alias and tags are cleared only when both were created. Success and
                        // failure of that call both continue to exitApplication, as does the case
                        // where either one is missing.
                        if (PushTools.getInstance(getApplicationContext()).isHasAliasCreate()
                                && PushTools.getInstance(getApplicationContext()).isHasTagCreate()) {
                            PushTools.getInstance(getApplicationContext()).clearAliasAndTags(new PushTools.OnTagsAliasSetupStatusListener() {
                                @Override
                                public void onSuccess() {
                                    exitApplication();
                                }

                                @Override
                                public void onFailure() {
                                    exitApplication();
                                }
                            });
                        } else {
                            exitApplication();
                        }
                    }
                }).show();
                break;
            case R.id.set_setting_about_xiaoxin:
                // canOpen stops a double tap from opening the page twice. This row and the next
                // two open DetailNewsActivity on a Global URL with sharing turned off and an empty
                // picurl.
                if (canOpen) {
                    canOpen = false;
                    Intent intent3 = new Intent(this, DetailNewsActivity.class);
                    intent3.putExtra("url", Global.ABOUTXIAOXIN);
                    intent3.putExtra("title", getString(R.string.about_exiaoxin));
                    intent3.putExtra("desc", getString(R.string.about_exiaoxin));
                    intent3.putExtra("picurl", "");
                    intent3.putExtra("isShowTrueTitle", true);
                    intent3.putExtra("isShare",false);
                    startActivity(intent3);
                }
                break;
            case R.id.set_setting_function_introduced:
                if (canOpen) {
                    canOpen = false;
                    Intent intent2 = new Intent(this, DetailNewsActivity.class);
                    intent2.putExtra("url", Global.jieshaoUrl);
                    intent2.putExtra("title", "功能介绍");
                    intent2.putExtra("desc", "功能介绍");
                    intent2.putExtra("picurl", "");
                    intent2.putExtra("isShare",false);
                    intent2.putExtra("isShowTrueTitle", true);
                    startActivity(intent2);
                }
                break;
            case R.id.questionandhelp:
                if (canOpen) {
                    canOpen = false;
                    Intent help = new Intent(this, DetailNewsActivity.class);
                    help.putExtra("url", Global.helpUrl);
                    help.putExtra("title", "问题与帮助");
                    help.putExtra("desc", "问题与帮助");
                    help.putExtra("isShare",false);
                    help.putExtra("picurl", "");
                    help.putExtra("isShowTrueTitle", true);
                    startActivity(help);
                }
                break;
            case R.id.set_setting_audio_update:
                if (canOpen) {
                    canOpen = false;
                    Intent intentAudio = new Intent(this, SetInSettingAudioActivity.class);
                    startActivity(intentAudio);
                }
                break;
            case R.id.set_setting_version_update:
                // The marker is hidden and Global.hasRedPoint is cleared as soon as the user asks
                // for the version check, whatever its result.
                weidu.setVisibility(View.GONE);
                versionupgrade.getVersion(1, null);
                Global.hasRedPoint = false;
                break;
            case R.id.set_setting_cache_xiaoxin:
                // Cache clearing is confirmed first. The deletion runs on a MyThread so the
                // database and file work stays off the UI thread.
                CustomAlertDialog.getInstance().createAlertDialog(this, "你确定要清除所有的缓存吗?", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.getInstance().createLoadingDialog(MyselfSetActivity.this, "正在清除中...");
                        new MyThread(MyselfSetActivity.this) {
                            @Override
                            public void run() {
                                super.run();
                                // Returns without deleting anything if the screen has closed
                                // before the thread runs.
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                // Removes the user's stored news and class dynamics, then the
                                // voice folder and the picked-image cache folder under
                                // Global.filePath. It then posts message 0 so the UI side finishes
                                // the job.
                                NewsManager.getInstance(MyselfSetActivity.this).deleteAllXXNews(uid);
                                ClassDynamicManager.getInstance(getApplicationContext()).deleteAllClassDynamic(uid);
                                CommonTools.deleteDir(Global.VOICEPATH);
                                CommonTools.deleteDir(Global.filePath + "pickImgCache/");
                                mHandler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                }).show();
                break;
        }
    }

    private void exitApplication() {
        // Waits for PushTools to set the registration id to null. OnFinish closes the loading
        // dialog and calls exitApp whether or not ex is set, so a failure here still completes the
        // logout.
        PushTools.getInstance(getApplicationContext()).updateRegistrationIdToNull(new PushTools.OnOperationCompleteListener() {
            @Override
            public void OnFinish(Throwable ex) {
                DialogManager.getInstance().cancelDialog();
                exitApp();
            }
        });
    }

    /**
     * Left-pads part with zeros up to the length of other, so that matching version parts line up
     * digit by digit: padPart("2", "10") gives "02". A part that is already as long or longer is
     * returned unchanged.
     */
    private static String padPart(String part, String other) {
        StringBuilder sb = new StringBuilder(part);
        while (sb.length() < other.length()) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    // 获取最新版本
    public void getVersionInfo(final Context context) {
        // Requires a network connection; without one it only shows a toast. The request carries
        // Uid, AccessToken and Source "102" headers.
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String url = Global.UrlApi + "api/v2/latestversion";
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                header.put("Source", "102");
                NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // Both version names are split on dots, and only their first three parts
                        // are used. Each part is padded against the matching part of the other
                        // version.
                        versinInfo = JsonUtil.getAppVersion(result);
                        String versionN = CommonTools.getVersionName(MyselfSetActivity.this);
                        String versionV = versinInfo.getVersionNumber();
                        String[] versionNs = versionN.split("\\.");
                        String[] versionVs = versionV.split("\\.");
                        String curversion = padPart(versionNs[0], versionVs[0]) + padPart(versionNs[1], versionVs[1]) + padPart(versionNs[2], versionVs[2]);
                        String serversion = padPart(versionVs[0], versionNs[0]) + padPart(versionVs[1], versionNs[1]) + padPart(versionVs[2], versionNs[2]);
                        // Each part is padded to the other's length, so both joined strings have the
                        // same length and compare part by part: 1.2.10 against 1.10.0 is 10210 against 11000.
                        if (curversion.length() > serversion.length()) {
                            int i = 0;
                            for (i = 0; i < curversion.length() - serversion.length(); i++) {
                                serversion += "0";
                            }
                        } else if (curversion.length() < serversion.length()) {
                            int i = 0;
                            for (i = 0; i < serversion.length() - curversion.length(); i++) {
                                curversion += "0";
                            }
                        }
                        // The padded strings are compared as integers. With installed 2.3.1 and
                        // server 2.3.4 the values are 231 and 234, so the marker is shown; an
                        // equal or newer installed version hides it.
                        int curversionint = Integer.parseInt(curversion);
                        int serversionint = Integer.parseInt(serversion);
                        if (curversionint >= serversionint) {
                            weidu.setVisibility(View.GONE);
                        } else {
                            weidu.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        canOpen = true;
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                CommonTools.showToast(context, R.string.useless_network);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 退出程序
     */
    private void exitApp() {
        // Shuts down in order: it stops push, closes the loading dialog, stops the message service
        // held by EXXApplication and opens LoginActivity. It then tells Umeng the process is
        // ending and hands the exit to AppManager.
        PushTools.getInstance(getApplicationContext()).stopPush();
        DialogManager.getInstance().cancelDialog();
        stopService(EXXApplication.getInstance().getMsgService());
        CommonTools.startActivity(this, LoginActivity.class);
        MobclickAgent.onKillProcess(this); //退出友盟统计
        AppManager.getInstance().AppExit(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking pairs onPageStart here with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // The statistics exit is sent only after a confirmed logout, and only when
        // Global.CANSTATISTIC allows statistics.
        if(flag && Global.CANSTATISTIC){
            StatisticsManager.exit(Utils.getContext());
        }
    }


}
