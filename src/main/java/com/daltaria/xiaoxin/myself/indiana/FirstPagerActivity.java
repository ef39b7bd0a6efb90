/*
 * Hosts a set of treasure-draw web pages inside an X5WebView and connects them to native screens.
 * onCreate runs findViewById and then initView. The first builds the top bar and gets the web
 * view; the second builds the user JSON and loads a start page picked from the "flag" extra. Pages
 * call WebInterface to read user info, open the share dialog, start payment or open recharge. A
 * receiver for "WxShare_result" passes the share outcome back to the page through shareReturn. The
 * back key and the top bar's left button share the same URL-based routing.
 */
package com.daltaria.xiaoxin.myself.indiana;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.X5utils.X5WebView;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Product;
import com.daltaria.xiaoxin.myself.mall.RechargeActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.OnPageFinishendLisenter;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:BB夺宝
 */
public class FirstPagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题栏
     */
    private TopBarBuilder topBarBuilder;
    /**
     * 标题栏
     */
    private View topbar;
    /**
     * Page name reported to MobclickAgent in onResume and onPause, so the two calls always pair on
     * the same name.
     */
    private final String mPageName = "FirstPagerActivity";
    /**
     * User id, token and type, built once in initView and handed to pages only through
     * WebInterface.returnDic.
     */
    private JSONObject object;
    private String uid;
    private String token;
    private int type;
    private Dialog dialog;
    /**
     * The fields url, title, img and dec hold the last share request parsed from the page; onClick
     * reads them when a share target is tapped.
     */
    private String url;
    private String title;
    private String img;
    private String dec;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyBroadcastReceiver receiver;

    /**
     * 特殊处理，跳回的时候调用网络请求
     */
    private String url1 = "activitis/models/play/treasure/newac/game_index.html";
    /**
     * Back routing: url1 to url3 close the activity; url4, url5, url7 and url8 jump to the records
     * page; url6 jumps to the game index. Matching uses contains, so query strings on the current
     * URL do not affect it.
     */
    private String url2 = "activitis/models/play/treasure/announce/announce_index.html";
    private String url3 = "activitis/models/mine/indianarecords/my_records.html";
    private String url4 = "activitis/models/mine/lotteryrecords/my_goodsRecord_running_Tipbox.html";
    private String url5 = "activitis/models/mine/lotteryrecords/my_goodsRecord_announced.html";
    private String url6 = "activitis/models/play/treasure/newac/dollar1_index.html";
    private String url7 = "activitis/models/mine/lotteryrecords/my_goodsRecord.html";
    private String url8 = "activitis/models/mine/managesddr/my_shippingaddress_edit.html";
    private X5WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the AppManager list of activities.
        AppManager.getInstance().addActivity(this);
        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_first_pager);
        // Must run before initView, which uses the webview and topBarBuilder created here.
        findViewById();
        initView();
        // Listens only for the "WxShare_result" action sent after a WeChat share ends.
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("WxShare_result");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void findViewById() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same routing as onBackPressed. For example, a URL containing
                        // my_goodsRecord_announced.html loads my_records.html instead of going
                        // back through history.
                        if (FirstPagerActivity.this.webview.getUrl().contains(url1) || FirstPagerActivity.this.webview.getUrl().contains(url2) || FirstPagerActivity.this.webview.getUrl().contains(url3)) {
                            finish();
                        } else {
                            if (FirstPagerActivity.this.webview.getUrl().contains(url4) || FirstPagerActivity.this.webview.getUrl().contains(url5) ||
                                    FirstPagerActivity.this.webview.getUrl().contains(url7) || FirstPagerActivity.this.webview.getUrl().contains(url8)) {
                                FirstPagerActivity.this.webview.loadUrl(Global.UrlApi + "api/activitis/models/mine/indianarecords/my_records.html");

                            } else if (FirstPagerActivity.this.webview.getUrl().contains(url6)) {
                                FirstPagerActivity.this.webview.loadUrl(Global.UrlApi + "api/activitis/models/play/treasure/newac/game_index.html");
                            } else {
                                if (FirstPagerActivity.this.webview.canGoBack()) {
                                    FirstPagerActivity.this.webview.goBack();
                                } else {
                                    finish();
                                }
                            }
                        }
                    }
                })
                .setLeftClickListener2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setRightText("刷新")
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right button reloads the current page.
                        webview.reload();
                    }
                });
        topbar = topBarBuilder.build();
        webview = (X5WebView) findViewById(R.id.myWebView);
        webview.setFlag(1);
    }

    @Override
    protected void initView() {

        // Credentials are read once, so a later change in UserPreference is not reflected in
        // object until the activity is recreated.
        uid = UserPreference.getInstance(this).getUid();
        token = UserPreference.getInstance(this).getToken();
        type = UserPreference.getInstance(this).getType();
        object = new JSONObject();
        try {
            object.put("userId", uid);
            object.put("accessToken", token);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webview.setOnPageFinishListenter(new OnPageFinishendLisenter() {
            @Override
            public void onPageFinish(String url) {
                // Each finished page load replaces the bar title with the page's own title.
                topBarBuilder.setTitle(webview.getTitle());
            }
        });
        // Page scripts reach WebInterface under the name "myInterfaceName".
        webview.addJavascriptInterface(new WebInterface(this), "myInterfaceName");
        // Flag 1 opens the goods records page and flag 2 opens the dollar1 page. Any other value
        // besides -1 loads nothing, and a missing extra (-1) opens the game index.
        int flag = getIntent().getIntExtra("flag", -1);
        if (flag != -1) {
            if (flag == 1) {
                webview.loadUrl(Global.UrlApi + "/api/activitis/models/mine/lotteryrecords/my_goodsRecord.html");
            } else if (flag == 2) {
                webview.loadUrl(Global.UrlApi + "/api/activitis/models/play/treasure/newac/dollar1_index.html");
            }
        } else {
            webview.loadUrl(Global.UrlApi + "api/activitis/models/play/treasure/newac/game_index.html");
        }
    }


    /**
     * The dialog is built once and reused, with the "dynamic" option hidden. Its width and bottom
     * gravity are applied again on every call, after show.
     */
    private void showSharePopupWindow() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.chooseDialog);
            View view = getLayoutInflater().inflate(R.layout.layout_article_share_popup, null);
            view.findViewById(R.id.weixin).setOnClickListener(this);
            view.findViewById(R.id.friends).setOnClickListener(this);
            view.findViewById(R.id.dynamic).setVisibility(View.GONE);
            view.findViewById(R.id.brower).setOnClickListener(this);
            view.findViewById(R.id.back).setOnClickListener(this);
            dialog.setContentView(view);
        }
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The weixin and friends buttons both call shareWX with the stored fields and differ only
        // in the last argument, 0 and 1. Every handled button closes the dialog.
        switch (v.getId()) {
            case R.id.weixin:
                CommonTools.shareWX(this, url, title, img, dec, 0);
                dialog.dismiss();
                break;
            case R.id.back:
                dialog.dismiss();
                break;
            case R.id.friends:
                CommonTools.shareWX(this, url, title, img, dec, 1);
                dialog.dismiss();
                break;
            case R.id.brower:
                // Opens the shared url in an external app that handles ACTION_VIEW.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
                dialog.dismiss();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // If the current page is not one of the listed ones, it steps back through web history and
        // closes the activity once there is none left.
        if (FirstPagerActivity.this.webview.getUrl().contains(url1) || FirstPagerActivity.this.webview.getUrl().contains(url2) || FirstPagerActivity.this.webview.getUrl().contains(url3)) {
            finish();
        } else {
            if (FirstPagerActivity.this.webview.getUrl().contains(url4) || FirstPagerActivity.this.webview.getUrl().contains(url5) ||
                    FirstPagerActivity.this.webview.getUrl().contains(url7) || FirstPagerActivity.this.webview.getUrl().contains(url8)) {
                FirstPagerActivity.this.webview.loadUrl(Global.UrlApi + "api/activitis/models/mine/indianarecords/my_records.html");
            } else if (FirstPagerActivity.this.webview.getUrl().contains(url6)) {
                FirstPagerActivity.this.webview.loadUrl(Global.UrlApi + "api/activitis/models/play/treasure/newac/game_index.html");
            } else {
                if (FirstPagerActivity.this.webview.canGoBack()) {
                    FirstPagerActivity.this.webview.goBack();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 跟网页交互
     *
     */
    public class WebInterface {
        /**
         * Context given at construction; the methods below use the outer activity directly.
         */
        Context mContext;

        public WebInterface(Context c) {
            mContext = c;
        }

        /**
         * 用户信息，只交给本应用服务器的网页
         */
        @JavascriptInterface
        public String returnDic() {

            // Gives the user JSON only when CommonTools.isOwnPage accepts the current page; any
            // other page gets the empty object "{}".
            return CommonTools.isOwnPage(FirstPagerActivity.this, webview) ? object.toString() : "{}";
        }

        /**
         * 分享到微信或朋友圈
         */
        @JavascriptInterface
        public void shareToWeiXinOrCircleOfFriends(String toast) {
            // An empty string is ignored. All four keys are required: getString throws on a
            // missing key, so the fields set before it keep their new values and no dialog is
            // shown.
            JSONObject object = null;
            try {
                if (!toast.isEmpty()) {
                    object = new JSONObject(toast);
                    dec = object.getString("dec");
                    img = object.getString("img");
                    title = object.getString("title");
                    url = object.getString("url");
                    // The dialog is shown through runOnUiThread because bridge calls come in from
                    // the page's script side, not the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSharePopupWindow();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 参加夺宝
         */
        @JavascriptInterface
        public void receiveGoodsInformation(String toast) {
            // Reads seven required keys into a Product. A missing key stops the parse and nothing
            // is started. A num of "0" also starts nothing: for example {"num":"0",...} builds the
            // product but does not open PayActivity.
            JSONObject object = null;
            Intent intent = new Intent(FirstPagerActivity.this, PayActivity.class);
            Product product = new Product();
            try {
                if (!toast.isEmpty()) {
                    object = new JSONObject(toast);
                    product.id = object.getString("id");
                    product.img = object.getString("img");
                    product.money = object.getString("money");
                    product.name = object.getString("name");
                    product.num = object.getString("num");
                    product.productId = object.getString("productId");
                    product.qihao = object.getString("qihao");
                    intent.putExtra("product", product);
                    if (!product.num.equals("0"))
                        startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Lets the page open the native recharge screen; it takes no arguments and sends no data.
         */
        @JavascriptInterface
        public void topUpIntegral() {
            Intent intent = new Intent(FirstPagerActivity.this, RechargeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the page refreshes after returning from PayActivity,
        // RechargeActivity or the browser. On first start this follows right after the loadUrl in
        // initView.
        webview.reload();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Turns the share result extra into a shareReturn('true') or shareReturn('false') call in the
     * page. Any other result value is ignored.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            if (action.equals("WxShare_result")) {
                if (result.equals("true"))
                    webview.loadUrl("javascript:shareReturn('true')");
                else if (result.equals("false"))
                    webview.loadUrl("javascript:shareReturn('false')");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; the null check covers a receiver that
        // was never created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

}
