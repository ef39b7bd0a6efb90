/*
 * Shows the score-shop products as a two-column grid that loads page by page. onCreate reads the
 * intent extras, binds the views, wires the grid and the scroll listener, then calls getUserScore.
 * When that request succeeds it stores the score and loads the first page through
 * getRealProduct(true). Reaching the bottom of the scroll view asks for the next page only while
 * hasData is true and isLoading is false. The scroll listener and the network callbacks share
 * isLoading, hasData, start and list.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.myself.adapter.MoreProductAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.BottomLoadingScrollView;
import com.daltaria.xiaoxin.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多商品
 */
public class MoreProductActivity extends BaseActivity {
    NoScrollGridView more_product_list;
    BottomLoadingScrollView scrollview;
    View footer;
    // 商品更多数据
    MoreProductAdapter adapter;
    TopBarBuilder builder;
    // topbar
    View topbar;
    /**
     * Stops page requests from overlapping: the scroll listener sets it before asking for a page,
     * and each product callback clears it.
     */
    private boolean isLoading = false;
    private String isAvailable;
    /**
     * Starts as the intent extra and is replaced by the server score before the first page loads;
     * it is parsed with Integer.valueOf when a product is clicked.
     */
    private String userScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_product);
        AppManager.getInstance().addActivity(this);
        isAvailable = getIntent().getStringExtra("isAvailable");
        userScore = getIntent().getStringExtra("userScore");
        findViewById();
        initView();
        getUserScore();
    }

    @Override
    protected void findViewById() {
        more_product_list = (NoScrollGridView) findViewById(R.id.more_product_list);
        scrollview = (BottomLoadingScrollView) this.findViewById(R.id.scrollview);

        // One footer is inflated and reused: it is added to the scroll view's first child when a
        // page starts loading and removed when a page arrives.
        footer = View.inflate(this, R.layout.footer, null);
        builder = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle("商品列表")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoreProductActivity.this.onBackPressed();
                    }
                });
        topbar = builder.build();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The adapter holds this same list, so callbacks change it in place and then call
     * notifyDataSetChanged.
     */
    List<Goods> list = new ArrayList<Goods>();

    public void getUserScore() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // This loading dialog stays open until a product callback or this request's error
            // callback dismisses it.
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            ArrayMap<String, String> header = new ArrayMap<String, String>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/account/userScore", header, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The score arrives as an int and is kept as a string; the product list is
                        // only refreshed after the score is known.
                        userScore = String.valueOf(obj.getInt("score"));
                        getRealProduct(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().dialogDismiss();
                    CommonTools.outputError(ex);
                    CommonTools.showToast(MoreProductActivity.this, R.string.fail_to_request);
                    DialogManager.getInstance().dialogDismiss();
                }

                @Override
                public void onFinished() {

                }

            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Stays false until a full page arrives, so scrolling to the bottom does nothing before the
     * first page.
     */
    boolean hasData = false;

    /**
     * 初始化界面以及数据
     */
    @Override
    protected void initView() {
        // 这下面部分是有关于商品的数据
        adapter = new MoreProductAdapter(this, list);
        adapter.setOnClickListener(new MoreProductAdapter.onClickListener() {

            @Override
            public void click(int position) {
                //进入详情页面
                Intent intent = new Intent(MoreProductActivity.this, ProductDetailActivity.class);
                intent.putExtra("currentgood", list.get(position));
                // The detail screen receives the score as an Integer, not the string kept here.
                intent.putExtra("userscore", Integer.valueOf(userScore));
                intent.putExtra("isAvailable", isAvailable);
                startActivity(intent);
            }
        });
        // Two columns with 5dp converted to pixels between them.
        more_product_list.setNumColumns(2);
        more_product_list.setHorizontalSpacing(CommonTools.dip2px(this, 5));
        more_product_list.setAdapter(adapter);
        scrollview.setScrollBottomListener(new BottomLoadingScrollView.ScrollBottomListener() {

            @Override
            public void scrollBottom() {
                // Both checks are needed: without hasData a short last page would still trigger
                // requests, and without isLoading repeated bottom events would send duplicate
                // requests.
                if (hasData && !isLoading) {
                    isLoading = true;
                    try {
                        // Adding the footer is wrapped in a try so a failure there still lets the
                        // page request go out.
                        if (footer != null) {
                            ((LinearLayout) scrollview.getChildAt(0)).addView(footer); // 加载更多数据的view
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getRealProduct(false);
                }

            }
        });
    }

    /**
     * Paging window: start is the offset of the next page and limit is its size.
     */
    int start = 0;
    int limit = 10;

    public void getRealProduct(final boolean isRefirsh) {
        // A refresh restarts from offset 0 so the list is rebuilt from the newest item.
        if (isRefirsh) {
            start = 0;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject json = new JSONObject();
                JSONObject obj = new JSONObject();
                obj.put("type", 2);
                json.put("start", start);
                json.put("limit", limit);
                json.put("searchParams", obj);

                JSONObject obj1 = new JSONObject();
                // Results are sorted by createTime, newest first, so offsets stay stable as pages
                // are appended.
                obj1.put("orderField", "createTime");
                obj1.put("orderType", "desc");
                json.put("orderParams", obj1);

                NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/products", header, null, json.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        isLoading = false;
                        DialogManager.getInstance().dialogDismiss();
                        if (!TextUtils.isEmpty(result)) {
                            ArrayList<Goods> goods = JsonUtil.getGoods(result, 2);
                            // The list is only cleared once the refresh response arrives, so old
                            // items stay visible while it loads.
                            if (isRefirsh) {
                                list.clear();
                            }
                            // The threshold of 10 matches limit. For example, with start at 0, a
                            // page of 10 sets hasData and moves start to 10; a later page of 7
                            // clears hasData, so further scrolling sends no request.
                            if (goods.size() < 10) {
                                hasData = false;
                            } else {
                                hasData = true;
                                start = start + 10;
                            }
                            ((LinearLayout) scrollview.getChildAt(0)).removeView(footer);
                            list.addAll(goods);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty body means no more data, so paging stops and the user sees
                            // a toast.
                            hasData = false;
                            CommonTools.showToast(getApplicationContext(), "没有找到商品信息");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        // On error, start and hasData are unchanged, so the next bottom scroll
                        // asks for the same page again.
                        isLoading = false;
                        DialogManager.getInstance().dialogDismiss();

                    }

                    @Override
                    public void onFinished() {
                        // Clears the flag again after either callback, so one failed path cannot
                        // leave paging stuck.
                        isLoading = false;
                    }

                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }
}
