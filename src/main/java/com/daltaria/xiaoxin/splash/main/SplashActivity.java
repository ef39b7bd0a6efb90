/*
 * Runs the launch screen. It saves launch parameters passed in the intent and seeds the province
 * table once in the background. It then sends the user to a first-run or login screen, or signs
 * them in automatically and shows a start-up advert. The steps are chained through mHandler
 * messages: 3 after province seeding runs initData, 1 after the token request leads to
 * successafter on the thread pool, 5 after the profile is stored runs loadData, and 4 drives a
 * one-second countdown over the advert. The user field is filled by javaLogin and then read by
 * successafter and afterDismissProgressLogin, so those two depend on a completed login.
 */
package com.daltaria.xiaoxin.splash.main;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.army.gifdemo.GifHandler;
import com.bigkoo.pickerview.model.Province;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.fragment.SettingService;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.TIMManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Opened in onCreate on the "count" preferences file; initData reads it to tell the first
     * launch (stored value 0) from later launches.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Filled with the app version name in javaLogin and appended to the deviceType string sent
     * with the token request.
     */
    private String newVersionname = "";
    /**
     * phoneNo and pwd are read once in onCreate from UserPreference and posted by javaLogin as the
     * token request body. When offline, loadData uses an empty phoneNo to choose
     * ChangeLoginActivity over LoginActivity.
     */
    private String phoneNo = "";
    private String pwd = "";
    /**
     * Replaced by the parsed login response in javaLogin; successafter and
     * afterDismissProgressLogin read its roles, class lists and provinceId from here.
     */
    private User user;
    private ImageView loading;
    public static final String mPageName = "SplashActivity";
    private RelativeLayout rl_time;
    private TextView tv_time;
    /**
     * Set only when the advert image is a GIF; onStop stops playback only when it is non-null.
     */
    private GifHandler gifHandler = null;
    /**
     * Launch extras from the starting intent; onCreate copies them into PrefUtils under keys of
     * the same names.
     */
    private String appname, packageName, type, mPhoneNo, month, payMoney, payType, appkey, applicationSmallPic;
    /**
     * Set to 1 once initData has sent the user to LoginActivity, so the automatic token request in
     * the same pass is skipped.
     */
    private int loginOpened = 0;
    /**
     * Seconds left on the advert countdown. getCount decrements before the value is shown, so
     * starting from 5 the first label is 4s.
     */
    private int count = 5;
    /**
     * Request code for the advert detail page, matched again in onActivityResult.
     */
    private final int IMAGEJUMP = 12345;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registers this screen with AppManager; onDestroy calls killActivity for the same
        // instance.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_splash);

        appname = getIntent().getStringExtra("appname");
        packageName = getIntent().getStringExtra("packageName");
        type = getIntent().getStringExtra("type");

        mPhoneNo = getIntent().getStringExtra("phoneNo");
        month = getIntent().getStringExtra("month");
        payMoney = getIntent().getStringExtra("payMoney");
        payType = getIntent().getStringExtra("payType");
        appkey = getIntent().getStringExtra("appkey");
        applicationSmallPic = getIntent().getStringExtra("applicationSmallPic");

        // All nine values are saved only when appname, packageName and type are all non-empty. The
        // other six are written as received, so a launch without those three leaves any earlier
        // stored values untouched.
        if (!CommonTools.isEmpty(appname) && !CommonTools.isEmpty(packageName) && !CommonTools.isEmpty(type)) {
            PrefUtils.setString(this, "appname", appname);
            PrefUtils.setString(this, "packageName", packageName);
            PrefUtils.setString(this, "type", type);
            PrefUtils.setString(this, "phoneNo", mPhoneNo);
            PrefUtils.setString(this, "month", month);
            PrefUtils.setString(this, "payMoney", payMoney);
            PrefUtils.setString(this, "payType", payType);
            PrefUtils.setString(this, "appkey", appkey);
            PrefUtils.setString(this, "applicationSmallPic", applicationSmallPic);
        }

        // Credentials are cached before any handler message can reach javaLogin, which posts them
        // unchanged.
        phoneNo = UserPreference.getInstance(this).getPhoneNo();
        pwd = UserPreference.getInstance(this).getPassword();
        sharedPreferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        // Binds loading, rl_time and tv_time, which the advert callbacks and countdown ticks write
        // to later.
        findViewById();

        // Dispatches the launch steps by message number. Each case runs on the thread that owns
        // the handler, except that case 1 hands successafter to the thread pool.
        mHandler = new MyHandler(this) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after finish() are ignored; this is also what ends the
                // countdown chain once startIndexActivity has run.
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 1:
                            // Message 1 is posted after a successful token request. successafter
                            // runs on the pool only when CommonTools.checkPermission returns
                            // false. Request code 100 ties the other outcome to
                            // onRequestPermissionsResult, which calls javaLogin again on a grant.
                            if(!CommonTools.checkPermission(SplashActivity.this, null, new String[]{Manifest.permission.READ_PHONE_STATE},100)){
                                ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            successafter();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            break;
                        case 2:
                            // Global.loginid is reset to 0 before every jump to LoginActivity in
                            // this class.
                            Global.loginid = 0;
                            showLog("XMPP登录失败");
                            openActivity(LoginActivity.class);
                            finish();
                            break;
                        case 3:
                            // Posted by InsertProvinceInfoRunnable after seeding, so routing
                            // starts only once the province table has been handled.
                            initData();
                            break;
                        case 4:
                            // Each tick decrements count, and while the result is zero or more it
                            // updates the label and schedules the next tick one second later. From
                            // 5 the labels run 4s, 3s, 2s, 1s, 0s. At 0, getCount has already
                            // opened IndexActivity, and the tick scheduled after 0s is dropped by
                            // the isFinishing check.
                            int time = getCount();
                            if (time >= 0) {
                                tv_time.setText(String.format(Locale.getDefault(), "%ds", time));
                                mHandler.sendEmptyMessageDelayed(4, 1000);
                            }

                            break;
                        case 5:
                            // Posted by afterDismissProgressLogin only when the logged-in user has
                            // a provinceId.
                            loadData();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        /**
         * 启动打开\关闭程序服务
         */
        try {
            // A failure to start SettingService is only logged, and the launch continues.
            startService(new Intent(this, SettingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Province seeding runs off the main thread. The runnable posts message 3 when it
        // finishes, and that message is what drives initData.
        ThreadExecutorManager.getInstance().runInThreadPool(new InsertProvinceInfoRunnable());

        // Pads the stored comma-separated function id list when it has fewer than 16 fields. For
        // example, ten fields "a,...,j" become sixteen with ",0,0,0,0,0,0" appended. A value
        // ending in a comma, such as "a,...,j,", splits to ten fields because String.split drops
        // trailing empty strings, so it gets "0,0,0,0,0,0" with no extra comma. Six fields are
        // appended once per launch whatever the shortfall.
        String functionId_result = UserPreference.getInstance(SplashActivity.this).getFunctionId();
        String[] fid = functionId_result.split(",");
        if (fid.length < 16) {
            if (functionId_result.endsWith(",")) {
                UserPreference.getInstance(SplashActivity.this).storeFunctionId(functionId_result + "0,0,0,0,0,0");
            } else {
                UserPreference.getInstance(SplashActivity.this).storeFunctionId(functionId_result + ",0,0,0,0,0,0");
            }
        }
    }

    /**
     * Loads the bundled province list into the local database the first time it is needed, then
     * always posts message 3 to continue the launch.
     */
    class InsertProvinceInfoRunnable implements Runnable {

        @Override
        public void run() {
            // The stored flag is true only after an earlier successful insert, so later launches
            // skip reading and parsing the asset.
            boolean isInsertProvinceInfo = UserPreference.getInstance(getApplicationContext()).getIsInsertProvinceInfo();
            if (!isInsertProvinceInfo) {
                try {
                    InputStream open = getAssets().open("fullareajson.txt");
                    Gson gson = new Gson();
                    // Gson reads the asset stream directly into a list of Province through the
                    // TypeToken, which keeps the generic element type.
                    ArrayList<Province> provinces = gson.fromJson(new InputStreamReader(open),
                            new TypeToken<ArrayList<Province>>() {
                            }.getType());

                    // The flag stores the result of insertProvince, so a failed insert, or any
                    // exception before this line, is retried on the next launch.
                    boolean isSuccess = ProvinceManager.getInstance(getApplication()).insertProvince(provinces);
                    UserPreference.getInstance(getApplication()).storeIsInsertProvinceInfo(isSuccess);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sent whether seeding was skipped, succeeded or threw, so initData is always reached.
            mHandler.sendEmptyMessage(3);
        }
    }

    private void initData() {
        // The local count shadows the countdown field and holds the launch counter read from the
        // "count" preferences.
        int count = sharedPreferences.getInt("count", 0);

        //count == 0表示应用第一次安装并启动App
        if (count != 0 && !TextUtils.isEmpty(UserPreference.getInstance(SplashActivity.this.getApplicationContext()).getPhoneNo())) {

            // Auto-login not equal to 0, together with a non-empty TIM login user, goes straight
            // to IndexActivity, skipping the token request, profile refresh and advert.
            if ((UserPreference.getInstance(SplashActivity.this.getApplicationContext()).getAutoLogin() != 0) &&
                    !"".equals(TIMManager.getInstance().getLoginUser())) {
                startIndexActivity();
            } else {
                // Auto-login 0 sends the user to LoginActivity and sets loginOpened so no token
                // request follows. finish() does not return from this method, so switchIcon below
                // still runs.
                if (UserPreference.getInstance(SplashActivity.this.getApplicationContext()).getAutoLogin() == 0) {
                    loginOpened = 1;
                    Global.loginid = 0;
                    openActivity(LoginActivity.class);
                    finish();
                }
                if (loginOpened != 1) {
                    user = new User();
                    // A fresh User is assigned before javaLogin, and the login response replaces
                    // it on success.
                    javaLogin();
                }

                // false keeps the default launcher alias enabled and the activity alias disabled.
                switchIcon(false);
            }

        } else {
            // Only a first launch raises the stored counter from 0 to 1. A later launch with no
            // stored phone number also reaches this branch, and its counter is left as it is.
            if (count == 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("count", ++count);
                editor.apply();
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromSplash", true);
            openActivity(ChangeLoginActivity.class, bundle);
            finish();
        }

    }

    // 控制APP图标显示与否
    @SuppressWarnings("deprecation")
    private void switchIcon(boolean isSwitch) {
        // Enables one of two launcher aliases and disables the other. false enables
        // com.daltaria.xiaoxin.default and disables com.daltaria.xiaoxin.activity; true does the
        // reverse. Each alias is written only when its current setting differs, and DONT_KILL_APP
        // keeps the process alive during the change. Any PackageManager exception is only logged.
        try {
            PackageManager pm = getPackageManager();
            // 默認图标
            String default_icon = "com.daltaria.xiaoxin.default";
            // 活动图标
            String activity_icon = "com.daltaria.xiaoxin.activity";
            ComponentName cn = new ComponentName(this.getBaseContext(),
                    default_icon);

            // 首先看默认图标
            int normalNewState = !isSwitch ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            if (pm.getComponentEnabledSetting(cn) != normalNewState) {
                pm.setComponentEnabledSetting(cn, normalNewState,
                        PackageManager.DONT_KILL_APP);
            }

            ComponentName actComponentName = new ComponentName(
                    this.getBaseContext(), activity_icon);

            // 再看这个活动图标
            int actNewState = !isSwitch ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            if (pm.getComponentEnabledSetting(actComponentName) != actNewState) {
                pm.setComponentEnabledSetting(actComponentName, actNewState,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void successafter() {
        // Role rule: openType 2, or type 2 or 3, gives teacher (教师); otherwise openType 0 with
        // type 0 gives visitor (游客); anything else gives parent (家长). For example, openType 1 with
        // type 1 fails both tests and becomes parent.
        if (user.openType == 2 || user.type == 2 || user.type == 3) {//教师
            user.totalRole = "教师";
        } else if (user.openType == 0 && user.type == 0) {//游客
            user.totalRole = "游客";
        } else {//家长
            user.totalRole = "家长";
        }
        ArrayList<Clazz> userClazzs = new ArrayList<>();
        userClazzs.addAll(user.parentInfos);
        userClazzs.addAll(user.teacherInfos);
        ArrayList<Clazz> owner = new ArrayList<>();
        owner.addAll(user.teacherOwnerInfo);
        owner.addAll(user.schoolInfo);
        // The user's class rows are deleted before reinsertion so repeated logins do not
        // accumulate them. The tag groups the rows: "1" holds parent and teacher classes, "2" open
        // classes, and "3" teacher-owner and school entries.
        ClazzListManager.getInstance(SplashActivity.this).deleteClazzs(user.userId);
        ClazzListManager.getInstance(SplashActivity.this).insertAllClazzs(userClazzs, user.userId, "1");
        ClazzListManager.getInstance(SplashActivity.this).insertAllClazzs(user.openClazz, user.userId, "2");
        ClazzListManager.getInstance(SplashActivity.this).insertAllClazzs(owner, user.userId, "3");

        // Open classes join the list, and duplicates by classId are removed, keeping the first
        // occurrence. For ids [A,B,A,C,B]: when i=0, j walks down from 4 and removes the A at 2,
        // giving [A,B,C,B]. When i=1, it removes the B at 3, giving [A,B,C]. The loop then stops
        // because i reaches size-1. Walking j downward keeps removals from shifting entries not
        // yet checked.
        userClazzs.addAll(user.openClazz);
        for (int i = 0; i < userClazzs.size() - 1; i++) {
            for (int j = userClazzs.size() - 1; j > i; j--) {
                if (userClazzs.get(j).classId.equals(userClazzs.get(i).classId)) {
                    userClazzs.remove(j);
                }
            }
        }
        //GlobalData
        for (int i = 0; i < userClazzs.size(); i++) {
            Global.cHashMap.put(userClazzs.get(i).classId, userClazzs.get(i));
        }

        // The user's own contact row is deleted and then reinserted, so it always reflects the
        // latest login response.
        UserInfoManager.getInstance(SplashActivity.this).deleteSingleContact(user.userId, user.userId, "1");

        UserInfoManager.getInstance(SplashActivity.this).insertOneContact(user, user.userId, "1");

        // The profile fields from the login response are copied into UserPreference for use once
        // this screen has finished.
        UserPreference.getInstance(SplashActivity.this).storeAvatar(user.userImageUrl);

        UserPreference.getInstance(SplashActivity.this).storeRole(user.totalRole);

        UserPreference.getInstance(SplashActivity.this).storeUserName(user.fullName);
        UserPreference.getInstance(SplashActivity.this).storePhoneNo(user.phoneNumber);

        /***超级校长和超级老师信息***/
        UserPreference.getInstance(SplashActivity.this).storeSchoolOwner(user.isSchoolOwner);
        UserPreference.getInstance(SplashActivity.this).storeClassOwner(user.isClassOwner);
        UserPreference.getInstance(SplashActivity.this).storeExueNo(user.xxCode);

        UserPreference.getInstance(getApplicationContext()).storeSJH_Pic(user.sjh_pic);
        UserPreference.getInstance(getApplicationContext()).storeSJH_Url(user.sjh_url);
        UserPreference.getInstance(getApplicationContext()).storeSJH_Word(user.sjh_word);

        // Still on the pool thread; the next step either starts CompleteInfoActivity or posts
        // message 5 back to the handler.
        afterDismissProgressLogin();
    }

    /**
     * 登录后跳转，省区码为空，跳到完善信息
     */
    private void afterDismissProgressLogin() {
        // Login type "1" is stored on both branches. An empty provinceId stores auto-login 2 and
        // passes the whole User to CompleteInfoActivity under "user". Otherwise auto-login 1 is
        // stored, and message 5 moves on to the advert.
        UserPreference.getInstance(SplashActivity.this).storeLoginType("1");
        if (CommonTools.isEmpty(user.provinceId)) {
            UserPreference.getInstance(SplashActivity.this).storeAutoLogin(2);
            Bundle bundle1 = new Bundle();
            Intent intent = new Intent(SplashActivity.this, CompleteInfoActivity.class);
            bundle1.putSerializable("user", user);
            intent.putExtras(bundle1);
            startActivity(intent);
            finish();
        } else {
            UserPreference.getInstance(SplashActivity.this).storeAutoLogin(1);
            mHandler.sendEmptyMessage(5);
        }
    }

    private void loadData() {
        // Asks api/v2/startinfo for the advert. JsonUtil.getStartInfo returns an array used as
        // image path [0], click-through link [1], and title [2], which is also sent as the
        // description. A missing image path or a request error goes straight to IndexActivity.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/startinfo";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    final String[] respones = JsonUtil.getStartInfo(result);
                    if(respones[0] != null && !"".equals(respones[0])){
                        if (CommonTools.isEmpty(respones[0])) {
                            loading.setImageResource(R.mipmap.loading);
                        } else {
                            // GIF adverts are downloaded to a file and played by GifHandler, and
                            // other images are loaded into the view. In both cases the countdown
                            // is revealed and its first tick scheduled one second after the image
                            // is ready.
                            if (LoadingImgUtil.isLoadGIF(respones[0])) {
                                LoadingImgUtil.getImageFile(Global.baseURL + respones[0], new LoadingImgUtil.OnFileImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(Bitmap loadImg) {

                                    }

                                    @Override
                                    public void onFileLoadingComplete(File file) {
                                        gifHandler = new GifHandler(file.getAbsolutePath(), loading);
                                        gifHandler.startPlayGif();
                                        rl_time.setVisibility(View.VISIBLE);
                                        // The image gets a click handler only when a link is
                                        // present. Clicking removes pending ticks, so the
                                        // countdown cannot open IndexActivity while
                                        // DetailNewsActivity is in front, and opens the detail
                                        // page for result.
                                        if (!CommonTools.isEmpty(respones[1])) {
                                            loading.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mHandler.removeMessages(4);
                                                    Intent intent = new Intent(SplashActivity.this, DetailNewsActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", respones[1]);
                                                    bundle.putString("picurl", Global.baseURL + respones[0]);
                                                    bundle.putString("title", respones[2]);
                                                    bundle.putString("desc", respones[2]);
                                                    bundle.putBoolean("isShowTrueTitle", true);
                                                    bundle.putString("comeFrom", "SplashActivity");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, IMAGEJUMP);
                                                }
                                            });
                                        }
                                        mHandler.sendEmptyMessageDelayed(4, 1000);
                                    }

                                    @Override
                                    public void onLoadingFailed() {
                                        // A failed GIF download skips the advert and continues to
                                        // IndexActivity.
                                        startIndexActivity();
                                    }
                                });
                            } else {
                                LoadingImgUtil.loadImgAds(Global.baseURL + respones[0], loading, new LoadingImgUtil.onLoadingImageListener() {
                                    @Override
                                    public void onLoadingFailed() {
                                        // A failed static image load likewise skips the advert.
                                        startIndexActivity();
                                    }

                                    @Override
                                    public void onLoadingComplete(Bitmap loadImg) {
                                        rl_time.setVisibility(View.VISIBLE);
                                        if (!CommonTools.isEmpty(respones[1])) {
                                            loading.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mHandler.removeMessages(4);
                                                    Intent intent = new Intent(SplashActivity.this, DetailNewsActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", respones[1]);
                                                    bundle.putString("picurl", Global.baseURL + respones[0]);
                                                    bundle.putString("title", respones[2]);
                                                    bundle.putString("desc", respones[2]);
                                                    bundle.putBoolean("isShowTrueTitle", true);
                                                    bundle.putString("comeFrom", "SplashActivity");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, IMAGEJUMP);
                                                }
                                            });
                                        }
                                        mHandler.sendEmptyMessageDelayed(4, 1000);
                                    }
                                }, null);
                            }
                        }
                    }else{
                        startIndexActivity();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    startIndexActivity();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Offline: after the toast, ChangeLoginActivity opens when no phone number is stored,
            // otherwise LoginActivity, and this screen finishes.
            CommonTools.showToast(getApplicationContext(),R.string.useless_network);
            if (TextUtils.isEmpty(phoneNo)) {
                openActivity(ChangeLoginActivity.class);
            } else {
                Global.loginid = 0;
                openActivity(LoginActivity.class);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the advert detail page continues to IndexActivity; any other request code
        // or result goes to BaseActivity.
        if (requestCode == IMAGEJUMP && resultCode == Activity.RESULT_OK) {
            startIndexActivity();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private int getCount() {
        // Decrements before checking, so the fifth tick after starting from 5 is the one that
        // opens IndexActivity; the returned value drives the label in message 4.
        count--;

        if (count == 0) {
            startIndexActivity();
        }
        return count;
    }

    protected void findViewById() {
        loading = (ImageView) findViewById(R.id.loading);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // The countdown area doubles as a skip button. Pending ticks are removed first so getCount
        // cannot open IndexActivity a second time.
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(4);
                startIndexActivity();
            }
        });
    }

    private void startIndexActivity() {
        // Opens IndexActivity with id 0 and offline "noneed", then finishes so this screen is
        // removed from the back stack.
        Bundle bundle = new Bundle();
        bundle.putInt("id", 0);
        bundle.putString("offline", "noneed");
        openActivity(IndexActivity.class, bundle);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 matches the request made in message 1. A denial of the first entry shows a
        // one-button dialog, unless one is already showing, and its button opens LoginActivity
        // without finishing this screen. A grant, or an empty result array, repeats javaLogin.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!CustomSureDialog.getInstance().isAlertDialog()) {
                    CustomSureDialog.getInstance().createAlertDialog(SplashActivity.this, getString(R.string.open_getdevice), "知道了",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomSureDialog.getInstance().cancelAlertDialog();
                                    Global.loginid = 0;
                                    openActivity(LoginActivity.class);
                                }
                            }).show();
                }
            } else {
                javaLogin();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void initView() {

    }

    private void javaLogin() {
        // Builds deviceType as "Android,<release>,<model>,<version>", capped at 50 characters by
        // cutting the model. For example, "Android,9," is 10 characters; with version "2.1.0" (5)
        // and a 40-character model the total would be 56. So length becomes 50-10-5-1 = 34, the
        // model is cut to 34 characters, and the result is exactly 50.
        newVersionname = CommonTools.getVersionName(SplashActivity.this);
        StringBuilder deviceType = new StringBuilder(50);
        deviceType.append("Android,").append(Build.VERSION.RELEASE).append(",");
        if (deviceType.length() + Build.MODEL.length() + newVersionname.length() + 1 <= 50) {
            deviceType.append(Build.MODEL).append(",").append(newVersionname);
        } else {
            int length = 50 - deviceType.length() - newVersionname.length() - 1;
            if (Build.MODEL.length() >= length) {
                deviceType.append(Build.MODEL.substring(0, length)).append(",").append(newVersionname);
            } else {
                deviceType.append(Build.MODEL).append(",").append(newVersionname);
            }
        }
        String url = Global.UrlApi + "api/v2/users/tokens";
        if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {

            JSONObject obj = new JSONObject();
            try {

                // The token request carries the stored phone number and password, an empty
                // deviceToken and the fixed appName "e-xiaoxin".
                obj.put("phoneNumber", phoneNo);
                obj.put("password", pwd);
                obj.put("deviceToken", "");
                obj.put("deviceType", deviceType.toString());
                obj.put("appName", "e-xiaoxin");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, null, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // On success, the parsed User replaces the field. Its id and access token are
                    // stored before login() restarts the message service, and the global message
                    // counters are reset.
                    user = JsonUtil.getLoginJson(result);
                    CommonTools.setNotificationTime(getApplicationContext(), user.userId);
                    UserPreference.getInstance(SplashActivity.this).storeUid(user.userId);
                    UserPreference.getInstance(SplashActivity.this).storeToken(user.accessToken);
                    login();
                    Global.userId = user.userId;
                    Global.count = 0;
                    Global.msg_Count = 0;
                    // The online count is read from local OnlineSchoolManager data for this user
                    // id.
                    Global.onlinecount = OnlineSchoolManager.getInstance(SplashActivity.this).getCount(user.userId);
                    // Global.date becomes server time minus device time in milliseconds. For
                    // example, a server clock 1,000 ms ahead gives 1000. When user.time is empty
                    // or does not match the pattern, Global.date keeps its previous value, and
                    // that value is still stored.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (user.time != null && !user.time.equals("")) {
                        try {
                            Date date1 = dateFormat.parse(user.time);
                            Date date = new Date();
                            Global.date = date1.getTime() - date.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    UserPreference.getInstance(SplashActivity.this).storeServerTime(Global.date);

                    // Cleared here so successafter rebuilds the class map from this login only.
                    if (Global.cHashMap != null) {
                        Global.cHashMap.clear();
                    }

                    // Hands control back to the handler for the permission check and profile
                    // storage.
                    mHandler.sendEmptyMessage(1);

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Any request failure is logged and sends the user to LoginActivity to sign in
                    // by hand.
                    CommonTools.outputError(ex);
                    Global.loginid = 0;
                    showLog("login failed");
                    openActivity(LoginActivity.class);
                    finish();
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            // Without a network, no token request is made and the user goes to LoginActivity.
            Global.loginid = 0;
            showLog("login failed");
            openActivity(LoginActivity.class);
            finish();
        }
    }

    private void login() {
        // Stopping before starting restarts a message service that is already running instead of
        // leaving it as it was.
        if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
            UserPreference.getInstance(SplashActivity.this).storeLoginType("1");
            stopService(EXXApplication.getInstance().getMsgService());
            startService(EXXApplication.getInstance().getMsgService());
        } else {
            // Offline here sends the user to LoginActivity and finishes, although javaLogin
            // continues its own success steps after this call returns.
            showLog("useless network");
            openActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is ended in onPause with the same mPageName, so each
        // visible period is counted once.
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this);
        showLog("SplashActivityonResume===");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        showLog("SplashActivityonpause====");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // GIF playback is stopped whenever the screen is hidden, including when it finishes after
        // jumping to another activity.
        if (gifHandler != null) {
            gifHandler.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this instance from AppManager, pairing with addActivity in onCreate.
        AppManager.getInstance().killActivity(this);
    }
}
