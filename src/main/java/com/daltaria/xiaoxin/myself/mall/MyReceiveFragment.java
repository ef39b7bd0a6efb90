/*
 * Shows a paged list of user gifts and lets the user exchange one for the item named by
 * R.string.ebill. Loading works through lazyLoad for the first fetch, getGift(0) on refresh to
 * replace the list, and getGift(1) on footer loading to append. The start offset and the noData
 * flag carry paging state between these calls. Tapping exchange on a row opens showPopupWindow,
 * but only when the isAvailable argument is "true". The popup's confirm button calls exchange,
 * which posts the product id and quantity and reloads the first page on success. The header map
 * and the popup's views are fields reused across requests and dialogs.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.myself.adapter.MyGiftAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 我获得的
 */
public class MyReceiveFragment extends LazyLoadBaseFragment {
	
	private View view;

	private boolean isPrepared = false;

	private boolean mHasLoadedOnce = false;

	private CustomListView listview;
	private MyGiftAdapter adapter;
	private ArrayList<Gift> giftList = new ArrayList<>();
	/**
	 * Built by showPopupWindow. The cancel and confirm listeners read this field when clicked, and
	 * by then it has been assigned.
	 */
	private Dialog dialog;
	private int start = 0;
	private int limit = 10;
	private boolean flag = false;
	private boolean flag1 = false;
	private View footer;
	/**
	 * Set when a response has fewer than 10 items or an empty body. While true, footer loading
	 * ends without a request.
	 */
	private boolean noData = false;
	private TextView no_data;
	/**
	 * Popup views, rebound to the newest dialog's layout each time showPopupWindow runs.
	 */
	private ImageView img,remove,add;
	private EditText num;
	private TextView desc,title,input;
	private LinearLayout choosenum;
	private Button cancel,sure;
	/**
	 * Copied from the fragment arguments in onCreate. Only the exact string "true" allows
	 * exchanges.
	 */
	private String  isAvailable = "";
	private final String mPageName = "MyReceiveFragment";
	/**
	 * Shared by getGift and exchange. It is cleared and refilled with uid and token before each
	 * request.
	 */
	private ArrayMap <String, String> header = new ArrayMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		// getArguments() must be non-null here, so this fragment has to be created with an
		// arguments bundle.
		isAvailable = getArguments().getString("isAvailable");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view, adapter and listeners are set up only on first creation. Later calls reuse the
		// cached root.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_mygift, container, false);
			no_data = (TextView) view.findViewById(R.id.no_data);
			listview = (CustomListView) view.findViewById(R.id.listview);
			adapter = new MyGiftAdapter(giftList, getActivity(), "MyReceiveFragment");
			listview.setAdapter(adapter);
			setListener();
			isPrepared = true;
			lazyLoad();
		}
		//缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) view.getParent();
		// A cached root may still be attached to an earlier container and must be detached before
		// it is returned.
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
				
				adapter.setOnExchangeListener(new MyGiftAdapter.onExchangeListener() {
					@Override
					public void exchange(int position) {
						//兑换学币
						//先判断账户状态
						if(isAvailable!=null &&isAvailable.equals("true")){
							showPopupWindow(giftList.get(position));
						}else{
							CommonTools.showToast(getActivity(),"您的e学账户被冻结，无法兑换");
						}
					}
				});
	}
	@Override
	protected void lazyLoad() {
		// Runs at most once. It needs the views built, the fragment visible, and no earlier load.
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
					final String url = Global.UrlApi+ "api/v2/scoreshop/userGifts/" + start + "/" + limit+"/30002";
					String uid = UserPreference.getInstance(getActivity()).getUid();
					String token = UserPreference.getInstance(getActivity()).getToken();
					// The shared map may still hold headers from an earlier getGift or exchange
					// call.
					if(!header.isEmpty()){
						header.clear();
					}
					header.put("Uid",uid);
					header.put("AccessToken",token);
					NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
						@Override
						public void onSuccess(String result) {
							if(!TextUtils.isEmpty(result)){
								ArrayList<Gift> list = JsonUtil.getMyGift(result);
								if(type == 0){
									giftList.clear();
									giftList.addAll(list);
									adapter.notifyDataSetChanged();
									start = 0;
									start = start + list.size();
									// Fewer than 10 items marks the last page. Example: a footer
									// load at start 20 that returns 3 items gives start 23 and
									// noData true.
									if(list.size()<10){
										noData = true;
									}else{
										noData = false;
									}
									// On refresh, the empty label is hidden only when rows
									// arrived. A non-empty body that parses to zero items leaves
									// the label as it was.
									if(list.size()>0){
										no_data.setVisibility(View.GONE);
									}
									
								}else if(type == 1){
									giftList.addAll(list);
									adapter.notifyDataSetChanged();
									start = start + list.size();
									if(list.size()<10){
										noData = true;
									}else{
										noData = false;
									}
									no_data.setVisibility(View.GONE);
								}
							}else{
								if(type == 0){
									listview.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
								}
								noData = true;
							}
						}
						
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							// Only HttpException is handled. A 204 shows the empty label and stops
							// paging, while other codes also show a failure toast.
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
				}else {
					// Offline, no request runs, so the spinners and dialog are closed here instead
					// of in onFinished.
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
			
	//弹出学币兑换窗口
		public void showPopupWindow(final Gift gift) {
			// A fresh layout and Dialog are built on every call, and the view fields are rebound
			// to them.
			View view = getActivity().getLayoutInflater().inflate(R.layout.layout_mall_score_popupwindow, null);
			title = (TextView) view.findViewById(R.id.title);
			num = (EditText) view.findViewById(R.id.num);
			desc = (TextView) view.findViewById(R.id.desc);
			img = (ImageView) view.findViewById(R.id.img);
			remove = (ImageView) view.findViewById(R.id.remove);
			add = (ImageView) view.findViewById(R.id.add);
			input = (TextView) view.findViewById(R.id.input);
			cancel =(Button) view.findViewById(R.id.cancel);
			sure = (Button) view.findViewById(R.id.sure);
			choosenum = (LinearLayout) view.findViewById(R.id.choosenum);
			input.setVisibility(View.GONE);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			LoadingImgUtil.loadimg(Global.baseURL+gift.productImgs, img, null, false);
			num.setSelection(1);
			//可输入的数目监听
			num.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the quantity within 1..gift.count. Empty text or 0 becomes "1" with
					// remove disabled. Calling setText here re-enters this watcher, which then
					// sees the corrected value.
					if(TextUtils.isEmpty(s.toString())){
						num.setText("1");
						num.setSelection(1);
						remove.setImageResource(R.mipmap.mall_score_remove);
						remove.setEnabled(false);
					}else{
						int n = Integer.parseInt(s.toString());
						if(n==0){
							num.setText("1");
							num.setSelection(1);
							remove.setImageResource(R.mipmap.mall_score_remove);
							remove.setEnabled(false);
						}else if(n==1){
							remove.setImageResource(R.mipmap.mall_score_remove);
							remove.setEnabled(false);
						}else if(n>1){
							remove.setImageResource(R.mipmap.mall_score_remove2);
							remove.setEnabled(true);
						}
						// Example: with count 5 and input 7, the text is set to "5". The nested
						// watcher call enables add, then this branch disables it, so add ends
						// disabled.
						if(n>gift.count){
							num.setText(gift.count+"");
							num.setSelection(num.getText().toString().length());
							add.setEnabled(false);
						}else{
							add.setEnabled(true);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				
				}
			});
			
			//移除
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remove is disabled at 1, so this step does not normally go below 1, and a 0
					// would be reset to "1" by the watcher.
					int n = Integer.parseInt(num.getText().toString());
					num.setText((n-1)+"");
					num.setSelection(num.getText().toString().length());
				}
			});
			//添加
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Add can push the value past gift.count, and the watcher then clamps it back.
					int n = Integer.parseInt(num.getText().toString());
					num.setText((n+1)+"");
					num.setSelection(num.getText().toString().length());
				}
			});
			
			title.setText(gift.productName);
			desc.setText("兑换成"+getString(R.string.ebill));
			sure.setText("确认");
			
			
			sure.setOnClickListener(new View.OnClickListener() {
				//确认按钮兑换
				@Override
				public void onClick(View v) {
					// The dialog closes before the request starts. The quantity is read from the
					// field, which the watcher keeps in range.
					dialog.dismiss();
					exchange(gift, Integer.parseInt(num.getText().toString()));
				}
			});
			
			// Created after the listeners are attached. They reach it through the field when
			// clicked.
			dialog = new Dialog(getActivity(), R.style.textDialogStyle);
			dialog.setContentView(view);
			//得到加载view的布局参数
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
			// Both dimensions wrap the content, so the popup takes the size of its layout.
			lp.width=WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			dialog.show();
		}
		
		//兑换
		public void exchange(final Gift gift,final int count){
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Closed in onSuccess after parsing and again in onFinished.
				DialogManager.getInstance().createLoadingDialog(getActivity(), "正在兑换...").show();
				try {
					final String url = Global.UrlApi+ "api/v2/account/exChangeToScore";
					String uid = UserPreference.getInstance(getActivity()).getUid();
					String token = UserPreference.getInstance(getActivity()).getToken();
					if(!header.isEmpty()){
						header.clear();
					}
					header.put("Uid",uid);
					header.put("AccessToken",token);
					// Request body, for example {"productId": <gift id>, "count": 3}.
					JSONObject json = new JSONObject();
					json.put("productId", gift.id);
					json.put("count", count);
					
					NetConnectTools.getInstance().requestData(url, header, json.toString(), 0, new NetConnectTools.CallBackListen() {
						@Override
						public void onSuccess(String result) {
							try {
								// The response must be JSON with a status field. Only "success"
								// reloads the first page through getGift(0), so the list shows the
								// updated gifts. A parse failure only prints the stack trace.
								String content = new JSONObject(result).getString("status");
								DialogManager.getInstance().cancelDialog();
								if(content.equals("success")){
									CommonTools.showToast(getActivity(), "兑换成功");
									getGift(0);
								}else{
									CommonTools.showToast(getActivity(), "兑换失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							// Only HttpException is handled. It shows the empty label as getGift
							// does and completes any open refresh or footer load on the list.
							if (ex instanceof HttpException) {
								HttpException httpEx = (HttpException) ex;
								int responseCode = httpEx.getCode();
								if(flag&&flag1){
									DialogManager.getInstance().cancelDialog();
								}
								if (responseCode == 204) {
									no_data.setVisibility(View.VISIBLE);
									noData = true;
								} else {
									no_data.setVisibility(View.VISIBLE);
									CommonTools.showToast(getActivity(), R.string.fail_to_request);
								}
								//刷新
								if(listview.state == 3){
									listview.onRefreshComplete();
								}else if(listview.isFootLoading){
									listview.removeFooterView(footer);
									listview.onFootLoadingComplete();
								}
							}
						}

						@Override
						public void onFinished() {
							DialogManager.getInstance().cancelDialog();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				// Offline, no loading dialog was opened, so only the toast is shown.
				CommonTools.showToast(getActivity(), R.string.useless_network);
			}
		}
		
	@Override
	public void onResume() {
		// Page start here pairs with page end in onPause for analytics under mPageName.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd( mPageName );
		super.onPause();
	}
}
