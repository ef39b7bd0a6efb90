/*
 * Shows the member list of one circle when the user belongs to it, and a join button otherwise.
 * The circle model, list position and a broadcast action come from the host activity's intent in
 * onCreate. Members load in pages of fifty: getMemsList posts a request on a new thread, and the
 * Handler appends each page to the list that backs the adapter. A scroll to the footer row pages
 * again. A circle broadcast resets the list, and a successful join flips the model to member state
 * and loads the first page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleGroupMembersFragment extends LazyLoadBaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private View mainView;
	/**
	 * isPrepared is set once the view exists; mHasLoadedOnce keeps lazyLoad from fetching more
	 * than once.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private Button btn_join;

	private ListView listView;
	/**
	 * Backs the adapter; only the Handler and the broadcast receiver change it, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<CircleMems> allCircleMems = new ArrayList<CircleMems>();
	private CircleMembersListviewAdapter adapter;
	private String uid = "";
	private String token = "";
	private String broadcastStr = "";
	private CircleAndTopicModel datamodel;
	/**
	 * Stays -1 when the intent has no position; it is sent back unchanged in the join broadcast.
	 */
	private int position;
	private MsgReceiver msgReceiver = null;
	private final String mPageName = "CircleGroupMembersFragment";// 友盟统计页面的类名

	public CircleGroupMembersFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		uid = UserPreference.getInstance(getActivity()).getUid();
		token = UserPreference.getInstance(getActivity()).getToken();
		// datamodel must be non-null here, because findViewById and lazyLoad read
		// datamodel.isCreate without a check.
		datamodel = (CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
		position = getActivity().getIntent().getIntExtra("position", -1);
		broadcastStr = getActivity().getIntent().getStringExtra("broadcastStr");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused, so list contents and scroll state survive when the
		// fragment's view is recreated.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.circle_groupmember_fragment, null);
			findViewById();
			initView();
			isPrepared = true;
			lazyLoad();
		}
		// A View that still has a parent cannot be added to another, so it is detached before
		// being returned again.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}

	/**
	 * Starts at 0 and is never reassigned, so calls that pass start always request the first page.
	 */
	private int start = 0;
	/**
	 * Set by onScroll when the footer row is reached, and consumed by onScrollStateChanged.
	 */
	private boolean isFirstRow = false;
	private View moreView = null;

	private void findViewById() {
		moreView = getActivity().getLayoutInflater().inflate(R.layout.moredata, null);
		listView = (ListView) findViewByHeaderId(R.id.listview_memebers);
		btn_join = (Button) findViewByHeaderId(R.id.btn_join);
		btn_join.setOnClickListener(this);

		// Members see the list; non-members see only the join button.
		if (datamodel.isCreate) {
			listView.setVisibility(View.VISIBLE);
			btn_join.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			btn_join.setVisibility(View.VISIBLE);
		}
	}

	public View findViewByHeaderId(int id) {
		return mainView.findViewById(id);
	}

	private void initView() {
		adapter = new CircleMembersListviewAdapter(allCircleMems, getActivity());
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void lazyLoad() {
		// The load waits until the view is built and the fragment is visible, and runs at most
		// once.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		if (datamodel.isCreate) {
			DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载...").show();
			getMemsList(start);
		}
		// This flag is set even when nothing was fetched, so a later join loads through addCircle
		// instead.
		mHasLoadedOnce = true;
	}
	
	/**
	 * Page size: it is sent as "end" in each request, and a reply shorter than this marks the last
	 * page.
	 */
	private int limit =50;

	private void getMemsList(int start) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			final String path = Global.UrlApi + "api/v2/groups/member/limit/" + datamodel.id;
			final JSONObject obj = new JSONObject();
			try {
				// For example, the second page sends start=50, end=50.
				obj.put("start", start);
				obj.put("end",limit);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The network call runs off the calling thread, and results come back through handler.
			new Thread() {
				public void run() {
					super.run();
					ArrayMap<String, String> header = new ArrayMap<String, String>();
					header.put("Uid", uid);
					header.put("AccessToken", token);
					NetConnectTools.getInstance().postData(path, header, null, obj.toString(),
							new NetConnectTools.CallBackListen() {
								@Override
								public void onSuccess(String result) {
									ArrayList<CircleMems> cArrayList = JsonUtil.getCircleMems(result);
									Message msg = handler.obtainMessage();
									msg.obj = cArrayList;
									handler.sendMessage(msg);
								}

								@Override
								public void onFinished() {
								}

								@Override
								public void onError(Throwable ex, boolean isOnCallback) {
									// Only the dialog and a toast are handled on failure; no list
									// change happens.
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getActivity(), R.string.fail_to_request);
								}
							});
				}
			}.start();

		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(getActivity(), "网络连接不可用!");
		}

	}

	@Override
	public void stateUpdate() {
		// Re-reads the model from the activity intent, so any join state stored there is reflected
		// in the visibility.
		datamodel = (CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
		if (datamodel.isCreate) {
			listView.setVisibility(View.VISIBLE);
			btn_join.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			btn_join.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the fragment,
	 * and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			ArrayList<CircleMems> circleMems = (ArrayList<CircleMems>) msg.obj;
			// A short page removes the footer. For example, 30 items against a limit of 50 means
			// no more rows to load.
			if (circleMems.size() <limit) {
				listView.removeFooterView(moreView);
			}
			allCircleMems.addAll(circleMems);
			adapter.notifyDataSetChanged();
			DialogManager.getInstance().cancelDialog();
		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts as a row. With 50 members loaded, totalItemCount is 51 and (51-1)%50
		// is 0, so reaching the bottom sets the flag. firstVisibleItem!=0 skips lists that fit on
		// one screen.
		if (visibleItemCount + firstVisibleItem == totalItemCount && (totalItemCount - 1) % limit == 0
				&& firstVisibleItem != 0) {
			isFirstRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is the idle scroll state; the next page starts at the current member count.
		if (isFirstRow && (scrollState == 0)) {
			getMemsList(allCircleMems.size());
			isFirstRow = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join:
			// Flag "1" is the value sent for a join request.
			addCircle(datamodel, "1");
			break;
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(mPageName);
		// The receiver is created and registered only once, so repeated onResume calls do not
		// register duplicates; onDestroy unregisters it.
		IntentFilter filter1 = new IntentFilter("com.csbjstx.service.circle");
		if (msgReceiver == null) {
			msgReceiver = new MsgReceiver();
			getActivity().registerReceiver(msgReceiver, filter1);
		}
		super.onResume();
	}

	/**
	 * 注销广播
	 */
	@Override
	public void onDestroy() {
		if (msgReceiver != null) {
			getActivity().unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The model is re-read from the activity intent; the list is always cleared, and it is
			// refetched from 0 only when the user is a member.
			if (action.equals("com.csbjstx.service.circle")) {
				datamodel = (CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
				if (action.equals("com.csbjstx.service.circle")) {
					datamodel = (CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
					if (datamodel.isCreate) {
						listView.setVisibility(View.VISIBLE);
						btn_join.setVisibility(View.GONE);
						allCircleMems.clear();
						adapter.notifyDataSetChanged();
						getMemsList(0);
					} else {
						listView.setVisibility(View.GONE);
						btn_join.setVisibility(View.VISIBLE);
						allCircleMems.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Posts the group id and flag to the attent endpoint with Source, token and uid headers. On
	 * success, the model and the activity's static model are both marked as joined. Two broadcasts
	 * go out, the list is shown, and the first page is fetched.
	 */
	private void addCircle(CircleAndTopicModel cModel, final String flag) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			try {
				DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加入...").show();
				String url = Global.UrlApi + "api/v2/groups/attent";
				ArrayMap<String, String> header = new ArrayMap<String, String>();
				header.put("Source", "102");
				header.put("AccessToken", token);
				header.put("Uid", uid);
				JSONObject obj = new JSONObject();
				obj.put("groupID", cModel.id);
				obj.put("flag", flag);

				NetConnectTools.getInstance().postData(url, header, null, obj.toString(),
						new NetConnectTools.CallBackListen() {
							@Override
							public void onSuccess(String result) {
								datamodel.isCreate = true;
								datamodel.create = true;
								// Listeners for broadcastStr receive the position so they can
								// update the matching entry.
								Intent intent = new Intent(broadcastStr);
								intent.putExtra("position", position);
								getActivity().sendBroadcast(intent);

								CircleTopicFragmentActivity activity = (CircleTopicFragmentActivity) getActivity();
								CircleTopicFragmentActivity.datamodela.isCreate = true;

								DialogManager.getInstance().cancelDialog();
								LoginCircle loginCircle = new LoginCircle();
								loginCircle.groupID = datamodel.id;
								loginCircle.groupName = datamodel.groupName;
								loginCircle.groupArea = datamodel.groupArea;
								loginCircle.groupKey = datamodel.groupKey;
								loginCircle.groupDesc = datamodel.groupDesc;
								loginCircle.groupPic = datamodel.groupPic;
								loginCircle.createTime = datamodel.createTime;
								loginCircle.creator = datamodel.creator;
								loginCircle.cretorName = datamodel.creator;
								loginCircle.groupFlag = datamodel.groupFlag;
								loginCircle.groupNum = datamodel.groupNum;

								listView.setVisibility(View.VISIBLE);
								btn_join.setVisibility(View.GONE);

								// Sends the fixed "fromintroduceactivitytrue" action after the
								// join, so receivers registered for it can react.
								Intent in = new Intent("fromintroduceactivitytrue");
								getActivity().sendBroadcast(in);
								getMemsList(start);
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								DialogManager.getInstance().cancelDialog();
								// Three server limit keys are matched by substring; any other
								// error only closes the dialog.
								if (ex.toString() != null && !ex.toString().equals("")) {
									if (ex.toString().contains("apis.groups.groupsLimit")) {
										CommonTools.showToast(getActivity(), "你创建的圈子数已达上限!");
									} else if (ex.toString().contains("apis.groups.groupsAttentLimit")) {
										CommonTools.showToast(getActivity(), "你关注的圈子数已达上限!");
									} else if (ex.toString().contains("apis.groups.groupsAttentNumberLimit")) {
										CommonTools.showToast(getActivity(), "此圈子人数已满!");
									}
								}
							}

							@Override
							public void onFinished() {
							}
						});
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}

		} else {
			CommonTools.showToast(getActivity(), "网络连接不可用!");
		}
	}

	@Override
	public void onPause() {
		// Ends the analytics page span that onResume began under the same page name.
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
}
