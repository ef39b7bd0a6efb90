/*
 * Shows a paged, pull-to-refresh list of courses for the schools of the user's classes. initView
 * collects the school ids from two class lists, keeping each school once, and initData then loads
 * the first page. loadMore appends further pages of 10 while canLoad is true, and both methods
 * share pageFrom, list and canLoad. comeFrom, taken from the intent, chooses between two endpoints
 * and two top-bar layouts. The list reloads from the first page on a pull-to-refresh at the top,
 * on a matching result from the course screen, or on the UPDATA broadcast.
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

public class AllCourseActivity extends BaseActivity implements MyCourseAdapter.ClickItemListener {
    private ImageView nodata;

    private TopBarBuilder topbar;
    private CustomListView listView;
    /**
     * Footer view shown while the next page loads. It is added in addFoot and removed by
     * refreshLoadingFinish or by the offline branches.
     */
    public View footer;
    /**
     * Becomes false once a page returns fewer than 10 items. It controls both whether the footer
     * is added and whether loadMore runs.
     */
    public boolean canLoad=true;
    private MyCourseAdapter myCourseAdapter;
    private MyCourseModel myCourseModel;
    private List<CourseDetailsBean> list=new ArrayList<>();
    /**
     * Offset of the next page, sent as "start". For example, a first load returning 10 items sets
     * it to 10, so loadMore requests start 10. If that page returns 4 items, canLoad becomes false
     * and pageFrom stays at 10.
     */
    private int pageFrom=0;
    private String comeFrom="";
    public String mPageName=getClass().getName();
    /**
     * Filled in initView before any request. Both request builders loop over it, so initView must
     * run before initData or loadMore.
     */
    private String[] schoolIDs;
    private int clickPosition;
    /**
     * Registered through setBroadcastAction; receiving it reloads the list from the first page.
     */
    public static final String UPDATA="updateList";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse);
        AppManager.getInstance().addActivity(this);
        // A null value selects the full course list, whose top bar has a right button that opens
        // the service screen. Any non-null value selects the followed-courses endpoint and a top
        // bar without that button.
        comeFrom=getIntent().getStringExtra("comeFrom");
        // findViewById must come first because initView uses listView and nodata, and initView
        // starts the first load.
        findViewById();
        initView();
        initListener();
    }
    private void initListener() {
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Reloads only when the list is scrolled to the top; otherwise the refresh
                // indicator is closed right away.
                if (listView.getFirstVisiblePosition()==0){
                    initData(false);
                }else {
                    listView.onRefreshComplete();
                }
            }
        });
        footer= View.inflate(AllCourseActivity.this, R.layout.footer,null);
        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                if (canLoad){
                    listView.addFooterView(footer);
                }else {
                    listView.onFootLoadingComplete();
                }
            }
        });
        listView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    // With canLoad false, the footer-loading state is closed instead of sending a
                    // request.
                    loadMore();
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });
    }
    private void loadMore() {
        String url;
        if (comeFrom==null) {
            url = Global.UrlApi + "api/v2/airClassRoom/findCourseDetailList";
        }else {
            url= Global.UrlApi+"api/v2/airClassRoom/findMyCourseDetailList";
        }
        if (NetworkUtils.isNetworkAvailable(AllCourseActivity.this)){

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("Uid", uid);
            params.put("Accesstoken", token);
            // The body carries the school ids as an array, with start and limit as strings. The
            // same shape is built in initData.
            String parame="";
            try {
                JSONObject json=new JSONObject();
                JSONArray schoolidArr=new JSONArray();
                for (String id:schoolIDs){
                    schoolidArr.put(id);
                }
                json.put("schoolIds",schoolidArr);
                json.put("start",String.valueOf(pageFrom));
                json.put("limit","10");
                parame=json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, params, null, parame, new NetConnectTools.CallBackListen() {


                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        myCourseModel=new Gson().fromJson(result,MyCourseModel.class);
                        // Rows are used only when the response code matches this value; otherwise
                        // the server's error message is shown.
                        if (myCourseModel.getCode().equals("000000")){
                            List<CourseDetailsBean> list1=myCourseModel.getData().getCourseDetails();
                            // Fewer than 10 items, including none, ends paging. A full page of 10
                            // advances pageFrom by 10 for the next call.
                            if (list1.size()==0){
                                canLoad=false;
                            }else if (list1.size()<10){
                                canLoad=false;
                            }else {
                                canLoad = true;
                                pageFrom+=10;
                            }
                            // The new page is appended to the accumulated list, and the whole list
                            // is handed to the adapter again.
                            list.addAll(list1);
                            myCourseAdapter.replaceAll(list);
                        }else {
                            showToast(myCourseModel.getErrorMsg());
                        }
                    }catch (Exception ex){
                        CommonTools.outputError(ex);
                        refreshLoadingFinish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(AllCourseActivity.this, R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    refreshLoadingFinish();
                }
            });
        }else {
            // The offline branch closes both the refresh and footer states so the list is not left
            // showing a loading state.
            listView.onRefreshComplete();
            if (listView.isFootLoading) {
                listView.removeFooterView(footer);
                listView.onFootLoadingComplete();
            }

            CommonTools.showToast(AllCourseActivity.this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    @Override
    protected void findViewById() {
        nodata=(ImageView)findViewById(R.id.no_data);
        listView=(CustomListView) findViewById(R.id.my_course_list);
    }

    @Override
    protected void initView() {
        if (comeFrom==null) {
            topbar = new TopBarBuilder(
                    findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setRightText("购买").setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(AllCourseActivity.this,HeavenCourseServiceActivity.class);
                    startActivityForResult(intent,1);
                }
            }).setTitle("空中课堂");
        }else {
            topbar = new TopBarBuilder(
                    findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setTitle("我关注的课程");
        }

        // Class lists fetched with the two type arguments are merged before removing duplicates.
        ArrayList<Clazz> clazzes=ClazzListManager.getInstance(this).getAllClazzList(uid,"1");
        clazzes.addAll(ClazzListManager.getInstance(this).getAllClazzList(uid,"3"));
        for (int i = 0; i < clazzes.size() - 1; i++)   //去掉学校重复的班级
        {
            // Walking j from the end means removing an item never shifts an index still to be
            // checked, and the first class seen for each school is kept. For example, schools
            // A,B,A,C,B: when i=0, index 2 is removed, giving A,B,C,B; when i=1, index 3 is
            // removed, giving A,B,C.
            for (int j = clazzes.size() - 1; j > i; j--) {
                if (clazzes.get(j).schoolId.equals(clazzes.get(i).schoolId)) {
                    clazzes.remove(j);
                }
            }
        }
        schoolIDs=new String[clazzes.size()];
        for (int i = 0; i < clazzes.size(); i++)
        {
            schoolIDs[i]=clazzes.get(i).schoolId;
        }
        myCourseAdapter=new MyCourseAdapter(this,R.layout.mycourse_item,list);
        listView.setAdapter(myCourseAdapter);
        myCourseAdapter.replaceAll(list);
        myCourseAdapter.setListener(this);
        // true shows the loading dialog; refresh, activity-result and broadcast reloads pass
        // false.
        initData(true);

    }
    private void initData(final boolean flag) {
        String url;
        if (comeFrom==null) {
            url = Global.UrlApi + "api/v2/airClassRoom/findCourseDetailList";
        }else {
            url= Global.UrlApi+"api/v2/airClassRoom/findMyCourseDetailList";
        }
        if (NetworkUtils.isNetworkAvailable(AllCourseActivity.this)){
            // Reset before the body is built, so initData always requests from offset 0.
            pageFrom=0;
            if (flag) {
                DialogManager.getInstance().createLoadingDialog(AllCourseActivity.this, getString(R.string.onloading)).show();
            }
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("Uid", uid);
            params.put("Accesstoken", token);
            String parame="";
            try {
                JSONObject json=new JSONObject();
                JSONArray schoolidArr=new JSONArray();
                for (String id:schoolIDs){
                    schoolidArr.put(id);
                }
                json.put("schoolIds",schoolidArr);
                json.put("start",String.valueOf(pageFrom));
                json.put("limit","10");
                parame=json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, params, null, parame, new NetConnectTools.CallBackListen() {


                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        myCourseModel=new Gson().fromJson(result,MyCourseModel.class);
                        if (myCourseModel.getCode().equals("000000")){
                            // The list is cleared and refilled, replacing earlier pages. An empty
                            // result shows the no-data image and leaves canLoad as it was.
                            list.clear();
                            list.addAll(myCourseModel.getData().getCourseDetails());
                            if (list.size()==0){
                                nodata.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }else {
                                // A first page with fewer than 10 items disables footer loading.
                                if (list.size()<10){
                                    canLoad=false;
                                }else {
                                    canLoad = true;
                                    pageFrom+=10;
                                }
                                nodata.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            myCourseAdapter.replaceAll(list);
                        }else {
                            showToast(myCourseModel.getErrorMsg());
                        }
                    }catch (Exception ex){
                        CommonTools.outputError(ex);
                        refreshLoadingFinish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    // Only after a failed initial load is canLoad set to true.
                    if (flag) {
                        canLoad = true;
                    }
                    CommonTools.showToast(AllCourseActivity.this, R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    // Runs after success or failure and closes the dialog along with both list
                    // loading states.
                    refreshLoadingFinish();
                }
            });
        }else {
            listView.onRefreshComplete();
            if (listView.isFootLoading) {
                listView.removeFooterView(footer);
                listView.onFootLoadingComplete();
            }

            CommonTools.showToast(AllCourseActivity.this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }
    public void refreshLoadingFinish() {
        DialogManager.getInstance().cancelDialog();
        // Does nothing to the list until findViewById has assigned listView.
        if (listView != null) {
            listView.onRefreshComplete();
            if (listView.isFootLoading) {
                listView.removeFooterView(footer);
                listView.onFootLoadingComplete();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking, paired with onResume and using the class name as the page name.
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
        Intent gotoHeaven=new Intent(this,HeavenCourseActivity.class);
        gotoHeaven.putExtra("courseId",data.getId());
        // Request code 100 is matched in onActivityResult.
        clickPosition=position;
        startActivityForResult(gotoHeaven,100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 for request 100 triggers a reload from the first page, without the
        // dialog.
        if (requestCode==100&&resultCode==200){
            initData(false);
        }
    }

    @Override
    public ArrayList<String> setBroadcastAction() {
        ArrayList<String> action=new ArrayList<>();
        action.add(UPDATA);
        return action;
    }

    @Override
    public void dealWithBroadcastAction(String action) {
        if (action.equals(UPDATA)){
            initData(false);
        }
    }
}
