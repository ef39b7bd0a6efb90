package com.daltaria.xiaoxin.service.topedu;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.EduNewsData;
import com.daltaria.xiaoxin.service.adapter.TopEduAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 顶级教育：按分类分页的教育文章。打开时取分类和第一个分类的第一页文章（v1/getArticlesByCid/0），
 * 每个分类一页（BaseFragment），第一页用取回的文章，其余各页显示时自己去取。
 */
public class TopEduActivity extends BaseActivity {

    private final String mPageName = "TopEduActivity";
    private ConsumingPagerSlidingTabStrip mTabs;
    private MyViewPager mViewPager;
    private ImageView nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_edu);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
        // Categories are fetched once, on create. After a network or request failure the tabs stay
        // empty.
        getCategorys();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("顶级教育").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.mtabs);
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        nodata = (ImageView) findViewById(R.id.nodata);
    }

    @Override
    protected void initView() {
        // 分类之间左右滑动切换，不作右滑返回
        canMove = false;
        nodata.setVisibility(View.GONE);
    }

    private void getCategorys() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        // The loading dialog is closed in both onSuccess and onError. The early return above shows
        // no dialog at all.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        String url = Global.BoBoApi + "v1/getArticlesByCid/0";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Uid", uid);
        map.put("AccessToken", token);
        JSONObject obj = new JSONObject();
        try {
            // start 0 and limit 10 ask for the first ten articles of the first page.
            obj.put("start", 0);
            obj.put("limit", 10);
            obj.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                DialogManager.getInstance().cancelDialog();
                EduNewsData eduNewsData = null;
                try {
                    eduNewsData = new Gson().fromJson(result, EduNewsData.class);
                } catch (Exception e) {
                    CommonTools.outputError(e);
                }
                // A parse failure, missing categories or an empty list all show the no-data image
                // instead of empty tabs.
                if (eduNewsData == null || eduNewsData.categorys == null || eduNewsData.categorys.isEmpty()) {
                    mTabs.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                    return;
                }
                // The raw response is passed along as well, so the first page can show its
                // articles without another request.
                TopEduAdapter adapter = new TopEduAdapter(getSupportFragmentManager(), eduNewsData, result);
                mViewPager.setAdapter(adapter);
                // Keeps one page on each side of the current one alive.
                mViewPager.setOffscreenPageLimit(1);
                mTabs.setViewPager(mViewPager);
                mTabs.setIndicatorHeight(CommonTools.dip2px(TopEduActivity.this, 1));
                mTabs.setIndicatorColorResource(R.color.main_color);
                mTabs.setDividerColorResource(R.color.light_grey);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogManager.getInstance().cancelDialog();
                CommonTools.outputError(ex);
                CommonTools.showToast(TopEduActivity.this, R.string.fail_to_request);
            }

            @Override
            public void onFinished() {
            }
        });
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
}
