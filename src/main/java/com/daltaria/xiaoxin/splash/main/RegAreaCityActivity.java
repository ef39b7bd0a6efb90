/*
 * Lists the cities of the province passed in by RegAreaActivity and lets the user pick one.
 * initView reads the province uuid and name from the starting intent's extras and builds the
 * cities URL from that uuid. It then binds the adapter to allareas, which the request's success
 * callback fills. A click either opens RegAreaQuActivity carrying both province and city, or, when
 * "from" is "CompleteInfoActivity", returns the city as result code 23 and finishes.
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

public class RegAreaCityActivity extends BaseActivity {

	private ArrayList<Area> allareas = null;
	private ListRegAreaAdapter listRegAreaAdapter;
	private ListView lv_area;
	private String name = "";
	/**
	 * Province id from the "uuid" extra; it is the path segment of the cities request and is
	 * forwarded as "puuid".
	 */
	private String uuid ="";
	public RegAreaCityActivity instance = null;
	private final String mPageName = "RegAreaCityActivity";
	private String from = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Registered so RegAreaQuActivity can close this screen by class once a district is
		// picked.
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
				// from is assigned in initView, which runs after this listener is attached but
				// before any click can arrive.
				if (TextUtils.isEmpty(from)) {
					Area area = allareas.get(position);
					Intent intent = new Intent(RegAreaCityActivity.this,
							RegAreaQuActivity.class);
					Bundle bundle = new Bundle();
					// City entries carry their id and name in the provinceUuid and provinceName
					// fields of Area.
					bundle.putString("cuuid", area.provinceUuid);
					bundle.putString("cname", area.provinceName);
					// Province name and id travel on so the district screen can build its URL and
					// the joined label.
					bundle.putString("pname", name);
					bundle.putString("puuid", uuid);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (from.equals("CompleteInfoActivity")) {
					Area area = allareas.get(position);
					Intent intent = getIntent();
					intent.putExtra("cityid", area.provinceUuid);
					intent.putExtra("cityname", area.provinceName);
					setResult(23, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void initView() {
		from = getIntent().getStringExtra("from");
		new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("选择城市").setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Requires extras on the starting intent; RegAreaActivity supplies "uuid" and "name"
		// there.
		Bundle bundle = getIntent().getExtras();
		uuid = bundle.getString("uuid");
		name = bundle.getString("name");
		allareas = new ArrayList<>();
		listRegAreaAdapter = new ListRegAreaAdapter(this,
				allareas);
		lv_area.setAdapter(listRegAreaAdapter);
		getNetData();
	}

	/**
	 * 获取城市列表数据
	 */
	private void getNetData() {
		if (NetworkUtils.isNetworkAvailable(this)){
			DialogManager.getInstance().createLoadingDialog(this,getString(R.string.onloading)).show();
			// For a province uuid P, the request path is api/v2/provinces/P/cities under
			// Global.UrlApi.
			String url = Global.UrlApi + "api/v2/provinces/" + uuid + "/cities";
			NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {
				@Override
				public void onSuccess(String result) {
					// Appends the parsed cities and refreshes the adapter; the dialog closes on
					// either outcome.
					allareas.addAll(JsonUtil.getCityJson(result));
					listRegAreaAdapter.notifyDataSetChanged();
					DialogManager.getInstance().cancelDialog();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(RegAreaCityActivity.this, getResources().getString(R.string.nodata));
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
		// Analytics page start here pairs with the page end in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
