/*
 * Shows a paged list of articles loaded from the account's send history and handles taps and
 * sharing for each row. The first page loads once the view is built and the fragment is visible,
 * and later pages load from the swipe layout's load-more gesture, with loadedCount as the start
 * offset. Network callbacks turn JSON into Article objects and pass them through the handler,
 * which appends them to the list the adapter also holds. Video articles first go through a
 * thumbnail lookup whose reply reaches the handler. Results from opened detail screens are written
 * back into the matching row.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import lorlerex.com.statistics.manager.StatisticsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged article list that opens a detail screen, a school page or a share dialog for each row,
 * depending on the row's fields.
 */
public class AttentionFragment extends LazyLoadBaseFragment implements OnLoadMoreListener, View.OnClickListener {
    NewOnlineSAdapter adapter;
    /**
     * Becomes true in onCreateView once the views and adapter exist; lazyLoad does nothing before
     * that.
     */
    private boolean isPrepared = false;
    /**
     * Holds whether the network was up at the first load, so an offline first attempt leaves it
     * false and a later lazyLoad call tries again.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * The same instance is handed to the adapter in findView, so appending here and calling
     * notifyDataSetChanged is what shows new rows.
     */
    private ArrayList<Article> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private View refresh_header;
    private View load_foot;
    private MyHandler handler;
    private ImageView nodata;
    private View mContainer;
    /**
     * Total number of items received over all pages, used as the next request's start offset.
     */
    int loadedCount = 0;
    private OnlineSchool onlineSchool;
    /**
     * Built on the first share tap and reused after that, so its listeners and the visibility of
     * its dynamic button are set only once.
     */
    private Dialog dialog = null;
    private int position;
    private String articleId = "";
    private String title = "";
    private String collectId = "";
    private String type = "";
    private String articleImg = "";
    private String articleDesc = "";
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private final String mPageName = "AttentionFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // Message codes: 0 carries a list of Articles to append, 1 reports no data or a failure,
        // and 10 carries thumbnail JSON plus the bundle assembled in getAllArticles.
        handler = new MyHandler(getActivity()) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Results that arrive after the hosting activity has finished, or after this
                // fragment has dropped its list, are dropped, so no list or view is touched then.
                if (activity != null && !activity.isFinishing() && list != null) {
                    if (msg.what == 0) {
                        // The new page goes at the end of the shared list, so earlier pages keep
                        // their positions and outPosition indexes stay valid.
                        list.addAll((ArrayList<Article>) msg.obj);
                        adapter.notifyDataSetChanged();
                        // Without this, the load-more footer would keep spinning after the page
                        // arrives.
                        if (swipeToLoadLayout.isLoadingMore())
                            swipeToLoadLayout.setLoadingMore(false);
                    } else if (msg.what == 1) {
                        // The empty image replaces the list only when nothing has loaded yet; a
                        // failed later page leaves the rows already shown.
                        if (list.size() == 0) {
                            swipeToLoadLayout.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        }
                        if (swipeToLoadLayout.isLoadingMore())
                            swipeToLoadLayout.setLoadingMore(false);
                    } else if (msg.what == 10) {
                        // Video thumbnails fetched for the articles of type "1", matched by s_url
                        Bundle bundle = msg.getData();
                        String imageJson = bundle.getString("imageJson");
                        // Positions inside ars of the articles whose s_type is "1"; only those
                        // articles are compared with the returned video ids.
                        ArrayList<Integer> ints = (ArrayList<Integer>) bundle.getSerializable("ints");
                        ArrayList<Article> ars = (ArrayList<Article>) bundle.getSerializable("article");
                        JSONObject json;
                        try {
                            json = new JSONObject(imageJson);
                            JSONArray objArr = json.getJSONArray("videos");
                            // Every returned video is compared with every recorded article. For
                            // example, with ints [0, 2] and a video whose id equals ars[2].s_url,
                            // ars[2].s_pic becomes that thumbnail and ars[0] keeps its picture.
                            for (int i = 0; i < objArr.length(); i++) {
                                String thumbnail = objArr.getJSONObject(i).getString("thumbnail");
                                String id = objArr.getJSONObject(i).getString("id");
                                for (int j = 0; j < ints.size(); j++) {
                                    Article a = ars.get(ints.get(j));
                                    if (a.s_url.equals(id))
                                        a.s_pic = thumbnail;
                                }
                            }
                            // The page is re-sent as code 0 so it goes through the same append
                            // path. If the JSON fails to parse, the page is still appended with
                            // its original pictures.
                            sendMessage(obtainMessage(0, ars));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMessage(obtainMessage(0, ars));
                        }
                    }
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and cached. findView must run before initData because the
        // adapter is created there, and lazyLoad runs last so that isPrepared is already true.
        if (mContainer == null) {
            mContainer = inflater.inflate(R.layout.fragment_recommend, container, false);
            findView();
            initData();
            isPrepared = true;
            lazyLoad();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) {
            parent.removeView(mContainer);
        }
        return mContainer;
    }

    /**
     * Row index of the last share tap; onClick reads list.get(Pnumber) for every button in the
     * share dialog. It stays -1 until a share tap happens.
     */
    private int Pnumber = -1;

    private void initData() {
        adapter.SetShare(new NewOnlineSAdapter.ShareAbout() {
            @Override
            public void share(final int position) {
                Pnumber = position;
                showSharePopupWindow();
            }
        });
        // canOpen blocks a second tap while a page is opening; getOnlineSchool sets it back to
        // true when no page is opened.
        adapter.setOnXuetangNumClickListener(new NewOnlineSAdapter.OnXuetangNumClickListener() {
            @Override
            public void onXuetangnumClick(int position) {
                if (canOpen) {
                    canOpen = false;
                    getOnlineSchool(list.get(position).platId);
                }
            }
        });
        adapter.SetonItemClick(new NewOnlineSAdapter.OnAllItemClickListen() {
            @Override
            public void onItemclick(int position) {
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    // Rows marked "推广" with tag "推荐" open the school account. Other "推广" rows open
                    // s_html in DetailNewsActivity, with the title also used as desc.
                    if (list.get(position).isTuiguang.equals("推广")) {
                        if (list.get(position).s_tag.equals("推荐")) {
                            getOnlineSchool(list.get(position).platId);
                        } else {
                            bundle.putString("url", list.get(position).s_html);
                            bundle.putString("picurl", list.get(position).s_pic);
                            bundle.putString("title", list.get(position).s_title);
                            bundle.putString("desc", list.get(position).s_title);
                            // Records which ad slot was tapped, counting from 1; position 0
                            // records slot 1.
                            StatisticsManager.functionNames.add("线上学堂广告位" + (position + 1));
                            bundle.putBoolean("isShowTrueTitle", true);
                            Intent intent = new Intent(getActivity(), DetailNewsActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // Other rows open with request code 50, passing outPosition so
                        // onActivityResult can update this same row later.
                        bundle.putSerializable("article", list.get(position));
                        bundle.putInt("outPosition", position);
                        bundle.putString("Activity", "OnlineSchoolActivity");
                        bundle.putString("p_id", list.get(position).p_id);
                        Intent intent = new Intent(getActivity(), WebviewJavaScriptActivityS.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 50);
                    }
                }
            }
        });
    }

    private void findView() {
        recyclerView = (RecyclerView) mContainer.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) mContainer.findViewById(R.id.swipeToLoadLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares list, so data changes only need a notify call, not a new adapter.
        adapter = new NewOnlineSAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        refresh_header = mContainer.findViewById(R.id.swipe_refresh_header);
        load_foot = mContainer.findViewById(R.id.swipe_load_more_footer);
        swipeToLoadLayout.setRefreshHeaderView(refresh_header);
        swipeToLoadLayout.setLoadMoreFooterView(load_foot);
        // Pull-to-refresh is off; new rows come only through load-more, which calls onLoadMore.
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        nodata = (ImageView) mContainer.findViewById(R.id.nodata);
    }

    @Override
    protected void lazyLoad() {
        // Loads only once the view is built and the fragment is visible, and not again after a
        // load that started with the network up.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        mHasLoadedOnce = NetworkUtils.isNetworkAvailable(getActivity());

        // The loading dialog shown here is cancelled in every callback branch and in the offline
        // branch of getAllArticles.
        DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
        getAllArticles(0);
    }

    public void getAllArticles(int start) {
        // The path ends with the start offset and a page size of 10; with start 17 it ends in
        // "/17/10".
        String url = Global.BoBoApi + "v1/querySendHistoryByAccountId/" + start + "/10";
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("Uid", uid);
            arrayMap.put("AccessToken", token);
            NetConnectTools.getInstance().postData(url, arrayMap, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    // A reply of "[{}]" means there are no items and goes down the same code 1
                    // path as a failure.
                    if (!result.equals("[{}]")) {
                        try {
                            StringBuilder sb = new StringBuilder();
                            ArrayList<Integer> integers = new ArrayList<>();
                            ArrayList<Article> arts = new ArrayList<>();
                            // The reply must be an array whose first object holds the "list" array
                            // of items.
                            JSONObject object = new JSONArray(result).getJSONObject(0);
                            JSONArray array = object.getJSONArray("list");
                            // loadedCount totals every item received so far and becomes the next
                            // start offset; after pages of 10 and 7 it is 17.
                            loadedCount += array.length();
                            for (int i = 0; i < array.length(); i++) {
                                Article article = new Article();
                                JSONObject jsonObject = array.getJSONObject(i);
                                article.collectId = jsonObject.getString("collectId");
                                article.isFollow = jsonObject.getString("isFollow");
                                article.s_collect_num = Integer.valueOf(jsonObject.getString("s_collect_num"));
                                article.p_id = jsonObject.getString("p_id");
                                article.platId = jsonObject.getString("platId");
                                article.platImg = jsonObject.getString("platImg");
                                article.platName = jsonObject.getString("platName");
                                article.commentId = jsonObject.getString("commentId");
                                article.s_comment_num = jsonObject.getInt("s_comment_num");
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
                                // Each type "1" article adds ",url" to sb and records its index.
                                // For urls a and b, sb is ",a,b" and sb.substring(1) sends "a,b".
                                if (article.s_type.equals("1")) {
                                    sb.append(",");
                                    sb.append(article.s_url);
                                    integers.add(i);
                                }
                                arts.add(article);
                            }
                            // Pages that contain video articles are passed to the thumbnail lookup
                            // along with the handler; the bundle keys "article" and "ints" are the
                            // ones handler case 10 reads. Other pages go straight in as code 0.
                            if (sb.length() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("article", arts);
                                bundle.putSerializable("ints", integers);
                                bundle.putInt("flag", 0);
                                JsonUtil.getYoukuImg(sb.substring(1), handler, bundle);
                            } else {
                                Message message = handler.obtainMessage();
                                message.obj = arts;
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a failed request the list is hidden and the empty image shown only when
                    // no pages were loaded yet.
                    handler.sendEmptyMessage(1);
                    // The code 1 message sent above takes the same empty-list check through the
                    // handler.
                    DialogManager.getInstance().cancelDialog();
                    if (list != null && list.size() == 0) {
                        swipeToLoadLayout.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // With no network, the dialog and footer are stopped here and a toast is shown; list
            // and offset stay unchanged.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getActivity(), R.string.useless_network);
            if (swipeToLoadLayout.isLoadingMore())
                swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void stateUpdate() {

    }

    @Override
    public void onLoadMore() {
        // loadedCount already counts every item received, so the next page starts right after
        // them.
        getAllArticles(loadedCount);
    }

    private void showSharePopupWindow() {
        WindowManager.LayoutParams lp = null;
        // The dialog is built on the first share and every button sends its click to this
        // fragment's onClick.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.chooseDialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_share_popup, null);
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
            // The dynamic button is hidden for user type 0, 1 or 4 unless openType is 2. For
            // example, type 3 shows it, and type 4 with openType 2 also shows it.
            if ((type <= 1 || type == 4) && openType != 2)
                view1.setVisibility(View.GONE);

            dialog.setContentView(view);
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            lp = window.getAttributes();
        }
        // After show, the window is stretched to the screen width and placed at the bottom.
        lp.width = CommonTools.getScreenWidth(getActivity());
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Every button works on the row stored in Pnumber by the latest share tap.
        Article article = list.get(Pnumber);
        switch (v.getId()) {
            case R.id.back:
                dialog.dismiss();
                break;
            case R.id.weixin:
                String imgUrl;
                // For s_type "2", the image comes from getFileType applied to the text after the
                // last dot, so "doc/a.pdf" passes "pdf". Other types use s_pic.
                if (article.s_type.equals("2")) {
                    imgUrl = CommonTools.getFileType(article.s_url.substring(article.s_url
                            .lastIndexOf(".") + 1));
                } else {
                    imgUrl = article.s_pic;
                }
                // The final argument is 0 for the weixin button and 1 for the friends button; the
                // two cases are otherwise the same.
                CommonTools.shareWX(getActivity(), article.s_html, article.s_title, imgUrl,
                        article.s_abstract, 0);
                dialog.dismiss();
                break;
            case R.id.friends:
                String imgUrl1;
                if (article.s_type.equals("2")) {
                    imgUrl1 = CommonTools.getFileType(article.s_url.substring(article.s_url
                            .lastIndexOf(".") + 1));
                } else {
                    imgUrl1 = article.s_pic;
                }
                CommonTools.shareWX(getActivity(), article.s_html, article.s_title, imgUrl1,
                        article.s_abstract, 1);
                dialog.dismiss();
                break;
            case R.id.brower:
                // Opens s_html in whatever app handles an ACTION_VIEW of that URI.
                Intent intent1 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(article.s_html));
                startActivity(intent1);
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
                    // Changes the list's own Article, so for type "2" rows s_pic keeps the file
                    // extension after this share, and an empty abstract keeps the title.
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
                try {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Both the clip label and the clip text are the article's s_html.
                    ClipData textCd = ClipData.newPlainText(article.s_html, article.s_html);
                    cmb.setPrimaryClip(textCd);
                    // Any clipboard exception is ignored, and the dialog is dismissed either way.
                    CommonTools.showToast(getActivity(), "已复制到剪切板");
                } catch (Exception e) {

                }
                dialog.dismiss();
                break;
            case R.id.dynamic:
                Bundle bundle1 = new Bundle();
                bundle1.putString("articleUrl", article.s_html);
                if (article != null) {
                    if (article.s_type.equals("2")) {
                        bundle1.putString("articleImg", CommonTools.getFileType(article.s_url.substring(article.s_url
                                .lastIndexOf(".") + 1)));
                    } else {
                        // The picture path has "/big/" swapped for "/small/", and an empty result
                        // is sent as the text "null".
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
                        bundle1.putString("articleImg", CommonTools.getFileType(article.s_url.substring(article.s_url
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
                // Type "1" and an empty desc are always sent to PublishClassDynamicActivity.
                bundle1.putString("type", "1");
                bundle1.putString("desc", "");
                Intent intent = new Intent(getActivity(), PublishClassDynamicActivity.class);
                intent.putExtras(bundle1);
                startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Loads the account by id with a GET request. isFollow "1" opens the details screen and "-1"
     * opens the news screen. Any other value, an error or no network sets canOpen back to true so
     * rows can be tapped again.
     */
    private void getOnlineSchool(String pid) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            String url = Global.BoBoApi + "v1/getAccountById/" + pid;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("AccessToken", token);
            map.put("Uid", uid);
            NetConnectTools.getInstance().getData(url, map, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    // The dialog is cancelled before and after parsing; an unparsable reply gives
                    // a null school, which falls into the last branch.
                    onlineSchool = JsonUtil.getOneSchool(result);
                    DialogManager.getInstance().cancelDialog();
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
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause so the analytics agent can
        // time this page.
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
        // Sets list to null only when it holds items. The handler's list != null check then drops
        // replies that arrive after destruction, while an empty list stays non-null.
        if (list.size() != 0) {
            list.clear();
            list = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 50 with result code 60 are applied. flag copies the
        // collect count and id, and isCommnet copies the comment id and count, into the row at
        // outPosition, then the adapter is refreshed.
        if (requestCode == 50 && resultCode == 60) {
            Bundle bundle = data.getExtras();
            Article article = (Article) bundle.getSerializable("article");
            int outPosition = bundle.getInt("outPosition", -1);
            boolean flag = bundle.getBoolean("flag", false);
            boolean isCommnet = bundle.getBoolean("isCommnet", false);
            if (outPosition != -1 && flag) {
                Article article1 = list.get(outPosition);
                article1.s_collect_num = article.s_collect_num;
                article1.collectId = article.collectId;
            }
            if (outPosition != -1 && isCommnet) {
                Article article1 = list.get(outPosition);
                article1.commentId = article.commentId;
                article1.s_comment_num = article.s_comment_num;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
