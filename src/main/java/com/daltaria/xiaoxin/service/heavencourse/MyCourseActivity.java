/*
 * Shows the user's courses for the schools of the classes returned by ClazzListManager, fetched
 * ten at a time from the findCourseDetailList endpoint. initView collects the distinct school ids
 * and calls initData, which resets the offset and replaces the shared list with the first page.
 * Pull-to-refresh repeats that load, while the footer listeners call loadMore to append the next
 * page. Both requests share list, pageFrom and canLoad, and both end in refreshLoadingFinish,
 * which resets the header, footer and dialog. Tapping a row opens its detail screen, and a result
 * code 200 from that screen marks the row as bought.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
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

public class MyCourseActivity extends BaseActivity implements MyCourseAdapter.ClickItemListener {
    private TopBarBuilder topbar;
    private MyCourseAdapter myCourseAdapter;
    public View footer;
    private CustomListView listView;
    /**
     * Whether another page may exist. The footer is only attached, and loadMore only runs, while
     * this is true.
     */
    public boolean canLoad = true;
    private MyCourseModel myCourseModel;
    private List<CourseDetailsBean> list = new ArrayList<>();
    private ImageView nodata;
    /**
     * Offset sent as "start". initData resets it to 0 and a full page of 10 advances it by 10, so
     * after a full first page the next request starts at 10.
     */
    private int pageFrom = 0;
    /**
     * Distinct school ids, built once in initView and sent with every request.
     */
    private String[] schoolIDs;
    public String mPageName = getClass().getName();
    /**
     * Row index of the last tapped course, read in onActivityResult to update that item.
     */
    private int clickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse);
        AppManager.getInstance().addActivity(this);
        // Views must be found before initView, because initView uses listView and starts the first
        // load.
        findViewById();
        initView();
        initListener();
    }

    private void initListener() {
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Reload only when the list is scrolled to the top; otherwise just close the
                // refresh header. initData(false) shows no dialog, and refreshLoadingFinish runs
                // right away, before the response arrives, then again from onFinished.
                if (listView.getFirstVisiblePosition() == 0) {
                    initData(false);
                    refreshLoadingFinish();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        // Inflated once and reused: addFoot attaches it, and refreshLoadingFinish and the offline
        // branches remove it.
        footer = View.inflate(this, R.layout.footer, null);
        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer only appears while more pages may exist; otherwise the list's
                // foot-loading state is cleared at once.
                if (canLoad) {
                    listView.addFooterView(footer);
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });
        listView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    loadMore();
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });
    }

    /**
     * Fetches the page at pageFrom and appends it to list. Unlike initData, it never clears the
     * list and never shows a loading dialog.
     */
    private void loadMore() {
        String url = Global.UrlApi + "api/v2/airClassRoom/findCourseDetailList";
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            // If building the JSON fails, the request is still sent with an empty body.
            String parame = "";
            try {
                JSONObject json = new JSONObject();
                JSONArray schoolidArr = new JSONArray();
                for (String id : schoolIDs) {
                    schoolidArr.put(id);
                }
                json.put("schoolIds", schoolidArr);
                // The body looks like {"schoolIds":["A","B"],"start":"10","limit":"10"}; start and
                // limit are sent as strings.
                json.put("start", String.valueOf(pageFrom));
                json.put("limit", "10");
                parame = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, map, null, parame, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        // Any parse or null failure below falls into the catch, which logs the
                        // error and resets the loading UI.
                        myCourseModel = new Gson().fromJson(result, MyCourseModel.class);
                        // Any code other than "000000" only shows the server's errorMsg and leaves
                        // the list unchanged.
                        if (myCourseModel.getCode().equals("000000")) {
                            List<CourseDetailsBean> moreData = myCourseModel.getData().getCourseDetails();
                            // An empty page stops further loads.
                            if (moreData.size() == 0) {
                                canLoad = false;
                            } else {
                                if (list.size() < 10) {
                                    canLoad = false;
                                } else {
                                    canLoad = true;
                                    pageFrom = pageFrom + 10;
                                }
                            }
                            list.addAll(moreData);
                            // The adapter is handed the whole accumulated list, not just the new
                            // page.
                            myCourseAdapter.replaceAll(list);
                        } else {
                            showToast(myCourseModel.getErrorMsg());
                        }
                    } catch (Exception ex) {
                        CommonTools.outputError(ex);
                        refreshLoadingFinish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(MyCourseActivity.this, R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the header and footer are reset either
                    // way.
                    refreshLoadingFinish();
                }
            });
        } else {
            // Offline: nothing is requested. The header is closed, the footer is dropped if it is
            // loading, and the user is told.
            listView.onRefreshComplete();
            if (listView.isFootLoading) {
                listView.removeFooterView(footer);    //脚布局复位
                listView.onFootLoadingComplete();
            }
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    @Override
    protected void findViewById() {
        nodata = findViewById(R.id.no_data);
        listView = findViewById(R.id.my_course_list);
    }

    @Override
    protected void initView() {
        // The left button closes the screen; the right "购买" button opens
        // HeavenCourseServiceActivity with request code 1.
        topbar = new TopBarBuilder(this.findViewById(R.id.top_layout_header)).setLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setRightText("购买").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCourseActivity.this, HeavenCourseServiceActivity.class);
                intent.putExtra("schoolid", "123123");
                startActivityForResult(intent, 1);
            }
        }).setTitle("我的课程");
        ArrayList<Clazz> clazzes = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        // Removes later duplicates of each schoolId. j walks from the end, so removing an entry
        // doesn't shift indices that are still unchecked; for example [A, B, A] becomes [A, B].
        for (int i = 0; i < clazzes.size() - 1; i++) {
            for (int j = clazzes.size() - 1; j > i; j--) {
                //减少组织IDList，防止由于多个班级同以一个组织导致请求业务多次
                if (clazzes.get(j).schoolId.equals(clazzes.get(i).schoolId)) {
                    clazzes.remove(j);
                }
            }
        }
        schoolIDs = new String[clazzes.size()];
        for (int i = 0; i < clazzes.size(); i++) {
            schoolIDs[i] = clazzes.get(i).schoolId;
        }
        // The adapter is built on the same list object that both requests fill. The listener is
        // then set so that row taps reach click.
        myCourseAdapter = new MyCourseAdapter(this, R.layout.mycourse_item, list);
        listView.setAdapter(myCourseAdapter);
        myCourseAdapter.replaceAll(list);
        myCourseAdapter.setListener(this);

        // The first load shows the loading dialog, and it relies on schoolIDs and myCourseAdapter
        // having been set above.
        initData(true);
    }

    /**
     * Loads the first page and replaces list with it. flag true shows a loading dialog;
     * pull-to-refresh passes false.
     */
    private void initData(boolean flag) {
        String url = Global.UrlApi + "api/v2/airClassRoom/findCourseDetailList";
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Every reload starts over from offset 0.
            pageFrom = 0;
            if (flag) {
                DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            }
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            String parame = "";
            try {
                JSONObject json = new JSONObject();
                JSONArray schoolidArr = new JSONArray();
                for (String id : schoolIDs) {
                    schoolidArr.put(id);
                }
                json.put("schoolIds", schoolidArr);
                json.put("start", String.valueOf(pageFrom));
                json.put("limit", "10");
                parame = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, map, null, parame, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        myCourseModel = new Gson().fromJson(result, MyCourseModel.class);
                        if (myCourseModel.getCode().equals("000000")) {
                            list.clear();
                            list.addAll(myCourseModel.getData().getCourseDetails());
                            // An empty result hides the list and shows the no-data image.
                            // Otherwise a full page of 10 enables loading more and moves pageFrom
                            // to 10, while a shorter page disables it.
                            if (list.size() == 0) {
                                nodata.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                if (list.size() < 10) {
                                    canLoad = false;
                                } else {
                                    canLoad = true;
                                    pageFrom = pageFrom + 10;
                                }
                                nodata.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            myCourseAdapter.replaceAll(list);
                        } else {
                            showToast(myCourseModel.getErrorMsg());
                        }
                    } catch (Exception ex) {
                        CommonTools.outputError(ex);
                        refreshLoadingFinish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(MyCourseActivity.this, R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    refreshLoadingFinish();
                }
            });
        } else {
            listView.onRefreshComplete();
            if (listView.isFootLoading) {
                listView.removeFooterView(footer);    //脚布局复位
                listView.onFootLoadingComplete();
            }
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * Cancels any dialog, closes the refresh header and, if a footer is attached, removes it and
     * ends foot loading. If listView is still null, it only cancels the dialog.
     */
    public void refreshLoadingFinish() {
        DialogManager.getInstance().cancelDialog();
        if (listView != null) {
            listView.onRefreshComplete();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footer);    //脚布局复位
                listView.onFootLoadingComplete();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng page and pauses the session, paired with onResume under the same page
        // name.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void click(CourseDetailsBean data, int position) {
        Intent gotoHeaven = new Intent(this, HeavenCourseActivity.class);
        Bundle bundler = new Bundle();
        bundler.putSerializable("courseDetail", data);
        gotoHeaven.putExtras(bundler);
        clickPosition = position;
        startActivityForResult(gotoHeaven, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 200 from request 100 updates the remembered row locally, without reloading. Its
        // status becomes "3" and the buyer count string goes up by one, for example "12" to "13".
        if (requestCode == 100 && resultCode == 200) {
            list.get(clickPosition).setStatusType("3");//修改为已购买
            list.get(clickPosition).setNumbers(Integer.valueOf(list.get(clickPosition).getNumbers()) + 1 + "");//修改购买人数+1
            myCourseAdapter.replaceAll(list);
        }
    }

}
