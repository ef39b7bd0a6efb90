/*
 * Shows an online-school article, or a school's static page, in an X5WebView and connects that
 * page to native features. The launch extras pick the content: an Article, an OnlineSchool, or a
 * p_id whose Article getArticle fetches before initView runs. Page script calls back through
 * WebAppInterface with the article id, title, image, file type, collect state and counts. These
 * fill the fallback fields used when no Article object exists, and UI changes from those callbacks
 * go through mHandler. The top-bar menu drives copy, share, recommend and collect or uncollect,
 * and back walks web history before finishing with result code 60.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.X5utils.X5WebView;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.manager.OnlineSchoolArticleManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassDynamicActivity;
import com.daltaria.xiaoxin.service.topedu.CallOtherOpeanFile;
import com.daltaria.xiaoxin.service.topedu.FileActivity;
import com.daltaria.xiaoxin.service.topedu.RewardDetailActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.OnPageFinishendLisenter;
import com.daltaria.xiaoxin.util.OnProgressChangeListener;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Implements OnClickListener so that one onClick serves the buttons of both the more-menu popup
 * and the share dialog.
 */
public class WebviewJavaScriptActivityS extends BaseActivity implements
		View.OnClickListener {
	private X5WebView myWebView;
	private ImageView nodata, image;
	private View topbar;
	/**
	 * Created in onCreate. It receives message 10 with thumbnail JSON and message 12 with a reward
	 * request, and it runs the Runnables that WebAppInterface posts.
	 */
	private Handler mHandler;
	private PopupWindow popupWindow;
	/**
	 * Null when the page was opened for an OnlineSchool. Most branches then fall back to the
	 * articleId, title, articleImg, articleDesc and collectId fields.
	 */
	private Article article;
	private User user;

	private TopBarBuilder topBarBuilder;
	private OnlineSchool onlineSchool;
	/**
	 * A value of -1 means no list position was passed. Both values go back to the caller as
	 * outPosition and inPosition, and getOnlineSchool treats position != -1 as entry from a list.
	 */
	private int position = -1, position1 = -1;
	/**
	 * Like and read ids from the launch Article, kept so getArticle can copy them onto the Article
	 * it fetches.
	 */
	private String likeID, readID;
	/**
	 * Set from the school page's result in onActivityResult and handed back on back navigation.
	 */
	private boolean isDelete = false;
	/**
	 * Holds the school returned by the school details page; it stays null until that page replies.
	 */
	private OnlineSchool school = null;
	/**
	 * Fallback values for pages without an Article object. WebAppInterface callbacks from page
	 * script fill them.
	 */
	private String articleId = "", title = "";
	private String collectId = "", type = "";
	/**
	 * Also overwritten by the thumbnail found when message 10 is handled, but only when article is
	 * null.
	 */
	private String articleImg = "";
	private String articleDesc = "";
	/**
	 * fileType selects how images are chosen: "1" starts a thumbnail lookup in sendIdToAppe, and
	 * "2" makes the share image depend on the file extension of fileVideoUrl.
	 */
	private String fileType = "", fileVideoUrl = "";
	/**
	 * Launch flags. isFromNearby picks the history page title, and isFromTopEdu lets the initial
	 * title fall back to s_title.
	 */
	private boolean isFromNearby = false;
	private boolean isFromTopEdu = false;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_web_js);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Built in onCreate, so it runs on the UI thread's looper. Work triggered from
		// WebAppInterface, such as dialogs and top-bar changes, is routed here.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();

				switch (msg.what) {
				/** 解析优酷视频第一帧图片 **/
				case 10:
					String imgurl = bundle.getString("imageJson");
					try {
						// Finds the entry whose id equals the last path segment of fileVideoUrl,
						// e.g. ".../v/abc123" gives "abc123". Its thumbnail is stored on the
						// Article or, with none, in articleImg. A missing key or bad JSON is only
						// printed.
						JSONArray objArr = new JSONObject(imgurl)
								.getJSONArray("videos");
						for (int i = 0; i < objArr.length(); i++) {
							String id = objArr.getJSONObject(i).getString("id");
							String thumbnail = objArr.getJSONObject(i)
									.getString("thumbnail");
							if (id.equals(fileVideoUrl.substring(fileVideoUrl
									.lastIndexOf("/") + 1))) {
								if (null != article) {
									article.s_pic = thumbnail;
								} else {
									articleImg = thumbnail;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				/** 使用应用内打赏 */
				case 12:
					// isAvailable has three states. "" means not yet asked, so getIsAvailable
					// queries the server and opens the reward page itself on "true". Later
					// requests reuse the cached "true" or "false".
					if ("true".equals(isAvailable)) {
						goToReward();
					} else if ("false".equals(isAvailable)) {
						CommonTools.showToast(getApplicationContext(),
								"您的e学账户被冻结，无法赞赏，请联系客服");
					} else {
						// 未获取到e学状态，再次请求
						getIsAvailable();
					}
					break;
				}
			}
		};
		// findViewById must run before initData, because initView uses the topBarBuilder,
		// myWebView and progress bar it assigns.
		findViewById();
		initData();

	}

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String mPageName = "WebviewJavaScriptActivityS";
	// 判断该帐号是否能使用e学赞赏
	private String isAvailable = "";

	private ProgressBar mPageLoadingProgressBar = null;

	/**
	 * Sets the bar's range to 0–100 to match the page progress values that arrive in
	 * onProgressChanged.
	 */
	private void initProgressBar() {
		mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mPageLoadingProgressBar.setMax(100);
		mPageLoadingProgressBar.setProgressDrawable(this.getResources()
				.getDrawable(R.drawable.webview_progressbar_bg));
	}

	@Override
	protected void findViewById() {
		// The left arrow repeats onBackPressed. It goes back in web history when possible;
		// otherwise it returns result code 60 with the article, both positions, the delete flag
		// and the school, then finishes.
		topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header))
				.setLeftClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("article", article);
						bundle.putInt("outPosition", position);
						bundle.putInt("inPosition", position1);
						bundle.putBoolean("isDelete", isDelete);
						bundle.putSerializable("school", school);
						intent.putExtras(bundle);
						if (myWebView.canGoBack()) {
							myWebView.goBack();
						} else {
							setResult(60, intent);
							finish();
						}

					}
				})
				.setTitleMargin(CommonTools.dip2px(this, 40),
						CommonTools.dip2px(this, 40));

		topbar = topBarBuilder.build();

		initProgressBar();// 初始化进度条
		myWebView = (X5WebView) findViewById(R.id.myWebView);

		nodata = (ImageView) findViewById(R.id.nodata);
		image = (ImageView) findViewById(R.id.image);
	}

	/**
	 * Reads the launch extras. With a p_id, getArticle fetches the Article and calls initView on
	 * success. Otherwise initView runs at once and expects either an Article or an OnlineSchool
	 * extra.
	 */
	private void initData() {
		Intent intent = getIntent();

		article = (Article) intent.getSerializableExtra("article");
		if (null != article) {
			likeID = article.likeId;
			readID = article.readId;
		}

		position = intent.getIntExtra("outPosition", -1);
		position1 = intent.getIntExtra("inPosition", -1);

		onlineSchool = (OnlineSchool) intent.getSerializableExtra("onlineSchool");

		// 判断是否是从历史动态或者老师圈动态点击进来的
		type = intent.getStringExtra("type");

		// 从附近页面或者top页面点进来的
		isFromNearby = intent.getBooleanExtra("isFromNearby", false);
		isFromTopEdu = intent.getBooleanExtra("isFromTopEdu", false);

		// A p_id extra wins over any passed Article. The fetched Article replaces it and keeps
		// only the like and read ids.
		String pid = intent.getStringExtra("p_id");
		if (CommonTools.isEmpty(pid)) {
			initView();
		} else {
			getArticle(pid);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		// Loads the signed-in user's profile. Its province, city and district ids are passed into
		// page script after each matching page load.
		user = UserInfoManager.getInstance(this).getSingleUser(uid, uid, "1");
		// Runs after every page load, including pages reached through links. Each branch therefore
		// compares the finished url with the expected article or school page before acting.
		myWebView.setOnPageFinishListenter(new OnPageFinishendLisenter() {
			@Override
			public void onPageFinish(String url) {
				// 加载文章html时
				if (null != article) {
					// Script is injected only when the loaded page shares a host with
					// article.s_html, compared case-insensitively by isSameHost. The logged copy
					// replaces the token with asterisks.
					if (isSameHost(url, article.s_html)) {
						myWebView.loadUrl("javascript:andoridTojs('" + user.provinceId
								+ "','" + user.cityId + "','" + user.districtId + "','"
								+ uid + "','" + token + "','" + article.p_id + "','"
								+ article.s_creator + "')");
						showLog("javascript:andoridTojs('" + user.provinceId
								+ "','" + user.cityId + "','" + user.districtId + "','"
								+ uid + "','" + "***" + "','" + article.p_id + "','"
								+ article.s_creator + "')");
					}
					// The title prefers platName over s_title and keeps at most 8 characters, e.g.
					// a 10-character name becomes its first 8 plus "...".
					String flagTitle = null == article.platName ? article.s_title
							: article.platName;
					if (null != flagTitle && flagTitle.length() > 8) {
						flagTitle = flagTitle.substring(0, 8) + "...";
					}
					topBarBuilder.setTitle(flagTitle);
				}
				// 加载static时
				if (null != onlineSchool) {
					String flagTitle = onlineSchool.s_name.length() > 8 ? onlineSchool.s_name
							.substring(0, 8) + "..." : onlineSchool.s_name;
					// 说明加载的是历史动态
					if (url.equals(onlineSchool.staticPath)) {
						topBarBuilder.setRightImageClickListener(
								null).setRightImageBackgroundRes(0);
						// 如果是从附近动态进来的title就是学堂名
						if(isFromNearby){
							topBarBuilder.setTitle(flagTitle);
						}else{
							topBarBuilder.setTitle("查看历史动态");
						}
					} else {
						// articleId is filled by sendIdToAppa from page script. The more-menu and
						// the script injection therefore appear only once a page has reported its
						// article id.
						if (!CommonTools.isEmpty(articleId)) {
							topBarBuilder
									.setRightImageClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													showPopupWindow();

												}
											})
									.setRightImageBackgroundRes(
											R.drawable.selector_more).setTitle(
											flagTitle);
							if (isSameHost(url, onlineSchool.staticPath)) {
								myWebView.loadUrl("javascript:andoridTojs('"
										+ user.provinceId + "','" + user.cityId
										+ "','" + user.districtId + "','" + uid
										+ "','" + token + "','" + articleId + "','"
										+ onlineSchool.p_id + "')");
							}
						} else {
							topBarBuilder.setRightImageClickListener(null)
									.setRightImageBackgroundRes(0)
									.setTitle(flagTitle);
						}
					}
				}

			}
		});

		// Shows the bar while progress is below 100 and hides it at 100.
		myWebView.setOnProgressChangeListener(new OnProgressChangeListener() {

			@Override
			public void onProgressChanged(int newProgress) {

				mPageLoadingProgressBar.setProgress(newProgress);
				if (mPageLoadingProgressBar != null && newProgress != 100) {
					mPageLoadingProgressBar.setVisibility(View.VISIBLE);
				} else if (mPageLoadingProgressBar != null) {
					mPageLoadingProgressBar.setVisibility(View.GONE);
				}
			}
		});

		// Page script reaches WebAppInterface under the name myInterfaceName. It is registered
		// before any loadUrl below, so the first page can already call it.
		myWebView.addJavascriptInterface(new WebAppInterface(this),
				"myInterfaceName");

		// Without a network nothing is loaded: the web view is hidden and a toast is shown.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			myWebView.setVisibility(View.GONE);
			CommonTools.showToast(this, R.string.useless_network);
		} else {
			try {
				if (null != article) {
					// Top学堂-动态进来的展示s_title
					String title = "";
					// On the top-edu path the title falls back to s_title when platName is empty.
					// Otherwise an empty platName gives an empty title.
					if (isFromTopEdu) {
						title = CommonTools.isEmpty(article.platName) ? article.s_title : article.platName;
					} else {
						title = CommonTools.isEmpty(article.platName) ? "" : article.platName;
					}
					if (title.length() > 8) {
						title = title.substring(0, 8) + "...";
					}
					topBarBuilder.setTitle(title);
					// An Article without s_html hides the web view instead of loading anything.
					if (CommonTools.isEmpty(article.s_html)) {
						myWebView.setVisibility(View.GONE);
					} else {
						myWebView.loadUrl(article.s_html);
					}
				} else {
					// A non-empty type extra marks entry from history or circle dynamics and
					// selects a fixed title.
					if (!CommonTools.isEmpty(type)) {
						topBarBuilder.setTitle("查看历史动态");
					} else {
						topBarBuilder
								.setTitle(onlineSchool.s_name.length() > 8 ? onlineSchool.s_name
										.substring(0, 8) + "..."
										: onlineSchool.s_name);

					}
					// Without a staticPath, the no-data image takes the place of the web view.
					if (CommonTools.isEmpty(onlineSchool.staticPath)) {
						myWebView.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
					} else {
						myWebView.loadUrl(onlineSchool.staticPath);
					}
				}
			} catch (Exception e) {
				// Any exception while choosing the title or url, such as a null onlineSchool field
				// when no Article was passed, is printed and leaves nothing loaded.
				e.printStackTrace();
			}

		}

	}

	/**
	 * Asks the account service whether this account may give rewards, sending Uid and AccessToken
	 * headers. The loading dialog shown first is closed in both onSuccess and onError. A JSON
	 * error leaves isAvailable empty, so the next request asks again.
	 */
	private void getIsAvailable() {
		DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = Global.UrlApi + "api/v2/account/isAvailable";
			ArrayMap<String, String> header = new ArrayMap<String, String>();
			header.put("Uid", uid);
			header.put("AccessToken", token);
			NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
						@Override
						public void onSuccess(String result) {
							DialogManager.getInstance().cancelDialog();
							try {
								JSONObject obj = new JSONObject(result);
								String str = obj.getString("isAvailable");
								if (!TextUtils.isEmpty(str) && str.equals("true")) {
									isAvailable = "true";
									goToReward();
								} else {
									isAvailable = "false";
									CommonTools.showToast(getApplicationContext(), "您的e学账户被冻结，无法赞赏，请联系客服");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
							CommonTools.outputError(ex);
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
	 * Fills the reward page extras from the Article. When there is none, it uses articleId, title
	 * and the OnlineSchool's image and name.
	 */
	private void goToReward() {
		Intent intent = new Intent(this, RewardDetailActivity.class);
		if (null != article) {
			intent.putExtra("articleId", article.p_id);
			intent.putExtra("articleTitle", article.s_title);
			intent.putExtra("platImg", article.platImg);
			intent.putExtra("platName", article.platName);
		} else {
			intent.putExtra("articleTitle", title);
			intent.putExtra("articleId", articleId);
			intent.putExtra("platImg", onlineSchool.s_img);
			intent.putExtra("platName", onlineSchool.s_name);
		}
		startActivity(intent);
	}

	/**
	 * Builds a new popup on each call, labels the collect entry from the current collect id and
	 * anchors it below the top bar. An Article collectId that is empty or the text "null" counts
	 * as not collected.
	 */
	private void showPopupWindow() {
		View view = getLayoutInflater().inflate(
				R.layout.layout_article_desc_popup, null);
		view.findViewById(R.id.tuijian).setOnClickListener(this);
		view.findViewById(R.id.copy).setOnClickListener(this);
		view.findViewById(R.id.share).setOnClickListener(this);
		view.findViewById(R.id.collection).setOnClickListener(this);
		TextView collect = (TextView) view.findViewById(R.id.collect);
		try {
			if (null != article) {

				if (TextUtils.isEmpty(article.collectId)
						|| article.collectId.equalsIgnoreCase("null")) {
					collect.setText("收藏");
					article.s_collect_num++;
				} else {
					collect.setText("取消收藏");
					article.s_collect_num--;
				}
			} else {
				if (CommonTools.isEmpty(collectId)) {
					collect.setText("收藏");
				} else {
					collect.setText("取消收藏");
				}
			}
		} catch (Exception e) {
		}

		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, together with focusable and outside-touchable, lets a tap outside
		// the popup or back close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(topbar,
				topbar.getWidth() - popupWindow.getWidth(), 0);
	}

	/**
	 * Share dialog. showSharePopupWindow creates it once and reuses it, and the share-dialog cases
	 * in onClick dismiss it.
	 */
	Dialog dialog = null;

	/**
	 * Handles both menus. weixin, friends, brower, dynamic and back come from the share dialog and
	 * dismiss it; collection, copy, share and tuijian come from the popup and dismiss that.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 微信
			case R.id.weixin :
				String imgUrl;
				// With fileType "2", the share image is whatever CommonTools.getFileType returns
				// for the file extension, e.g. ".../a.pdf" passes "pdf". Otherwise the page image
				// is used.
				if (fileType.equals("2")) {
					imgUrl = CommonTools.getFileType(fileVideoUrl.substring(fileVideoUrl
							.lastIndexOf(".") + 1));
				} else {
					imgUrl = null == article ? articleImg
							: article.s_pic;
				}
				// The final argument is 0 here and 1 for the friends button; it selects the share
				// target inside CommonTools.shareWX.
				CommonTools
						.shareWX(
								this,
								myWebView.getUrl(),
								null == article ? title : article.s_title,
								imgUrl,
								null == article ? articleDesc : article.s_abstract,
								0);
				dialog.dismiss();
				break;
			// 微信朋友圈
			case R.id.friends :
				String imgUrl1;
				if (fileType.equals("2")) {
					imgUrl1 = CommonTools.getFileType(fileVideoUrl.substring(fileVideoUrl
							.lastIndexOf(".") + 1));
				} else {
					imgUrl1 = null == article ? articleImg
							: article.s_pic;
				}
				CommonTools.shareWX(this, myWebView.getUrl(), null == article ? title
								: article.s_title, imgUrl1,
						null == article ? articleDesc : article.s_abstract, 1);
				dialog.dismiss();
				break;
			// 在浏览器中打开
			case R.id.brower :
				// Opens the current page url with an ACTION_VIEW intent so an outside browser
				// handles it.
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(myWebView.getUrl()));
				startActivity(intent);
				dialog.dismiss();
				break;
			// 动态
			case R.id.dynamic :
				Bundle bundle = new Bundle();
				bundle.putString("articleUrl", myWebView.getUrl());
				if (null != article) {
					if (article.s_type.equals("2")) {
						bundle.putString("articleImg", CommonTools.getFileType(article.s_url.substring(article.s_url.lastIndexOf(".") + 1)));
					} else {
						// Switches the image url to its small variant, e.g. ".../big/x.jpg"
						// becomes ".../small/x.jpg". An empty result is sent as the literal text
						// "null".
						String pic = article.s_pic.replace("/big/", "/small/");
						if (CommonTools.isEmpty(pic)) {
							pic = "null";
						}
						bundle.putString("articleImg", pic);
					}
					bundle.putString("articleTitle", article.s_title);
					bundle.putString("articleId", article.p_id);
				} else {
					if (fileType.equals("2")) {
						bundle.putString("articleImg", CommonTools.getFileType(fileVideoUrl.substring(fileVideoUrl.lastIndexOf(".") + 1)));
					} else {
						String pic = articleImg.replace("/big/", "/small/");
						if (CommonTools.isEmpty(pic)) {
							pic = "null";
						}
						bundle.putString("articleImg", pic);
					}
					bundle.putString("articleTitle", title);
					bundle.putString("articleId", articleId);
				}
				// PublishClassDynamicActivity receives type "1", an empty description, and the
				// url, image, title and id collected above.
				bundle.putString("type", "1");
				bundle.putString("desc", "");
				openActivity(PublishClassDynamicActivity.class, bundle);
				dialog.dismiss();
				break;
			case R.id.back :
				dialog.dismiss();
				break;
			// 收藏
			case R.id.collection :
				// Chooses add or remove by the same rule the popup used for its label, so the
				// action matches the label the user tapped.
				if (null != article) {
					if (TextUtils.isEmpty(article.collectId)
							|| article.collectId.equalsIgnoreCase("null")) {
						functionNames.add("收藏");
						collection();
					} else {
						functionNames.add("取消收藏");
						delCollect();
					}
				} else {
					if (CommonTools.isEmpty(collectId)) {
						collection();
					} else {
						delCollect();
					}
				}
				popupWindow.dismiss();
				break;
			// 复制链接
			case R.id.copy :
				functionNames.add("复制链接");
				try {
					// Both the clip label and the clip text are the current url. Failures are
					// ignored, and the popup closes either way.
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData textCd = ClipData.newPlainText(myWebView.getUrl(),
							myWebView.getUrl());
					cmb.setPrimaryClip(textCd);
					CommonTools.showToast(getApplicationContext(), "已复制到剪切板");
				} catch (Exception e) {
				}
				popupWindow.dismiss();
				break;
			// The popup is dismissed before the share dialog opens.
			case R.id.share :
				functionNames.add("分享");
				popupWindow.dismiss();
				showSharePopupWindow();
				break;
			case R.id.tuijian :
				functionNames.add("推荐给朋友");
				Intent tuijian = new Intent(this, ShareContactActivity.class);
				Bundle tuijianBundle = new Bundle();
				tuijianBundle.putString("type", "2");
				// Without an Article, a temporary one is built from the fields page script
				// reported. For fileType "2" its s_pic is the file extension, e.g. "mp4", and its
				// abstract falls back to the title.
				if (null == article) {
					Article article1 = new Article();
					if ("2".equals(fileType)) {
						article1.s_pic = fileVideoUrl.substring(fileVideoUrl.lastIndexOf(".") + 1);
					} else {
						article1.s_pic = articleImg;
					}
					article1.s_title = title;
					article1.s_abstract = CommonTools.isEmpty(articleDesc) ? title : articleDesc;
					article1.p_id = articleId;
					tuijianBundle.putSerializable("article", article1);
				} else {
					// These changes are made on the shared Article itself, so they remain on the
					// Article returned to the caller on back.
					if ("2".equals(fileType)) {
						article.s_pic = fileVideoUrl.substring(fileVideoUrl.lastIndexOf(".") + 1);
					}
					if (CommonTools.isEmpty(article.s_abstract)) {
						article.s_abstract = article.s_title;
					}
					tuijianBundle.putSerializable("article", article);
				}
				tuijian.putExtras(tuijianBundle);
				startActivity(tuijian);
				popupWindow.dismiss();
				break;
		}

	}

	/**
	 * 分享popwindow
	 */
	private void showSharePopupWindow() {
		// Only the first call builds and wires the dialog; later calls show the same instance.
		if (null == dialog) {
			dialog = new Dialog(this, R.style.chooseDialog);
			View view = getLayoutInflater().inflate(
					R.layout.layout_article_share_popup, null);
			view.findViewById(R.id.weixin).setOnClickListener(this);// weixin
			view.findViewById(R.id.friends).setOnClickListener(this);// 朋友圈
			View dynamic = view.findViewById(R.id.dynamic);
			dynamic.setOnClickListener(this);// 动态
			view.findViewById(R.id.brower).setOnClickListener(this);// 在浏览器中打开
			view.findViewById(R.id.back).setOnClickListener(this);// 关闭
			int type = UserPreference.getInstance(getApplicationContext())
					.getType();
			int openType = UserPreference.getInstance(getApplicationContext()).getOpenType();
			// The dynamic button stays visible when the user type is above 1 but not 4, or when
			// openType is 2. For example, type 3 shows it, and type 4 with openType 1 hides it.
			// This is decided once, when the dialog is built.
			if ((type > 1 && type != 4) || openType == 2) {

			} else {
				dynamic.setVisibility(View.GONE);
			}

			dialog.setContentView(view);
		}
		dialog.show();// 显示对话框
		// Width and gravity are applied after show, which stretches the dialog to screen width at
		// the bottom.
		Window window = dialog.getWindow();// 得到dialog的窗体
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = CommonTools.getScreenWidth(this);
		lp.gravity = Gravity.BOTTOM; // 设置dialog位置
		window.setAttributes(lp);
	}

	/**
	 * 右边点击之后不能有点击事件
	 */
	private void clickRightShowPopup(boolean isDoing) {
		// true removes the top-bar right listener while a collect request runs, so the popup
		// cannot start a second one. false restores the listener that opens the popup.
		if (isDoing) {
			topBarBuilder.setRightImageClickListener(null);
		} else {
			topBarBuilder.setRightImageClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPopupWindow();
				}
			});
		}
	}

	/**
	 * 收藏
	 */
	private void collection() {
		// Adds a collect with opt 2, using the Article's platId and p_id, or the school's p_id and
		// the reported articleId. The right button is disabled first and re-enabled in onFinished.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(getApplicationContext(),
					R.string.useless_network);
			return;
		}
		try {
			clickRightShowPopup(true);
			String url = Global.BoBoApi + "v1/operation";
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("Uid", uid);
			map.put("AccessToken", token);
			JSONObject json = new JSONObject();
			if (null != article) {
				json.put("platId", article.platId);
				json.put("articleId", article.p_id);
			} else {
				json.put("platId", onlineSchool.p_id);
				json.put("articleId", articleId);
			}
			json.put("opt", 2);
			NetConnectTools.getInstance().postData(url, map, null,
					json.toString(), new NetConnectTools.CallBackListen() {
						@Override
						public void onSuccess(String result) {
							try {
								// The returned hkey becomes the collect id and is saved locally
								// through OnlineSchoolArticleManager. A broadcast then tells other
								// screens that the collection changed.
								JSONObject json = new JSONObject(result);
								if (null != article) {
									article.collectId = json.getString("hkey");
								} else {
									collectId = json.getString("hkey");
								}
								if (null != article) {
									OnlineSchoolArticleManager.getInstance(
											getApplicationContext())
											.updateArticle(uid, article.p_id,
													article.collectId);
								} else {
									OnlineSchoolArticleManager.getInstance(
											getApplicationContext())
											.updateArticle(uid, articleId,
													collectId);
								}
								CommonTools.showToast(getApplicationContext(),
										"收藏成功");
								sendCollectionBroadcast(article, false);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							if (ex instanceof HttpException) {
								HttpException exception = (HttpException) ex;
								String result = exception.getResult();
								if (!CommonTools.isEmpty(result)) {
									// A server reply containing article.have.collect means the
									// article was already collected. It is fetched again with the
									// same headers to recover its collectId, so the next menu
									// offers removal.
									if (result.contains("article.have.collect")) {
										CommonTools.showToast(
												getApplicationContext(),
												"该文章已经收藏了");
										NetConnectTools.getInstance().getData(Global.BoBoApi + "v1/getArticle/"
												+ (null != article ? article.p_id : articleId), map,
												new NetConnectTools.CallBackListen() {
													@Override
													public void onSuccess(String result) {
														try {
															if (null != article) {
																article.collectId = new JSONObject(result).getString("collectId");
															} else {
																collectId = new JSONObject(result).getString("collectId");
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onError(Throwable ex, boolean isOnCallback) {
														CommonTools.outputError(ex);
													}

													@Override
													public void onFinished() {
													}
												});
									} else {
										CommonTools.showToast(
												getApplicationContext(),
												"收藏失败，请重试");
									}
								} else {
									CommonTools.showToast(
											getApplicationContext(), "收藏失败，请重试");
								}

							} else {
								CommonTools.showToast(getApplicationContext(),
										"收藏失败，请重试");
							}
							CommonTools.outputError(ex);
						}

						@Override
						public void onFinished() {
							clickRightShowPopup(false);
						}
					});
		} catch (JSONException e) {
			// A JSONException while building the body happens before any request is made, so
			// onFinished never runs; the right button is restored here instead.
			e.printStackTrace();
			clickRightShowPopup(false);
		}
	}

	/**
	 * 删除或者添加收藏的广播
	 */
	private void sendCollectionBroadcast(Article article, boolean isDelete) {
		// Broadcasts Global.ADDANDDELETECOLLECTION with no extras, both after adding and after
		// deleting.
		Intent intent = new Intent(Global.ADDANDDELETECOLLECTION);
		sendBroadcast(intent);

	}

	/**
	 * 删除收藏
	 */
	private void delCollect() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(getApplicationContext(),
					R.string.useless_network);
			return;
		}
		// The collect id is part of the url path. On success it is cleared to "" both in memory
		// and in OnlineSchoolArticleManager, so the popup next offers collect. The right button is
		// disabled until onFinished.
		clickRightShowPopup(true);
		String collectionId = null == article ? collectId
				: article.collectId;
		String url = Global.BoBoApi + "v1/delCollect/" + collectionId;
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("Uid", uid);
		map.put("AccessToken", token);
		NetConnectTools.getInstance().requestData(url, map, null,
				1, new NetConnectTools.CallBackListen() {
					@Override
					public void onSuccess(String result) {
						try {
							if (null != article) {
								article.collectId = "";
								OnlineSchoolArticleManager.getInstance(
										getApplicationContext())
										.updateArticle(uid, article.p_id,
												article.collectId);
							} else {
								collectId = "";
								OnlineSchoolArticleManager.getInstance(
										getApplicationContext())
										.updateArticle(uid, articleId,
												collectId);
							}
							CommonTools.showToast(getApplicationContext(),
									"取消成功");
							sendCollectionBroadcast(article, true);
						} catch (Exception e) {
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						CommonTools.outputError(ex);
						CommonTools.showToast(getApplicationContext(),
								R.string.fail_to_request);
					}

					@Override
					public void onFinished() {
						clickRightShowPopup(false);
					}
				});
	}

	/**
	 * Web history takes priority. Only when there is none does the activity return code 60 with
	 * its current state and finish.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("article", article);
		bundle.putInt("outPosition", position);
		bundle.putInt("inPosition", position1);
		bundle.putBoolean("isDelete", isDelete);
		bundle.putSerializable("school", school);
		intent.putExtras(bundle);
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			setResult(60, intent);
			finish();
		}

	}

	public class WebAppInterface {
		Context mContext;
		String name = "give me love";

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			CommonTools.showToast(mContext, toast);
		}

		// 去应用内赞赏
		@JavascriptInterface
		public void useAppReward(String toast) {
			// Sends message 12 so the availability check and the reward launch run on the
			// handler's thread.
			mHandler.sendEmptyMessage(12);
		}

		/** 进入文章所属学堂 */
		@JavascriptInterface
		public void gotoplat() {
			// Opens the school that owns the page: the Article's s_creator, or else the current
			// school's p_id.
			if (null != article) {
				getOnlineSchool(article.s_creator);
			} else {
				getOnlineSchool(onlineSchool.p_id);
			}
		}

		/** 已下载则直接打开文件，否则进入下载页 */
		@JavascriptInterface
		public void turntodownload(String url, String originalname,
				String size) {
			// Builds the local path from baseDir, the original name without its extension and the
			// last url segment. For example, "notes.pdf" and ".../f/ab12.pdf" give
			// baseDir/notesab12.pdf. originalname needs a dot; without one, lastIndexOf returns -1
			// and substring throws.
			String baseDir = Global.filePath + "files/" + uid;
			String path = baseDir + "/"
					+ originalname.substring(0, originalname.lastIndexOf("."))
					+ url.substring(url.lastIndexOf("/") + 1);
			File file = new File(path);
			// isInsideFolder rejects names whose canonical path leaves baseDir, for example
			// through "..". Only an existing file inside it is opened directly; everything else
			// goes to FileActivity for download.
			if (isInsideFolder(new File(baseDir), file) && file.exists()) {
				CallOtherOpeanFile call = new CallOtherOpeanFile();
				call.openFile(mContext, file);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("downUrl", url);
				bundle.putString("fileName", originalname);
				// A size that is not an integer is sent as 0.
				try {
					bundle.putInt("fileSize", Integer.parseInt(size));
				} catch (Exception e) {
					bundle.putInt("fileSize", 0);
				}
				if (fileType.equals("2")) {
					bundle.putString("brief", articleDesc);
				}
				bundle.putString("from", "html");
				openActivity(FileActivity.class, bundle);
			}
		}

		/** 举报文章 */
		@JavascriptInterface
		public void report() {
			Bundle bundle = new Bundle();
			if (null != article) {
				bundle.putSerializable("article", article);
			} else {
				// Without an Article, report receives a minimal one holding only the reported
				// articleId and the school's p_id as creator.
				Article article1 = new Article();
				article1.p_id = articleId;
				article1.s_creator = onlineSchool.p_id;
				bundle.putSerializable("article", article1);
			}
			openActivity(WebviewJavaScriptReportActivity.class, bundle);
		}

		@JavascriptInterface
		public void sendIdToAppa(String articleId) {
			// Stores the id the page reports. onPageFinish checks it to show the more-menu, and it
			// is the fallback articleId for sharing, reporting, reward and collect calls.
			WebviewJavaScriptActivityS.this.articleId = articleId;
		}

		@JavascriptInterface
		public void sendIdToAppb(String title) {
			// Fallback title for sharing, recommending and the reward page when no Article exists.
			WebviewJavaScriptActivityS.this.title = title;
		}

		@JavascriptInterface
		public void sendIdToAppc(final String imgsrc) {
			// Empty values and the text "undefined" are ignored. Otherwise the url becomes
			// articleImg, and a 50x50 preview is loaded into image on the handler's thread.
			if (!CommonTools.isEmpty(imgsrc) && !imgsrc.equals("undefined")) {
				articleImg = imgsrc;

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						LoadingImgUtil.displayImageWithImageSize(imgsrc, image,
								new ImageSize(50, 50), null, false);
					}
				});
			}
		}

		@JavascriptInterface
		public void sendIsZanToApp(String likeId) {
			// Ignored when the page was opened without an Article.
			if (null != article) {
				article.likeId = likeId;
			}
		}

		@JavascriptInterface
		public void sendIdToAppd(String fileType) {
			// Must be reported before sendIdToAppe, which reads fileType to decide on a thumbnail
			// lookup.
			WebviewJavaScriptActivityS.this.fileType = fileType;
		}

		@JavascriptInterface
		public void sendIdToAppe(String fileVideoUrl) {
			WebviewJavaScriptActivityS.this.fileVideoUrl = fileVideoUrl;
			// For fileType "1", the last url segment is passed as the video id to
			// JsonUtil.getYoukuImg, together with mHandler, whose case 10 parses a "videos" array.
			if (fileType.equals("1")) {
				JsonUtil.getYoukuImg(fileVideoUrl.substring(fileVideoUrl
						.lastIndexOf("/") + 1), mHandler, new Bundle());
			}
		}

		/**
		 * 这个collectId的作用主要是告诉app是否已经收藏了该文章，如果该文章已经收藏了要显示取消收藏，而不是收藏按钮
		 * 
		 * @param collectId
		 */
		@JavascriptInterface
		public void sendCollectIdToApp(String collectId) {
			// Empty or "undefined" clears the collect id to "", which showPopupWindow and onClick
			// treat as not collected.
			if (!CommonTools.isEmpty(collectId) && !collectId.equals("undefined")) {
				if (null != article) {
					article.collectId = collectId;
				} else {
					WebviewJavaScriptActivityS.this.collectId = collectId;
				}
			} else {
				if (null != article) {
					article.collectId = "";
				} else {
					WebviewJavaScriptActivityS.this.collectId = "";
				}
			}

		}

		/**
		 * 设置文章的点赞数量
		 * 
		 * @param zanNum
		 */
		@JavascriptInterface
		public void sendZanToApp(String zanNum) {
			if (null != article) {
				// Integer.parseInt throws NumberFormatException for a count that is not numeric.
				article.s_like_num = Integer.parseInt(zanNum);
			}
		}

		/**
		 * 设置阅读量和文章摘要
		 * 
		 * @param readNum
		 * @param articleDesc
		 */
		@JavascriptInterface
		public void sendReadToApp(String readNum, String articleDesc) {
			if (null != article) {
				// The more-menu is shown only when the Article has a platId or s_creator, and also
				// a platName. The description is stored for every page.
				article.s_read_num = Integer.parseInt(readNum);
				if ((!CommonTools.isEmpty(article.platId) || !CommonTools
						.isEmpty(article.s_creator)) && !CommonTools.isEmpty(article.platName)) {
					mHandler.post(new Runnable() {
						public void run() {
							topBarBuilder.setRightImageBackgroundRes(
									R.drawable.selector_more)
									.setRightImageClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													showPopupWindow();
												}
											});

						}
					});
				}
			}
			WebviewJavaScriptActivityS.this.articleDesc = articleDesc;
			showLog("articleDesc==" + articleDesc);
		}

		/**
		 * 顶级教育的视频
		 * 
		 * @param videourl
		 */
		@JavascriptInterface
		public void sendVideoIdToApp(String videourl) {
			// Hands the url to YouKuVideoPlayerActivity unchanged.
			Bundle bundle = new Bundle();
			bundle.putString("videoUrl", videourl);
			openActivity(YouKuVideoPlayerActivity.class, bundle);
		}

		/**
		 * 删除文章之后解除绑定事件
		 * 
		 * @param isDel
		 */
		@JavascriptInterface
		public void sendStateToApp(String isDel) {
			// Only the exact value "del" removes the more-menu, so a deleted article can no longer
			// be collected or shared from it.
			if (null != isDel && isDel.equals("del")) {
				mHandler.post(new Runnable() {
					public void run() {
						topBarBuilder.setRightImageClickListener(null)
								.setRightImageBackgroundRes(0);
					}
				});
			}
		}

		@JavascriptInterface
		public void sendAdvUrlToIos(String url, String title) {
			// Titles over 8 characters are cut to 8 plus "...". A null or empty title becomes a
			// fixed default.
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			if (!TextUtils.isEmpty(title)) {
				if (title.length() > 8) {
					bundle.putString("title", title.substring(0, 8) + "...");
				} else {
					bundle.putString("title", title);
				}
			} else {
				bundle.putString("title", "详情");
			}
			bundle.putBoolean("isShowTrueTitle", true);

			bundle.putBoolean("isShare", false);
			openActivity(DetailNewsActivity.class, bundle);
		}

		@JavascriptInterface
		public void sendSchoolToPlatID(String pid) {
			Bundle bundle = new Bundle();
			// Opens the school details page by id alone; the school itself is fetched there.
			bundle.putString("p_id", pid);
			openActivity(OnLineSchoolDetailsActivity.class, bundle);
		}

		// 单张图片预览菜单
		@JavascriptInterface
		public void sendSingleImgToApp(int position, String images) {
			// Comma-separated image urls are rejoined with semicolons, e.g. "a.jpg,b.jpg" becomes
			// "a.jpg;b.jpg", and position is passed as ID.
			if (!CommonTools.isEmpty(images)) {
				Bundle bundle = new Bundle();
				bundle.putInt("ID", position);
				bundle.putBoolean("question", true);
				bundle.putString("pics", images.replaceAll(",", ";"));
				openActivity(ClazzPhotoActivity.class, bundle);
			}

		}
	}

	private static boolean isSameHost(String url, String base) {
		if (null == url || null == base) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return null != host && host.equalsIgnoreCase(Uri.parse(base).getHost());
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
	 * a sibling folder such as .../files/12 from matching a file under .../files/123. I/O errors
	 * count as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Fetches the school account by id and opens OnLineSchoolDetailsActivity with request code 20,
	 * whose reply onActivityResult reads. isFromHistory is set when this page was opened for a
	 * school or from a list position.
	 */
	private void getOnlineSchool(String pid) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(this, R.string.useless_network);
			DialogManager.getInstance().cancelDialog();
			return;
		}
		String url = Global.BoBoApi + "v1/getAccountById/" + pid;
		ArrayMap<String, String> header = new ArrayMap<String, String>();
		header.put("AccessToken", token);
		header.put("Uid", uid);
		NetConnectTools.getInstance().getData(url, header,
				new NetConnectTools.CallBackListen() {
					@Override
					public void onSuccess(String result) {
						try {
							DialogManager.getInstance().cancelDialog();
							OnlineSchool onlineSchool = JsonUtil
									.getOneSchool(result);
							Intent intent = new Intent(
									WebviewJavaScriptActivityS.this,
									OnLineSchoolDetailsActivity.class);
							Bundle bundle = new Bundle();
							if (null != WebviewJavaScriptActivityS.this.onlineSchool
									|| position != -1) {
								onlineSchool.isFromHistory = true;
							}
							bundle.putSerializable("school", onlineSchool);
							intent.putExtras(bundle);
							startActivityForResult(intent, 20);
						} catch (Exception e) {
						}

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						CommonTools.outputError(ex);
						if (ex instanceof HttpException) {
							HttpException exception = (HttpException) ex;
				
							String result = exception.getResult();
							// A server reply containing id.error or not.hvae.account shows a
							// no-such-school toast and returns. Any other failure falls through to
							// the generic request-failed toast.
							if (null != result && result.contains("id.error")) {
								CommonTools.showToast(getApplicationContext(),
										"不存在此学堂");
								DialogManager.getInstance().cancelDialog();
								return;
							}
							
							if (null != result && result.contains("not.hvae.account")) {
								CommonTools.showToast(getApplicationContext(),
										"不存在此学堂");
								DialogManager.getInstance().cancelDialog();
								return;
							}
						}
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(getApplicationContext(),
								R.string.fail_to_request);
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * 当url没有的时候
	 * 
	 * @param pid
	 */
	private void getArticle(String pid) {
		// Fetches the Article for p_id before anything loads. Cancelling the loading dialog
		// finishes the activity, and onFinished always closes the dialog.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonTools.showToast(getApplicationContext(),
					R.string.useless_network);
			return;
		}
		DialogManager.getInstance()
				.createLoadingDialog(this, getString(R.string.onloading))
				.show();
		DialogManager.getInstance().setDialogCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						try {
							dialog.cancel();
						} catch (Exception e) {
						}
						finish();
					}
				});
		String url = Global.BoBoApi + "v1/getArticle/" + pid;
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("uid", uid);
		map.put("accesstoken", token);
		NetConnectTools.getInstance().getData(url, map, new NetConnectTools.CallBackListen() {
			@Override
			public void onSuccess(String result) {
				try {
					// Parsed with Gson. The like and read ids from the launch Article are copied
					// over only when both are non-empty.
					article = new Gson().fromJson(result, Article.class);
					if (!CommonTools.isEmpty(likeID)
							&& !CommonTools.isEmpty(readID)) {
						article.likeId = likeID;
						article.readId = readID;
					}
					// An Article without a p_id is treated as deleted, and a fixed page is loaded
					// under a generic title.
					if (null != article && !CommonTools.isEmpty(article.p_id)) {
						initView();
					} else {
						topBarBuilder.setTitle("详情");
						myWebView.loadUrl(Global.ARTICLEDELETEHTML);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				CommonTools.showToast(getApplicationContext(),
						R.string.fail_to_request);
				CommonTools.outputError(ex);
			}

			@Override
			public void onFinished() {
				DialogManager.getInstance().cancelDialog();
			}
		});
	}

	/**
	 * False only until the first onResume, so the page reload is skipped on the initial show.
	 */
	private boolean isNotFirst = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 20 with result 30 from the school page is handled. If the returned school
		// is followed ("1") and isDoCancelFollow is set, this page passes result 30 on and
		// finishes; otherwise the school is kept to return on back.
		if (requestCode == 20 && resultCode == 30) {
			OnlineSchool onlineSchool = (OnlineSchool) data
					.getSerializableExtra("school");

			isDelete = data.getBooleanExtra("isDelete", false);
			if (onlineSchool != null) {
				if (onlineSchool.isFollow.equals("1")
						&& onlineSchool.isDoCancelFollow) {
					setResult(30, data);
					finish();
				} else {
					school = onlineSchool;
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
		if (null != myWebView) {
			myWebView.onResume();
			// Every resume after the first reloads the page, so it reflects changes made in pages
			// opened from here.
			if (isNotFirst) {
				myWebView.reload();
			}
		}
		isNotFirst = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		if (null != myWebView) {
			myWebView.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != myWebView) {
			// Stops any page load still running once the activity is no longer visible.
			myWebView.stopLoading();
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before super.onDestroy. The activity is then removed from
		// AppManager, which it joined in onCreate.
		if (null != myWebView) {
			myWebView.destroy();
		}
		super.onDestroy();
		AppManager.getInstance().killActivity(this);
	}
}
