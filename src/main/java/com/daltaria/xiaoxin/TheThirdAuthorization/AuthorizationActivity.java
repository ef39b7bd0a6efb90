package com.daltaria.xiaoxin.TheThirdAuthorization;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

/**
 * 第三方应用请求的e学登录（切换账号登录后打开）：显示请求的应用，确认后，
 * 请求里带了支付金额（payMoney）的进入订单支付（TheThirdPayActivity），
 * 否则按类型把登录信息交回请求的应用：类型4 传 uid 和 token，类型1、2、3 传账号和密码。
 * 请求的信息由 SplashActivity 存在 PrefUtils 里（appname、packageName、type、month、payMoney、payType）。
 */
public class AuthorizationActivity extends BaseActivity {

    private TextView mWatchName;
    private ImageView ivLogo;
    private Button confirm;

    private final String mPageName = "AuthorizationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_authorization);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToCaller();
            }
        }).setTitle("e学登录").build();
        mWatchName = (TextView) findViewById(R.id.tv_watchname);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        confirm = (Button) findViewById(R.id.btn_confirmlogin);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    @Override
    protected void initView() {
        mWatchName.setText(PrefUtils.getString(this, "appname", ""));
        ivLogo.setImageResource(R.mipmap.icon);
    }

    private void start() {
        // 请求支付：到订单页面付款
        if (!CommonTools.isEmpty(PrefUtils.getString(this, "payMoney", ""))) {
            openActivity(TheThirdPayActivity.class);
            finish();
            return;
        }
        String type = PrefUtils.getString(this, "type", "");
        String packageName = PrefUtils.getString(this, "packageName", "");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (CommonTools.isEmpty(packageName)) {
            CommonTools.showToast(getApplicationContext(), "信息不正确，无法授权");
            return;
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            CommonTools.showToast(this, "你暂时没有安装此软件");
            return;
        }
        if (type.equals("4")) {
            //类型4：传递uid和token
            intent.putExtra("Uid", uid);
            intent.putExtra("AccessToken", token);
            intent.putExtra("account", UserPreference.getInstance(this).getPhoneNo());
        } else if (type.equals("1") || type.equals("2") || type.equals("3")) {
            //类型1、2、3：传递账号和密码
            intent.putExtra("username", UserPreference.getInstance(this).getPhoneNo());
            intent.putExtra("password", UserPreference.getInstance(this).getPassword());
            intent.putExtra("uid", UserPreference.getInstance(this).getUid());
        } else {
            return;
        }
        startActivity(intent);
        finish();
    }

    /** 不授权，回到请求的应用 */
    private void backToCaller() {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(PrefUtils.getString(this, "packageName", ""));
        finish();
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToCaller();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /** 请求已处理或不授权：主界面不再打开授权 */
    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            PrefUtils.setString(this, "appname", "");
        }
        super.onDestroy();
    }
}
