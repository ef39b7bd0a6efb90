/*
 * Shows the exam history for each class/student pair passed in the intent, with one pager page per
 * class. Each page is built lazily in instantiateItem and cached in viewList. Each page has its
 * own exam list, adapter and cursor map, which the list's refresh and load-more listeners share.
 * getHistory posts the request with flag "-1" for the first load, "1" for pull-to-refresh and "0"
 * for load-more. The reply then updates that page's list, cursors and loading state. Tapping an
 * exam opens HistoryScoreDescActivity with that exam and the page's class.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Exam;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryScoreActivity extends BaseActivity {


    private ConsumingPagerSlidingTabStrip tab;
    private MyViewPager pager;
    private ArrayList<Clazz> clazzs;
    private String[] titles = {};
    private HistoryPagerAdapter pagerAdapter;
    /**
     * Caches each page's view by position, so a page the pager removed and later needs again is
     * re-added as is, without being inflated or reloaded; it is sized in initView to match clazzs.
     */
    private FrameLayout[] viewList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_historyscore);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        // 标题栏
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }).setTitle("历史成绩");
        tab = (ConsumingPagerSlidingTabStrip) findViewById(R.id.tab);
        pager = (MyViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void initView() {
        // Requires the intent extras to hold a serializable ArrayList under "clazzs"; if
        // getExtras() returns null this throws. An empty list gives zero pages and zero-length
        // titles and viewList.
        clazzs = (ArrayList<Clazz>) getIntent().getExtras().getSerializable("clazzs");
        titles = new String[clazzs.size()];
        for (int i = 0; i < clazzs.size(); i++) {
            Clazz clazz = clazzs.get(i);
            titles[i] = clazz.className + ";" + clazz.studentName;
        }

        // With a single class there is only one page, so the tab strip is hidden.
        if (clazzs.size() == 1) {
            tab.setVisibility(View.GONE);
        }
        // viewList must exist before the pager asks the adapter for pages, because instantiateItem
        // indexes into it.
        viewList = new FrameLayout[clazzs.size()];
        pagerAdapter = new HistoryPagerAdapter();
        pager.setAdapter(pagerAdapter);

        // for tabPagerIndicator
        tab.setIsDoubleTab(true);
        tab.setViewPager(pager);
        tab.setBackgroundResource(R.mipmap.white_bg);
        tab.setDividerColorResource(R.color.light_grey);
        tab.setIndicatorHeight(CommonTools.dip2px(this, 1));
        tab.setIndicatorColorResource(R.color.main_color);
    }

    class HistoryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return clazzs.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // Each page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout view = null;

            // Cached page: the view is re-attached to the container and no new request is made, so
            // its list, scroll state and cursors survive. The length and range checks guard the
            // array access.
            if (viewList.length != 0 && position <= viewList.length - 1 && viewList[position] != null) {
                container.addView(viewList[position]);
                view = viewList[position];
            } else {
                // 加载历史成绩每个item

                if (position == 0) {
                    DialogManager.getInstance().createLoadingDialog(HistoryScoreActivity.this, "正在加载中...").show();
                }

                view = (FrameLayout) View.inflate(container.getContext(), R.layout.layout_history_score_report, null);
                final CustomListView listview = (CustomListView) view.findViewById(R.id.list);
                final LinearLayout ll_nodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
                final LinearLayout ll_fail_request = (LinearLayout) view.findViewById(R.id.ll_fail_request);
                // The list, adapter, cursor map and footer are created per page and captured by
                // the listeners below. Each page therefore pages through its own class's exams
                // independently.
                final ArrayList<Exam> list = new ArrayList<Exam>();
                final HistoryAdapter adapter = new HistoryAdapter(list);
                final HashMap<String, String> map = new HashMap<String, String>();

                listview.setAdapter(adapter);
                final View footer = View.inflate(HistoryScoreActivity.this, R.layout.footer, null);
                // 第一次为已有成绩的班级生成listview
                getHistory(listview, list, adapter, position, "-1", map, footer, ll_nodata, ll_fail_request);

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // 查看考试详情
                        Intent intent = new Intent(HistoryScoreActivity.this, HistoryScoreDescActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("exam", (Exam) listview.getItemAtPosition(i));
                        // position is the page index, so the detail screen gets the class that
                        // this page was built for.
                        bundle.putSerializable("clazz", clazzs.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
                    @Override
                    public void onRefresh() {
                        // 下拉刷新
                        getHistory(listview, list, adapter, position, "1", map, footer, ll_nodata, ll_fail_request);

                    }
                });

                listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
                    @Override
                    public void addFoot() {
                        // The load-more footer is added only once the list reports at least 10
                        // rows. A shorter list cannot trigger load-more.
                        if (listview.getCount() >= 10) {
                            listview.addFooterView(footer);
                        }
                    }
                });

                listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
                    @Override
                    public void onFootLoading() {
                        // 上拉加载
                        getHistory(listview, list, adapter, position, "0", map, footer, ll_nodata, ll_fail_request);

                    }
                });

                container.addView(view);
                viewList[position] = view;
            }


            return view;
        }

        /**
         * Builds the request for one page and merges the returned exams into that page's list. The
         * list is the one the page's HistoryAdapter wraps, and map holds the "first_index" and
         * "index" cursors. view is the page's footer, which is removed once a load-more ends. The
         * token and uid headers are fields inherited from BaseActivity.
         */
        public void getHistory(final CustomListView listview, final ArrayList<Exam> list, final HistoryAdapter adapter, final int position, final String flag, final HashMap<String, String> map, final View view, final LinearLayout ll_nodata, final LinearLayout ll_fail_request) {

            if (NetworkUtils.isNetworkAvailable(HistoryScoreActivity.this)) {

                try {
                    //网络可用
                    JSONObject obj = new JSONObject();
                    obj.put("s_class_uuid", clazzs.get(position).classId);
                    obj.put("s_stu_id", clazzs.get(position).studentId);
                    obj.put("flag", flag);
                    // Load-more sends the exam time of the last row loaded so far. Refresh and
                    // first load send the time of the first row, which is absent on the first
                    // load.
                    if (flag.equals("0")) {
                        obj.put("s_exam_time", map.get("index"));
                    } else {
                        obj.put("s_exam_time", map.get("first_index"));
                    }

                    String url = Global.UrlApi + "api/v2/score/getExamHistory";

                    ArrayMap<String, String> header = new ArrayMap<String, String>();
                    header.put("AccessToken", token);
                    header.put("Uid", uid);

                    NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                DialogManager.getInstance().cancelDialog();
                                // The reply must be a JSON array. Only time, type and class uuid
                                // are read from each element, and a missing field throws
                                // JSONException into the catch below.
                                JSONArray arr = new JSONArray(result);
                                ArrayList<Exam> flagList = new ArrayList<Exam>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    Exam exam = new Exam();
                                    exam.s_exam_time = obj.getString("s_exam_time");
                                    exam.s_exam_type = obj.getString("s_exam_type");
                                    exam.s_class_uuid = obj.getString("s_class_uuid");
                                    flagList.add(exam);
                                }

                                // An empty first load shows the no-data view and returns early,
                                // skipping notifyDataSetChanged.
                                if (flag.equals("-1") && flagList.size() == 0) {
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    DialogManager.getInstance().cancelDialog();
                                    return;
                                } else if (flag.equals("1")) {
                                    list.addAll(0, flagList);
                                    // 下拉刷新就会有更新的first_index
                                    if (flagList.size() > 0) {
                                        map.put("first_index", flagList.get(0).s_exam_time);
                                    }
                                    // 刷新完成
                                    listview.onRefreshComplete();
                                } else {
                                    // First load and load-more append. After a load-more reply [E,
                                    // F], "index" becomes F's time, while first_index is set only
                                    // by the first load.
                                    list.addAll(flagList);
                                    if (flagList.size() > 0) {
                                        // 第一次加载时同时记录下拉刷新用的first_index
                                        if (flag.equals("-1")) {
                                            map.put("first_index", flagList.get(0).s_exam_time);
                                        }
                                        map.put("index", flagList.get(flagList.size() - 1).s_exam_time);
                                    }
                                    if (flag.equals("0")) {
                                        // 加载完成
                                        listview.onFootLoadingComplete();
                                        listview.removeFooterView(view);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (flag.equals("1")) {
                                    listview.onRefreshComplete();
                                } else if (flag.equals("0")) {
                                    listview.onFootLoadingComplete();
                                    listview.removeFooterView(view);
                                }
                                CommonTools.showToast(HistoryScoreActivity.this, R.string.fail_to_request);
                            }
                            // Reached after both normal merging and parse failure, but not after
                            // the empty-first-load return.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            // An error ends the refresh state whatever the flag. A single footer
                            // means a load-more is showing, so it is completed and the footer
                            // removed.
                            listview.onRefreshComplete();
                            if (listview.getFooterViewsCount() == 1) {
                                listview.onFootLoadingComplete();
                                listview.removeFooterView(view);
                            }
                            // Only a failed first load shows the failure view; refresh and
                            // load-more failures leave the existing rows visible.
                            if (flag.equals("-1")) {
                                ll_fail_request.setVisibility(View.VISIBLE);
                            }
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(HistoryScoreActivity.this, R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {

                        }


                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a network, no request is sent. The dialog is cleared and any refresh or
                // load-more state is ended; a first load shows neither the no-data nor the failure
                // view.
                DialogManager.getInstance().cancelDialog();
                listview.onRefreshComplete();
                if (flag.equals("0")) {
                    listview.onFootLoadingComplete();
                    listview.removeFooterView(view);
                }
                CommonTools.showToast(HistoryScoreActivity.this, R.string.useless_network);
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but kept in viewList, which lets instantiateItem reuse it.
            container.removeView(viewList[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Holds the same list instance that getHistory mutates, so new rows appear after
     * notifyDataSetChanged without the list being passed again.
     */
    class HistoryAdapter extends BaseAdapter {
        private ArrayList<Exam> list;

        public HistoryAdapter(ArrayList<Exam> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Exam getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Exam exam = getItem(i);
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.layout_examitem, null);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.view = (TextView) view.findViewById(R.id.view);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // s_exam_time must be at least 10 characters with digits at positions 0–3, 5–6 and
            // 8–9. A shorter or non-numeric value throws here and breaks the row.
            int year = Integer.parseInt(exam.s_exam_time.substring(0, 4));
            int month = Integer.parseInt(exam.s_exam_time.substring(5, 7));
            int day = Integer.parseInt(exam.s_exam_time.substring(8, 10));

            holder.name.setText(year + "年" + month + "月" + day + "日" + JsonUtil.getExamType(exam.s_exam_type));
            // Colors cycle every six rows: the row at index 6 reuses the first color, index 7 the
            // second.
            holder.view.setBackgroundColor(colors[i % 6]); //设置颜色
            return view;
        }


        class ViewHolder {
            TextView name;
            TextView view;
        }
    }

    /**
     * Indexed by i % 6 in getView, so the modulus must change if entries are added or removed.
     */
    private int[] colors = new int[]{
            0xFFFF6666, // red
            0xFF99CC66, // green
            0xFFFF9966, // orange
            0xFF6699CC, // blue
            0xFFCC99CC, // purple
            0xFF66CC99, // teal
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd must run before onPause, matching the onPageStart/onResume order in onResume.
        MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    private final String mPageName = "HistoryScoreActivity";
}
