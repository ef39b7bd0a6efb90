package com.daltaria.xiaoxin.X5utils;

import android.os.Bundle;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈（客服网页）：标题栏 + 网页
 */
public class UdeskWebViewActivity extends BaseActivity {

    private X5WebView mWebView;
    private TopBarBuilder builder;
    private String url = "";
    private String title = "";
    private final String mPageName = "UdeskWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_web_view_about_xiao_xin);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        mWebView = (X5WebView) findViewById(R.id.myWebView);
        builder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initView() {
        builder.setTitle(title);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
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
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
        AppManager.getInstance().killActivity(this);
    }
}
