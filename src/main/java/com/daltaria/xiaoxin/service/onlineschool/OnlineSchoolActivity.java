/*
 * Builds the online-school feed screen: a banner carousel, a sort and filter tag bar, and a paged
 * article list with promoted articles mixed in at fixed positions. On startup, getAdsDate loads
 * the tag labels, the promoted articles and the carousel ads, then calls getArticles for page 1.
 * Each page reply is parsed into Article objects and sent to mHandler, where case 0 replaces the
 * list and case 1 appends to it; both can splice in one promoted entry from map. The fields
 * loadMore, i, sortField and key are shared state read by every fetch, so the sort tabs, the
 * filter popup and load-more each reset or advance them before calling getArticles. The canOpen
 * flag gates taps, so a repeated tap does nothing until a callback sets it back to true.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.AdsInfo;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.service.adapter.OnlineSchoolAdpter;
import com.daltaria.xiaoxin.service.adapter.SingleSelectAdapter2;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.ViewFactory;
import com.daltaria.xiaoxin.view.ServiceAdsBaseViewPager;
import com.daltaria.xiaoxin.view.ServiceAdsShowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick serves both copies of the tag bar: the
 * scrolling list header inviser and the pinned bar invis. Their children share the same ids.
 */
public class OnlineSchoolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built over the articles list itself, so the rows change by editing articles and then calling
     * notifyDataSetChanged.
     */
    OnlineSchoolAdpter adapter;
    ListView listView;
    /**
     * Banner header, added first, so it sits at list position 0.
     */
    View header;
    /**
     * Pinned copy of the tag bar, made visible by the scroll listener once the banner has scrolled
     * off.
     */
    LinearLayout invis;
    /**
     * Inline tag header, added second, so it sits at list position 1.
     */
    View inviser;
    TextView tv_zuixin,tv_dianzan,tv_dashang,tv_yuedu,tv_shaixuan;
    RelativeLayout zuixin,dianzan,dashang,yuedu;
    RelativeLayout zuixin1,dianzan1,dashang1,yuedu1;
    TextView tv_zuixin1,tv_dianzan1,tv_dashang1,tv_yuedu1,tv_shaixuan1;
    SingleSelectAdapter2 singleSelectAdapter;
    Context context;
    private ServiceAdsBaseViewPager ads_showView;
    private ServiceAdsShowView adsShowView;
    /**
     * Page counter sent as the start value of each request. It starts at 1, the sort tabs and the
     * filter reset it to 1, and each load-more raises it by one.
     */
    private int i = 1;
    /**
     * Filter label sent with every fetch. It is taken from the popup's choice, and the "全部" choice
     * is mapped back to this initial value.
     */
    String key = "";
    private ImageView banner;
    /**
     * Sort name sent with every fetch; set by the four sort tabs.
     */
    String sortField="";
    /**
     * Promoted articles from extensionMap, keyed by the server's keys. The handler looks up "6",
     * "16", "31" and "51" to splice them into the feed.
     */
    private Map<String, Article> map = new ArrayMap<>();
    /**
     * Filter labels read from tagMap keys 1 to 7. The popup shows them, and the chosen one is read
     * back by position.
     */
    private List<String> list = new ArrayList<String>();
    private OnlineSchool onlineSchool;
    /**
     * Shared with the adapter. Each handler case mutates it on the handler's thread before
     * notifying.
     */
    private ArrayList<Article> articles = new ArrayList<Article>();
    /**
     * Carousel pages, including the wrap-around copies added in initAdsData.
     */
    private List<View> views = new ArrayList<View>();
    private List<AdsInfo> infos = new ArrayList<AdsInfo>();
    private boolean loadMore = true;//true:加载更多；false:新数据
    private String mPageName = "OnlineSchoolActivity";
    private AppBarLayout appbar;
    private int viewTop,viewBottom;//广告区域在屏幕上的上下边界
    /**
     * Raw screen Y of the latest touch, compared with viewBottom.
     */
    private float rawY;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlineschool);
        context = this;
        // Every list update passes through this handler. Cases 0 and 1 take a ready article list
        // in msg.obj; cases 10 and 11 take a bundle and forward it as a new case 0 or 1 message.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once the activity is finishing, messages are ignored, so views are not touched
                // after the screen closes.
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 0:
                            // Case 0 is a fresh load. The list is cleared and refilled with the
                            // page, and one promoted article is spliced in if the size falls in
                            // one of the ranges below.
                            articles.clear();
                            articles.addAll((ArrayList<Article>) msg.obj);
                            // Example: a 10-row page with key "6" in map gets the promoted article
                            // at index 5, so it shows as the sixth row and the list holds 11. With
                            // exactly 5 rows it is appended instead, which also lands at index 5.
                            if (articles.size() >= 5 && articles.size() <= 10 && map.size() > 0) {
                                if (articles.size() == 5 && map.get("6") != null) {
                                    articles.add(map.get("6"));
                                }else if(map.get("6") != null){
                                    articles.add(5,map.get("6"));
                                }
                            } else if (articles.size() >= 15 && articles.size() <= 21 && map.size() > 0) {
                                if (articles.size() == 15 && map.get("16") != null) {
                                    articles.add(map.get("16"));
                                }else if(map.get("16") != null){
                                    articles.add(15, map.get("16"));
                                }
                            } else if (articles.size() >= 30 && articles.size() <= 40 && map.size() > 0) {
                                if (map.get("31") != null) {
                                        articles.add(30, map.get("31"));
                                }else if(map.get("31") != null){
                                    articles.add(30, map.get("31"));
                                }
                            }else if (articles.size() >= 50 && articles.size() <= 60 && map.size() > 0) {
                                if (map.get("51") != null) {
                                    articles.add(map.get("51"));
                                }else if(map.get("51") != null){
                                    articles.add(50, map.get("51"));
                                }
                            }
                            // Fewer than 10 rows, the page limit, means there is no further page,
                            // so false goes to adapter.setFlag; otherwise true.
                            if (articles.size() < 10) {
                                adapter.setFlag(false);
                            } else {
                                adapter.setFlag(true);
                            }
                            // An empty result shows the placeholder background instead of the
                            // plain white one.
                            if (articles.size() <= 0) {
                                listView.setBackgroundResource(R.drawable.online_false_bg);
                            } else {
                                listView.setBackgroundResource(R.mipmap.white_bg);
                            }
                            adapter.notifyDataSetChanged();
                            // first is set by the filter popup. A value of 1 scrolls so the tag
                            // header (position 1) is on top, and 3 scrolls to the banner. Either
                            // way it then becomes 2, so later loads keep the scroll position.
                            if (first == 1) {
                                listView.setSelection(1);
                            } else if (first == 3) {
                                listView.setSelection(0);
                            }
                            first = 2;
                            // Closes the loading dialog opened by the tap, by getAdsDate or by
                            // getOnlineSchool.
                            DialogManager.getInstance().cancelDialog();
                            break;
                        case 1:
                            // Case 1 appends a load-more page. At 100 or more rows already loaded,
                            // the new page is dropped, load-more is switched off and a toast says
                            // everything is loaded.
                            if (articles.size() >= 100) {
                                adapter.setFlag(false);
                                adapter.notifyDataSetChanged();
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getApplicationContext(), "已加载全部文章");
                                return;
                            }
                            // A page of under 10 rows is the last one: it is appended with
                            // load-more off and no promoted insert. A full page is appended and
                            // may get one promoted article.
                            if (((Collection) msg.obj).size() < 10) {
                                adapter.setFlag(false);
                                articles.addAll((Collection<? extends Article>) msg.obj);
                            } else {
                                adapter.setFlag(true);
                                articles.addAll((Collection<? extends Article>) msg.obj);
                                // Example: after a second full page the list holds 20 (21 if "6"
                                // was spliced in), which falls in 15..29, so "16" goes in at index
                                // 15.
                                if (articles.size() >= 5 && articles.size() <= 10 && map.size() > 0) {
                                    if (articles.size() == 5 && map.get("6") != null) {
                                        articles.add(map.get("6"));
                                    }else if(map.get("6") != null){
                                        articles.add(5,map.get("6"));
                                    }
                                } else if (articles.size() >= 15 && articles.size() < 30 && map.size() > 0) {
                                    if (articles.size() == 15 && map.get("16") != null) {
                                        articles.add(map.get("16"));
                                    }else if(map.get("16") != null){
                                        articles.add(15, map.get("16"));
                                    }
                                } else if (articles.size() >= 30 && articles.size() <= 42 && map.size() > 0) {
                                    if (articles.size() == 30 && map.get("31") != null) {
                                        articles.add(30, map.get("31"));
                                    }else if(map.get("31") != null){
                                        articles.add(30, map.get("31"));
                                    }
                                }else if (articles.size() >= 50 && articles.size() <= 63 && map.size() > 0) {
                                    if (articles.size() == 50 && map.get("51") != null) {
                                        articles.add(map.get("51"));
                                    }else if(map.get("51") != null){
                                        articles.add(50, map.get("51"));
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();
                            DialogManager.getInstance().cancelDialog();
                            break;
                        case 10:
                            // Case 10 receives the page under "article", the reply text under
                            // "imageJson", and under "ints" the indexes of the rows whose s_type
                            // is "1".
                            Bundle bundle = msg.getData();
                            String imageJson = bundle.getString("imageJson");
                            ArrayList<Integer> ints = (ArrayList<Integer>) bundle.getSerializable("ints");
                            ArrayList<Article> ars = (ArrayList<Article>) bundle.getSerializable("article");
                            try {
                                JSONObject obj = new JSONObject(imageJson);
                                JSONArray objArr = obj.getJSONArray("videos");

                                // For each entry in "videos", any listed row whose s_url equals
                                // the entry's id takes its thumbnail as s_pic. Rows with no match
                                // keep their own picture.
                                for (int i = 0; i < objArr.length(); i++) {
                                    String thumbnail = objArr.getJSONObject(i).getString("thumbnail");
                                    String id = objArr.getJSONObject(i).getString("id");
                                    for (int j = 0; j < ints.size(); j++) {
                                        Article a = ars.get(ints.get(j));
                                        if (a.s_url.equals(id)) {
                                            a.s_pic = thumbnail;
                                        }
                                    }
                                }
                                // Routed by loadMore, like getArticles' direct path: false
                                // replaces the list (case 0) and true appends (case 1).
                                if (!loadMore) {
                                    sendMessage(obtainMessage(0, ars));
                                } else {
                                    sendMessage(obtainMessage(1, ars));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        // Case 11 routes by the bundle's flag rather than by loadMore. The bundle
                        // built in getArticles sets flag to 0, which leads to case 0.
                        case 11:
                            Bundle bundle1 = msg.getData();
                            ArrayList<Article> ars1 = (ArrayList<Article>) bundle1.getSerializable("article");
                            int flag = bundle1.getInt("flag");
                            if (flag == 0) {
                                sendMessage(obtainMessage(0, ars1));
                            } else {
                                sendMessage(obtainMessage(1, ars1));
                            }
                            break;
                    }

                }
            }
        };
        // findViewById must run before initView, which attaches listeners to the views it finds.
        // selectItem highlights the first sort tab and sets loadMore to false, so the first page
        // replaces the list. getAdsDate then starts the network loads.
        findViewById();
        initView();
        selectItem(tv_zuixin);
        getAdsDate();
    }

    @Override
    protected void findViewById() {
        // The back arrow finishes the screen. The search icon opens SearchOnlineSchoolActivity
        // only while canOpen is true.
        new TopBarBuilder(findViewById(R.id.top_layout_header))
        .setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("线上学堂")
                .setRightImageBackgroundRes(R.mipmap.nearbyedu_search)
                .setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canOpen){
                            canOpen = false;
                            openActivity(SearchOnlineSchoolActivity.class);
                        }

                    }
                })
                .setTitleClickListener(new View.OnClickListener() {
                    // Double-tap detector for the title. count and firsttime live in this listener
                    // object and persist between taps.
                    int count = 0;
                    long firsttime = 0;
                    @Override
                    public void onClick(View v) {
                        // Example: a first tap at time t stores t. A second tap at t+300 ms
                        // scrolls the list to the top, while one at t+700 ms does nothing. Both
                        // reset the pair, so the next tap starts over.
                        if (count == 0) {
                            count++;
                            firsttime = System.currentTimeMillis();
                        } else if (count == 1) {
                            if (System.currentTimeMillis() - firsttime < 500) {
                                listView.setSelection(0);
                            }
                            count = 0;
                            firsttime = 0;
                        }
                    }
                });

        invis = (LinearLayout) findViewById(R.id.invis);
        invis.setBackgroundResource(R.mipmap.white_bg);
        listView = (ListView) findViewById(R.id.listView);
        // The two headers are inflated separately from invis. Adding the banner first puts it at
        // position 0 and the tag header at position 1, which the setSelection calls rely on.
        header = LayoutInflater.from(this).inflate(R.layout.activity_onlineschool_banner,null);
        inviser = LayoutInflater.from(this).inflate(R.layout.activity_onlineschool_tag,null);
        listView.addHeaderView(header);
        listView.addHeaderView(inviser);
        // Header dividers stay off until getAdsDate succeeds and turns them on.
        listView.setHeaderDividersEnabled(false);
        //排序标签
        tv_zuixin = (TextView) inviser.findViewById(R.id.tv_zuixin);
        tv_dianzan = (TextView) inviser.findViewById(R.id.tv_dianzan);
        tv_dashang = (TextView) inviser.findViewById(R.id.tv_dashang);
        tv_yuedu = (TextView) inviser.findViewById(R.id.tv_yuedu);
        tv_shaixuan = (TextView) inviser.findViewById(R.id.shaixuan);
        zuixin = (RelativeLayout) inviser.findViewById(R.id.zuixin);
        dianzan = (RelativeLayout) inviser.findViewById(R.id.dianzan);
        dashang = (RelativeLayout) inviser.findViewById(R.id.dashang);
        yuedu = (RelativeLayout) inviser.findViewById(R.id.yuedu);

        // The pinned bar holds a second copy of the same tag views with the same ids, so onClick
        // and selectItem treat both copies alike.
        tv_zuixin1 = (TextView) invis.findViewById(R.id.tv_zuixin);
        tv_dianzan1 = (TextView) invis.findViewById(R.id.tv_dianzan);
        tv_dashang1 = (TextView) invis.findViewById(R.id.tv_dashang);
        tv_yuedu1 = (TextView) invis.findViewById(R.id.tv_yuedu);
        tv_shaixuan1 = (TextView) invis.findViewById(R.id.shaixuan);
        zuixin1 = (RelativeLayout) invis.findViewById(R.id.zuixin);
        dianzan1 = (RelativeLayout) invis.findViewById(R.id.dianzan);
        dashang1 = (RelativeLayout) invis.findViewById(R.id.dashang);
        yuedu1 = (RelativeLayout) invis.findViewById(R.id.yuedu);

        //广告轮播
        banner = (ImageView) header.findViewById(R.id.banner);
        ads_showView = (ServiceAdsBaseViewPager) header.findViewById(R.id.ads_showView);

        // The carousel helper gets the whole header and the two indicator dot images; initAdsData
        // fills it later.
        adsShowView = new ServiceAdsShowView(this,header);
        adsShowView.setPointerYse(R.mipmap.icon_dian1);
        adsShowView.setPointerNo(R.mipmap.icon_dian2);
    }

    @Override
    protected void initView() {
        // Both copies of each tab and of the filter button share this activity as listener, and
        // onClick tells them apart only by id.
        zuixin.setOnClickListener(this);
        dianzan.setOnClickListener(this);
        dashang.setOnClickListener(this);
        yuedu.setOnClickListener(this);
        tv_shaixuan.setOnClickListener(this);

        zuixin1.setOnClickListener(this);
        dianzan1.setOnClickListener(this);
        dashang1.setOnClickListener(this);
        yuedu1.setOnClickListener(this);
        tv_shaixuan1.setOnClickListener(this);

        adapter = new OnlineSchoolAdpter(context,articles);
        // Load-more requests the next page with the current sort and filter. Setting loadMore to
        // true makes the reply go to handler case 1, so it is appended.
        adapter.setLoadMoreListener(new OnlineSchoolAdpter.OnLoadMoreListener() {
            @Override
            public void loadMore(View view) {
                i++;
                getArticles(i+"",sortField,key);
                loadMore = true;
            }
        });

        //查询某一学校详情
        adapter.setOnXuetangNumClickListener(new OnlineSchoolAdpter.OnXuetangNumClickListener() {
            @Override
            public void onXuetangnumClick(View view, int position) {
                if (canOpen){
                    canOpen = false;
                    String pId = articles.get(position).platId;
                    getOnlineSchool(pId);
                }
            }
        });


        adapter.setOnItemViewClickListener(new OnlineSchoolAdpter.OnItemViewClickListener() {
            @Override
            public void onItemClick(int position) {
                if (canOpen){
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    // Positions at or past the list size open nothing and only release canOpen.
                    if(position >= articles.size()){
                        canOpen = true;
                    }else if(articles.get(position).isTuiguang.equals("推广")){
                        if (articles.get(position).s_tag.equals("推荐")) {
                            String pId = articles.get(position).platId;
                            getOnlineSchool(pId);

                        } else {
                            bundle.putString("url",articles.get(position).s_html);
                            bundle.putString("picurl",articles.get(position).s_pic);
                            bundle.putString("title",articles.get(position).s_title);
                            bundle.putString("desc",articles.get(position).s_title);
                            bundle.putBoolean("isShowTrueTitle",true);
                            functionNames.add("线上学堂广告位" + (position + 1));
                            openActivity(DetailNewsActivity.class ,bundle);
                        }
                    }else{
                        // Regular rows open WebviewJavaScriptActivityS with request code 50 and
                        // their position. onActivityResult uses that position to write changed
                        // counts back into the same row.
                        bundle.putSerializable("article", articles.get(position));
                        bundle.putInt("outPosition", position);
                        bundle.putString("Activity", "OnlineSchoolActivity");
                        bundle.putString("p_id",articles.get(position).p_id);
                        Intent intent = new Intent(OnlineSchoolActivity.this,WebviewJavaScriptActivityS.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 50);
                    }
                }

            }
        });




        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The pinned bar appears once the first visible item is past the banner header at
                // position 0, so a tag bar stays on screen after the inline one scrolls away.
                if (firstVisibleItem >= 1) {
                    invis.setVisibility(View.VISIBLE);
                } else {
                    invis.setVisibility(View.GONE);
                }
            }
        });

        // The headers were added in findViewById before this call, as ListView requires on older
        // platform versions.
        listView.setAdapter(adapter);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /** 获取一个学校*/
    private void getOnlineSchool(String pid) {
        // Fetches one school by id and opens its page: OnLineSchoolDetailsActivity when isFollow
        // is "1", OnlineSchoolNewsActivity when it is "-1", and nothing for any other value or a
        // null parse. Without a network, only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(OnlineSchoolActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(this,this.getString(R.string.onloading)).show();
            // Uid and AccessToken travel in the map passed to NetConnectTools together with the
            // URL, the same pair used by every request on this screen.
            String url = Global.BoBoApi + "v1/getAccountById/" + pid;
            ArrayMap<String,String> map1 = new ArrayMap<>();
            map1.put("AccessToken",token);
            map1.put("Uid",uid);
            NetConnectTools.getInstance().getData(url, map1, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String json) {
                    DialogManager.getInstance().cancelDialog();
                    onlineSchool = JsonUtil.getOneSchool(json);
                    DialogManager.getInstance().cancelDialog();

                    if (onlineSchool != null && onlineSchool.isFollow.equals("1")){//已关注学校
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("school",onlineSchool);
                        openActivity(OnLineSchoolDetailsActivity.class,bundle);
                    }else if(onlineSchool != null && onlineSchool.isFollow.equals("-1")){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("school",onlineSchool);
                        openActivity(OnlineSchoolNewsActivity.class,bundle);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(context, R.string.fail_to_request);
                    canOpen = true;
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @TargetApi(Build.VERSION_CODES.M) public void selectItem(TextView v) {
        // Both arrays list the tabs in the same order, so index j pairs each inline tab with its
        // pinned copy and both get the same color.
        TextView[] textViews = {tv_zuixin, tv_dashang, tv_dianzan, tv_yuedu};
        TextView[] textViews1 = {tv_zuixin1,tv_dashang1,tv_dianzan1,tv_yuedu1};
        for (int j = 0; j < textViews.length; j++) {
            // Matching is by id, and the two copies share ids, so passing either copy highlights
            // the same tab in both bars.
            if (v.getId() == textViews[j].getId()) {
                textViews[j].setTextColor(getResources().getColor(R.color.orange));
                textViews1[j].setTextColor(getResources().getColor(R.color.orange));

            } else {
                textViews[j].setTextColor(Color.BLACK);
                textViews1[j].setTextColor(Color.BLACK);
            }
            // Any tab selection marks the next reply as a fresh load that handler case 0 will
            // apply.
            loadMore = false;
        }
    }

    public void getAdsDate() {
        // Without a network nothing happens here: no dialog and no article load.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            DialogManager.getInstance().createLoadingDialog(context,getString(R.string.onloading)).show();
            String url = Global.BoBoApi + "v1/onlineSchoolPage/initPage";
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("Uid",uid);
            arrayMap.put("AccessToken",token);
            NetConnectTools.getInstance().getData(url, arrayMap, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String json) {
                    try {
                        // Headers and dividers become visible only once the init page has arrived.
                        listView.setHeaderDividersEnabled(true);
                        header.setVisibility(View.VISIBLE);
                        inviser.setVisibility(View.VISIBLE);
                        JSONObject object = new JSONObject(json);
                        JSONObject popContext = object.getJSONObject("tagMap");
                        // tagMap must hold keys "1" to "7". getString throws on a missing key,
                        // which aborts the whole parse through the outer JSONException catch.
                        for (int i = 1; i <= 7; i++) {
                            String s = popContext.getString(i + "");
                            list.add(s);
                        }
                        // The filter popup's adapter exists only after this succeeds;
                        // Showpopwindow checks for it.
                        singleSelectAdapter = new SingleSelectAdapter2(context, list);

                        //排序标签文字
                        JSONArray orderMap = object.getJSONArray("orderMap");
                        // orderMap entries 0 to 3 become the labels of the four inline sort tabs,
                        // in this order.
                        tv_zuixin.setText((String) orderMap.get(0));
                        tv_dianzan.setText((String) orderMap.get(1));
                        tv_dashang.setText((String) orderMap.get(2));
                        tv_yuedu.setText((String) orderMap.get(3));

                        //推广文章
                        JSONObject jsonObject = object.getJSONObject("extensionMap");
                        Iterator<String> it = jsonObject.keys();
                        // map is cleared before refilling. The inner try makes a bad entry skip
                        // only itself, not the rest.
                        map.clear();
                        while (it.hasNext()) {
                            try {
                                String key = String.valueOf(it.next());
                                JSONObject o = jsonObject.getJSONObject(key);
                                Article article = new Article();
                                article.s_url = o.getString("s_url");
                                article.s_like_num = o.getInt("s_like_num");
                                article.s_title = o.getString("s_title");
                                article.s_abstract = o.getString("s_abstract");
                                article.s_collect_num = o.getInt("s_collect_num");
                                article.s_read_num = o.getInt("s_read_num");
                                String s = o.getString("s_pic");
                                // Relative picture paths get Global.baseURL in front, for example
                                // "img/a.png" becomes baseURL + "img/a.png". Absolute http or
                                // https URLs and empty values are kept as they are.
                                if(!CommonTools.isEmpty(s) && !s.startsWith("http://") && !s.startsWith("https://")) {
                                    s = Global.baseURL + o.getString("s_pic");
                                }
                                article.s_pic =s;
                                article.s_tag = o.getString("s_tag");
                                article.s_html = o.getString("s_html");
                                article.platName = o.getString("platName");
                                article.p_id = o.getString("p_id");
                                article.s_creator = o.getString("s_creator");
                                article.collectId = "" + o.getString("collectId");
                                article.likeId = o.getString("likeId");
                                article.readId = o.getString("readId");
                                article.platId = o.getString("platId");
                                article.s_type = o.getString("s_type");
                                article.fileName = o.getString("fileName");
                                article.s_update_time = o.getString("s_update_time");
                                // Marks the article as promoted; the item-click handler checks
                                // this marker.
                                article.isTuiguang = "推广";
                                map.put(key, article);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //广告轮播
                        JSONArray jsonArray = object.getJSONArray("articles");
                        infos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AdsInfo ad = new AdsInfo();
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            // optString is used for ads, so a missing field does not throw and
                            // does not drop the ad.
                            ad.setTag(object1.optString("s_tag"));
                            ad.setNewsCode(object1.optString("p_id"));

                            String s = object1.optString("s_pic");
                            if(!CommonTools.isEmpty(s) && !s.startsWith("http://") && !s.startsWith("https://")) {
                                s = Global.baseURL + object1.getString("s_pic");
                            }
                            ad.setUrl(s);
                            ad.setHtml(object1.optString("s_html"));
                            ad.setContent(object1.optString("s_title"));
                            ad.setId(object1.optString("platId"));
                            infos.add(ad);
                        }

                        // The carousel is built first, then page i (1 at startup) is requested
                        // with the current sort and filter.
                        initAdsData();
                        getArticles(i+"",sortField,key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        CommonTools.outputError(e);
                        getArticles(i+"",sortField,key);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure the dialog closes, the pinned bar is hidden and the placeholder
                    // background is shown; no retry is made.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    invis.setVisibility(View.GONE);
                    listView.setBackgroundResource(R.drawable.online_false_bg);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**文章内容*/
    private void getArticles(final String start,String sortField,String key) {
        // Sort tabs are disabled while a request is in flight. onFinished re-enables them and
        // releases canOpen.
        zuixin.setEnabled(false);
        dashang.setEnabled(false);
        yuedu.setEnabled(false);
        tv_shaixuan1.setEnabled(false);
        dianzan.setEnabled(false);

        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("Uid",uid);
        arrayMap.put("AccessToken",token);
        String url = Global.BoBoApi + "v1/onlineSchoolPage";
        try {
            JSONObject obj = new JSONObject();
            // The body carries the page counter as start and a fixed limit of 10, the same size
            // the handler uses to detect the last page.
            obj.put("start",start);
            obj.put("limit",10);
            obj.put("sortField",sortField);
            obj.put("key",key);
            obj.put("parm","");
            NetConnectTools.getInstance().postData(url, arrayMap, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String json) {
                    // sb collects the s_url of rows with s_type "1", and integers collects their
                    // indexes in arts, for the thumbnail matching in handler case 10.
                    StringBuilder sb = new StringBuilder();
                    ArrayList<Integer> integers = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(json);
                        JSONObject jo = object.getJSONObject("page");
                        JSONArray array = jo.getJSONArray("data");
                        ArrayList<Article> arts = new ArrayList<>();
                        for (int i = 0; i< array.length(); i++){
                            JSONObject object1 = array.getJSONObject(i);
                            Article article = new Article();
                            article.s_url = object1.getString("s_url");
                            article.s_like_num = object1.getInt("s_like_num");
                            article.s_title = object1.getString("s_title");
                            article.s_abstract = object1.getString("s_abstract");
                            article.s_collect_num = object1.getInt("s_collect_num");
                            article.s_read_num = object1.getInt("s_read_num");
                            String s = object1.getString("s_pic");
                            // Same relative-path rule as in getAdsDate.
                            if(!CommonTools.isEmpty(s) && !s.startsWith("http://") && !s.startsWith("https://")) {
                                s = Global.baseURL + object1.getString("s_pic");
                            }
                            article.s_pic = s;
                            article.s_tag = object1.getString("s_tag");
                            article.s_html = object1.getString("s_html");
                            article.platName = object1.getString("platName");
                            article.p_id = object1.getString("p_id");
                            article.s_creator = object1.getString("s_creator");
                            article.collectId = "" + object1.getString("collectId");
                            article.likeId = object1.getString("likeId");
                            article.readId = object1.getString("readId");
                            article.platId = object1.getString("platId");
                            article.s_type = object1.getString("s_type");
                            article.fileName = object1.getString("fileName");
                            article.s_update_time = object1.getString("s_update_time");
                            if(article.s_type.equals("1")){
                                // Each id is prefixed with a comma, and substring(1) below drops
                                // the first one, so ids a and b become "a,b".
                                sb.append("," + article.s_url);
                                integers.add(i);
                            }
                            arts.add(article);
                        }
                        // If any such rows exist, the page goes to JsonUtil with the handler and a
                        // bundle holding the keys that cases 10 and 11 read. Otherwise it goes
                        // straight to case 1 or 0, chosen by loadMore.
                        if(sb.length() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("article",arts);
                            bundle.putSerializable("ints",integers);
                            bundle.putInt("flag",0);
                            JsonUtil.getYoukuImg(sb.substring(1), mHandler,bundle);
                        }else{
                            Message message = mHandler.obtainMessage();
                            if(loadMore) {
                                message.what = 1;
                            }else{
                                message.what = 0;
                            }
                            message.obj = arts;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // A parse failure is logged and the dialog is closed; the current list
                        // stays unchanged.
                        CommonTools.outputError(e);
                        e.printStackTrace();
                        DialogManager.getInstance().cancelDialog();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A request error only closes the dialog and releases canOpen; the tabs are
                    // re-enabled in onFinished.
                    DialogManager.getInstance().cancelDialog();
                    canOpen = true;
                }

                @Override
                public void onFinished() {
                    zuixin.setEnabled(true);
                    dashang.setEnabled(true);
                    yuedu.setEnabled(true);
                    tv_shaixuan1.setEnabled(true);
                    dianzan.setEnabled(true);
                    canOpen = true;
                }
            });
        } catch (Exception e) {
            // If building the request itself fails, canOpen is released, but the tabs disabled
            // above stay disabled.
            canOpen = true;
            e.printStackTrace();
            CommonTools.outputError(e);
        }
    }

    private void initAdsData() {
        views.clear();
        // With no ads, the static banner image replaces the pager.
        if (infos.size() == 0) {
            banner.setVisibility(View.VISIBLE);
            banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ads_showView.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.GONE);
            ads_showView.setVisibility(View.VISIBLE);
            // With several ads, the pages are wrapped for endless cycling. Example: ads A, B, C
            // give views C, A, B, C, A (five views), with cycle and wheel turned on.
            if (infos.size() > 1) {
                views.add(ViewFactory.getView(getApplicationContext(),
                        infos.get(infos.size() - 1).getUrl(),infos.get(infos.size() - 1).getTag()));
                for (int i = 0; i < infos.size(); i++) {
                    views.add(ViewFactory.getView(getApplicationContext(),
                            infos.get(i).getUrl(),infos.get(i).getTag()));
                }
                views.add(ViewFactory.getView(getApplicationContext(),
                        infos.get(0).getUrl(),infos.get(0).getTag()));
                adsShowView.setCycle(true);
                adsShowView.setWheel(true);
            } else {
                // A single ad gets one view, and cycling is not switched on.
                views.add(ViewFactory.getView(context, infos.get(0).getUrl(),infos.get(0).getTag()));
            }
            // The pages, the ad data and the click listener are handed over together, and 5000 is
            // passed as the rotation time.
            adsShowView.setData(views, infos, mAdCycleViewListener);
            adsShowView.setTime(5000);
            adsShowView.setIndicatorCenter();
        }
    }
    /**
     * 轮播图片监听
     */
    private ServiceAdsShowView.ImageCycleViewListener mAdCycleViewListener = new ServiceAdsShowView.ImageCycleViewListener() {
        @Override
        public void onImageClick(AdsInfo info, int position, View imageView) {
            // Carousel taps respect canOpen. "推荐" ads open the school by the ad's id; the others
            // open the ad's html in DetailNewsActivity. The slot is recorded with the position as
            // received.
            if (canOpen){
                canOpen = false;
                if (info.getTag().equals("推荐")) {
                    String pId = info.getId();
                    getOnlineSchool(pId);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("newsCode",info.newsCode);
                    bundle.putString("url",info.html);
                    bundle.putString("picurl",info.url);
                    bundle.putString("title",info.content);
                    bundle.putString("desc",info.content);
                    bundle.putBoolean("isShowTrueTitle",true);
                    openActivity(DetailNewsActivity.class ,bundle);
                }
                functionNames.add("线上学堂广告位" + position);
            }
        }



    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().killActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zuixin:
                // Each sort tab resets the page counter to 1, stores its sort name, shows the
                // loading dialog and fetches page 1. selectItem has set loadMore to false, so the
                // reply replaces the list.
                if (canOpen){
                    canOpen = false;
                    i = 1;
                    selectItem(tv_zuixin);
                    selectItem(tv_zuixin1);
                    sortField = "";
                    DialogManager.getInstance().createLoadingDialog(context,getString(R.string.onloading)).show();
                    getArticles(i+"",sortField,key);
                    // If the pinned bar is hidden, the list is near the top and goes to the
                    // banner. Otherwise it goes to position 1, so the tag header sits at the top.
                    if (invis.getVisibility() == View.GONE) {
                        listView.setSelection(0);
                    } else {
                        listView.setSelection(1);
                    }
                }
                break;
            case R.id.dianzan:
                if (canOpen){
                    canOpen = false;
                    selectItem(tv_dianzan);
                    selectItem(tv_dianzan1);
                    sortField = "点赞";
                    i = 1;
                    DialogManager.getInstance().createLoadingDialog(context,getString(R.string.onloading)).show();
                    getArticles(i+"",sortField,key);
                    if (invis.getVisibility() == View.GONE) {
                        listView.setSelection(0);
                    } else {
                        listView.setSelection(1);
                    }
                }
                break;
            case R.id.dashang:
                if (canOpen){
                    canOpen = false;
                    i = 1;
                    selectItem(tv_dashang);
                    selectItem(tv_dashang1);
                    sortField = "打赏";
                    DialogManager.getInstance().createLoadingDialog(context,getString(R.string.onloading)).show();
                    getArticles(i+"",sortField,key);
                    if (invis.getVisibility() == View.GONE) {
                        listView.setSelection(0);
                    } else {
                        listView.setSelection(1);
                    }
                }
                break;
            case R.id.yuedu:
                if (canOpen){
                    canOpen = false;
                    i = 1;
                    selectItem(tv_yuedu);
                    selectItem(tv_yuedu1);
                    sortField = "阅读";
                    DialogManager.getInstance().createLoadingDialog(context,getString(R.string.onloading)).show();
                    getArticles(i+"",sortField,key);
                    if (invis.getVisibility() == View.GONE) {
                        listView.setSelection(0);
                    } else {
                        listView.setSelection(1);
                    }
                }
                break;
            case R.id.shaixuan:
                // The filter button disables the sort tabs, opens the popup and swaps its arrow
                // icon. It then falls into default, which only breaks.
                yuedu.setEnabled(false);
                dianzan.setEnabled(false);
                dashang.setEnabled(false);
                zuixin.setEnabled(false);
                Showpopwindow();
                tv_shaixuan.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_shangla,0);

            default:
                break;
        }

    }

    private void Showpopwindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_shaixuan,null);
        ListView listView = (ListView) contentView.findViewById(R.id.recyclerView);
        listView.setFooterDividersEnabled(false);//去掉分隔线
        listView.setAdapter(singleSelectAdapter);
        // The popup is as wide as the inline filter button and focusable, and it holds the labels
        // from tagMap.
        final PopupWindow pop = new PopupWindow(contentView,tv_shaixuan.getWidth(),LinearLayout.LayoutParams.WRAP_CONTENT,true);
        pop.setTouchable(true);
        // A background drawable is set together with outside-touch, so taps outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        // The popup is anchored under whichever copy of the filter button is on screen.
        if (invis.getVisibility() == View.GONE) {
            pop.showAsDropDown(tv_shaixuan,0,0);
        } else {
            pop.showAsDropDown(tv_shaixuan1,0,0);
        }
        // The pick listener, the tab re-enable and the dismiss handler are set only when
        // singleSelectAdapter exists, which getAdsDate creates on success.
        if (singleSelectAdapter != null) {
            singleSelectAdapter.setListenter(new SingleSelectAdapter2.OnItemSelectListenter() {
                @Override
                public void onItemCLick(int position) {
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    // A pick resets the page counter to 1 and marks the reply as a fresh load.
                    // Choosing "全部" clears key, so the next fetch is unfiltered.
                    i = 1;
                    loadMore = false;
                    OnlineSchoolActivity.this.key = list.get(position);
                    if (key.equals("全部")) {
                        key = "";
                    }
                    // first tells handler case 0 where to scroll after the filtered page arrives:
                    // 3 to the top when the pinned bar is hidden, 1 otherwise.
                    if (invis.getVisibility() == View.GONE) {
                        first = 3;
                    } else {
                        first = 1;
                    }
                    getArticles(i+"",sortField,key);

                }
            });
            // The tabs are re-enabled as soon as the popup is shown, not after a pick.
            yuedu.setEnabled(true);
            dianzan.setEnabled(true);
            dashang.setEnabled(true);
            zuixin.setEnabled(true);

            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the popup, by a pick or an outside tap, restores the downward
                    // arrow.
                    tv_shaixuan.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_xiala,0);
                }
            });
        }

    }

    /**
     * Scroll request for the next case 0 reply: 0 at start, 1 or 3 after a filter pick, and 2 once
     * consumed.
     */
    private int first = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 50 from the article screen with result code 60 is handled, and the returned
        // outPosition must still fall inside articles.
        if (requestCode == 50 && resultCode == 60) {
            int position = data.getIntExtra("outPosition", -1);
            Article article = (Article) data.getSerializableExtra("article");
            if (position != -1 && articles != null && position < articles.size() && adapter != null && article != null) {
                try {
                    // Collect and like state and the counts are copied from the returned article
                    // into the same row, and readId is set to a fixed value.
                    articles.get(position).collectId = article.collectId;
                    articles.get(position).s_collect_num = article.s_collect_num;
                    articles.get(position).likeId = article.likeId;
                    articles.get(position).s_like_num = article.s_like_num;
                    articles.get(position).readId = "11111";
                    articles.get(position).s_read_num = article.s_read_num;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }

            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // post runs after the pending layout pass, so the ad pager's on-screen bounds are real.
        // They are stored for dispatchTouchEvent.
        ads_showView.post(new Runnable() {
            @Override
            public void run() {
                Rect viewRect = new Rect();
                ads_showView.getGlobalVisibleRect(viewRect);
                viewTop = viewRect.top;
                viewBottom = viewRect.bottom;
            }
        });
    }

    @Override protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Example: with viewBottom at 600, a touch at raw Y 700 sets canMove to true and one at
        // 400 sets it to false. The event is always passed on to super afterwards.
        rawY = ev.getRawY();
        if(rawY > viewBottom){
            canMove = true;
        }else{
            canMove = false;
        }
        return super.dispatchTouchEvent(ev);
    }

}
