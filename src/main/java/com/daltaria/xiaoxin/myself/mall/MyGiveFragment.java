/*
 * Shows a paged list of user gifts fetched from the score shop userGifts endpoint, sending the
 * stored uid and token as headers. The root view is inflated once and reused, and lazyLoad starts
 * the first fetch only once the views exist and the fragment is visible. Pull-to-refresh calls
 * getGift(0), which resets the offset and replaces the list. Footer loading calls getGift(1),
 * which appends. The start offset and the noData flag carry paging state between requests, and
 * afterLoadingData closes whichever list spinner or loading dialog is open.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.myself.adapter.MyGiftAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.ex.HttpException;

/**
 * 我送出的
 */
public class MyGiveFragment extends LazyLoadBaseFragment {
	
	private View view;
	private MyGiftAdapter adapter;
	private boolean isPrepared = false;

	private boolean mHasLoadedOnce = false;

	private CustomListView listview;
	private ArrayList<Gift> giveList = new ArrayList<>();
	private View footer;
	/**
	 * Offset of the next page. A refresh resets it to 0, and each response then advances it by its
	 * item count.
	 */
	private int start;
	private int limit;
	/**
	 * Set when a response has fewer than 10 items or an empty body. While it is true, footer
	 * requests end at once without fetching.
	 */
	private boolean noData = false;
	private TextView no_data;
	private final String mPageName = "MyGiveFragment";
	public MyGiveFragment() {
		start = 0;
		limit = 10;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup runs only when the root view is first created. Later calls reuse the cached view
		// together with its adapter and listeners.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_mygift, container, false);
			no_data = (TextView) view.findViewById(R.id.no_data);
			listview = (CustomListView) view.findViewById(R.id.listview);
			adapter = new MyGiftAdapter(giveList, getActivity(), "MyGiveFragment");
			listview.setAdapter(adapter);
			setListener();
			isPrepared = true;
			lazyLoad();
		}
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        // A cached root may still be attached to an earlier container. Detaching it avoids adding
        // a view that already has a parent.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
	}

	private void setListener() {
		//在listView刷新时间触发
		listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				getGift(0);
			}
		});
		footer =getActivity().getLayoutInflater().inflate(R.layout.footer, null);
		//添加可见的表尾
		listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// Once the last page has been reached, no footer is added and the list is told the
				// footer load finished straight away.
				if(!noData){
					listview.addFooterView(footer);
				}else{
					listview.onFootLoadingComplete();
				}

			}
		});
		
		listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				if(!noData){
					getGift(1);
				}else{
					listview.onFootLoadingComplete();
				}
					
			}
		});
		
	}
	@Override
	protected void lazyLoad() {
		// Runs at most once. It needs the views built by onCreateView, the fragment visible, and
		// no earlier load.
		if(!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
		getGift(0);
        mHasLoadedOnce = true;
	}

	@Override
	public void stateUpdate() {
		if(listview != null && listview.getHeaderViewsCount() == 1){
			listview.onRefreshComplete();
		}
	}

	//加载数据
	public void getGift(final int type) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			if(type == 0){
				start = 0;
			}
			// Example: with start 10 and limit 10 the path ends in /10/10/ followed by the fixed
			// trailing number.
			final String url = Global.UrlApi+ "api/v2/scoreshop/userGifts/" + start + "/" + limit+"/" +30003;
			//添加请求头
			String uid = UserPreference.getInstance(getActivity()).getUid();
			String token = UserPreference.getInstance(getActivity()).getToken();
			ArrayMap<String, String> header = new ArrayMap<>();
			header.put("Uid", uid);
			header.put("AccessToken", token);
			NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
				@Override
				public void onSuccess(String result) {
					if(!TextUtils.isEmpty(result)){
						ArrayList<Gift> list = JsonUtil.getMyGift(result);
						if(type == 0){
							giveList.clear();
							giveList.addAll(list);
							adapter.notifyDataSetChanged();
							start = 0;
							// Example: a refresh returning 10 items leaves start at 10 and noData
							// false, so footer loading stays enabled.
							start = start + list.size();
							if(list.size()<10){
								noData = true;
							}else{
								noData = false;
							}
							no_data.setVisibility(View.GONE);
						}else if(type == 1){
							giveList.addAll(list);
							adapter.notifyDataSetChanged();
							// Example: with start 10, a footer load returning 4 items moves start
							// to 14 and sets noData, which ends paging.
							start = start + list.size();
							if(list.size()<10){
								noData = true;
							}else{
								noData = false;
							}
							no_data.setVisibility(View.GONE);
						}
					}else{
						// An empty body hides the list only on refresh. On a footer load, the rows
						// already shown stay visible.
						if(type == 0){
							listview.setVisibility(View.GONE);
							no_data.setVisibility(View.VISIBLE);
						}
						noData = true;
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Only HttpException is handled. A 204 shows the empty label and stops paging;
					// other codes also show a failure toast.
					if (ex instanceof HttpException) {
						HttpException httpEx = (HttpException) ex;
						if (httpEx.getCode() == 204) {
							no_data.setVisibility(View.VISIBLE);
							noData = true;
						} else {
							no_data.setVisibility(View.VISIBLE);
							CommonTools.showToast(getActivity(), R.string.fail_to_request);
						}
					}
				}

				@Override
				public void onFinished() {
					afterLoadingData();
				}
			});
		} else {
			// Without network no request is made, so the spinners and dialog are closed here
			// rather than in onFinished.
			afterLoadingData();
			CommonTools.showToast(getActivity(), R.string.useless_network);
		}
	}

	private void afterLoadingData(){
		//刷新
		if(listview.state == 3){
			listview.onRefreshComplete();
		}else if(listview.isFootLoading){
			listview.removeFooterView(footer);
			listview.onFootLoadingComplete();
		}
		DialogManager.getInstance().cancelDialog();
	}

	@Override
	public void onResume() {
		// Page start here pairs with page end in onPause, both recorded for analytics under
		// mPageName.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd( mPageName );
		super.onPause();
	}
}
