/*
 * Collects and checks an 11-digit phone number, asks the server whether it is already registered,
 * and sends unregistered numbers on to RegisterTwoActivity. onClick reads the input and shows a
 * loading dialog. The network callback parses the reply into haspMap, stores the "existed" flag
 * and user id, then starts step two with the phone, the countdown and any "pwd"/"error" extras
 * this screen received. The count field carries a 90-second countdown between the two screens:
 * step two returns what is left, onActivityResult restarts a one-second Timer, and the handler
 * counts down to zero.
 */
package com.daltaria.xiaoxin.splash.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：注册第一步，用户输入手机号码
 */

public class RegisterOneActivity extends BaseActivity implements OnClickListener {


    /**
     * Set in onCreate and used as the Context inside the anonymous network callback, where this
     * would refer to the callback object.
     */
    public RegisterOneActivity instance = null;

    private View topbar;


    private Button btn_next;

    private EditText phonenum;
    private HashMap<String, String> haspMap;
    private String registered = "";//是否已经注册
    private String existed = "";//该用户是否在这个学校
    private String phone = "";
    private ImageView close;
    private final String mPageName = "RegisterOneActivity";
    /**
     * Seconds left on the countdown, sent to RegisterTwoActivity as "count" and read back from its
     * result.
     */
    public int count = 90;
    private TimerTask task;
    private Timer timer = new Timer();
    /**
     * Last phone number forwarded to step two, so the countdown resets only when the user enters a
     * different number.
     */
    private String beforePhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_phoneregister);
        findViewById();
        initView();
        initpersiion();
    }

    /**
     * 权限获取
     */
    private void initpersiion() {
        String[] mPermissionList = new String[] {
            Manifest.permission.READ_SMS
        };
        // The READ_SMS permission is requested only when it is not already granted, with request
        // code 10.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            //没有获取到权限
            ActivityCompat.requestPermissions(this,mPermissionList,10);
        }
    }

    @Override
    protected void findViewById() {
        btn_next = (Button) findViewById(R.id.btn_next);
        phonenum = (EditText) findViewById(R.id.phonenum);
        close = (ImageView) findViewById(R.id.close);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        close.setOnClickListener(this);
        haspMap = new HashMap<>();
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle("填写手机号").build();
        mHandler = new MyHandler(this) {
            @SuppressLint("ResourceAsColor")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the activity starts finishing are ignored, so timer
                // ticks cannot touch a closing screen.
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {

                        case 2:
                            // Each what=2 message is one timer tick. With count 3, three ticks
                            // take it to 0, where it resets to 90 and the task and timer are
                            // cancelled and nulled.
                            count--;
                            if (count == 0) {
                                count = 90;

                                if (task != null) {
                                    task.cancel();
                                    task = null;
                                }
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }

                            }
                            break;
                    }
                }
            }
        };
        phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has text, so clearing the field with
                // it also hides it.
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {

                        close.setVisibility(View.GONE);
                    } else {

                        close.setVisibility(View.VISIBLE);
                    }
                }
            }


        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                phonenum.setText("");
                break;
            case R.id.btn_next:
                phone = phonenum.getText().toString().trim();

                // The input is trimmed first, so a number of only spaces counts as empty.
                if (phone.equals("")) {
                    CommonTools.showToast(this, "手机号不能为空");
                } else {
                    // A wrong length exits the switch before any network call. For example,
                    // "1380013800" (10 characters) is rejected here.
                    if (phone.length() != 11) {
                        CommonTools.showToast(getApplicationContext(),
                                "手机号必须是11位");
                        break;
                    }
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        DialogManager dialogManager = DialogManager.getInstance();
                        dialogManager.createLoadingDialog(this, "正在加载中...").show();

                        // The number is appended to the path, so 13800138000 queries Global.UrlApi
                        // + "api/v2/phones/13800138000".
                        final String url = Global.UrlApi + "api/v2/phones/" + phone;
                        NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                haspMap = JsonUtil.getRegisterCertification(result);
                                DialogManager dialogManager = DialogManager.getInstance();
                                // The loading dialog is closed before the reply is checked, so it
                                // closes on success, rejection and an empty reply alike.
                                dialogManager.cancelDialog();

                                // An empty map from the parser counts as a failed request and is
                                // reported with the generic failure toast.
                                if (!haspMap.isEmpty()) {
                                	registered = haspMap.get("registered");
            	                	existed = haspMap.get("existed");
                                    // "existed" and "userId" are stored before the registered
                                    // check, so they are saved even when registration is refused
                                    // below.
                                    UserPreference.getInstance(instance).storeIsIn(existed);
                                    UserPreference.getInstance(instance).storeUid(haspMap.get("userId"));

                                    // Only the exact string "true" blocks registration. A missing
                                    // or different value falls through to step two.
                                    if (registered != null && registered.equals("true")) {
                                        CommonTools.showToast(RegisterOneActivity.this,
                                                "该用户已存在，不能重复注册");
                                    } else {
                                        // Any running countdown is stopped before step two starts,
                                        // so only the timer restarted in onActivityResult ticks
                                        // afterwards.
                                        if (task != null) {
                                            task.cancel();
                                            task = null;
                                        }
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                        // If the same number is submitted again, the remaining
                                        // count is passed on unchanged. For example, after 30
                                        // ticks step two gets 60, not 90.
                                        if (!beforePhone.equals(phone)) {
                                            count = 90;
                                            beforePhone = phone;
                                        }
                        			    Intent intent = new Intent(instance,RegisterTwoActivity.class);
                        			    Bundle bundle=new Bundle();
                        			    bundle.putString("phone", phone);
                        			    bundle.putInt("count", count);
                        			    // If this activity was started without extras, getExtras()
                        			    // returns null and the catch skips both keys, so step two
                        			    // gets only phone and count.
                        			    try {
											bundle.putString("pwd", getIntent().getExtras().getString("pwd"));
											bundle.putString("error", getIntent().getExtras().getString("error"));
										} catch (Exception e) {
										}
                				        intent.putExtras(bundle);
                        			    
                        			    // onActivityResult does not check the request code 20. It
                        			    // acts on resultCode 20.
                        			    startActivityForResult(intent, 20);
                                    }
                                } else {
                                    CommonTools.showToast(instance, R.string.fail_to_request);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                DialogManager dialogManager = DialogManager.getInstance();
                                dialogManager.cancelDialog();
                                // The error path also closes the loading dialog before the toast,
                                // so a failed request never leaves it open.
                                CommonTools.showToast(RegisterOneActivity.this, R.string.fail_to_request);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        CommonTools.showToast(this, R.string.useless_network);
                    }
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses mPageName and is paired with onPageEnd in onPause.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A null data intent throws here, and the catch leaves count and the timers as they
            // were. A missing "count" extra keeps the current value.
            count = data.getIntExtra("count", count);
            if (resultCode == 20) {
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                };
                // With zero delay the first tick, and so the first decrement, happens at once,
                // then one every 1000 ms on the timer thread through mHandler.
                timer.schedule(task, 0, 1000);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops the timer thread from posting ticks to the handler after the
        // activity is destroyed.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
