/*
 * Shows the details of one Watch item passed in through the intent extra "data": a horizontal
 * strip of its images, its text fields, a logo and one action button. The "open" extra decides
 * what the button does. In open mode it launches the already-installed package through start(),
 * which builds a launcher intent with extras taken from UserPreference. Otherwise it asks for
 * confirmation, hands apkUrl to an ACTION_VIEW intent and then reports the download to the server
 * through getApkDownload(). onResume and onPause pair the MobclickAgent page tracking calls.
 */
package com.daltaria.xiaoxin.service.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.Watch;
import com.daltaria.xiaoxin.service.adapter.WatchRecyclerViewAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 更多详情
 */
public class MoreDetailActivity extends BaseActivity {
    /**
     * The same name is passed to onPageStart and onPageEnd, so both calls must keep using this one
     * field for the page to be tracked as a pair.
     */
    private final String mPageName = "MoreDetailActivity";
    private View topbar;
    private RecyclerView watch_view;
    private ArrayList<Watch> watchList;
    private RectImageView iv_icon;
    private TextView tv_title;
    private RatingBar room_ratingbar;
    private TextView num;
    private TextView content;
    private TextView shang_text;
    private TextView update_text;
    private TextView ban_text;
    private TextView da_text;
    private TextView jian_text;
    private Button but_down;
    private WatchRecyclerViewAdapter watchRecyclerViewAdapter;
    private Watch watch;
    /**
     * Only the exact string "open" selects launch mode; null or any other value leaves the button
     * in install mode.
     */
    private String open;//判断打开还是下载数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_detail);
        AppManager.getInstance().addActivity(this);
        // Must run before initView, because initView writes into every view field looked up here.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle(getString(R.string.more_detail))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();

        watch_view = (RecyclerView) findViewById(R.id.watch_view);
        iv_icon = (RectImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
        num = (TextView) findViewById(R.id.num);
        content = (TextView) findViewById(R.id.content);

        shang_text = (TextView) findViewById(R.id.shang_text);
        update_text = (TextView) findViewById(R.id.update_text);
        ban_text = (TextView) findViewById(R.id.ban_text);
        da_text = (TextView) findViewById(R.id.da_text);
        jian_text = (TextView) findViewById(R.id.jian_text);

        but_down = (Button) findViewById(R.id.but_down);

    }

    @Override
    protected void initView() {
        watch = new Watch();
        // There is no null check, so callers must always put a Watch under "data" with watchImg,
        // updateTime and packageName set, or the code below throws a NullPointerException.
        watch = (Watch) getIntent().getSerializableExtra("data");
        // The extra is read as a CharSequence and cast, so a caller must store it as a String or
        // the cast fails.
        open = (String) getIntent().getCharSequenceExtra("open");
        watchList = new ArrayList<>();

        // Image paths are joined by semicolons, e.g. "a.png;b.png" gives two adapter items;
        // String.split drops trailing empty entries, so "a.png;" still gives one.
        String[] imgs = watch.watchImg.split(";");

        watchRecyclerViewAdapter = new WatchRecyclerViewAdapter(this, imgs);

        watch_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // A tap passes the tapped index together with the whole semicolon-joined watchImg string,
        // not the split array, to the photo screen.
        watchRecyclerViewAdapter.setOnItemClickLitener(new WatchRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle b = new Bundle();
                b.putInt("ID", position);
                b.putString("pics", watch.watchImg);
                CommonTools.startActivity(MoreDetailActivity.this, ClazzPhotoActivity.class, b);
            }
        });
        watch_view.setAdapter(watchRecyclerViewAdapter);

        tv_title.setText(watch.watchName);
        num.setText("下载：" + watch.downloadNum + "次");
        content.setText(watch.watchContent);

        shang_text.setText(watch.developers);
        // Keeps only the first 11 characters of the timestamp, so updateTime must be at least 11
        // characters long or substring throws StringIndexOutOfBoundsException.
        update_text.setText(watch.updateTime.substring(0, 11));
        ban_text.setText(watch.versionNumber);
        da_text.setText(watch.size);
        jian_text.setText(watch.compatibility);

        // The null check comes first so that equals is never called on a missing extra.
        if (open != null && open.equals("open")) {
            but_down.setText("打开");
            but_down.setBackgroundResource(R.drawable.mall_background_add_sharpe);
            but_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored phone number as the username, along with the stored
                    // password, to start().
                    start(watch.packageName, UserPreference.getInstance(MoreDetailActivity.this).getPhoneNo(), UserPreference.getInstance(MoreDetailActivity.this).getPassword());
                }
            });
        } else {
            but_down.setOnClickListener(new View.OnClickListener() { //下载
                @Override
                public void onClick(View v) {
                    String tip;
                    // A switch on a String throws NullPointerException for null, so packageName
                    // must be set even in install mode; only two package names get a specific
                    // prompt and every other one gets the generic text.
                    switch (watch.packageName) {
                        case "com.juzi.dezhieducation":
                            tip = "你确定要安装e学课堂吗?";
                            break;
                        case "com.daltaria.emorewatching":
                            tip = "你确定要安装e多看吗?";
                            break;
                        default:
                            tip = "你确定要安装手表软件吗?";
                            break;
                    }
                    // The first listener is the cancel button and only closes the dialog; the
                    // second confirms the install.
                    CustomAlertDialog.getInstance().createAlertDialog(MoreDetailActivity.this, tip, "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // apkUrl must be non-null; an empty value shows an error toast and
                            // closes the dialog without opening anything.
                            if (!watch.apkUrl.isEmpty() && !watch.apkUrl.equals("")) {

                                // The URL goes to whichever installed app handles ACTION_VIEW for
                                // that URI, so the download itself happens outside this screen.
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(watch.apkUrl));
                                startActivity(it);
                                CustomAlertDialog.getInstance().cancelAlertDialog();

                                // The server report is sent right after the viewer is launched; it
                                // does not wait for the download to finish or succeed.
                                getApkDownload(watch);
                            } else {
                                CommonTools.showToast(getApplicationContext(), "系统错误");
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }
                    }).show();

                }
            });
        }
        // With no logo path a bundled placeholder is shown; otherwise the relative path is
        // appended to Global.baseURL and loaded at 100×100.
        if (CommonTools.isEmpty(watch.logoPic)) {
            iv_icon.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayImageWithImageSize(Global.baseURL + watch.logoPic, iv_icon, new ImageSize(100, 100), null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    /**
     * Does nothing when no network is available, so no download is recorded in that case.
     * Otherwise it POSTs to the apkDownload endpoint with the watchId in the path and the stored
     * Uid and AccessToken in a map.
     */
    public void getApkDownload(Watch watch) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "/api/v2/apkDownload/" + watch.watchId;
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);

            // The success result is ignored; only a failure gives feedback, as a toast plus a
            // logged error.
            NetConnectTools.getInstance().postData(url, map, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(MoreDetailActivity.this, R.string.download_eoor);
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Launches an installed package, choosing the entry component and the extra keys by package
     * name. getLaunchIntentForPackage serves only as an installed-check: null means the package is
     * absent, and a toast is shown instead.
     */
    private void start(String packageName, String username, String password) {
        PackageManager packageManager = this.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        if (intent != null) {
            // A fresh ACTION_MAIN intent is built rather than reusing the launch intent, so that
            // each case can point it at its own component.
            Intent theThird = new Intent(Intent.ACTION_MAIN, null);
            // NEW_TASK together with CLEAR_TASK starts the target in its own task and clears any
            // task it already has, so it opens at the given component.
            theThird.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            theThird.addCategory(Intent.CATEGORY_LAUNCHER);

            // Each case uses different extra keys (username/password/uid, phoneNo,
            // Uid/AccessToken/account), matching what that package's entry activity reads.
            switch (packageName) {
                case "szhkst.mws.mainfun":
                    ComponentName comp = new ComponentName(packageName, "rydw.appfunc.mainfun.o_mainfun_act");
                    theThird.setComponent(comp);
                    theThird.putExtra("apptype", "JZXiaoXin");
                    theThird.putExtra("username", username);
                    theThird.putExtra("pwd", "111111");

                    startActivity(theThird);
                    break;

                case "com.juzi.firstwatch":
                    ComponentName comp1 = new ComponentName(packageName, "com.juzi.firstwatch.MainActivity");
                    theThird.setComponent(comp1);
                    theThird.putExtra("username", username);
                    theThird.putExtra("password", password);
                    theThird.putExtra("uid", UserPreference.getInstance(this).getUid());
                    startActivity(theThird);
                    break;

                case "com.juzi.thirdwatch":
                    ComponentName comp2 = new ComponentName(packageName, "com.watchphone.www.LoginActivity");
                    theThird.setComponent(comp2);
                    theThird.putExtra("username", username);
                    theThird.putExtra("password", password);
                    theThird.putExtra("uid", UserPreference.getInstance(this).getUid());
                    startActivity(theThird);
                    break;

                case "com.juzi.secondwatch":
                    ComponentName comp3 = new ComponentName(packageName, "com.enqualcomm.includedemo.LoginActivity");
                    theThird.setComponent(comp3);
                    theThird.putExtra("username", username);
                    theThird.putExtra("password", password);
                    theThird.putExtra("uid", UserPreference.getInstance(this).getUid());
                    startActivity(theThird);
                    break;

                // This package is reached through a custom action instead of an explicit
                // component, so theThird goes unused in this case and the intent carries its own
                // flags.
                case "com.watchphonel25.www":
                    Intent five = new Intent("com.watchphonel25.www.jumplogin");
                    five.addCategory(Intent.CATEGORY_DEFAULT);
                    five.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    five.putExtra("phone", username);
                    five.putExtra("appid", "111");
                    five.putExtra("secret", "111");
                    startActivity(five);
                    break;

                case "com.daltaria.emorewatching":
                    ComponentName compE = new ComponentName(packageName, "com.jwkj.activity.LogoActivity");
                    theThird.setComponent(compE);
                    theThird.putExtra("phoneNo", username);
                    startActivity(theThird);
                    break;
                case "com.daltaria.exueshi":
                    ComponentName compE1 = new ComponentName(packageName, "com.daltaria.exueshi.main.MainActivity");
                    theThird.setComponent(compE1);
                    theThird.putExtra("phoneNo", password);
                    startActivity(theThird);
                    break;
                case "com.juzi.dezhieducation":
                    ComponentName comp4 = new ComponentName(packageName, "com.juzi.dezhieducation.main.SplashActivity");
                    theThird.setComponent(comp4);
                    theThird.putExtra("Uid", UserPreference.getInstance(this).getUid());
                    theThird.putExtra("AccessToken", UserPreference.getInstance(this).getToken());
                    theThird.putExtra("account", username);
                    startActivity(theThird);
                    break;
                // The package is installed but has no case here, so nothing is launched and the
                // user is asked to update.
                default:
                    CommonTools.showToast(this, "请更新e学最新版本");
                    break;

            }
        } else {
            CommonTools.showToast(this, "你暂时没有安装此软件");
        }


    }
}
