/*
 * Shows the school list passed in by the caller, sorted by pinyin, with a side index bar for
 * jumping by letter. Tapping a school opens its details screen if it is followed, or its news
 * screen if not. The follow state and message setting sent back from those screens are written
 * into the same list objects. Leaving by the back key or the top-bar arrow returns the whole list
 * with result code 30, so the caller receives those edits.
 */
package com.daltaria.xiaoxin.msg.addfriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.msg.adapter.FriendSchoolListAdapter;
import com.daltaria.xiaoxin.service.onlineschool.OnLineSchoolDetailsActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolNewsActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinyinComparatorSchoolList;
import com.daltaria.xiaoxin.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class FriendSchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private final String mPageName = "FriendSchoolActivity";
	private ListView listview;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private FriendSchoolListAdapter adapter;
	private ArrayList<OnlineSchool> onlineSchools;
	private View topbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendschool);
		findViewById();
		initView();
		initListener();
	}
	
	/** 注册监听事件*/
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
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
    }
    
    @Override
	protected void findViewById() {
		topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
				.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doSomeBeforeFinish();
					}
				}).setTitle("学堂").build();
		listview = (ListView) this.findViewById(R.id.lv_school);
		
		mDialogText = (TextView) findViewById(R.id.tv_overlay);
	}
    
    /** 做销毁之前的一些操作*/
    private void doSomeBeforeFinish(){
    	// Result code 30 matches the code this screen itself accepts from the school screens in
    	// onActivityResult.
    	Intent intent = new Intent();
    	intent.putExtra("list", onlineSchools);
		setResult(30, intent);
		finish();
    }
    
    @Override
    public void onBackPressed() {
    	doSomeBeforeFinish();
    }
    
    @SuppressWarnings("unchecked")
	@Override
	protected void initView() {
        //获取学堂列表
		onlineSchools = (ArrayList<OnlineSchool>)getIntent().getSerializableExtra("onlineschool");

		Collections.sort(onlineSchools, new PinyinComparatorSchoolList());

		// 先添加再移除空头部视图，使列表使用带头部的包装适配器
		View view = new View(this);
		listview.addHeaderView(view);
    	adapter = new FriendSchoolListAdapter(this, onlineSchools);
    	listview.setAdapter(adapter);
    	listview.removeHeaderView(view);

    	indexBar = (SideBar) findViewById(R.id.slidebar);
		indexBar.setListView(listview);
        indexBar.setHasHeader(true);
    	indexBar.setTextView(mDialogText);
    }
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Entries for which the adapter returns a String are skipped. Otherwise the school is read
		// from onlineSchools at the same position, and the position is sent along so the returned
		// result can find it again.
		if (!(adapter.getItem(position) instanceof String)) {
			//跳转到在线学校
			OnlineSchool onlineSchool = onlineSchools.get(position);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("school", onlineSchool);
			bundle.putInt("position", position);
			
			Intent intent;
			
			// An isFollow of "1" opens the details screen; any other value opens the news screen.
			// Request code 20 is matched in onActivityResult.
			if (onlineSchool.isFollow.equals("1")) {
				intent = new Intent(this, OnLineSchoolDetailsActivity.class);
			} else {
				intent = new Intent(this, OnlineSchoolNewsActivity.class);
			}
			
			intent.putExtras(bundle);
			startActivityForResult(intent, 20);
		}
	}
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only results that answer request 20, close with code 30 and carry data are applied.
			if (requestCode == 20 && resultCode == 30 && data != null) {
				int position = data.getIntExtra("position", -1);
				OnlineSchool onlineSchool = (OnlineSchool) data.getSerializableExtra("school");
				
				// The bounds check drops the default -1 and out-of-range positions, such as 5 in a
				// five-item list.
				if (position > -1 && position < onlineSchools.size()) {
					OnlineSchool school = onlineSchools.get(position);

					if (school != null) {
						// The follow flag is normalised: "1" stays "1", and any other value, such
						// as "0", becomes "-1". A missing school extra throws here, before any
						// change, and the empty catch leaves the list untouched.
						if (onlineSchool.isFollow.equals("1")) {
							school.isFollow = "1";
						} else {
							school.isFollow = "-1";
						}
						
						school.receiveMsg = onlineSchool.receiveMsg;
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
