package com.daltaria.xiaoxin.splash.findpwd;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码：手机号 → 短信验证码 → 新密码
 */
public class FindPwdOneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phonenum, code, pswone, pswtwo;
    private Button btn_code, btn_submit;
    private String phone = "";
    private String codeNum = "";
    private String userId = "";
    /**
     * Seconds left before the code button is enabled again. Reset to 90 for each new countdown.
     */
    public int count = 90; // 90秒重新请求
    private Timer timer;
    private TimerTask task;
    private final String mPageName = "FindPwdOneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_findpwd_one);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("找回密码").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).build();
        phonenum = (EditText) findViewById(R.id.phonenum);
        code = (EditText) findViewById(R.id.code);
        pswone = (EditText) findViewById(R.id.pswone);
        pswtwo = (EditText) findViewById(R.id.pswtwo);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initView() {
        btn_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Timer ticks can still arrive while the activity is finishing, and they are
                // dropped then.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (msg.what == 2) {// 倒计时
                    // One tick arrives per second. Reaching 0 stops the timer and restores the
                    // button.
                    count--;
                    if (count <= 0) {
                        setTime();
                    } else {
                        btn_code.setText(count + "秒可再次获取");
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                getCode();
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 查手机号是否已注册，已注册才发验证码
     */
    private void getCode() {
        // The number is kept so that verify can check the code was requested for the number still
        // in the field.
        phone = phonenum.getText().toString().trim();
        if (phone.equals("")) {
            CommonTools.showToast(this, "手机号不能为空");
            return;
        }
        if (phone.length() != 11) {
            CommonTools.showToast(this, "手机号必须是11位");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        // On the success path this loading dialog stays open until sendCode's callback closes it.
        DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/phones/" + phone, null, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                HashMap<String, String> map = JsonUtil.getRegisterCertification(result);
                if (map.isEmpty()) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(FindPwdOneActivity.this, R.string.fail_to_request);
                } else if (!"true".equals(map.get("registered"))) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(FindPwdOneActivity.this, "该手机号尚未注册");
                } else {
                    // The userId from this lookup goes into the code URL and later into the
                    // password URL and the Uid header.
                    userId = map.get("userId");
                    sendCode();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CommonTools.outputError(ex);
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(FindPwdOneActivity.this, R.string.fail_to_request);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void sendCode() {
        // The button stays disabled for the whole countdown, so the user cannot start a second
        // timer while one runs.
        btn_code.setEnabled(false);
        count = 90;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(2);
            }
        };
        // With no initial delay the first tick comes at once, so the button shows 89 immediately.
        // The TimerTask runs off the main thread and only posts to the handler, which updates the
        // views.
        timer.schedule(task, 0, 1000);
        String url = Global.UrlApi + "api/v2/users/" + userId + "/phones/" + phone + "/code";// 获取验证码
        NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                DialogManager.getInstance().cancelDialog();
                HashMap<String, String> map = JsonUtil.getRegisterCertificationCode(result);
                // An empty parse result stops the countdown so the user can ask for a code again
                // at once.
                if (map.isEmpty()) {
                    CommonTools.showToast(FindPwdOneActivity.this, R.string.fail_to_request);
                    setTime();
                } else {
                    codeNum = map.get("code");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CommonTools.outputError(ex);
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(FindPwdOneActivity.this, R.string.fail_to_request);
                setTime();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 重置倒计时
     */
    private void setTime() {
        // Cancels both task and timer. A cancelled Timer cannot be reused, so sendCode always
        // builds a new one.
        count = 90;
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        btn_code.setEnabled(true);
        btn_code.setText("获取验证码");
    }

    /**
     * Checks run in order and only the first failure is shown. Returns true only when all of them
     * pass.
     */
    private boolean verify(String str, String onepsw, String twopsw) {
        if (TextUtils.isEmpty(codeNum)) {
            CommonTools.showToast(this, "请先获取验证码");
        } else if (str.equals("")) {
            CommonTools.showToast(this, "请输入验证码");
        } else if (!str.equals(codeNum) || !phone.equals(phonenum.getText().toString().trim())) {
            CommonTools.showToast(this, "验证码输入错误");
        } else if (onepsw.equals("")) {
            CommonTools.showToast(this, "请输入新密码");
        } else if (onepsw.length() < 6 || onepsw.length() > 16) {
            CommonTools.showToast(this, "密码长度只能是6-16位");
        } else if (!onepsw.equals(twopsw)) {
            CommonTools.showToast(this, "两次输入的密码不一致");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 用验证码设置新密码
     */
    private void submit() {
        String str = code.getText().toString().trim();
        String onepsw = pswone.getText().toString().trim();
        String twopsw = pswtwo.getText().toString().trim();
        if (!verify(str, onepsw, twopsw)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        DialogManager.getInstance().createLoadingDialog(this, "正在提交中...").show();
        JSONObject obj = new JSONObject();
        try {
            obj.put("verifyCode", str);
            obj.put("newPassword", onepsw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayMap<String, String> header = new ArrayMap<>();
        // The user id is sent both in the Uid header and in the path.
        header.put("Uid", userId);
        NetConnectTools.getInstance().requestData(Global.UrlApi + "api/v2/users/" + userId + "/password", header, obj.toString(), 0, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(FindPwdOneActivity.this, "密码已重置，请用新密码登录");
                // The activity closes only after the server accepts the reset. On error the user
                // stays here to retry.
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CommonTools.outputError(ex);
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(FindPwdOneActivity.this, "密码重置失败，请重试");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and session resume/pause are reported to Umeng in matching pairs.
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no ticks are posted after the activity is gone.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        AppManager.getInstance().killActivity(this);
    }
}
