/*
 * Lists course services the user can buy and starts payment for one. onCreate binds views, builds
 * the adapter and then posts the user's school ids, split into a teacher group and a parent group.
 * A successful response replaces list and refills the adapter. When the adapter calls gotoVipPay
 * through OnPaylistener, VipPayActivity opens with request code 1. If that screen returns result
 * code 2, the list is fetched again.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.online.VipPayActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeavenCourseServiceActivity extends BaseActivity implements CourseServiceAdapter.OnPaylistener {

    /**
     * Starts empty and is handed to the adapter. Each successful load reassigns it to the parsed
     * services, and gotoVipPay searches this latest list.
     */
    public List<HeavenCourseService.ServicesBean> list = new ArrayList<>();
    private CourseServiceAdapter mAdapter;
    private ListView mListView;
    private ResponseData<HeavenCourseService> data;
    private ImageView nodata;
    /**
     * The same name opens the analytics page in onResume and closes it in onPause, so the two must
     * stay equal.
     */
    private final String mPageName = "HeavenCourseServiceActivity";
    /**
     * Reused across requests and cleared before each post, so only uid and accesstoken are sent as
     * headers.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    private List<Child> childData = new ArrayList<>();
    private List<String> clazzids = new ArrayList<>();
    private ArrayList<com.daltaria.xiaoxin.model.Clazz> userInfoList;

    public JSONArray userIncrement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById must run before initView, which hands mListView to the adapter. Both must
        // run before the request, whose callback uses mAdapter and nodata.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_heaven_course_service);
        findViewById();
        initView();
        getHeavenCourseServiceData();
    }

    private void getHeavenCourseServiceData() {
        // Without a network no request is made: the dialog is dismissed, a toast is shown and the
        // list keeps its current rows.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            String url = Global.baseURL + "/api/v2/airClassRoom/findMyCourseService";
            try {
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("uid", uid);
                header.put("accesstoken", token);

                JSONObject object = new JSONObject();

                // Each class decides which list its schoolId joins, and one school can reach both
                // lists before the overlap is removed below.
                ArrayList<com.daltaria.xiaoxin.model.Clazz> allClass = ClazzListManager.getInstance(this).getAllClazz(uid);

                ArrayList<String> parentSchoolId = new ArrayList<>();
                ArrayList<String> teacherSchoolId = new ArrayList<>();
                for (Clazz clazz : allClass) {
                    // Role 教师 puts the school in the teacher list. For any other role, owner
                    // school or class also adds it there, and a non-empty studentId adds it to the
                    // parent list. Example: classes (教师, S1), (parent with student, S1) and
                    // (parent with student, S2) give teachers [S1] and parents [S1, S2].
                    if (clazz.role.equals("教师")) {
                        String schoolId = clazz.schoolId;
                        if (!teacherSchoolId.contains(schoolId))
                            teacherSchoolId.add(schoolId);
                    } else {
                        if (clazz.owner.equals("school") || clazz.owner.equals("class")) {
                            String schoolId = clazz.schoolId;
                            if (!teacherSchoolId.contains(schoolId)) {
                                teacherSchoolId.add(schoolId);
                            }
                        }

                        if (!clazz.studentId.isEmpty()) {
                            String schoolId = clazz.schoolId;
                            if (!parentSchoolId.contains(schoolId)) {
                                parentSchoolId.add(schoolId);
                            }
                        }
                    }
                }

                // a school listed for teachers is not sent again for parents
                for (String schooleId : teacherSchoolId) {
                    // remove(Object) drops only the first match, which is enough because the
                    // contains checks above keep each list free of duplicates. In the example,
                    // parents becomes [S2].
                    if (parentSchoolId.contains(schooleId))
                        parentSchoolId.remove(schooleId);
                }

                // Both arrays are always sent, even when empty, under the keys forParents and
                // forTeachers.
                JSONArray forTeachers = new JSONArray(teacherSchoolId);
                JSONArray forParents = new JSONArray(parentSchoolId);
                object.put("forParents", forParents);
                object.put("forTeachers", forTeachers);
                // The callbacks run after this call returns, so the loading dialog is closed
                // inside them rather than here.
                NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        try {
                            ResponseData<HeavenCourseService> datamodel = new Gson().fromJson(result, new TypeToken<ResponseData<HeavenCourseService>>() {
                            }.getType());
                            // Only the code 000000 counts as success; any other code shows
                            // errorMsg and the empty-state image.
                            if (datamodel.code.equals("000000")) {
                                list = datamodel.data.services;
                                // An empty list only shows the empty-state image and leaves the
                                // adapter untouched; a non-empty one hides it and replaces the
                                // adapter's rows.
                                if (list.size() == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                } else {
                                    nodata.setVisibility(View.GONE);
                                    mAdapter.replaceAll(list);
                                }
                            } else {
                                showToast(datamodel.errorMsg);
                                nodata.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            nodata.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    @Override
    protected void findViewById() {
        mListView = (ListView) findViewById(R.id.lv_babyservice);
        nodata = (ImageView) findViewById(R.id.nodata_child);
    }

    @Override
    protected void initView() {
        TopBarBuilder topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("购买服务");

        // The adapter starts with the initial empty list; later loads pass the new list in through
        // replaceAll.
        mAdapter = new CourseServiceAdapter(HeavenCourseServiceActivity.this, R.layout.heaven_course_servicelayout, list);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnPaylistener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one gotoVipPay uses, and result code 2 from that screen triggers a
        // fresh load of the list.
        if (requestCode == 1 && resultCode == 2) {
            getHeavenCourseServiceData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);  //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void gotoVipPay(HeavenCourseService.ServicesBean data) {
        Intent toPayIntent = new Intent(HeavenCourseServiceActivity.this, VipPayActivity.class);
        toPayIntent.putExtra("opentype", data.payType);
        toPayIntent.putExtra("money", data.money);
        // The first service in the list with the same schoolId and a studentId gives the student. If
        // none matches, childid is sent as the empty string.
        if (CommonTools.isEmpty(data.studentId)) {
            // take the student of another service at the same school
            String stuid = "";
            for (HeavenCourseService.ServicesBean stu : list) {
                // Example: the tapped service is at school S1 with no studentId, and list holds
                // (S2, student 7) then (S1, student 9), so childid is 9.
                if (data.schoolId.equals(stu.schoolId) && !CommonTools.isEmpty(stu.studentId)) {
                    stuid = stu.studentId;
                    break;
                }
            }
            toPayIntent.putExtra("childid", stuid);
        } else {
            toPayIntent.putExtra("childid", data.studentId);
        }
        toPayIntent.putExtra("incrementerviceId", data.incrementerviceId);
        toPayIntent.putExtra("invitedCode", data.classId);
        toPayIntent.putExtra("firstTerm", data.firstTerm);
        toPayIntent.putExtra("secondTerm", data.secondTerm);
        toPayIntent.putExtra("endTime", data.endTime);
        toPayIntent.putExtra("iscustom", data.iscustom);
        toPayIntent.putExtra("timenum", data.timenum);
        toPayIntent.putExtra("schoolid", data.schoolId);
        toPayIntent.putExtra("comefrom", "heavenCourse");  //标示从直播购买服务页进入支付页
        // Request code 1 routes the pay screen's result back to onActivityResult.
        startActivityForResult(toPayIntent, 1);
    }
}
