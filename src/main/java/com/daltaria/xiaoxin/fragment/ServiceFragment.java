/*
 * Shows the service screen: a draggable grid of function tiles, an ad banner that falls back to a
 * static image, three fixed entry panels, and a top bar whose right button depends on the user's
 * role. Tile data comes from ServiceItemManager as two lists, appsList for the tiles shown and
 * otherAppList for the rest. Red dots are driven by a comma-separated counter string in
 * UserPreference, which initData reads and updateNewFuctionNum / updateNewFuctionNum1 rewrite.
 * ServiceBroadcast, registered in onCreate and unregistered in onDestroy, lets other screens
 * change dots, the banner, the panel and the top bar. findView must run before any receiver or
 * lifecycle path that touches appsList or userAdapter, because initData creates both.
 */
package com.daltaria.xiaoxin.fragment;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.config.PushConfig;
import com.daltaria.xiaoxin.cricle.CircleMainActivity;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.manager.CityListManager;
import com.daltaria.xiaoxin.manager.ClassDynamicInfoManager;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.ServiceItemManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.AdsInfo;
import com.daltaria.xiaoxin.model.ClassDynInfo;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.News;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.myself.mall.ScoreMallActivity;
import com.daltaria.xiaoxin.service.adapter.DragAdapter;
import com.daltaria.xiaoxin.service.ask.AskAndAnswerActivity;
import com.daltaria.xiaoxin.service.heavencourse.AllCourseActivity;
import com.daltaria.xiaoxin.service.main.AntiLostActivity;
import com.daltaria.xiaoxin.service.main.MenuActivity;
import com.daltaria.xiaoxin.service.main.MoreActivity;
import com.daltaria.xiaoxin.service.nearbyedu.NearbyEduActivity;
import com.daltaria.xiaoxin.service.newopenpay.ConsumptionDetailActivity;
import com.daltaria.xiaoxin.service.online.BabyOnlineWatchActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolActivity;
import com.daltaria.xiaoxin.service.paymentdetails.PayBillNofityActivity;
import com.daltaria.xiaoxin.service.reportsafety.ClassSafetyActivity;
import com.daltaria.xiaoxin.service.reportsafety.NewReportSafetyActivity;
import com.daltaria.xiaoxin.service.serviceschool.AttendanceActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassHomeworkActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassInfoActivity;
import com.daltaria.xiaoxin.service.serviceschool.ESchoolActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassDynamicActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassInfoActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishHomeworkActivity;
import com.daltaria.xiaoxin.service.serviceschool.SchoolNewsActivity;
import com.daltaria.xiaoxin.service.serviceschool.ScoreReportActivity;
import com.daltaria.xiaoxin.service.topedu.TopEduActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.ACache;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.GlideImageLoader;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.DragGrid;
import com.daltaria.xiaoxin.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import lorlerex.com.statistics.manager.StatisticsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the fixed panels and popup rows through onClick, and clicks on grid tiles
 * through onItemClick. Most navigation paths first check the inherited canOpen latch and set it to
 * false, so a quick second tap does nothing until the latch is reset.
 */
public class ServiceFragment extends LazyLoadBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String mPageName = "ServiceFragment";
    private DragGrid dragGrid;
    /**
     * Set to 1 in onItemClick when any tile in appsList is marked selected and the tapped position
     * is not in ignorePosition; while it is 1, the tap opens nothing unless dragGrid.change is 1.
     */
    public int falg_one = 0;
    private DragAdapter userAdapter;
    private PopupWindow popupWindow;
    private View topbar;
    private RelativeLayout online_layout;
    private RelativeLayout surround_edu_layout;
    private RelativeLayout ask_answer_layout;
    private ImageView banner;
    private ImageView ask_news_icon;
    private Banner main_banner;
    private ArrayList<ServiceItem> appsList;
    private ArrayList<ServiceItem> otherAppList;
    /**
     * Only -1 and 4 are ever assigned here; 4 is set just before ClassDynamicActivity opens, and
     * onResume rechecks the class-dynamics red dot while the value is 4 or -1.
     */
    private int flag = -1;
    private List<ClassDynInfo> classDynInfoList;
    private User user;

    private TopBarBuilder topBarBuilder;
    private MyHandler handler;
    private ServiceBroadcast broadcast = null;
    /**
     * Grid positions 5 and 6, passed to dragGrid; in onItemClick a tap on these positions skips
     * the selected-tile scan, so they can still open while another tile is selected.
     */
    private int[] ignorePosition = {5, 6};
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult; the same
     * number 20 is used separately as the activity request code for the ask-and-answer screen.
     */
    private final int ACCESS_FINE_LOCATION = 20;
    private MyScrollView scrollview;
    /**
     * Cleared in onFinished of the first ads request whatever its outcome; until then onResume and
     * onHiddenChanged do not refetch an empty banner, so they cannot start a second request while
     * the first is pending.
     */
    private boolean isFirst = true;
    /**
     * Request code for the camera permission, used by the scan button and the popup scan row, and
     * matched in onRequestPermissionsResult.
     */
    private final int SDK_PERMISSION_REQUEST = 127;


    /**
     * Left empty; this fragment loads its data from onViewCreated through findView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void stateUpdate() {

    }

    /**
     * Receives the app-internal actions registered in onCreate and branches on the action string;
     * each branch touches only the views, adapter, cache or preferences that action concerns.
     */
    class ServiceBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Locks on the receiver instance, so deliveries to this receiver that overlap run one
            // after another.
            synchronized (this) {
                // Leaves the delete state of any selected tile.
                if (intent.getAction().equals("com.juzi.exiaoxin.cleardeleteicon")) {
                    clearDeleteIcon();
                } else if (intent.getAction().equals("com.juzi.exiaoxin.shownewinfo")) {
                    // Single-function notice: the id is turned into a tile name by getType, and
                    // the dot is placed on the tile holding that name.
                    String functionId = intent.getStringExtra("functionId");
                    if (!CommonTools.isEmpty(functionId)) {

                        // getType gives "" for ids it does not map, e.g. "12"; that case falls to
                        // the else-if below, which shows the ask-and-answer dot directly.
                        String type = getType(functionId);
                        if (!CommonTools.isEmpty(type)) {
                        // A match in appsList shows the dot on that tile and stores isHasNew = 1
                        // in the cached row matched by item ID and uid, so the dot persists after
                        // a reload.
                        for (ServiceItem serviceItem : appsList
                                ) {
                            if (serviceItem.getAppName().equals(type)) {
                                if (userAdapter != null)
                                    userAdapter.showNewsIcon(type);
                                ContentValues cv = new ContentValues();
                                cv.put("isHasNew", 1);
                                ServiceItemManager.getInstance(getActivity()).updateCache(cv, "ID = ? and userId = ?", new String[]{serviceItem.getId() + "", uid});
                                break;
                            }
                        }
                        // This loop runs even after a match above; an item found in otherAppList
                        // has no tile of its own, so its dot is shown on the "more" tile while the
                        // item itself is flagged in memory and in the cache.
                        for (ServiceItem serviceItem : otherAppList) {
                            if (serviceItem.getAppName().equals(type)) {
                                if (userAdapter != null)
                                    userAdapter.showNewsIcon(getString(R.string.more));
                                ContentValues cv = new ContentValues();
                                serviceItem.setIsHasNew(1);
                                cv.put("isHasNew", 1);
                                ServiceItemManager.getInstance(getActivity()).updateCache(cv, "ID = ? and userId = ?", new String[]{serviceItem.getId() + "", uid});
                                break;
                            }
                        }

                            }else if(functionId.equals("12")){
                            // The ask-and-answer panel is not a grid tile, so its dot is a
                            // separate ImageView.
                            ask_news_icon.setVisibility(View.VISIBLE);//展示
                        }
                    }
                    // Batch form: a comma-separated list of function ids handled in one pass and
                    // stored with a single cache update.
                    String functionIds = intent.getStringExtra("functionIds");
                    if (!TextUtils.isEmpty(functionIds)) {
                        String[] strings = functionIds.split(",");
                        // Every slot starts at -1 and only the first index slots are filled with
                        // matched item IDs; for "5,99" the ids become [school news item ID, -1]
                        // because 99 has no name in getType.
                        int[] ids = new int[strings.length];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = -1;
                        }
                        int index = 0;
                        for (int j = 0; j < strings.length; j++) {
                            // The strings array is reused: each entry becomes its tile name, or ""
                            // when unmapped, and is later replaced by "more" when the item lives
                            // in otherAppList, so showNewsIcon receives names of tiles that are on
                            // screen.
                            strings[j] = getType(strings[j]);
                            if (TextUtils.isEmpty(strings[j])) {
                                continue;
                            }
                            boolean isFind = false;
                            for (ServiceItem serviceItem : appsList) {
                                if (serviceItem.getAppName().equals(strings[j])) {
                                    ids[index++] = serviceItem.getId();
                                    isFind = true;
                                    break;
                                }
                            }
                            if (!isFind) {
                                for (ServiceItem serviceItem : otherAppList) {
                                    if (serviceItem.getAppName().equals(strings[j])) {
                                        ids[index++] = serviceItem.getId();
                                        strings[j] = getString(R.string.more);
                                        break;
                                    }
                                }
                            }
                        }
                        // Writes isHasNew for all matched IDs at once; the -1 slots left in ids
                        // match no item found above.
                        ServiceItemManager.getInstance(getActivity()).updateCache(ids, uid);
                        if (userAdapter != null)
                            userAdapter.showNewsIcon(strings);
                    }

                } else if (intent.getAction().equals("com.juzi.exiaoxin.xx_id")) {
                    // Autoplay stops before the reload so the old images do not keep cycling while
                    // the new request runs.
                    if (main_banner != null) {
                        main_banner.stopAutoPlay();
                    }
                    getAdsDate();
                } else if (intent.getAction().equals("com.juzi.exiaoxin.allred")) {
                    if (userAdapter != null) {
                        userAdapter.hideAllNewsIcon();
                    }
                } else if (intent.getAction().equals("com.juzi.exiaoxin.updatepanel")) {
                    // Reloads both channel lists from the manager; skipped until the adapter, the
                    // user and uid exist.
                    if (userAdapter != null && user != null && !TextUtils.isEmpty(uid))
                        userAdapter.setData(ServiceItemManager.getInstance(getActivity()).getUserChannel(user), ServiceItemManager.getInstance(getActivity()).getOtherChannel(user));
                } else if (intent.getAction().equals("com.juzi.exiaoxin.service")) {
                    showLog("intent.getAction().equals(Global.SERVICE)");
                    // Dropping the cached class list makes the next getChildData read it again.
                    // The user type is then recomputed from the class lists for "1" and "2", and
                    // the top-bar button is rebuilt for the new role.
                    userInfoList = null;
                    CommonTools.setType(getActivity(), ClazzListManager.getInstance(getActivity()).getAllClazzList(uid, "1"), ClazzListManager.getInstance(getActivity()).getAllClazzList(uid, "2"));
                    int type = UserPreference.getInstance(getActivity()).getType();
                    int openType = UserPreference.getInstance(getActivity()).getOpenType();
                    // Same role rule as findView: type 2 or 3, or openType 2, gets the publish
                    // popup; every other user gets the scan button.
                    if (type == 2 || type == 3 || openType == 2) {
                        if (topBarBuilder != null)
                            topBarBuilder.setRightImageClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    showPopupWindow();
                                    clearDeleteIcon();
                                }
                            }).setRightImageBackgroundRes(R.mipmap.service_add);

                    } else {
                        if (topBarBuilder != null)
                            topBarBuilder.setRightImageBackgroundRes(R.mipmap.sao_img_small)
                                    .setRightImageClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    CaptureActivity.class);
                                            intent.putExtra("wherefrom", "ServiceFragment");
                                            startActivity(intent);
                                            clearDeleteIcon();
                                        }
                                    });
                    }
                    // When a classId extra is present, other screens are told through
                    // clicknewinfo, the class-dynamics dot is hidden, and flag returns to -1.
                    if (!CommonTools.isEmpty(intent.getStringExtra("classId"))) {
                        Intent CLICKNEWINFO = new Intent("com.juzi.exiaoxin.clicknewinfo");
                        getActivity().sendBroadcast(CLICKNEWINFO);
                        if (userAdapter != null)
                            userAdapter.hideNewsIcon(getString(R.string.class_dynamics));
                        flag = -1;
                    }

                }else if(intent.getAction().equals("com.juzi.exiaoxin.hidecirclenew")){
                    // The circle dot is backed by a cached list stored under uid + "circle": an
                    // empty list zeroes counter index 10 and hides the dot, a non-empty one sets
                    // index 10 to 1 and shows it, and a missing entry changes nothing.
                    ArrayList<String> hasRedLists = (ArrayList<String>) ACache.get(getActivity()).getAsObject(uid + "circle");
                    if (hasRedLists != null){
                        if (hasRedLists.size() == 0) {
                            updateNewFuctionNum(10);
                            userAdapter.hideNewsIcon(getString(R.string.circle));
                            flag = -1;
                        }else{
                            userAdapter.showNewsIcon(getString(R.string.circle));
                            updateNewFuctionNum1(10);
                        }
                    }
                }else if (intent.getAction().equals("com.daltaria.xiaoxin.cancel_main_new")) {
                    // position carries indexes into the counter string to zero, and serviceName
                    // carries the tile whose dot to hide; without the array nothing changes.
                    int[] position = intent.getIntArrayExtra("position");
                    if (position != null) {
                        updateNewFuctionNum(position);
                        userAdapter.hideNewsIcon(intent.getStringExtra("serviceName"));
                    }
                } else if (intent.getAction().equals("com.daltaria.xiaoxin.askAnswerBackToServicePage")){
                    // Reuses the ask-and-answer result path to refresh that panel's dot; data is
                    // null, which that path never reads.
                    onActivityResult(20,30,null);
                }
            }
        }
    }


    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ServiceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        showLog(mPageName + " onCreate");
        // Registers the host activity with AppManager.
        AppManager.getInstance().addActivity(getActivity());

        // The receiver is registered against the host activity once per fragment instance and
        // unregistered in onDestroy with the same object.
        if (broadcast == null) {
            broadcast = new ServiceBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.juzi.exiaoxin.shownewinfo");
            filter.addAction("com.juzi.exiaoxin.cleardeleteicon");
            filter.addAction("com.juzi.exiaoxin.allred");
            filter.addAction("com.juzi.exiaoxin.xx_id");
            filter.addAction("com.juzi.exiaoxin.updatepanel");
            filter.addAction("com.juzi.exiaoxin.service");
            filter.addAction("com.daltaria.xiaoxin.cancel_main_new");
            filter.addAction("com.daltaria.xiaoxin.askAnswerBackToServicePage");
            getActivity().registerReceiver(broadcast, filter);
        }

        // Grid refreshes go through this handler, which drops messages once the activity is gone
        // or finishing; what 0 is sent by clearDeleteIcon.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing())
                    return;
                switch (msg.what) {
                    case 0:
                        userAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.service_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        findView(view);
    }

    /**
     * Builds the top bar and grid, then starts loading; initData must come after the dragGrid
     * lookup because it sets the adapter on that grid, and the item listener is attached after the
     * adapter exists.
     */
    public void findView(View v) {
        // The left title opens ScoreMallActivity and also leaves any tile delete state.
        topBarBuilder = new TopBarBuilder(v.findViewById(R.id.top_relative)).setTitle(getString(R.string.service)).setLeftTitle("领" + getString(R.string.ebill)).setLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(
                        getActivity(),
                        ScoreMallActivity.class);
                startActivity(intent);
                clearDeleteIcon();
            }
        });
        int type = UserPreference.getInstance(getActivity()).getType();
        int openType = UserPreference.getInstance(getActivity()).getOpenType();
        // Teachers (type 2 or 3, or openType 2) get the add icon that opens the publish popup;
        // everyone else gets the scan icon.
        if (type == 2 || type == 3 || openType == 2) {
            topBarBuilder.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow();
                    clearDeleteIcon();
                }
            }).setRightImageBackgroundRes(R.mipmap.service_add);

        } else {
            topBarBuilder.setRightImageBackgroundRes(R.mipmap.sao_img_small)
                    .setRightImageClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When checkPermission returns false the scanner starts at once;
                            // otherwise the answer comes back in onRequestPermissionsResult under
                            // SDK_PERMISSION_REQUEST, which calls callCamera on grant.
                            if (!CommonTools.checkPermission(getActivity(), ServiceFragment.this, new String[]{Manifest.permission.CAMERA}, SDK_PERMISSION_REQUEST)) {
                                callCamera();
                                clearDeleteIcon();
                            }
                        }
                    });
        }
        topbar = topBarBuilder.build();
        dragGrid = (DragGrid) v.findViewById(R.id.serviceGridView);
        // Positions 5 and 6 get special handling in the grid and in onItemClick.
        dragGrid.setIgnorePosition(ignorePosition);
        dragGrid.setIsServiceFragment(true);
        online_layout = (RelativeLayout) v.findViewById(R.id.online_layout);//在线课堂
        ask_answer_layout = (RelativeLayout) v.findViewById(R.id.ask_answer_layout);//问答社区
        surround_edu_layout = (RelativeLayout) v.findViewById(R.id.surround_edu_layout);//周边教育
        ask_news_icon = (ImageView) v.findViewById(R.id.ask_news_icon);//问答社区红点提示
        main_banner = (Banner) v.findViewById(R.id.main_banner);
        banner = (ImageView) v.findViewById(R.id.banner);

        online_layout.setOnClickListener(this);
        ask_answer_layout.setOnClickListener(this);
        surround_edu_layout.setOnClickListener(this);
        scrollview = (MyScrollView) v.findViewById(R.id.scrollview);
        getAdsDate();
        initData();
        dragGrid.setOnItemClickListener(this);
        // Loads the city table in the background when it is still empty.
        getHttpCityList();
    }

    /**
     * Clears the selected state of the first selected tile and stops there, so one call clears at
     * most one tile. The grid refreshes through message 0 only when something changed. appsList
     * must already be loaded by initData.
     */
    private void clearDeleteIcon() {
        boolean flag = false;
        for (int i = 0; i < appsList.size(); i++) {
            if (appsList.get(i).selected) {
                appsList.get(i).selected = false;
                flag = true;
                break;
            }
        }
        if (flag) {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Posts the user's school ids to the ads endpoint and shows a sliding banner when ads come
     * back; an empty reply, an empty list, a parse error, a request error or no network all show
     * the static banner image instead.
     */
    public void getAdsDate() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String url = Global.UrlApi + "api/v2/schools/searchads";
            // The uid and token read here go into the Uid and AccessToken request headers.
            String uid = UserPreference.getInstance(getActivity()).getUid();
            String token = UserPreference.getInstance(getActivity()).getToken();
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            JSONObject obj = new JSONObject();
            // Removes later duplicates by classId; the inner loop walks backwards so removing
            // index j does not shift entries still to be checked. For classIds [A, B, A], i = 0
            // finds A at index 2 and removes it, leaving [A, B].
            ArrayList<Clazz> clazzs = ClazzListManager.getInstance(getActivity()).getAllClazzList(uid, "1");
            for (int i = 0; i < clazzs.size() - 1; i++) {
                for (int j = clazzs.size() - 1; j > i; j--) {
                    if (clazzs.get(j).classId.equals(clazzs.get(i).classId)) {
                        clazzs.remove(j);
                    }
                }
            }
            try {
                obj = new JSONObject();
                JSONArray locationArr = new JSONArray();
                for (int i = 0; i < clazzs.size(); i++) {
                    // Only schoolId is sent, so two different classes of the same school put the
                    // same school id in the array twice.
                    locationArr.put(clazzs.get(i).schoolId);

                }

                // The request body is {"schoolIds": [...]}; if building it throws, the object so
                // far is sent as is.
                obj.put("schoolIds", locationArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    showLog("getAdsDate==" + result);
                    try {
                        if (CommonTools.isEmpty(result)) {
                            banner.setVisibility(View.VISIBLE);
                            main_banner.setVisibility(View.GONE);
                            return;
                        }
                        ArrayList<News> list = JsonUtil.getAdsJson(result);
                        if (list.isEmpty()) {
                            banner.setVisibility(View.VISIBLE);
                            main_banner.setVisibility(View.GONE);
                        } else {
                            banner.setVisibility(View.GONE);
                            main_banner.setVisibility(View.VISIBLE);
                            List<String> strings = new ArrayList<>();
                            final List<AdsInfo> infos = new ArrayList<>();
                            for (News news : list) {
                                AdsInfo info = new AdsInfo();
                                // The banner shows the large image: "/small" in picUrl2 is swapped
                                // for "/normal" and baseURL is prefixed, so "a/small/p.jpg"
                                // becomes baseURL + "a/normal/p.jpg"; the small URL is kept in
                                // url_small.
                                info.url = Global.baseURL + news.picUrl2.replace("/small", "/normal");
                                info.url_small = Global.baseURL + news.picUrl2;
                                info.html = news.url;
                                info.content = news.newsTitle;
                                info.newsCode = news.newsCode;
                                info.desc = news.desc;
                                infos.add(info);
                                strings.add(info.url);
                            }
                            // Images rotate every 3000 ms with a depth page transition and are
                            // loaded by GlideImageLoader.
                            main_banner.setImages(strings)
                                    .setImageLoader(new GlideImageLoader())
                                    .setBannerAnimation(DepthPageTransformer.class)
                                    .setDelayTime(3000)
                                    .setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            // infos and strings are filled in the same order, so
                                            // the clicked banner position indexes the matching ad.
                                            AdsInfo info = infos.get(position);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("newsCode", info.newsCode);
                                            bundle.putString("url", info.html);
                                            bundle.putString("picurl", info.url);
                                            bundle.putString("title", info.content);
                                            // An empty description falls back to the ad title for
                                            // the detail page.
                                            bundle.putString("desc", CommonTools.isEmpty(info.desc) ? info.content : info.desc);
                                            bundle.putString("banner", "banner");
                                            bundle.putBoolean("isShowTrueTitle", true);
                                            CommonTools.startActivity(getActivity(), DetailNewsActivity.class, bundle);
                                            clearDeleteIcon();
                                            // Adds a label with the ad position to functionName,
                                            // which onHiddenChanged hands to the statistics
                                            // manager.
                                            functionName.add("首页广告" + position);
                                        }
                                    })
                                    .start();
                        }


                    } catch (Exception e) {
                        // Any exception while parsing or binding shows the static image instead of
                        // a half-built banner.
                        banner.setVisibility(View.VISIBLE);
                        main_banner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    banner.setVisibility(View.VISIBLE);
                    main_banner.setVisibility(View.GONE);
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the later refetch checks in onResume and
                    // onHiddenChanged become active either way.
                    isFirst = false;
                }
            });
        } else {
            banner.setVisibility(View.VISIBLE);
            main_banner.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the user and both channel lists, checks them, copies red-dot counters onto each item,
     * stores the result back and binds the grid adapter.
     */
    private void initData() {

        user = UserInfoManager.getInstance(EXXApplication.getInstance()).getSingleUser(uid, uid, "1");
        appsList = ServiceItemManager.getInstance(getActivity()).getUserChannel(user);
        otherAppList = ServiceItemManager.getInstance(getActivity()).getOtherChannel(user);
        boolean flag = false;
        // The lists are kept only when at most 18 tiles are shown, both lists together hold
        // exactly 18 items, and all names are unique; e.g. 12 + 6 unique items pass, while 12 + 7
        // or 18 with one repeated name make the cache for uid be deleted and reloaded.
        if (appsList.size() <= 18 && appsList.size() + otherAppList.size() == 18 && judgeRepeat(appsList, otherAppList))
            flag = true;
        if (!flag) {
            ServiceItemManager.getInstance(getActivity()).deleteAllChannel(uid);
            appsList = ServiceItemManager.getInstance(getActivity())
                    .getUserChannel(user);
            otherAppList = ServiceItemManager.getInstance(getActivity())
                    .getOtherChannel(user);
        }
        // Counter indexes read below: 0 school news, 1 and 2 info, 3 homework, 4 class dynamics, 5
        // attendance, 6 and 8 the ask panel, 7 safety report, 9 payment, 10 circle, 11 course.
        String[] functionId = UserPreference.getInstance(getActivity()).getFunctionId().split(",");
        showLog(TextUtils.join(",", functionId));
        // Index 8 is read, so at least nine entries are required before the ask-panel dot is
        // checked.
        if(functionId.length>8){
            if(Integer.parseInt(functionId[6])+Integer.parseInt(functionId[8])>0){
                ask_news_icon.setVisibility(View.VISIBLE);//展示
            }
        }
        int isMoreIsHasNew = 0;
        // A counter string too short or holding a non-number throws, and the catch stops both
        // loops; items already handled keep their new values and the rest keep what the manager
        // loaded. For example, with only ten entries, a circle item reading index 10 ends the
        // pass.
        try {
            for (ServiceItem item : appsList) {
                if (item.getAppName().equals(getString(R.string.school_news))) {
                    item.setIsHasNew(Integer.parseInt(functionId[0]));
                } else if (item.getAppName().equals(getString(R.string.totalinfo))) {
                    item.setIsHasNew(Integer.parseInt(functionId[1]) + Integer.parseInt(functionId[2]));
                } else if (item.getAppName().equals(getString(R.string.class_homework))) {
                    item.setIsHasNew(Integer.parseInt(functionId[3]));
                } else if (item.getAppName().equals(getString(R.string.class_dynamics))) {
                    item.setIsHasNew(Integer.parseInt(functionId[4]));
                } else if (item.getAppName().equals(getString(R.string.attendance))) {
                    item.setIsHasNew(Integer.parseInt(functionId[5]));
                } else if (item.getAppName().equals(getString(R.string.report_safety))) {
                    item.setIsHasNew(Integer.parseInt(functionId[7]));
                } else if (item.getAppName().equals(getString(R.string.payment))) {
                    item.setIsHasNew(Integer.parseInt(functionId[9]));
                } else if(item.getAppName().equals(getString(R.string.circle))) {
                    item.setIsHasNew(Integer.parseInt(functionId[10]));
                } else if (item.getAppName().equals(getString(R.string.heaven_course))) {
                    item.setIsHasNew(Integer.parseInt(functionId[11]));
                } else {
                    // Tiles with no counter lose any dot they had.
                    item.setIsHasNew(0);
                }
            }
            for (ServiceItem item : otherAppList) {
                if (item.getAppName().equals(getString(R.string.school_news))) {
                    item.setIsHasNew(Integer.parseInt(functionId[0]));
                } else if (item.getAppName().equals(getString(R.string.totalinfo))) {
                    item.setIsHasNew(Integer.parseInt(functionId[1]) + Integer.parseInt(functionId[2]));
                } else if (item.getAppName().equals(getString(R.string.class_homework))) {
                    item.setIsHasNew(Integer.parseInt(functionId[3]));
                } else if (item.getAppName().equals(getString(R.string.class_dynamics))) {
                    item.setIsHasNew(Integer.parseInt(functionId[4]));
                } else if (item.getAppName().equals(getString(R.string.attendance))) {
                    item.setIsHasNew(Integer.parseInt(functionId[5]));
                } else if (item.getAppName().equals(getString(R.string.report_safety))) {
                    item.setIsHasNew(Integer.parseInt(functionId[7]));
                } else if (item.getAppName().equals(getString(R.string.payment))) {
                    item.setIsHasNew(Integer.parseInt(functionId[9]));
                } else if(item.getAppName().equals(getString(R.string.circle))) {
                    item.setIsHasNew(Integer.parseInt(functionId[10]));
                } else if (item.getAppName().equals(getString(R.string.heaven_course))) {
                    item.setIsHasNew(Integer.parseInt(functionId[11]));
                }  else {
                    item.setIsHasNew(0);
                }
                // Sums the counters of all items not shown as tiles.
                isMoreIsHasNew += item.getIsHasNew();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isMoreIsHasNew > 0) {
            // Any counter on an item in otherAppList puts a dot on the last tile of appsList
            // instead.
            appsList.get(appsList.size() - 1).setIsHasNew(1);
        }

        // Stores the checked and flagged lists for uid before the adapter is built from them.
        ServiceItemManager.getInstance(getActivity()).deleteAndInsertData(appsList, otherAppList, uid);
        userAdapter = new DragAdapter(getActivity(), appsList, otherAppList);
        dragGrid.setAdapter(userAdapter);
    }

    /**
     * Users in the city ZHUMADIAN_ID or the district DONGNING_ID get a web page in
     * DetailNewsActivity, without sharing; the city check wins when both match. Everyone else
     * opens TopEduActivity.
     */
    private void changeCenterClickEvent(User user) {
        if (user.cityId.equals(ServiceItemManager.ZHUMADIAN_ID) || user.districtId.equals(ServiceItemManager.DONGNING_ID)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", user.cityId.equals(ServiceItemManager.ZHUMADIAN_ID) ? Global.ZHUMADIANURL : Global.DONGNINGURL);
            bundle.putString("title", "三结合教育平台");
            bundle.putBoolean("isShowTrueTitle", true);
            bundle.putBoolean("isShare", false);
            CommonTools.startActivity(getActivity(), DetailNewsActivity.class, bundle);
        } else {
            Intent intent6 = new Intent(getActivity(), TopEduActivity.class);
            startActivity(intent6);
        }
    }

    /**
     * Returns true only when no app name repeats across both lists: the map is keyed by name, so a
     * duplicate collapses into one entry. For 18 items with one name used twice the map holds 17,
     * and the result is false. Any exception also gives false.
     */
    public boolean judgeRepeat(ArrayList<ServiceItem> appsList, ArrayList<ServiceItem> otherAppList) {
        boolean flag = false;
        try {

            ArrayMap<String, String> map = new ArrayMap<String, String>(20);
            ArrayList<ServiceItem> list = new ArrayList<>();
            list.addAll(appsList);
            list.addAll(otherAppList);
            for (ServiceItem serviceItem :
                    list) {
                map.put(serviceItem.getAppName(), serviceItem.getAppName());
            }
            if (map.size() == appsList.size() + otherAppList.size()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Sets the given counter indexes to "0" and keeps the rest, then tells other screens through
     * clicknewinfo. "1,2,3" with index 1 becomes "1,0,3,"; the trailing comma is dropped again by
     * split on the next read, and indexes past the end change nothing.
     */
    private void updateNewFuctionNum(int... functionId) {
        String[] fid = UserPreference.getInstance(getActivity()).getFunctionId().split(",");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < fid.length; i++) {
            if (CommonTools.containInt(functionId, i)) {
                stringBuffer.append("0,");
            } else {
                stringBuffer.append(fid[i] + ",");
            }
        }
        UserPreference.getInstance(getActivity()).storeFunctionId(stringBuffer.toString());
        Intent intent = new Intent("com.juzi.exiaoxin.clicknewinfo");
        getActivity().sendBroadcast(intent);
    }
    /**
     * Same rebuild as updateNewFuctionNum but writes "1" at a single index; "0,0,0" with index 2
     * becomes "0,0,1,".
     */
    private void updateNewFuctionNum1(int functionId) {
        String[] fid = UserPreference.getInstance(getActivity()).getFunctionId().split(",");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < fid.length; i++) {
            if (i == functionId) {
                stringBuffer.append("1,");
            } else {
                stringBuffer.append(fid[i] + ",");
            }
        }
        UserPreference.getInstance(getActivity()).storeFunctionId(stringBuffer.toString());
        Intent intent = new Intent("com.juzi.exiaoxin.clicknewinfo");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Shared handler for the three fixed panels and the four popup rows; role is read again on
     * each click so it reflects the latest preference.
     */
    @Override
    public void onClick(View v) {
        int type = UserPreference.getInstance(getActivity()).getType();
        int openType = UserPreference.getInstance(getActivity()).getOpenType();
        switch (v.getId()) {

            // Publish rows check the teacher rule again and close the popup whether or not
            // anything opened.
            case R.id.publish_homework://发布作业
                if (type == 2 || type == 3 || openType == 2) {
                    Intent intent3 = new Intent(getActivity(), PublishHomeworkActivity.class);
                    startActivity(intent3);
                } else {
                    CommonTools.showToast(getActivity(), "只有教师能发布作业");
                }
                popupWindow.dismiss();
                break;
            case R.id.online_layout:
                // The latch is cleared before starting the activity, so a second tap before it is
                // reset does nothing.
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(getActivity(), OnlineSchoolActivity.class);
                    startActivity(intent);
                    clearDeleteIcon();
                }
                break;
            case R.id.ask_answer_layout:
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(getActivity(), AskAndAnswerActivity.class);
                    // Request code 20 together with result code 30 is what onActivityResult treats
                    // as the ask screen returning; its notification is cancelled at the same time.
                    startActivityForResult(intent,20);
                    NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    mManager.cancel(PushConfig.ASK_AND_ANSWER_NOTIFICATIONID);
                    clearDeleteIcon();
                }
                break;
            case R.id.surround_edu_layout:
                if (canOpen) {
                    canOpen = false;
                    // With location already allowed the nearby screen opens now; otherwise it
                    // opens from onRequestPermissionsResult on grant.
                    if (!CommonTools.checkPermission(getActivity(), ServiceFragment.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION)) {
                        Intent intent = new Intent(getActivity(), NearbyEduActivity.class);
                        startActivity(intent);
                        clearDeleteIcon();
                    }
                }
                break;
            case R.id.publish_notice://发布通知
                if (type == 2 || type == 3 || openType == 2) {
                    Intent intent4 = new Intent(getActivity(), PublishClassInfoActivity.class);
                    startActivity(intent4);
                } else {
                    CommonTools.showToast(getActivity(), "只有教师能发布通知");
                }
                popupWindow.dismiss();
                break;
            case R.id.publish_dt://发布动态
                if (type == 2 || type == 3 || openType == 2) {
                    Intent intent5 = new Intent(getActivity(), PublishClassDynamicActivity.class);
                    startActivity(intent5);
                } else {
                    CommonTools.showToast(getActivity(), "只有教师能发布动态");
                }
                popupWindow.dismiss();
                break;
            case R.id.sao://扫一扫
                // The popup closes only when the scanner starts right away; if permission has to
                // be asked first it stays open.
                if (!CommonTools.checkPermission(getActivity(), ServiceFragment.this, new String[]{Manifest.permission.CAMERA}, SDK_PERMISSION_REQUEST)) {
                    callCamera();
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows at most one dialog at a time; its button closes the dialog and opens this app's system
     * details settings page so the user can grant the permission there. Exceptions are printed and
     * ignored.
     */
    public void showUpdateDialog(final Context context, String tip) {
        try {
            if(!CustomSureDialog.getInstance().isAlertDialog()){
                CustomSureDialog.getInstance().createAlertDialog(context, tip, "知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomSureDialog.getInstance().cancelAlertDialog();
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The popup is built on first use and reused afterwards; its four rows route to onClick. A
     * background drawable with focus and outside touch set lets a tap outside close it.
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.service_popwindow, null);
            RelativeLayout publish_homework = (RelativeLayout) view.findViewById(R.id.publish_homework);
            RelativeLayout publish_notice = (RelativeLayout) view.findViewById(R.id.publish_notice);
            RelativeLayout publish_dt = (RelativeLayout) view.findViewById(R.id.publish_dt);
            RelativeLayout sao = (RelativeLayout) view.findViewById(R.id.sao);
            publish_homework.setOnClickListener(this);
            publish_notice.setOnClickListener(this);
            publish_dt.setOnClickListener(this);
            sao.setOnClickListener(this);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // Shifts the popup right by the absolute difference between the top bar width and the
        // popup's width value, then redraws it in place.
        popupWindow.showAsDropDown(topbar, Math.abs(topbar.getWidth() - popupWindow.getWidth()), 0);
        popupWindow.update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recomputes the ask-panel dot from counters 6 and 8: shown when their sum is above 0,
        // hidden otherwise, and left alone when the string has fewer than nine entries.
        if (requestCode == 20 && resultCode == 30) {
            String[] functionId = UserPreference.getInstance(getActivity()).getFunctionId().split(",");
            if(functionId.length>8){
                if(Integer.parseInt(functionId[6])+Integer.parseInt(functionId[8])>0){
                    ask_news_icon.setVisibility(View.VISIBLE);//展示
                }else{
                    ask_news_icon.setVisibility(View.GONE);//隐藏
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Parses the bundled areasjson.txt asset into the city list on a pool thread, only when
     * CityListManager reports it empty, so the main thread does not wait for it.
     */
    private void getHttpCityList() {
        if (CityListManager.getInstance(getActivity()).isEmpty()) {
            ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    JsonUtil.getAreaMap(JsonUtil.getFileContentfromAssets(getActivity(), "areasjson.txt"), getActivity(), false, false);
                }
            });

        }

    }

    /**
     * Ends analytics for this page and stops the banner and any grid animation while the fragment
     * is not visible.
     */
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        if (main_banner != null) {
            main_banner.stopAutoPlay();
        }
        if (dragGrid != null)
            dragGrid.stopWhenHidden();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (main_banner != null) {
            main_banner.startAutoPlay();
        }
    }

    /**
     * Rechecks the class-dynamics dot (counter 4) from ClassDynamicInfoManager and the circle dot
     * (counter 10) from the cache, so returning from those screens updates both. userAdapter must
     * already exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (flag == 4 || flag == -1) {
            classDynInfoList = ClassDynamicInfoManager.getInstance(getActivity()).getList(uid);
            // An empty list clears counter 4 and hides the dot; any remaining entry sets it to 1
            // and shows the dot.
            if (classDynInfoList.size() == 0) {
                updateNewFuctionNum(4);
                userAdapter.hideNewsIcon(getString(R.string.class_dynamics));
                flag = -1;
            } else {
                userAdapter.showNewsIcon(getString(R.string.class_dynamics));
                updateNewFuctionNum1(4);
            }
        }
        ArrayList<String> hasRedLists = (ArrayList<String>) ACache.get(getActivity()).getAsObject(uid + "circle");
        if (hasRedLists != null){
            if (hasRedLists.size() == 0) {
                updateNewFuctionNum(10);
                userAdapter.hideNewsIcon(getString(R.string.circle));
                flag = -1;
            }else{
                userAdapter.showNewsIcon(getString(R.string.circle));
                updateNewFuctionNum1(10);
            }
        }

        MobclickAgent.onPageStart(mPageName);

        // Refetches ads only when the banner is visible yet has no images and the first request
        // has finished.
        if (main_banner != null && main_banner.getVisibility() == View.VISIBLE && main_banner.getCount() == 0 && !isFirst) {
            getAdsDate();
        }



    }

    /**
     * Used when this fragment is shown or hidden among sibling fragments instead of being paused,
     * so it mirrors onPause and onResume: banner and grid stop or restart, and statistics pause or
     * start when Global.CANSTATISTIC is set.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //相当于Fragment的onPause
            if (Global.CANSTATISTIC) {
                hideflag = true;
                // Hands the collected functionName entries to the statistics manager when the page
                // is hidden.
                StatisticsManager.onPagerPause(Utils.getContext(), mPageName, functionName);
            }
            if (main_banner != null) {
                main_banner.stopAutoPlay();
            }
            if (dragGrid != null)
                dragGrid.stopWhenHidden();
        } else {
            //相当于Fragment的onResume
            if (Global.CANSTATISTIC) {
                hideflag = false;
                StatisticsManager.onPagerStart(TAG);
            }
            if (main_banner != null) {
                main_banner.startAutoPlay();
            }

            if (main_banner != null && main_banner.getVisibility() == View.VISIBLE && main_banner.getCount() == 0 && !isFirst) {
                getAdsDate();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves edit mode on the grid, then removes the receiver registered in onCreate; dragGrid
        // must have been set by findView.
        dragGrid.stopEditMode();
        if (broadcast != null)
            getActivity().unregisterReceiver(broadcast);
    }

    /**
     * Opens the tapped tile's screen, chosen by its app name rather than its position. Paths that
     * do not open a screen, such as role toasts, edit state or a position past appsList, set
     * canOpen back to true.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (canOpen) {
            canOpen = false;
            if (position < appsList.size()) {
                falg_one = 0;
                // Looks for any selected tile unless the tap is on an ignored position.
                if (!CommonTools.containValue(ignorePosition, position)) {
                    for (int i = 0; i < appsList.size(); i++) {
                        if (appsList.get(i).selected) {
                            falg_one = 1;
                            break;
                        }
                    }
                }
                ServiceItem serviceItem = appsList.get(position);
                // Opens when dragGrid.change is 1, or when no tile is selected and
                // dragGrid.changeOne is not 1. For example, with a tile selected at position 2 and
                // change 0, the tap only resets the latch.
                if (dragGrid.change == 1 || (!(falg_one == 1 || dragGrid.changeOne == 1))) {
                    if (serviceItem.getAppName().equals(getString(R.string.school_news))) {
                        Intent intent1 = new Intent(getActivity(), SchoolNewsActivity.class);
                        startActivity(intent1);
                        // Counter 0 is cleared and the push notification cancelled as the news
                        // screen opens; the tile dot is hidden only if it had one.
                        updateNewFuctionNum(0);
                        if (serviceItem.getIsHasNew() > 0)
                            userAdapter.hideNewsIcon(serviceItem.getAppName());
                        NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mManager.cancel(PushConfig.EXUENEWS_NOTIFICATIONID);
                    } else if (serviceItem.getAppName().equals(getString(R.string.e_school))) {

                        int type = UserPreference.getInstance(getActivity()).getType();
                        // Type 0 users who own neither a school nor a class get a toast instead of
                        // the e-school screen.
                        if (type == 0 && !UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") && !UserPreference.getInstance(getActivity()).getClassOwner().equals("1")) {
                            canOpen = true;
                            CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                        } else {
                            Intent intent1 = new Intent(getActivity(), ESchoolActivity.class);
                            startActivity(intent1);
                        }
                    } else if (serviceItem.getAppName().equals(getString(R.string.totalinfo))) {
                        int type = UserPreference.getInstance(getActivity()).getType();
                        int openType = UserPreference.getInstance(getActivity()).getOpenType();
                        // Type 0 with openType 0 is blocked, and the owner flags choose which
                        // toast appears; counters 1 and 2 are cleared whether or not the screen
                        // opened.
                        if (type == 0 && openType == 0) {
                            canOpen = true;

                            if ((UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") || UserPreference.getInstance(getActivity()).getClassOwner().equals("1"))) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else {
                                CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                            }
                        } else {
                            Intent intent1 = new Intent(getActivity(), ClassInfoActivity.class);
                            startActivity(intent1);
                        }
                        updateNewFuctionNum(1, 2);
                        if (serviceItem.getIsHasNew() > 0)
                            userAdapter.hideNewsIcon(serviceItem.getAppName());
                        NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mManager.cancel(PushConfig.NOTIFICATION_NITIFICATIONID);
                    } else if (serviceItem.getAppName().equals(getString(R.string.class_homework))) {
                        int type = UserPreference.getInstance(getActivity()).getType();
                        int openType = UserPreference.getInstance(getActivity()).getOpenType();
                        // Homework opens for types 1 to 3 or any openType other than 0; blocked
                        // users see the owner, type 4 or guest message in that order.
                        if (type == 1 || type == 2 || type == 3 || openType != 0) {
                            Intent intent1 = new Intent(getActivity(), ClassHomeworkActivity.class);
                            startActivity(intent1);
                        } else {
                            canOpen = true;
                            if ((UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") || UserPreference.getInstance(getActivity()).getClassOwner().equals("1"))) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else {
                                if (type == 4) {
                                    CommonTools.showToast(getActivity(), "您还没有开通班级权限");
                                } else {
                                    CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                                }
                            }

                        }
                        updateNewFuctionNum(3);
                        if (serviceItem.getIsHasNew() > 0)
                            userAdapter.hideNewsIcon(serviceItem.getAppName());
                        NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mManager.cancel(PushConfig.HOMEWORK_NITIFICATIONID);
                    } else if (serviceItem.getAppName().equals(getString(R.string.top_edu_left)) || serviceItem.getAppName().equals(getString(R.string.top_edu_right))) {
                        // Both top-edu names go to the same city-based choice in
                        // changeCenterClickEvent.
                        changeCenterClickEvent(user);
                    } else if (serviceItem.getAppName().equals(getString(R.string.score_report))) {
                        int type = UserPreference.getInstance(getActivity()).getType();
                        // Score report opens for types 1 and 3 only; the school-owner toast is
                        // checked before the type 2, type 4 or class-owner one.
                        if (type == 1 || type == 3) {
                            Intent intent1 = new Intent(getActivity(), ScoreReportActivity.class);
                            startActivity(intent1);
                        } else {
                            canOpen = true;
                            if (UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1")) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else if (type == 2 || type == 4 || UserPreference.getInstance(getActivity()).getClassOwner().equals("1")) {
                                CommonTools.showToast(getActivity(), "您还没有孩子信息，不能查看此功能");
                            } else {
                                CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                            }
                        }
                    } else if (serviceItem.getAppName().equals(getString(R.string.childLost))) {
                        Intent intent1 = new Intent(getActivity(), AntiLostActivity.class);
                        startActivity(intent1);
                    } else if (serviceItem.getAppName().equals(getString(R.string.attendance))) {
                        int type = UserPreference.getInstance(getActivity()).getType();
                        // Attendance opens for any type other than 0; counter 5 and its
                        // notification are cleared either way.
                        if (type != 0) {
                            Intent intent1 = new Intent(getActivity(), AttendanceActivity.class);
                            startActivity(intent1);
                        } else {
                            canOpen = true;
                            if ((UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") || UserPreference.getInstance(getActivity()).getClassOwner().equals("1"))) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else {
                                CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                            }
                        }

                        updateNewFuctionNum(5);
                        if (serviceItem.getIsHasNew() > 0)
                            userAdapter.hideNewsIcon(serviceItem.getAppName());
                        NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mManager.cancel(PushConfig.ATTENDANCE_NOTIFICATIONID);
                    } else if (serviceItem.getAppName().equals(getString(R.string.class_dynamics))) {
                        int type = UserPreference.getInstance(getActivity()).getType();
                        int openType = UserPreference.getInstance(getActivity()).getOpenType();
                        // Types 0 and 4 with openType 0 are blocked. Counter 4 is not cleared
                        // here; flag = 4 makes onResume recheck the class-dynamics list when the
                        // user comes back.
                        if ((type == 0 || type == 4) && openType == 0) {
                            canOpen = true;
                            if ((UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") || UserPreference.getInstance(getActivity()).getClassOwner().equals("1"))) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else {
                                if (type == 4) {
                                    CommonTools.showToast(getActivity(), "您还没有开通班级权限");
                                } else {
                                    CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                                }
                            }
                        } else {
                            Intent intent1 = new Intent(getActivity(), ClassDynamicActivity.class);
                            flag = 4;
                            startActivity(intent1);
                        }
                        NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mManager.cancel(PushConfig.CLASSDYNAMIC_NITIFICATIONID);
                    } else if (serviceItem.getAppName().equals(getString(R.string.more))) {
                        showLog(serviceItem.getAppName());
                        Intent intent = new Intent(getActivity(), MoreActivity.class);
                        startActivity(intent);
                    } else if (serviceItem.getAppName().equals(getString(R.string.report_safety))) {
                        int type = UserPreference.getInstance(getActivity()).getType();
                        // Types 1 and 3 open the report screen and type 2 the class safety screen;
                        // counter 7 and its notification are cleared only when one of them opens.
                        if (type==3||type==1) {
                            Intent intent1 = new Intent(getActivity(), NewReportSafetyActivity.class);
                            startActivity(intent1);
                            updateNewFuctionNum(7);
                            if (serviceItem.getIsHasNew() > 0)
                                userAdapter.hideNewsIcon(serviceItem.getAppName());
                            NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            mManager.cancel(PushConfig.REPORTSAFETY_NOTIFICATIONID);
                        } else if(type==2){
                            Intent intent1 = new Intent(getActivity(), ClassSafetyActivity.class);
                            startActivity(intent1);
                            updateNewFuctionNum(7);
                            if (serviceItem.getIsHasNew() > 0)
                                userAdapter.hideNewsIcon(serviceItem.getAppName());
                            NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            mManager.cancel(PushConfig.REPORTSAFETY_NOTIFICATIONID);
                        }else {
                            canOpen = true;
                            if ((UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") || UserPreference.getInstance(getActivity()).getClassOwner().equals("1"))) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else {
                                if (type == 4) {
                                    CommonTools.showToast(getActivity(), "您还没有开通班级权限");
                                } else {
                                    CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                                }
                            }
                        }
                    } else if (serviceItem.getAppName().equals(getString(R.string.babywatch))) {

                        int type = UserPreference.getInstance(getActivity()).getType();
                        String isSchoolOwner = UserPreference.getInstance(getActivity()).getSchoolOwner();
                        String isClassOwner = UserPreference.getInstance(getActivity()).getClassOwner();
                        // Types 0 and 4 without school or class ownership are blocked; every other
                        // user opens the live watch screen.
                        if ((type == 0 || type == 4) && !isSchoolOwner.equals("1") && !isClassOwner.equals("1")) {
                            canOpen = true;
                            if (type == 4) {
                                CommonTools.showToast(getActivity(), "您还没有开通班级权限");
                            } else {
                                CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), BabyOnlineWatchActivity.class);
                            startActivity(intent);
                        }
                    } else if (serviceItem.getAppName().equals(getString(R.string.payment))) {


                        int type = UserPreference.getInstance(getActivity()).getType();
                        // Payment opens for types 1 and 3; counter 9, the dot and the notification
                        // are cleared whether or not it opened.
                        if (type == 1 || type == 3) {
                            Intent paybill = new Intent(getActivity(), PayBillNofityActivity.class);
                            startActivity(paybill);
                        } else {
                            canOpen = true;
                            if (UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1")) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else if (type == 2 || type == 4 || UserPreference.getInstance(getActivity()).getClassOwner().equals("1")) {
                                CommonTools.showToast(getActivity(), "您还没有孩子信息，不能查看此功能");
                            } else {
                                CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                            }
                        }
                        updateNewFuctionNum(9);
                        if (serviceItem.getIsHasNew() > 0)
                            userAdapter.hideNewsIcon(serviceItem.getAppName());
                        NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mManager.cancel(PushConfig.PAY_NOTIFICATIONID);
                    } else if (serviceItem.getAppName().equals(getString(R.string.menu))) {


                        int type = UserPreference.getInstance(getActivity()).getType();
                        // The menu opens for types 1 to 3, and the tap is recorded in functionName
                        // for statistics.
                        if (type == 1 || type == 2 || type == 3) {
                            Intent intent = new Intent(getActivity(), MenuActivity.class);
                            startActivity(intent);
                        } else {
                            canOpen = true;
                            if ((UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") || UserPreference.getInstance(getActivity()).getClassOwner().equals("1"))) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else {
                                if (type == 4) {
                                    CommonTools.showToast(getActivity(), "您还没有开通班级权限");
                                } else {
                                    CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                                }
                            }
                        }
                        functionName.add(serviceItem.getAppName());
                    } else if (serviceItem.getAppName().equals(getString(R.string.circle))) {
                        Intent intent = new Intent(getActivity(), CircleMainActivity.class);
                        startActivity(intent);
                    }else if (serviceItem.getAppName().equals(getString(R.string.one_card))) {
                        // For types 1 and 3, getChildData counts children: any child with a card
                        // and an academic code opens the detail screen; cards without codes give
                        // one toast, and no cards give another.
                        int type = UserPreference.getInstance(getActivity()).getType();
                        if (type == 1 || type == 3) {
                            getChildData();
                            if(academicCodes>0){
                                Intent intent = new Intent(getActivity(), ConsumptionDetailActivity.class);
                                startActivity(intent);
                            }else if(noAcademicCodes>0){
                                canOpen = true;
                                CommonTools.showToast(getActivity(), "绑卡尚未完成，暂不能查看");
                            }else{
                                canOpen = true;
                                CommonTools.showToast(getActivity(), "您的孩子还没有绑定一卡通,不能查看此功能");
                            }
                        } else {
                            canOpen = true;
                            if (type == 2 || type == 4 || UserPreference.getInstance(getActivity()).getClassOwner().equals("1")) {
                                CommonTools.showToast(getActivity(), "您还没有孩子信息，不能查看此功能");
                            } else if (UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1")) {
                                CommonTools.showToast(getActivity(), "该功能暂未开放");
                            } else {
                                CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                            }
                        }
                    }   else if (serviceItem.getAppName().equals(getString(R.string.heaven_course))) {
                        int type = UserPreference.getInstance(getActivity()).getType();
                        // Only type 0 users owning neither a school nor a class are blocked;
                        // counter 11 is cleared either way.
                        if ((type == 0 ) && !UserPreference.getInstance(getActivity()).getSchoolOwner().equals("1") && !UserPreference.getInstance(getActivity()).getClassOwner().equals("1")) {
                            canOpen = true;
                            CommonTools.showToast(getActivity(), "您的身份是游客，暂不支持此功能");
                        } else {
                            Intent intent = new Intent(getActivity(), AllCourseActivity.class);
                            startActivity(intent);
                        }
                        updateNewFuctionNum(11);
                        if (serviceItem.getIsHasNew() > 0)
                            userAdapter.hideNewsIcon(serviceItem.getAppName());

                    }
                } else {
                    // A tap while the grid is in its edit state only resets the latch.
                    canOpen = true;
                }
            } else {
                // Positions at or past appsList.size() hold no shown tile, so the tap just resets
                // the latch.
                canOpen = true;
            }
        }

    }


    /**
     * On grant, the action that asked for the permission is resumed; on denial, the settings
     * dialog explains which permission is needed. Any exception is ignored, including an empty
     * grantResults array from an interrupted request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case ACCESS_FINE_LOCATION:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getActivity(), NearbyEduActivity.class);
                        startActivity(intent);
                        clearDeleteIcon();
                    } else {
                        if(!CustomSureDialog.getInstance().isAlertDialog()){
                            showUpdateDialog(getActivity(), getString(R.string.open_locatioin));
                        }
                    }
                    break;
                case SDK_PERMISSION_REQUEST:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callCamera();
                    } else {
                        if(!CustomSureDialog.getInstance().isAlertDialog()){
                            showUpdateDialog(getActivity(), getString(R.string.open_camera));
                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries to open the default camera to test whether one is usable; a failed open leaves c null.
     */
    public static android.hardware.Camera getCameraInstance(){
        android.hardware.Camera c = null;
        try {
            c = android.hardware.Camera.open();
        } catch (Exception e){
            //Camera is not available (in use or does not exist)
        }
        return c;
    }

    /**
     * The probe camera is released at once so the scanner activity can open it; the wherefrom
     * extra tells CaptureActivity which screen started it.
     */
    public void callCamera() {

        android.hardware.Camera c = getCameraInstance();
        if (c != null) {
            c.release();
            Intent getImageByCamera = new Intent(getActivity(),
                    CaptureActivity.class);
            getImageByCamera.putExtra("wherefrom", "ServiceFragment");
            startActivity(getImageByCamera);
        } else {
            CommonTools.showToast(getActivity(), "亲，请检查摄像头是否存在或是否损坏");
        }

    }

    private String capturePath = null;


    /**
     * Maps push function ids to tile names: "6" and "9" both give the info tile, "4" gives a fixed
     * literal name, and any unlisted id, such as "12", gives "".
     */
    private String getType(String functionId) {
        return "4".equals(functionId) ? "e学广告" : "5".equals(functionId) ? getString(R.string.school_news) : "6".equals(functionId) ? getString(R.string.totalinfo) : "7".equals(functionId) ? getString(R.string.clazz_group) : "8".equals(functionId) ? getString(R.string.class_homework) : "9".equals(functionId) ? getString(R.string.totalinfo) : "10".equals(functionId) ? getString(R.string.class_dynamics) : "3".equals(functionId) ? getString(R.string.attendance) : "19".equals(functionId) ? getString(R.string.report_safety) : "20".equals(functionId) ? getString(R.string.payment) : "21".equals(functionId)? getString(R.string.circle) :"22".equals(functionId)? getString(R.string.heaven_course):"";
    }
    /**
     * Class list cached by getChildData and cleared by the service broadcast so the next read is
     * fresh; the two counters are that method's output.
     */
    private ArrayList<Clazz> userInfoList;
    private int academicCodes = 0,noAcademicCodes = 0;
    /**
     * Counts children with a card number, split by whether they also have an academic code;
     * entries without a card are skipped. For [card + code, card only, no card] the counts are 1
     * and 1. Both counters are reset first, so repeat calls do not accumulate.
     */
    private void getChildData() {
        if(userInfoList == null)
            userInfoList = ClazzListManager.getInstance(getActivity()).getAllClazzList(uid, "1");

        academicCodes = 0;noAcademicCodes = 0;
        for(int i = 0;i<userInfoList.size();i++){
            if(!CommonTools.isEmpty(userInfoList.get(i).cardNumber)){
                if(!CommonTools.isEmpty(userInfoList.get(i).academicCode)){
                    academicCodes ++;
                }else{
                    noAcademicCodes ++;
                }
            }

        }
    }
}
