/*
 * Lets the user pick a province from a list fetched from the server. This is the first of three
 * chained screens: province, then city, then district. onCreate inflates the layout, wires the
 * list click in findViewById, then initView binds an adapter to allareas and starts the request,
 * whose success callback fills that list. A click either opens RegAreaCityActivity with the chosen
 * province, or, when the "from" extra is "CompleteInfoActivity", returns the province to the
 * caller and closes.
 */
package com.daltaria.xiaoxin.splash.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Area;
import com.daltaria.xiaoxin.splash.adapter.ListRegAreaAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RegAreaActivity extends BaseActivity {

    /**
     * Backing list shared with listRegAreaAdapter; it stays empty until the province request
     * succeeds, and click positions index straight into it.
     */
    private ArrayList<Area> allareas = null;
    private ListRegAreaAdapter listRegAreaAdapter;
    private ListView lv_area;
    public RegAreaActivity instance = null;
    private final String mPageName = "RegAreaActivity";
    /**
     * Read from the "from" extra. Null or empty selects the drill-down path,
     * "CompleteInfoActivity" selects the return-a-result path, and any other value makes clicks do
     * nothing.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Registers with AppManager so the district screen can later close this screen by class.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_regarea);
        // Must run before initView, which sets the adapter on the lv_area found here.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        from = getIntent().getStringExtra("from");
        lv_area = (ListView) findViewById(R.id.lv_area);
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                if (TextUtils.isEmpty(from)) {
                    Area area = allareas.get(position);
                    Intent intent = new Intent(RegAreaActivity.this,
                            RegAreaCityActivity.class);
                    Bundle bundle = new Bundle();
                    // The city screen reads these as "uuid" and "name" to build its request and to
                    // carry the province forward.
                    bundle.putString("uuid", area.provinceUuid);
                    bundle.putString("name", area.provinceName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (from.equals("CompleteInfoActivity")) {
                    Area area = allareas.get(position);
                    // Reuses the incoming intent as result data, so its own extras, such as
                    // "from", come back beside provinceid and provincename.
                    Intent intent = getIntent();
                    intent.putExtra("provinceid", area.provinceUuid);
                    intent.putExtra("provincename", area.provinceName);
                    // Result code 22 here; the city and district screens answer with 23 and 24.
                    setResult(22, intent);
                    finish();
                }


            }
        });
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("选择省份");

        allareas = new ArrayList<>();
        listRegAreaAdapter = new ListRegAreaAdapter(this,
                allareas);
        lv_area.setAdapter(listRegAreaAdapter);
        getNetData();
    }

    /**
     * 获取省份数据
     */
    private void getNetData() {
        if (NetworkUtils.isNetworkAvailable(this)){
            // The dialog is cancelled in both onSuccess and onError; with no network it is never
            // shown, no request is sent and the list stays empty.
            DialogManager.getInstance().createLoadingDialog(this,getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/provinces";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // Appends to the shared list rather than replacing it, then
                    // notifyDataSetChanged makes the adapter redraw from it.
                    allareas.addAll(JsonUtil.getAreaJson(result));
                    listRegAreaAdapter.notifyDataSetChanged();
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(RegAreaActivity.this, getResources().getString(R.string.nodata));
                }

                @Override
                public void onFinished() {

                }
            });
        }else {
            CommonTools.showToast(this,R.string.useless_network);
        }
    }

    public void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause under the same mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
