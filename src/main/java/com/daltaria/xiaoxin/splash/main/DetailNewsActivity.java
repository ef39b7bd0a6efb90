/*
 * Shows a news article in an embedded web view, with a top bar, an optional banner ad and menus
 * for recommending, copying, sharing and opening the page elsewhere. onCreate reads the launching
 * intent's extras into fields, then binds views, builds the top bar, loads or restores the page,
 * wires progress and the JavaScript bridge, and reports a browse count. The overflow popup and the
 * share dialog both route their clicks through the single onClick, which reads the url, title,
 * picurl and desc fields set in onCreate. The nested WebInterface lets page scripts fetch the
 * user's id and token JSON and start an order screen from a JSON message.
 */
package com.daltaria.xiaoxin.splash.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.X5utils.X5WebView;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.PayBillNotify;
import com.daltaria.xiaoxin.service.paymentdetails.OrderWithWebActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassDynamicActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.OnPageFinishendLisenter;
import com.daltaria.xiaoxin.util.OnProgressChangeListener;
import com.daltaria.xiaoxin.util.RSA_Encrypt;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * @description 新闻详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailNewsActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Page address, image, title, article code and summary taken from the intent extras; they feed
     * sharing, recommending and the browse-count request.
     */
    public String url = "";
    public String picurl = "";
    public String title = "";
    public String newsCode = "";
    public String desc = "";
    private X5WebView mWebView;
    private View line;
    private PopupWindow popupWindow;
    private TopBarBuilder builder;
    private String p_id = "";
    private BannerView bv;     //广告
    private RelativeLayout bannerContainer;
    private ImageButton closeBanner;
    private View topbar;
    private String comeFrom;
    private boolean isShareDynamic;
    private final String mPageName = "DetailNewsActivity";
    /**
     * Holds Uid and accessToken, built in initView and handed to page scripts by
     * WebInterface.shareUser.
     */
    private JSONObject object;
    public boolean flag = false;
    private boolean isShowTrueTitle = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_about_xiao_xin);
        AppManager.getInstance().addActivity(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Extras must be present: every field below is read from this bundle, and "url" has no
        // default.
        Bundle b = getIntent().getExtras();
        // Must run before initTopbar and initView, which both dereference mWebView.
        findViewById();
        url = b.getString("url");
        picurl = b.getString("picurl", "");
        title = b.getString("title", "");
        newsCode = b.getString("newsCode", "");
        desc = b.getString("desc", "");
        comeFrom = b.getString("comeFrom", "");
        isShareDynamic = b.getBoolean("isShareDynamic", true);
        isShowTrueTitle = b.getBoolean("isShowTrueTitle", false);
        banner = b.getString("banner");

        // The right-hand "more" button is only added when isShare is true or absent.
        initTopbar(b.getBoolean("isShare", true));

        mWebView.setVerticalScrollBarEnabled(false);

        // After recreation the web view's saved history is restored instead of reloading url, so
        // back navigation inside the page survives.
        if (savedInstanceState != null)
            mWebView.restoreState(savedInstanceState);
        else
            mWebView.loadUrl(url);
        initView();
        updateBrowsetimes();
        // The ad is only shown when the caller passed the extra banner with the value "banner".
        if ("banner".equals(banner)) {
            initBanner();
            if (bv == null)
                initBanner();
            bv.loadAD();
        }
    }

    public void initTopbar(boolean b) {
        // With isShowTrueTitle the passed title is cut to 8 characters plus "...", e.g.
        // "ABCDEFGHIJ" becomes "ABCDEFGH..."; otherwise the web view's current title is used, cut
        // to 8 characters with no ellipsis.
        builder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(isShowTrueTitle ? title.length() > 8 ? title.substring(0, 8) + "..." : title : mWebView.getTitle() != null && mWebView.getTitle().length() > 8 ? mWebView.getTitle().substring(0, 8) : mWebView.getTitle()).setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        // The second left button, which closes the screen outright, is left off when comeFrom is
        // "rebao".
        if (!"rebao".equals(comeFrom)) {
            builder.setLeftClickListener2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports RESULT_OK to a caller that came from SplashActivity, the same as
                    // onBackPressed does.
                    if ("SplashActivity".equals(comeFrom)) {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                }
            });
        }
        if (b)
            builder.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow();
                }
            }).setRightImageBackgroundRes(R.drawable.selector_more);

        topbar = builder.build();
    }


    /**
     * Inflates a new popup on every call, with the collection entry hidden; its three entries are
     * handled in onClick.
     */
    private void showPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.layout_article_desc_popup, null);
        view.findViewById(R.id.tuijian).setOnClickListener(this);
        view.findViewById(R.id.copy).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.collection).setVisibility(View.GONE);

        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable settings lets a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(topbar, topbar.getWidth() - popupWindow.getWidth(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restoreState call in onCreate.
        mWebView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mWebView.stopLoading();
    }


    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking is ended here and restarted in onResume under the same
        // mPageName, and the web view is paused alongside.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        mWebView.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        mWebView.onResume();
    }

    private void updateBrowsetimes() {
        // Skipped when offline or when no newsCode was passed; e.g. newsCode "123" posts to
        // Global.UrlApi + "api/v2/news/123/browsetimes".
        if (NetworkUtils.isNetworkAvailable(this) && !CommonTools.isEmpty(newsCode)) {
            String url = Global.UrlApi + "api/v2/news/" + newsCode + "/browsetimes";
            try {
                ArrayMap<String, String> header = new ArrayMap<>();
                // The request carries the stored token and user id as AccessToken and Uid headers.
                header.put("AccessToken", UserPreference.getInstance(DetailNewsActivity.this).getToken());
                header.put("Uid", UserPreference.getInstance(DetailNewsActivity.this).getUid());
                // The reply is only logged, so a failed count never affects the page.
                NetConnectTools.getInstance().requestData(url,header,null,0, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        showLog(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        showLog(CommonTools.outputError(ex));
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the shared fields are cleared and the superclass
        // finishes teardown.
        if (mWebView != null) {
            mWebView.destroy();
        }
        url = "";
        picurl = "";
        title = "";
        newsCode = "";
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history; the activity only closes once there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if ("SplashActivity".equals(comeFrom)) {
                setResult(Activity.RESULT_OK);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void findViewById() {
        mWebView = (X5WebView) findViewById(R.id.myWebView);
        line = findViewById(R.id.line);
        bannerContainer = (RelativeLayout) this.findViewById(R.id.linearLayout_banner);
    }

    private ProgressBar mPageLoadingProgressBar = null;

    private void initProgressBar() {
        mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The maximum of 100 matches the percentage passed to onProgressChanged.
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.webview_progressbar_bg));

    }

    @Override
    protected void initView() {
        // The inherited uid and token are copied into the JSON that shareUser returns.
        object = new JSONObject();
        try {
            object.put("Uid",uid);
            object.put("accessToken",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
          // Page scripts reach WebInterface under the name myInterfaceName.
          mWebView.addJavascriptInterface(new WebInterface(this), "myInterfaceName");
        initProgressBar();

        mWebView.setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                mPageLoadingProgressBar.setProgress(newProgress);
                // The bar stays visible while progress is below 100 and is hidden when it reaches
                // 100.
                if (mPageLoadingProgressBar != null && newProgress != 100) {
                    mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                } else if (mPageLoadingProgressBar != null) {
                    mPageLoadingProgressBar.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setOnPageFinishListenter(new OnPageFinishendLisenter() {

            @Override
            public void onPageFinish(String url) {
                // Retitling only happens when the screen was opened with Global.ZHUMADIANURL: on
                // that page the passed title is shown, on any other page the page's own title,
                // each cut to 8 characters plus "...".
                if (DetailNewsActivity.this.url.equals(Global.ZHUMADIANURL)) {
                    if (url.equals(Global.ZHUMADIANURL)) {
                        builder.setTitle(title.length() > 8 ? title.substring(0, 8) + "..." : title);
                    } else {
                        // This local title shadows the field, so the field keeps the passed-in
                        // value.
                        String title = mWebView.getTitle();
                        builder.setTitle(title != null && title.length() > 8 ? title.substring(0, 8) + "..." : title);
                    }
                }
                showLog("url = " + url);
            }
        });
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning false keeps the options menu from being shown.
        return false;
    }

    private void initBanner() {
        // Builds the ad view and its close button, both added to bannerContainer.
        bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");

        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {

            // With no ad, the container is emptied and bv is released so no ad view is left.
            @Override
            public void onNoAD(int arg0) {
                bannerContainer.removeAllViews();
                bv.destroy();
                bv = null;
            }

            @Override
            public void onADReceiv() {
                LogUtil.d("ONBannerReceive");
                // The container is made visible only once an ad has arrived.
                bannerContainer.setVisibility(View.VISIBLE);
            }
        });
        bannerContainer.addView(bv);
        closeBanner = new ImageButton(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The close button sits at the top right corner of the banner container, drawn over the
        // ad.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        closeBanner.setLayoutParams(lp);
        closeBanner.setVisibility(View.VISIBLE);
        closeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the ad and the close button together and destroys the ad view.
                bannerContainer.removeAllViews();
                bv.destroy();
                bv = null;
            }
        });
        closeBanner.setImageResource(R.mipmap.chacha);
        bannerContainer.addView(closeBanner, lp);
    }

    /**
     * Share dialog, built on first use and reused on later shares.
     */
    Dialog dialog = null;

    private void showSharePopupWindow() {
        try {
            if (dialog == null) {
                dialog = new Dialog(this, R.style.chooseDialog);
                View view = getLayoutInflater().inflate(R.layout.layout_article_share_popup, null);
                view.findViewById(R.id.weixin).setOnClickListener(this);
                view.findViewById(R.id.friends).setOnClickListener(this);
                View view1 = view.findViewById(R.id.dynamic);
                int type = UserPreference.getInstance(getApplicationContext()).getType();//学校身份
                int openType = UserPreference.getInstance(getApplicationContext()).getOpenType();//监管身份
                // The dynamic entry stays only when isShareDynamic is true and the stored type is
                // 2 or 3 or the stored openType is 2; otherwise it is hidden.
                if (isShareDynamic && (type == 2 || type == 3 || openType == 2)) {
                    view1.setOnClickListener(this);
                } else
                    view1.setVisibility(View.GONE);
                view.findViewById(R.id.brower).setOnClickListener(this);
                view.findViewById(R.id.back).setOnClickListener(this);
                dialog.setContentView(view);
            }
            // Width and gravity are applied after show(), on every show, so the dialog spans the
            // screen width at the bottom.
            dialog.show();
            final Window window = dialog.getWindow();

            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = CommonTools.getScreenWidth(this);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tuijian:
                // Recommending passes the launch url as the article id, with type "8", to
                // ShareContactActivity.
                Bundle b = new Bundle();
                Article article = new Article();
                article.p_id = url;
                article.s_abstract = desc;
                article.s_title = title;
                article.s_pic = picurl;
                b.putString("type", "8");
                b.putSerializable("article", article);
                showLog("pid==" + article.p_id + " article.s_abstract" + article.s_abstract + "article.s_title" + article.s_title + "  article.s_pic" + article.s_pic);
                openActivity(ShareContactActivity.class, b);
                // functionNames is filled from each of the three popup entries.
                functionNames.add("推荐");
                popupWindow.dismiss();
                break;
            case R.id.copy:
                // Copies the web view's current address, which can differ from url after in-page
                // navigation.
                CommonTools.copy(mWebView.getUrl(), this);
                popupWindow.dismiss();
                functionNames.add("复制链接");

                break;
            case R.id.share:
                // The popup is closed before the share dialog opens.
                popupWindow.dismiss();
                showSharePopupWindow();
                functionNames.add("分享");
                break;

            case R.id.weixin:
                // 0: share to a WeChat chat
                if (!CommonTools.isEmpty(url))
                    CommonTools.shareWX(DetailNewsActivity.this, url, title, picurl, desc, 0);
                dialog.dismiss();
                break;
            case R.id.friends:
                // 1: share to WeChat Moments
                if (!CommonTools.isEmpty(url))
                    CommonTools.shareWX(DetailNewsActivity.this, url, title, picurl, desc, 1);
                dialog.dismiss();
                break;
            case R.id.dynamic:
                Bundle bundle = new Bundle();
                // A relative image path gets Global.baseURL prefixed, e.g. "img/a.png" becomes
                // Global.baseURL + "img/a.png"; http and https addresses are kept as they are.
                if (picurl.startsWith("http://") || picurl.startsWith("https://")) {
                    bundle.putString("articleImg", picurl);
                } else {
                    bundle.putString("articleImg", Global.baseURL + picurl);
                }
                bundle.putString("articleTitle", title);
                // The article id is passed as the literal text "null", not a null value.
                bundle.putString("articleId", "null");
                bundle.putString("articleUrl", url);
                bundle.putString("desc", desc);
                bundle.putString("type", "2");
                openActivity(PublishClassDynamicActivity.class, bundle);
                dialog.dismiss();
                break;
            case R.id.brower:
                // With no url there is nothing to open, so only the dialog is closed.
                if (CommonTools.isEmpty(url)) {
                    dialog.dismiss();
                    break;
                }
                // Hands the launch url to whichever app handles ACTION_VIEW for it.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
                dialog.dismiss();
                break;
            case R.id.back:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Set from the "banner" extra in onCreate; only the value "banner" turns the ad on.
     */
    private String banner = "";

    /**
     * Bridge object exposed to page scripts; only the methods marked JavascriptInterface can be
     * called from the page.
     */
    public class WebInterface {
        Context context;

        public WebInterface(Context context) {
            this.context = context;
        }

        /**
         * 用户ID和token只交给本应用服务器的网页
         */
        @JavascriptInterface
        public String shareUser() {
            // Pages that fail CommonTools.isOwnPage get an empty JSON object instead of the user
            // id and token.
            return CommonTools.isOwnPage(DetailNewsActivity.this, mWebView) ? object.toString() : "{}";
        }

        @JavascriptInterface
        public String sendInfoToApp(String user) {
            LogUtil.e(user, false);
            try {
                startH5Pay(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }
        /**
         * Any field missing from the JSON becomes an empty string through optString.
         */
        private void startH5Pay(String user) throws Exception {
            JSONObject object = new JSONObject(user);
            Intent orderInfo = new Intent(context, OrderWithWebActivity.class);
            PayBillNotify payBillNotify = new PayBillNotify();
            payBillNotify.url = object.optString("imgUrl");
            payBillNotify.name =  object.optString("commodityName");
            payBillNotify.reason =  object.optString("commodityBrief");
            payBillNotify.pid =   object.optString("commodityId");
            String s = object.optString("price");
            // The price arrives encrypted and is decrypted with RSA_Encrypt.decryptThreeDESECB and
            // a fixed key before being stored as the amount.
            String tele_decrypt = RSA_Encrypt.decryptThreeDESECB(s,"YOUR_3DES_KEY");
            payBillNotify.amount = tele_decrypt;
            orderInfo.putExtra("detail",payBillNotify);
            // The filled PayBillNotify travels to OrderWithWebActivity as the "detail" extra.
            startActivity(orderInfo);
        }
    }
}
