/*
 * Lists the districts of the chosen city and completes the province-city-district choice. initView
 * reads the province and city ids and names handed on by RegAreaCityActivity, then the districts
 * request fills allareas, which the adapter shows. In the default path, a click broadcasts the
 * full selection under ACTION_INTENT_TEST, asks AppManager to close the province and city screens
 * and finishes itself. When "from" is "CompleteInfoActivity", it returns the district as result
 * code 24 instead.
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

public class RegAreaQuActivity extends BaseActivity {

	/**
	 * Action of the broadcast sent on selection; a receiver must register for this exact string to
	 * get the chosen ids and label.
	 */
	public final static String ACTION_INTENT_TEST = "com.RegQu";
	private ArrayList<Area> allareas = null;
	private ArrayList<Area> areas = null;
	private ListRegAreaAdapter listRegAreaAdapter;
	private ListView lv_area;
	private String pname = "";
	private String cname = "";
	private String puuid = "";
	private String cuuid = "";
	private final String mPageName = "RegAreaQuActivity";
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets AppManager track this screen like the two before it.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_regarea);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		lv_area = (ListView) findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				if (TextUtils.isEmpty(from)) {
					Area area = allareas.get(position);
					// 广播选中的省市区，并关闭省、市选择页
					Intent intent = new Intent(ACTION_INTENT_TEST);
					// Province, city and district ids ("quuid") go as separate extras, plus one
					// combined label.
					intent.putExtra("puuid", puuid);
					intent.putExtra("cuuid", cuuid);
					intent.putExtra("quuid", area.provinceUuid);
					// Joins the three names with hyphens: province P, city C and district D give
					// "P-C-D".
					intent.putExtra("name", pname + "-" + cname + "-" + area.provinceName);
					sendBroadcast(intent);
					// Closes the two earlier selection screens by class before this one finishes.
					AppManager.getInstance().killActivity(RegAreaActivity.class);
					AppManager.getInstance().killActivity(RegAreaCityActivity.class);
					finish();
				} else if (from.equals("CompleteInfoActivity")) {
					Area area = allareas.get(position);
					// Reuses the incoming intent as result data, so its extras come back beside
					// quid and quname.
					Intent intent = getIntent();
					intent.putExtra("quid", area.provinceUuid);
					intent.putExtra("quname", area.provinceName);
					setResult(24, intent);
					finish();
				}

			}
		});
	}

	@Override
	protected void initView() {
		from = getIntent().getStringExtra("from");
		new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("选择地区").setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		allareas = new ArrayList<>();
		listRegAreaAdapter = new ListRegAreaAdapter(this,
				allareas);

		// Requires extras on the starting intent; RegAreaCityActivity puts puuid, pname, cuuid and
		// cname there.
		Bundle bundle = getIntent().getExtras();
		areas = new ArrayList<Area>();
		puuid = bundle.getString("puuid");
		pname = bundle.getString("pname");
		cuuid = bundle.getString("cuuid");
		cname = bundle.getString("cname");

		// The adapter is bound before the request, so the callback's notifyDataSetChanged updates
		// a list already shown.
		lv_area.setAdapter(listRegAreaAdapter);
		getNetData();
	}

	/**
	 * 获取地区数据
	 */
	private void getNetData() {
		if (NetworkUtils.isNetworkAvailable(this)){
			DialogManager.getInstance().createLoadingDialog(this,getString(R.string.onloading)).show();
			// For province P and city C, the path is api/v2/provinces/P/cities/C/districts under
			// Global.UrlApi.
			String url = Global.UrlApi + "api/v2/provinces/" + puuid + "/cities/" + cuuid + "/districts";
			NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
				@Override
				public void onSuccess(String result) {
					// Appends the parsed districts to the shared list and refreshes; the dialog
					// closes on success or error.
					allareas.addAll(JsonUtil.getDistrictsJson(result));
					listRegAreaAdapter.notifyDataSetChanged();
					DialogManager.getInstance().cancelDialog();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(RegAreaQuActivity.this, getResources().getString(R.string.nodata));
				}

				@Override
				public void onFinished() {

				}
			});
		}else {
			CommonTools.showToast(this, getResources().getString(R.string.useless_network));
		}
	}

	public void onResume() {
		super.onResume();
		// Analytics page start here pairs with the page end in onPause under mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
