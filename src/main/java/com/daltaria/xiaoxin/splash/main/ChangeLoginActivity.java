/*
 * Signs a user in with a phone number and password, then stores the returned profile and class
 * lists and opens the next screen. A login tap goes through a phone-state permission check and
 * verify(), and then javaLogin() posts the credentials and device string to the tokens endpoint.
 * On success the callback stores the token, user id and server clock offset, then sends message 1.
 * The handler runs successafter() on the thread pool, which writes classes, contacts and profile
 * fields. That ends with message 123, which runs afterDismissProgressLogin() to route to profile
 * completion, authorization or the index screen. The inherited canOpen flag blocks repeat taps and
 * is set back to true on every exit path.
 */
package com.daltaria.xiaoxin.splash.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.TheThirdAuthorization.AuthorizationActivity;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.splash.findpwd.FindPwdOneActivity;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.splash.register.RegisterOneActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Function:登录界面
 */
public class ChangeLoginActivity extends BaseActivity implements OnClickListener {

    /**
     * Snapshots of the two input boxes, taken when a login attempt starts; pwd is later saved to
     * preferences by successafter().
     */
    private String username;
    private String pwd;
    private Button btn_login;
    private EditText phonenum, passwdnum;
    private TextView forgetpsw, register;
    private ImageView close_phone, close_psw;
    /**
     * Starts as an empty User from initView() and is replaced by the parsed login response;
     * successafter() and afterDismissProgressLogin() read it after that.
     */
    private User user;
    /**
     * Built lazily on the first tap of the forgot-password link and then reused.
     */
    private Dialog forgetDialog;
    /**
     * Filled with the app version name at the start of every javaLogin() call.
     */
    private String newVersionname = "";
    private View topbar;
    private LinearLayout rl_firstlogin;

    /**
     * Read from the launching intent; when true, the register link is shown and the
     * storage-permission file step runs.
     */
    private boolean isFromSplash;//是否从启动页进入
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private final String mPageName = "ChangeLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as false, so the register link stays hidden.
        isFromSplash = getIntent().getBooleanExtra("isFromSplash",false);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_firstlogin);
        findViewById();
        initView();

        // The handler reads the inherited activity reference and drops messages once the screen is
        // finishing, so late network replies do not touch a closed screen.
        mHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(activity == null || activity.isFinishing()){
                    return;
                }
                switch (msg.what) {

                    // Sent at the end of successafter() and also when it throws, so the loading
                    // dialog is closed and routing runs either way.
                    case 123:// 通知界面关闭
                        afterDismissProgressLogin();
                        DialogManager.getInstance().cancelDialog();
                        break;
                    case 1:
                        // The database and preference writes in successafter() run on a pool
                        // thread, not on the main thread.
                        ThreadExecutorManager.getInstance().runInThreadPool(new MyRunable(ChangeLoginActivity.this) {
                            @Override
                            public void run() {
                                try {
                                    successafter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(123);
                                }
                            }
                        });
                        break;

                    // Resets canOpen so the login button works again after the server could not be
                    // reached.
                    case 2:
                        canOpen = true;
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(ChangeLoginActivity.this, "无法连接到服务器，请检查你的网络或稍后重试");
                        break;

                    default:
                        break;
                }

            }

        };

    }


    @Override
    protected void findViewById() {

        // The top bar's left button only closes this screen.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle(getString(R.string.login))
                .setLeftClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChangeLoginActivity.this.finish();
                    }
                })
                .build();
        forgetpsw = (TextView) findViewById(R.id.forgetpsw);
        rl_firstlogin = (LinearLayout) findViewById(R.id.rl_firstlogin);
        phonenum = (EditText) findViewById(R.id.phonenum);
        passwdnum = (EditText) findViewById(R.id.passwdnum);
        btn_login = (Button) findViewById(R.id.btn_login);
        close_psw = (ImageView) findViewById(R.id.close_psw);
        close_phone = (ImageView) findViewById(R.id.close_phone);
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(RegisterOneActivity.class);

            }

        });


        // 设置控件监听
        rl_firstlogin.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        forgetpsw.setOnClickListener(this);
        close_phone.setOnClickListener(this);
        close_psw.setOnClickListener(this);
        // Both watchers show the clear icon beside a box only while that box holds text; the
        // icons' click handlers empty the box.
        phonenum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        close_phone.setVisibility(View.GONE);
                    } else {
                        close_phone.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        passwdnum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        close_psw.setVisibility(View.GONE);
                    } else {
                        close_psw.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The register link appears only on the splash-launched path.
        if(isFromSplash){
            register.setVisibility(View.VISIBLE);
            // 申请获取和写入sd卡权限
            if(!CommonTools.checkPermissionCompat(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    20)){
                LoadActivity.deleteAndCreateFile();
            }
        }
        else {
            register.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only grantResults[0] is read; an empty result array skips every branch, including the
        // call to super.
        if (grantResults != null && grantResults.length != 0) {
            if (requestCode == 20 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LoadActivity.deleteAndCreateFile();
            }
            else if (requestCode == 100) {
                try {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        username = phonenum.getText().toString();
                        pwd = passwdnum.getText().toString();
                        if (verify()) {

                            DialogManager.getInstance().createLoadingDialog(ChangeLoginActivity.this, "正在登录中...").show();
                            javaLogin();
                        }
                    }
                    else {
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
                            CustomSureDialog.getInstance()
                                    .createAlertDialog(this, getString(R.string.open_getdevice), "知道了",
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    CustomSureDialog.getInstance().cancelAlertDialog();
                                                }
                                            }).show();
                        }
                    }


                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
            else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void initView() {
        user = new User();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击空白处隐藏键盘
            case R.id.rl_firstlogin:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    try {
                        // getCurrentFocus() is null when no view has focus, and the catch absorbs
                        // the exception this causes.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.close_phone:
                phonenum.setText("");
                break;

            case R.id.close_psw:

                passwdnum.setText("");
                break;
            case R.id.forgetpsw:
                showForgetPsdDialog();
                break;
            case R.id.btn_login:

                // The login runs only when checkPermission returns false and no attempt is in
                // flight; canOpen is cleared before the work starts, so double taps are ignored.
                if (!CommonTools.checkPermission(this, null, new String[]{Manifest.permission.READ_PHONE_STATE},
                        100) && canOpen) {

                    canOpen = false;
                    username = phonenum.getText().toString();
                    pwd = passwdnum.getText().toString();
                    if (verify()) {

                        DialogManager.getInstance().createLoadingDialog(ChangeLoginActivity.this, "正在登录中...").show();
                        javaLogin();
                    }
                }
                break;
            // These two ids belong to the forgot-password dialog's buttons, which
            // showForgetPsdDialog() wires to this same listener.
            case R.id.btn1_findpsw:
                Intent intent = new Intent(ChangeLoginActivity.this, FindPwdOneActivity.class);
                startActivity(intent);
                forgetDialog.cancel();
                break;
            case R.id.btn1_cancel:
                forgetDialog.cancel();
                break;
            default:
                break;
        }
    }

    // *******************用java代码连接并请求远程服务器上数据********************
    protected void javaLogin() {
        // Builds a device string of the form Android,release,model,version, capped at 50
        // characters by cutting the model.
        newVersionname = CommonTools.getVersionName(this);

        StringBuilder deviceType = new StringBuilder(50);

        deviceType.append("Android,")
                .append(android.os.Build.VERSION.RELEASE)
                .append(",");

        // Example: release "9" makes the prefix "Android,9," (10 chars); model "Pixel 3" (7) and
        // version "1.0.0" (5) give 10+7+5+1=23, which fits, so the result is "Android,9,Pixel
        // 3,1.0.0".
        if((deviceType.length()+android.os.Build.MODEL.length()+newVersionname.length()+1)<=50){
            deviceType.append(android.os.Build.MODEL)
                    .append(",")
                    .append(newVersionname);
        }
        else {
            // Room left for the model after the prefix, the comma and the version. Example: prefix
            // 10, version 5 gives 50-10-5-1=34, so a 40-char model is cut to its first 34 chars
            // and the string is exactly 50.
            int length = 50 - deviceType.length() - newVersionname.length() - 1;
            if(android.os.Build.MODEL.length() >= length){
                deviceType.append(android.os.Build.MODEL, 0, length)
                        .append(",")
                        .append(newVersionname);
            }
            else {
                deviceType.append(android.os.Build.MODEL)
                        .append(",")
                        .append(newVersionname);
            }


        }

        String url = Global.UrlApi + "api/v2/users/tokens";

        // Without a network, the dialog is closed and canOpen is reset, and no request is sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                JSONObject obj = new JSONObject();
                obj.put("phoneNumber", username);
                obj.put("password", pwd);
                // The device token is sent empty.
                obj.put("deviceToken", "");
                obj.put("deviceType", deviceType.toString());
                obj.put("appName", "e-xiaoxin");
                NetConnectTools.getInstance().postData(url, null, null, obj.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        showLog("login == success");
                        canOpen = true;
                        // The parsed response replaces the user field that successafter() and
                        // afterDismissProgressLogin() read later.
                        user = JsonUtil.getLoginJson(result);

                        CommonTools.setNotificationTime(getApplicationContext(),user.userId);
                        // The comparison must run before storeUid overwrites the stored id. A
                        // different account resets the stored function flags to sixteen zeros, and
                        // the same account keeps its flags.
                        if (!UserPreference.getInstance(ChangeLoginActivity.this).getUid().equals(user.userId)) {
                            UserPreference.getInstance(ChangeLoginActivity.this).storeFunctionId("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
                        }
                        UserPreference.getInstance(ChangeLoginActivity.this).storeUid(user.userId);
                        login();
                        UserPreference.getInstance(ChangeLoginActivity.this)
                                .storeToken(user.accessToken);
                        Global.userId = user.userId;
                        Global.msg_Count = 0;
                        Global.count = 0;
                        // The shared message counters are set to zero, and the online count is
                        // reloaded for the user who just signed in.
                        Global.onlinecount = OnlineSchoolManager.getInstance(ChangeLoginActivity.this).getCount(user.userId);
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (user.time != null && !user.time.equals("")) {
                            try {
                                Date date1 = sDateFormat.parse(user.time);
                                Date date = new Date();
                                // Offset of the server clock from the device clock in
                                // milliseconds; for example, a server time 90 seconds ahead of the
                                // device gives 90000. If the time is empty or cannot be parsed,
                                // Global.date keeps its old value, and that value is what gets
                                // stored.
                                Global.date = date1.getTime() - date.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        UserPreference.getInstance(ChangeLoginActivity.this).storeServerTime(
                                Global.date);
                        if (Global.cHashMap != null) {
                            // The shared class map is emptied here so that successafter() rebuilds
                            // it only from this account's classes.
                            Global.cHashMap.clear();
                        }
                        // Moves the rest of the work to the handler, which runs successafter() off
                        // the main thread.
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                        canOpen = true;
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            // A 404 reply is shown as a wrong username or password; any other HTTP
                            // code gets a general failure toast.
                            if (httpEx.getCode() == 404) {
                                CommonTools.showToast(ChangeLoginActivity.this, "用户名密码错误");
                            } else {
                                CommonTools.showToast(ChangeLoginActivity.this, "登录失败");
                            }

                        } else { // 其他错误
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {
                        canOpen = true;
                    }
                });
            } catch (Exception e) {
                // An exception while building the JSON body or posting it resets canOpen but
                // leaves the loading dialog open.
                canOpen = true;
                e.printStackTrace();
            }
        } else {
            canOpen = true;
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * Sets the login type to "0" and stops then starts the application's message service, but only
     * while a network is available.
     */
    protected void login() {
        if (NetworkUtils.isNetworkAvailable(ChangeLoginActivity.this)) {
            UserPreference.getInstance(ChangeLoginActivity.this).storeLoginType("0");
            stopService(EXXApplication.getInstance().getMsgService());
            startService(EXXApplication.getInstance().getMsgService());
        }
    }

    /**
     * Runs on a pool thread. It derives the role text, rewrites this user's stored classes and own
     * contact record, caches profile fields, and finally sends 123.
     */
    protected void successafter() {

        canOpen = true;
        // Teacher if openType is 2 or type is 2 or 3; visitor only when both are 0; parent
        // otherwise. For example, openType 1 with type 0 gives parent.
        if (user.openType == 2 || user.type == 2 || user.type == 3) {
            user.totalRole = "教师";
        } else if (user.openType == 0 && user.type == 0) {
            user.totalRole = "游客";
        } else {
            user.totalRole = "家长";
        }

        ArrayList<Clazz> userClazzs = new ArrayList<Clazz>();

        userClazzs.addAll(user.parentInfos);
        userClazzs.addAll(user.teacherInfos);
        ArrayList<Clazz> owner = new ArrayList<Clazz>();
        owner.addAll(user.teacherOwnerInfo);
        owner.addAll(user.schoolInfo);
        // The stored classes are deleted first, then rewritten in three groups: "1" for parent and
        // teacher classes, "2" for open classes and "3" for owned teacher and school entries.
        ClazzListManager.getInstance(ChangeLoginActivity.this).deleteClazzs(user.userId);
        ClazzListManager.getInstance(ChangeLoginActivity.this).insertAllClazzs(userClazzs, user.userId, "1");
        ClazzListManager.getInstance(ChangeLoginActivity.this).insertAllClazzs(user.openClazz, user.userId, "2");
        ClazzListManager.getInstance(ChangeLoginActivity.this).insertAllClazzs(owner, user.userId, "3");
        // Open classes join the list only after the database writes; owned entries never enter the
        // in-memory map.
        userClazzs.addAll(user.openClazz);

        // Removes later entries whose classId repeats an earlier one, so the first occurrence is
        // kept. j counts down so removals do not shift indexes still to be checked. Example: ids
        // [A,B,A,C,B]; at i=0 the A at 2 is dropped, giving [A,B,C,B]; at i=1 the B at 3 is
        // dropped, giving [A,B,C].
        for (int i = 0; i < userClazzs.size() - 1; i++) {
            for (int j = userClazzs.size() - 1; j > i; j--) {
                if (userClazzs.get(j).classId.equals(userClazzs.get(i).classId)) {
                    userClazzs.remove(j);
                }
            }

        }

        for (int i = 0; i < userClazzs.size(); i++) {
            Global.cHashMap.put(userClazzs.get(i).classId, userClazzs.get(i));
        }
        // 个人通讯录
        UserInfoManager.getInstance(ChangeLoginActivity.this).deleteSingleContact(user.userId, user.userId, "1");
        UserInfoManager.getInstance(ChangeLoginActivity.this).insertOneContact(user, user.userId, "1");

        /*
         * 缓存个人信息
		 */
        UserPreference.getInstance(ChangeLoginActivity.this).storePassword(pwd);
        UserPreference.getInstance(ChangeLoginActivity.this).storeAvatar(user.userImageUrl);
        UserPreference.getInstance(ChangeLoginActivity.this).storeRole(user.totalRole);
        UserPreference.getInstance(ChangeLoginActivity.this).storeUserName(user.fullName);
        UserPreference.getInstance(ChangeLoginActivity.this).storePhoneNo(user.phoneNumber);
        UserPreference.getInstance(ChangeLoginActivity.this).storeSchoolOwner(user.isSchoolOwner);
        UserPreference.getInstance(ChangeLoginActivity.this).storeClassOwner(user.isClassOwner);
        // 一亿学号
        UserPreference.getInstance(ChangeLoginActivity.this).storeExueNo(user.xxCode);
        UserPreference.getInstance(this.getApplicationContext()).storeSJH_Pic(user.sjh_pic);
        UserPreference.getInstance(this.getApplicationContext()).storeSJH_Url(user.sjh_url);
        UserPreference.getInstance(this.getApplicationContext()).storeSJH_Word(user.sjh_word);
        // Hands control back to the handler, which runs afterDismissProgressLogin() and closes the
        // loading dialog.
        mHandler.sendEmptyMessage(123);

    }

    public void afterDismissProgressLogin() {
        UserPreference.getInstance(ChangeLoginActivity.this).storeLoginType("0");
        // A province given as null, the text "null" or empty sends the user to profile completion
        // with auto-login mode 2; any other value stores mode 1.
        if (user.provinceId == null || user.provinceId.equals("null") || user.provinceId.equals("")) {
            showLog("user.provinceId == null || user.provinceId.equals(\"null\") || user.provinceId.equals(\"\")");
            UserPreference.getInstance(this).storeAutoLogin(2);

            Bundle bundle = new Bundle();

            Intent intent = new Intent(ChangeLoginActivity.this, CompleteInfoActivity.class);
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
            // The login screen is closed as well as this one, so the back button does not return
            // to either screen.
            AppManager.getInstance().killActivity(LoginActivity.class);
            finish();
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            UserPreference.getInstance(this).storeAutoLogin(1);
            Bundle bundle = getIntent().getExtras();
            // A non-empty "pwd" extra in the launching intent opens the authorization screen and
            // leaves this one open; otherwise the index screen opens and this one finishes.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("pwd"))) {
                openActivity(AuthorizationActivity.class);
            } else {
                openActivity(IndexActivity.class);
                finish();
                CommonTools.hideInput(passwdnum);
            }
        }

    }

    // 弹出忘记密码dialog
    private void showForgetPsdDialog() {
        // The dialog's buttons use this activity as their listener, so they are handled by the
        // btn1_findpsw and btn1_cancel cases in onClick.
        if (forgetDialog == null) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.popmenupsw, null);
            Button btn1_findpsw = (Button) view.findViewById(R.id.btn1_findpsw);
            Button btn1_cancel = (Button) view.findViewById(R.id.btn1_cancel);
            btn1_findpsw.setOnClickListener(this);
            btn1_cancel.setOnClickListener(this);
            forgetDialog = new Dialog(this, R.style.chooseDialog);
            forgetDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        forgetDialog.show();
        // The dialog is pinned to the bottom and set to screen width after each show call.
        Window window = forgetDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    /**
     * Checks the phone number first, so an empty phone box hides the password message. Each
     * failure also resets canOpen so the user can tap login again.
     */
    public boolean verify() {
        boolean verifiedCf = true;

        if ("".equals(username) || username == null) {
            canOpen = true;
            verifiedCf = false;
            CommonTools.showToast(ChangeLoginActivity.this, "手机号码不能为空");
        } else if ("".equals(pwd) || pwd == null) {
            canOpen = true;
            verifiedCf = false;
            CommonTools.showToast(ChangeLoginActivity.this, "登录密码不能为空");
        }
        return verifiedCf;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end calls use the same name, so the analytics tool can pair each
        // visit.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        showLog("ChangeLoginActivityonResume===");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        showLog("ChangeLoginActivityomPause===");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
