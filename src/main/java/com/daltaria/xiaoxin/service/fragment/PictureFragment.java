/*
 * Shows a three-column staggered grid of LostInfo entries loaded from the searchMissingSafe
 * endpoint, filtered by a province, city or district the user picks in a dialog. onCreateView
 * builds the views once, and initAreaView sets up the grid adapter, starts the first load and
 * wires the picker. Pull-to-refresh, load-more and region picks all end in network callbacks.
 * These callbacks change lostInfos in place and post codes to handler, which updates the adapter
 * and the spinners on the UI thread. The picker moves through provinces, cities and districts,
 * with the int field flag tracking the level and the six region fields holding the choice that
 * every grid request sends.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.AreaChild;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.MyRecyclerAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomRefreshHeader;
import com.daltaria.xiaoxin.view.PictureScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function :图片集 界面
 */

public class PictureFragment extends LazyLoadBaseFragment implements View.OnClickListener,OnRefreshListener,OnLoadMoreListener{

    /**
     * Grid that displays lostInfos through MyRecyclerAdapter; found as swipe_target inside the
     * SwipeToLoadLayout.
     */
    private RecyclerView list;
    /**
     * Cached root view, inflated once; later onCreateView calls return it again instead of
     * inflating a new tree.
     */
    private View view;
    private SwipeToLoadLayout swipeToLoadLayout;
    private CustomRefreshHeader refresh_header;
    private View load_foot;

    /**
     * Set in onCreateView before lazyLoad is called; lazyLoad returns early while it is false.
     */
    private boolean isPrepared = false;// 标志位，标志已经初始化完成。
    /**
     * Becomes true on the first lazyLoad call that passes its checks, so later calls do nothing.
     */
    private boolean mHasLoadedOnce = false;

    /**
     * Page name passed to MobclickAgent in both onResume and onPause, so start and end events pair
     * up.
     */
    private final String mPageName = "PictureFragment";

    private LinearLayout chooseCity;
    private TextView city;

    /**
     * List inside the picker dialog; each level's callback gives it a new MAdapter over areas.
     */
    private ListView lv;
    private TextView title;
    /**
     * Created on the first showPopup call and reused for every level, since its content is always
     * viewPop.
     */
    private Dialog dialog;
    private View viewPop;

    private MyRecyclerAdapter adapter;
    /**
     * Rows of the picker level being shown; the item click handler reads areas.get(position), so
     * it must hold the same rows, in the same order, as lv's adapter.
     */
    private ArrayList<AreaChild> areas = new ArrayList<>();

    private ImageView nodata;

    /**
     * Set only in the success callbacks of getProvinces, getCitys and getAreas, so a click before
     * a response arrives is still handled as the previous level.
     */
    private int flag = 0;// 0:province 1:cities 2:area

    /**
     * The current region filter, sent as provinceId, cityId and areaId in every searchMissingSafe
     * body; choosing the whole-country row sets all three ids back to empty strings.
     */
    private String provinceName = "", provinceId = "", cityName = "", cityId = "",
            areaName = "", areaId = "";

    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private InnerReceiver receive;

    /**
     * Backing list of the grid; it is only changed with clear and addAll, never reassigned, and
     * every change is followed by a handler message that calls notifyDataSetChanged.
     */
    private ArrayList<LostInfo> lostInfos = new ArrayList<>();

    private MyHandler handler;


    /**
     * Registers the activity with AppManager, subscribes the receiver to the "com.noPic"
     * broadcast, and creates the handler that applies request results to the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        if (receive==null) {
            receive = new InnerReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.noPic");
        getActivity().registerReceiver(receive, filter);

        // Message codes: 0 request failed, 1 stop the refresh spinner, 2 notify the adapter, 3
        // notify and stop the refresh spinner, 4 notify and stop the load-more footer.
        handler=new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message is dropped when the handler's activity is null or finishing, so no
                // view is touched after the screen is closing.
                if(activity!=null&&!activity.isFinishing()){
                    // On failure, the grid stays visible if items are already loaded and the
                    // no-data image shows only when nothing is loaded; a failure toast follows.
                    if(msg.what==0){
                        if(lostInfos.size()==0){
                            swipeToLoadLayout.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        }else{
                            swipeToLoadLayout.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                        if (getActivity() != null) {
                            CommonTools.showToast(getActivity(), R.string.fail_to_request);
                        }
                    }else if(msg.what==1){
                        swipeToLoadLayout.setRefreshing(false);
                    }else if(msg.what==2){
                        adapter.notifyDataSetChanged();
                    }else if(msg.what==3){
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setRefreshing(false);
                    }else if(msg.what==4){
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                }
            }
        };

    }

    /**
     * The first call inflates and wires everything; every call then detaches the cached view from
     * any old parent and returns it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(view==null) {
            view = inflater.inflate(R.layout.fragment_picture_main, container,false);
            list= (RecyclerView) view.findViewById(R.id.swipe_target);
            swipeToLoadLayout= (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
            // Three vertical columns; with gap handling set to NONE the manager does not move
            // items itself, so the scroll listener below resets span assignments.
            final StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(3,OrientationHelper.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            list.setLayoutManager(layoutManager);
            list.setPadding(0,0,0,0);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Runs on every scroll state change so that items are placed into columns
                    // again after the scroll settles.
                    layoutManager.invalidateSpanAssignments();
                }
            });
            refresh_header= (CustomRefreshHeader) view.findViewById(R.id.swipe_refresh_header);
            load_foot= view.findViewById(R.id.swipe_load_more_footer);
            swipeToLoadLayout.setRefreshHeaderView(refresh_header);
            swipeToLoadLayout.setLoadMoreFooterView(load_foot);
            nodata = (ImageView) view.findViewById(R.id.nodata_picture);
            chooseCity = (LinearLayout) view.findViewById(R.id.chooseCity_picture);
            city = (TextView) view.findViewById(R.id.city_frament_picture);
            swipeToLoadLayout.setOnRefreshListener(this);
            swipeToLoadLayout.setOnLoadMoreListener(this);
            chooseCity.setOnClickListener(this);


            // Must come before lazyLoad, which checks isPrepared; initAreaView must come after the
            // findViewById calls above because it sets the adapter on list and its load callback
            // uses nodata and swipeToLoadLayout.
            isPrepared = true;
            initAreaView();
            lazyLoad();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * Inflates the picker content, attaches the grid adapter to lostInfos, starts the first load,
     * and installs the item handler that walks from province to city to district.
     */
    private void initAreaView() {
        viewPop = LayoutInflater.from(getActivity()).inflate(R.layout.antilost_select_area, null);
        lv = (ListView) viewPop.findViewById(R.id.list);
        title = (TextView) viewPop.findViewById(R.id.title);
        adapter=new MyRecyclerAdapter(getActivity(),lostInfos);
        list.setAdapter(adapter);

        // Initial load with flag true: the response fills lostInfos only when the list is still
        // empty.
        getChildInfo(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // At province level, position 0 is the whole-country row that getProvinces
                // inserts, so every real province sits one position lower than in the server list.
                if(flag==0) {
                    // Picking whole country when the label already shows it only closes the
                    // dialog; otherwise the label changes, all ids are cleared and the grid
                    // reloads without a region filter.
                    if (position==0) {
                        if (city.getText()
                                .toString()!=null
                                &&city
                                .getText()
                                .toString()
                                .equals(areas.get(position).provinceName)) {
                            dialog.dismiss();
                        } else {
                            city.setText(areas.get(position).provinceName);
                            dialog.dismiss();
                            // Picking a province or city only fetches the next level; flag moves
                            // forward in getCitys and getAreas, and goes back to 0 when a district
                            // is chosen, the whole-country entry is used or provinces are reloaded.
                            flag=0;
                            provinceId = "";
                            cityId = "";
                            areaId = "";
                            getChildInfo(false);
                        }
                    } else {
                        // Only remembers the province and asks for its cities; the dialog is shown
                        // again with the city list when they arrive.
                        provinceName = areas.get(position).provinceName;
                        provinceId = areas.get(position).provinceUuid;
                        getCitys(provinceId);
                    }
                } else if (flag==1) {
                    // City level: the district request reuses provinceId from the previous pick,
                    // e.g. province P then city C requests provinces/P/cities/C/districts.
                    cityName = areas.get(position).provinceName;
                    cityId = areas.get(position).provinceUuid;
                    getAreas(provinceId,cityId);
                } else if (flag==2) {
                    // District level: the picked ids are stored first, so when the name equals the
                    // label the dialog just closes with the new ids kept, and no reload happens.
                    areaName = areas.get(position).provinceName;
                    areaId = areas.get(position).provinceUuid;
                    if (city.getText()
                            .toString()!=null
                            &&city
                            .getText()
                            .toString()
                            .equals(areaName)) {
                        dialog.dismiss();
                        flag=0;
                    } else {
                        city.setText(areaName);
                        dialog.dismiss();
                        flag=0;
                        getChildInfo(false);
                    }
                }
            }
        });
    }


    /**
     * Pull-to-refresh request. It sends flag "1" with the code of the first item as index, so it
     * needs at least one loaded item; with an empty list it stops the spinner and does the initial
     * load instead. The region ids are this fragment's own selection.
     */
    private void refresh(){
        if (lostInfos.isEmpty()) {
            swipeToLoadLayout.setRefreshing(false);
            getChildInfo(false);
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                String url = Global.UrlApi + "api/v2/users/" + UserPreference
                        .getInstance(getActivity()).getUid() + "/searchMissingSafe";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Source", "102");
                map.put("Uid", UserPreference
                        .getInstance(getActivity()).getUid());
                map.put("AccessToken", UserPreference
                        .getInstance(getActivity()).getToken());
                JSONObject obj = new JSONObject();
                obj.put("flag", "1");

                obj.put("index", lostInfos.get(0).code);
                obj.put("userId",UserPreference.getInstance(getActivity()).getUid());
                obj.put("type", "1");
                obj.put("me", "0");
                obj.put("pid", "-10");
                obj.put("provinceId", provinceId);

                obj.put("cityId", cityId);

                obj.put("areaId", areaId);
                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // A non-empty reply replaces the whole list and message 3 redraws it and
                        // stops the spinner; an empty reply only stops the spinner and keeps the
                        // current items.
                        ArrayList<LostInfo> infos = JsonUtil.getLostChildern(result);
                        if (infos.size() <= 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            lostInfos.clear();
                            lostInfos.addAll(infos);
                            handler.sendEmptyMessage(3);
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Stops the spinner here and sends code 0 for the failure toast and the
                        // no-data check.
                        swipeToLoadLayout.setRefreshing(false);
                        handler.sendEmptyMessage(0);
                        canOpen=true;
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }catch (Exception e){

            }
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }



    /**
     * The boolean parameter hides the int field flag, so inside this method and its callback flag
     * means first load (true) or a reload after a region change (false).
     */
    private void  getChildInfo(final boolean flag) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Loading dialog shown before the request; onFinished below closes it.
            DialogManager.getInstance().createLoadingDialog(getContext(), getContext().getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/users/" + UserPreference
                    .getInstance(getActivity()).getUid() + "/searchMissingSafe";
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Source", "102");
            map.put("Uid", UserPreference
                    .getInstance(getActivity()).getUid());
            map.put("AccessToken", UserPreference
                    .getInstance(getActivity()).getToken());
            JSONObject obj = new JSONObject();
            try {
                // flag "-1" with an empty index asks for the first page, unlike "1" (refresh,
                // newest code) and "0" (paging, oldest code).
                obj.put("flag", "-1");
                obj.put("index", "");
                obj.put("userId",UserPreference.getInstance(getActivity()).getUid());
                obj.put("type", "1");
                obj.put("me", "0");
                obj.put("pid", "-10");
                obj.put("provinceId", provinceId);

                obj.put("cityId", cityId);

                obj.put("areaId", areaId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Saves the response's createTime through storePublishDate; a reply
                        // without it falls into the empty catch and the list is still parsed.
                        JSONObject obj=new JSONObject(result);
                        String createTime=obj.getString("createTime");
                        UserPreference.getInstance(getContext()).storePublishDate(createTime);
                    }catch (Exception e){
                    }
                    ArrayList<LostInfo> infos = JsonUtil.getLostChildern(result);
                    // Turns load-more back on, since getLoadMore turns it off after an empty page.
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                    // First load: it fills only an empty grid, and if items already exist it only
                    // makes the grid visible, e.g. on a repeated initAreaView call.
                    if (flag) {
                        if(lostInfos.size()==0){
                            if (infos.size() <= 0) {
                                nodata.setVisibility(View.VISIBLE);
                                swipeToLoadLayout.setVisibility(View.GONE);
                            } else {
                                nodata.setVisibility(View.GONE);
                                swipeToLoadLayout.setVisibility(View.VISIBLE);
                                lostInfos.addAll(infos);
                                handler.sendEmptyMessage(2);
                            }
                        }else{
                            nodata.setVisibility(View.GONE);
                            swipeToLoadLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Reload: a non-empty reply replaces the old entries for the new region;
                        // an empty reply hides the grid and shows the no-data image, leaving the
                        // old entries in the list.
                        if (infos.size()!=0) {
                            nodata.setVisibility(View.GONE);
                            swipeToLoadLayout.setVisibility(View.VISIBLE);
                            if (lostInfos.size()!=0) {
                                lostInfos.clear();
                            }
                            lostInfos.addAll(infos);
                            handler.sendEmptyMessage(2);
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            swipeToLoadLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Code 0 chooses between grid and no-data image from what is already loaded
                    // and shows the failure toast.
                    handler.sendEmptyMessage(0);
                    canOpen=true;
                }

                @Override
                public void onFinished() {
                    // Closes the loading dialog opened before the request.
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /**
     * Paging request with flag "0" and the code of the last loaded item as index, so it also needs
     * a non-empty list. An empty page turns load-more off until the next getChildInfo load enables
     * it again.
     */
    private void getLoadMore() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(getContext()).getUid()
                        + "/searchMissingSafe";
                ArrayMap<String, String> header = new ArrayMap<>();
                if (!header.isEmpty())
                    header.clear();
                header.put("Source", "102");
                header.put("Uid", UserPreference
                        .getInstance(getContext()).getUid());
                header.put("AccessToken", UserPreference
                        .getInstance(getContext()).getToken());
                JSONObject obj = new JSONObject();

                obj.put("flag", "0");
                obj.put("index", lostInfos.get(lostInfos.size() - 1).code);
                obj.put("userId",UserPreference.getInstance(getContext()).getUid());
                obj.put("type", "1");
                obj.put("me", "0");
                obj.put("pid", "-10");
                obj.put("provinceId", provinceId);

                obj.put("cityId", cityId);

                obj.put("areaId", areaId);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        ArrayList<LostInfo> lostChildern = JsonUtil.getLostChildern(result);
                        // Appends the page after the existing items; message 4 redraws and stops
                        // the load-more footer.
                        if (lostChildern.size() != 0) {
                            lostInfos.addAll(lostChildern);
                            handler.sendEmptyMessage(4);
                        } else {
                            swipeToLoadLayout.setLoadingMore(false);//控制toloadlayout不可以再加载了
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Stops the footer directly and uses code 0 for the toast and visibility
                        // check.
                        swipeToLoadLayout.setLoadingMore(false);
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }catch (Exception e){

            }
        } else {
            // Offline, no callback will run, so the footer is stopped here before the toast.
            swipeToLoadLayout.setLoadingMore(false);
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }



    /**
     * The region label is the only registered view; tapping it opens the picker at province level.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseCity_picture:
                getProvinces();
                break;
        }
    }



    /**
     * SwipeToLoadLayout calls this when the footer is pulled; paging is done in getLoadMore.
     */
    @Override
    public void onLoadMore() {
        getLoadMore();
    }

    /**
     * SwipeToLoadLayout calls this when the header is pulled; see refresh for the empty-list case.
     */
    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Starts page and session tracking under mPageName; onPause ends both.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Only records that the fragment was prepared and visible once, using the inherited isVisible;
     * the grid data itself is requested by initAreaView.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        mHasLoadedOnce = true;
    }

    /**
     * Required by the base class; this fragment does nothing on a state update.
     */
    @Override
    public void stateUpdate() {

    }

    /**
     * Loads the province list with a loading dialog, resets the picker to level 0 and shows it.
     */
    private void getProvinces() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
            String url = Global.UrlApi + "api/v2/provinces";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    title.setText("选择省份");
                    flag=0;
                    // areas is assigned a new list here, while getCitys and getAreas refill the
                    // current one in place.
                    areas = JsonUtil.getAreaJson(result, 1);
                    AreaChild area = new AreaChild();
                    area.provinceName = "全国";
                    // The whole-country row has only provinceName set and goes first, which shifts
                    // each province down by one position.
                    areas.add(0, area);
                    MAdapter adapter = new MAdapter(areas, getActivity(), true);
                    lv.setAdapter(adapter);
                    showPopup(viewPop);
                    // The loading dialog is closed after the picker is shown; the error path below
                    // closes it as well.
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getActivity(), getResources().getString(R.string.nodata));
                    canOpen=true;
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getActivity(), getResources().getString(R.string.useless_network));
        }
    }

    /**
     * Fetches the cities of one province into areas, shows them with markers, and sets flag to 1
     * so the next click is handled as a city pick.
     */
    private void getCitys(String provinceId) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String url = Global.UrlApi + "api/v2/provinces/" + provinceId + "/cities";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    areas.clear();
                    areas.addAll(JsonUtil.getCityJson(result, 0));
                    MAdapter adapter = new MAdapter(areas, getActivity(), true);
                    lv.setAdapter(adapter);
                    title.setText("选择城市");
                    showPopup(viewPop);
                    flag=1;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getActivity(), getResources().getString(R.string.nodata));
                    canOpen=true;
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getActivity(), getResources().getString(R.string.useless_network));
        }
    }

    /**
     * Fetches the districts of the chosen city; the markers are hidden because a district is the
     * last level, and flag becomes 2.
     */
    private void getAreas(String provinceId, String cityId) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String url = Global.UrlApi + "api/v2/provinces/" + provinceId + "/cities/" + cityId + "/districts";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    areas.clear();
                    areas.addAll(JsonUtil.getDistrictsJson(result, 0));
                    MAdapter adapter = new MAdapter(areas, getActivity(), false);
                    lv.setAdapter(adapter);
                    title.setText("选择区域");
                    showPopup(viewPop);
                    flag=2;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getActivity(), getResources().getString(R.string.nodata));
                    canOpen=true;
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getActivity(), getResources().getString(R.string.useless_network));
        }
    }

    /**
     * Builds the dialog once with v as its content and then only shows it, so a different v on
     * later calls would not be used.
     */
    private void showPopup(View v) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.textDialogStyle);
            dialog.setCancelable(true);
            dialog.setContentView(v);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width  = WindowManager.LayoutParams.WRAP_CONTENT;
            // Multiplying before dividing keeps the integer result, e.g. 1920 * 2 / 3 = 1280 px,
            // whereas 2/3 alone is 0 in integer math.
            lp.height = getResources().getDisplayMetrics().heightPixels * 2/3;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * Unregisters the receiver registered in onCreate; skipping this would leave it registered on
     * the activity after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receive);
        System.gc();
    }

    /**
     * Any "com.noPic" broadcast hides the grid and shows the no-data image, whatever is loaded; it
     * uses views that exist only after onCreateView.
     */
    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeToLoadLayout.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ListView adapter for the picker rows; each row shows the region name, and isShowJiaobiao
     * controls the jiaobiao image: true for provinces and cities, false for districts.
     */
    class MAdapter extends BaseAdapter {
        ArrayList<AreaChild> list = null;
        Context mContext ;
        boolean isShowJiaobiao;

        public MAdapter(ArrayList<AreaChild> list, Context mContext, boolean isShowJiaobiao) {
            this.list = list;
            this.mContext = mContext;
            this.isShowJiaobiao = isShowJiaobiao;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the row's name rather than the AreaChild, and getView uses it as the row text.
         */
        @Override
        public String getItem(int position) {
            return list.get(position).provinceName;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses a recycled row through its HolderView tag, so it inflates choose_area only when
         * no view is passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(getActivity(), R.layout.choose_area, null);

                holder.tv = (TextView) convertView.findViewById(R.id.area_name);
                holder.jiaobiao = (ImageView) convertView.findViewById(R.id.jiaobiao);
                convertView.setTag(holder);
            }else{
                holder = (HolderView) convertView.getTag();
            }

            // Visibility is set on every bind in both branches, so a reused row never keeps the
            // other state.
            if (isShowJiaobiao) {
                holder.jiaobiao.setVisibility(View.VISIBLE);
            } else {
                holder.jiaobiao.setVisibility(View.GONE);
            }
            holder.tv.setText(getItem(position));

            return convertView;
        }

        /**
         * Caches the two child views of a row so a recycled row needs no findViewById lookups.
         */
        class HolderView {
            TextView tv;
            ImageView jiaobiao;
        }
    }


}
