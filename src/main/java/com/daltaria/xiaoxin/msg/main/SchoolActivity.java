/*
 * Lists the user's online schools in a pinned-section list with a side index bar, loading them
 * from OnlineSchoolManager for uid. Tapping a school opens its details when isFollow is "1" and
 * its news otherwise, under request 20. A result of 30 either removes the newly followed school
 * (plus its section header if it was alone) or updates its message counts in place. The search
 * header opens SearchSchoolActivity under request 30, and a result of 40 reloads the data. The
 * online-number broadcast rebuilds the list through initView.
 */
package com.daltaria.xiaoxin.msg.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.model.AreaMap;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.msg.adapter.SchoolListAdapter;
import com.daltaria.xiaoxin.service.onlineschool.OnLineSchoolDetailsActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolNewsActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinnedSectionListView;
import com.daltaria.xiaoxin.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	 
	private View topbar;
	private TextView mDialogText;
	private PinnedSectionListView listview;
	private SideBar indexBar;
	private SchoolListAdapter adapter;
	private AreaMap areaMap;

	private RelativeLayout searchhead;

	/**
	 * Stops the search screen from being started twice; set false on launch and true again in
	 * onResume.
	 */
	private boolean flag;

	private final String mPageName = "SchoolActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		findViewById();
		initView();
		initListener();

	}

	private void initListener() {
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		flag = true;
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void findViewById() {
		TopBarBuilder builder = new TopBarBuilder(findViewById(R.id.top_layout_header))
				.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle("学堂");
		topbar=builder.build();
		listview = (PinnedSectionListView) findViewById(R.id.lv_school);
		mDialogText = (TextView) findViewById(R.id.tv_overlay);
		searchhead=(RelativeLayout) findViewById(R.id.searchhead);
		searchhead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SchoolActivity.this,SearchSchoolActivity.class);
				// Passes the same datas list the adapter shows, section header strings included.
				intent.putExtra("schools",areaMap.datas);
				if(flag){
					flag=false;
					startActivityForResult(intent,30);
				}
			}
		});
	}

	@Override
	protected void initView() {
		// Called again from dealWithBroadcastAction, so each broadcast reloads the data and sets a
		// new adapter.
		areaMap = OnlineSchoolManager.getInstance(this).getOnlineSchool(uid);
		// 设置适配器前临时添加一个空的头部视图，之后移除
		View headBg = new View(this);
		listview.addHeaderView(headBg);
		adapter = new SchoolListAdapter(this, areaMap);
		listview.setAdapter(adapter);
		listview.removeHeaderView(headBg);
		indexBar = (SideBar) findViewById(R.id.slidebar);
		indexBar.setListView(listview);
		// The index bar uses the label view for its overlay text when letters are touched.
		indexBar.setHasHeader(true);
		indexBar.setTextView(mDialogText);

	}

	@Override
	public ArrayList<String> setBroadcastAction() {
		ArrayList<String> actionList = new ArrayList<String>();
		actionList.add("com.exiaoxin.service.onlinenum");
		return actionList;
	}

	@Override
	public void dealWithBroadcastAction(String action) {
		if (action.equals("com.exiaoxin.service.onlinenum")) {
			initView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// canOpen blocks rapid repeat taps. It is reset here only for section rows or on an
		// exception, not after a successful launch.
		if (canOpen) {
			canOpen = false;
			//屏蔽索引
			if(adapter.getItem(position) instanceof String){
				canOpen=true;
				return;
			}

			Intent intent;
			try {
				// Uses the same position for areaMap.datas as for the adapter, which assumes the
				// adapter lists datas in the same order.
				OnlineSchool sjs= (OnlineSchool) areaMap.datas.get(position);
				Bundle bundle=new Bundle();
				bundle.putSerializable("school",sjs);
				// The position is sent along so the result can find this row again in
				// onActivityResult.
				bundle.putInt("position",position);
				if(sjs.isFollow.equals("1")){
					intent=new Intent(this, OnLineSchoolDetailsActivity.class);
				}else{
					intent=new Intent(this, OnlineSchoolNewsActivity.class);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 20);
			} catch (Exception e) {
				e.printStackTrace();
				canOpen=true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20 && resultCode == 30) {
			// 校迅主页返回信息
			try {
				// -1 is the default when no position came back, and then nothing is changed.
				int position = data.getIntExtra("position", -1);
				OnlineSchool bean = (OnlineSchool) data.getSerializableExtra("school");
				if (position != -1) {
					OnlineSchool sjs = (OnlineSchool) areaMap.datas.get(position);
					if (sjs != null) {
						// Newly followed schools leave this list. A header directly above is
						// removed too when it would be left with no school under it.
						if(bean.isFollow.equals("1")){
							// Example: [A, s1, B, s2] with s2 at 3 as the last item and B at 2
							// removes index 3 and then 2, leaving [A, s1]. Removing the higher
							// index first keeps the lower one valid.
							if(position==areaMap.datas.size()-1){
								// At position 0, position-1 is -1 and get throws; the outer catch
								// logs it and the list is left as it was.
								if(areaMap.datas.get(position-1) instanceof String){
									areaMap.datas.remove(position);
									areaMap.datas.remove(position-1);
								}
								else{
									areaMap.datas.remove(position);
								}
							}
							else{
								// The header goes only when the school sits between two headers,
								// i.e. it was the only item in its section.
								if(areaMap.datas.get(position-1) instanceof String && areaMap.datas.get(position+1) instanceof String){
									areaMap.datas.remove(position);
									areaMap.datas.remove(position-1);
								}
								else{
									areaMap.datas.remove(position);
								}

							}
							adapter.notifyDataSetChanged();
						}
						else {
							// Still unfollowed, so only the message state is copied and just the
							// one visible row is redrawn.
							sjs.receiveMsg = bean.receiveMsg;
							sjs.msgNum = bean.msgNum;
							try {
								// Child index is headers + position - first visible, e.g. 0 + 7 -
								// 5 = 2. For a row off screen getChildAt returns null, and any
								// exception from the update is ignored.
								adapter.updateItemView(listview.getChildAt(listview.getHeaderViewsCount() + position - listview.getFirstVisiblePosition()), position);
							} catch (Exception ex) {

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(requestCode==30 && resultCode==40){
			// A search result of 40 reloads the schools and replaces the adapter's data without
			// rebuilding the list.
			AreaMap map=OnlineSchoolManager.getInstance(getApplicationContext()).getOnlineSchool(uid);
			areaMap=map;
			adapter.setData(map);
		}
	}
}
