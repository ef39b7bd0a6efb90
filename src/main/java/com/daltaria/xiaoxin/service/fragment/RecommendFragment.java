/*
 * Shows a paged list of online-school articles with promotional ad articles spliced in at fixed
 * positions, and sends taps and share actions to other screens. The first visible load runs
 * getAdsDate, which fills map with ad entries and then calls getAllArticles(0) for the first page
 * of 10. Later pages come from onLoadMore using loadedCount. Network callbacks hand their results
 * to MyHandler: code 0 appends a page and inserts ads, code 1 handles empty or failed loads, and
 * code 10 fills video thumbnails before reposting as code 0. Alist is shared by the handler, the
 * adapter and the click and share handlers, so adapter positions index it directly, and canOpen
 * blocks a second screen from opening while one is pending.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.NewOnlineSAdapter;
import com.daltaria.xiaoxin.service.onlineschool.OnLineSchoolDetailsActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolNewsActivity;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassDynamicActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomRefreshHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import lorlerex.com.statistics.manager.StatisticsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy-loading fragment that also acts as the swipe layout's load-more listener and as the click
 * listener for every button in the share dialog.
 */
public class RecommendFragment extends LazyLoadBaseFragment implements OnLoadMoreListener, View.OnClickListener {

    private ImageView nodata;
    /**
     * Last school returned by getOnlineSchool, handed to the school screens through the intent
     * bundle.
     */
    private OnlineSchool onlineSchool;//线上学堂
    /**
     * Set once the view is inflated; lazyLoad does nothing before that.
     */
    private boolean isPrepared = false;
    /**
     * Set when the first load starts, so later visibility changes don't reload; getAdsDate clears
     * it when there is no network so a later lazyLoad can retry.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Root view inflated only once and reused on every later onCreateView.
     */
    private View mContainer;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private CustomRefreshHeader refresh_header;
    private View load_foot;
    NewOnlineSAdapter adapter;
    private MyHandler handler;
    /**
     * Ad articles keyed by the key strings of the server's extensionMap; the handler looks up keys
     * "6", "16", "31" and "51" to splice them into the list.
     */
    private Map<String, Article> map = new ArrayMap<>();
    /**
     * Offset of the next page request.
     */
    int loadedCount = 0;
    /**
     * Backing list of the adapter, holding both server articles and spliced ads; the handler,
     * onClick and onActivityResult all index it by adapter position.
     */
    private ArrayList<Article> Alist = new ArrayList<>();
    /**
     * Share dialog, built on first use and reused for every later share.
     */
    private Dialog dialog = null;
    /**
     * Page name reported to the analytics calls in onResume and onPause.
     */
    private final String mPageName = "RecommendFragment";
    /**
     * Adapter position of the row whose share button was tapped, read by onClick; stays -1 until
     * the first share tap.
     */
    private int Pnumber = -1;
    private String articleId = "";
    private String title = "";
    private String collectId = "";
    private String type = "";
    private String articleImg = "";
    private String articleDesc = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the host activity with AppManager.
        AppManager.getInstance().addActivity(getActivity());

        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages can arrive after the host activity has gone, so a null or finishing
                // activity, or lists released in onDestroy, makes the handler drop them.
                if (activity == null || activity.isFinishing() || Alist == null || map == null)
                    return;
                // Code 0 carries a list of parsed articles. After appending it, ads are inserted
                // by the new list size, e.g. pages of 10: size 10 puts ad "6" at index 5 (size
                // 11), size 21 puts ad "16" at index 15 (size 22), size 32 puts ad "31" at index
                // 30 (size 33).
                if (msg.what == 0) {
                    Alist.addAll((Collection<Article>) msg.obj);

                    // With exactly 5 rows the ad goes on the end; with 6 to 10 rows it is inserted
                    // at index 5. A size outside every range, such as 43, gets no ad.
                    if (Alist.size() >= 5 && Alist.size() <= 10 && map.size() > 0) {
                        if (Alist.size() == 5) {
                            if (map.get("6") != null) {
                                Alist.add(map.get("6"));
                            }
                        } else {
                            if (map.get("6") != null) {
                                Alist.add(5, map.get("6"));
                            }
                        }
                    } else if (Alist.size() >= 15 && Alist.size() <= 21 && map.size() > 0) {
                        if (Alist.size() == 15) {
                            if (map.get("16") != null) {
                                Alist.add(map.get("16"));
                            }
                        } else {
                            if (map.get("16") != null) {
                                Alist.add(15, map.get("16"));
                            }
                        }
                    } else if (Alist.size() >= 30 && Alist.size() <= 40 && map.size() > 0) {
                        if (map.get("31") != null) {
                            Alist.add(30, map.get("31"));
                        } else if (map.get("31") != null) {
                            Alist.add(30, map.get("31"));
                        }
                    } else if (Alist.size() >= 50 && Alist.size() <= 60 && map.size() > 0) {
                        // For sizes 50 to 60, ad "51" is appended at the end of the list rather
                        // than at a fixed index.
                        if (map.get("51") != null) {
                            Alist.add(map.get("51"));
                        } else if (map.get("51") != null) {
                            Alist.add(50, map.get("51"));
                        }
                    }

                    // Redraws the list, stops the load-more spinner and closes the loading dialog
                    // opened by getAdsDate.
                    adapter.notifyDataSetChanged();
                    if (swipeToLoadLayout.isLoadingMore()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    DialogManager.getInstance().cancelDialog();
                } else if (msg.what == 1) {
                    if (Alist.size() == 0) {
                        swipeToLoadLayout.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                    if (swipeToLoadLayout.isLoadingMore()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                } else if (msg.what == 10) {
                    // Reads the same "article" and "ints" keys that getAllArticles packs before
                    // calling JsonUtil.getYoukuImg, plus an "imageJson" string.
                    Bundle bundle = msg.getData();
                    String imageJson = bundle.getString("imageJson");
                    ArrayList<Integer> ints = (ArrayList<Integer>) bundle.getSerializable("ints");
                    ArrayList<Article> ars = (ArrayList<Article>) bundle.getSerializable("article");
                    JSONArray objArr = null;
                    try {
                        // For each entry of the "videos" array, every article at a recorded index
                        // whose s_url equals the entry's id gets that entry's thumbnail as s_pic.
                        objArr = new JSONObject(imageJson).getJSONArray("videos");
                        for (int i = 0; i < objArr.length(); i++) {
                            String thumbnail = objArr.getJSONObject(i).getString("thumbnail");
                            String id = objArr.getJSONObject(i).getString("id");
                            for (int j = 0; j < ints.size(); j++) {
                                Article a = ars.get(ints.get(j));
                                if (a.s_url.equals(id))
                                    a.s_pic = thumbnail;
                            }
                        }
                        // The articles are reposted as code 0 whether or not the JSON parses, so a
                        // thumbnail failure still shows the page with the original pictures.
                        sendMessage(obtainMessage(0, ars));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessage(obtainMessage(0, ars));
                    }
                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring run only on the first call; later calls return the same view.
        if (mContainer == null) {
            mContainer = inflater.inflate(R.layout.fragment_recommend, container, false);
            recyclerView = mContainer.findViewById(R.id.swipe_target);
            swipeToLoadLayout = mContainer.findViewById(R.id.swipeToLoadLayout);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            refresh_header = mContainer.findViewById(R.id.swipe_refresh_header);
            load_foot = mContainer.findViewById(R.id.swipe_load_more_footer);
            swipeToLoadLayout.setRefreshHeaderView(refresh_header);
            swipeToLoadLayout.setLoadMoreFooterView(load_foot);
            // Pull-to-refresh is off. Only load-more at the bottom is available, and it pages
            // using the loadedCount offset.
            swipeToLoadLayout.setRefreshEnabled(false);
            swipeToLoadLayout.setOnLoadMoreListener(this);
            nodata = mContainer.findViewById(R.id.nodata);
            // isPrepared must be set before lazyLoad, which returns early while it is false.
            isPrepared = true;
            initData();
            lazyLoad();
        }
        // A reused view may still be attached to the parent of an earlier creation; adding a view
        // that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) {
            parent.removeView(mContainer);
        }
        return mContainer;
    }

    private void initData() {

        // The adapter shares Alist itself, so rows the handler adds appear after
        // notifyDataSetChanged.
        adapter = new NewOnlineSAdapter(getActivity(), Alist);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter.SetShare(new NewOnlineSAdapter.ShareAbout() {
            @Override
            public void share(int position) {
                // The position is stored before the dialog opens because the dialog's buttons all
                // go through onClick, which only knows the row through Pnumber.
                Pnumber = position;
                showSharePopupWindow();
            }
        });
        adapter.setOnXuetangNumClickListener(new NewOnlineSAdapter.OnXuetangNumClickListener() {
            @Override
            public void onXuetangnumClick(int position) {
               // canOpen is cleared before the request so repeated taps don't start a second one;
               // getOnlineSchool sets it back when no screen opens.
               if (canOpen) {
                    canOpen = false;
                    getOnlineSchool(Alist.get(position).platId);
                }
            }
        });
        adapter.SetonItemClick(new NewOnlineSAdapter.OnAllItemClickListen() {
            @Override
            public void onItemclick(int position) {

                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    // Rows built by getAdsDate carry this marker in isTuiguang. Ads whose s_tag
                    // matches the recommend tag open their school; other ads open their html in
                    // DetailNewsActivity.
                    if (Alist.get(position).isTuiguang.equals("推广")) {
                        if (Alist.get(position).s_tag.equals("推荐")) {
                            getOnlineSchool(Alist.get(position).platId);
                        } else {
                            bundle.putString("url", Alist.get(position).s_html);
                            bundle.putString("picurl", Alist.get(position).s_pic);
                            bundle.putString("title", Alist.get(position).s_title);
                            // The ad title is also sent as the description.
                            bundle.putString("desc", Alist.get(position).s_title);
                            bundle.putBoolean("isShowTrueTitle", true);
                            // Records the ad slot for statistics, counted from 1, e.g. position 5
                            // is recorded with suffix 6.
                            StatisticsManager.functionNames.add("线上学堂广告位" + (position + 1));

                            Intent intent = new Intent(getActivity(), DetailNewsActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // Regular articles open the web view for a result with request code 50.
                        // outPosition travels with it so onActivityResult can update the same row.
                        bundle.putSerializable("article", Alist.get(position));
                        bundle.putInt("outPosition", position);
                        bundle.putString("Activity", "OnlineSchoolActivity");
                        bundle.putString("p_id", Alist.get(position).p_id);

                        Intent intent = new Intent(getActivity(), WebviewJavaScriptActivityS.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 50);
                    }
                }

            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Loads only when the view is prepared, the fragment is visible and no load has started
        // yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce)
            return;
        mHasLoadedOnce = true;
        getAdsDate();
    }

    public void getAllArticles(int start) {
        // The path carries the offset and a page size of 10, e.g. start 20 requests
        // ".../queryAllSendHistory/20/10".
        String url = Global.BoBoApi + "v1/queryAllSendHistory/" + start + "/10";
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("Uid", uid);
            arrayMap.put("AccessToken", token);
            NetConnectTools.getInstance().postData(url, arrayMap, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // A body of exactly "[{}]" means no more data and is reported as code 1.
                    if (!result.equals("[{}]")) {
                        try {
                            StringBuilder sb = new StringBuilder();
                            ArrayList<Integer> integers = new ArrayList<>();
                            ArrayList<Article> arts = new ArrayList<>();
                            // The response is an array whose first object holds the page under
                            // "list".
                            JSONArray array = new JSONArray(result).getJSONObject(0).getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                Article article = new Article();
                                JSONObject jsonObject = array.getJSONObject(i);
                                article.collectId = jsonObject.getString("collectId");  //得到收藏Id
                                article.isFollow = jsonObject.getString("isFollow");
                                article.s_collect_num = Integer.valueOf(jsonObject.getString("s_collect_num"));
                                article.commentId = jsonObject.getString("commentId");
                                article.s_comment_num = jsonObject.getInt("s_comment_num");
                                article.p_id = jsonObject.getString("p_id");
                                article.platId = jsonObject.getString("platId");
                                article.platImg = jsonObject.getString("platImg");
                                article.platName = jsonObject.getString("platName");
                                article.s_abstract = jsonObject.getString("s_abstract");
                                article.s_author = jsonObject.getString("s_author");
                                article.s_creater_time = jsonObject.getString("s_create_time");
                                article.s_creator = jsonObject.getString("s_creator");
                                article.s_pic = jsonObject.getString("s_pic");
                                article.s_html = jsonObject.getString("s_html");
                                article.s_title = jsonObject.getString("s_title");
                                article.s_type = jsonObject.getString("s_type");
                                article.s_url = jsonObject.getString("s_url");
                                article.s_isdel = jsonObject.getString("s_isdel");
                                // Type "1" articles have their s_url added to a comma-joined id
                                // list and their page index recorded, e.g. items 2 and 7 give
                                // ",u2,u7" and [2, 7].
                                if (article.s_type.equals("1")) {
                                    sb.append(",").append(article.s_url);
                                    integers.add(i);
                                }
                                arts.add(article);
                            }
                            // loadedCount counts only server articles, never spliced ads. After
                            // pages of 10 and 10 it is 20, and the next load-more asks for offset
                            // 20.
                            loadedCount += array.length();
                            if (sb.length() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("article", arts);
                                bundle.putSerializable("ints", integers);
                                bundle.putInt("flag", 0);
                                // substring(1) drops the leading comma. The page, its type "1"
                                // indices and the joined ids go to JsonUtil.getYoukuImg with the
                                // handler, so the page is not shown until thumbnails are handled.
                                JsonUtil.getYoukuImg(sb.substring(1), handler, bundle);
                            } else {
                                // A page without type "1" articles goes straight to code 0.
                                Message message = handler.obtainMessage();
                                message.obj = arts;
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse error the page is dropped: code 1 stops the spinner and
                            // the loading dialog is closed here.
                            handler.sendEmptyMessage(1);
                            DialogManager.getInstance().cancelDialog();
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Besides code 1, the empty view is shown here directly when no rows exist
                    // yet.
                    handler.sendEmptyMessage(1);
                    DialogManager.getInstance().cancelDialog();
                    if (Alist != null && Alist.size() == 0) {
                        swipeToLoadLayout.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Without network no request is made; the toast is shown and any running load-more
            // spinner is stopped.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getActivity(), R.string.useless_network);
            if (swipeToLoadLayout.isLoadingMore())
                swipeToLoadLayout.setLoadingMore(false);
        }

    }

    @Override
    public void stateUpdate() {
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        // The offset counts only server articles, so spliced ads don't shift the paging.
        getAllArticles(loadedCount);
    }

    private void showSharePopupWindow() {
        WindowManager.LayoutParams lp = null;
        // The dialog is built once. Every button is routed to onClick, which tells them apart by
        // view id.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.chooseDialog);
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_article_share_popup, null);
            view.findViewById(R.id.relation_title).setVisibility(View.VISIBLE);

            view.findViewById(R.id.relation_title).setOnClickListener(this);
            view.findViewById(R.id.weixin).setOnClickListener(this);
            view.findViewById(R.id.friends).setOnClickListener(this);
            View view1 = view.findViewById(R.id.dynamic);
            view1.setOnClickListener(this);
            view.findViewById(R.id.brower).setOnClickListener(this);

            view.findViewById(R.id.more_linearLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tuijian).setOnClickListener(this);
            view.findViewById(R.id.copy).setOnClickListener(this);
            view.findViewById(R.id.back).setOnClickListener(this);

            int type = UserPreference.getInstance(getActivity()).getType();
            int openType = UserPreference.getInstance(getActivity()).getOpenType();

            // The dynamic button is hidden for user type 1 or below, or type 4, unless the open
            // type is 2.
            if ((type <= 1 || type == 4) && openType != 2) {
                view1.setVisibility(View.GONE);
            }
            dialog.setContentView(view);
        }
        dialog.show();

        Window window = dialog.getWindow();
        if (null != window) {
            lp = window.getAttributes();
        }
        // Each time the dialog opens, its window is set to the full screen width and anchored to
        // the bottom.
        lp.width = CommonTools.getScreenWidth(getActivity());
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }


    private void getOnlineSchool(String pid) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Shows the loading dialog, then fetches the school account by id with a GET request.
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            String url = Global.BoBoApi + "v1/getAccountById/" + pid;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("AccessToken", token);
            map.put("Uid", uid);
            NetConnectTools.getInstance().getData(url, map, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    DialogManager.getInstance().cancelDialog();
                    //封装没个学堂的对象
                    onlineSchool = JsonUtil.getOneSchool(result);
                    DialogManager.getInstance().cancelDialog();
                    // isFollow "1" opens the school details screen and "-1" opens the school news
                    // screen. Any other value, or a null school, opens nothing and so sets canOpen
                    // back.
                    if (onlineSchool != null && onlineSchool.isFollow.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("school", onlineSchool);
                        Intent intent = new Intent(getActivity(), OnLineSchoolDetailsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);


                    } else if (onlineSchool != null && onlineSchool.isFollow.equals("-1")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("school", onlineSchool);
                        Intent intent = new Intent(getActivity(), OnlineSchoolNewsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        canOpen = true;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a request error or no network, canOpen is set back so the user can tap
                    // again.
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getActivity(), R.string.fail_to_request);
                    canOpen = true;
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
            canOpen = true;
        }
    }


    @Override
    public void onClick(View v) {
        // The target row is the one recorded by the adapter's share callback.
        Article article = Alist.get(Pnumber);
        switch (v.getId()) {
            case R.id.weixin:
                String imgUrl;
                // For type "2" articles the share image comes from CommonTools.getFileType applied
                // to the file extension, e.g. ".../doc.pdf" gives "pdf"; other types share s_pic.
                if (article.s_type.equals("2")) {
                    imgUrl = CommonTools.getFileType(article.s_url.substring(article.s_url.lastIndexOf(".") + 1));
                } else {
                    imgUrl = article.s_pic;
                }
                // Both share buttons use this call; the last argument is 0 for the weixin button
                // and 1 for the friends button.
                CommonTools.shareWX(getActivity(), article.s_html, article.s_title, imgUrl, article.s_abstract, 0);
                dialog.dismiss();
                break;
            case R.id.back:
                dialog.dismiss();
                break;
            case R.id.tuijian:
                StatisticsManager.functionNames.add("推荐给朋友");
                Intent it = new Intent(getActivity(), ShareContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                if (article == null) {
                    Article article1 = new Article();
                    if ("2".equals(article.s_type)) {
                        article1.s_pic = article.s_url.substring(article.s_url.lastIndexOf(".") + 1);
                    } else {
                        article1.s_pic = article.s_pic;
                    }
                    article1.s_title = article.s_title;
                    article1.s_abstract = CommonTools.isEmpty(article.s_abstract) ? article.s_title : article.s_abstract;
                    article1.p_id = article.p_id;
                    bundle.putSerializable("article", article1);
                } else {
                    // This changes the list's own article before it is sent, so the new s_pic and
                    // abstract stay in Alist for later shares and redraws.
                    if ("2".equals(article.s_type)) {
                        article.s_pic = article.s_url.substring(article.s_url.lastIndexOf(".") + 1);
                    }
                    if (CommonTools.isEmpty(article.s_abstract)) {
                        article.s_abstract = article.s_title;
                    }
                    bundle.putSerializable("article", article);
                }

                it.putExtras(bundle);
                startActivity(it);
                dialog.dismiss();
                break;
            case R.id.copy:
                StatisticsManager.functionNames.add("复制链接");
                // A clipboard failure is ignored silently, and the dialog is dismissed either way.
                try {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData textCd = ClipData.newPlainText(article.s_html, article.s_html);
                    cmb.setPrimaryClip(textCd);
                    CommonTools.showToast(getActivity(), "已复制到剪切板");
                } catch (Exception e) {

                }
                dialog.dismiss();
                break;
            case R.id.friends:
                String imgUrl1;
                if (article.s_type.equals("2")) {
                    imgUrl1 = CommonTools.getFileType(article.s_url.substring(article.s_url.lastIndexOf(".") + 1));
                } else {
                    imgUrl1 = article.s_pic;
                }
                CommonTools.shareWX(getActivity(), article.s_html, article.s_title, imgUrl1, article.s_abstract, 1);
                dialog.dismiss();
                break;
            case R.id.brower:
                // Opens the article html with ACTION_VIEW, so the system picks the app that shows
                // it.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(article.s_html));
                startActivity(intent1);
                dialog.dismiss();
                break;
            case R.id.dynamic:
                Bundle bundle1 = new Bundle();
                bundle1.putString("articleUrl", article.s_html);
                if (article != null) {
                    if (article.s_type.equals("2")) {
                        bundle1.putString("articleImg",
                                CommonTools.getFileType(article.s_url.substring(article.s_url
                                        .lastIndexOf(".") + 1)));
                    } else {
                        // The picture path is switched from "/big/" to "/small/"; an empty result
                        // is sent as the literal string "null".
                        String pic = article.s_pic.replace("/big/", "/small/");
                        if (CommonTools.isEmpty(pic)) {
                            pic = "null";
                        }
                        bundle1.putString("articleImg", pic);
                    }
                    bundle1.putString("articleTitle", article.s_title);
                    bundle1.putString("articleId", article.p_id);
                } else {
                    if (article.s_type.equals("2")) {
                        bundle1.putString("articleImg",
                                CommonTools.getFileType(article.s_url.substring(article.s_url
                                        .lastIndexOf(".") + 1)));
                    } else {
                        String pic = articleImg.replace("/big/", "/small/");
                        if (CommonTools.isEmpty(pic)) {
                            pic = "null";
                        }
                        bundle1.putString("articleImg", pic);
                    }
                    bundle1.putString("articleTitle", title);
                    bundle1.putString("articleId", articleId);
                }
                // The dynamic screen always receives type "1" and an empty description.
                bundle1.putString("type", "1");
                bundle1.putString("desc", "");
                Intent intent = new Intent(getActivity(),
                        PublishClassDynamicActivity.class);
                intent.putExtras(bundle1);
                startActivity(intent);
                dialog.dismiss();
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume are paired with the end and pause calls in onPause for analytics
        // page tracking.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each collection is released only when it holds entries. The handler and getAdsDate check
        // for null, so callbacks arriving after destruction return early.
        if (Alist.size() != 0) {
            Alist.clear();
            Alist = null;
        }
         if (map.size() != 0)
         {
             map.clear();
             map = null;
         }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 50 is the article web view started from the item click; result 60 carries the
        // article and flags describing what changed.
        if (requestCode == 50 && resultCode == 60) {
            Bundle bundle = data.getExtras();
            Article article = (Article) bundle.getSerializable("article");
            int outPosition = bundle.getInt("outPosition", -1);
            boolean flag = bundle.getBoolean("flag", false);
            boolean isCommnet = bundle.getBoolean("isCommnet", false);
            // flag means the collect state changed, so the count and collect id are copied onto
            // the row at outPosition.
            if (outPosition != -1 && flag) {
                Article article1 = Alist.get(outPosition);
                article1.s_collect_num = article.s_collect_num;
                article1.collectId = article.collectId;
            }
            // isCommnet means comments changed, so the comment id and count are copied onto the
            // same row.
            if (outPosition != -1 && isCommnet) {
                Article article1 = Alist.get(outPosition);
                article1.commentId = article.commentId;
                article1.s_comment_num = article.s_comment_num;
            }
            adapter.notifyDataSetChanged();
        }
    }
    public void getAdsDate() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Shows the loading dialog, which the handler closes once the first article page
            // arrives.
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            String url = Global.BoBoApi + "v1/onlineSchoolPage/initPage";
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("Uid", uid);
            arrayMap.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, arrayMap, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // Returns when onDestroy has already released the map.
                    if (map == null)
                        return;
                    try {
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("extensionMap");
                        Iterator<String> it = jsonObject.keys();
                        // The map is cleared before refilling, so ads from an earlier load don't
                        // remain.
                        map.clear();
                        while (it.hasNext()) {
                            // Each entry is parsed in its own try, so a malformed ad is skipped
                            // and the other ads are kept.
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
                                // A relative picture path gets Global.baseURL in front, e.g.
                                // "img/a.jpg" becomes baseURL + "img/a.jpg"; empty values and
                                // absolute http or https URLs are kept as they are.
                                if (!CommonTools.isEmpty(s) && (!s.startsWith("http://") && !s.startsWith("https://")))
                                    s = Global.baseURL + o.getString("s_pic");
                                article.s_pic = s;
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
                                // Marks the row as an ad; the item click checks this to pick the
                                // ad path.
                                article.isTuiguang = "推广";
                                map.put(key, article);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The first article page is requested only after the ad map is built. A
                        // parse failure of extensionMap still requests articles, without ads.
                        getAllArticles(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getAllArticles(0);
                    } catch (Exception e) {
                        // Any other exception is only logged, and no article page is requested.
                        CommonTools.outputError(e);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed ad request shows the empty view and requests no articles.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    swipeToLoadLayout.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Clearing the flag lets a later lazyLoad start again once the fragment is visible.
            mHasLoadedOnce = false;
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }
}
