/*
 * Second step of phone registration: it requests a verification code for the phone number passed
 * in, runs a 90-second resend countdown on the button, and lets the user go on once the typed code
 * matches the one stored from the server reply. A Timer task posts what=2 messages to mHandler
 * once a second, and setTime resets the count and swaps in a fresh Timer and task. The "prompt"
 * link asks for a voice code through getAudio, with what=3 messages guarding repeat requests.
 * While READ_SMS is granted, an SMSContentObserver fed with the same handler can fill the input
 * box. Going back returns the remaining count as result code 20.
 */
package com.daltaria.xiaoxin.splash.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SMSContentObserver;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registration screen for entering the code; it holds the countdown state shared by the handler,
 * the timer callbacks and the click handlers.
 */
public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_next; // 下一步按钮
    private EditText bg;
    private TextView tv_phone;
    private String phone = "";    // 手机号
    private TextView prompt;
    public RegisterTwoActivity instance = null;

    private Button btn;
    private String codeNum = "";
    private HashMap<String, String> haspMap;

    /**
     * Seconds left before a new code may be requested; 90 also means "no countdown running", which
     * the what=3 branch and initView test for.
     */
    public int count = 90; // 90秒重新请求
    private final String mPageName = "RegisterTwoActivity";
    private SMSContentObserver smsContentObserver;

    public Timer timer = new Timer(); // 定时器
    /**
     * Only one schedule per TimerTask is allowed, so setTime replaces this task after each reset.
     */
    public TimerTask task; // 定时器任务
    String uId = "";

    /**
     * Set to 1 once a voice code has been asked for; later taps on the prompt then go through the
     * what=3 check instead of the dialog.
     */
    private int countListener = 0;
    /**
     * Cleared when READ_SMS is refused, so the code cannot arrive automatically.
     */
    private boolean hasPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppManager.getInstance().addActivity(this);
        // 设置布局
        setContentView(R.layout.activity_verification);
        // 初始化控件
        findViewById();
        // initView must run before initpersiion, because it replaces mHandler and the SMS observer
        // is given whichever handler exists at that moment.
        initView();
        initpersiion();
    }

    /**
     * Builds the SMS observer and watches the SMS provider only if READ_SMS is already granted;
     * otherwise the observer stays unregistered.
     */
    private void initpersiion() {
        smsContentObserver = new SMSContentObserver(this, mHandler);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 is the READ_SMS request; a first result of 0 equals PERMISSION_GRANTED,
        // so the observer is registered late.
        if (requestCode == 10) {
            if (grantResults[0] == 0) {
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
            } else {
                hasPermission = false;
            }
        }
    }

    /**
     * 初始化控件
     */
    protected void findViewById() {
        TopBarBuilder topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        // The top-bar back arrow hands the remaining count back under result code 20, so the
        // previous screen can reopen this one mid-countdown.
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putInt("count", count);
                mIntent.putExtras(mBundle);
                RegisterTwoActivity.this.setResult(20, mIntent);
                RegisterTwoActivity.this.finish();
            }
        });
        topBarBuilder.setTitle("填写验证码");
        topBarBuilder.build();
        // 下一步按钮
        btn_next = (Button) findViewById(R.id.btn_next);
        // 验证码获取
        btn = (Button) findViewById(R.id.btn);
        // 验证码内容显示框
        bg = (EditText) findViewById(R.id.bg);
        // 手机号
        tv_phone = (TextView) findViewById(R.id.china);
        prompt = (TextView) findViewById(R.id.prompt);
    }

    /**
     * 初始化内容
     */
    @Override
    protected void initView() {


        // 设置事件处理
        btn_next.setOnClickListener(this);
        // 设置事件处理
        btn.setOnClickListener(this);
        prompt.setOnClickListener(this);


        Bundle mBundle = getIntent().getExtras();
        phone = mBundle.getString("phone");
        tv_phone.setText("+86 " + phone);
        haspMap = new HashMap<String, String>();
        // The task reads mHandler only when it runs, so it posts to the handler assigned just
        // below even though it is created first.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                mHandler.sendMessage(message);
            }
        };

        mHandler = new MyHandler(this) {
            @Override
            @SuppressLint("ResourceAsColor")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops messages that arrive after the activity has started finishing, since timer
                // ticks come from another thread.
                if (activity == null || activity.isFinishing())
                    return;
                switch (msg.what) {
                    case 1: {
                        // what=1 carries the code text, which is written into the input box.
                        bg.setText(msg.obj.toString());
                        if (hasPermission) {
                        }
                        break;
                    }

                    case 2: {
                        // Each tick shows the current count and then lowers it; for example, 90 is
                        // shown first, and after 90 ticks count reaches 0 and setTime re-enables
                        // the button.
                        btn.setText(count + "秒可再次获取");
                        btn.setTextColor(getResources().getColor(R.color.dark_blue));
                        count--;
                        if (count == 0) {
                            setTime();
                        }

                        break;
                    }

                    case 3: {
                        countListener = 1;
                        // A voice request only goes ahead when no countdown is running (0 or the
                        // reset value 90); otherwise the user is told how many seconds remain.
                        if (count == 0 || count == 90) {
                            setTime();
                            getAudio();
                            countListener = 0;
                        } else {
                            CommonTools.showToast(RegisterTwoActivity.this, "请在" + count + "秒后重试");
                        }
                        break;
                    }
                }
            }
        };

        try {
            if (mBundle != null) {
                // A count passed back in from an earlier visit replaces the default.
                count = mBundle.getInt("count");
            }

            // At 90 a fresh code is requested; any other value resumes the countdown at once
            // without a new request.
            if (count == 90) {
                getCode();
            } else {
                btn.setEnabled(false);
                btn.setBackgroundResource(R.mipmap.yzbtn_down);
                timer.schedule(task, 0, 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 按钮的点击事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next: // 下一步点击
                nextStep();
                break;

            case R.id.btn: // 获取验证码点击
                getCode();
                break;

            case R.id.prompt: // 未收到验证码？
                // Before any voice request, the prompt opens a confirmation dialog; after one, it
                // sends what=3 so the countdown check decides.
                if (countListener == 0) {
                    CustomAlertDialog.getInstance().createAlertDialog(this, "我们将通过电话告知您此次的验证码，请注意接听",
                            "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    countListener = 1;
                                    // setTime gives a new, unscheduled Timer and task before
                                    // getAudio schedules them again.
                                    setTime();
                                    count = 90;
                                    getAudio();
                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                    btn.setBackgroundResource(R.mipmap.yzbtn_down);
                                    btn.setEnabled(false);
                                    // An immediate what=2 shows the countdown text without waiting
                                    // for the first timer tick.
                                    Message message = new Message();
                                    message.what = 2;
                                    mHandler.sendMessage(message);
                                }
                            }).show();
                } else {
                    Message message = new Message();
                    message.what = 3;
                    mHandler.sendMessage(message);
                }
                break;
        }
    }

    // 下一步点击
    private void nextStep() {
        // The typed code is trimmed and compared with the code saved in UserPreference by the last
        // successful getCode or getAudio reply.
        String str = bg.getText().toString().trim();
        if (!str.equals("")) {
            if (str.equals(UserPreference
                    .getInstance(this).getCodeNum())) {// 验证码是否相等
                Intent mIntent = new Intent(RegisterTwoActivity.this,
                        RegisterThreeActivity.class);
                Bundle mbundle = new Bundle();
                mbundle.putString("phone", phone);
                mbundle.putString("codeNum", str);
                mbundle.putBoolean("isRegister", true);
                // pwd and error are copied only if the incoming extras have them; a missing Bundle
                // throws, and the exception is swallowed so the next step still starts.
                try {
                    mbundle.putString("pwd", getIntent().getExtras().getString("pwd"));
                    mbundle.putString("error", getIntent().getExtras().getString("error"));
                } catch (Exception e) {

                }
                mIntent.putExtras(mbundle);
                startActivity(mIntent);

            } else {
                CommonTools.showToast(RegisterTwoActivity.this, "验证码输入错误");
            }
        } else {
            CommonTools.showToast(RegisterTwoActivity.this, "请输入验证码");
        }
    }

    /**
     * Asks the server for an SMS code for phone, disables the button and starts the countdown
     * before the reply arrives.
     */
    public void getCode() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            String url = Global.UrlApi + "api/v2/users/" + uid + "/phones/"
                    + phone + "/code";// 获取验证码

            btn.setEnabled(false);
            btn.setBackgroundResource(R.mipmap.yzbtn_down);
            // This schedules the current task, so it relies on setTime having replaced any task
            // that was already scheduled.
            timer.schedule(task, 0, 1000);

            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                public void onSuccess(String result) {
                    // The reply is parsed into a map; a non-empty map supplies the code and
                    // userId, which are stored for nextStep and later screens.
                    haspMap = JsonUtil.getRegisterCertificationCode(result);
                    if (!haspMap.isEmpty()) {
                        codeNum = haspMap.get("code");
                        showLog("codeNum received");
                        uId = haspMap.get("userId");
                        UserPreference.getInstance(RegisterTwoActivity.this).storeCodeNum(codeNum);
                        UserPreference.getInstance(RegisterTwoActivity.this).storeUid(uId);
                    } else {
                        // An empty parse result counts as failure: the button is re-enabled and
                        // the countdown reset by setTime.
                        CommonTools.showToast(RegisterTwoActivity.this, R.string.fail_to_request);
                        setTime();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(RegisterTwoActivity.this, R.string.fail_to_request);
                    // On network error the countdown is reset as well, so the user can try again
                    // at once.
                    setTime();
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            CommonTools.showToast(RegisterTwoActivity.this, R.string.useless_network);
        }
    }


    /**
     * Same flow as getCode but hits the audio endpoint, so the code is delivered by phone call.
     */
    public void getAudio() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            String url = Global.UrlApi + "api/v2/users/" + uid + "/phones/"
                    + phone + "/audio";// 获取语音验证码

            // setTime both resets the count to 90 and makes a fresh task, which the new Timer
            // below then schedules.
            setTime();
            btn.setEnabled(false);
            btn.setBackgroundResource(R.mipmap.yzbtn_down);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(task, 0, 1000);
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                public void onSuccess(String result) {
                    haspMap = JsonUtil.getRegisterCertificationCode(result);
                    if (!haspMap.isEmpty()) {
                        codeNum = haspMap.get("code");
                        uId = haspMap.get("userId");
                        UserPreference.getInstance(RegisterTwoActivity.this).storeCodeNum(codeNum);
                        UserPreference.getInstance(RegisterTwoActivity.this).storeUid(uId);

                    } else {
                        CommonTools.showToast(RegisterTwoActivity.this, R.string.fail_to_request);
                        setTime();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(RegisterTwoActivity.this, R.string.fail_to_request);
                    setTime();
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            CommonTools.showToast(RegisterTwoActivity.this, R.string.useless_network);
        }
    }


    /**
     * 重置倒计时和定时器
     */
    public void setTime() {
        count = 90;
        btn.setBackgroundResource(R.mipmap.yzbtn);
        btn.setEnabled(true);
        btn.setText("获取验证码");
        btn.setTextColor(getResources().getColor(R.color.white));

        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                mHandler.sendMessage(message);
            }
        };
    }


    /**
     * Reports this page to the Umeng analytics agent while it is visible.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    /**
     * Hardware back stores the same count result as the top-bar arrow; the super call then does
     * the usual back handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putInt("count", count);
            mIntent.putExtras(mBundle);
            RegisterTwoActivity.this.setResult(20, mIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // The observer is unregistered on every stop, even if it was never registered.
        if (smsContentObserver != null)
            getContentResolver().unregisterContentObserver(smsContentObserver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the ticks so no further what=2 messages are posted after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
