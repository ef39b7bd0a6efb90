/*
 * Shows one category's article list in a pull-to-refresh list, pages articles from the server and
 * mixes in native video ads. Category 0 starts from articles passed as JSON in the arguments,
 * while other categories fetch their first page lazily once the view exists and the fragment is
 * visible. Pulling down asks for newer articles, which are prepended, and the footer asks for
 * older ones, which are appended. Every second load-more response requests an ad, and the loaded
 * ad reaches datas through the handler. datas is read by the adapter, the request callbacks, the
 * click listener and the activity result, so its order must match the list rows.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.EduNewsData;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.NewsAdapter;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.CustomListView;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class BaseFragment extends LazyLoadBaseFragment {

    protected String mUrl = Global.BoBoApi + "v1/getArticlesByCid/";
    /**
     * Holds EduNewsData.NewsData articles mixed with topedu.NativeMediaAD ad wrappers; it is
     * handed to the adapter, and each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList datas = new ArrayList();
    /**
     * Category id from the arguments; it ends the request URL, is returned as outPosition, and 0
     * means the articles arrive in the arguments instead of from a first fetch.
     */
    private int position = 0;
    private View nodata, footer;
    private NewsAdapter adapter;
    private CustomListView listView;
    private View view;
    private MyHandler handler;
    private NativeMediaAD mADManager;
    private List<NativeMediaADData> mADs;
    /**
     * isPrepared becomes true once the view is built, and mHasLoadedOnce keeps lazyLoad to a
     * single run; canLoad turns false after an empty, null or short load-more page and stops
     * further paging.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private boolean canLoad = true;
    /**
     * Page size sent to the server; a load-more page shorter than this can end paging.
     */
    private final int limit = 10;
    private final String mPageName = "BaseFragment";
    /**
     * true 表示下一次加载更多时加载广告
     */
    private boolean loadAD = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Gson gson = new Gson();
        // getArguments must not be null here, since getInt is called on it directly.
        position = bundle.getInt("position", 0);
        if (position == 0) {
            // For category 0 the list is replaced before onCreateView builds the adapter, so the
            // adapter receives the parsed articles.
            EduNewsData eduNewsData = gson.fromJson(bundle.getString("articles"), EduNewsData.class);
            datas = eduNewsData.articles;
        }

        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 1: {
                            // Ads are added only when there are more than 10 items and the last
                            // one is an article, so an ad never follows another ad and a first
                            // short page gets none; with 20 articles ending in an article, the ad
                            // lands at index 20.
                            if (datas.size() > 10) {
                                if (datas.get(datas.size() - 1) instanceof EduNewsData.NewsData) {
                                    datas.addAll((Collection) msg.obj);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its list are kept across onCreateView calls, so the rows and their
        // data survive when the view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
            listView = (CustomListView) view.findViewById(R.id.lv_list);
            listView.setIsCanLoad(false);
            nodata = view.findViewById(R.id.nodata);
            adapter = new NewsAdapter(getActivity(), datas, listView);
            listView.setAdapter(adapter);
            setListener();
            isPrepared = true;
            lazyLoad();
        }
        // A cached view can still be attached to its old container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void setListener() {
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Refresh only runs with the list scrolled to the top; otherwise the refresh
                // indicator is simply closed.
                if (listView.getFirstVisiblePosition() == 0)
                    getDataFromServer(1);
                else
                    listView.onRefreshComplete();
            }
        });

        this.footer = View.inflate(getActivity(), R.layout.footer, null);
        this.footer.setVisibility(View.GONE);

        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is added only while more pages may exist and the list is in its DONE
                // state.
                if (canLoad && listView.state == CustomListView.DONE)
                    listView.addFooterView(footer);
                else
                    listView.onFootLoadingComplete();
            }
        });

        listView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad && listView.state == CustomListView.DONE) {
                    footer.setVisibility(View.VISIBLE);
                    getDataFromServer(-1);
                } else {
                    footer.setVisibility(View.GONE);
                    listView.onFootLoadingComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Rows whose view type is 3 do not open anything.
                if (listView.getAdapter().getItemViewType(position) == 3)
                    return;
                // canOpen is cleared before launching, so further taps are ignored while it stays
                // false.
                if (canOpen) {
                    canOpen = false;
                    // Row positions are one ahead of datas indices and row 0 has no item; tapping
                    // row 3 opens datas[2] and sends inPosition 2, so the result can find the same
                    // item.
                    if (position > 0 && position - 1 < datas.size()) {
                        Intent intent = new Intent(getActivity(), WebviewJavaScriptActivityS.class);
                        Bundle bundle = new Bundle();
                        EduNewsData.NewsData data = (EduNewsData.NewsData) datas.get(position - 1);
                        Article article = new Article();
                        article.p_id = data.p_id;
                        article.s_html = data.s_html;
                        // s_creator receives platId, the same value as article.platId.
                        article.s_creator = data.platId;
                        article.platId = data.platId;
                        article.s_title = data.s_title;
                        article.s_pic = data.s_pic;
                        article.collectId = data.collectId;
                        article.platImg = data.platImg;
                        article.platName = data.platName;
                        article.s_abstract = data.s_abstract;
                        bundle.putBoolean("isFromTopEdu", true);
                        bundle.putSerializable("article", article);
                        bundle.putInt("inPosition", position - 1);
                        bundle.putInt("outPosition", BaseFragment.this.position);
                        intent.putExtras(bundle);
                        // Request code 50 is the one onActivityResult checks.
                        startActivityForResult(intent, 50);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 60 carries the article back, and its collectId is written into the item
        // at inPosition so the row reflects the new collection state; any exception here is
        // printed and ignored.
        if (requestCode == 50 && resultCode == 60) {
            try {
                int inPosition = data.getIntExtra("inPosition", -1);
                Article article = (Article) data.getSerializableExtra("article");
                if (inPosition != -1) {
                    ((EduNewsData.NewsData) datas.get(inPosition)).collectId = article.collectId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void lazyLoad() {
        // Returns until the view is built and the fragment is visible, and after the first full
        // run.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // Non-zero categories show a loading dialog that afterLoadingData dismisses when the first
        // page request ends.
        if (position != 0) {
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            getDataFromServer(0);
        } else if (datas == null || datas.isEmpty()) {
            listView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }
        // The ad manager is created after the first fetch has started; loadAD checks for a null
        // manager.
        initNativeVideoAD();
        mHasLoadedOnce = true;
    }

    /**
     * type is 0 for the first page, 1 for newer articles from a pull-down and -1 for older ones
     * from the footer.
     */
    private void getDataFromServer(final int type) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String url = Global.BoBoApi + "v1/getArticlesByCid/" + position;
            ArrayMap<String, String> map = new ArrayMap<>();
            // uid and token come from the superclass and are sent as the Uid and AccessToken
            // headers.
            map.put("Uid", uid);
            map.put("AccessToken", token);

            JSONObject obj = new JSONObject();
            try {
                // start stays 0; the time and id of an anchor article mark where the page begins.
                obj.put("start", 0);
                obj.put("limit", limit);
                obj.put("type", type);
                // Refresh anchors on the first item, the newest article.
                if (type == 1 && datas != null) {
                    if (datas != null && !datas.isEmpty()) {
                        EduNewsData.NewsData data = (EduNewsData.NewsData) datas.get(0);
                        obj.put("time", data.s_update_time);
                        obj.put("id", data.p_id);
                    }
                } else if (type == -1) {
                    if (datas != null) {
                        if (datas != null && !datas.isEmpty()) {
                            // Load-more anchors on the last article, skipping a trailing ad; if
                            // datas ends with an ad, the item before it is used.
                            if (datas.get(datas.size() - 1) instanceof com.daltaria.xiaoxin.service.topedu.NativeMediaAD) {
                                EduNewsData.NewsData data = (EduNewsData.NewsData) datas.get(datas.size() - 2);
                                obj.put("time", data.s_update_time);
                                obj.put("id", data.p_id);
                            } else {
                                EduNewsData.NewsData data = (EduNewsData.NewsData) datas.get(datas.size() - 1);
                                obj.put("time", data.s_update_time);
                                obj.put("id", data.p_id);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posts the JSON body with the header map; the callbacks below update datas and the
            // views.
            NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    EduNewsData eduNewsData = gson.fromJson(result, EduNewsData.class);
                    if (eduNewsData != null) {
                        if (eduNewsData.articles != null && !eduNewsData.articles.isEmpty()) {
                            // Older articles are appended; loadAD flips on each such response, so
                            // the first, third and fifth pages request an ad and the others do
                            // not.
                            if (type == -1) {
                                datas.addAll(eduNewsData.articles);
                                if (loadAD) { // 加载广告
                                    loadAD = false;
                                    loadAD();
                                } else {
                                    loadAD = true;
                                    // The short-page check runs only on pages that did not request
                                    // an ad; for example, a 4-article page that requests an ad
                                    // leaves canLoad true, and paging ends on the next empty or
                                    // short response.
                                    if (eduNewsData.articles.size() < limit) {
                                        canLoad = false;
                                    }
                                }
                            } else {
                                // First-page and refresh results go to the front, keeping the
                                // newest articles at the top, and bring back the list in place of
                                // the no-data view.
                                datas.addAll(0, eduNewsData.articles);
                                listView.setVisibility(View.VISIBLE);
                                nodata.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (type == 0) {
                                listView.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                            } else if (type == -1) {
                                // An empty load-more ends paging and still flips loadAD: if it was
                                // true it becomes false with no ad, and if it was false an ad is
                                // requested and it becomes true.
                                canLoad = false;
                                if (loadAD) {
                                    loadAD = false;
                                } else {
                                    loadAD();
                                    loadAD = true;
                                }
                            }

                        }
                    } else {
                        // A null parse result shows the no-data view for the first page and stops
                        // paging for load-more, without touching loadAD.
                        if (type == 0) {
                            listView.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        } else if (type == -1) {
                            canLoad = false;
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    // Exceptions thrown while showing the failure toast are swallowed, so the
                    // error callback itself cannot throw.
                    try {
                        CommonTools.showToast(getActivity(), R.string.fail_to_request);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the loading indicators are reset on both
                    // paths.
                    afterLoadingData();
                }
            });
        } else {
            // No request is sent without a network, so the indicators are reset here directly.
            CommonTools.showToast(getActivity(), R.string.useless_network);
            afterLoadingData();
        }
    }

    /**
     * Closes the dialog, the refresh state and the footer, which leaves the list ready for the
     * next pull or footer load.
     */
    private void afterLoadingData() {
        DialogManager.getInstance().cancelDialog();
        listView.onRefreshComplete();
        listView.removeFooterView(footer);
        footer.setVisibility(View.GONE);
        listView.onFootLoadingComplete();
    }

    @Override
    public void stateUpdate() {
        // listView is null until onCreateView has run, hence the check.
        if (listView != null)
            listView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Video playback in the adapter follows the fragment lifecycle: resumed here, stopped
            // in onPause, released in onDestroy.
            adapter.resumeVideo();
        }
        // Page-level analytics are started here and ended in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.stopVideo();
        }
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.destroyVideo();
        }
        super.onDestroy();
    }

    /**
     * 初始化广点通视频广告。
     */
    private void initNativeVideoAD() {
        NativeMediaAD.NativeMediaADListener listener = new NativeMediaAD.NativeMediaADListener() {
            @Override
            public void onADLoaded(List<NativeMediaADData> ads) {
                // Each loaded ad is wrapped as a list item and sent to the handler with what 1,
                // whose check decides whether the ads are appended; video ads are then preloaded.
                if (ads.size() > 0) {
                    mADs = ads;
                    Message message = Message.obtain();
                    ArrayList<com.daltaria.xiaoxin.service.topedu.NativeMediaAD> datas = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        com.daltaria.xiaoxin.service.topedu.NativeMediaAD mediaAD = new
                                com.daltaria.xiaoxin.service.topedu.NativeMediaAD();
                        mediaAD.setData(ads.get(i));
                        datas.add(mediaAD);
                    }
                    message.obj = datas;
                    message.what = 1;
                    handler.sendMessage(message);
                    preLoadVideo();
                }
            }

            @Override
            public void onADStatusChanged(NativeMediaADData nativeMediaADData) {
                // 下载类应用的状态变化
                if (adapter != null && nativeMediaADData != null) {
                    // Download status changes are passed to the adapter so the matching row can
                    // update.
                    adapter.updateDownloadingItem(nativeMediaADData);
                }
            }

            @Override
            public void onNoAD(int i) {
            }

            @Override
            public void onADError(NativeMediaADData nativeMediaADData, int i) {
            }

            @Override
            public void onADVideoLoaded(NativeMediaADData nativeMediaADData) {

            }

            @Override
            public void onADExposure(NativeMediaADData nativeMediaADData) {

            }

            @Override
            public void onADClicked(NativeMediaADData nativeMediaADData) {
            }

        };
        // Only creates the manager; no ad is requested until loadAD runs after a load-more
        // response.
        mADManager = new NativeMediaAD(getActivity(), "YOUR_APP_ID", "YOUR_PLACEMENT_ID", listener);
    }

    /**
     * 加载广告
     */
    private void loadAD() {
        if (mADManager != null) {
            try {
                // Requests a single ad; onADLoaded delivers it and exceptions show a retry toast.
                mADManager.loadAD(1);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 预加载视频广告。
     */
    private void preLoadVideo() {
        // mADs is set only when onADLoaded receives a non-empty list, so nothing is preloaded
        // before then.
        if (mADs == null || mADs.isEmpty()) {
            return;
        }
        // Only the video ads of the most recent batch have their video preloaded.
        for (int i = 0; i < mADs.size(); i++) {
            NativeMediaADData data = mADs.get(i);
            if (data.isVideoAD()) {
                data.preLoadVideo();
            }
        }
    }
}
