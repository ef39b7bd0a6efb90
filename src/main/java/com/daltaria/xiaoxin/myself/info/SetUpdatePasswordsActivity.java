/*
 * Android screen where the signed-in user changes their password. It loads the stored uid,
 * password and token from UserPreference and checks the three input fields against the stored
 * password. It then sends the old and new password as JSON to the user's password endpoint, with
 * Uid and AccessToken headers. On success it cancels notifications, turns off auto-login, blanks
 * the stored password and runs exitApp. On failure it re-enables the submit button. It also hides
 * the soft keyboard when a touch lands outside the focused text field, and reports page timing to
 * MobclickAgent.
 */
package com.daltaria.xiaoxin.myself.info;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class SetUpdatePasswordsActivity extends BaseActivity implements View.OnClickListener {

    private View topbar;
    private Button submit;
    private EditText oldpassword, newpassword, confirmpassword;
    /**
     * userId, userPwd and userToken are filled in initView from UserPreference and are used to
     * build the request URL, body and headers.
     */
    private String userId = "";
    private String userPwd = "";
    private String userToken = "";
    private final String mPageName = "SetUpdatePasswordsActivity";
    private String uid = "";
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.set_passwordupdates);
        // Must run before initView, because initView sets a listener on the submit button looked
        // up here.
        findViewById();
        initView();
        // The handler ignores messages once the activity is gone or finishing; a message with what
        // 1 kills the whole process.
        mHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        Process.killProcess(Process.myPid());
                        break;

                }

            }

        };
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("修改密码").build();
        submit = (Button) findViewById(R.id.passwordsubmit_btn);
        oldpassword = (EditText) findViewById(R.id.old_password);
        newpassword = (EditText) findViewById(R.id.new_password);
        confirmpassword = (EditText) findViewById(R.id.confirm_password);
    }

    @Override
    protected void initView() {


        submit.setOnClickListener(this);
        uid = UserPreference.getInstance(this).getUid();
        userId = UserPreference.getInstance(this).getUid();
        userPwd = UserPreference.getInstance(this).getPassword();
        userToken = UserPreference.getInstance(this).getToken();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//隐藏键盘
            case R.id.passwordsubmit_btn:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(newpassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String passpwd = UserPreference.getInstance(this).getPassword();     //原密码
                // All five conditions must hold: new is non-empty, new equals confirm, old is
                // non-empty, old equals the stored password, and new differs from the stored
                // password. These comparisons use the untrimmed text, while the length check and
                // the value sent use the trimmed text.
                if (!newpassword.getText().toString().equals("") && newpassword.getText().toString().equals(confirmpassword.getText().toString()) && !oldpassword.getText().toString().equals("") && oldpassword.getText().toString().equals(passpwd) && !passpwd.equals(newpassword.getText().toString())) {
                    // The trimmed length must be 6 to 16, inclusive. For example "12345" (5) fails
                    // and clears both new-password fields, while "abc123 " trims to 6 and passes.
                    if (6 <= newpassword.getText().toString().trim().length() && 16 >= newpassword.getText().toString().trim().length()) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            String url = Global.UrlApi + "api/v2/users/" + userId + "/password";
                            // Blocks repeat taps while the request is in flight; onError or the
                            // next onResume makes the button clickable again.
                            submit.setClickable(false);
                            try {
                                JSONObject obj = new JSONObject();
                                // Sends the password loaded in initView rather than the typed
                                // field; the check above has already matched the typed old
                                // password against the stored one.
                                obj.put("oldPassword", userPwd);
                                obj.put("newPassword", newpassword.getText().toString().trim());
                                ArrayMap<String, String> header = new ArrayMap<>();
                                header.put("Uid", userId);
                                header.put("AccessToken", userToken);
                                NetConnectTools.getInstance().requestData(url, header, obj.toString(), 0, new NetConnectTools.CallBackListen() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            CommonTools.showToast(SetUpdatePasswordsActivity.this, R.string.updatesucess);
                                            userPwd = newpassword.getText().toString().trim();
                                            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                            // Clears every notification this app has posted before
                                            // the app is torn down.
                                            mgr.cancelAll();
                                            // Auto-login is switched off and the saved password
                                            // blanked, so the next login must use the new
                                            // password.
                                            UserPreference.getInstance(SetUpdatePasswordsActivity.this).storeAutoLogin(0);
                                            UserPreference.getInstance(SetUpdatePasswordsActivity.this).storePassword("");
                                            exitApp();
                                        } catch (Exception e) {
                                            // Even if the success steps throw, the app still
                                            // exits, so the user is never left logged in with
                                            // stale credentials.
                                            exitApp();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        // The button is re-enabled so the user can try again.
                                        CommonTools.showToast(SetUpdatePasswordsActivity.this, R.string.updatefail);
                                        submit.setClickable(true);
                                    }

                                    @Override
                                    public void onFinished() {
                                    }
                                });
                            } catch (JSONException e) {
                                // A failure while building or sending the request is only printed;
                                // the button stays unclickable until the next onResume.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No request is made and the button was never disabled, so it stays
                            // usable.
                            CommonTools.showToast(SetUpdatePasswordsActivity.this, getString(R.string.useless_network));
                        }
                    } else {
                        CommonTools.showToast(SetUpdatePasswordsActivity.this, getString(R.string.limitpasslength));
                        newpassword.setText("");
                        confirmpassword.setText("");
                        newpassword.requestFocus();
                    }
                } else {
                    // Messages are chosen in this order: empty old password, wrong old password,
                    // both new fields empty, new equals old. Anything else, such as new "abc" with
                    // an empty confirm, falls through to the mismatch message.
                    if (oldpassword.getText().toString().equals("")) {
                        CommonTools.showToast(SetUpdatePasswordsActivity.this, getString(R.string.inputoldpass));
                    } else if (!oldpassword.getText().toString().equals(passpwd)) {
                        CommonTools.showToast(SetUpdatePasswordsActivity.this, "原密码输入错误");
                    } else if (newpassword.getText().toString().equals("") && confirmpassword.getText().toString().equals("")) {
                        CommonTools.showToast(SetUpdatePasswordsActivity.this, getString(R.string.inputnewpass));
                    } else if (newpassword.getText().toString().equals(passpwd)) {
                        CommonTools.showToast(SetUpdatePasswordsActivity.this, getString(R.string.newpwdnotequaloldpwd));
                    } else {
                        CommonTools.showToast(SetUpdatePasswordsActivity.this, getString(R.string.different));
                    }
                    submit.setClickable(true);
                }
                break;


        }
    }


    /**
     * Steps run in order: close any dialog, stop the message service, open the login screen,
     * record the process end for analytics, then exit through AppManager.
     */
    private void exitApp() {
        //取消dialog
        DialogManager.getInstance().cancelDialog();
        stopService(EXXApplication.getInstance().getMsgService());
        openActivity(LoginActivity.class);
        MobclickAgent.onKillProcess(SetUpdatePasswordsActivity.this);
        AppManager.getInstance().AppExit(getApplication());//退出整个app
        // The process is killed directly only when there is no network connection.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Process.killProcess(Process.myPid());
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so dragging or lifting a finger never
        // hides the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        // The event is always passed on, so hiding the keyboard does not consume the touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. For a field at left 40, top 200, width 300 and height 50, a touch at
     * y 260 is below 250 and returns true. The strict comparisons mean a touch exactly on an edge
     * also counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;


    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideSoftInput(IBinder token) {
        // A null token is skipped, so nothing is hidden when no focused window exists.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables submit in case an earlier request left it disabled.
        submit.setClickable(true);
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume, so each page start is paired with an end.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
