/*
 * Shows the user's points balance in a list header above a paged history of point records, fetched
 * 10 at a time from the account API. onCreate binds the views, sets up the list and header, and
 * loads the first page. When the last row is visible, a loading footer is added; when scrolling
 * stops with that footer showing, the next page is requested. The fields start, nodata and
 * isLoading are shared by the scroll listener and the request callbacks: start is the offset of
 * the next request, nodata stops further footers and loads after a short page, and isLoading
 * blocks a second load while one is running.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Score;
import com.daltaria.xiaoxin.myself.adapter.ScoreDetailAdapter;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.waveheader.HeaderWaveHelper;
import com.daltaria.xiaoxin.view.waveheader.HeaderWaveView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class ScoreDetailActivity extends BaseActivity {

    /**
     * Set after each successful page: true when the page held fewer than limit rows. While true,
     * the scroll listener neither adds the footer nor loads again.
     */
    private boolean nodata;
    private RelativeLayout no_data;

    private ListView listview;

    /**
     * Holds every record loaded so far, in arrival order. It is passed to the adapter, and each
     * page is appended here before notifyDataSetChanged is called.
     */
    private ArrayList<Score> list = new ArrayList<Score>();

    private ScoreDetailAdapter adapter;

    private TextView score;

    private TextView tv_rule;

    private RectImageView icon;

    /**
     * Loading row attached below the list while a next page is pending. A footer count of 1 is
     * what the scroll listener and the result handlers treat as a load in progress.
     */
    private View footer;
    private View topbar;
    /**
     * Inflated without a parent and added as a list header, so the balance, avatar, rules link and
     * wave animation scroll with the records.
     */
    private View header;

    /**
     * Page name reported to Umeng analytics in onResume and onPause.
     */
    private final String mPageName = "ScoreDetailActivity";

    private HeaderWaveHelper mHeaderWaveHelper;
    /**
     * Filled from the server only on the message-center path; on other entry paths the header text
     * comes from the intent and this stays 0.
     */
    int userScore = 0;
    private String comeFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_scoredatail);
        // Views must be bound before initView attaches the header and listeners, and before the
        // first request, whose callback writes into the list and the empty view.
        findViewById();
        initView();
        // Page type 0 with start still at 0 fetches the first page behind the loading dialog.
        getScoreDetail(0);
    }

    @Override
    protected void findViewById() {
        header = getLayoutInflater().inflate(R.layout.layout_score_detail_header, null);
        footer = getLayoutInflater().inflate(R.layout.footer, null);

        score = (TextView) header.findViewById(R.id.score);
        tv_rule = (TextView) header.findViewById(R.id.tv_rule);

        listview = (ListView) findViewById(R.id.list);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        icon = (RectImageView) header.findViewById(R.id.icon);
        HeaderWaveView waveView = (HeaderWaveView) header.findViewById(R.id.header_wave_view);
        ImageView imageView = (ImageView) header.findViewById(R.id.imageView);

        // The helper animates the wave view with the two colours and the image view; it is started
        // in onResume.
        mHeaderWaveHelper = new HeaderWaveHelper(waveView, Color.parseColor("#f5ab8c"), Color.parseColor("#ea7f18"), imageView);

    }

    /**
     * Fetches the available balance and writes it into the header's score text. If the JSON cannot
     * be parsed, the text keeps what it already showed; without a network, only a toast appears.
     */
    public void getUserScore() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String, String> header = new ArrayMap<>();
            // Uses the uid and token fields of the base class, whereas getScoreDetail reads both
            // from UserPreference.
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/account/userScore", header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        userScore = obj.getInt("score");
                        score.setText(userScore + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    protected void initView() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle(getString(R.string.integral_details))
                .build();
        adapter = new ScoreDetailAdapter(this, list, CommonTools.currentDate());
        //从消息中心跳转过来 获取用户可用积分
        String comefrom = getIntent().getStringExtra("comefrom");
        // The check is an exact, case-sensitive match, so only the MsgCenter entry triggers a
        // fetch; a missing score extra shows 0.
        if (comefrom != null && comefrom.equals("MsgCenter")) {
            getUserScore();
        } else {
            //其他入口通过intent传递积分
            score.setText(getIntent().getIntExtra("score", 0) + "");
        }
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        listview.addHeaderView(header);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling settles with the footer already showing,
                // no request in flight and the last page full. isLoading is set first so that a
                // second idle event cannot send a duplicate request.
                if (!isLoading && listview.getFooterViewsCount() == 1 && scrollState ==
                        AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (!nodata)) {
                    isLoading = true;
                    getScoreDetail(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                // Adds the footer once the last row is visible. getCount includes the header, so a
                // header plus 9 records already gives 10 and passes the check.
                int lastPosition = listview.getLastVisiblePosition();
                if (lastPosition == totalItemCount - 1 && listview.getCount() >= 10 && (listview
                        .getFooterViewsCount() == 0) && (!nodata)) {
                    listview.addFooterView(footer);
                }

            }
        });
        // The avatar path stored in preferences is appended to the base URL.
        LoadingImgUtil.loadimg(Global.baseURL + UserPreference.getInstance(this).getAvatar(), icon, null, true);


        tv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent help = new Intent(ScoreDetailActivity.this, DetailNewsActivity.class);
                // Opens the scoring rules page in DetailNewsActivity with sharing turned off and
                // the page's own title shown.
                help.putExtra("url", Global.SCORERULE);
                help.putExtra("title", "积分规则");
                help.putExtra("desc", "积分规则");
                help.putExtra("isShare", false);
                help.putExtra("picurl", "");
                help.putExtra("isShowTrueTitle", true);
                startActivity(help);
            }
        });
    }

    // pageType 0刷新 1加载更多
    private int start = 0;
    /**
     * Page size. A page returning exactly this many rows means more may follow.
     */
    private int limit = 10;
    private boolean isLoading = false;

    /**
     * pageType 0 shows a blocking loading dialog, while 1 relies on the footer. Both request start
     * and limit as path segments and append the results; nothing here clears the list or resets
     * start.
     */
    public void getScoreDetail(int pageType) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (pageType == 0) {
                DialogManager.getInstance().createLoadingDialog(ScoreDetailActivity.this, "正在加载中...").show();
            }
            String url = Global.UrlApi + "api/v2/account/userScoreDetail/" + start + "/" + limit;
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    ArrayList<Score> scores = JsonUtil.getScore(result);
                    list.addAll(scores);
                    if (scores.size() == limit)
                        nodata = false;
                    else
                        nodata = true;

                    // This reflects all loaded rows, so the empty view shows only when no
                    // records exist.
                    if (list.isEmpty()) {
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        no_data.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                    // start advances by the rows actually returned. With limit 10, pages of 10 and
                    // then 4 move it 0 → 10 → 14, and the short page also sets nodata.
                    start = start + scores.size();
                    DialogManager.getInstance().cancelDialog();
                    // isLoading is reset only when a footer was showing; the first load never sets
                    // it.
                    if (listview.getFooterViewsCount() == 1) {
                        listview.removeFooterView(footer);
                        isLoading = false;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    isLoading = false;
                    // A 204 status is treated as no more records. If the footer is showing, it is
                    // removed and nodata is set; the empty view is shown even when earlier pages
                    // are on screen.
                    if (ex instanceof HttpException) { // 网络错误
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        if (responseCode != 0 && responseCode == 204) {
                            if (listview.getFooterViewsCount() == 1) {
                                listview.removeFooterView(footer);
                                isLoading = false;
                                nodata = true;
                            }
                            no_data.setVisibility(View.VISIBLE);
                            DialogManager.getInstance().cancelDialog();
                        } else {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(ScoreDetailActivity.this, R.string.fail_to_request);
                        }
                    } else {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(ScoreDetailActivity.this, R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // Reset so that a later scroll can retry once the network returns.
            isLoading = false;
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(ScoreDetailActivity.this, R.string.useless_network);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing and the wave animation start each time the screen comes back to
        // the foreground.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        mHeaderWaveHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
