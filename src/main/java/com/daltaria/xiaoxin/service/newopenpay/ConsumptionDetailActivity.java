/*
 * Shows a paged list of one-card consumption records for the user's children, loaded by a POST
 * carrying start, limit, studentIds and an optional schoolId. onCreate wires the views, then
 * initView fills the child lists through getChildData, copies every student id into currentChild
 * and requests the first page. Pull-to-refresh, onRestart and a pick in the child filter popup
 * reset start to 0 and call getConsumptionDetail with flag 0, which replaces the list; footer
 * loading calls it with flag 2, which appends. The fields start, canLoad, currentChild and
 * currentSchoolId carry paging and filter state between these calls.
 */
package com.daltaria.xiaoxin.service.newopenpay;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.ConsumptionDetail;
import com.daltaria.xiaoxin.service.adapter.ChildpopAdapter;
import com.daltaria.xiaoxin.service.adapter.ConsumptionAdapter;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionDetailActivity extends BaseActivity {

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private String mPageName = "ConsumptionDetailActivity";
    private ImageView nodata;
    private CustomListView mListView;
    /**
     * Set from the last page's size; gates both adding the footer and loading more.
     */
    private boolean canLoad = true;
    private ArrayMap<String, String> header = new ArrayMap<>();
    private ArrayList<ConsumptionDetail> consumptionDetails = new ArrayList<>();
    private ConsumptionAdapter consumptionAdapter;
    /**
     * Offset of the next record to request; advanced by the number of rows received and reset to 0
     * before a full reload.
     */
    private int start = 0;
    /**
     * Page size; a page shorter than this marks the end of the data.
     */
    private final int limit = 30;
    private View footer;
    private LinearLayout layout_filter;
    private PopupWindow popupWindow;
    /**
     * stuIds, schoolIds and childnames are parallel, one entry per child in the same order, so one
     * popup position indexes all three.
     */
    private List<String> stuIds = new ArrayList<>();
    private List<String> schoolIds = new ArrayList<>();
    /**
     * Student ids sent with each request: either all of stuIds or the one child picked in the
     * filter.
     */
    private List<String> currentChild = new ArrayList<>();
    /**
     * Gets an extra "全部" entry at the end, so its last index means all children.
     */
    private ArrayList<String> childnames = new ArrayList<>();
    private View tv_charge_lost;
    /**
     * Empty means no schoolId key is sent; set only when a single child is picked.
     */
    private String currentSchoolId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_consumption_detail);

        findViewById();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Offset reset so the flag-0 reload replaces the list from the first record rather than
        // appending.
        start = 0;
        layout_filter.setEnabled(false); //加载完成前禁用筛选
        getConsumptionDetail(0, currentChild);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void findViewById() {
        // The right button opens the one-card instructions page in DetailNewsActivity without
        // sharing.
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle(getString(R.string.one_card))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConsumptionDetailActivity.this.onBackPressed();
                    }
                })
                .setRightText("使用说明", 15)
                .setRightTextRightImg(R.mipmap.icon_instr, CommonTools.dip2px(this, 3))
                .setRightTextColor(Color.WHITE)
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url",Global.ONECARDINTRODUCE);
                        bundle.putString("title","一卡通使用说明");
                        bundle.putString("desc", "一卡通使用说明");
                        bundle.putString("picurl", "");
                        bundle.putBoolean("isShowTrueTitle", true);
                        bundle.putBoolean("isShare", false);
                        openActivity(DetailNewsActivity.class,bundle);
                    }
                });

        nodata = ((ImageView) findViewById(R.id.nodata));
        mListView = ((CustomListView) findViewById(R.id.listview));
        layout_filter = ((LinearLayout) findViewById(R.id.layout_filter));
        layout_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        // Its visibility is decided later in getChildData from the children's school addresses.
        tv_charge_lost = findViewById(R.id.charge_lost);
        tv_charge_lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ChargeOrLostActivity.class);
            }
        });
    }

    @Override
    protected void initView() {
        // The adapter is given consumptionDetails itself, so rows added to or cleared from that
        // list appear after notifyDataSetChanged.
        consumptionAdapter = new ConsumptionAdapter(getApplicationContext(), consumptionDetails);
        mListView.setAdapter(consumptionAdapter);

        footer = View.inflate(this, R.layout.footer, null);
        mListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
            // Reloads only when the list is scrolled to the top; otherwise it just ends the
            // refresh indicator.
            if (mListView.getFirstVisiblePosition() == 0) {
                start = 0;
                getConsumptionDetail(0, currentChild);
            } else {
                mListView.onRefreshComplete();
            }
            }
        });
        mListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is added only while more pages may exist.
                if (canLoad) {
                    mListView.addFooterView(footer);
                } else {
                    mListView.onFootLoadingComplete();
                }
            }
        });
        mListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    getConsumptionDetail(2, currentChild);
                } else {
                    mListView.onFootLoadingComplete();
                    mListView.removeFooterView(footer);
                }
            }
        });

        // getChildData fills stuIds, so it must run before currentChild.addAll; it also needs the
        // views found in findViewById.
        getChildData();
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        currentChild.addAll(stuIds);
        getConsumptionDetail(0, currentChild);
    }

    /**
     * flag 0 replaces the list and ends the pull-refresh indicator; flag 2 appends and removes the
     * loading footer. Paging reads the shared start field, not a parameter.
     */
    private void getConsumptionDetail(final int flag, List<String> idsList) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            String url = Global.UrlApi +"api/v2/settlement/findSettlementDetails";
            JSONObject obj = new JSONObject();
            // The header map is reused across requests, so it is cleared and refilled with the
            // token and uid each time.
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("AccessToken", token);
            header.put("Uid", uid);
            try {
                obj.put("start", start);
                obj.put("limit", limit);
                JSONArray studentIds = new JSONArray(idsList);
                obj.put("studentIds", studentIds);
                // A school id is sent only when a single child is selected.
                if (!TextUtils.isEmpty(currentSchoolId)) {
                    obj.put("schoolId", currentSchoolId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showLog(obj.toString());
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    showLog("缴费信息==" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        String code = object.getString("code");
                        if (code.equals("000000")) {
                            JSONArray array = object.getJSONArray("data");
                            // The list is cleared only inside a successful response, so a failed
                            // refresh keeps the rows already shown.
                            if (flag == 0) {
                                consumptionDetails.clear();
                            }
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject detailobject = array.getJSONObject(i);
                                    String pipelineType = detailobject.optString("pipelineType");
                                    ConsumptionDetail consumptionDetail = new ConsumptionDetail();
                                    consumptionDetail.pipelineType = pipelineType;
                                    consumptionDetail.createTime = detailobject.optString("createTime");
                                    consumptionDetail.money = detailobject.optString("money");
                                    consumptionDetail.remark = detailobject.optString("remark");
                                    consumptionDetail.studentName = detailobject.optString("studentName");
                                    consumptionDetail.chargeType = detailobject.optString("chargeType");
                                    consumptionDetails.add(consumptionDetail);
                                }
                                consumptionAdapter.notifyDataSetChanged();

                                // With limit 30: a page of 30 rows keeps canLoad true and moves
                                // start from 0 to 30; a following page of 12 sets canLoad false
                                // and start to 42.
                                if (array.length() < limit) {
                                    canLoad = false;
                                } else {
                                    canLoad = true;
                                }
                                    /*
                                    *下标后移
                                    */
                                start = start + array.length();
                            } else {
                                // An empty page shows the no-data image on a reload and stops
                                // further footer loading.
                                if (flag == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                }
                                if (flag == 2) {
                                    canLoad = false;
                                }
                            }

                            // Final visibility depends on the whole list, overriding the earlier
                            // image setting, so an empty footer page keeps existing rows shown.
                            if (consumptionDetails == null || consumptionDetails.isEmpty()) {
                                nodata.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                nodata.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }

                            // Ends whichever indicator the request came from.
                            if (flag == 0) {    //正常下拉刷新
                                mListView.onRefreshComplete();
                            } else {            //加载更多
                                mListView.onFootLoadingComplete();
                                mListView.removeFooterView(footer);
                            }
                        } else if (flag == 0) {
                            mListView.onRefreshComplete();
                        } else {
                            mListView.onFootLoadingComplete();
                            mListView.removeFooterView(footer);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    layout_filter.setEnabled(true);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    // A failed reload had set start to 0; resetting it to the list size lets the
                    // next footer load continue after the rows still shown, e.g. 60 rows keep
                    // start at 60.
                    if (flag == 0) {
                        mListView.onRefreshComplete();
                        if (consumptionDetails.isEmpty()) {
                            nodata.setVisibility(View.VISIBLE);
                        }
                        canLoad = true;
                        start = consumptionDetails.size();

                    } else {
                        mListView.onFootLoadingComplete();
                        mListView.removeFooterView(footer);
                    }
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            // Without a network no request is made; the loading dialog and indicator are closed at
            // once.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            if (flag == 0) {
                mListView.onRefreshComplete();
            } else {
                mListView.onFootLoadingComplete();
                mListView.removeFooterView(footer);
            }

        }

    }

    /**
     * Builds the children list for the filter from the user's class entries, then sets the
     * visibility of the charge/lost entry and of the filter.
     */
    private void getChildData() {
        ArrayList<Clazz> userInfoList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");

        //去掉学工号为空的学生和重复一卡通号
        for (int i = userInfoList.size() - 1; i >= 0; i--) {
            Clazz clazz = userInfoList.get(i);
            if (CommonTools.isEmpty(clazz.cardNumber) || CommonTools.isEmpty(clazz.academicCode)) {
                userInfoList.remove(i);
                continue;
            }
            for (int j = 0; j < i; j++) {
                if (clazz.cardNumber.equals(userInfoList.get(j).cardNumber)) {
                    userInfoList.remove(i);
                    break;
                }
            }
        }

        // Counts children whose school address is empty or just ":".
        int noSchoolIpCount = 0;
        for (Clazz clazz : userInfoList) {
            stuIds.add(clazz.studentId);
            childnames.add(clazz.studentName);
            schoolIds.add(clazz.schoolId);
            if (TextUtils.isEmpty(clazz.schoolIPAndPort) || ":".equals(clazz.schoolIPAndPort)) {  //是否统计未开通学校对应的学生
                noSchoolIpCount ++;
            }
        }
        // Charge/lost is shown when at least one child has a school address; e.g. 3 children with
        // none of them set hides it.
        tv_charge_lost.setVisibility(noSchoolIpCount < stuIds.size() ? View.VISIBLE : View.GONE);   //统计学校学生数与学生数大小,来判断上账和挂失是否可见
        // With one child there is nothing to filter, so the filter bar is hidden.
        if(stuIds.size()==1){
            layout_filter.setVisibility(View.GONE);
        }

        // Appended last so positions 0 to size-2 match stuIds and schoolIds, and size-1 means all
        // children.
        childnames.add("全部");
    }

    private void showPopupWindow() {

        // The popup and its adapter are built once and reused, so the adapter keeps the current
        // selection between openings.
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_childchargeorlost, null);
            ListView listView = (ListView) view.findViewById(R.id.lv_childname);

            // Starts with the last entry, "全部", marked as selected, matching initView loading
            // every child.
            final ChildpopAdapter childpopAdapter = new ChildpopAdapter(getApplicationContext(), childnames, childnames.size() - 1);
            listView.setAdapter(childpopAdapter);
            listView.setSelection(childnames.size() - 1);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    // Checked before changing the selection, so without a network the previous
                    // choice stays marked.
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {   //判断网络状态
                        CommonTools.showToast(getApplicationContext(), R.string.useless_network);
                        return;
                    }
                    if (position == childpopAdapter.getCurrentPosition())   //当前选中项不变
                        return;
                    childpopAdapter.setSelected(position);
                    // Choosing "全部" sends every student id and drops the school filter.
                    if (position == childnames.size() - 1) {
                        currentChild.clear();
                        currentChild.addAll(stuIds);
                        currentSchoolId = "";
                    } else {  //选择的是具体的孩子
                        String childid = stuIds.get(position);
                        currentChild.clear();
                        currentChild.add(childid);
                        currentSchoolId = schoolIds.get(position);
                    }
                    start = 0;
                    getConsumptionDetail(0, currentChild);

                }
            });


            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // With more than 4 names the popup height is capped at a third of the screen so the
            // list scrolls.
            if (childnames.size() > 4) {
                height = CommonTools.getScreenHeight(this) / 3;

            }
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, height);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // Horizontal offset is the gap between the filter bar's width and the popup's width.
        popupWindow.showAsDropDown(layout_filter, Math.abs(layout_filter.getWidth() - popupWindow.getWidth()) / 1, 0);
        popupWindow.update();
    }
}
