package com.daltaria.xiaoxin.service.reportsafety;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.CheckInfo;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.NewReportSafetyAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 报平安：家长看孩子的进出校记录（最新的在前，有位置的可以点开地图），右上角进卡片管理。
 * 有几个孩子时点标题切换孩子。记录来自 peace/getCheckInfo，参数 {"id": 学生ID, "time": ""}。
 */
public class NewReportSafetyActivity extends BaseActivity {

    private ListView listView;
    private TopBarBuilder topBarBuilder;
    private final ArrayList<CheckInfo> checkInfos = new ArrayList<>();
    private final ArrayList<Clazz> children = new ArrayList<>();
    private NewReportSafetyAdapter adapter;
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_new_report_safety);
        for (Clazz clazz : ClazzListManager.getInstance(this).getAllClazzList(uid, "1")) {
            if (clazz.studentId != null && !clazz.studentId.equals("") && !hasChild(clazz.studentId)) {
                children.add(clazz);
            }
        }
        findViewById();
        initView();
    }

    /** 一个孩子在几个班里时只算一次 */
    private boolean hasChild(String studentId) {
        for (Clazz child : children) {
            if (studentId.equals(child.studentId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void findViewById() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle(getString(R.string.report_safety))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightText(getString(R.string.manage_card))
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 卡片管理列出这些孩子的平安卡
                        ArrayList<String> stuId = new ArrayList<>();
                        for (Clazz child : children) {
                            stuId.add(child.studentId);
                        }
                        Intent intent = new Intent(NewReportSafetyActivity.this, ManageCardActivity.class);
                        intent.putStringArrayListExtra("stuId", stuId);
                        startActivity(intent);
                    }
                });
        listView = (ListView) findViewById(R.id.lv_report_safety);
    }

    @Override
    protected void initView() {
        adapter = new NewReportSafetyAdapter(checkInfos, this);
        listView.setAdapter(adapter);
        if (children.isEmpty()) {
            showNoData();
            return;
        }
        if (children.size() > 1) {
            topBarBuilder.setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = (current + 1) % children.size();
                    getCheckInfo();
                }
            });
        }
        getCheckInfo();
    }

    private void showNoData() {
        checkInfos.clear();
        CheckInfo nodata = new CheckInfo();
        nodata.studentId = "nodata";
        checkInfos.add(nodata);
        adapter.notifyDataSetChanged();
    }

    private void getCheckInfo() {
        final Clazz child = children.get(current);
        topBarBuilder.setTitle(child.studentName + getString(R.string.report_safety));
        adapter.setName(child.studentName);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            showNoData();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", child.studentId);
            json.put("time", "");
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            NetConnectTools.getInstance().postData(Global.REPORT_SAFETY + "peace/getCheckInfo", header, null, json.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                ArrayList<CheckInfo> list = new Gson().fromJson(obj.optJSONArray("list") == null ? "[]"
                                        : obj.optJSONArray("list").toString(), new TypeToken<ArrayList<CheckInfo>>() {
                                }.getType());
                                checkInfos.clear();
                                for (CheckInfo info : list) {
                                    if (!CommonTools.isEmpty(info.lat) && !CommonTools.isEmpty(info.lng)) {
                                        info.latLng = new LatLng(Double.parseDouble(info.lat), Double.parseDouble(info.lng));
                                    }
                                    checkInfos.add(info);
                                }
                                if (checkInfos.isEmpty()) {
                                    showNoData();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showNoData();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.showToast(NewReportSafetyActivity.this, R.string.fail_to_request);
                            showNoData();
                        }

                        @Override
                        public void onFinished() {
                            DialogManager.getInstance().cancelDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
