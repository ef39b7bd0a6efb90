/*
 * Shows a paged list of posts for one class that the user picks from a filtered list of their
 * classes. Each page is read from a local database first, and the server's searchevents endpoint
 * is used when the local data runs out or is empty. Server pages are cached together with start,
 * end and update time markers for each class. The handler created in onCreate is the hub:
 * background threads and network callbacks post numbered messages to it, and it appends pages,
 * switches classes and reports reward results. Six dialogflag booleans record which startup
 * requests have finished, and they decide when the shared loading dialog is cancelled. Gift and
 * score-reward actions on a post either open other screens or send a reward request, and the
 * result updates that post's counters in memory and in the cache.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClassDynamicInfoManager;
import com.daltaria.xiaoxin.manager.ClassDynamicManager;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.ClazzStartEndTimeManager;
import com.daltaria.xiaoxin.model.ClassDynInfo;
import com.daltaria.xiaoxin.model.ClassDynamic;
import com.daltaria.xiaoxin.model.ClassDynamicAll;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.myself.mall.RechargeActivity;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicAdapter;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicAdapter.OnExpandableChangeListener;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicAdapter.OnGiftClickListener;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicAdapter.OnItemLongClickListener;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicAdapter.OnRedClickListener;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicAdapter.onDelClickListener;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicAdapter.onItemClickListener;
import com.daltaria.xiaoxin.service.adapter.PopListDynAdapter;
import com.daltaria.xiaoxin.service.main.GiveGiftActivity;
import com.daltaria.xiaoxin.service.main.NewScoreMallActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomScoreDialog;
import com.daltaria.xiaoxin.util.CustomScoreDialog.onButtonClickListener;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetConnectTools.CallBackListen;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PingYinUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class ClassDynamicActivity extends BaseActivity {

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "ClassDynamicActivity";
	private ClassDynamicAdapter adapter;
	private CustomListView listview_topic;
	private PopupWindow popupWindow;
	/**
	 * Backing list of the adapter. Every load appends to it, and a refresh that returns posts
	 * replaces its contents. Positions passed by adapter callbacks and stored in curPosition or
	 * choosePosition are indexes into this list.
	 */
	private ArrayList<ClassDynamic> arrayListTime = new ArrayList<ClassDynamic>();
	/**
	 * Index of the post last opened in the detail screen. It stays -1 until the first open, and
	 * onActivityResult uses it to patch or remove that row.
	 */
	private int curPosition = -1;
	private TopBarBuilder builder;
	/**
	 * Class picker popup, built on the first title tap and reused afterwards. Its adapter pAdapter
	 * wraps the same clazzs list, so hasNew changes appear after notifyDataSetChanged.
	 */
	private PopupWindow mPopWin;
	/**
	 * Index into clazzs. Every request URL and cache call takes its class id from
	 * clazzs.get(curClassPosition).
	 */
	private int curClassPosition = 0;// 当前班级位置
	private InnerReceiver receive;
	/**
	 * Filled in initView with entries that have an empty class id or owner "school"/"class"
	 * removed, duplicates removed and the rest sorted.
	 */
	private ArrayList<Clazz> clazzs;
	private PopListDynAdapter pAdapter;
	/**
	 * Text of the post last long-pressed; the copy button in showDialog copies this value.
	 */
	private String copycontent = "";
	private Dialog dialog;
	/**
	 * Completion flags: 1 first server load, 2 refresh, 3 gift list, 4 user score, 5 pay-password
	 * check, 6 availability lookup (also set by handler case 3). The dialog is cancelled when (1
	 * or 2) and 3 through 6 are all true.
	 */
	private boolean dialogflag1;
	private boolean dialogflag2;
	private boolean dialogflag3;
	private boolean dialogflag4;
	private boolean dialogflag5;
	private boolean dialogflag6;
	private View nodata_layout;
	private int width;

	/**
	 * Page number for local database reads, passed with count (page size 10). It starts at 1,
	 * rises after each appended page, and is reset to 1 when the class changes.
	 */
	private int currentPage = 1;
	private int count = 10;

	/**
	 * Running total of posts taken from refreshed server pages, passed to every local page query;
	 * for example, two refreshes of 10 posts each leave it at 20. It is reset to 0 on a class
	 * switch.
	 */
	private int newdata = 0;
	/**
	 * Time markers kept per class: each is the first 19 characters of a server timestamp. endTime
	 * comes from the last post loaded and is sent as the startTime of the next older-posts
	 * request.
	 */
	private String startTime = "";
	private String endTime = "";
	private String updateTime = "";
	/**
	 * Cleared when the server returns no posts after endTime, which stops footer loading. A
	 * refresh or a successful older-posts fetch sets it again.
	 */
	private boolean canLoad = true;
	/**
	 * 有新动态的班级
	 **/
	private List<ClassDynInfo> classDynInfoList = new ArrayList<ClassDynInfo>();
	/**
	 * 是否显示红色标记
	 **/
	private boolean showRed = false;

	/**
	 * Footer row inflated in setListener; it is added when the list asks for more and removed once
	 * a page or error arrives.
	 */
	private View footer;	
	/**
	 * Gifts the user can send, filled by getGift and passed to GiveGiftActivity. start is the
	 * paging offset for that request and limit is its page size.
	 */
	private ArrayList<Gift> changeList = new ArrayList<Gift>();
	private int start = 0;
	private int limit = 10;

	/**
	 * Header map shared by judgePayPassExists and give; each of them clears it before adding Uid
	 * and AccessToken.
	 */
	private ArrayMap<String, String> header = new ArrayMap<>();
	
	/**
	 * True when the last getGift(0) returned at least one gift. It decides whether a gift tap
	 * opens GiveGiftActivity or NewScoreMallActivity.
	 */
	private boolean hasGift;
	private double remainMoney = 0;
	private boolean payPassExists = false;
	private boolean isFromClassDynamic = true;

	/**
	 * 用来判断e学账户是否被冻结
	 */
	public String isAvailable = "-1";
	/**
	 * Index of the post last targeted by a gift or reward; updateItem uses it after the result
	 * comes back.
	 */
	int choosePosition = 0;
	/**
	 * Score balance from getUserScore. A value of zero or less sends a reward tap to the recharge
	 * prompt, and the value also caps the default reward amount.
	 */
	private int userScore = 0 ;
	/**
	 * Default amount shown in the reward dialog, equal to min(userScore, 10) as a string: a score
	 * of 7 gives "7" and a score of 25 gives "10".
	 */
	String tipmoney = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the app-wide activity list before the layout is set.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_classdynamic);
		// Message codes: 0 load error, 1 class picked, 3 reward failure, 4 reward response, 5
		// availability result, 6 next local page, 7 first local page.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages can arrive from threads or callbacks after the screen is closing, so
				// they are dropped in that case.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				switch (msg.what) {
				// A failed load still has to end the pull-to-refresh state and drop the footer.
				// The failure toast appears only when every tracked request has finished.
				case 0:
					try {
						if (dialogflag1 || dialogflag2) {
							if (dialogflag3 && dialogflag4 && dialogflag5
									&& dialogflag6) {
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(
										ClassDynamicActivity.this,
										R.string.fail_to_request);
							}
						}
						if (listview_topic != null) {
							listview_topic.onRefreshComplete();
							// The footer is removed only when it is the one footer present, which
							// avoids removing a view that is not attached.
							if (listview_topic.getFooterViewsCount() == 1) {
								listview_topic.removeFooterView(footer);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Clears the picked class's new-post mark in memory and in storage. It then
				// recomputes the title arrow from the remaining marks and reloads that class from
				// page 1.
				case 1:// 选择班级
					final int position = (Integer) msg.obj;
					clazzs.get(position).hasNew = false;
					ClassDynamicInfoManager.getInstance(getBaseContext())
							.deleteOne(clazzs.get(position).classId, uid);
					pAdapter.notifyDataSetChanged();
					boolean rlNew = false;
					for (int k = 0; k < clazzs.size(); k++) {
						if (clazzs.get(k).hasNew) {
							rlNew = true;
							break;
						}
					}
					if (rlNew) {
						builder.setTitleRightDrawable(
								R.drawable.classdynamic_new,
								CommonTools
										.dip2px(getBaseContext(), 5));
					} else {
						builder.setTitleRightDrawable(
								R.mipmap.choose_arrwo_down,
								CommonTools
										.dip2px(getBaseContext(), 5));
					}
					builder.getTitle_string().setText(
							clazzs.get(position).className);
					curClassPosition = position;
					// Paging state is reset before the load so that the local query for the new
					// class starts from its first page with no refresh offset.
					arrayListTime.clear();
					currentPage = 1;
					newdata = 0;
					getNativeClazzTime(clazzs.get(curClassPosition).classId);// 获取对应班级的动态
					mPopWin.dismiss();
					break;
				// Reward failures arrive here. The message counts as the availability flag, and
				// the failure toast appears only when all tracked requests are done.
				case 3:
					dialogflag6 = true;
					if (dialogflag1 || dialogflag2) {
						if (dialogflag3 && dialogflag4 && dialogflag5
								&& dialogflag6) {
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(
									ClassDynamicActivity.this,
									R.string.fail_to_request);
						}
					}
					break;
				// msg.obj holds the reward response's "data" string. Only "success" refreshes the
				// score and adds one to the post's scoreCount through updateItem with type 1.
				case 4:
					DialogManager.getInstance().cancelDialog();
					if (((String) msg.obj).equals("success")) {
						CommonTools.showToast(getApplicationContext(),
								"\u8d60\u9001\u6210\u529f");
						getUserScore();
						updateItem(choosePosition, 1);
						adapter.notifyDataSetChanged();
					} else {
						CommonTools.showToast(getApplicationContext(),
								"\u8d60\u9001\u5931\u8d25");
					}
					break;
				// Stores the availability answer as a string. The reward and recharge buttons
				// continue only when it equals "true".
				case 5:
					dialogflag6 = true;
					isAvailable = (String) msg.obj;
					if (dialogflag1 || dialogflag2) {
						if (dialogflag3 && dialogflag4 && dialogflag5
								&& dialogflag6) {
							DialogManager.getInstance().cancelDialog();
						}
					}
					break;
				// A non-empty local page moves endTime to its last post and is appended. An empty
				// or null page falls back to getLastClazzTime, which removes the footer itself
				// when it finishes.
				case 6:
					ArrayList<ClassDynamic> list1 = (ArrayList<ClassDynamic>) msg.obj;
					if (list1 != null && list1.size() > 0) {
						// createTime must have at least 19 characters, or substring throws here.
						endTime = (list1.get(list1.size() - 1).createTime)
								.substring(0, 19);
						arrayListTime.addAll(list1);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (listview_topic != null) {
							listview_topic.onFootLoadingComplete();
							listview_topic.removeFooterView(footer);
						}
						currentPage++;
					} else {
						getLastClazzTime();
					}
					break;
				// Local posts are shown first, then getBeforeClazzTime asks the server for the
				// newest page, which replaces the list when it is not empty. With no local posts,
				// the first server page is loaded instead.
				case 7:
					ArrayList<ClassDynamic> list = (ArrayList<ClassDynamic>) msg.obj;
					if (list != null && list.size() > 0) {
						arrayListTime.addAll(list);
						getBeforeClazzTime();
						currentPage++;
					} else {
						String url = Global.UrlApi + "api/v2/classes/"
								+ clazzs.get(curClassPosition).classId
								+ "/searchevents";
						getFirstClazzTime(url);
					}
					break;
				default:
					break;
				}
			}
		};
		// The receiver is registered here and unregistered in onDestroy. It marks classes whose
		// new-post notice arrives while this screen is open.
		if (receive == null) {
			receive = new InnerReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.juzi.exiaoxin.shownewinfo");
		registerReceiver(receive, filter);

		// Views must be bound before initView, because initView and the loads it starts use
		// listview_topic and nodata_layout.
		findViewById();
		initView();

		listview_topic.setNum(10);
	};
	/**
	 * 加载时获取结束时间点前的动态
	 */
	private void getLastClazzTime() {
		// Requests posts after endTime (flag "0" with startTime set to endTime). Results are
		// appended, cached, and used to advance endTime; an empty result clears canLoad so no more
		// footer loads run.
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("flag", "0");
				obj.put("startTime", endTime);
			} catch (JSONException e) {
				e.printStackTrace();
				// If the body cannot be built, footer loading is still ended so the list does not
				// stay in its loading state.
				listview_topic.onFootLoadingComplete();
				listview_topic.removeFooterView(footer);
				return;
			}
			String url = Global.UrlApi + "api/v2/classes/"
					+ clazzs.get(curClassPosition).classId + "/searchevents";
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("Uid", uid);
			map.put("AccessToken", token);
			NetConnectTools.getInstance().postData(url, map, null,
					obj.toString(), new CallBackListen() {

						@Override
						public void onSuccess(String result) {
							ClassDynamicAll classDynamicAll = JsonUtil
									.getClassDynamicJson(result);
							if (classDynamicAll != null) {
								if (classDynamicAll.equals("")) {

								} else {
									// This local list shadows the field, so the field is reached
									// through ClassDynamicActivity.this below.
									ArrayList<ClassDynamic> arrayListTime = classDynamicAll.classDynamicsNew;
									if (arrayListTime != null
											&& arrayListTime.size() > 0) {
										endTime = (arrayListTime.get(
												arrayListTime.size() - 1).createTime)
												.substring(0, 19);
										updateTime = classDynamicAll.updateTime
												.substring(0, 19);
										ClassDynamicActivity.this.arrayListTime
												.addAll(arrayListTime);
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
										// The stored startTime is kept and only endTime and
										// updateTime move forward for this class.
										ClazzStartEndTimeManager.getInstance(
												getApplicationContext())
												.updateTime(
														uid,
														clazzs.get(
																curClassPosition).classId,
														startTime, endTime,
														updateTime);
										ClassDynamicManager
												.getInstance(
														getApplicationContext())
												.insertAllClassDynamic(
														arrayListTime, uid);
										currentPage++;
										canLoad = true;
									} else {
										canLoad = false;
									}
								}
							}
							// On every successful response, even an empty one, the footer loading
							// state ends; errors take handler case 0 instead.
							listview_topic.onFootLoadingComplete();
							listview_topic.removeFooterView(footer);
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							mHandler.sendEmptyMessage(0);
						}

						@Override
						public void onFinished() {

						}
					});
		} else {
			listview_topic.onFootLoadingComplete();
			listview_topic.removeFooterView(footer);
			CommonTools.showToast(this, R.string.useless_network);
		}
	}
	/**
	 * 刷新时获取开始时间点前的动态
	 */
	private void getBeforeClazzTime() {
		// Fetches the newest server page (flag "-1") for the current class. dialogflag2 stays
		// false until the answer arrives, and canLoad is re-enabled so paging can resume after a
		// refresh.
		if (NetworkUtils.isNetworkAvailable(this)) {
			dialogflag2 = false;
			canLoad = true;
			String url;
			try {
				url = Global.UrlApi + "api/v2/classes/"
						+ clazzs.get(curClassPosition).classId
						+ "/searchevents";
				JSONObject obj = new JSONObject();
				obj.put("flag", "-1");
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("Uid", uid);
				map.put("AccessToken", token);
				NetConnectTools.getInstance().postData(url, map, null,
						obj.toString(), new CallBackListen() {
							@Override
							public void onSuccess(String result) {
								dialogflag2 = true;
								// A refresh counts as seeing the class. Its entry is removed from
								// classDynInfoList and from storage, and the arrow switches to the
								// plain one when no marked class is left.
								if (classDynInfoList != null
										&& !classDynInfoList.isEmpty()) {
									if (clazzs.get(curClassPosition).hasNew) {
										for (int i = 0; i < classDynInfoList
												.size(); i++) {
											if (classDynInfoList.get(i).getId()
													.equals(clazzs
															.get(curClassPosition).classId)) {
												clazzs.get(curClassPosition).hasNew = false;
												ClassDynamicInfoManager
														.getInstance(
																getApplicationContext())
														.deleteOne(
																clazzs.get(
																		curClassPosition).classId,
																uid);
												classDynInfoList.remove(i);
												break;
											}
										}
										if (classDynInfoList.isEmpty()) {
											builder.setTitleRightDrawable(
													R.mipmap.choose_arrwo_down,
													CommonTools
															.dip2px(
																	getBaseContext(),
																	5));
										} else {
											builder.setTitleRightDrawable(
													R.drawable.classdynamic_new,
													CommonTools
															.dip2px(
																	getBaseContext(),
																	5));
										}
									}
								} else {
									builder.setTitleRightDrawable(
											R.mipmap.choose_arrwo_down,
											CommonTools
													.dip2px(
															getBaseContext(),
															5));
								}
								ClassDynamicAll classDynamicAll = JsonUtil
										.getClassDynamicJson(result);
								try {
									if (classDynamicAll != null) {
										if (classDynamicAll.equals("")) {

										} else {
											ArrayList<ClassDynamic> list = classDynamicAll.classDynamicsNew;
											// Markers are taken from the first and last post only
											// when the page is non-empty. Otherwise the previous
											// start and end times are stored again with the new
											// updateTime.
											if (list.size() > 0) {
												startTime = (list.get(0).createTime)
														.substring(0, 19);
												endTime = (list
														.get(list.size() - 1).createTime)
														.substring(0, 19);
											}
											updateTime = classDynamicAll.updateTime
													.substring(0, 19);
											ClazzStartEndTimeManager
													.getInstance(
															getApplicationContext())
													.updateTime(
															uid,
															clazzs.get(
																	curClassPosition).classId,
															startTime,
															endTime,
															updateTime);

											// A non-empty page calls deleteAllClassDynamic with
											// only the uid, replaces the displayed list with the
											// page and caches it. An empty page leaves the list
											// unchanged.
											if (list.size() > 0) {
												ClassDynamicManager
														.getInstance(
																getApplicationContext())
														.deleteAllClassDynamic(
																uid);
												if (arrayListTime.size() != 0) {
													arrayListTime.clear();
												}
												arrayListTime.addAll(list);
												ClassDynamicManager
														.getInstance(
																getApplicationContext())
														.insertAllClassDynamic(
																list, uid);
											}
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											// Adds this page's size to the offset used by later
											// local queries; for example, a refresh of 10 posts
											// after a previous total of 0 makes newdata 10.
											newdata += list.size();
										}
									}
									listview_topic.onRefreshComplete();
								} catch (Exception e) {
									listview_topic.onRefreshComplete();
								}
								// Only the refresh and gift flags are checked here, so the dialog
								// can close before the score and pay-password checks finish.
								if ((dialogflag2 && dialogflag3)) {
									DialogManager.getInstance().cancelDialog();
								}
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								CommonTools.outputError(ex);
								mHandler.sendEmptyMessage(0);
								dialogflag2 = true;
							}

							@Override
							public void onFinished() {

							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
				listview_topic.onRefreshComplete();
				DialogManager.getInstance().cancelDialog();
				return;
			}
		} else {
			CommonTools.showToast(ClassDynamicActivity.this,
					R.string.useless_network);
			listview_topic.onRefreshComplete();
			DialogManager.getInstance().cancelDialog();
		}
	}
	/**
	 * 第一次加载动态时获取服务端动态信息
	 * @param url
	 */
	private void getFirstClazzTime(String url) {
		// Used when the class has no cached posts. It loads the newest server page, shows the
		// empty view when the page has no posts, and otherwise appends and caches the posts.
		if (NetworkUtils.isNetworkAvailable(this)) {
			dialogflag1 = false;
			try {
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("Uid", uid);
				map.put("AccessToken", token);
				JSONObject obj = new JSONObject();
				obj.put("flag", "-1");
				NetConnectTools.getInstance().postData(url, map, null,
						obj.toString(), new CallBackListen() {
							@Override
							public void onSuccess(String result) {
								dialogflag1 = true;
								ClassDynamicAll clazzAll = JsonUtil
										.getClassDynamicJson(result);
								ArrayList<ClassDynamic> list = clazzAll.classDynamicsNew;
								if (list.size() <= 0) {
									nodata_layout.setVisibility(View.VISIBLE);
								} else {
									currentPage++;
									arrayListTime.addAll(list);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									nodata_layout.setVisibility(View.GONE);
									ClassDynamicManager.getInstance(
											getApplicationContext())
											.insertAllClassDynamic(list, uid);
									// The markers are recorded with insertStartEndUpdateTime (the
									// other loads use updateTime) and only when all three
									// timestamps are present.
									if (list.get(0).createTime != null
											&& list.get(list.size() - 1).createTime != null
											&& clazzAll.updateTime != null) {
										startTime = list.get(0).createTime
												.substring(0, 19);
										endTime = (list.get(list.size() - 1).createTime)
												.substring(0, 19);
										updateTime = clazzAll.updateTime
												.substring(0, 19);
										ClazzStartEndTimeManager.getInstance(
												getApplicationContext())
												.insertStartEndUpdateTime(
														uid,
														clazzs.get(
																curClassPosition).classId,
														startTime, endTime,
														updateTime);
									}
								}
								// Cancels the dialog once this load and the gift list are both
								// done.
								if ((dialogflag1 && dialogflag3)) {
									DialogManager.getInstance().cancelDialog();
								}
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								CommonTools.outputError(ex);
								dialogflag1 = true;
								mHandler.sendEmptyMessage(0);
							}

							@Override
							public void onFinished() {

							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
				return;
			}
		} else {
			CommonTools.showToast(ClassDynamicActivity.this,
					R.string.useless_network);
			DialogManager.getInstance().cancelDialog();
		}
	}

	@Override
	protected void findViewById() {
		// Binds the list and the empty-state view that later loads show or hide.
		listview_topic = (CustomListView) findViewById(R.id.listview_topic);
		nodata_layout = findViewById(R.id.nodata_layout);
	}

	@Override
	protected void initView() {
		// Pending new-post entries for the user; each entry's id is compared with class ids below.
		classDynInfoList = ClassDynamicInfoManager.getInstance(this).getList(
				uid);

		clazzs = ClazzListManager.getInstance(this).getAllClazz(uid);
		int i;
		// Iterates backwards so that removing an entry does not skip the next one.
		for (i = clazzs.size() - 1; i >= 0; i--) {
			if (CommonTools.isEmpty(clazzs.get(i).classId)
					|| clazzs.get(i).owner.equals("school")
					|| clazzs.get(i).owner.equals("class")) {
				clazzs.remove(i);
			}
		}

		// 去掉重复的班级
		for (i = 0; i < clazzs.size(); i++) {
			for (int j = clazzs.size() - 1; j > i; j--) {
				if (clazzs.get(i).classId.equals(clazzs.get(j).classId)) {
					clazzs.remove(j);
				}
			}
		}
		// Drops new-post entries whose class is not in the filtered list, both in memory and in
		// storage.
		for (i = classDynInfoList.size() - 1; i >= 0; i--) {
			boolean flag = true;
			for (int i1 = 0; i1 < clazzs.size(); i1++) {
				if (classDynInfoList.get(i).getId()
						.equals(clazzs.get(i1).classId)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				ClassDynamicInfoManager.getInstance(getApplicationContext())
						.deleteOne(classDynInfoList.get(i).getId(), uid);
				classDynInfoList.remove(i);
			}
		}
		// With no usable class, the screen shows a fixed toast and closes, and none of the loads
		// below start.
		if (clazzs.isEmpty()) {
			CommonTools.showToast(ClassDynamicActivity.this, "\u60a8\u8fd8\u6ca1\u6709\u73ed\u7ea7\u4fe1\u606f\uff0c\u8bf7\u6dfb\u52a0\u73ed\u7ea7\u4fe1\u606f");
			finish();
		} else {
			Collections.sort(clazzs, new Comparator<Clazz>() {
				@Override
				public int compare(Clazz lhs, Clazz rhs) {
					return PingYinUtil.sortName(lhs, rhs);
				}
			});
			// An optional "classId" extra preselects a class; if no class matches, the first class
			// after sorting is kept.
			String firstClassId = getIntent().getStringExtra("classId");
			if (!CommonTools.isEmpty(firstClassId)) {
				for (i = 0; i < clazzs.size(); i++) {
					if (firstClassId.equals(clazzs.get(i).classId)) {
						curClassPosition = i;
						break;
					}
				}
			}
			// Other classes with pending entries get the red mark. The current class's entry is
			// only dropped from memory here and is deleted from storage further down.
			for (i = 0; i < clazzs.size(); i++) {
				for (int j = classDynInfoList.size() - 1; j >= 0; j--) {
					if (classDynInfoList.get(j).getId()
							.equals(clazzs.get(i).classId)) {
						if (i != curClassPosition) {
							clazzs.get(i).hasNew = true;
							showRed = true;
						} else {
							classDynInfoList.remove(j);
						}
					}
				}
			}
			builder = new TopBarBuilder(findViewById(R.id.top_layout_header));
			builder.setLeftClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).setTitle(clazzs.get(curClassPosition).className)
					.setTitlePaddingLeftRight(CommonTools.dip2px(this, 25))
					.setTitleRightDrawable(R.mipmap.choose_arrwo_down,
							CommonTools.dip2px(this, 5))
					.setTitleClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showClassPopupWindow();
						}
					});
			if (showRed) {
				builder.setTitleRightDrawable(R.drawable.classdynamic_new,
						CommonTools.dip2px(this, 5));
			}
			adapter = new ClassDynamicAdapter(this, arrayListTime);
			// canOpen is cleared on the first tap so repeated taps do not open several detail
			// screens. The post is sent as a Serializable and the result comes back under request
			// code 20.
			adapter.setOnItemClickListener(new onItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					if (canOpen) {
						canOpen = false;
					} else {
						return;
					}
					ClassDynamic clazzTime = arrayListTime.get(position);
					curPosition = position;
					Bundle bundle = new Bundle();
					bundle.putSerializable("clazzTime", clazzTime);
					Intent intent = new Intent(ClassDynamicActivity.this,
							ClassDynamicDescActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 20);
				}
			});
			adapter.setOnExpandableChangeListener(new OnExpandableChangeListener() {
				@Override
				public void onChange(int position) {
					// Scrolls to the changed row, shifted by the list's header count.
					listview_topic.setSelection(listview_topic
							.getHeaderViewsCount() + position);
				}
			});
			// Deletion asks for confirmation first, then shows a loading dialog that
			// deleteClazzTime cancels on every outcome.
			adapter.setDelOnClickListener(new onDelClickListener() {
				@Override
				public void onItemClick(View v, final int position) {
					CustomAlertDialog.getInstance().createAlertDialog(
							ClassDynamicActivity.this, "\u4f60\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f",
							"\u53d6\u6d88",
							"\u786e\u5b9a",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomAlertDialog.getInstance()
											.cancelAlertDialog();
								}
							},
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomAlertDialog.getInstance()
											.cancelAlertDialog();
									DialogManager.getInstance().createLoadingDialog(
											ClassDynamicActivity.this, "\u6b63\u5728\u5220\u9664\u4e2d...")
											.show();
									ClassDynamic clazzTime = arrayListTime
											.get(position);
									deleteClazzTime(clazzTime.eventId, position);
								}
							}).show();
				}
			});
			// A long press stores the post text and opens the bottom copy dialog.
			adapter.setOnLongClickListener(new OnItemLongClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					ClassDynamic clazzTime = arrayListTime.get(position);
					copycontent = clazzTime.eventInfo;
					showDialog();
				}
			});
			
			adapter.setOnGiftClickListener(new OnGiftClickListener() {

				@Override
				public void onGiftListener(int position) {
					// A user cannot send a gift to their own post. Otherwise the user goes to the
					// gift screen when they own gifts, or to the score mall when they do not, and
					// both use request code 400.
					if (arrayListTime.get(position).userId.equals(uid)) {
						CommonTools.showToast(getApplicationContext(),
								"\u4eb2\uff0c\u8fd9\u662f\u60a8\u81ea\u5df1\u54e6");
					} else {
						if (hasGift) {
							Intent intent = new Intent(ClassDynamicActivity.this,
									GiveGiftActivity.class);
							intent.putExtra("changelist", changeList);
							intent.putExtra("ClassDynamic",  (Serializable) arrayListTime
									.get(position));
							startActivityForResult(intent, 400);
							choosePosition = position;
						} else {
							Intent intent = new Intent(ClassDynamicActivity.this,
									NewScoreMallActivity.class);
							intent.putExtra("ClassDynamic",  (Serializable) arrayListTime
									.get(position));
							startActivityForResult(intent, 400);
							choosePosition = position;
						}

					}		
				}
			});
			
			adapter.setOnRedClickListener(new OnRedClickListener() {

				@Override
				public void onRedpackageListener(int position) {
					// Reward taps are blocked on the user's own posts. A balance of zero or less
					// goes straight to the recharge prompt, and no second dialog opens while one
					// is showing.
					choosePosition = position;
					if (arrayListTime.get(position).userId.equals(uid)) {
						CommonTools.showToast(getApplicationContext(),
								"\u4eb2\uff0c\u8fd9\u662f\u60a8\u81ea\u5df1\u54e6");
						
					} else if(userScore <= 0){
						showUserScoreDialog();
						
					}else{
						if (!CustomAlertDialog.getInstance().isShowAlertDialog()){
							if (userScore > 10)
							{
								tipmoney = "10";
							}else
							{
								tipmoney = userScore + "";
							}
							Dialog dialogred = CustomAlertDialog.getInstance()
									.createRedDialog(
											ClassDynamicActivity.this,
											arrayListTime.get(position).fullName + "\u8001\u5e08",tipmoney,"\u8d4f\u7ea2\u5305",
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													CustomAlertDialog
													.getInstance()
													.cancelAlertDialog();
													if(isAvailable.equals("true")){
														// The dialog's score text must parse as an int. The
														// amount is sent only when it is between 1 and
														// userScore inclusive; any other amount leads to the
														// recharge prompt.
														if(Integer.parseInt(CustomAlertDialog.getInstance().getTv_score().getText().toString()) > 0 && Integer.parseInt(CustomAlertDialog.getInstance().getTv_score().getText().toString()) <=userScore){
															give(Integer.parseInt(CustomAlertDialog.getInstance().getTv_score().getText().toString()), arrayListTime.get(position).userId, arrayListTime.get(choosePosition).eventId);
														}else {
															showUserScoreDialog();
													    }
												    }else {
													    CommonTools.showToast(ClassDynamicActivity.this, "\u60a8\u7684e\u5b66\u8d26\u6237\u88ab\u51bb\u7ed3\uff0c\u65e0\u6cd5\u5145\u503c\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
													    canOpen = true;
												    }
												}
											},new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													 // The second button opens a dialog for a custom
													 // amount, which is written back into this dialog's
													 // score text.
													 showOtherScoreDialog();
												}
											},arrayListTime.get(position).avatar);
							dialogred.show();
							// The width is applied after show(), giving 80 percent of the display
							// width; a 1080-pixel display gives 864.
							WindowManager m = getWindowManager();
							Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
	                        android.view.WindowManager.LayoutParams p = dialogred.getWindow().getAttributes();  //获取对话框当前的参数值  
	                        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8  
	                        dialogred.getWindow().setAttributes(p);     //设置生效
						}
					}
				}
			});
			// The adapter is attached only after all callbacks are set, and the listeners are
			// added before any load starts.
			listview_topic.setAdapter(adapter);
			setListener();
			Clazz clazz = clazzs.get(curClassPosition);
			String classId = clazz.classId;
			// Clears the stored new-post entry of the class now shown, then starts the local load
			// and the four requests that set dialogflag3 to dialogflag6.
			ClassDynamicInfoManager.getInstance(getApplicationContext())
					.deleteOne(classId, uid);
			getNativeClazzTime(classId);
			getGift(0);
			getIsAvailable();
			getUserScore();
			judgePayPassExists();
		}
	}

	private void showUserScoreDialog() {
		// Shows the current balance in a confirm dialog. Confirming opens recharge under request
		// code 300 only while the account check returned "true".
		String chargetip = "\u60a8\u7684\u8d26\u6237\u8fd8\u6709"+userScore+"\u79ef\u5206\uff0c\u662f\u5426\n\u524d\u5f80\u5145\u503c";
		CustomAlertDialog
		.getInstance().createtryWatchAlertDialog(ClassDynamicActivity.this,
				chargetip, "\u53d6\u6d88", "\u786e\u8ba4",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomAlertDialog
								.getInstance().cancelAlertDialog();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomAlertDialog
								.getInstance().cancelAlertDialog();
						if (isAvailable
								.equals("true")) {
							Intent intent = new Intent(ClassDynamicActivity.this,
									RechargeActivity.class);
							startActivityForResult(intent, 300);
						} else {
							CommonTools.showToast(ClassDynamicActivity.this,
									"\u60a8\u7684e\u5b66\u8d26\u6237\u88ab\u51bb\u7ed3\uff0c\u65e0\u6cd5\u5145\u503c\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
							canOpen = true;
						}
									}
								}).show();
	}

	private void showOtherScoreDialog() {
		// On confirm, non-empty input replaces the amount in the open reward dialog. This dialog
		// is then closed and the soft keyboard hidden.
		CustomScoreDialog.getInstance().createAlertDialog(ClassDynamicActivity.this,new onButtonClickListener(){
			@Override
			public void onclick(EditText editText, TextView title,Button button) {
				//获取点击“确定”按钮时的文本  
	            String string=editText.getText().toString();
	            if (!CommonTools.isEmpty(string)) {
					CustomAlertDialog.getInstance().getTv_score().setText(string);
	            }
	            CustomScoreDialog.getInstance().cancelAlertDialog();
	            //隐藏软键盘  
	            InputMethodManager imm=((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
	            imm.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}

		},"\u5176\u4ed6"+getString(R.string.ebill),getString(R.string.ebill), 3).show();
	
	}

	private void setListener() {
		listview_topic.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				// A refresh runs only when the list is scrolled to the top; otherwise the refresh
				// state ends at once.
				if (listview_topic.getFirstVisiblePosition() == 0) {
					getBeforeClazzTime();
				} else {
					listview_topic.onRefreshComplete();
				}
			}
		});

		footer = View.inflate(this, R.layout.footer, null);
		// The footer is attached only while more posts can be loaded; otherwise loading ends right
		// away.
		listview_topic.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				if (canLoad) {
					listview_topic.addFooterView(footer);
				} else {
					listview_topic.onFootLoadingComplete();
				}
			}
		});
		listview_topic.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				if (canLoad) {

					// The local page query runs off the main thread and reads currentPage, newdata
					// and the current class when it runs, then returns its result as message 6.
					new Thread() {
						public void run() {
							ArrayList<ClassDynamic> arrayListTime = ClassDynamicManager
									.getInstance(ClassDynamicActivity.this)
									.getPortionClassDynamicList(uid,
											currentPage, count,
											clazzs.get(curClassPosition).classId,
											newdata);
							Message msgAll = mHandler.obtainMessage();
							msgAll.what = 6;
							msgAll.obj = arrayListTime;
							mHandler.sendMessage(msgAll);
						};
					}.start();
				} else {
					listview_topic.onFootLoadingComplete();
				}
			}
		});
	}

	private void showClassPopupWindow() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		// The popup is built once. Its width is two thirds of the screen, and its height is capped
		// at a third of the screen when there are more than five classes.
		if (mPopWin == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.pop_list, null);

			ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
			pAdapter = new PopListDynAdapter(this, clazzs);
			lv_pop.setAdapter(pAdapter);
			lv_pop.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long id) {
					// Tapping the current class refreshes it only when it has new posts; another
					// class is handled through message 1.
					if (position == curClassPosition) {
						if (clazzs.get(position).hasNew) {
							getBeforeClazzTime();
						}
						mPopWin.dismiss();
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = position;
						mHandler.sendMessage(msg);
					}
				}
			});
			lv_pop.setSelection(curClassPosition);
			int height = LayoutParams.WRAP_CONTENT;
			if (clazzs.size() > 5) {
				height = CommonTools.getScreenHeight(this) / 3;
			}
			mPopWin = new PopupWindow(layout, width * 2 / 3, height, true);
			mPopWin.setTouchable(true);
			mPopWin.setOutsideTouchable(true);
			// A background drawable is set so that outside touches can dismiss the popup.
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
		}
		// Centres the popup under the top bar; a 1080-pixel screen gives a 720-pixel popup at x
		// offset 180.
		mPopWin.showAsDropDown(builder.build(),
				(CommonTools.getScreenWidth(this) - mPopWin.getWidth()) / 2, 0);
		mPopWin.update();
	}

	@SuppressWarnings("unused")
	private void showPopupWindow() {
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popmenucopy,
					null);
			Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonTools.copy(copycontent, ClassDynamicActivity.this);
					popupWindow.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					CommonTools.backgroundAlpha(ClassDynamicActivity.this ,1f);
				}
			});
		}
		CommonTools.backgroundAlpha(this,0.5f);
		popupWindow.showAtLocation(listview_topic, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	private void showDialog() {
		// The dialog is built on first use and reused; each show puts it at the bottom and
		// stretches it to the screen width.
		if (dialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popmenucopy,
					null);
			Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonTools.copy(copycontent, ClassDynamicActivity.this);
					dialog.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog = new Dialog(this, R.style.chooseDialog);
			dialog.setContentView(view, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = CommonTools.getScreenWidth(this);
		window.setAttributes(lp);
	}

	private void deleteClazzTime(final String eventId, final int position) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The request is sent with method code 1 to the class's events path for this event id.
			final String url = Global.UrlApi + "api/v2/classes/"
					+ clazzs.get(curClassPosition).classId + "/events/"
					+ eventId;
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("AccessToken", token);
			map.put("Uid", uid);
			NetConnectTools.getInstance().requestData(url, map, null,
					1, new CallBackListen() {
						@Override
						public void onSuccess(String result) {
							// Removes the row at the position captured when the dialog was
							// confirmed, then deletes the cached copy.
							arrayListTime.remove(position);
							if (arrayListTime.isEmpty()) {
								nodata_layout.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
							DialogManager.getInstance().cancelDialog();
							ClassDynamicManager
									.getInstance(ClassDynamicActivity.this)
									.deleteClassDynamic(eventId, uid);
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							CommonTools.outputError(ex);
							DialogManager.getInstance().cancelDialog();
							if (ex instanceof HttpException) {
								HttpException exception = (HttpException) ex;
								String result = exception.getResult();
								// A response containing the invalid-event key gets its own toast
								// instead of the generic failure toast.
								if (result != null && result.contains("apis.class.invalideventid")) {
								     CommonTools.showToast(getApplicationContext(), "\u8be5\u52a8\u6001\u5df2\u7ecf\u88ab\u5220\u9664\uff0c\u8bf7\u524d\u5f80\u8bbe\u7f6e\u9875\u9762\u6e05\u9664\u5b58\u50a8\u7a7a\u95f4");
								      return;
								}
							}
							CommonTools.showToast(ClassDynamicActivity.this, "\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
						}

						// Runs after success and after failure, fetching posts after endTime so
						// the list can be refilled.
						@Override
						public void onFinished() {
							getLastClazzTime();
						}
					});
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/**
	 * 从本地数据库获取对应班级的动态
	 */
	private void getNativeClazzTime(final String clazzId) {
		// Shows the loading dialog that the completion checks later cancel, then loads this
		// class's stored markers (start, end, update) before querying the local cache.
		DialogManager.getInstance().createLoadingDialog(this,
				getString(R.string.onloading)).show();
		String[] time = ClazzStartEndTimeManager.getInstance(this).getTime(uid,
				clazzId);
		startTime = time[0];
		endTime = time[1];
		updateTime = time[2];
		nodata_layout.setVisibility(View.GONE);
		new MyThread(this){
			@Override
			public void run() {
				super.run();
				// A failed local query only cancels the dialog; no message 7 is posted in that
				// case.
				if (activity != null && !activity.isFinishing()) {
					try {
						ArrayList<ClassDynamic> arrayListTime = ClassDynamicManager.getInstance(
								ClassDynamicActivity.this)
								.getPortionClassDynamicList(uid, currentPage,
										count, clazzId, newdata);
						Message msgAll = mHandler.obtainMessage();
						msgAll.what = 7;
						msgAll.obj = arrayListTime;
						mHandler.sendMessage(msgAll);
					} catch (Exception e) {
						DialogManager.getInstance().cancelDialog();
					}
				}
			}
		}.start();
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 20 from the detail screen either removes the opened post or copies its new
		// comment and favourite state back.
		if (requestCode == 20
				&& resultCode == 20) {
			String isDelete = data.getStringExtra("isDelete");
			if (!TextUtils.isEmpty(isDelete) && isDelete.equals("true")) {
				if (curPosition != -1) {
					arrayListTime.remove(curPosition);
					adapter.notifyDataSetChanged();
				}
				return;
			}
			String commentNum = data.getExtras().getString("commentNum");
			String favouriteNum = data.getExtras().getString("favouriteNum");
			String isFavourite = data.getExtras().getString("isFavourite");
			String isPinglun = data.getExtras().getString("isPinglun");
			if (curPosition >= 0) {
				if (curPosition < arrayListTime.size()) {
					arrayListTime.get(curPosition).commentNum = commentNum;
					arrayListTime.get(curPosition).favouriteNum = favouriteNum;
					arrayListTime.get(curPosition).isFavourite = isFavourite;
					arrayListTime.get(curPosition).isPinglun = isPinglun;
					// Converts the post index to a child index of the visible rows: index 12 with
					// one header and first visible 10 gives child 3. A null child means the row is
					// off screen, so a full redraw is used.
					View view = listview_topic.getChildAt(curPosition
							+ listview_topic.getHeaderViewsCount()
							- listview_topic.getFirstVisiblePosition());
					if (view == null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter.updateItemView(view, curPosition);
					}
				}
			}
		}
		// A gift was sent: the score and the gift list are refreshed, and giftCount is raised by
		// one through updateItem with type 0.
		if(requestCode == 400 && resultCode == 200){
			getUserScore();
			getGift(0);		
			updateItem(choosePosition, 0);
		}
		if (requestCode == 300 && resultCode == 200) {
			getUserScore();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			// Asks the VM to collect garbage on memory pressure and ignores any exception.
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			System.gc();
		} catch (Exception e) {
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receive);
		try {
			System.gc();
		} catch (Exception e) {
		}
	}

	class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only functionId "10" is handled. It reloads the pending entries, marks every
			// matching class (including the current one) and switches the title arrow to the
			// new-post drawable.
			if (("10").equals(intent.getStringExtra("functionId"))) {
				classDynInfoList = ClassDynamicInfoManager.getInstance(
						getApplicationContext()).getList(uid);
				for (int i = 0; i < clazzs.size(); i++) {
					for (int j = 0; j < classDynInfoList.size(); j++) {
						if (classDynInfoList.get(j).getId()
								.equals(clazzs.get(i).classId)) {
							clazzs.get(i).hasNew = true;
							builder.setTitleRightDrawable(
									R.drawable.classdynamic_new,
									CommonTools
											.dip2px(getBaseContext(), 5));
							break;
						}
					}
				}
				// The popup adapter exists only after the popup has been opened once.
				if (mPopWin != null) {
					pAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 获取奖品
	 * 
	 * @param type
	 *            0：重新获取奖品列表
	 */
	public void getGift(final int type) {
		// type 0 resets the offset and the gift list before the request. Results are only applied
		// for type 0, and start advances by the number of gifts received.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			dialogflag3 = false;
			ArrayMap<String, String> header = new ArrayMap<String, String>();
			if (type == 0) {
				start = 0;
				changeList.clear();
			}
			String url = Global.UrlApi + "api/v2/scoreshop/userGiftsOnlyCanSend/"
					+ start + "/" + limit + "/30001"; // 获取礼物
			String uid = UserPreference.getInstance(getApplicationContext())
					.getUid();
			String token = UserPreference.getInstance(getApplicationContext())
					.getToken();
			if (!header.isEmpty()) {
				header.clear();
			}

			header.put("Uid", uid);
			header.put("AccessToken", token);

			NetConnectTools.getInstance().getData(url, header,
					new CallBackListen() {
						@Override
						public void onSuccess(String result) {
							// 获取礼物列表
							dialogflag3 = true;
							if (!TextUtils.isEmpty(result)) {

								ArrayList<Gift> list = JsonUtil.getMyGift(result);
								if (type == 0) {
									start += list.size();
									if (list.size() > 0) {
										hasGift = true;
										changeList.addAll(list); /* 奖品列表添加元素 */
									} else {
										hasGift = false;
									}
								}
							} else {
								hasGift = false;
							}
							// When the gift list is the last tracked request to finish, the
							// loading dialog closes.
							if ((dialogflag1 || dialogflag2)
									&& dialogflag3 && dialogflag4 && dialogflag5 && dialogflag6) {
								DialogManager.getInstance().cancelDialog();
							}
						}

						@Override
						public void onError(Throwable ex, boolean boo) {
							if (ex instanceof HttpException) { // 网络错误
								HttpException httpEx = (HttpException) ex;
								int responseCode = httpEx.getCode();
								CommonTools.showToast(getApplicationContext(),
										R.string.fail_to_request);

							}
							// A failed request counts as having no gifts. A toast appears only for
							// HTTP errors, and the dialog closes when the gift list and either
							// load are done.
							hasGift = false;
							dialogflag3 = true;
							if (dialogflag1 && dialogflag3) {
								DialogManager.getInstance().cancelDialog();
							}
							if (dialogflag2 && dialogflag3) {
								DialogManager.getInstance().cancelDialog();
							}
						}

						@Override
						public void onFinished() {
						}
					});
			
		} else {
			CommonTools.showToast(getApplicationContext(),
					R.string.useless_network);
		}
	}

	/**
	 * 判断是否有支付密码
	 */
	public void judgePayPassExists() {
		// Sets payPassExists from the "payPassExists" field being the string "true".
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = Global.UrlApi + "api/v2/account/payPassword";
			String uid = UserPreference.getInstance(this).getUid();
			String token = UserPreference.getInstance(this).getToken();
			if (!header.isEmpty()) {
				header.clear();
			}
			header.put("Uid", uid);
			header.put("AccessToken", token);

			NetConnectTools.getInstance().getData(url, header,
					new CallBackListen() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String content = json.getString("payPassExists");

								// dialogflag5 is set only after the key is read, so a parse
								// failure leaves it false.
								dialogflag5 = true;
								if (content != null && content.equals("true")) {// 有支付密码
									payPassExists = true;
								} else {
									payPassExists = false;
								}

								if ((dialogflag1 || dialogflag2)
										&& dialogflag3 && dialogflag4 && dialogflag5 && dialogflag6) {
									DialogManager.getInstance().cancelDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if ((dialogflag1 || dialogflag2)
										&& dialogflag3 && dialogflag4 && dialogflag5 && dialogflag6) {
									DialogManager.getInstance().cancelDialog();
								}
							}
						}

						@Override
						public void onError(Throwable ex, boolean boo) {
							dialogflag5 = true;
							if ((dialogflag1 || dialogflag2)
									&& dialogflag3 && dialogflag4 && dialogflag5 && dialogflag6) {
								DialogManager.getInstance().cancelDialog();
							}

						}

						@Override
						public void onFinished() {
						}
					});
			
		} else {
			CommonTools.showToast(this, R.string.useless_network);
		}
	}
	/**
	 * Passes mHandler so that the lookup can post its result back; handler case 5 is the branch
	 * that stores isAvailable.
	 */
	private void getIsAvailable() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			JsonUtil.getIsAvailable(this, mHandler);
		}else {
			CommonTools.showToast(this, R.string.useless_network);
		}
		
	}

	@SuppressWarnings("deprecation")
	public void setIntopassword(final String title,final int payMoney){
		// The amount is shown as payMoney followed by a fixed suffix. Confirming sends message 6
		// after a 100 ms pause with no list, so the handler calls getLastClazzTime.
		PayDialog payDialog = new PayDialog(this, title, "\u652f\u4ed8\u91d1\u989d\uff1a", payMoney + "\u5143");
		payDialog.setGetStrListener(new PayDialog.GetStrListener() {
			@Override
			public void getStrListener() {
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(100);
							Message msg = mHandler.obtainMessage();
							msg.what = 6;
							mHandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		payDialog.show();
	}
	
	/**
	 * Adds one to the gift count (type 0) or the score count (any other type) of the post at
	 * index. A send flag of "1" is switched to "0", and both changes are written to the cache. An
	 * empty count leaves the post unchanged; for example, giftCount "4" becomes "5".
	 */
	private void updateItem(int index, int type){
		if (listview_topic != null) {
			ClassDynamic classDynamic = arrayListTime.get(index);
			if (type == 0) {
				if (!CommonTools.isEmpty(classDynamic.giftCount)) {
					int num = Integer.parseInt(classDynamic.giftCount);
					num += 1;
					classDynamic.giftCount = "" + num;		
					ClassDynamicManager.getInstance(getApplicationContext()).updateGiftNum(classDynamic.eventId, classDynamic.giftCount, classDynamic.userId);
					if (classDynamic.isSendGift.equals("1")) {
						classDynamic.isSendGift = "0";
						ClassDynamicManager.getInstance(this).updateGiftState(classDynamic.eventId, "0", classDynamic.userId);
					}
				}
			}else{
				if (!CommonTools.isEmpty(classDynamic.scoreCount)) {
					int num = Integer.parseInt(classDynamic.scoreCount);
					num += 1;
					classDynamic.scoreCount = "" + num;		
					ClassDynamicManager.getInstance(this).updateRedNum(classDynamic.eventId, classDynamic.scoreCount, classDynamic.userId);
					if (classDynamic.isSendScore.equals("1")) {
						classDynamic.isSendScore = "0";
						ClassDynamicManager.getInstance(this).updateRedState(classDynamic.eventId, "0", classDynamic.userId);
					}
				}
			}
	        arrayListTime.set(index, classDynamic);
			
		}		
	}

	/**
	 * Reads "score" as an int into userScore. A parse failure keeps the previous value, and
	 * dialogflag4 is set on every outcome.
	 */
	public void getUserScore() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			ArrayMap<String, String> header = new ArrayMap<String, String>();
			header.put("Uid", uid);
			header.put("AccessToken", token);
			NetConnectTools.getInstance().getData(
					Global.UrlApi + "api/v2/account/userScore", header,
					new CallBackListen() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject obj = new JSONObject(result);
								userScore = obj.getInt("score");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialogflag4 = true;
							if ((dialogflag1 || dialogflag2)
									&& dialogflag3 && dialogflag4 && dialogflag5 && dialogflag6) {
								DialogManager.getInstance().cancelDialog();
							}
						}

						@Override
						public void onError(Throwable ex, boolean boo) {
							CommonTools.outputError(ex);
							dialogflag4 = true;
							if ((dialogflag1 || dialogflag2)
									&& dialogflag3 && dialogflag4 && dialogflag5 && dialogflag6) {
								DialogManager.getInstance().cancelDialog();
							}
						}

						@Override
						public void onFinished() {

						}
					});
		} else {
			CommonTools
					.showToast(this, R.string.useless_network);
		}
	}
	
	
	 /**
	  * Posts a score reward (rewardType 1, empty gift and count) for the event. A readable "data"
	  * value goes to handler case 4; parse or network failures go to case 3.
	  */
	 private void give(int point, String acceptUserId, final String eventId) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				DialogManager.getInstance().createLoadingDialog(this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...").show();
				String url;
				try {
					url = Global.UrlApi + "api/v2/eventsReward";
					if (!header.isEmpty()) {
						header.clear();
					}
					header.put("Uid", uid);
					header.put("AccessToken", token);

					JSONObject obj = new JSONObject();
					obj.put("acceptUserId", acceptUserId);
					obj.put("gift", "");
					obj.put("count", "");
					obj.put("point", point);
					obj.put("rewardType", 1);
					obj.put("eventId", eventId);

					NetConnectTools.getInstance().postData(url, header, null, obj.toString(),
							new CallBackListen() {
								@Override
								public void onSuccess(String result) {
									try {
										JSONObject json = new JSONObject(result);
										String result1 = json
												.getString("data");
										Message msg = mHandler.obtainMessage();
										msg.what = 4;
										msg.obj = result1;
										mHandler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(3);
									}
								}

								@Override
								public void onError(Throwable ex, boolean boo) {
									CommonTools.outputError(ex);
									mHandler.sendEmptyMessage(3);
								}

								@Override
								public void onFinished() {
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			} else {
				CommonTools.showToast(getApplicationContext(),
						R.string.useless_network);
			}
		}
}
