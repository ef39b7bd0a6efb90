/*
 * Shows one page per class of attendance data in a ViewPager, with a chart header and a detail
 * list that expands and collapses below it. The constructor sizes the per-page arrays from the
 * outer list, and instantiateItem builds each page's view the first time it is asked for. Each
 * page has five category tabs. The first time a tab is opened, getDetailData posts a request and
 * stores the parsed rows in that page's ClassAttendanceDetail. Later opens of the same tab read
 * those stored rows through getRelativeData without another request. The adapter and its handlers
 * all run on the UI thread and share the details and curPosition arrays, indexed by page.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.AttendanceInfo;
import com.daltaria.xiaoxin.model.ClassAttendanceDetail;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.AttendanceView;
import com.daltaria.xiaoxin.view.UnderlineIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAttendancePagerAdapter extends PagerAdapter {
    /**考勤数据源*/
    private ArrayList<ArrayList<AttendanceInfo>> lists;
    /**详情数据源*/
    private ClassAttendanceDetail[] details;
    private Context context;
    /**详情展示的position*/
    private int[] curPosition = null;
    private View[] views;
    private HashMap<String, String> map;
    /** 当前日期*/
    private String currentDay = "";

    public ClassAttendancePagerAdapter(Context context, ArrayList<ArrayList<AttendanceInfo>>
            lists, HashMap<String, String> map, String currentDay){
        this.context = context;
        this.lists = lists;
        this.map = map;
        // All three arrays have one slot per page and are indexed by the pager position, so lists
        // must not change size after construction.
        this.views = new View[lists.size()];
        this.details = new ClassAttendanceDetail[lists.size()];
        this.currentDay = currentDay;
        curPosition = new int[lists.size()];
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A page is built only once. destroyItem detaches it from the container but leaves it in
        // views, so bringing the page back reattaches the same view with its listeners, loaded
        // rows and expanded state.
        if(views[position] == null) {
            views[position] = View.inflate(context, R.layout.layout_classattendance_pager, null);
            ListView listView = (ListView) views[position].findViewById(R.id.listview);
            final View header = View.inflate(context, R.layout.layout_classattendance_detail_header, null);
            listView.addHeaderView(header);
            // The list adapter shows this list. Every handler clears it and refills it in place
            // before calling notifyDataSetChanged.
            final ArrayList<AttendanceInfo> infos = new ArrayList<>();
            final ClassAttendanceDetailListViewAdapter adapter = new ClassAttendanceDetailListViewAdapter(context,
                    infos, false);
            listView.setAdapter(adapter);
            final AttendanceView attendanceView = (AttendanceView) header.findViewById(R.id.attendance);
            final TextView look_desc = (TextView) header.findViewById(R.id.look_desc);
            LinearLayout lldetail = (LinearLayout) header.findViewById(R.id.ll_safedetail);
            attendanceView.setAttendanceInfos(getItem(position), getItem(position).get(0).totalPerson);
            final LinearLayout indicator = (LinearLayout) header.findViewById(R.id.indicator);
            LinearLayout tv_container = (LinearLayout) header.findViewById(R.id.tv_container);
            final UnderlineIndicatorView underline = (UnderlineIndicatorView) header.findViewById(R.id.underline);
            underline.setCurrentItemWithoutAnim(0);
            // A page starts collapsed, and the indicator is shown only once the details are
            // expanded.
            indicator.setVisibility(View.GONE);
            final TextView[] tvs = new TextView[5];
            details[position] = new ClassAttendanceDetail();
            // Five tabs map to categories 0 to 4 in getRelativeData.
            for (int i = 0; i < tvs.length; i ++) {
                final int now = i;
                // The tabs are taken from the container's children at indexes 0, 2, 4, 6 and 8,
                // and the odd-index children are skipped. For example, tab 3 is child 6.
                tvs[i] = (TextView) tv_container.getChildAt(2 * i);
                tvs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This line must run before curPosition is updated, because it needs the
                        // old index to turn off the previous tab's highlight.
                        tvs[curPosition[position]].setTextColor(context.getResources().getColor(R.color.black));
                        tvs[now].setTextColor(context.getResources().getColor(R.color.account_orange));
                        curPosition[position] = now;
                        underline.setCurrentItem(now);
                        // If the tab was loaded before, its stored rows are shown directly.
                        // Otherwise a request is made, and the rows appear when it succeeds.
                        if(details[position].hasGetData[curPosition[position]]) {
                            infos.clear();
                            infos.addAll(getRelativeData(details[position], curPosition[position]));
                            adapter.setType(curPosition[position]);
                            adapter.setIsShow(true);
                            adapter.notifyDataSetChanged();
                        } else {
                            getDetailData(getItem(position).get(0).schoolId,
                                    getItem(position).get(0).classId, curPosition[position], position, infos, adapter,
                                    getRelativeData(details[position], curPosition[position]), indicator, look_desc);
                        }
                    }
                });
            }
            lldetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text itself is the toggle state. A label equal to the collapsed
                    // text, which the else branch sets, means the next step is to expand.
                    if (look_desc.getText().equals("点击查看详情")) {
                        look_desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_arrow_up, 0);
                        adapter.setIsShow(true);
                        indicator.setVisibility(View.VISIBLE);
                        look_desc.setText("收起考勤详情");
                        if(details[position].hasGetData[curPosition[position]]) {
                            infos.clear();
                            infos.addAll(getRelativeData(details[position], curPosition[position]));
                            adapter.setType(curPosition[position]);
                            adapter.notifyDataSetChanged();
                        } else {
                            getDetailData(getItem(position).get(0).schoolId,
                                    getItem(position).get(0).classId, curPosition[position], position, infos, adapter,
                                    getRelativeData(details[position], curPosition[position]), indicator, look_desc);
                        }
                    } else {
                        indicator.setVisibility(View.GONE);
                        look_desc.setText("点击查看详情");
                        look_desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_arrow_down, 0);
                        // Collapsing empties the shown list and hides the detail rows, but it
                        // keeps the stored category data so that expanding again makes no request.
                        infos.clear();
                        adapter.setIsShow(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        container.addView(views[position]);
        return views[position];
    }

    /**
     * Posts schoolId, classId and currentDay for one category and fills both relativeData and
     * infos from the reply. It shows a loading dialog, and the error, success and JSON-failure
     * paths each dismiss it.
     */
    private void getDetailData(String schoolId, String classId, final int type, final int position, final
    ArrayList<AttendanceInfo> infos, final ClassAttendanceDetailListViewAdapter adapter,
                               final ArrayList<AttendanceInfo> relativeData, LinearLayout indicator,
                               TextView look_desc) {
        // Without a network only a toast is shown. No request is made and the hasGetData flag
        // stays false, so the next click tries again.
        if(NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context,
                    context.getString(R.string.onloading)).show();
            try{
                // The category index is part of the path. For example, type 3 gives UrlApi +
                // "api/v2/users/3/searchCheckInfo".
                String url = Global.UrlApi + "api/v2/users/" + type + "/searchCheckInfo";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", UserPreference.getInstance(context).getUid());
                map.put("AccessToken", UserPreference.getInstance(context).getToken());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("schoolId", schoolId);
                jsonObject.put("classId", classId);
                jsonObject.put("time", currentDay);
                // The user id and access token travel as headers in the map, and the JSON object
                // is sent as the body.
                NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(context, R.string.fail_to_request);
                            }

                            @Override
                            public void onSuccess(String result) {
                                // relativeData is the same list object held by the detail's
                                // category field, because getRelativeData returns the field
                                // itself. Refilling it in place therefore stores the result for
                                // later tab clicks.
                                relativeData.clear();
                                relativeData.addAll(JsonUtil.getAttendanceDetail(result));
                                infos.clear();
                                infos.addAll(relativeData);
                                // The flag is set for the tab that is selected when the response
                                // arrives, which is read from curPosition at that moment.
                                details[position].hasGetData[curPosition[position]] = true;
                                adapter.setType(type);
                                adapter.setIsShow(true);
                                adapter.notifyDataSetChanged();
                                DialogManager.getInstance().cancelDialog();
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(context, R.string.fail_to_request);
            }
        } else {
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * Returns the detail's own list for the category, not a copy. A category outside 0 to 4 falls
     * through the switch and gets a new empty list.
     */
    private ArrayList<AttendanceInfo> getRelativeData(ClassAttendanceDetail datail, int position) {
        ArrayList<AttendanceInfo> infos = new ArrayList<>();
        switch (position) {
            case 0:
                infos = datail.all;
                break;
            case 1:
                infos = datail.valid;
                break;
            case 2:
                infos = datail.notfind;
                break;
            case 3:
                infos = datail.late;
                break;
            case 4:
                infos = datail.tardy;
                break;
        }
        return infos;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays cached in views after removal, so its state survives being scrolled away.
        container.removeView((View) object);
    }
    private ArrayList<AttendanceInfo> getItem(int position) {
        return lists.get(position);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title comes from the first record of the page's list.
        return getItem(position).get(0).className;
    }
}
