/*
 * Shows a confirmation screen that hands this app's login to another installed app, whose package
 * name, display name and hand-off type were stored in preferences before this activity opened.
 * onCreate wires the views, initView shows the stored name and picks a logo by package name, and
 * the confirm button calls start, which launches that package with credentials chosen by the type.
 * Back, from the top bar or the hardware key, relaunches the calling package without credentials.
 * When the activity finishes, onDestroy clears the three stored keys so a later visit starts
 * empty.
 */
package com.daltaria.xiaoxin.splash.main;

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

public class AuthorizationActivity extends BaseActivity {

    private View topbar;
    private TextView mWatchName;
    private ImageView ivLogo;
    private Button confirm;

    /**
     * Page name reported to the analytics agent, so each onPageStart in onResume pairs with an
     * onPageEnd in onPause.
     */
    private final String mPageName="AuthorizationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_authorization);
        // findViewById must run before initView, because initView writes into the views it
        // assigns.
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        topbar= new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back returns to the requesting app; if there is no launch intent for the
                // stored package, the click does nothing and this screen stays open.
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(PrefUtils.getString(AuthorizationActivity.this, "packageName", null));
                if (intent != null) {
                    finish();
                    startActivity(intent);
                }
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
        // Package names are compared exactly; any other value, or the "" default when the key is
        // missing, falls back to this app's own icon.
        if (PrefUtils.getString(this,"packageName","").equals("com.enqualcomm.includedemo")){
            ivLogo.setImageResource(R.drawable.zainaicon);
        }else if (PrefUtils.getString(this,"packageName","").equals("com.watchphone.www")){
            ivLogo.setImageResource(R.drawable.xuanruiicon);
        }else if (PrefUtils.getString(this,"packageName","").equals("com.juzi.firstwatch")){
            ivLogo.setImageResource(R.drawable.zainaicon);
        }else {
            ivLogo.setImageResource(R.mipmap.icon);
        }
    }
    private void start() {
        PackageManager packageManager = getPackageManager();
        String type= PrefUtils.getString(this,"type","");
        // An empty or missing type, or any type other than "1" to "4", makes the confirm button do
        // nothing.
        if (!TextUtils.isEmpty(type)){
            //类型4：传递uid和token
            if (type.equals("4")){
                // Type 4 sends the uid and token values plus the stored phone number as "account";
                // the activity finishes only after a launch intent was found.
                String packageName = PrefUtils.getString(this, "packageName", "");
                if (!CommonTools.isEmpty(packageName)) {
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        intent.putExtra("Uid",uid);
                        intent.putExtra("AccessToken",token);
                        intent.putExtra("account", UserPreference.getInstance(this).getPhoneNo());
                        startActivity(intent);
                        finish();
                    } else {
                        CommonTools.showToast(this, "你暂时没有安装此软件");
                    }
                } else {
                    CommonTools.showToast(getApplicationContext(), "信息不正确，无法授权");
                }
            }
            //类型1、2、3：传递账号和密码
            if (type.equals("1")||type.equals("2")||type.equals("3")){
                // Types 1 to 3 use different extra keys ("username", "password", "uid") filled
                // from UserPreference, so the receiving app must read these names.
                String packageName = PrefUtils.getString(this, "packageName", "");
                if (!CommonTools.isEmpty(packageName)) {
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        intent.putExtra("username", UserPreference.getInstance(this).getPhoneNo());
                        intent.putExtra("password", UserPreference.getInstance(this).getPassword());
                        intent.putExtra("uid", UserPreference.getInstance(this).getUid());
                        startActivity(intent);
                        finish();
                    } else {
                        CommonTools.showToast(this, "你暂时没有安装此软件");
                    }
                } else {
                    CommonTools.showToast(getApplicationContext(), "信息不正确，无法授权");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Clears only when the activity is really finishing, not when it is destroyed for
        // recreation such as a rotation, so a recreated screen still finds its stored target.
        if (isFinishing()) {
            PrefUtils.setString(this,"appname","");
            PrefUtils.setString(this,"packageName","");
            PrefUtils.setString(this,"type","");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(PrefUtils.getString(this, "packageName", null));
                if (intent != null) {
                    finish();
                    startActivity(intent);
                }
        }

        // The key event still reaches the superclass, so its default back handling runs whether or
        // not a launch intent was found.
        return super.onKeyDown(keyCode, event);
    }
}
