/*
 * Shows the full list of circles found for a search term passed in the intent and loads more pages
 * from the server as the user scrolls to the bottom. The starting results are copied into group,
 * which backs the list, and into oldgroup, which is handed back to the caller as "newgroup" with
 * result code 100 when the user goes back by either the top bar or the back key. Server replies
 * reach mHandler on the main thread, which appends the page, removes the loading footer and clears
 * isLoading. Adapter callbacks and broadcasts update the join state and member counts of items in
 * either list.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleSearchResultMoreActivity extends BaseActivity implements
		CircleNearListviewAdapter.AttentionListener {

	private ListView listview;
	private View footer;
	/**
	 * group grows with every loaded page, while oldgroup holds only the starting results, so index
	 * checks against oldgroup.size() skip positions from later pages.
	 */
	private ArrayList<CircleAndTopicModel> group = new ArrayList<CircleAndTopicModel>();
	private ArrayList<CircleAndTopicModel> oldgroup = new ArrayList<CircleAndTopicModel>();
	private CircleNearListviewAdapter adapter = null;// 圈子listview适配器
	/**
	 * nodata turns true once a page has fewer than 10 items and stops further loading; isLoading
	 * blocks a second request while one is pending.
	 */
	private boolean nodata = false;
	private boolean isLoading = false;
	private String content = "";
	private final String mPageName = "CircleSearchResultMoreActivity";
	/**
	 * Static, so it is shared by all instances; getChoosePotion sets it and
	 * dealWithBroadcastAction reads it.
	 */
	private static int currentposion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_search_result_activity);
		AppManager.getInstance().addActivity(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Request failed: drop the footer and clear isLoading so the next idle scroll can
				// retry.
				case 0:
					CommonTools.showToast(CircleSearchResultMoreActivity.this,
							R.string.fail_to_request);
					listview.removeFooterView(footer);
					isLoading = false;
					break;
				case 1:
					@SuppressWarnings("unchecked")
					ArrayList<CircleAndTopicModel> list = (ArrayList<CircleAndTopicModel>) ((HashMap<String, Object>) msg.obj)
							.get("group");
					group.addAll(list);
					adapter.notifyDataSetChanged();
					// A page shorter than 10 means the server has no more, e.g. 7 items sets
					// nodata, while a full 10 keeps paging on.
					if (list.size() < 10) {
						nodata = true;
					}
					listview.removeFooterView(footer);
					isLoading = false;
					break;
				}

			}
		};
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		listview = (ListView) findViewById(R.id.list);
		footer = getLayoutInflater().inflate(R.layout.footer, null);
	}

	@Override
	protected void initView() {
		content = getIntent().getStringExtra("content");
		new TopBarBuilder(findViewById(R.id.top_layout_header))
				.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("newgroup", oldgroup);
						intent.putExtras(bundle);
						setResult(100, intent);
						finish();
					}
				}).setTitle("搜索结果");
		group.addAll((ArrayList) getIntent().getSerializableExtra("group"));
		oldgroup.addAll((ArrayList) getIntent().getSerializableExtra("group"));
		// Fewer than 10 starting results means there is no further page to fetch.
		if (group != null && group.size() >= 10) {
			nodata = false;
		} else {
			nodata = true;
		}
		adapter = new CircleNearListviewAdapter(group, this, false, true,
				"com.csbjstx.service.circlesearchcircle");
		adapter.setAttentionListener(this);
		// On older platform versions a footer can only be added before setAdapter. Adding it here
		// lets onScroll add it again later, and removing it at once means it shows only while a
		// page loads.
		listview.addFooterView(footer);
		listview.setAdapter(adapter);
		listview.removeFooterView(footer);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滚动到最底部，而且没有获取过数据
				if (!nodata && !isLoading
						&& listview.getFooterViewsCount() == 1
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadGroup();
					isLoading = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Showing the footer when the last item is visible is what lets
				// onScrollStateChanged start a load, since that check needs exactly one footer.
				if (!nodata
						&& view.getLastVisiblePosition() == totalItemCount - 1
						&& listview.getFooterViewsCount() == 0) {
					listview.addFooterView(footer);
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.csbjstx.service.circlesearchcircle");
		// Registered only once here and unregistered in onDestroy.
		if (receiver == null) {
			receiver = new MyBroadcast();
			registerReceiver(receiver, filter);
		}
	}

	protected void loadGroup() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				JSONObject json = new JSONObject();
				json.put("groupName", content);
				json.put("topicName", "");
				json.put("flag", "0");
				// The createTime of the last loaded item serves as the paging cursor. group is
				// never empty here, because an empty start sets nodata and the scroll listener
				// then never calls this.
				json.put("endTime", group.get(group.size() - 1).createTime);
				ArrayMap<String, String> header = new ArrayMap<String, String>();
				header.put("Source", "102");
				header.put("Uid", uid);
				header.put("AccessToken", token);
				header.put("host", "api.server.example");
				NetConnectTools.getInstance().postData(
						Global.UrlApi + "api/v2/groups/search", header, null,
						json.toString(), new NetConnectTools.CallBackListen() {

							@Override
							public void onSuccess(String result) {
								// The parsed map goes to the handler's case 1, which reads its
								// "group" entry.
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								msg.obj = JsonUtil
										.getCircleSearchResult(result);
								mHandler.sendMessage(msg);
							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								// Any error is routed to case 0 so the loading flag is reset.
								mHandler.sendEmptyMessage(0);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	@Override
	public void getPotion(int postion) {
		// Positions past the starting results are ignored because oldgroup covers only those.
		if(postion<oldgroup.size()){
			oldgroup.get(postion).isCreate = true;
		}
	}

	MyBroadcast receiver;

	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"com.csbjstx.service.circlesearchcircle")) {

				// -1 is the default when no position is sent. A real position updates the item in
				// group and refreshes the list.
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					group.get(position).isCreate = true;
					adapter.notifyDataSetChanged();
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁广播
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("newgroup", oldgroup);
		intent.putExtras(bundle);
		setResult(100, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public ArrayList<String> setBroadcastAction() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("fromintroduceactivitytrue");
		actions.add("fromintroduceactivityfalse");
		return actions;
	}
	@Override
	public void dealWithBroadcastAction(String action) {
		// groupNum is a decimal string that parseInt must accept. On "true" the chosen item is
		// marked and its count goes up by one, e.g. "12" becomes "13"; on "false" both flags are
		// cleared and "12" becomes "11".
		switch (action) {
		case "fromintroduceactivitytrue":
			if(currentposion<oldgroup.size()){
				oldgroup.get(currentposion).isCreate = true;
				oldgroup.get(currentposion).create = true;
				oldgroup.get(currentposion).groupNum = String
						.valueOf(Integer.parseInt(oldgroup.get(currentposion).groupNum) + 1);
			}
			break;
		case "fromintroduceactivityfalse":
			if(currentposion<oldgroup.size()){
				oldgroup.get(currentposion).isCreate = false;
				oldgroup.get(currentposion).create = false;
				oldgroup.get(currentposion).groupNum = String
						.valueOf(Integer.parseInt(oldgroup.get(currentposion).groupNum) - 1);
			}
			break;
		}

	}
	@Override
	public void getChoosePotion(int postion){
		// Remembers the chosen row for a later introduce-activity broadcast.
		currentposion=postion;
	}
}
