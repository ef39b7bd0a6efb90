/*
 * Lets the user set a payment password after entering a verification code sent to the phone number
 * stored in UserPreference. Asking for a code starts a 90-second countdown. A Timer task posts
 * what=2 to mHandler each second, and the network callbacks also report through mHandler, so
 * handleMessage does the view updates. The code comes by text from the code button or by phone
 * call from the prompt text. An SMS content observer is handed mHandler once READ_SMS is allowed.
 * On submit, verify() checks the typed code against codeNum before the password and code are
 * posted with the stored uid and token.
 */
package com.daltaria.xiaoxin.myself.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class SetUpdatePayPasswordsActivity extends BaseActivity implements OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Page name reported to MobclickAgent in onResume and onPause, so the two calls always use the
     * same label.
     */
    private final String mPageName = "SetUpdatePayPasswordsActivity";

    private EditText new_password, confirm_password;
    private TextView phone, prompt;
    private EditText code_edittext;
    /**
     * Code the server last returned, from either the text or the voice request; verify() compares
     * the typed code with it, and while it is still empty the earlier empty-field check means no
     * entry can pass.
     */
    protected String codeNum = "";
    private Button sure;
    private TextView btn;
    /**
     * Replaced rather than reused after each cancel, because a cancelled Timer can't schedule new
     * tasks.
     */
    private Timer timer = new Timer();
    private int second = 90;
    private TimerTask task;
    private boolean flag = false;
    private HashMap<String, String> haspMap;
    private String phone1;
    String uId = "";
    private View topbar;
    private TextView title_timer;
    private String userId;
    private String userToken;
    /**
     * Seconds left in the countdown; 90 means idle or just reset, and the what=2 handler lowers it
     * once per tick until it reaches 0.
     */
    public int count = 90;
    /**
     * 0 until the voice-code prompt has been used once; after that, tapping the prompt goes
     * through the what=4 retry path instead of the confirmation dialog.
     */
    private int countListener = 0;
    private RelativeLayout update_into_code_btn;
    private SMSContentObserver smsContentObserver;
    private boolean hasPermission = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById must run before initView, which uses the views, and initView must run
        // before initpersiion, because the SMS observer is built with mHandler and initView is
        // where mHandler is assigned.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_setupdatepaypassword);
        findViewById();
        initView();
        initpersiion();
    }

    /**
     * Registers the SMS observer at once if READ_SMS is already granted; otherwise it asks with
     * request code 10 and leaves registration to onRequestPermissionsResult.
     */
    private void initpersiion() {
        smsContentObserver = new SMSContentObserver(SetUpdatePayPasswordsActivity.this, mHandler);
        String[] permissions = {Manifest.permission.READ_SMS};
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SetUpdatePayPasswordsActivity.this, permissions, 10);
        } else {
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        }
    }

    @Override
    protected void findViewById() {
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        phone = (TextView) findViewById(R.id.phone);
        code_edittext = (EditText) findViewById(R.id.code_edittext);
        sure = (Button) findViewById(R.id.sure);
        btn = (TextView) findViewById(R.id.btn_code);
        prompt = (TextView) findViewById(R.id.prompt1);
        update_into_code_btn = (RelativeLayout) findViewById(R.id.update_into_code_btn);

        // The top bar's left button closes the page without setting a result.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("支付密码")
                .build();
    }

    /**
     * Puts the countdown back to idle: count 90, button enabled with its normal label, old task
     * and timer cancelled. It then builds a new Timer and a new unscheduled task, because a
     * cancelled Timer or an already scheduled TimerTask can't be scheduled again; callers that
     * want ticks must schedule task themselves.
     */
    public void setTime() {
        count = 90;
        update_into_code_btn.setEnabled(true);
        update_into_code_btn.setClickable(true);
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
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        };
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initView() {
        userId = UserPreference.getInstance(this).getUid();
        userToken = UserPreference.getInstance(this).getToken();
        sure.setOnClickListener(this);
        phone.setText(UserPreference.getInstance(this).getPhoneNo());
        update_into_code_btn.setOnClickListener(SetUpdatePayPasswordsActivity.this);
        prompt.setOnClickListener(this);
        // Runs on the thread that owns the handler, so network and timer callbacks send messages
        // here instead of touching views from their own threads.
        mHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops messages that arrive after the page is closing, such as a late timer tick
                // or network reply.
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {

                    // Network failure of the submit request: closes the loading dialog opened in
                    // onClick.
                    case 0: {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.fail_to_request);
                        break;
                    }
                    // Puts msg.obj into the code field as if the user had typed it.
                    case 1:
                        code_edittext.setText(msg.obj.toString());
                        if (hasPermission) {

                        }
                        break;

                    // One countdown tick. The label shows the current count before the decrement.
                    // Starting at 90, the first tick shows 90 and leaves 89, and the ninetieth
                    // tick reaches 0. The button's normal background is then restored and setTime
                    // re-enables it.
                    case 2:
                        btn.setText(count + "秒可再次获取");
                        btn.setTextColor(getResources().getColor(R.color.dark_blue));
                        count--;
                        if (count == 0) {
                            update_into_code_btn.setBackgroundResource(R.drawable.btn_base_selector);
                            setTime();

                        }
                        break;
                    // Prompt tapped after the voice dialog was already used. While a countdown is
                    // running (count between 1 and 89), it only shows the seconds left. Otherwise
                    // it resets through setTime and requests a voice code at once, without showing
                    // the dialog again.
                    case 4:
                        countListener = 1;
                        if (count != 0 && count != 90) {
                            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "请在" + count + "秒后重试");
                        } else {
                            setTime();
                            getAudio();
                            countListener = 0;
                            // 语音验证
                        }
                        break;
                    // Reply to the submit request. Only the exact status "success" sets result
                    // code 20 for the caller and closes the page; any other status keeps the page
                    // open so the user can retry.
                    case 5: {
                        DialogManager.getInstance().cancelDialog();
                        String status = (String) msg.obj;
                        if (status.equals("success")) {
                            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "设置成功");
                            setResult(20);
                            finish();
                        } else {
                            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "设置失败");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // The loading dialog is shown only once the network check and verify() pass, so
                // every path that shows it ends in a what=0 or what=5 message that closes it.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (verify()) {
                        DialogManager.getInstance().createLoadingDialog(this, "设置密码中...").show();
                        String url = Global.UrlApi + "api/v2/account/setPaycode";
                        JSONObject json = new JSONObject();
                        try {
                            // confirm_password equals new_password here, because verify() has
                            // already compared them.
                            json.put("newPayPass", confirm_password.getText().toString());
                            json.put("verifyCode", code_edittext.getText().toString());
                            ArrayMap<String, String> header = new ArrayMap<>();
                            header.put("Uid", userId);
                            header.put("AccessToken", userToken);
                            NetConnectTools.getInstance().requestData(url, header, json.toString(), 0, new NetConnectTools.CallBackListen() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        Message msg = mHandler.obtainMessage();
                                        // Only the status field is passed to the handler; a reply
                                        // without it throws JSONException, which is printed, and
                                        // no message is sent.
                                        msg.obj = obj.getString("status");
                                        msg.what = 5;
                                        mHandler.sendMessage(msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    mHandler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.useless_network);
                }
                break;
            case R.id.update_into_code_btn:

                // The phone number comes from the read-only label filled in initView, so it is
                // empty only when no number is stored.
                phone1 = phone.getText().toString();
                if (TextUtils.isEmpty(phone1)) {
                    CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "请输入手机号码");
                    break;
                }

                if (NetworkUtils.isNetworkAvailable(this)) {
                    // A fresh task is built on each click because a TimerTask can be scheduled
                    // only once.
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                    };
                    update_into_code_btn.setBackgroundResource(R.drawable.pay_greybtn_sharpe);
                    update_into_code_btn.setEnabled(false);
                    // Delay 0 makes the first tick show 90 at once; the period is 1000 ms, one
                    // tick per second.
                    timer.schedule(task, 0, 1000);
                    String url = Global.UrlApi + "api/v2/account/verifyCode/" + phone1;
                    ArrayMap<String, String> header = new ArrayMap<>();
                    header.put("Uid", userId);
                    header.put("AccessToken", userToken);
                    NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                // The returned map is expected to hold the code under "code"; an
                                // empty map counts as a failed request.
                                haspMap = JsonUtil.getRegisterCertificationCode(result);

                                if (!haspMap.isEmpty()) {
                                    codeNum = haspMap.get("code");
                                    showLog("===codeNum received===");
                                } else {
                                    CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.fail_to_request);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // On an HTTP error, stops the countdown and re-enables the button
                            // right away so the user can ask again. The ticking timer is cancelled
                            // and replaced with a new Timer, since a cancelled one can't be
                            // scheduled again.
                            if (ex instanceof HttpException){
                                second = 90;
                                update_into_code_btn.setEnabled(true);
                                update_into_code_btn.setBackgroundResource(R.drawable.btn_base_selector);
                                task.cancel();
                                timer.cancel();
                                task = null;
                                timer = null;
                                //会取消全部任务、将它置为空 下次如果还要用则需要重新初始化
                                timer = new Timer();
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessage(3);
                                    }
                                };
                            }
                            // Shown for every error, HTTP or not.
                            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.useless_network);
                }
                break;

            case R.id.prompt1:
                //语音验证
                if (countListener == 0) {
                    // First use of the voice code: asks the user to confirm before the server
                    // places a call.
                    CustomAlertDialog.getInstance().createAlertDialog(this, "我们将通过电话告知您此次的验证码，请注意接听", "取消", "确定", new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }, new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Marks the dialog as used, prepares a fresh timer and task through
                            // setTime, and then asks the server to call the user with the code.
                            countListener = 1;
                            setTime();
                            getAudio();
                            count = 90;
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                            update_into_code_btn.setBackgroundResource(R.drawable.pay_greybtn_sharpe);
                            update_into_code_btn.setEnabled(false);
                            // count was set to 90 just above, so this branch always runs. It swaps
                            // in a new Timer before scheduling the task that setTime built.
                            if (count == 0 || count == 90) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    timer = new Timer();
                                }
                                timer.schedule(task, 0, 1000);
                            }
                            // Also posts a tick directly, on top of the one the task sends at
                            // delay 0.
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        }
                    }).show();
                } else {
                    Message message = new Message();
                    message.what = 4;
                    mHandler.sendMessage(message);

                }
                break;
        }
    }

    // 验证提交数据
    public boolean verify() {
        // Checks run in order and stop at the first failure, which gets its own toast. For
        // example, "12345" entered in both fields passes the match check but fails the length
        // check. "123456" in both, with code "4821" and codeNum "4821", returns true.
        boolean valid = false;
        if (TextUtils.isEmpty(new_password.getText().toString())) {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "请输入新密码");
        } else if (TextUtils.isEmpty(confirm_password.getText().toString())) {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "请输入确认密码");
        } else if (!new_password.getText().toString().equals(confirm_password.getText().toString())) {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "两次密码输入不一样");
        } else if (new_password.getText().length() < 6) {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "支付密码必须为6位");
        } else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "请输入手机号码");
        } else if (TextUtils.isEmpty(code_edittext.getText().toString())) {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "请输入验证码");
        } else if (!code_edittext.getText().toString().equals(codeNum)) {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, "验证码错误");
        } else valid = true;

        return valid;
    }

    /**
     * Asks the server to read the code to the user by phone. The path uses uid and the displayed
     * phone number, and no headers are sent.
     */
    public void getAudio() {
        phone1 = phone.getText().toString();
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/users/" + uid + "/phones/" + phone1 + "/audio";

            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    // The code and user id from the reply replace codeNum and uId and are also
                    // stored in UserPreference, so verify() then expects the voice code.
                    haspMap = JsonUtil.getRegisterCertificationCode(result);
                    if (!haspMap.isEmpty()) {
                        codeNum = haspMap.get("code");
                        uId = haspMap.get("userId");
                        UserPreference.getInstance(SetUpdatePayPasswordsActivity.this).storeCodeNum(codeNum);
                        UserPreference.getInstance(SetUpdatePayPasswordsActivity.this).storeUid(uId);
                    } else
                        CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.fail_to_request);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.fail_to_request);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(SetUpdatePayPasswordsActivity.this, R.string.useless_network);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard hides once when a touch begins outside the
        // focused field, not on every move.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        // The event is always passed on, so hiding the keyboard never blocks normal touch
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. For a field at left 40 and width 600 (right 640), a touch at x 700 is
     * outside. The comparisons are strict, so a touch exactly on an edge also counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean flag = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                flag = true;
            }
        }
        return flag;
    }

    private void hideSoftInput(IBinder token) {
        // getCurrentFocus may give a view without a window token, so null tokens are skipped.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reacts only to the code-10 request from initpersiion and ignores an empty result array.
        if (requestCode == 10 && grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
            } else {
                // If permission is refused, the observer is never registered and the code must be
                // typed in by hand.
                hasPermission = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // The null check covers any stop before initpersiion has built the observer.
        if (smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(smsContentObserver);
        }
        super.onStop();
    }
}
