/*
 * Searches either schools or articles, chosen by the "type" extra, and shows the results in a list
 * that supports pull-to-refresh and loading more at the bottom. getOnlineSchool posts the search
 * text, the paging offset and a mode: 0 for a new search, 1 for items newer than the first one
 * shown, and -1 for items older than the last one shown. School results are merged straight into
 * onlineSchools in the network callback. Article results instead go through mHandler, sometimes
 * after video thumbnails are fetched, and are merged in afterFinish. The start, canLoad and list
 * fields are shared by all these paths, and onActivityResult writes changes from a detail screen
 * back into the same list entries.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.service.adapter.OnlineSchoolHomeAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索学堂,文章
 */
public class SearchSchoolArticleActivity extends BaseActivity implements View.OnClickListener{
	private EditText search_input;
	private ImageView delete;
	private LinearLayout nodata;
	private LinearLayout back;
	private Button sure;
	private CustomListView listview;
	private OnlineSchoolHomeAdapter adapter;
	private View footer;
	private TextView title;     //页面标题

	/**
	 * Holds "school" or "article" from the intent. It selects the list, the adapter mode, the hint
	 * and the "key" field of the request.
	 */
	private String type = "";
	/**
	 * Page size sent as "limit". A page with at least this many items turns on further loading.
	 */
	private int limit = 10;
	/**
	 * Offset sent as "start". searchContent resets it to 0, and the school result handling
	 * advances it by limit.
	 */
	private int start = 0;
	/**
	 * When true, the list takes focus at the end of initView.
	 */
	private boolean isFocus;
	private ArrayList<OnlineSchool> onlineSchools = new ArrayList<> ();
	private ArrayList<Article> articles = new ArrayList<> ();
	/**
	 * Allows footer loading. It is true only when the last page received was full.
	 */
	private boolean canLoad = false;
	/**
	 * Search text passed in by the caller. When it is non-empty, a search runs at once in
	 * initView.
	 */
	private String parm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_searchschoolarticle);
		// Handles article pages that getOnlineSchool sends. Messages that arrive after the screen
		// starts finishing are dropped. The bundle carries the fetched page under "articles" and
		// the request mode under "type".
		mHandler = new MyHandler(this){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (null != activity && !activity.isFinishing()) {

					Bundle bundle = msg.getData();
					// This local list is the page just fetched, not the articles field.
					ArrayList<Article> articles  = (ArrayList<Article>) bundle.getSerializable("articles");
					int type = bundle.getInt("type", 0);
					switch (msg.what) {
					// The bundle also carries "imageJson" and "integers", the indices of video
					// articles in the page. Each video's thumbnail goes to the article whose s_url
					// equals the video id. For example, with integers [0, 3] and a video whose id
					// matches articles[3].s_url, articles[3].s_pic is set. If parsing fails, the
					// page is still shown without thumbnails.
					case 10:
						String imageJson = bundle.getString("imageJson");
						ArrayList<Integer> integers = bundle.getIntegerArrayList("integers");
						try {
							JSONObject allObject = new JSONObject(imageJson);
							JSONArray objArr = allObject.getJSONArray("videos");
							for (int i = 0; i < objArr.length(); i++) {
								String thumbnail = objArr.getJSONObject(i).getString("thumbnail");
								String id = objArr.getJSONObject(i).getString("id");
								for (int j = 0; j < integers.size(); j ++) {
									if (articles.get(integers.get(j)).s_url.equals(id)) {
										articles.get(integers.get(j)).s_pic = thumbnail;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						afterFinish(type, articles);
						break;
					// The page has no videos, so it is merged directly.
					case 11:
						afterFinish(type, articles);
						break;

					default:
						break;
					}
				}

			}
		};
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		search_input = (EditText) findViewById(R.id.et_search);
		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		listview = (CustomListView) findViewById(R.id.listview);
		// The footer is inflated once, then attached and removed as the load-more indicator.
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		title = (TextView) findViewById(R.id.title_school);
	}

	@Override
	protected void initView() {
		listview.state = 5;
		listview.changeHeadViewOfState();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		parm = intent.getStringExtra("parm");
		// Only articles get a new title; schools keep the layout's default title.
		if (type.equals("article")) {
			title.setText(R.string.article);
		}
		isFocus = intent.getBooleanExtra("isFocus", false);
		// 搜索
		search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Blank or whitespace-only input is cleared and a toast is shown instead of a
				// search. Returning false keeps the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (!TextUtils.isEmpty(v.getText().toString().trim())) {
						searchContent();
					} else {
						search_input.setText("");
						CommonTools.showToast(getApplicationContext(), "请输入搜索的内容");
					}
				}
				return false;
			}
		});
		search_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including the delete button and setText(parm), empties the current
				// results. For this reason the adapter must exist before any text is set, and it
				// is created just below.
				if (s != null) {
					if (TextUtils.isEmpty(s.toString())) {
						delete.setVisibility(View.INVISIBLE);
					} else {
						delete.setVisibility(View.VISIBLE);
					}
					if (SearchSchoolArticleActivity.this.type.equals("school")) {
						onlineSchools.clear();
					} else {
						articles.clear();
					}
					adapter.notifyDataSetChanged();
				}

			}
		});
		// Mode 1 means schools and mode 0 means articles. The same values are passed to
		// updateItemView in onActivityResult.
		if (type.equals("school")) {
			adapter = new OnlineSchoolHomeAdapter(onlineSchools, this, 1);
			search_input.setHint("搜索学堂");
		} else {
			adapter = new OnlineSchoolHomeAdapter(articles, this, 0);
			search_input.setHint("搜索文章");
		}
		listview.setAdapter(adapter);
		// Pull-down asks for items newer than the first one shown (mode 1).
		listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				getOnlineSchool(1);
			}
		});
		// The footer is attached only when more pages may exist; otherwise loading is marked
		// complete at once.
		listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				if (canLoad) {
					listview.addFooterView(footer);
				} else {
					listview.onFootLoadingComplete();
				}
			}
		});
		listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				if (canLoad) {
					getOnlineSchool(-1);
				} else {
					listview.onFootLoadingComplete();
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row, so item indices are position - 1. canOpen is
				// cleared before a screen is launched.
				if (position > 0 && canOpen){
					canOpen = false;
					if (type.equals("school") && !onlineSchools.isEmpty() && position - 1 < onlineSchools.size()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("school", onlineSchools.get(position - 1));
						bundle.putInt("position", position - 1);
						Intent intent;
						// A followed school ("1") opens its details without reloading from the
						// network, and any other school opens the news screen. Request code 20 is
						// matched in onActivityResult.
						if (onlineSchools.get(position - 1).isFollow.equals("1")) {
							bundle.putBoolean("isLoadFromNetwork", false);
							intent = new Intent(SearchSchoolArticleActivity.this, OnLineSchoolDetailsActivity.class);
						} else {
							intent = new Intent(SearchSchoolArticleActivity.this, OnlineSchoolNewsActivity.class);
						}
						intent.putExtras(bundle);
						startActivityForResult(intent, 20);
					} else if (type.equals("article") && !articles.isEmpty()) {
						if (position - 1 < articles.size()) {
							// Request code 50 is matched in onActivityResult, which receives the
							// updated article back at outPosition.
							Intent intent = new Intent(SearchSchoolArticleActivity.this, WebviewJavaScriptActivityS.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("article", articles.get(position - 1));
							bundle.putInt("outPosition", position - 1);
							intent.putExtras(bundle);
							startActivityForResult(intent, 50);
						}
					}
				}
			}
		});
		if (!TextUtils.isEmpty(parm)) {
			// Any exception from hiding the keyboard is ignored. setText below also fires
			// afterTextChanged, which empties the lists before the search starts.
			try {
				//隐藏软键盘
				InputMethodManager inputManager = (InputMethodManager) search_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(search_input.getWindowToken(), 0);
			} catch (Exception e) {
			}

			search_input.setText(parm);
			search_input.setSelection(parm.length());
			DialogManager.getInstance().createLoadingDialog(this, "正在搜索中...").show();
			getOnlineSchool(0);
		} else {
			// With no preset text, the input gets focus and the keyboard opens so the user can
			// type.
			search_input.setFocusable(true);
			search_input.setFocusableInTouchMode(true);
			search_input.requestFocus();
			//打开软键盘
			InputMethodManager inputManager = (InputMethodManager) search_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(search_input, 0);
		}
		if (isFocus) {
			listview.requestFocus();
		}
	}

	//搜索内容
	private void searchContent() {
		// Resetting start makes a new search begin from the first page. The result or error
		// handlers close the dialog.
		DialogManager.getInstance().createLoadingDialog(this, "正在搜索中...").show();
		start = 0;
		getOnlineSchool(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:// 返回
				// Leaving returns result code 40, the same as the back key.
				setResult(40);
				finish();
				break;
			case R.id.delete:// 清除按钮
				search_input.setText("");
				break;
			case R.id.sure:
				if (TextUtils.isEmpty(search_input.getText().toString().trim())) {
					search_input.setText("");
					CommonTools.showToast(this, "请输入搜索的内容");
					return;
				} else {
					searchContent();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(40);
		finish();
	}

	/**
	 * The parameter type is the request mode and shadows the school/article field, which is read
	 * as this.type. In mode 1 with an empty list, get(0) throws IndexOutOfBoundsException, which
	 * the catch below handles by closing the dialog and ending footer loading. For example, with
	 * 10 schools loaded, mode -1 sends the time and p_id of onlineSchools[9].
	 */
	private void getOnlineSchool(final int type) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				String url = Global.BoBoApi + "v1/searchPage";
				ArrayMap<String, String> map = new ArrayMap<> ();
				// uid and token come from BaseActivity and go in the map handed to postData.
				map.put("Uid", uid);
				map.put("AccessToken", token);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("parm", search_input.getText().toString());
				jsonObject.put("key", this.type);
				jsonObject.put("start", start);
				jsonObject.put("limit", limit);
				if (type == 0) {
				} else if (type == 1) {
					jsonObject.put("type", type);
					jsonObject.put("time", this.type.equals("school")? onlineSchools.get(0).s_create_time : articles.get(0).s_creater_time);
				} else if (type == -1) {
					jsonObject.put("type", type);
					jsonObject.put("time", this.type.equals("school")? onlineSchools.get(onlineSchools.size() - 1).s_create_time : articles.get(articles.size() - 1).s_creater_time);
					jsonObject.put("id", this.type.equals("school")? onlineSchools.get(onlineSchools.size() - 1).p_id : articles.get(articles.size() - 1).p_id);
				}
				showLog(jsonObject.toString());
				NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {

					@Override
					public void onSuccess(String result) {
						try {
							// The parsed map holds "onlineSchools", "articles", "integers"
							// (indices of video articles) and "videoIds".
							ArrayMap<String, Object> map = JsonUtil.getSchoolArticle(result, true, true, false);
							ArrayList<OnlineSchool> listschool = (ArrayList<OnlineSchool>) map.get("onlineSchools");
							ArrayList<Article> listarticle  = (ArrayList<Article>) map.get("articles");
							final ArrayList<Integer> integers = (ArrayList<Integer>) map.get("integers");

							if (SearchSchoolArticleActivity.this.type.equals("school")) {
								// A new search replaces the list. With limit 10, a page of 10 sets
								// canLoad and moves start to 10; a page of 7 clears canLoad.
								if (type == 0) {
									onlineSchools.clear();
									if (listschool.isEmpty()) {
										nodata.setVisibility(View.VISIBLE);
										listview.setVisibility(View.GONE);
										canLoad = false;
										CommonTools.showToast(getApplicationContext(), R.string.no_data);
									} else {
										nodata.setVisibility(View.GONE);
										listview.setVisibility(View.VISIBLE);
										onlineSchools.addAll(listschool);
										adapter.notifyDataSetChanged();
										canLoad = listschool.size() >= limit;
										start += limit;
									}
								} else {
									// Refresh prepends newer items and leaves canLoad as it is.
									// Load-more appends and recomputes canLoad, and an empty
									// load-more result stops further loading.
									if (listschool.isEmpty()) {
										if (type == -1) {
											canLoad = false;
										}
									} else {
										if (type == 1) {
											onlineSchools.addAll(0, listschool);
										} else {
											canLoad = listschool.size() >= limit;
											onlineSchools.addAll(listschool);
										}
										start += limit;
										adapter.notifyDataSetChanged();
									}
								}
								onRefreshLoadingComplete();
								DialogManager.getInstance().cancelDialog();
							} else {
								// Articles go through the handler so thumbnails can be filled in
								// first. Code 11 means there are no videos. Otherwise getYoukuImg
								// gets the handler and the bundle, and the handler's case 10 reads
								// "imageJson" and "integers" from that bundle.
								Bundle bundle = new Bundle();
								bundle.putSerializable("articles", listarticle);
								bundle.putInt("type", type);
								if (integers.isEmpty()) {
									Message message = mHandler.obtainMessage(11);
									message.setData(bundle);
									mHandler.sendMessage(message);
								} else {
									String videoIds = (String) map.get("videoIds");
									bundle.putIntegerArrayList("integers", integers);
									JsonUtil.getYoukuImg(videoIds, mHandler, bundle);
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						DialogManager.getInstance().cancelDialog();
						CommonTools.outputError(ex);
						CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
						onRefreshLoadingComplete();
					}

					@Override
					public void onFinished() {

					}
				});
			} catch (JSONException | IndexOutOfBoundsException e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
				onRefreshLoadingComplete();
			}
		} else {
			// With no network, no request is sent and the same cleanup runs.
			CommonTools.showToast(getApplicationContext(), R.string.useless_network);
			DialogManager.getInstance().cancelDialog();
			onRefreshLoadingComplete();
		}
	}

	/**
	 * Merges an article page using the same mode rules as the school branch of getOnlineSchool:
	 * mode 0 replaces, 1 prepends, and -1 appends and recomputes canLoad. It then closes the
	 * dialog and ends footer loading.
	 */
	private void afterFinish(int type, ArrayList<Article> listarticle) {
		if (type == 0) {
			articles.clear();
			if (listarticle.isEmpty()) {
				listview.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				CommonTools.showToast(getApplicationContext(), R.string.no_data);
			} else {
				listview.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				articles.addAll(listarticle);
				adapter.notifyDataSetChanged();
				canLoad = listarticle.size() >= limit;
			}
		} else {
			if (listarticle.isEmpty()) {
				if (type == -1) {
					canLoad = false;
				}
			} else {
				if (type == 1) {
					articles.addAll(0, listarticle);
				} else {
					canLoad = listarticle.size() >= limit;
					articles.addAll(listarticle);
				}
				adapter.notifyDataSetChanged();
			}
		}
		onRefreshLoadingComplete();
		DialogManager.getInstance().cancelDialog();
	}

	private void onRefreshLoadingComplete() {
		// This acts only while footer loading is in progress: it detaches the footer and ends the
		// loading state.
		if (listview.isFootLoading) {
			listview.removeFooterView(footer);
			listview.onFootLoadingComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 30 carries the position and the updated school. Only the follow state and
		// receiveMsg are copied. The on-screen row is found at header count + position - first
		// visible position; for example, 1 header, position 5 and first visible 3 give child 3.
		// Exceptions from redrawing are ignored because the list data is already updated.
		if (requestCode == 20 && resultCode == 30) {
			int position = data.getIntExtra("position", -1);
			OnlineSchool onlineSchool = (OnlineSchool) data.getSerializableExtra("school");
			if (position > -1 && position < onlineSchools.size()) {
				onlineSchools.get(position).isFollow = onlineSchool.isFollow;
				onlineSchools.get(position).receiveMsg = onlineSchool.receiveMsg;
				try {
					View view = listview.getChildAt(listview.getHeaderViewsCount() + position - listview.getFirstVisiblePosition());
					adapter.updateItemView(view, position, 1);
				} catch (Exception e) {
				}
			}
		} else if (requestCode == 50 && resultCode == 60) {
			// Result code 60 carries the updated article. Its collect id, like count and read
			// count are copied, and the visible row is redrawn the same way.
			int position = data.getIntExtra("outPosition", -1);
			Article article = (Article) data.getSerializableExtra("article");
			if (position > -1 && position < articles.size()) {
				articles.get(position).collectId = article.collectId;
				articles.get(position).s_like_num = article.s_like_num;
				articles.get(position).s_read_num = article.s_read_num;
				try {
					View view = listview.getChildAt(listview.getHeaderViewsCount() + position - listview.getFirstVisiblePosition());
					adapter.updateItemView(view, position, 0);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts Umeng page and session timing under mPageName. onPause ends it.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private String mPageName = "SearchSchoolArticleActivity";
}
