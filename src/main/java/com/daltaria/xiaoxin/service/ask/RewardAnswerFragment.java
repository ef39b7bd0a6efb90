/*
 * Shows a paged list of questions from the server, filtered by the state code in `type`, under a
 * banner of up to three daily-info items, with native video ads mixed into the same list. Loading
 * is lazy: lazyLoad runs once, when the view is built and the fragment is visible, to fetch banner
 * data and create the ad manager. Question pages come through getDataFromServer with load type 1
 * (filter change), 2 (pull refresh) or 3 (load more), and parseData either replaces or appends to
 * dataList, the list the adapter renders. canLoad gates further load-more requests, and the loadAD
 * flag makes ads be requested on alternate non-empty load-more pages, with loaded ads appended
 * through the handler. Tapping a question opens a detail screen for a result, and the answers it
 * returns are copied back into the tapped item.
 */
package com.daltaria.xiaoxin.service.ask;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.AdsInfo;
import com.daltaria.xiaoxin.model.MoreDailyInfoData;
import com.daltaria.xiaoxin.model.NewAllAnswerData;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.model.NewRewardAnswerData.QuetionDataBean;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.RewardAnswerAdapter;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.GlideImageLoader;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAnswerFragment extends LazyLoadBaseFragment implements View.OnClickListener, AskAndAnswerActivity.SelectInfoFromPopListener, RewardAnswerAdapter.MyClickListener {

    /**
     * Page name reported to the analytics agent, with the page start in onResume and the page end
     * in onPause.
     */
    private final String mPageName = "RewardAnswerFragment";

    private View view;
    private CustomListView listview;
    View header;
    private View footer;
    /**
     * Set true once onCreateView has built the view and wired the adapter; lazyLoad does nothing
     * before that.
     */
    private boolean isPrepared;


    private RelativeLayout rl_moreDailInfos;


    /**
     * Base path for the question list endpoint used by getDataFromServer.
     */
    private String murl = Global.BoBoApi + "v1/";
    private ImageButton btn_answer;
    /**
     * Untyped on purpose because it holds both QuetionDataBean items and ad data objects; the
     * adapter gets this same instance, so every change is followed by notifyDataSetChanged.
     */
    private List dataList = new ArrayList<>();
    /**
     * Once true, lazyLoad returns early, so the banner and ad setup happen only once per fragment
     * instance.
     */
    private boolean mHasLoadedOnce = false;
    private String uid = "";
    private String token = "";
    /**
     * Creation time of the last question in the most recent non-empty load-more page; a load-more
     * request uses it as its cursor when the list's last item is not a question.
     */
    private String time;

    private List<View> views = new ArrayList<>();

    // 轮播图数据源
    private List<AdsInfo> infos = new ArrayList<>();
    /**
     * Replaced by the parsed response in getAdsDate; only its first three daily items end up in
     * the banner.
     */
    ArrayList<MoreDailyInfoData.GroupBean> groupBeanArrayListdata = new ArrayList<>();

    private Banner main_banner;
    private ImageView nodata;

    private NewRewardAnswerData data;
    /**
     * State code sent as "state" in every question request; getSelectInfoFromPop replaces it with
     * the chosen filter.
     */
    public String type = "1010011";
    private RewardAnswerAdapter rewardAnswerAdapter;
    private NativeMediaAD mADManager;
    private List<NativeMediaADData> mADs;
    /**
     * Toggled by parseData after each non-empty load-more page: when true an ad request is made
     * and the flag drops to false, otherwise it goes back to true.
     */
    private boolean loadAD = true;
    /**
     * Created without an explicit looper, so it runs on the thread that constructs the fragment;
     * the ad callback posts here so ads are added to dataList on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Ads are appended only when the list already holds at least 20 items and
                    // loadAD is false. For example, after the first load-more the list has 10 + 10
                    // = 20 questions and loadAD has just been cleared, so the ads are added; with
                    // fewer items they are dropped.
                    if (dataList.size() >= 20 && !loadAD) {
                        dataList.addAll((Collection) msg.obj);
                        rewardAnswerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // Credentials are read once here and sent as request headers on every banner and question
        // call.
        uid = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.juzi.exiaoxin.hasItemDelete");

        ((AskAndAnswerActivity) getActivity()).setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so the adapter, header and listeners are set up only on the
        // first call; later calls reuse the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ask, container, false);

            initView(view);

            // The adapter gets dataList itself, so parseData, the handler and onActivityResult all
            // change what is shown by mutating this list.
            rewardAnswerAdapter = new RewardAnswerAdapter(dataList, getActivity(), listview);
            rewardAnswerAdapter.setListener(this);

            listview.setAdapter(rewardAnswerAdapter);
            listview.setEmptyView(View.inflate(getActivity(), R.layout.nodata, null));

            initListener();

            isPrepared = true;

            // lazyLoad also checks isVisible, so this call only loads data if the fragment is
            // already on screen.
            lazyLoad();
        }
        // A cached view may still be attached to the container it was first added to, and a view
        // can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Fetches daily-info groups with an empty beginTime and turns up to three of their items into
     * banner entries; if none are found, the header is removed from the list.
     */
    private void getAdsDate() {
        boolean isNetConnect = NetworkUtils.isNetworkAvailable(getActivity());
        if (isNetConnect) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("AccessToken", token);
            map.put("Uid", uid);

            JSONObject content = new JSONObject();
            try {
                content.put("beginTime", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllDailyInfo", map, null, content.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MoreDailyInfoData moreDailyInfoData = gson.fromJson(result, MoreDailyInfoData.class);
                    groupBeanArrayListdata = moreDailyInfoData.getData();

                    List<String> images = new ArrayList<>();
                    List<String> titles = new ArrayList<>();


                    // The label lets the inner break stop both loops once the third banner item
                    // has been taken.
                    out:
                    for (int i = 0; i < groupBeanArrayListdata.size(); i++) {

                        for (int j = 0; j < groupBeanArrayListdata.get(i).getDailyList().size(); j++) {
                            AdsInfo content = new AdsInfo();
                            content.content = groupBeanArrayListdata.get(i).getDailyList().get(j).getS_title2();
                            content.html = groupBeanArrayListdata.get(i).getDailyList().get(j).getS_url();
                            content.tag = groupBeanArrayListdata.get(i).getDailyList().get(j).getS_title();
                            content.url = Global.baseURL + groupBeanArrayListdata.get(i).getDailyList().get(j).getS_picUrl();
                            content.url_small = Global.baseURL + groupBeanArrayListdata.get(i).getDailyList().get(j).getS_picUrl2();
                            content.id = groupBeanArrayListdata.get(i).getDailyList().get(j).getP_id();

                            // Checked before adding, so infos never exceeds three. For example,
                            // groups holding 2 and 4 items give both items of the first group and
                            // the first item of the second, then the loops stop.
                            if (infos.size() >= 3) {
                                break out;
                            }

                            //小于等于3条轮播图展示
                            images.add(content.url);
                            titles.add(content.tag);
                            infos.add(content);
                        }
                    }

                    // With no banner items the whole header, including the more-daily-infos row,
                    // is taken out of the list.
                    if (infos.isEmpty()) {
                        listview.removeHeaderView(header);
                    } else {
                        //将轮播图展示
                        main_banner.setImages(images)
                                .setBannerTitles(titles)
                                .setBannerStyle(5)
                                .setBannerAnimation(DepthPageTransformer.class)
                                .setIndicatorGravity(7)
                                .setDelayTime(3000)
                                .setImageLoader(new GlideImageLoader())
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        // canOpen is cleared before the detail screen opens, so
                                        // more taps do nothing until something sets it true again.
                                        if (canOpen) {
                                            canOpen = false;
                                            Bundle bundle = new Bundle();
                                            AdsInfo info = infos.get(position);
                                            bundle.putString("newsCode", info.newsCode);
                                            bundle.putString("url", info.html);
                                            bundle.putString("picurl", info.url_small);
                                            bundle.putString("title", info.tag);
                                            // The description falls back to the title when the
                                            // item has no content text.
                                            bundle.putString("desc", CommonTools.isEmpty(info.content) ? info.tag : info.content);
                                            bundle.putString("comeFrom", "rebao");
                                            bundle.putBoolean("isShowTrueTitle", true);
                                            CommonTools.startActivity(getActivity(), DetailNewsActivity.class, bundle);

                                            functionName.add("问答日报");

                                        }
                                    }
                                }).start();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getActivity(), R.string.fail_to_request);
                    // Re-enabled on failure so a later banner tap can open the detail screen.
                    canOpen = true;
                    afterLoadingData();
                }

                @Override
                public void onFinished() {
                    // Ends the pull-refresh state and removes a pending footer after every banner
                    // request, whatever its outcome.
                    afterLoadingData();
                }
            });
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
            afterLoadingData();
        }
    }

    @Override
    protected void lazyLoad() {
        // All three must hold: the view is built, the fragment is visible, and nothing has been
        // loaded yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        getAdsDate();
        initNativeVideoAD();
        // Set after both requests have started, so later visibility changes don't repeat them.
        mHasLoadedOnce = true;
    }

    /**
     * Starts downloading the video of each video ad in the latest batch ahead of display; other
     * ads are skipped.
     */
    private void preLoadVideo() {
        if (mADs ==null || mADs.isEmpty()) {
            return;
        }
        for (int i = 0; i < mADs.size(); i++) {
            NativeMediaADData ad = mADs.get(i);
            if (ad.isVideoAD()) {
                ad.preLoadVideo();
            }
        }
    }

    @Override
    public void stateUpdate() {
        // Null before onCreateView has run; ends any refresh in progress.
        if (listview != null) {
            listview.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        if (rewardAnswerAdapter != null) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(mPageName); //统计页面
        if (rewardAnswerAdapter != null) {
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // main_banner is null until the header is inflated. Autoplay starts here and stops in
        // onPause.
        if (main_banner != null)
            main_banner.startAutoPlay();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        if (rewardAnswerAdapter != null) {
        }

        if (main_banner != null)
            main_banner.stopAutoPlay();
        super.onPause();
    }


    private void initView(View view) {
        listview = (CustomListView) view.findViewById(R.id.listview);

        // Inflated with no parent because ListView supplies its own layout params for headers; it
        // is added before setAdapter is called in onCreateView.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_onlineschool_homepage_header, null);
        rl_moreDailInfos = (RelativeLayout) header.findViewById(R.id.rl_moreDailInfos);
        main_banner = (Banner) header.findViewById(R.id.main_banner);
        listview.addHeaderView(header);

        btn_answer = ((ImageButton) view.findViewById(R.id.btn_answer));
        btn_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AnswerActivity.class);
                startActivityForResult(intent, 400);
            }
        });
        nodata = ((ImageView) view.findViewById(R.id.nodata));
    }

    /**
     * Gates the load-more footer and requests: parseData clears it when a page has fewer than 10
     * items or none, and a successful refresh or filter change sets it again.
     */
    private boolean canLoad = true;

    /**
     * 1：切换筛选
     * 2：下拉刷新
     * 3：上拉加载
     *
     * @param loadType
     */
    public void getDataFromServer(final int loadType, final boolean isMore) {
        boolean isNetConnect = NetworkUtils.isNetworkAvailable(getActivity());
        if (isNetConnect) {
            JSONObject obj = new JSONObject();
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            try {

                switch (loadType) {
                    case 1:
                        obj.put("start", "0");
                        obj.put("limit", "10");
                        obj.put("state", type);
                        break;
                    case 2:
                        obj.put("start", "0");
                        obj.put("limit", "10");
                        obj.put("state", type);
                        break;
                    case 3:
                        obj.put("start", "0");
                        obj.put("limit", "10");
                        // The last item may be an ad rather than a question, so its creation time
                        // is used only when it is a question with a question body; otherwise the
                        // stored time is used, and if that is null no cursor is sent.
                        if (dataList.get(dataList.size() - 1) instanceof QuetionDataBean
                                && ((QuetionDataBean) dataList.get(dataList.size() - 1)).getQuestion() != null) {
                            obj.put("time", ((QuetionDataBean) dataList.get(dataList.size() - 1)).getQuestion().getS_create_time());
                        } else if (time != null) {
                            obj.put("time", time);
                        }
                        obj.put("state", type);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(murl + "getAllQueInfo", map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {

                        // A null body keeps the list as it is and only shows a toast.
                        if (result != null) {
                            parseData(result, isMore);
                        } else {
                            CommonTools.showToast(getActivity().getApplicationContext(), "没有最新的数据了");
                        }

                        // After a filter change or refresh the list restarts from its first page,
                        // so load-more is allowed again.
                        if (loadType == 1) {
                            //刷新可以上拉加载了
                            canLoad = true;
                        }

                        if (loadType == 2) {
                            canLoad = true;
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    // Only a failed filter change re-enables load-more; other failures leave
                    // canLoad as it was.
                    if (loadType == 1) {
                        canLoad = true;
                    }
                    if (getActivity() != null) {
                        CommonTools.showToast(getActivity().getApplicationContext(), R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {
                    // Runs after every question request, so both the refresh header and the
                    // load-more footer are reset whatever the outcome.
                    listview.onRefreshComplete();
                    if (listview.isFootLoading) {
                        listview.removeFooterView(footer);
                        listview.onFootLoadingComplete();
                    }
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            // Offline, the same cleanup as onFinished runs, so the list doesn't stay stuck in a
            // refreshing or foot-loading state.
            listview.onRefreshComplete();
            if (listview.isFootLoading) {
                listview.removeFooterView(footer);
                listview.onFootLoadingComplete();
            }
            CommonTools.showToast(getActivity(), R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * 解析数据
     *
     * @param result
     */
    private void parseData(String result, boolean isMore) {
        Gson gson = new Gson();
        data = gson.fromJson(result, NewRewardAnswerData.class);
        if (!isMore) {
            if (data != null) {
                List<NewRewardAnswerData.QuetionDataBean> list = data.getData();
                if (list != null && !list.isEmpty()) {
                    if (dataList != null) {
                        dataList.clear();
                    }
                    // The list was just cleared, so inserting at index 0 is the same as appending.
                    dataList.addAll(0, list);

                    rewardAnswerAdapter.notifyDataSetChanged();
                    nodata.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    listview.setSelection(0);

                } else {
                    if (dataList != null) {
                        dataList.clear();
                    }
                    // A fresh bean is added instead of leaving the list empty, so after this
                    // dataList holds exactly one item.
                    dataList.add(new QuetionDataBean());
                    rewardAnswerAdapter.notifyDataSetChanged();

                    nodata.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (data != null) {
                List<QuetionDataBean> ques = data.getData();
                if (!ques.isEmpty()) {
                    // Stored as the cursor for the next load-more request when the list ends in an
                    // ad.
                    time = ques.get(ques.size() - 1).getQuestion().getS_create_time();
                    dataList.addAll(ques);
                    rewardAnswerAdapter.notifyDataSetChanged();
                    // A short page means there is nothing more: for example, 7 items make canLoad
                    // false, so the footer is no longer added; exactly 10 keeps it true.
                    if (ques.size() < 10) {
                        canLoad = false;
                    } else {
                        canLoad = true;
                    }
                    // On the first non-empty load-more page, one ad is requested and the flag is
                    // cleared; the next page sets it again, so requests happen on the first,
                    // third, fifth and later odd pages.
                    if(loadAD){
                        loadAD();
                        loadAD = false;
                    }else {
                        loadAD = true;
                    }
                } else {
                    canLoad = false;
                }
            } else {
                canLoad = false;
            }
        }
    }

    private void initListener() {
        rl_moreDailInfos.setOnClickListener(this);
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // A refresh is requested only when the list is scrolled to the top; otherwise the
                // refresh state is ended at once.
                if (listview.getFirstVisiblePosition() == 0) {
                    getDataFromServer(2, false);
                } else {
                    listview.onRefreshComplete();
                }
            }
        });

        // A single footer view is inflated once and then added and removed on each load-more.
        footer = View.inflate(getActivity(), R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // When there is nothing more to load, the foot-loading state ends without showing
                // the footer.
                if (canLoad) {
                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    getDataFromServer(3, true);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from myClick; only a result code of 100 from the detail screen
        // updates the item.
        if (resultCode == 100 && requestCode == 100) {
            int state = data.getIntExtra("state", 0);
            String totalNumber = data.getStringExtra("totalnumber");
            int myanswernumber = data.getIntExtra("myanswernumber", 0);
            ArrayList<NewAllAnswerData.AnswerData.AnswersBean> commonlists = (ArrayList<NewAllAnswerData.AnswerData.AnswersBean>) data.getSerializableExtra("commonlist");
            if (commonlists != null) {
                showLog("commonlists" + commonlists.size());
                // The position stored by myClick is used as an index into dataList, and the item
                // there is cast to QuetionDataBean.
                if (currentClickPosition != -1) {
                    QuetionDataBean quetionDataBean = (QuetionDataBean) dataList.get(currentClickPosition);
                    quetionDataBean.getQuestion().setTotleCommentNum(totalNumber);
                    quetionDataBean.getQuestion().setS_state(state);
                    // Integer.valueOf throws on a null or non-numeric count. For example, a total
                    // of "5" gives a next-comment count of "2"; at 3 or fewer the old value stays.
                    if (Integer.valueOf(totalNumber) > 3) {
                        quetionDataBean.setNextCommentNum(String.valueOf(Integer.valueOf(totalNumber) - 3));
                    }
                    quetionDataBean.getQuestion().setAnswerNum(String.valueOf(myanswernumber));

                    // The item's answers are replaced by copies built field by field from the
                    // answer type the detail screen returns.
                    quetionDataBean.getAnswerList().clear();
                    for (int i = 0; i < commonlists.size(); i++) {
                        QuetionDataBean.AnswerListBean everyAnswer = new QuetionDataBean.AnswerListBean();
                        everyAnswer.setF_question_id(commonlists.get(i).getF_question_id());
                        everyAnswer.setP_id(commonlists.get(i).getP_id());
                        everyAnswer.setS_content(commonlists.get(i).getS_content());
                        everyAnswer.setS_create_time(commonlists.get(i).getS_create_time());
                        everyAnswer.setS_creator(commonlists.get(i).getS_creator());
                        everyAnswer.setS_pic(commonlists.get(i).getS_pic());
                        everyAnswer.setS_state(commonlists.get(i).getS_state());
                        everyAnswer.setS_update_time(commonlists.get(i).getS_update_time());
                        everyAnswer.setS_updator(commonlists.get(i).getS_updator());
                        everyAnswer.setUserId(commonlists.get(i).getUserId());
                        everyAnswer.setUserImg(commonlists.get(i).getUserImg());
                        everyAnswer.setUserName(commonlists.get(i).getUserName());
                        everyAnswer.setF_target_user_id(commonlists.get(i).getF_target_user_id());
                        everyAnswer.setF_target_user_name(commonlists.get(i).getF_target_user_name());
                        quetionDataBean.getAnswerList().add(everyAnswer);
                    }
                    rewardAnswerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_moreDailInfos:
                startActivity(new Intent(getActivity(), MoreDailyInfosActivity.class));
                break;
        }
    }

    @Override
    public void getSelectInfoFromPop(String name) {
        // The chosen filter becomes the state code for this and every later request.
        type = name;
        canLoad = true;
        listview.setSelection(0);
        // The loading dialog shown here is dismissed by cancelDialog in the request callbacks or
        // in the offline branch.
        DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
        getDataFromServer(1, false);
    }

    /**
     * -1 means no question has been tapped yet; in that case onActivityResult skips the update.
     */
    int currentClickPosition = -1;

    @Override
    public void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean questionBean, int position) {
        currentClickPosition = position;
        Intent intent = new Intent(getActivity(), DetailQuestionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", questionBean);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * Ends the refresh state and, when exactly one footer is attached, removes it and ends foot
     * loading.
     */
    private void afterLoadingData() {
        listview.onRefreshComplete();
        if (listview.getFooterViewsCount() == 1) {
            listview.removeFooterView(footer);
            listview.onFootLoadingComplete();
        }
    }


    //广告
    //加载原生视频广告
    private void initNativeVideoAD() {
        // onADLoaded keeps the batch in mADs, hands it to the handler so it is appended to the
        // list, and starts preloading its videos; an empty batch is ignored.
        NativeMediaAD.NativeMediaADListener listener = new NativeMediaAD.NativeMediaADListener() {
            @Override
            public void onADLoaded(List<NativeMediaADData> ads) {
                if (ads.size() > 0) {
                    mADs = ads;
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message message=Message.obtain();
                    message.obj=ads;
                    message.what=1;
                    handler.sendMessage(message);
                    preLoadVideo();
                }
            }

            @Override
            public void onADError(NativeMediaADData adData, int errorCode) {

            }

            @Override
            public void onADVideoLoaded(NativeMediaADData adData) {

            }

            @Override
            public void onADExposure(NativeMediaADData nativeMediaADData) {

            }

            @Override
            public void onADClicked(NativeMediaADData nativeMediaADData) {

            }

            @Override
            public void onADStatusChanged(NativeMediaADData ad) {    // 视频广告状态改变
                if (rewardAnswerAdapter != null && ad != null) {
                    rewardAnswerAdapter.updateDownloadingItem(ad);
                }
            }

            @Override
            public void onNoAD(int errorCode) {

            }

        };
        // Only the manager is created here; no ad is requested until loadAD runs.
        mADManager = new NativeMediaAD(getActivity(), "YOUR_APP_ID", "YOUR_POS_ID", listener);
    }

    /**
     * load 方法将会一次性请求 count 个广告数据。在回调接口 onADLoaded 中，返回广告数据
     * 不调用 load 方法，不会请求广告
     */
    private void loadAD() {
        if (mADManager != null) {
            try {
                mADManager.loadAD(1);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
