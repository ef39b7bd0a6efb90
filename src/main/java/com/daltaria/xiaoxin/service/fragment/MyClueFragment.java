/*
 * Shows the server's lost-child clues in a pull-to-refresh list and lets the user narrow them by
 * province, city and district. Once the view is ready and visible, lazyLoad builds the region
 * popup and fetches the first page. A pull-down then prepends clues newer than maxcode, and footer
 * loading appends clues older than mincode. The region popup walks provinces, cities and
 * districts, with flag holding the current level. The provinceId, cityId and areaId it picks are
 * sent with every clue request. Every request path ends in afterLoadingData, which clears the
 * loading dialog and the list's refresh and footer states.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.AreaChild;
import com.daltaria.xiaoxin.model.Clue;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.MyClueAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's own view, the clue list and its cursors are held in fields, so they survive until
 * the fragment object itself is gone.
 */
public class MyClueFragment extends LazyLoadBaseFragment {
    /**
     * 刷新的listview
     */
    private CustomListView listView;
    /**
     * 选择地区的弹出框
     */
    private Dialog dialog;
    /**
     * Tapping this row always starts the region choice at the province level through getProvinces.
     */
    private LinearLayout choose_city;
    /**
     * The single list inside the region popup, reused for provinces, cities and districts; each
     * level sets a new MAdapter on it.
     */
    private ListView lv;
    private TextView title;
    private ImageView nodata;
    /**
     * Shows the name of the chosen region; the item click handler compares it with the tapped name
     * to decide whether the clue list must be reloaded.
     */
    private TextView city_frament_myclue;
    /**
     * 线索列表的适配器
     */
    private MyClueAdapter clueAdapter;
    /**
     * listview的尾部
     */
    private View footer;
    /**
     * 丢失儿童基本信息列表
     */
    private ArrayList<Clue> lostChildren;
    public static CustomListView list;
    /**
     * 界面是否已经初始化完成
     */
    private boolean isPrepared = false;
    // 是否已被加载过一次，第二次就不再去请求数据了
    private boolean mHasLoadedOnce = false;
    /**
     * userId
     */
    private String userId = "";
    /**
     * userToken
     */
    private String token = "";
    /**
     * 当前页面中儿童编码最小的
     */
    private int mincode = 0;
    /**
     * 当前页面中儿童编码最大的
     */
    private int maxcode = 0;
    /**
     * view is inflated once and reused on later onCreateView calls; viewPop is the content of the
     * region popup, built in initAreaView.
     */
    private View view, viewPop;
    private final String mPageName = "MyClueFragment";
    /**
     * It becomes 1 or 2 only after the city or district list has arrived, and it goes back to 0
     * when the popup is cancelled or a final choice is made.
     */
    private int flag = 0;//0.省份 1.城市 2.区域
    /**
     * Entries of the level now shown in the popup; the item click handler indexes it by the tapped
     * position, so it must match the adapter on lv.
     */
    private ArrayList<AreaChild> areas = new ArrayList<AreaChild>();
    /**
     * The three ids go into every clue request; choosing the nationwide entry resets all of them
     * to empty strings.
     */
    private String provinceName = "", provinceId = "", cityName = "", cityId = "", areaName = "", areaId = "";
    /**
     * Gates footer loading; an empty older page sets it to false and only a non-empty first page
     * from getLostChildern sets it back to true.
     */
    private boolean canLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppManager.getInstance().addActivity(getActivity());
        // Inflating and initialising only once keeps the list, adapter and cursors when the
        // fragment's view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_myclue, container, false);
            findViewById();
            initView();
            /**
             * 初始化界面完成
             */
            isPrepared = true;
            lazyLoad();
        }
        // A View that still has a parent cannot be added to another container, so the cached view
        // is detached before it is returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 去加载数据
     */
    @Override
    protected void lazyLoad() {
        // Loads only once, and only after onCreateView has set isPrepared and the base class
        // reports the fragment visible; whichever of the two happens last triggers the load.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        /**
         * 加载数据和一些初始化
         */

        initAreaView();
        // The popup must exist before the user can pick a region. mHasLoadedOnce is set
        // afterwards, so later visibility changes do not fetch again.
        getLostChildern();
        mHasLoadedOnce = true;
    }

    /**
     * findViewById
     */
    protected void findViewById() {

        city_frament_myclue = (TextView) view.findViewById(R.id.city_frament_myclue);
        choose_city = (LinearLayout) view.findViewById(R.id.chooseCity_myclue);
        listView = (CustomListView) view.findViewById(R.id.list);
        nodata = (ImageView) view.findViewById(R.id.nodata_myclue);

    }

    /**
     * 初始化控件
     */
    protected void initView() {
        // The adapter keeps this same list, so the request callbacks change lostChildren in place
        // and then call notifyDataSetChanged.
        lostChildren = new ArrayList<>();
        clueAdapter = new MyClueAdapter(getActivity(), lostChildren);
        userId = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();
        listView.setOnFootLoadingListener(new MyFoodListener());
        listView.setAdapter(clueAdapter);
        setListener();
    }

    /**
     * 获取线索信息
     */
    public void getLostChildern() {
        // The loading dialog is shown before the network check; afterLoadingData cancels it on
        // both the request path and the offline path.
        DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            final String url = Global.UrlApi + "api/v2/users/" + userId + "/searchMissingSafe";
            JSONObject obj = new JSONObject();
            try {
                // The first page is requested with flag -1 and an empty index; refresh sends 1
                // with maxcode and footer loading sends 0 with mincode.
                obj.put("flag", "-1");
                obj.put("index", "");
                obj.put("userId", userId);
                obj.put("type", "2");
                obj.put("me", "0");
                obj.put("pid", "10");
                obj.put("provinceId", provinceId);
                obj.put("cityId", cityId);
                obj.put("areaId", areaId);
            } catch (JSONException e1) {
            }

            // The user id and token go as request headers as well as in the JSON body.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", userId);
            map.put("AccessToken", token);

            NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        // A missing createTime or unparsable body throws here and is ignored, so
                        // the clues are still parsed below.
                        String createTime = json.getString("createTime");
                        UserPreference.getInstance(getContext()).storePublishDate(createTime);
                    } catch (Exception e) {
                    }
                    final ArrayList<Clue> clues = JsonUtil.getLostClue(result);
                    if (clues != null && clues.size() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        // A first-page load replaces the list rather than adding to it.
                        lostChildren.clear();
                        // The next steps treat the page as ordered newest first; for codes "58",
                        // "57" and "40", maxcode becomes 58 and mincode 40. Each code must parse
                        // as an int.
                        lostChildren.addAll(clues);

                        // 设置最大值
                        maxcode = Integer.parseInt(lostChildren.get(0).code);
                        // 设置最小值
                        mincode = Integer.parseInt(lostChildren.get(lostChildren.size() - 1).code);
                        // A fresh non-empty first page allows footer loading again, even if an
                        // earlier empty older page had stopped it.
                        canLoad = true;
                        clueAdapter.notifyDataSetChanged();
                        // Jumps back to the top, because the list was replaced, for example after
                        // a new region was chosen.
                        listView.setSelection(0);
                    } else {
                        // On an empty result the old items stay in lostChildren but are hidden
                        // behind the no-data image.
                        listView.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged; onFinished still runs and closes the loading states.
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                    afterLoadingData();
                }
            });
        } else {
            afterLoadingData();
            if (getActivity() != null) {
                CommonTools.showToast(getActivity(), R.string.useless_network);
            }
        }
    }

    /**
     * setListener
     */
    private void setListener() {
        choose_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts the selection again from the province list.
                getProvinces();
            }
        });
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Pull-down refresh asks only for clues newer than the current newest one, within
                // the same region filter.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    final String url = Global.UrlApi + "api/v2/users/" + userId + "/searchMissingSafe";
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                    map.put("Uid", userId);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("flag", "1");
                        obj.put("index", maxcode);
                        obj.put("userId", userId);
                        obj.put("type", "2");
                        obj.put("me", "0");
                        obj.put("pid", "10");
                        obj.put("provinceId", provinceId);
                        obj.put("cityId", cityId);
                        obj.put("areaId", areaId);

                        NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                ArrayList<Clue> Children = JsonUtil.getLostClue(result);
                                if (Children != null && Children.size() > 0) {
                                    // Newer clues go to the front and maxcode moves to the new
                                    // first item. For example, a list 58..40 plus a page 61, 60
                                    // gives 61, 60, 58..40 and maxcode 61; mincode is unchanged.
                                    lostChildren.addAll(0, Children);
                                    maxcode = Integer.parseInt(lostChildren.get(0).code);
                                }
                                // The adapter is notified even when nothing new arrived.
                                if (null != clueAdapter) clueAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Any exception thrown while showing the toast is swallowed here.
                                try {
                                    CommonTools.showToast(getActivity(), R.string.fail_to_request);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFinished() {
                                afterLoadingData();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The request was never sent, so no onFinished will come; the refresh
                        // header is closed here instead.
                        afterLoadingData();
                    }
                } else {
                    // Without a network the refresh state is still closed so the header does not
                    // stay in its loading state.
                    afterLoadingData();
                    if (getActivity() != null) {
                        CommonTools.showToast(getActivity(), R.string.useless_network);
                    }
                }
            }
        });
        // The footer view is inflated once and reused; addFoot attaches it and afterLoadingData
        // removes it after each footer load.
        footer = View.inflate(getActivity(), R.layout.footer, null);
        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // When no older clues remain, the footer is not added and the list's
                // footer-loading state ends at once.
                if (canLoad) {
                    listView.addFooterView(footer);
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });
        listView.setOnFootLoadingListener(new MyFoodListener());
    }

    /*
     * 初始化城市选择框
     * */
    private void initAreaView() {
        // The popup content is built once; showPopup passes it to the dialog the first time it is
        // shown.
        viewPop = LayoutInflater.from(getActivity()).inflate(R.layout.antilost_select_area, null);
        lv = (ListView) viewPop.findViewById(R.id.list);
        title = (TextView) viewPop.findViewById(R.id.title);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At the province level position 0 is the nationwide entry added by getProvinces,
                // which has only a name and no uuid.
                if (flag == 0) {
                    if (position == 0) {
                        // If nationwide is already the label, the dialog just closes and nothing
                        // reloads.
                        if (city_frament_myclue.getText().toString().equals(areas.get(position).provinceName)) {
                            dialog.dismiss();
                            flag = 0;
                        } else {
                            if (!city_frament_myclue.getText().toString().equals(areas.get(position).provinceName)) {
                                // Nationwide clears every region filter before the first page is
                                // fetched again.
                                provinceId = "";
                                cityId = "";
                                areaId = "";
                                getLostChildern();
                            }
                            city_frament_myclue.setText(areas.get(position).provinceName);
                            dialog.dismiss();
                            flag = 0;
                        }
                    } else {
                        // A real province stores its id and loads its cities; the dialog stays
                        // open and flag becomes 1 only when the city list arrives.
                        provinceName = areas.get(position).provinceName;
                        provinceId = areas.get(position).provinceUuid;
                        getCitys(provinceId);
                    }
                } else if (flag == 1) {
                    // City entries keep their name and id in the provinceName and provinceUuid
                    // fields as well; the chosen city and the stored provinceId select the
                    // district list.
                    cityName = areas.get(position).provinceName;
                    cityId = areas.get(position).provinceUuid;
                    getAreas(provinceId, cityId);
                } else if (flag == 2) {
                    // The district is the last level, so this pick closes the popup.
                    areaName = areas.get(position).provinceName;
                    areaId = areas.get(position).provinceUuid;
                    // Picking the district already shown skips the reload.
                    if (city_frament_myclue.getText().toString().equals(areaName)) {
                        dialog.dismiss();
                        flag = 0;
                    } else {
                        city_frament_myclue.setText(areaName);
                        // The clue list is reloaded with the province, city and district ids
                        // chosen along the way.
                        getLostChildern();
                        dialog.dismiss();
                        // dismiss() does not fire the dialog's cancel listener, so the level is
                        // reset here by hand.
                        flag = 0;
                    }
                }
            }
        });
    }


    /*
    * 获取省的list
    * */
    private void getProvinces() {
        // The network is checked before the loading dialog is shown here, so the offline path has
        // no dialog to cancel.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/provinces";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    title.setText("选择省份");
                    // areas is replaced by a new list; inserting the nationwide entry at index 0
                    // shifts every province down by one position.
                    areas = JsonUtil.getAreaJson(result, 1);
                    final AreaChild area = new AreaChild();
                    area.provinceName = "全国";
                    areas.add(0, area);
                    // true shows the jiaobiao image on each province row.
                    MAdapter adapter = new MAdapter(areas, getActivity(), true);
                    lv.setAdapter(adapter);
                    // flag is not changed here; it is already 0 from the cancel listener or the
                    // last final choice.
                    showPopup(viewPop);
                    // The dialog is cancelled here and again in onFinished.
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getActivity(), getString(R.string.nodata));
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            CommonTools.showToast(getActivity(), getString(R.string.useless_network));
        }
    }

    /*
    * 获取城市list
    * */
    private void getCitys(String provinceId) {
        // Unlike getProvinces, the dialog is shown before the network check, so the offline branch
        // must cancel it.
        DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String url = Global.UrlApi + "api/v2/provinces/" + provinceId + "/cities";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The same areas list is cleared and refilled, and a new adapter is set on it
                    // at once.
                    areas.clear();
                    areas.addAll(JsonUtil.getCityJson(result, 0));
                    MAdapter adapter = new MAdapter(areas, getActivity(), true);
                    lv.setAdapter(adapter);
                    title.setText("选择城市");
                    showPopup(viewPop);
                    // flag is set only after the list is shown, so the next click is treated as a
                    // city pick.
                    flag = 1;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getActivity(), getString(R.string.nodata));
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getActivity(), getString(R.string.useless_network));
        }

    }

    /*
    * 获取区域list
    * */
    private void getAreas(String provinceId, String cityId) {
        DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String url = Global.UrlApi + "api/v2/provinces/" + provinceId + "/cities/" + cityId + "/districts";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    areas.clear();
                    areas.addAll(JsonUtil.getDistrictsJson(result, 0));
                    // false hides the jiaobiao image, because districts are the last level.
                    MAdapter adapter = new MAdapter(areas, getActivity(), false);
                    lv.setAdapter(adapter);
                    title.setText("选择区域");
                    showPopup(viewPop);
                    // The next click is treated as a district pick and ends the selection.
                    flag = 2;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getActivity(), getString(R.string.nodata));
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getActivity(), getString(R.string.useless_network));
        }

    }

    /**
     * 显示对话框
     */
    private void showPopup(View v) {
        // The dialog is created once; later calls only show it again, keeping the first view it
        // was given.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.textDialogStyle);
            dialog.setCancelable(true);
            // Cancelling by the back key or by touching outside returns the selection to the
            // province level.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    flag = 0;
                }
            });
            dialog.setContentView(v);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // The height is two thirds of the screen height in integer pixels; a 1920 px screen
            // gives 1280.
            lp.height = (getResources().getDisplayMetrics().heightPixels * 2) / 3;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * 处理刷新和加载
     */
    private void afterLoadingData() {
        // This is the shared end of every clue request path: it cancels the loading dialog and
        // ends both list loading states.
        DialogManager.getInstance().cancelDialog();
        // The footer is removed only after a footer load, so a refresh or first-page load leaves
        // it alone.
        if (listView.isFootLoading) {
            listView.onFootLoadingComplete();
            listView.removeFooterView(footer);
        }
        // The refresh state is ended on every path, including footer loads.
        listView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking is started here and ended in onPause under the same page name.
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
    public void stateUpdate() {
        // The list's refresh state is ended only when it exists and has exactly one header view.
        if (listView != null && listView.getHeaderViewsCount() == 1) {
            listView.onRefreshComplete();
        }
    }

    /**
     * 上拉加载更早的线索
     */
    class MyFoodListener implements CustomListView.OnFootLoadingListener {

        @Override
        public void onFootLoading() {
            // When the last older page came back empty, the list's footer state is simply ended
            // without a request.
            if (!canLoad) {
                listView.onFootLoadingComplete();
            } else {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    final String url = Global.UrlApi + "api/v2/users/" + userId + "/searchMissingSafe";
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("AccessToken", token);
                    map.put("Uid", uid);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("flag", "0");
                        // The index is the smallest code in the list, so only older clues are
                        // requested.
                        obj.put("index", mincode);
                        obj.put("userId", userId);
                        obj.put("type", "2");
                        obj.put("me", "0");
                        obj.put("pid", "10");
                        obj.put("provinceId", provinceId);
                        obj.put("cityId", cityId);
                        obj.put("areaId", areaId);

                        NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                ArrayList<Clue> Children = JsonUtil.getLostClue(result);
                                if (Children != null && Children.size() > 0) {
                                    // mincode is taken from the last item of the new page. For
                                    // example, a list ending at 40 plus a page 39..30 makes
                                    // mincode 30.
                                    mincode = Integer.parseInt(Children.get(Children.size() - 1).code);
                                    lostChildren.addAll(Children);
                                    if (null != clueAdapter) clueAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page means there is nothing older, so canLoad stays
                                    // false until a new first page with clues loads, and both the
                                    // footer listener and addFoot stop loading until then. A
                                    // pull-down refresh does not set it back to true.
                                    canLoad = false;
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // A failed older page only shows a toast and leaves canLoad
                                // unchanged, so the next footer load tries again.
                                if (getActivity() != null) {
                                    CommonTools.showToast(getActivity(), R.string.fail_to_request);
                                }
                            }

                            @Override
                            public void onFinished() {
                                // Closes the footer state and removes the footer, whether the
                                // request succeeded or failed.
                                afterLoadingData();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        afterLoadingData();
                    }

                } else {
                    afterLoadingData();
                    if (getActivity() != null) {
                        CommonTools.showToast(getActivity(), R.string.useless_network);
                    }
                }
            }
        }
    }


    /**
     * Adapter for the region popup, showing one name per row at every level.
     */
    class MAdapter extends BaseAdapter {
        ArrayList<AreaChild> list = null;
        /**
         * Decides whether rows show the jiaobiao image: true for provinces and cities, false for
         * districts.
         */
        boolean isShowJiaobiao;
        Context mContext;

        public MAdapter(ArrayList<AreaChild> list, Context mContext, boolean isShowJiaobiao) {
            this.list = list;
            this.mContext = mContext;
            this.isShowJiaobiao = isShowJiaobiao;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            // Every level stores its name in provinceName, so this one field serves provinces,
            // cities and districts.
            return list.get(position).provinceName;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder = null;
            // Rows are recycled through the holder stored in the view's tag, so views are looked
            // up only once per row.
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(getActivity(), R.layout.choose_area, null);
                holder.tv = (TextView) convertView.findViewById(R.id.area_name);
                holder.jiaobiao = (ImageView) convertView.findViewById(R.id.jiaobiao);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            // Visibility is set on every bind because a recycled row may come from an adapter with
            // the other setting.
            if (isShowJiaobiao) {
                holder.jiaobiao.setVisibility(View.VISIBLE);
            } else {
                holder.jiaobiao.setVisibility(View.GONE);
            }
            holder.tv.setText(getItem(position));
            return convertView;
        }

        class HolderView {
            TextView tv;
            ImageView jiaobiao;
        }

    }

}
