/*
 * Runs the password login screen: initView shows the saved phone number, password and avatar, and
 * the login button is enabled only while the password box is non-empty. A login first goes through
 * the phone-state permission check and verify, then javaLogin posts the credentials as JSON and
 * fills in shared globals and preferences. The message handler then runs successafter on a pool
 * thread to save classes, contact and profile, and finally opens either the main index or the
 * complete-info screen. The inherited canOpen flag blocks repeat taps and is set back to true on
 * every outcome.
 */
package com.daltaria.xiaoxin.splash.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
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
import com.daltaria.xiaoxin.splash.main.ChangeLoginActivity;
import com.daltaria.xiaoxin.splash.main.CompleteInfoActivity;
import com.daltaria.xiaoxin.splash.register.RegisterOneActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.CustomXIaXianDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.VersionUpgrade;
import com.daltaria.xiaoxin.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Also handles clicks from its own views and from the buttons inside the two bottom dialogs, since
 * showChangeDialog and showForgetPsdDialog register this activity as their listener.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView account;
    private RoundImageView usericon;
    private EditText psw;
    private Button btn_login;
    private ImageView btn_del;
    private TextView register;
    private TextView changeaccount;
    private TextView forgetpsw;
    /**
     * Bottom sheet for switching account or registering, built on first use by showChangeDialog
     * and then reused.
     */
    private Dialog dialog;
    /**
     * Bottom sheet for password recovery, built on first use by showForgetPsdDialog.
     */
    private Dialog forgetDialog;
    /**
     * Starts empty and is replaced by the parsed login response in onSuccess; successafter and
     * afterDismissProgressLogin read it afterwards.
     */
    private User user;
    /**
     * Password sent to the server: the saved one at first, replaced by the typed text on each tap
     * or by the intent's value on first launch.
     */
    private String passwd = "";
    private TextView version;
    //新版本用了版名
    private String newVersionname = "";
    /**
     * Read only from preferences; this screen has no field for editing it, so verify fails when
     * nothing was saved.
     */
    private String phone = "";
    private final String mPageName = "LoginActivity";
    private RelativeLayout rl_login;
    //1：登录接口返回成功
    private int loginStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager here, and onDestroy removes it again.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_logintwo);
        // Views must be bound before initView, which writes into them.
        findViewById();
        initView();
        // The handler is created before any login starts, because the network callbacks and the
        // worker thread post messages 1 and 123 to it.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops messages that arrive after the screen is closing, so no dialog or
                // navigation runs on a finished activity.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // Message 1 comes from a successful login response; the database and
                        // preference writes in successafter run off the UI thread.
                        ThreadExecutorManager.getInstance().runInThreadPool(new MyRunable(LoginActivity.this) {
                            @Override
                            public void run() {
                                try {
                                    successafter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Even if saving fails, message 123 is still sent, so the
                                    // loading dialog closes and navigation goes ahead.
                                    mHandler.sendEmptyMessage(123);
                                }
                            }
                        });
                        break;
                    case 2:
                        canOpen = true;
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(LoginActivity.this, "无法连接到服务器，请检查你的网络或稍后重试");
                        break;
                    // Sent from the worker thread when successafter is done; it brings navigation
                    // back to the UI thread.
                    case 123:
                        afterDismissProgressLogin();
                        DialogManager.getInstance().cancelDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        // Sent with first set to true, the screen logs in at once with the password passed in the
        // intent instead of waiting for a tap.
        if (getIntent().getBooleanExtra("first", false)) {
            // Resets the sixteen permission flags before the automatic login.
            UserPreference.getInstance(this).storeFunctionId("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
            // This replaces the saved password that initView put into passwd; the password box
            // still shows the saved value.
            passwd = getIntent().getStringExtra("passWord");

            // The login goes on here only when checkPermission returns false; otherwise the result
            // comes back through onRequestPermissionsResult with request code 100.
            if (!CommonTools.checkPermission(this, null, new String[]{"android.permission.READ_PHONE_STATE"}, 100))
                if (verify()) {
                    showLog("oncreate  login");
                    DialogManager.getInstance().createLoadingDialog(this, "正在登录中...").show();
                    javaLogin();
                }
        }
    }

    @Override
    protected void findViewById() {
        changeaccount = (TextView) findViewById(R.id.changeaccount);
        usericon = (RoundImageView) findViewById(R.id.usericon);
        account = (TextView) findViewById(R.id.account);
        psw = (EditText) findViewById(R.id.pswtwo);
        register = (TextView) findViewById(R.id.register);
        forgetpsw = (TextView) findViewById(R.id.forgetpsw);
        btn_del = (ImageView) findViewById(R.id.psw_del);
        btn_login = (Button) findViewById(R.id.btn_login);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        version = (TextView) findViewById(R.id.version);
        rl_login.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        changeaccount.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetpsw.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        user = new User();
        VersionUpgrade versionupgrade = new VersionUpgrade(this);
        newVersionname = CommonTools.getVersionName(this);
        version.setText("当前版本:" + newVersionname);
        phone = UserPreference.getInstance(this).getPhoneNo();
        account.setText(phone);
        passwd = UserPreference.getInstance(this).getPassword();
        psw.setText(passwd);
        // The initial button and delete-icon state is set here because the watcher is added after
        // setText and so does not see this first value.
        if (!TextUtils.isEmpty(passwd)) {
            psw.setSelection(psw.getText().toString().length());
        } else {
            btn_del.setVisibility(View.GONE);
            btn_login.setEnabled(false);
        }
        psw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the delete icon and login button in step with the box: empty text hides
                // the icon and disables the button, any text does the reverse.
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        btn_del.setVisibility(View.GONE);
                        btn_login.setEnabled(false);
                    } else {
                        btn_del.setVisibility(View.VISIBLE);
                        btn_login.setEnabled(true);
                    }
                }
            }
        });
        String picUrl = UserPreference.getInstance(this).getAvatar();
        try {
            // A saved avatar is a path relative to Global.baseURL; with none, the default head
            // image is shown, and load failures are ignored.
            if (CommonTools.isEmpty(picUrl)) {
                usericon.setImageResource(R.mipmap.default_head);
            } else {
                LoadingImgUtil.loadimg(Global.baseURL + picUrl, usericon, null, true);
            }

        } catch (Exception e) {

        }
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String error = b.getString("error");
            String type = b.getString("type");
            // An error extra of "111" or a successful registration returns early, which also skips
            // the version check at the end.
            if ("111".equals(error)) {
                return;
            }
            if (b.getBoolean("isRegister") == true) {// true为注册成功
                return;
            }
            // Type "1" shows the error text in a modal dialog; any other non-null error gives a
            // generic toast. Both clear the shown and the saved password.
            if (type != null && "1".equals(type)) {
                psw.setText("");
                UserPreference.getInstance(LoginActivity.this).storePassword("");
                CustomXIaXianDialog.getInstance().createAlertDialog(this,
                        error, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomXIaXianDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
            } else {
                if (error != null) {
                    canOpen = true;
                    psw.setText("");
                    UserPreference.getInstance(LoginActivity.this).storePassword("");
                    showLog(error);
                    CommonTools.showToast(this, "系统出现错误,请重新登录");
                }
            }

        }
        // Runs only when neither early return above was taken.
        versionupgrade.getVersion(2, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is the phone-state request made at login; a refusal shows the
        // explanation dialog once, since it checks whether that dialog is already showing.
        if (requestCode == 100) {
            try {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!CustomSureDialog.getInstance().isAlertDialog()) {
                        CustomSureDialog.getInstance().createAlertDialog(this,
                                getString(R.string.open_getdevice), "知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomSureDialog.getInstance().cancelAlertDialog();
                                    }
                                }).show();
                    }
                    return;
                } else {
                    // After a grant, the login goes on with the typed password, just as a button
                    // tap would.
                    passwd = psw.getText().toString().trim();
                    if (verify()) {
                        DialogManager.getInstance().createLoadingDialog(this, "正在登录中...").show();
                        javaLogin();
                    }
                }
            } catch (Exception localException) {

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.forgetpsw:// 忘记密码
                Intent intent1 = new Intent(this, FindPwdOneActivity.class);
                startActivity(intent1);
                break;
            // canOpen is set to false before the request, and every path of verify and javaLogin
            // sets it back to true, so a second tap during a login does nothing.
            case R.id.btn_login: //获数据权限

                if (!CommonTools.checkPermission(this, null, new String[]{"android.permission.READ_PHONE_STATE"}, 100))
                    if (canOpen == true) {
                        canOpen = false;
                        passwd = psw.getText().toString().trim();

                        if (verify()) {

                            DialogManager.getInstance().createLoadingDialog(this, "正在登录中...").show();
                            javaLogin();

                        }
                    }

                break;
            case R.id.register: // 注册用新的activity
                Intent intentr = new Intent(this, RegisterOneActivity.class);
                startActivity(intentr);
                break;
            // Tapping the background closes the soft keyboard for whichever view has focus.
            case R.id.rl_login: // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.changeaccount: // 切换账号
                showChangeDialog();
                break;
            case R.id.psw_del:
                psw.setText("");
                break;
            // The cases from here down are the buttons inside the two bottom dialogs.
            case R.id.btn_cancel:
                if (dialog != null)
                    dialog.cancel();
                break;
            case R.id.btn_changephone:
                // The current intent's extras go along to the change-login screen.
                openActivity(ChangeLoginActivity.class, getIntent().getExtras());
                if (dialog != null)
                    dialog.cancel();
                break;
            case R.id.btn_register:

                openActivity(RegisterOneActivity.class, getIntent().getExtras());
                if (dialog != null)
                    dialog.cancel();

                break;
            case R.id.btn1_findpsw:
                Intent intent2 = new Intent(this, FindPwdOneActivity.class);
                startActivity(intent2);
                forgetDialog.cancel();

                break;
            case R.id.btn1_cancel:
                if (forgetDialog != null)
                    forgetDialog.cancel();
                break;
            default:
                break;
        }

    }

    /**
     * 登录接口
     */
    protected void javaLogin() {
        // Builds deviceType as "Android,<release>,<model>,<version>", at most 50 characters; only
        // the model is shortened when it is too long. For example, with release "10" the prefix is
        // 11 characters; a 40-character model and version "3.2.1" give 11+40+5+1 = 57, so the
        // model is cut to 50-11-5-1 = 33 characters and the total is exactly 50.
        newVersionname = CommonTools.getVersionName(this);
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
        final String url = Global.UrlApi + "api/v2/users/tokens";
        final String deviceTypeFinal = deviceType.toString();
        // With no network nothing is sent: the gate is reopened, the loading dialog closed and a
        // toast shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("phoneNumber", phone);
                obj.put("password", passwd);
                // The device token is always sent empty from this screen.
                obj.put("deviceToken", "");
                obj.put("deviceType", deviceTypeFinal);
                obj.put("appName", "e-xiaoxin");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, null, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    canOpen = true;
                    showLog("login success");
                    user = JsonUtil.getLoginJson(result);
                    CommonTools.setNotificationTime(getApplicationContext(), user.userId);//设置当天通知展示时间
                    // 登录成功之后就要做清除权限的操作，因为涉及到两个账号是否可以共用
                    if (!UserPreference.getInstance(LoginActivity.this).getUid().equals(user.userId)) {
                        UserPreference.getInstance(LoginActivity.this).storeFunctionId("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
                    }
                    UserPreference.getInstance(LoginActivity.this).storeUid(user.userId);
                    // login runs before the token is stored on the next line.
                    login(); // msgService登录
                    UserPreference.getInstance(LoginActivity.this).storeToken(user.accessToken);
                    Global.userId = user.userId;
                    Global.msg_Count = 0;
                    Global.count = 0;
                    Global.onlinecount = OnlineSchoolManager.getInstance(LoginActivity.this).getCount(user.userId);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Global.date becomes server time minus local time in milliseconds; a server
                    // clock 3 seconds ahead gives 3000. An empty or unparsable time keeps the
                    // earlier value, which is still stored below.
                    if (user.time != null && !user.time.equals("")) {
                        try {
                            Date date1 = dateFormat.parse(user.time);

                            Date date = new Date();
                            Global.date = date1.getTime() - date.getTime();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    UserPreference.getInstance(LoginActivity.this).storeServerTime(Global.date);
                    // Clears the class map from any earlier session so successafter can fill it
                    // for this user.
                    if (Global.cHashMap != null) {
                        Global.cHashMap.clear();
                    }
                    // Marks the response as received before handing off to the handler;
                    // afterDismissProgressLogin reads this flag.
                    loginStep = 1;
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    canOpen = true;
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    // A 404 is reported as a wrong username or password, any other HTTP code as a
                    // failed login, and non-HTTP failures with the generic request-failure text.
                    if (ex instanceof HttpException) {
                        HttpException httpEx = (HttpException) ex;
                        if (httpEx.getCode() == 404) {
                            CommonTools.showToast(LoginActivity.this, "用户名密码错误");
                        } else {
                            CommonTools.showToast(LoginActivity.this, "登录失败");
                        }
                    } else {
                        CommonTools.showToast(LoginActivity.this, R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {
                    canOpen = true;

                }
            });

        } else {
            canOpen = true;
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(LoginActivity.this, R.string.useless_network);
        }
    }

    /**
     * Sets the login type to "0", then stops and starts the message service so it runs again after
     * the new login; with no network it only reopens the gate.
     */
    protected void login() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            UserPreference.getInstance(this).storeLoginType("0");
            stopService(EXXApplication.getInstance().getMsgService());
            startService(EXXApplication.getInstance().getMsgService());
        } else {
            canOpen = true;
        }
    }

    /**
     * Checks the phone number first and then the password, showing one toast for the first empty
     * value; on failure it reopens the gate so the user can tap again.
     */
    public boolean verify() {
        boolean flag = false;
        if (TextUtils.isEmpty(phone)) {
            canOpen = true;
            CommonTools.showToast(this, "账号不能为空");
        } else if (TextUtils.isEmpty(passwd)) {
            canOpen = true;
            CommonTools.showToast(this, "登录密码不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * The dialog view is inflated once. Each call shows it at the bottom of the screen and sets
     * its width to the screen width, which is done after show.
     */
    private void showChangeDialog() {
        if (dialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popmenuchange, null);
            Button btn_changephone = (Button) view.findViewById(R.id.btn_changephone);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            Button btn_register = (Button) view.findViewById(R.id.btn_register);
            btn_register.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
            btn_changephone.setOnClickListener(this);
            // 创建一个Dialog对象
            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    /**
     * Built and shown the same way as showChangeDialog, using the recovery layout.
     */
    private void showForgetPsdDialog() {
        if (forgetDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popmenupsw, null);
            Button btn1_findpsw = (Button) view.findViewById(R.id.btn1_findpsw);
            Button btn1_cancel = (Button) view.findViewById(R.id.btn1_cancel);
            btn1_findpsw.setOnClickListener(this);
            btn1_cancel.setOnClickListener(this);
            // 创建一个Dialog对象
            forgetDialog = new Dialog(this, R.style.chooseDialog);
            forgetDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        forgetDialog.show();
        Window window = forgetDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    /**
     * Runs on a pool thread. It works out the role, replaces this user's cached classes, contact
     * and profile, then sends message 123.
     */
    protected void successafter() {
        canOpen = true;
        // Role order: open-class type 2, or user type 2 or 3, means teacher; both types 0 means
        // visitor; anything else, such as openType 0 and type 1, means parent.
        if (user.openType == 2 || user.type == 2 || user.type == 3) {// 公开课老师和教师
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
        // All of the user's stored classes are deleted before inserting, so the database holds
        // only this response: category "1" for parent and teacher classes, "2" for open classes,
        // "3" for owned and school classes.
        ClazzListManager.getInstance(LoginActivity.this).deleteClazzs(user.userId);
        ClazzListManager.getInstance(LoginActivity.this).insertAllClazzs(userClazzs, user.userId, "1");// 插入普通班级
        ClazzListManager.getInstance(LoginActivity.this).insertAllClazzs(user.openClazz, user.userId, "2");// 插入公开课
        ClazzListManager.getInstance(LoginActivity.this).insertAllClazzs(owner, user.userId, "3");// 班主任
        // 公开课／教师班级存入myhashmap 供发布用
        userClazzs.addAll(user.openClazz);
        // 班级去重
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

        // Replaces the user's own contact row: the old row is deleted, then the new one inserted.
        UserInfoManager.getInstance(LoginActivity.this).deleteSingleContact(user.userId, user.userId, "1");
        UserInfoManager.getInstance(LoginActivity.this).insertOneContact(user, user.userId, "1");

        // The password is saved only after a successful login, so the next launch fills the box
        // with it.
        UserPreference.getInstance(LoginActivity.this).storePassword(passwd); // 密码
        UserPreference.getInstance(LoginActivity.this).storeAvatar(user.userImageUrl);
        UserPreference.getInstance(LoginActivity.this).storeRole(user.totalRole);
        UserPreference.getInstance(LoginActivity.this).storeUserName(user.fullName);
        UserPreference.getInstance(LoginActivity.this).storePhoneNo(user.phoneNumber);
        // 校长 班主任权限
        UserPreference.getInstance(LoginActivity.this).storeSchoolOwner(user.isSchoolOwner);
        UserPreference.getInstance(LoginActivity.this).storeClassOwner(user.isClassOwner);
        UserPreference.getInstance(LoginActivity.this).storeExueNo(user.xxCode);
        // 设备图标、跳转地址、文字
        UserPreference.getInstance(getApplicationContext()).storeSJH_Pic(user.sjh_pic);
        UserPreference.getInstance(getApplicationContext()).storeSJH_Url(user.sjh_url);
        UserPreference.getInstance(getApplicationContext()).storeSJH_Word(user.sjh_word);

        mHandler.sendEmptyMessage(123);
    }

    /**
     * login successful
     */
    public void afterDismissProgressLogin() {
        UserPreference.getInstance(LoginActivity.this).storeLoginType("0");
        // Since && binds tighter than ||, this goes to the index when provinceId holds a real
        // value or when loginStep is not 1. For example, provinceId "null" with loginStep 1 leads
        // to the complete-info screen.
        if (user.provinceId != null && !"null".equals(user.provinceId) && !"".equals(user.provinceId) || loginStep != 1) {
            UserPreference.getInstance(LoginActivity.this).storeAutoLogin(1);
            openActivity(IndexActivity.class);
            finish();
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(psw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        } else {// 首次登陆进入完善信息界面
            // Auto-login mode 2 is saved and the parsed user is passed on as a Serializable so the
            // next screen can finish the profile; loginStep goes back to 0.
            UserPreference.getInstance(LoginActivity.this).storeAutoLogin(2);
            Bundle bundle1 = new Bundle();
            Intent intent = new Intent(LoginActivity.this, CompleteInfoActivity.class);
            bundle1.putSerializable("user", user);
            intent.putExtras(bundle1);
            startActivity(intent);
            finish();
            CommonTools.hideInput(psw);
            loginStep = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only warns when the network is down; it does not block the screen.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
        }
        // The Umeng page and session tracking started here is ended in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().killActivity(this);
    }

}
