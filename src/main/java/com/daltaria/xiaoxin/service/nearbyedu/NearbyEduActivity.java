/*
 * Shows a paged list of nearby tutoring institutions or teachers, filtered by city area, grade and
 * subject and sorted by a chosen field. A single AMap location fix sets the coordinates, city and
 * header layout. The grade and subject catalogue is then fetched once, and that fetch starts the
 * first list request. Every later tab, filter, search or city change reloads through
 * getNearbyEduData with start reset to 0, while reaching the footer appends the next page. The
 * filter state lives in fields that each request reads, three popups built on demand edit it, and
 * results from the search, city picker and detail screens return through onActivityResult.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.manager.CityListManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Area;
import com.daltaria.xiaoxin.model.Courses;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.adapter.NearbyEduPopupListViewAddressAdapter;
import com.daltaria.xiaoxin.service.adapter.NearbyEduPopupListViewSortAdapter;
import com.daltaria.xiaoxin.service.adapter.NearbyEduPopupListViewSubjectAdapter;
import com.daltaria.xiaoxin.service.adapter.NearbyEduTeacherListAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边教育页面
 */
public class NearbyEduActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    /**
     * Page name reported to Umeng page statistics in onResume and onPause.
     */
    private final String mPageName = "NearbyEduActivity";
    private TopBarBuilder topBarBuilder;
    private LinearLayout set_setting_black;
    private Button teacher;
    private Button organization;
    private LinearLayout search;
    private ImageView location;
    private LinearLayout distance_ll;
    private LinearLayout subject_ll;
    private LinearLayout choose_city;
    private LinearLayout location_city;
    private PopupWindow addressPopup;
    private PopupWindow subjectPopup;
    private PopupWindow sortPopup;
    private LinearLayout choose_bar;
    private RelativeLayout top_layout_header;
    private LinearLayout sort;
    private View line;
    private CustomListView listview;
    private TextView address_tv;
    private TextView distance_tv;
    private TextView sort_tv;
    private TextView subject_tv;
    private RelativeLayout search_re;
    private TextView search_tv;
    private ImageView delete;
    private ImageView nodata;
    private View footer;
    private LinearLayout address_re;
    /**
     * True while the institution tab is selected. The tab handlers and the search result use it to
     * skip work when the tapped tab is already active, and to keep the two buttons' selected
     * states in step with type.
     */
    private boolean isLeft = true;
    /**
     * Created in initView, given a one-fix option set each time initLocation runs, and released in
     * onDestroy.
     */
    private AMapLocationClient mapLocationClient;
    /**
     * Labels of the sort popup. Index i pairs with sorts_key[i], so picking row 1 sends
     * "n.s_orders" as sortField.
     */
    private String[] sorts = {"离我最近", "人气最高", "评价最多"};
    private String[] sorts_key = {"distance", "n.s_orders", "commentCount"};//排序标识对应的传值字段
    /**
     * Backing list shared with the list adapter. It is changed in place and the adapter is then
     * notified, so it must not be swapped for a new list object.
     */
    private ArrayList<Teacher> teachers = new ArrayList<>();
    private NearbyEduTeacherListAdapter adapter;
    private NearbyEduPopupListViewAddressAdapter left_adapter;
    /**
     * City shown in the header and the area tab, and passed to the city picker. It is set from the
     * location fix or the picker result, and compared with the picker's result to decide whether a
     * reload is needed.
     */
    private String currentCity = "";
    /**
     * City of the last successful location fix, sent to the city picker together with currentCity.
     */
    private String locationCity = "";
    /**
     * Grades for the left column of the subject popup. It stays null until getGradeSubjectCategory
     * succeeds, and that null check decides whether a list load must fetch the catalogue first.
     */
    private Courses[] tea_grades = null;
    /**
     * Subject lists indexed in parallel with tea_grades: tea_subjects[i] fills the right column
     * when grade i is picked.
     */
    private Courses[][] tea_subjects = null;
    /**
     * Areas of the current city for the address popup, reloaded from CityListManager whenever the
     * city changes.
     */
    private Area[] addresses = null;
    private String cityId = "";//城市id
    private String areaId = "";//区域Id
    private String subject = "";//学科id
    private String gradeId = "";//年级id
    /**
     * Longitude and latitude stay 0 until the first fix with a province, and are sent with every
     * list and recommendation request.
     */
    private double lnt = 0;//经度
    private double lat = 0;//纬度
    private int type = 1;//0表示找老师,1表示找机构
    private String name = "";//搜索内容
    private String sortField = "distance";//排序字段
    /**
     * Page size, and also the test for more pages: a page with fewer than limit rows turns
     * canLoading off.
     */
    private int limit = 10;//每次加载的条数
    /**
     * Sent as the distance filter in every list request; every assignment in this class sets it to
     * -1.
     */
    private int distance = -1;
    /**
     * getNearbyEduData sets it to 0 on a refresh and to the current list size otherwise.
     */
    private int start = 0;//从第几条开始
    /**
     * Set from the size of each server page and read by the footer listeners. A short or empty
     * page stops footer loads until a full page arrives again.
     */
    private boolean canLoading = true;//是否可以加载
    /**
     * Cached recommendations from getDefaultJiGou, with an extra Teacher whose id is "-20" at
     * index 0. The shown calls fetch it only while it is empty, so later refreshes reuse the
     * cache.
     */
    private ArrayList<Teacher> defaultTeachers = new ArrayList<>(11);//推荐机构

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_nearbyedu);
        // mHandler is a base-class field. This subclass only delegates handleMessage, and the
        // handler is used below to post scroll-to-top tasks.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Views must be bound before initView, which attaches adapters and listeners to them.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        set_setting_black = (LinearLayout) findViewById(R.id.set_setting_black);
        set_setting_black.setOnClickListener(this);
        teacher = (Button) findViewById(R.id.teacher);
        teacher.setOnClickListener(this);
        organization = (Button) findViewById(R.id.organization);
        organization.setOnClickListener(this);
        search = (LinearLayout) findViewById(R.id.search);
        search.setOnClickListener(this);
        // Secondary header, made visible only by the special-city branch of showHideTop. Its left
        // icon closes the screen, and its right icon opens the same search screen as the search
        // field.
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header_notea));
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setRightImageBackgroundRes(R.mipmap.nearbyedu_search).setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canOpen is cleared before launching, so a second quick tap cannot start another
                // screen while it stays false. The search screen gets isTianjin as "isSpecialCity"
                // and request code 30.
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(NearbyEduActivity.this, SearchNearbyEduActivity.class);
                    intent.putExtra("isSpecialCity", isTianjin);
                    startActivityForResult(intent, 30);
                }
            }
        });
        location = (ImageView) findViewById(R.id.location);
        distance_ll = (LinearLayout) findViewById(R.id.distance);
        distance_ll.setOnClickListener(this);
        subject_ll = (LinearLayout) findViewById(R.id.subject);
        subject_ll.setOnClickListener(this);
        choose_city = (LinearLayout) findViewById(R.id.choose_city);
        choose_city.setOnClickListener(this);
        location_city = (LinearLayout) findViewById(R.id.location_city);
        location_city.setOnClickListener(this);
        choose_bar = (LinearLayout) findViewById(R.id.choose_bar);
        top_layout_header = (RelativeLayout) findViewById(R.id.top_layout_header);
        sort = (LinearLayout) findViewById(R.id.sort);
        sort.setOnClickListener(this);
        line = findViewById(R.id.line);
        listview = (CustomListView) findViewById(R.id.listview);
        address_tv = (TextView) findViewById(R.id.address_tv);
        distance_tv = (TextView) findViewById(R.id.distance_tv);
        sort_tv = (TextView) findViewById(R.id.sort_tv);
        subject_tv = (TextView) findViewById(R.id.subject_tv);
        search_re = (RelativeLayout) findViewById(R.id.search_re);
        search_tv = (TextView) findViewById(R.id.search_tv);
        delete = (ImageView) findViewById(R.id.delete);
        delete.setOnClickListener(this);
        nodata = (ImageView) findViewById(R.id.nodata);
        // Footer row that the list adds only while canLoading is true; refreshLoadingFinish
        // removes it again.
        footer = View.inflate(this, R.layout.footer, null);
        address_re = (LinearLayout) findViewById(R.id.address_re);
        address_re.setAlpha(0.95f);
    }

    @Override
    protected void initView() {
        // The client gets the application context. This activity stays its listener until
        // onDestroy unregisters it.
        mapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        mapLocationClient.setLocationListener(this);
        // Institution mode (type 1) is the starting tab, matching the initial value of isLeft.
        organization.setSelected(true);
        adapter = new NearbyEduTeacherListAdapter(this, teachers);
        // The adapter takes separate listeners for institution rows and teacher rows. Institution
        // rows open InstitutionInfoActivity and teacher rows open InstitutionInfoActivity2, both
        // with request code 40 and the row position, which onActivityResult uses to write back
        // counts.
        adapter.setOnItemClickListener(new NearbyEduTeacherListAdapter.onJiGouItemClickListener() {
            @Override
            public void onItemClick(int position, Teacher teacher) {
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(NearbyEduActivity.this, InstitutionInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("teacher", teacher);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 40);
                }
            }
        });
        listview.setAdapter(adapter);
        adapter.setOnItemClickListener(new NearbyEduTeacherListAdapter.onTeacherItemClickListener() {
            @Override
            public void onItemClick(int position, Teacher teacher) {
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(NearbyEduActivity.this, InstitutionInfoActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("teacher", teacher);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 40);
                }
            }
        });
        // Start of the load chain. A later step closes the loading dialog shown here when it
        // finishes or fails: the location callback, the catalogue fetch or the list request.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            initLocation();
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
        //=========================ListView监听============================//
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only when the list is showing (the empty image is gone)
                // and is scrolled to the top. Otherwise it just ends the refresh animation.
                if (nodata.getVisibility() == View.GONE) {
                    if (listview.getFirstVisiblePosition() == 0) {
                        getNearbyEduData(0, "", "");
                    } else {
                        listview.onRefreshComplete();
                    }
                } else {
                    listview.onRefreshComplete();
                }
            }
        });
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is attached only while more pages are expected; otherwise foot
                // loading is marked complete at once.
                if (canLoading) {
                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                // Load-more passes flag -1 and the id and createTime of the last loaded row.
                // getNearbyEduData then uses the list size as start and sends that id in the body.
                if (canLoading) {
                    getNearbyEduData(-1, teachers.get(teachers.size() - 1).id, teachers.get(teachers.size() - 1).createTime);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
    }

    private void initLocation() {
        // Each call builds a new option set: high accuracy, a single fix, and address fields so
        // that onLocationChanged receives a province and a city. The result arrives asynchronously
        // in onLocationChanged.
        AMapLocationClientOption mapLocationClietnOption = new AMapLocationClientOption();
        mapLocationClietnOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mapLocationClietnOption.setNeedAddress(true);
        mapLocationClietnOption.setOnceLocation(true);
        mapLocationClient.setLocationOption(mapLocationClietnOption);
        mapLocationClient.startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent页面统计代码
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_setting_black://返回
                finish();
                break;
            case R.id.organization://点击机构
                // Runs only when switching from teacher mode. Open popups are closed, and
                // subjectPopup is dropped so the next subject tap builds it with fresh adapters.
                // If the catalogue never loaded, getGradeSubjectCategory fetches it and then
                // reloads the list itself; otherwise the list reloads directly.
                if (!isLeft) {//如果没有选中状态则响应点击事件
                    if (addressPopup != null && addressPopup.isShowing()) {
                        addressPopup.dismiss();
                    }
                    if (subjectPopup != null && subjectPopup.isShowing()) {
                        subjectPopup.dismiss();
                    }
                    if (sortPopup != null && sortPopup.isShowing()) {
                        sortPopup.dismiss();
                    }
                    subjectPopup = null;
                    type = 1;
                    DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                    if (tea_grades == null) {
                        getGradeSubjectCategory("v1/category");
                    } else {
                        getNearbyEduData(0, "", "");
                    }
                    organization.setSelected(true);
                    teacher.setSelected(false);
                    isLeft = true;
                }
                break;
            case R.id.teacher://点击老师
                // Mirrors the institution branch with type 0, running only when switching from
                // institution mode.
                if (isLeft) {//如果没有选中状态则响应点击事件
                    if (addressPopup != null && addressPopup.isShowing()) {
                        addressPopup.dismiss();
                    }
                    if (subjectPopup != null && subjectPopup.isShowing()) {
                        subjectPopup.dismiss();
                    }
                    if (sortPopup != null && sortPopup.isShowing()) {
                        sortPopup.dismiss();
                    }
                    subjectPopup = null;
                    type = 0;
                    DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                    if (tea_grades == null) {
                        getGradeSubjectCategory("v1/category");
                    } else {
                        getNearbyEduData(0, "", "");
                    }
                    teacher.setSelected(true);
                    organization.setSelected(false);
                    isLeft = false;
                }
                break;
            // Opens the search screen with request code 30. Its result code 40 sets type and name
            // in onActivityResult.
            case R.id.search:
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(this, SearchNearbyEduActivity.class);
                    intent.putExtra("isSpecialCity", isTianjin);
                    startActivityForResult(intent, 30);
                }
                break;
            // Each filter tab disables the other two while its popup is open and highlights its
            // own label. The popup's dismiss listener undoes both, so only one of the three popups
            // can be opened at a time.
            case R.id.distance:
                subject_ll.setClickable(false);
                subject_ll.setEnabled(false);
                sort.setEnabled(false);
                sort.setClickable(false);
                distance_tv.setTextColor(getResources().getColor(R.color.account_orange));
                distance_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_up_arrow_full, 0);
                showAddressPopup();
                break;
            case R.id.sort:
                subject_ll.setClickable(false);
                subject_ll.setEnabled(false);
                distance_ll.setClickable(false);
                distance_ll.setEnabled(false);
                sort_tv.setTextColor(getResources().getColor(R.color.account_orange));
                sort_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_up_arrow_full, 0);
                showSortPopup();
                break;
            case R.id.subject:
                distance_ll.setClickable(false);
                distance_ll.setEnabled(false);
                sort.setEnabled(false);
                sort.setClickable(false);
                subject_tv.setTextColor(getResources().getColor(R.color.account_orange));
                subject_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_up_arrow_full, 0);
                showSubjectPopup();
                break;
            // Clears the search term and reloads the list for the current tab without a name
            // filter.
            case R.id.delete:
                search_re.setVisibility(View.GONE);
                name = "";
                DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                getNearbyEduData(0, "", "");
                break;
            // Opens the city picker with request code 20. Its result code 30 is handled in
            // onActivityResult.
            case R.id.choose_city:
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(this, ChooseAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("currentCity", currentCity);
                    bundle.putString("locationCity", locationCity);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20);
                }
                break;
            // Re-runs a single location fix. onLocationChanged then resets the city, area,
            // coordinates and list.
            case R.id.location_city:
                DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                initLocation();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新和加载完毕时
     */
    private void refreshLoadingFinish() {
        // Called at the end of each request path, so the loading dialog, the pull-refresh header
        // and the footer state are all reset together. The footer is removed only if one was
        // added.
        DialogManager.getInstance().cancelDialog();
        if (listview != null) {
            listview.onRefreshComplete();
            if (listview.getFooterViewsCount() > 0) {
                listview.removeFooterView(footer);
                listview.onFootLoadingComplete();
            }
        }
    }


    /**
     * 获取推荐机构
     */
    private void getDefaultJiGou() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Posts the current coordinates to the recommendation endpoint with the user's Uid and
            // AccessToken headers.
            String url = Global.BoBoApi + "v1/nearRecommend";
            ArrayMap<String, String> headers = new ArrayMap<>();
            headers.put("Uid", uid);
            headers.put("AccessToken", token);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lnt", lnt);
                jsonObject.put("lat", lat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, headers, null,
                    jsonObject.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            // The parsed list replaces the cache and an extra Teacher with id
                            // "-20" goes to index 0. Only entries whose ids are not already in
                            // teachers are appended, so an institution that also came back in the
                            // page is not listed twice.
                            defaultTeachers = JsonUtil.getTeacherInstitution(result);
                            Teacher teacher = new Teacher();
                            teacher.id = "-20";
                            defaultTeachers.add(0, teacher);
                            teachers.addAll(de_duplication(teachers, defaultTeachers));
                            adapter.notifyDataSetChanged();
                            // The jump to the top is posted to the handler and skipped if the
                            // activity is finishing.
                            mHandler.post(new MyRunable(NearbyEduActivity.this) {
                                @Override
                                public void run() {
                                    super.run();
                                    if (activity != null && !activity.isFinishing()) {
                                        listview.setSelection(0);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                        }

                        // Ends the loading state that getNearbyEduData left open when it returned
                        // early to fetch recommendations.
                        @Override
                        public void onFinished() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            refreshLoadingFinish();
                        }
                    });
        } else {
            // Without a network the list is redrawn as it is and the loading state is cleared.
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refreshLoadingFinish();
        }
    }

    /**
     * 去除重复
     */
    private ArrayList<Teacher> de_duplication(ArrayList<Teacher> target, ArrayList<Teacher> src) {
        // Works on a shallow clone, so src (the cached defaults) keeps all its entries. For each
        // target row it removes at most one src entry with the same id. Example: target ids [a, b]
        // and src ids ["-20", b, c] give ["-20", c].
        ArrayList<Teacher> src_new = (ArrayList<Teacher>) src.clone();
        for (int i = 0; i < target.size(); i++) {
            for (int j = 0; j < src_new.size(); j++) {
                if (target.get(i).id.equals(src_new.get(j).id)) {
                    src_new.remove(j);
                    break;
                }
            }
        }
        return src_new;
    }

    /**
     * 获取老师,机构列表
     */
    private void getNearbyEduData(final int flag, final String id, final String createTime) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (flag == 0) {//下拉刷新
                start = 0;
            }
            // Flag 0 is a refresh from the first row; any other flag continues after the rows
            // already held. Example: with 10 rows loaded, a footer load posts to v1/near/-1/10/10.
            if (flag == 0) {//下拉刷新
                start = 0;
            } else {// 上拉加载
                start = teachers.size();
            }
            distance = -1;
            try {
                String url = Global.BoBoApi + "v1/near/" + flag + "/" + start + "/" + limit;
                ArrayMap<String, String> headers = new ArrayMap<>();
                headers.put("Uid", uid);
                headers.put("AccessToken", token);
                // Every filter field goes into the body. Callers therefore change the fields first
                // and then call this method with flag 0.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("subject", subject);
                jsonObject.put("type", type);
                jsonObject.put("name", name);
                jsonObject.put("lnt", lnt);
                jsonObject.put("gradeId", gradeId);
                jsonObject.put("distance", distance);
                jsonObject.put("lat", lat);
                jsonObject.put("sortField", sortField);
                jsonObject.put("cityId", cityId);
                jsonObject.put("areaId", areaId);
                // An explicit ascending order is sent only for the distance sort; the other sort
                // keys go without a direction.
                if (sortField.equals(sorts_key[0])) {
                    jsonObject.put("sort", "asc");
                }
                // id is empty on a refresh and holds the last row's id on a footer load.
                jsonObject.put("id", id);
                NetConnectTools.getInstance().postData(url, headers, null,
                        jsonObject.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    DialogManager.getInstance().cancelDialog();
                                    ArrayList<Teacher> teachers_temp = JsonUtil.getTeacherInstitution(result);
                                    // Empty page: footer loads stop. On a refresh the list is
                                    // cleared. Teacher mode and name searches show the empty
                                    // image. An institution list without a search term falls back
                                    // to the recommendations, fetching them first when the cache
                                    // is empty and returning so that getDefaultJiGou ends the
                                    // loading state.
                                    if (teachers_temp.isEmpty()) {//没有更多数据了
                                        canLoading = false;
                                        if (flag == 0) {//下拉刷新
                                            teachers.clear();
                                            if (NearbyEduActivity.this.type == 0) {//老师
                                                nodata.setVisibility(View.VISIBLE);
                                                listview.setVisibility(View.GONE);
                                            } else {
                                                nodata.setVisibility(View.GONE);
                                                listview.setVisibility(View.VISIBLE);
                                                if (TextUtils.isEmpty(NearbyEduActivity.this.name)) {//不是搜索的时候
                                                    if (defaultTeachers.isEmpty()) {
                                                        getDefaultJiGou();
                                                        return;
                                                    } else {
                                                        teachers.addAll(defaultTeachers);
                                                        adapter.notifyDataSetChanged();
                                                        listview.setSelection(0);
                                                    }
                                                } else {//如果是搜索
                                                    nodata.setVisibility(View.VISIBLE);
                                                    listview.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } else {//还有更多数据
                                        // Non-empty page: a refresh replaces the list and a footer
                                        // load appends to it.
                                        nodata.setVisibility(View.GONE);
                                        listview.setVisibility(View.VISIBLE);
                                        if (flag == 1) {
                                            teachers.addAll(0, teachers_temp);
                                        } else {
                                            if (flag == 0) {
                                                teachers.clear();
                                            }
                                            teachers.addAll(teachers_temp);
                                        }
                                        // A full page (size of at least limit) keeps footer
                                        // loading on. Example with limit 10: a refresh that
                                        // returns 7 institutions turns it off and, when no search
                                        // term is set, appends the recommendations whose ids are
                                        // not among those 7.
                                        if (teachers_temp.size() >= limit) {
                                            canLoading = true;
                                        } else {
                                            canLoading = false;
                                            if (flag == 0) {//下拉刷新
                                                if (NearbyEduActivity.this.type != 0) {
                                                    if (TextUtils.isEmpty(NearbyEduActivity.this.name)) {//不是搜索的时候
                                                        if (defaultTeachers.isEmpty()) {
                                                            getDefaultJiGou();
                                                            return;
                                                        } else {
                                                            teachers.addAll(de_duplication(teachers, defaultTeachers));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        // After a refresh the list scrolls back to the top through
                                        // a posted task, which is skipped once the activity is
                                        // finishing.
                                        if (flag == 0) {//下拉刷新
                                            mHandler.post(new MyRunable(NearbyEduActivity.this) {
                                                @Override
                                                public void run() {
                                                    super.run();
                                                    if (activity != null && !activity.isFinishing()) {
                                                        listview.setSelection(0);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Reached for every success outcome that did not return early
                                    // to getDefaultJiGou.
                                    refreshLoadingFinish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                refreshLoadingFinish();
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(NearbyEduActivity.this, R.string.fail_to_request);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                // A body that cannot be built sends no request but still clears the loading state.
                e.printStackTrace();
                refreshLoadingFinish();
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            refreshLoadingFinish();
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * Kept as a field, unlike the other popups' lists, because onActivityResult and
     * onLocationChanged reset its selection when the city's area list changes.
     */
    private ListView left_listview;

    /**
     * 展示距离列表
     */
    private void showAddressPopup() {
        // Built once and then reused. Later calls only show it again, and city changes update it
        // through left_adapter.
        if (addressPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_nearby_tab_choose_popup, null);
            left_listview = (ListView) view.findViewById(R.id.left_listview);
            ListView right_listview = (ListView) view.findViewById(R.id.right_listview);
            // Only the left column is used for areas.
            right_listview.setVisibility(View.GONE);
            LinearLayout listview_container = (LinearLayout) view.findViewById(R.id.listview_container);
            left_adapter = new NearbyEduPopupListViewAddressAdapter(this, addresses);
            // Every assignment of addressPosition in this class sets it to -1, so a newly built
            // popup starts with no area selected.
            left_adapter.setSelectPosition(addressPosition);
            left_listview.setAdapter(left_adapter);
            left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a different area sets areaId from that row and reloads from the
                    // first row. Row 0 is labelled with the city name and the other rows with
                    // their area name. Tapping the row that is already selected only closes the
                    // popup.
                    if (left_adapter.getSelectPosition() != position) {
                        left_adapter.setSelectPosition(position);
                        left_adapter.notifyDataSetChanged();
                        if (position == 0) {
                            distance_tv.setText(currentCity);
                        } else {
                            distance_tv.setText(left_adapter.getItem(position).areaName);
                        }
                        areaId = left_adapter.getItem(position).id;
                        distance = -1;
                        DialogManager.getInstance().createLoadingDialog(NearbyEduActivity.this, getString(R.string.onloading)).show();
                        getNearbyEduData(0, "", "");
                        addressPopup.dismiss();
                    } else {
                        addressPopup.dismiss();
                    }
                }
            });
            // A tap on the popup's root view, outside the lists, closes it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressPopup.dismiss();
                }
            });
            // The list container takes half the screen height. The window spans the result list's
            // height at build time plus the dip40 dimension.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, CommonTools.getScreenHeight(this) / 2);
            listview_container.setLayoutParams(layoutParams);
            addressPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, listview.getHeight() + getResources().getDimensionPixelOffset(R.dimen.dip40));
            addressPopup.setOutsideTouchable(true);
            addressPopup.setFocusable(true);
            // A background drawable is set together with outside-touchable and focusable, so
            // touches outside the window and the back key close it.
            addressPopup.setBackgroundDrawable(new BitmapDrawable());
            addressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    NearbyEduActivity.this.subject_ll.setClickable(true);
                    NearbyEduActivity.this.subject_ll.setEnabled(true);
                    NearbyEduActivity.this.sort.setEnabled(true);
                    NearbyEduActivity.this.sort.setClickable(true);
                    distance_tv.setTextColor(NearbyEduActivity.this.getResources().getColor(R.color.light_black3));
                    distance_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_down_arrow_full, 0);
                }
            });
        }
        // Shown below the line view under the filter bar.
        addressPopup.showAsDropDown(line);
    }

    /**
     * 展示学科列表
     */
    private void showSubjectPopup() {
        // Rebuilt whenever subjectPopup is null, which each tab switch forces. It reads tea_grades
        // and tea_subjects, so the catalogue must have loaded.
        if (subjectPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_nearby_tab_choose_popup, null);
            final ListView left_listview = (ListView) view.findViewById(R.id.left_listview);
            final ListView right_listview = (ListView) view.findViewById(R.id.right_listview);
            LinearLayout listview_container = (LinearLayout) view.findViewById(R.id.listview_container);
            final NearbyEduPopupListViewSubjectAdapter left_adapter = new NearbyEduPopupListViewSubjectAdapter(this, tea_grades, 0);
            left_listview.setAdapter(left_adapter);
            // The right column starts empty and is filled when a grade is chosen.
            final NearbyEduPopupListViewSubjectAdapter right_adapter = new NearbyEduPopupListViewSubjectAdapter(this, new Courses[0], 1);
            right_listview.setAdapter(right_adapter);
            left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a different grade fills the right column from tea_subjects at the
                    // same index and clears its selection. Only a grade named "全部" applies at
                    // once, clearing both gradeId and subject and reloading; other grades wait for
                    // a subject pick.
                    if (left_adapter.getSelectPosition() != position) {
                        left_adapter.setSelectPosition(position);
                        left_adapter.notifyDataSetChanged();
                        right_adapter.setSelectPosition(-1);
                        right_adapter.setData(tea_subjects[position]);
                        right_adapter.notifyDataSetChanged();
                        right_listview.setSelection(0);
                        if (left_adapter.getItem(position).name.equals("全部")) {
                            subject_tv.setText("全部");
                            gradeId = "";
                            subject = "";
                            DialogManager.getInstance().createLoadingDialog(NearbyEduActivity.this, getString(R.string.onloading)).show();
                            getNearbyEduData(0, "", "");
                            subjectPopup.dismiss();
                        }
                    } else {//如果是全部
                        // Re-tapping the selected "全部" grade closes the popup. Re-tapping any
                        // other selected grade leaves it open.
                        if (left_adapter.getItem(position).name.equals("全部")) {
                            subjectPopup.dismiss();
                        }
                    }
                }
            });
            right_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A subject pick sets gradeId from the selected grade's nameId and subject
                    // from the subject's nameId, labels the tab "grade-subject" and reloads.
                    // Re-tapping the current subject only closes the popup.
                    if (right_adapter.getSelectPosition() != position) {
                        right_adapter.setSelectPosition(position);
                        right_adapter.notifyDataSetChanged();
                        subject_tv.setText(tea_grades[left_adapter.getSelectPosition()].name + "-" + right_adapter.getItem(position).name);
                        gradeId = tea_grades[left_adapter.getSelectPosition()].nameId;
                        subject = right_adapter.getItem(position).nameId;
                        DialogManager.getInstance().createLoadingDialog(NearbyEduActivity.this, getString(R.string.onloading)).show();
                        getNearbyEduData(0, "", "");
                        subjectPopup.dismiss();
                    } else {
                        subjectPopup.dismiss();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectPopup.dismiss();
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, CommonTools.getScreenHeight(this) / 2);
            listview_container.setLayoutParams(layoutParams);
            subjectPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, listview.getHeight() + getResources().getDimensionPixelOffset(R.dimen.dip40));
            subjectPopup.setOutsideTouchable(true);
            subjectPopup.setFocusable(true);
            subjectPopup.setBackgroundDrawable(new BitmapDrawable());
            subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    distance_ll.setClickable(true);
                    distance_ll.setEnabled(true);
                    sort.setEnabled(true);
                    sort.setClickable(true);
                    subject_tv.setTextColor(NearbyEduActivity.this.getResources().getColor(R.color.light_black3));
                    subject_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_down_arrow_full, 0);
                }
            });
        }
        subjectPopup.showAsDropDown(line);
        subjectPopup.update();
    }

    /**
     * 展示排序列表
     */
    private void showSortPopup() {
        // Built once. Only the right column is used; it lists the sorts labels and starts on row
        // 0, matching the default sortField "distance".
        if (sortPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_nearby_tab_choose_popup, null);
            final ListView left_listview = (ListView) view.findViewById(R.id.left_listview);
            ListView right_listview = (ListView) view.findViewById(R.id.right_listview);
            left_listview.setVisibility(View.GONE);
            final NearbyEduPopupListViewSortAdapter right_adapter = new NearbyEduPopupListViewSortAdapter(this, sorts);
            right_adapter.setSelectPosition(0);
            right_listview.setAdapter(right_adapter);
            right_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new choice maps its row through sorts_key to sortField and reloads from
                    // the first row. Re-tapping the current row only closes the popup.
                    if (right_adapter.getSelectPosition() != position) {
                        distance = -1;
                        right_adapter.setSelectPosition(position);
                        right_adapter.notifyDataSetChanged();
                        sort_tv.setText(right_adapter.getItem(position));
                        sortField = sorts_key[position];
                        DialogManager.getInstance().createLoadingDialog(NearbyEduActivity.this, getString(R.string.onloading)).show();
                        getNearbyEduData(0, "", "");
                        sortPopup.dismiss();
                    } else {
                        sortPopup.dismiss();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });
            sortPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, listview.getHeight() + getResources().getDimensionPixelOffset(R.dimen.dip40));
            sortPopup.setOutsideTouchable(true);
            sortPopup.setFocusable(true);
            sortPopup.setBackgroundDrawable(new BitmapDrawable());
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    subject_ll.setClickable(true);
                    subject_ll.setEnabled(true);
                    distance_ll.setClickable(true);
                    distance_ll.setEnabled(true);
                    sort_tv.setTextColor(NearbyEduActivity.this.getResources().getColor(R.color.light_black3));
                    sort_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_down_arrow_full, 0);
                }
            });
        }
        sortPopup.showAsDropDown(line);
        sortPopup.update();
    }

    /**
     * showHideTop matches this with contains, so longer province or city names that include it
     * also match.
     */
    private String tianjin = "天津";
    /**
     * Set by showHideTop and sent to the search screen as "isSpecialCity".
     */
    private boolean isTianjin = false;

    /**
     * Chooses between two header layouts. It reads the stored user's provinceName, so that record
     * must exist for the current uid. If either the given name or that province contains tianjin,
     * the secondary bar is shown with a fixed title. In both cases choose_bar is re-anchored below
     * the visible header, and addRule replaces the earlier BELOW anchor.
     */
    private void showHideTop(String province) {//显示或者隐藏顶部
        User user = UserInfoManager.getInstance(getApplicationContext()).getSingleUser(uid, uid, "1");
        if (province.contains(tianjin) || user.provinceName.contains(tianjin)) {//如果当前定位或用户所在省份是天津
            topBarBuilder.build().setVisibility(View.VISIBLE);
            topBarBuilder.setTitle("周边教育");
            // Institution mode is forced and the search term cleared, so the reload that the
            // location fix or city picker starts afterwards queries institutions with no name
            // filter.
            type = 1;
            name = "";
            search_re.setVisibility(View.GONE);
            organization.setSelected(true);
            teacher.setSelected(false);
            isLeft = true;
            top_layout_header.setVisibility(View.GONE);
            isTianjin = true;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) choose_bar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.top_layout_header_notea);
            choose_bar.setLayoutParams(layoutParams);
        } else {
            topBarBuilder.build().setVisibility(View.GONE);
            top_layout_header.setVisibility(View.VISIBLE);
            isTianjin = false;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) choose_bar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.top_layout_header);
            choose_bar.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取学科信息
     */
    private void getGradeSubjectCategory(final String url) {
        // Fetches the grade and subject catalogue with GET. On success it stores both arrays and
        // then starts a list refresh, so this call runs before the list load whenever tea_grades
        // is still null.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final String real_url = Global.BoBoApi + url;
            NetConnectTools.getInstance().getData(real_url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        ArrayMap<String, Object> data = JsonUtil.getGradeSubject(result, true);
                        tea_grades = (Courses[]) data.get("grades");
                        tea_subjects = (Courses[][]) data.get("subjects");
                        getNearbyEduData(0, "", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure the catalogue stays null, so the next tab switch or location fix
                    // tries again before loading the list.
                    CommonTools.outputError(ex);
                    CommonTools.showToast(NearbyEduActivity.this, R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选择城市的返回
        if (requestCode == 20 && resultCode == 30) {
            if (data != null) {
                int location = data.getIntExtra("hotCity", 0);
                String currentCity = data.getStringExtra("currentCity");
                String currentCityId = data.getStringExtra("currentCityId");
                showHideTop(currentCity);//修改头的显示隐藏
                if (!currentCity.equals(NearbyEduActivity.this.currentCity)) {
                    if (location == 0) {//判断是否是热门城市
                        addresses = CityListManager.getInstance(this).getAreaByCity(currentCity);//定位城市的区域更新
                        addressPosition = -1;
                        if (left_adapter != null) {
                            left_adapter.setData(addresses);
                            left_listview.setSelection(addressPosition <= 0 ? 0 : addressPosition);
                            left_adapter.setSelectPosition(addressPosition);
                            left_adapter.notifyDataSetChanged();
                        }
                        distance_tv.setText(currentCity);
                        address_tv.setText(currentCity);
                        NearbyEduActivity.this.currentCity = currentCity;
                        cityId = CityListManager.getInstance(this).getCityId(currentCity);
                        areaId = "";
                    } else {
                        addresses = CityListManager.getInstance(this).getAreaByCity(currentCity);//定位城市的区域更新
                        if (left_adapter != null) {
                            addressPosition = -1;
                            left_adapter.setData(addresses);
                            left_listview.setSelection(addressPosition <= 0 ? 0 : addressPosition);
                            left_adapter.setSelectPosition(addressPosition);
                            left_adapter.notifyDataSetChanged();
                        }
                        distance_tv.setText(currentCity);
                        address_tv.setText(currentCity);
                        NearbyEduActivity.this.currentCity = currentCity;
                        cityId = currentCityId;
                        areaId = "";
                    }
                    DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                    getNearbyEduData(0, "", "");
                }
            }
        } else if (requestCode == 30 && resultCode == 40) {//从搜索返回
            type = data.getIntExtra("type", 1);
            name = data.getStringExtra("content");
            search_tv.setText("当前搜索：" + name);
            search_re.setVisibility(View.VISIBLE);
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            getNearbyEduData(0, "", "");
            if (type == 0) {
                if (isLeft) {
                    this.teacher.setSelected(true);
                    organization.setSelected(false);
                    isLeft = false;
                }
            } else {
                if (!isLeft) {
                    organization.setSelected(true);
                    this.teacher.setSelected(false);
                    isLeft = true;
                }
            }
        } else if (requestCode == 40 && resultCode == 50) {//从机构或者老师详情返回
            int position = data.getIntExtra("position", -1);
            Teacher teacher = (Teacher) data.getSerializableExtra("teacher");
            String commentCount = data.getStringExtra("commentCount");
            if (type == 1) {
                if (teacher != null && position != -1) {
                    for (int i = 0; i < teachers.size(); i++) {
                        Teacher tea = teachers.get(i);
                        if (!CommonTools.isEmpty(tea.id) && !CommonTools.isEmpty(teacher.id) && tea.id.equals(teacher.id)) {
                            tea.orderId = teacher.orderId;
                            tea.orders = teacher.orders;
                            if (!"".equals(commentCount) && commentCount != null) {
                                tea.commentCount = Integer.parseInt(commentCount);
                            } else {
                                tea.commentCount = teacher.commentCount;
                            }
                            tea.collection = teacher.collection;
                            tea.commontId = teacher.commontId;
                            try {
                                // Maps a list index to an on-screen child: header count plus index
                                // minus first visible position. Example: 1 header, row 5 and first
                                // visible position 3 give child 3. Exceptions from the update are
                                // ignored.
                                adapter.updateItemView(listview.getChildAt(listview.getHeaderViewsCount() + i - listview.getFirstVisiblePosition()), i, type);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {
                if (teacher != null && position > -1 && position < teachers.size()) {
                    Teacher tea = teachers.get(position);
                    tea.orderId = teacher.orderId;
                    tea.orders = teacher.orders;
                    tea.commentCount = teacher.commentCount;
                    tea.collection = teacher.collection;
                    tea.commontId = teacher.commontId;
                    try {
                        adapter.updateItemView(listview.getChildAt(listview.getHeaderViewsCount() + position - listview.getFirstVisiblePosition()), position, type);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the location client and nulls it, so a second pass through here skips the
        // release.
        if (mapLocationClient != null) {
            mapLocationClient.unRegisterLocationListener(this);
            mapLocationClient.onDestroy();
            mapLocationClient = null;
        }
        super.onDestroy();
    }

    private int addressPosition = -1;//定位到区域的index
    /**
     * Retry counter for fixes without a province. It allows one automatic retry, then goes back to
     * 0 after the failure toast so the next manual locate also gets a retry.
     */
    private int locationCount = 0;

    /**
     * 定位结果回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Location type 62 shows an alert whose button opens this app's system settings page and
        // closes this screen. The dialog singleton's check keeps a second alert from stacking.
        if (aMapLocation.getLocationType() == 62) {
            if (!CustomSureDialog.getInstance().isAlertDialog()) {
                CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_locatioin), "知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomSureDialog.getInstance().cancelAlertDialog();
                        Uri packageURI = Uri.parse("package:" + NearbyEduActivity.this.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        NearbyEduActivity.this.finish();
                    }
                }).show();
            }
            DialogManager.getInstance().cancelDialog();
        } else {
            // A usable fix needs a province. showHideTop runs first because it can force
            // institution mode and clear the search term before the reload reads them. Coordinates
            // and cityId are also set before the request. The area filter is cleared, and the
            // address popup, if already built, gets the new city's areas with no selection.
            if (!CommonTools.isEmpty(aMapLocation.getProvince())) {
                showHideTop(aMapLocation.getProvince());
                currentCity = aMapLocation.getCity();
                lat = aMapLocation.getLatitude();
                lnt = aMapLocation.getLongitude();
                cityId = CityListManager.getInstance(this).getCityId(aMapLocation.getCity());
                areaId = "";
                distance = -1;
                locationCity = aMapLocation.getCity();
                address_tv.setText(locationCity);
                distance_tv.setText(locationCity);
                if (tea_grades == null) {
                    getGradeSubjectCategory("v1/category");
                } else {
                    getNearbyEduData(0, "", "");
                }
                addresses = CityListManager.getInstance(this).getAreaByCity(aMapLocation.getCity());//定位城市的区域更新
                addressPosition = -1;
                if (left_adapter != null && left_listview != null) {
                    left_adapter.setData(addresses);
                    left_adapter.setSelectPosition(-1);
                    left_listview.setSelection(0);
                    left_adapter.notifyDataSetChanged();
                }
            } else {
                // First fix without a province: ask again once. A second such fix ends the loading
                // state and shows a failure toast.
                if (locationCount == 0) {
                    initLocation();
                    locationCount++;
                } else {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getApplicationContext(), "定位失败，请重试");
                    locationCount = 0;
                }
            }
        }
    }
}
