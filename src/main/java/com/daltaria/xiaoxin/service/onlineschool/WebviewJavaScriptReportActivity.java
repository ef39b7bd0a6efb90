/*
 * Shows a report page in an X5WebView and connects it with the page's JavaScript in both
 * directions. initView reads the Article from the intent. When online, it registers
 * WebAppInterface as myInterfaceName, drives the progress bar from load progress and loads
 * Global.reportHTML. Each time a page finishes loading, the activity calls the page's andoridTojs
 * function with uid, token and the article's p_id and s_creator, each wrapped by toJsString. The
 * page signals completion through returnback, which shows a toast and closes the activity.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.X5utils.X5WebView;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.OnPageFinishendLisenter;
import com.daltaria.xiaoxin.util.OnProgressChangeListener;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewJavaScriptReportActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar mPageLoadingProgressBar;
    /**
     * Umeng page key; onResume and onPause must pass the same name so the page start and end pair
     * up.
     */
    private final String mPageName="WebviewJavaScriptActivityS";

    private Article article;

    private X5WebView myWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_web_js);
        // Must run before initView, which dereferences myWebView and, through the progress
        // listener, the progress bar set up here.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle("举报");
        myWebView = (X5WebView) findViewById(R.id.myWebView);
        initProgressBar();

    }

    @Override
    protected void initView() {

        // Must be present in the intent: the page-finish callback reads article.p_id, so a null
        // article throws NullPointerException there.
        article = (Article) getIntent().getSerializableExtra("article");


        // Runs on every finished page load, not only the first, so the page receives the four
        // values each time it loads. Each value goes through toJsString so it lands as a quoted
        // literal inside the javascript: URL.
        myWebView.setOnPageFinishListenter(new OnPageFinishendLisenter() {
            @Override
            public void onPageFinish(String url) {

                myWebView.loadUrl("javascript:andoridTojs(" + toJsString(uid) + "," + toJsString(token) + ","
                        + toJsString(article.p_id) + "," + toJsString(article.s_creator) + ")");

            }
        });

        // Offline, the view is hidden and nothing is loaded, so neither the JavaScript interface
        // nor the page-finish call is ever used.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            myWebView.setVisibility(View.GONE);
            CommonTools.showToast(this, R.string.useless_network);
        } else {

            //第一个参数是注入的Java对象，第二个参数是js中使用的对象名
            myWebView.addJavascriptInterface(new WebAppInterface(this), "myInterfaceName");

            myWebView.setOnProgressChangeListener(new OnProgressChangeListener() {
                @Override
                public void onProgressChanged(int newProgress) {
                    mPageLoadingProgressBar.setProgress(newProgress);
                    // Any value below 100 keeps the bar shown; exactly 100 hides it.
                    if (mPageLoadingProgressBar != null && newProgress != 100) {
                        mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                    } else if (mPageLoadingProgressBar != null) {
                        mPageLoadingProgressBar.setVisibility(View.GONE);
                    }
                }
            });

            myWebView.loadUrl(Global.reportHTML);
        }
    }

    /**
     * Object exposed to the page's JavaScript
     */
    public class WebAppInterface {

        String name = "give me love";

        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page and close the page */
        // Android 4.2以上必须要加这个
        @JavascriptInterface
        public void returnback()
        {
            // Uses the outer activity directly rather than mContext, so the stored context is not
            // read here.
            CommonTools.showToast(WebviewJavaScriptReportActivity.this.getApplicationContext(), "举报成功");
            WebviewJavaScriptReportActivity.this.finish();
        }
    }

    /**
     * Builds a single-quoted JavaScript string literal for the given value
     */
    private static String toJsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // A character outside the BMP is written as two escapes, one per surrogate, which
                // JavaScript reads back as the same character.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Initialize the page loading progress Bar
     */
    private void initProgressBar() {
        mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // A maximum of 100 matches the 0 to 100 values that the progress listener passes straight
        // to setProgress.
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.webview_progressbar_bg));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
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

}
