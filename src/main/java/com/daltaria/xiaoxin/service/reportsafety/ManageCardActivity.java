/*
 * Shows the cards bound to a set of student IDs, lets the user unbind one with a long press, and
 * lets them add more from the top bar. onCreate reads the "stuId" list from the intent,
 * findViewById wires the top bar, list and adapter, and initView shows a loading dialog before
 * initData posts the IDs to the server. parseData sorts the reply by student name and copies it
 * into dataList, which the adapter shares. A long press stores the row index in i and opens a
 * bottom dialog; confirming calls uploadData, which unbinds dataList.get(i) and removes that row
 * on success.
 */
package com.daltaria.xiaoxin.service.reportsafety;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ChildBoundsInfo;
import com.daltaria.xiaoxin.service.adapter.ManageCardAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter is given this same list instance, and the list is never reassigned, only cleared
     * and refilled, so notifyDataSetChanged sees every change to its contents.
     */
    private List<ChildBoundsInfo> dataList = new ArrayList<>();
    private ManageCardAdapter adapter;
    private Dialog dialog;
    private ImageView noData;
    private ListView listView;
    /**
     * Index of the last long-pressed row, written by showDeleteDialog and read by uploadData when
     * it builds the URL and again when the success callback removes the row.
     */
    int i;

    private final String mPageName = "ManageCardActivity";
    /**
     * Student IDs from the intent extra "stuId", sent as the "ids" array on every load, including
     * reloads after returning from the add screen.
     */
    private ArrayList<String> stuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_manage_card);
        // Read before initView runs, because initData loops over this list.
        stuId = getIntent().getStringArrayListExtra("stuId");
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ManageCardActivity.this.finish();
                    }
                })
                .setTitle(getString(R.string.manage_card))
                .setRightImageBackgroundRes(R.drawable.selector_addfri)
                .setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ManageCardActivity.this, BoundsChildsActivity.class);
                        // Request code 20 is matched in onActivityResult together with result code
                        // 30 to trigger a reload.
                        startActivityForResult(intent, 20);
                    }
                });
        listView = (ListView) findViewById(R.id.card_manage);
        noData = (ImageView) findViewById(R.id.nodata_child_manage);
        adapter = new ManageCardAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // This loading dialog is closed by initData, either in the request's onFinished callback
        // or in the no-network branch.
        DialogManager.getInstance().createLoadingDialog(ManageCardActivity.this, "正在加载中...").show();
        initData();
    }

    private void initData() {
        if (NetworkUtils.isNetworkAvailable(ManageCardActivity.this)) {
            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                // Each ID is copied into a JSON array, so the IDs "a" and "b" give the body
                // {"ids":["a","b"]}.
                for (int i = 0; i < stuId.size(); i++) {
                    array.put(stuId.get(i));
                }
                json.put("ids", array);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            // The uid and token values go in the Uid and AccessToken headers. An empty reply skips
            // parsing and leaves the current list as it is.
            NetConnectTools
                    .getInstance()
                    .postData(Global.REPORT_SAFETY + "peace/getCard", header, null, json.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                parseData(result);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {
                            // Runs after success or error, so the loading dialog closes either
                            // way.
                            DialogManager.getInstance().cancelDialog();
                        }
                    });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(ManageCardActivity.this, R.string.useless_network);
        }
    }

    private void parseData(String result) {
        Gson gson = new Gson();
        ChildBoundsInfo childBoundsInfo = gson.fromJson(result, ChildBoundsInfo.class);
        // ChildBoundsInfo serves as both the reply wrapper and the row type; the rows come from
        // its list field.
        List<ChildBoundsInfo> netData = childBoundsInfo.list;
        // When the reply has no rows, dataList keeps its old contents, but the list is hidden and
        // the no-data image is shown instead.
        if (netData == null || netData.size() == 0) {
            listView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            sortData(netData);
            listView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void sortData(List<ChildBoundsInfo> netData) {
        Collections.sort(netData, new Comparator<ChildBoundsInfo>() {
            @Override
            public int compare(ChildBoundsInfo lhs, ChildBoundsInfo rhs) {
                // String.compareTo orders names by UTF-16 code units, not by locale, so "Li" sorts
                // before "Wang".
                return lhs.stuName.compareTo(rhs.stuName);
            }
        });
        // The list is cleared and refilled instead of replaced, which keeps the adapter's
        // reference to dataList valid.
        if (dataList != null) {
            dataList.clear();
            dataList.addAll(netData);
        }
    }

    private void showDeleteDialog(int position) {
        // uploadData uses this saved position to pick the row to unbind.
        i = position;
        View view = null;
        // The dialog is inflated only on the first long press and is shown again after that; both
        // of its buttons are handled by this activity's onClick.
        if (dialog == null) {
            view = LayoutInflater.from(this).inflate(
                    R.layout.popup_system_notification, null);
            view.findViewById(R.id.system_notification_relay).setVisibility(View.GONE);
            Button system_notification_delete = (Button) view.findViewById(R.id.system_notification_delete);
            system_notification_delete.setText("解除绑定");
            Button system_notification_cancel = (Button) view.findViewById(R.id.system_notification_cancel);
            system_notification_delete.setOnClickListener(this);
            system_notification_cancel.setOnClickListener(this);
            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Gravity and width are applied after show on every call, so the dialog sits at the bottom
        // of the screen and spans its full width.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_notification_delete:
                // Shown before the request; it is closed by uploadData's onFinished callback or by
                // its no-network branch.
                DialogManager.getInstance().createLoadingDialog(ManageCardActivity.this, "正在删除中...").show();
                uploadData();
                dialog.dismiss();
                break;
            case R.id.system_notification_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code goes to the superclass. A reload posts the same stuId
        // list again, without a new loading dialog.
        if (requestCode == 20 && resultCode == 30) {
            initData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadData() {
        if (NetworkUtils.isNetworkAvailable(ManageCardActivity.this)) {
            try {
                // The row's id is appended to the unbind path, so id 15 gives REPORT_SAFETY +
                // "peace/unbind/15". Any exception thrown while building the request is caught
                // below and only printed.
                String url = Global.REPORT_SAFETY + "peace/unbind/" + dataList.get(i).id;
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                NetConnectTools
                        .getInstance()
                        .requestData(url, header, null, 3, new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                // This removes by index, using whatever i holds when the response
                                // arrives.
                                dataList.remove(i);
                                // When the last row is removed, the list is hidden and the no-data
                                // image is shown instead of refreshing the adapter.
                                if (dataList.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                    noData.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                CommonTools.showToast(ManageCardActivity.this, "解除绑定成功！");
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                CommonTools.showToast(ManageCardActivity.this, "解除绑定失败！");
                            }

                            @Override
                            public void onFinished() {
                                DialogManager.getInstance().cancelDialog();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(ManageCardActivity.this, R.string.useless_network);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session for mPageName, paired with the start calls in
        // onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

}
