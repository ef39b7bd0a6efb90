/*
 * Shows one question with its paged list of answers and lets the current user post an answer
 * (optionally with up to four pictures, optionally as a reply to another answer). onCreate either
 * takes the question from the intent or, when opened from the message centre, first loads the
 * course types and then the question over the network; both paths then run findViewById, initView,
 * initData and initListener in that order. initData and getMoreDataFromServer feed parseData,
 * which fills dataList, the list shared with DetailAnswerAdapter; the adapter calls back into
 * update, justUpdate, refreshUpdate and clickOneItem to change that list, the solved state and the
 * reply mode. Sending goes through sendComment, which posts directly or hands off to uploadPic
 * when pictures are queued. On leaving, the first three answers, the total count and the solved
 * state are returned to the caller under result code 100.
 */
package com.daltaria.xiaoxin.service.ask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.NewAllAnswerData;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.model.QuestionData;
import com.daltaria.xiaoxin.model.RewardAnswerType;
import com.daltaria.xiaoxin.service.adapter.DetailAnswerAdapter;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.ResizeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class DetailQuestionActivity extends BaseActivity implements View.OnClickListener, DetailAnswerAdapter.OnAcceptClicListener, AdapterView.OnItemClickListener {

	/**
	 * Filled by huoQuQuestinoData from the answer-type response, keyed by type id with the type
	 * name as value. It is static, so entries outlive this screen; getTypeName reads it only when
	 * the intent carries a "from" extra.
	 */
	public static HashMap<String, String> typeHashMap = new HashMap<String, String>();//这是所有全局的课程类型
	private View view;
	private CustomListView mListView;
	private DetailAnswerAdapter adapter;
	/**
	 * Last parsed answers response; parseData reads the total answer count from it after either
	 * branch.
	 */
	private NewAllAnswerData data;
	/**
	 * Backing list handed to DetailAnswerAdapter in initView, so it is changed in place and
	 * followed by notifyDataSetChanged. Its last item's creation time is the paging key for the
	 * next page.
	 */
	private ArrayList<NewAllAnswerData.AnswerData.AnswersBean> dataList = new ArrayList<>();
	/**
	 * True when the last page held at least 10 answers; footer loading proceeds only while it is
	 * set.
	 */
	private boolean canLoad = true;
	private String userId = "";
	private int length;
	private View footer;
	private View headView;
	ImageView imageView16;
	TextView tv_point;
	private TextView username;
	private TextView point;
	private TextView content;
	private TextView tv_course;
	private TextView time;
	/**
	 * Set from question.getP_id() in initView, so every answer request made afterwards depends on
	 * initView having run first.
	 */
	private String questionid;
	private NewRewardAnswerData.QuetionDataBean.QuestionBean question;
	private Button msg_face_btn, pic_btn, smile_btn;
	private Button btn_send;
	private EditText et_msg;
	private LinearLayout more_linearLayout, rl_buttombg;
	private LinearLayout ll_show_pic;
	private LinearLayout ll_addPic1, ll_addPic2, ll_addPic3;
	private LinearLayout ll_zhezao;
	private RectImageView userIcon;
	private GridView gv_photo;
	private ImageView one_oneimg, two_oneimg, two_twoimg, three_oneimg, three_twoimg, three_threeimg;
	private TextView tv_number;
	private ImageView img_solve;
	private ExpressionView emoji_relative;
	private RelativeLayout rl_comment;
	RelativeLayout rl_main;
	RelativeLayout rl_all_delete;
	private TextView tv_nodata;
	private SmileyParser smileyParser;
	private ResizeLayout resizeLayout;
	/**
	 * Parsed from the question's answer number in onCreate or getQuestion; stays 0 when that value
	 * is an empty string, and is returned as "myanswernumber".
	 */
	private int currentNumber;

	private PhotoAdapter photoAdapter;
	/**
	 * Toggled by the face button and cleared by touches on the input; the handler reads it to
	 * decide whether the mask stays visible after the window grows again.
	 */
	boolean isShow;
	/**
	 * Used both as the message "what" and as arg1 to tell which way the layout was resized.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Click flag from the question; the value "ljqd" makes initListener focus the input and open
	 * the keyboard at once.
	 */
	private String isljhd;
	private boolean add_flag;
	private boolean flag;
	private String comeFrom;
	private boolean faceFlag;
	private final String mPageName = "DetailQuestionActivity";
	private ArrayList<String> choosedPic = new ArrayList<String>();
	/**
	 * Starts true, so both back paths set a result even when nothing was posted.
	 */
	private boolean hasChange = true;
	/**
	 * Raw ";"-separated picture string of the question, passed as is to the photo viewer.
	 */
	private String pics = "";
	/**
	 * One bundle reused for every picture tap; "ID" and "pics" are overwritten on each tap.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Filled on first use in isNotAllExpress with the default smiley texts.
	 */
	private ArrayList<String> nochangedText = new ArrayList<>(100);
	private String msgCenter = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_question);
		// The resize listener always posts what = SMALLER with arg1 giving the direction. When the
		// window grew (arg1 BIGGER) the mask shows only if a panel was opened through isShow; when
		// it shrank, which happens as the keyboard opens, the mask always shows. The BIGGER case
		// does nothing.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages can arrive after the activity started finishing; views are left alone
				// then.
				if (activity != null && !activity.isFinishing()) {
					switch (msg.what) {
						case BIGGER:

							break;
						case SMALLER:
							if (msg.arg1 == BIGGER) {
								if (isShow) {
									ll_zhezao.setVisibility(View.VISIBLE);
								} else {
									ll_zhezao.setVisibility(View.GONE);
								}
							} else {
								ll_zhezao.setVisibility(View.VISIBLE);
							}
							break;
					}
				}
			}
		};
		AppManager.getInstance().addActivity(this);
		userId = UserPreference.getInstance(this).getUid();
		// The question comes in as a serialized extra; the "from" extra is read only when it is
		// absent.
		question = (NewRewardAnswerData.QuetionDataBean.QuestionBean) this.getIntent().getSerializableExtra("question");
		//判断是否来自消息中心
		if (question == null && getIntent().getStringExtra("from").equals("MsgCenter")) {
			String questionId = getIntent().getStringExtra("questionId");
			huoQuQuestinoData(questionId);
		} else {
			state = question.getS_state();
			isljhd = question.getClickFlag();
			pics = question.getS_pic();
			comeFrom = question.getQuestionFrom();
			smileyParser = new SmileyParser(this);
			findViewById();
			initView();
			initData(false);
			initListener();
			if (question != null) {
				// An empty answer number leaves currentNumber at 0; otherwise it must parse as an
				// int. Both branches set the same hint.
				if (question.getAnswerNum().equals("")) {
					et_msg.setHint("说点什么吧");
				} else {
					currentNumber = Integer.parseInt(question.getAnswerNum());
					et_msg.setHint("说点什么吧");
				}
			}
		}


	}

	/**
	 * Two-step load: first all answer types into typeHashMap, then getQuestion, so getTypeName can
	 * resolve the course name once the page is built. The loading dialog shown here is not
	 * cancelled on success; the later requests' onFinished callbacks close it through
	 * afterLoadingData.
	 */
	private void huoQuQuestinoData(final String eventid) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("AccessToken", token);
			map.put("Uid", uid);
			JSONObject content = new JSONObject();
			// The request body is an empty JSON object.
			NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllRewardAnswerType", map, null, content.toString(), new NetConnectTools.CallBackListen() {

				@Override
				public void onSuccess(String result) {
					rewardanswertypelist = JsonUtil.getRewardAnswerType(result);
					// Each type id maps to its name; a repeated id keeps the last name.
					for (int i = 0; i < rewardanswertypelist.size(); i++) {
						typeHashMap.put(rewardanswertypelist.get(i).getQueId(), rewardanswertypelist.get(i).getQueName());
					}
					getQuestion(eventid);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					DialogManager.getInstance().cancelDialog();
					CommonTools.outputError(ex);
					CommonTools.showToast(DetailQuestionActivity.this, R.string.fail_to_request);
					canOpen = true;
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
	 * 获取问题内容
	 *
	 * @param eventid
	 */

	private void getQuestion(String eventid) {
		// 联网请求
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Loads the question by id from the message-centre path. A "FAIL" code replaces the
			// page with the deleted notice; otherwise the first question in the response goes
			// through the same setup as onCreate.
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("Uid", UserPreference.getInstance(this).getUid());
			map.put("Accesstoken", UserPreference.getInstance(this).getToken());
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", eventid);
				obj.put("time", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAskAllAnswerInfo", map, null, obj.toString(), new NetConnectTools.CallBackListen() {

				@Override
				public void onSuccess(String result) {
					try {
						if (result != null) {

							// findViewById() has not run on this path, so the top bar gets its own
							// back listener here, and only the main area, the input bar and the
							// deleted notice are looked up.
							if (new JSONObject(result).getString("code").equals("FAIL")) {

								new TopBarBuilder(findViewById(R.id.top_relative)).setTitle("详情").setLeftClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										finish();
									}
								});
								rl_main = (RelativeLayout) findViewById(R.id.rl_main);
								rl_main.setVisibility(View.GONE);
								rl_buttombg = (LinearLayout) findViewById(R.id.rl_buttombg);
								rl_buttombg.setVisibility(View.GONE);
								rl_all_delete = (RelativeLayout) findViewById(R.id.rl_all_delete);
								rl_all_delete.setVisibility(View.VISIBLE);


							} else {
								Gson gson = new Gson();
								QuestionData data = gson.fromJson(result, QuestionData.class);
								// Only the first entry of the response's data list is used.
								question = data.getData().get(0).getQuestion();

								state = question.getS_state();
								isljhd = question.getClickFlag();
								pics = question.getS_pic();
								comeFrom = question.getQuestionFrom();
								smileyParser = new SmileyParser(DetailQuestionActivity.this);
								findViewById();
								initView();
								// initData(true) so no second loading dialog is opened while the
								// first is still showing.
								initData(true);
								initListener();
								if (question != null) {
									if (question.getAnswerNum().equals("")) {
										et_msg.setHint("说点什么吧");
									} else {
										currentNumber = Integer.parseInt(question.getAnswerNum());
										et_msg.setHint("说点什么吧");
									}
								}
							}
						} else {
							CommonTools.showToast(DetailQuestionActivity.this, "没有最新的数据了");
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					CommonTools.showToast(DetailQuestionActivity.this, R.string.fail_to_request);
				}

				@Override
				public void onFinished() {
					// afterLoadingData skips the list when it was never bound, so this is also
					// fine on the "FAIL" path.
					afterLoadingData();
				}
			});
		} else {
			afterLoadingData();
			CommonTools.showToast(this, R.string.useless_network);
		}

	}

	private void initListener() {
		mListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the first page only when the list is at its top;
				// otherwise it just ends the refresh.
				if (mListView.getFirstVisiblePosition() == 0) {
					initData(true);
				} else {
					mListView.onRefreshComplete();
				}
			}
		});
		// Touching the mask hides the keyboard and both panels and leaves reply mode. Returning
		// false leaves the touch unconsumed.
		ll_zhezao.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
				isTwoReview = false;
				et_msg.setHint("说点什么吧");
				ll_zhezao.setVisibility(View.GONE);
				emoji_relative.setVisibility(View.GONE);
				more_linearLayout.setVisibility(View.GONE);

				return false;
			}
		});
		// The footer is inflated once and reused; afterLoadingData removes it after each page
		// load.
		footer = View.inflate(DetailQuestionActivity.this, R.layout.footer, null);
		mListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// No footer is added when paging has stopped or there is nothing loaded yet.
				if (canLoad && !dataList.isEmpty()) {
					mListView.addFooterView(footer);
				} else {
					mListView.onFootLoadingComplete();
				}
			}
		});
		mListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				// getMoreDataFromServer reads the last element of dataList, so the non-empty check
				// here is needed.
				if (canLoad && !dataList.isEmpty()) {
					getMoreDataFromServer();
				} else {
					mListView.onFootLoadingComplete();
				}
			}
		});
		if (isljhd != null && isljhd.equals("ljqd")) {
			et_msg.setFocusable(true);
			et_msg.setFocusableInTouchMode(true);
			et_msg.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) et_msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_msg, 0);
		}

		// Emoji input is filtered and text is capped at 500 characters, matching the limit given
		// to the expression panel in initView.
		et_msg.setFilters(new InputFilter[]{new EmojiFilter(this), new InputFilter.LengthFilter(500)});

		et_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceFlag = true;
				more_linearLayout.setVisibility(View.GONE);
				emoji_relative.setVisibility(View.GONE);
			}
		});
		et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceFlag = true;
				more_linearLayout.setVisibility(View.GONE);
				emoji_relative.setVisibility(View.GONE);

			}
		});
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The warning shows at 500, the cap set by the LengthFilter, so it appears once
				// the field is full.
				if (s.length() >= 500) {
					CommonTools.showToast(DetailQuestionActivity.this, "字数已满500");
				}
				try {
					// The send button is enabled only while the field holds at least one
					// character.
					if (et_msg.getText().toString().length() >= 1) {
						btn_send.setEnabled(true);
						btn_send.setBackgroundResource(R.drawable.selector_sendmsg);
					} else {
						btn_send.setBackgroundResource(R.drawable.sendmsg_style);
						btn_send.setEnabled(false);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Requests the first page (start 0, limit 10, empty time) for questionid and replaces the list
	 * through parseData(false).
	 */
	private void getLastedDataFromServer() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("Uid", UserPreference.getInstance(this).getUid());
			map.put("Accesstoken", UserPreference.getInstance(this).getToken());
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", questionid);
				obj.put("time", "");
				obj.put("start", 0);
				obj.put("limit", 10);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllOtherAnswerInfo", map, null, obj.toString(), new NetConnectTools.CallBackListen() {

				@Override
				public void onSuccess(String result) {
					try {
						if (result != null) {
							parseData(result, false);
						} else {
							CommonTools.showToast(DetailQuestionActivity.this, "没有最新的数据了");
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					CommonTools.showToast(DetailQuestionActivity.this, R.string.fail_to_request);
				}

				@Override
				public void onFinished() {
					afterLoadingData();
				}
			});
		} else {
			afterLoadingData();
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/**
	 * 获取更多的数据  分页获取
	 */
	private void getMoreDataFromServer() {
		// Appends the next page through parseData(true); onFinished removes the footer through
		// afterLoadingData.
		if (NetworkUtils.isNetworkAvailable(this)) {
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("Uid", uid);
			map.put("Accesstoken", token);
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", questionid);
				// Paging is keyed on the creation time of the last loaded answer, and start stays
				// 0. This assumes dataList is not empty; addFoot and onFootLoading proceed only
				// when canLoad is set and dataList has items.
				obj.put("time", dataList.get(dataList.size() - 1).getS_create_time());
				obj.put("start", 0);
				obj.put("limit", 10);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllOtherAnswerInfo", map, null, obj.toString(), new NetConnectTools.CallBackListen() {

				@Override
				public void onSuccess(String result) {
					if (result != null) {
						try {
							parseData(result, true);
						} catch (Exception e) {

						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					CommonTools.outputError(ex);
					CommonTools.showToast(DetailQuestionActivity.this, R.string.fail_to_request);
				}

				@Override
				public void onFinished() {
					afterLoadingData();
				}
			});
		} else {
			afterLoadingData();
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/**
	 * Loads the first page and replaces dataList. Only isRefrish == false opens a loading dialog;
	 * callers that already show one or use pull-to-refresh pass true.
	 */
	private void initData(boolean isRefrish) {
		if (!isRefrish) {
			DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
		}
		// 联网请求
		if (NetworkUtils.isNetworkAvailable(this)) {
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("Uid", uid);
			map.put("Accesstoken", token);
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", questionid);
				obj.put("time", "");
				obj.put("start", 0);
				obj.put("limit", 10);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllOtherAnswerInfo", map, null, obj.toString(), new NetConnectTools.CallBackListen() {

				@Override
				public void onSuccess(String result) {
					// The dialog is cancelled here and again in onFinished; cancelling twice is
					// harmless for the flow.
					DialogManager.getInstance().cancelDialog();
					try {
						parseData(result, false);
						// Runs after parseData because the badge choice looks through the freshly
						// loaded answers.
						dealWithSolveImg();
					} catch (Exception e) {

					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					CommonTools.outputError(ex);
					CommonTools.showToast(DetailQuestionActivity.this, R.string.fail_to_request);
				}

				@Override
				public void onFinished() {
					afterLoadingData();
				}
			});
		} else {
			afterLoadingData();
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/**
	 * 处理已解决可能错误的问题
	 */
	private void dealWithSolveImg() {
		// State 1 on the question marks it solved. Coming from "MyQuestion" always shows the plain
		// solved image. Otherwise the accepted image shows when any answer by the current user has
		// state 0, the value update() gives an accepted answer; for example a solved question
		// whose accepted answer is the user's own gets the accepted image.
		if (comeFrom != null && comeFrom.equals("MyQuestion")) {
			if (question.getS_state() == 1) {
				img_solve.setVisibility(View.VISIBLE);
				img_solve.setBackgroundResource(R.mipmap.solved);
			} else {
				img_solve.setVisibility(View.INVISIBLE);
			}
		} else {
			if (question.getS_state() == 1) {
				img_solve.setVisibility(View.VISIBLE);
				boolean flag = false;
				for (NewAllAnswerData.AnswerData.AnswersBean answer : dataList) {
					if (answer.getS_creator().equals(UserPreference.getInstance(this).getUid()) && answer.getS_state() == 0) {
						flag = true;
					}
				}

				if (flag) {
					img_solve.setBackgroundResource(R.mipmap.queaccept);
				} else {
					img_solve.setBackgroundResource(R.mipmap.solved);
				}
			} else {
				img_solve.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Ends pull-to-refresh, removes the footer only while a footer load is running, and closes any
	 * loading dialog; it can run before the list exists.
	 */
	private void afterLoadingData() {
		if (null != mListView) {
			mListView.onRefreshComplete();
			if (mListView.isFootLoading) {
				mListView.removeFooterView(footer);
				mListView.onFootLoadingComplete();
			}
		}
		DialogManager.getInstance().cancelDialog();
	}

	/**
	 * 解析数据  加载更多或者加载新数据
	 *
	 * @param result
	 * @param isMore true 加载更多  否则加载新数据
	 */
	private void parseData(String result, boolean isMore) {

		// A null response leaves data null, and the count read at the end then throws, so callers
		// wrap this in try.
		Gson gson = new Gson();
		data = gson.fromJson(result, NewAllAnswerData.class);
		if (!isMore) {
			if (null != data) {
				ArrayList<NewAllAnswerData.AnswerData.AnswersBean> list = data.getData().getAllAnswersList();
				if (list != null && !list.isEmpty()) {
					// Replaces the list; a full page keeps paging on, e.g. 10 items sets canLoad
					// true and 7 sets it false.
					length = list.size();
					canLoad = length >= 10;
					dataList.clear();
					tv_nodata.setVisibility(View.GONE);
					dataList.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					// An empty first page clears the list and shows the no-data text, with a
					// different message when the current user asked the question; canLoad keeps
					// its old value, but footer paging still stops because dataList is empty.
					dataList.clear();
					if (dataList.isEmpty()) {
						tv_nodata.setVisibility(View.VISIBLE);
						if (question.getS_creator().equals(uid)) {
							tv_nodata.setText("还没有人回答呢，敬请期待哦！");
						}
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				if (dataList.isEmpty()) {

				} else {

				}
			}

		} else {
			if (null != data) {
				ArrayList<NewAllAnswerData.AnswerData.AnswersBean> ques = data.getData().getAllAnswersList();
				if (ques != null && !ques.isEmpty()) {

					// A short page ends paging, e.g. 4 items sets canLoad false; a full 10 keeps
					// it true.
					length = ques.size();
					if (length < 10) {
						canLoad = false;
					} else {
						canLoad = true;
					}
					dataList.addAll(ques);
					adapter.notifyDataSetChanged();
				} else {
					canLoad = false;
				}
			} else {
				canLoad = false;
			}
		}
		// The header count is taken from the server only when it sends a non-empty value;
		// otherwise the previous count stays.
		if (!CommonTools.isEmpty(data.getData().getAllAnswersNum())) {
			currnetTotalNumber = data.getData().getAllAnswersNum();
			tv_number.setText(currnetTotalNumber);
		}
	}

	@Override
	protected void findViewById() {
		// Back from the top bar returns at most the first three answers (indexes 0 to 2) with the
		// total, the user's answer number and the solved state, under result code 100.
		new TopBarBuilder(findViewById(R.id.top_relative)).setTitle("详情").setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hasChange) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					ArrayList<NewAllAnswerData.AnswerData.AnswersBean> justThreedata = new ArrayList<NewAllAnswerData.AnswerData.AnswersBean>();
					for (int i = 0; i < dataList.size(); i++) {
						if (i <= 2) {
							justThreedata.add(dataList.get(i));
						}
					}
					bundle.putSerializable("commonlist", justThreedata);
					intent.putExtras(bundle);
					intent.putExtra("totalnumber", currnetTotalNumber);
					intent.putExtra("myanswernumber", currentNumber);
					intent.putExtra("state", state);
					setResult(100, intent);
				}
				finish();
			}
		});
		rl_buttombg = (LinearLayout) findViewById(R.id.rl_buttombg);
		resizeLayout = (ResizeLayout) findViewById(R.id.rl_all);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height (usually the keyboard opening) reports SMALLER, anything else
				// BIGGER; the handler acts on arg1.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = mHandler.obtainMessage();
				msg.what = SMALLER;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		emoji_relative = (ExpressionView) findViewById(R.id.emoji_relative);
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		ll_zhezao = (LinearLayout) findViewById(R.id.ll_zhezao);
		// The header holds the question itself; it is added to the list at the end of this method,
		// before initView calls setAdapter, the order older ListView versions require.
		headView = View.inflate(this, R.layout.layout_ask_detail_heard, null);
		imageView16 = (ImageView) headView.findViewById(R.id.imageView16);
		tv_point = (TextView) headView.findViewById(R.id.tv_point);
		mListView = (CustomListView) findViewById(R.id.lv_main);
		userIcon = (RectImageView) headView.findViewById(R.id.image_heard);
		username = (TextView) headView.findViewById(R.id.topic_name_title);
		// point and tv_point are bound to the same view, so text set through one is hidden through
		// the other.
		point = (TextView) headView.findViewById(R.id.tv_point);
		tv_number = (TextView) headView.findViewById(R.id.tv_number);
		time = (TextView) headView.findViewById(R.id.topic_time_title);
		content = (TextView) headView.findViewById(R.id.desc_title_two);
		tv_course = (TextView) headView.findViewById(R.id.tv_course);
		img_solve = (ImageView) headView.findViewById(R.id.img_solve);
		ll_show_pic = (LinearLayout) findViewById(R.id.ll_show_pic);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		ll_addPic1 = (LinearLayout) headView.findViewById(R.id.ll_addPic1);
		one_oneimg = (ImageView) headView.findViewById(R.id.one_oneimg);
		ll_addPic2 = (LinearLayout) headView.findViewById(R.id.ll_addPic2);
		two_oneimg = (ImageView) headView.findViewById(R.id.two_oneimg);
		two_twoimg = (ImageView) headView.findViewById(R.id.two_twoimg);
		ll_addPic3 = (LinearLayout) headView.findViewById(R.id.ll_addPic3);
		three_oneimg = (ImageView) headView.findViewById(R.id.three_oneimg);
		three_twoimg = (ImageView) headView.findViewById(R.id.three_twoimg);
		three_threeimg = (ImageView) headView.findViewById(R.id.three_threeimg);
		one_oneimg.setOnClickListener(this);
		two_oneimg.setOnClickListener(this);
		two_twoimg.setOnClickListener(this);
		three_oneimg.setOnClickListener(this);
		three_twoimg.setOnClickListener(this);
		three_threeimg.setOnClickListener(this);

		et_msg = (EditText) findViewById(R.id.msg_text_content);
		more_linearLayout = (LinearLayout) findViewById(R.id.more_linearLayout);
		btn_send = (Button) findViewById(R.id.btn_msg_send);
		// Disabled until the text watcher sees at least one character.
		btn_send.setEnabled(false);
		btn_send.setOnClickListener(this);
		msg_face_btn = (Button) findViewById(R.id.msg_face_btn);
		msg_face_btn.setOnClickListener(this);
		smile_btn = (Button) findViewById(R.id.smile_btn);
		smile_btn.setOnClickListener(this);
		pic_btn = (Button) findViewById(R.id.pic_btn);
		pic_btn.setOnClickListener(this);

		// Tapping the asker's avatar opens the profile for a friend and the add-friend screen
		// otherwise; on one's own question it only shows a toast.
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!question.getS_creator().equals(uid)) {
					boolean isfriend = FriendshipInfo.getInstance().isFriend(question.getS_creator());
					if (isfriend) {
						//进入好友中心 展示好友信息
						Intent intent = new Intent(DetailQuestionActivity.this, ProfileActivity.class);
						intent.putExtra("identify", question.getS_creator());
						startActivity(intent);
					} else {
						//添加好友
						Intent person = new Intent(DetailQuestionActivity.this, AddFriendActivity.class);
						person.putExtra("id", question.getS_creator());
						startActivity(person);
					}
				} else {
					CommonTools.showToast(DetailQuestionActivity.this, "亲，这是您自己哦");
				}

			}
		});
		view = View.inflate(this, R.layout.detailansweritem, null);
		mListView.addHeaderView(headView);
	}


	@Override
	protected void initView() {
		// A solved question (state 1) hides the reward icon and points.
		if (state == 1) {
			imageView16.setVisibility(View.GONE);
			tv_point.setVisibility(View.GONE);
		} else {
			imageView16.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.VISIBLE);
		}

		questionid = question.getP_id();
		// Image paths in the question are relative and are joined to Global.baseURL.
		LoadingImgUtil.loadimg(Global.baseURL + question.getUserImg(), userIcon, null, true);
		username.setText(question.getUserName());
		point.setText("" + question.getS_point());
		if (!CommonTools.isEmpty(question.getS_create_time())) {
			// Keeps characters 5 to 15 of the creation time, so the string must be at least 16
			// characters long.
			time.setText("" + question.getS_create_time().substring(5, 16));
		}

		content.setText(smileyParser.replace(CommonTools.replaceEnter(question.getS_content()), content));
		tv_number.setText("" + question.getTotleCommentNum());
		// The total is kept as a string and parsed again whenever an answer is added or removed.
		currnetTotalNumber = question.getTotleCommentNum();

		tv_course.setText(getTypeName(question.getS_queType()));

		emoji_relative.initEmojiView(this, et_msg, 500);
		et_msg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				more_linearLayout.setVisibility(View.GONE);
				emoji_relative.setVisibility(View.GONE);
				faceFlag = true;
				return false;
			}
		});
		// On ACTION_DOWN, if a panel is open or faceFlag is false, the panels close and the
		// keyboard opens. isShow is reset on every touch so the mask hides when the window grows
		// back. Returning false lets the EditText still handle the touch.
		et_msg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (more_linearLayout.getVisibility() != View.GONE || emoji_relative.getVisibility() != View.GONE || !faceFlag) {
						more_linearLayout.setVisibility(View.GONE);
						emoji_relative.setVisibility(View.GONE);
						faceFlag = true;
						CommonTools.showInput(et_msg);
					}

				}

				isShow = false;
				return false;
			}
		});

		// 解析有图片无图片
		if (CommonTools.isEmpty(question.getS_pic())) {
			ll_addPic1.setVisibility(View.GONE);
			ll_addPic2.setVisibility(View.GONE);
			ll_addPic3.setVisibility(View.GONE);
		} else {
			// Pictures are ";"-separated relative paths, each joined to baseURL. Two or three
			// pictures get cells whose height is screen width / 2 or / 3; on a 1080-pixel screen
			// that is 540 or 360.
			final String[] picurls = question.getS_pic().split(";");
			for (int i = 0; i < picurls.length; i++) {
				picurls[i] = Global.baseURL + picurls[i];
			}
			if (picurls.length == 1) {
				ll_addPic1.setVisibility(View.VISIBLE);
				ll_addPic2.setVisibility(View.GONE);
				ll_addPic3.setVisibility(View.GONE);
				LoadingImgUtil.displayLongImageSize(picurls[0], one_oneimg, null);

			}
			if (picurls.length == 2) {
				ll_addPic1.setVisibility(View.GONE);
				ll_addPic2.setVisibility(View.VISIBLE);
				ll_addPic3.setVisibility(View.GONE);

				two_oneimg.getLayoutParams().height = CommonTools.getScreenWidth(this) / 2;
				two_twoimg.getLayoutParams().height = CommonTools.getScreenWidth(this) / 2;
				LoadingImgUtil.loadimg(picurls[0], two_oneimg, null, false);
				LoadingImgUtil.loadimg(picurls[1], two_twoimg, null, false);
			}
			if (picurls.length == 3) {
				ll_addPic1.setVisibility(View.GONE);
				ll_addPic2.setVisibility(View.GONE);
				ll_addPic3.setVisibility(View.VISIBLE);
				three_oneimg.getLayoutParams().height = CommonTools.getScreenWidth(this) / 3;
				three_twoimg.getLayoutParams().height = CommonTools.getScreenWidth(this) / 3;
				three_threeimg.getLayoutParams().height = CommonTools.getScreenWidth(this) / 3;
				LoadingImgUtil.loadimg(picurls[0], three_oneimg, null, false);
				LoadingImgUtil.loadimg(picurls[1], three_twoimg, null, false);
				LoadingImgUtil.loadimg(picurls[2], three_threeimg, null, false);
			}
		}


		// The adapter shares dataList and reports accept, delete and reply actions back through
		// this activity's listener methods.
		adapter = new DetailAnswerAdapter(this, dataList, this, question.getS_creator(), question.getS_state(), question);
		mListView.setAdapter(adapter);
		photoAdapter = new PhotoAdapter();
		gv_photo.setAdapter(photoAdapter);
	}

	/**
	 * 获取课程的名字
	 *
	 * @param id
	 * @return
	 */

	private String getTypeName(String id) {
		// An id missing from the map gives null rather than the default name.
		String name;
		// The "from" extra selects this class's map, filled by huoQuQuestinoData; without it the
		// map kept by AskAndAnswerActivity is used.
		if (getIntent().getStringExtra("from") != null) {
			name = "难题求解";
			if (typeHashMap != null && !TextUtils.isEmpty(id)) {
				name = typeHashMap.get(id);
			}
		} else {
			name = "难题求解";
			if (AskAndAnswerActivity.typeHashMap != null && !TextUtils.isEmpty(id)) {
				name = AskAndAnswerActivity.typeHashMap.get(id);
			}
		}
		return name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_msg_send:
				// Both branches apply the same checks: empty trimmed text is refused, and text
				// made only of known smiley tokens is refused, so a picture answer still needs
				// real text.
				if (ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir").size() > 0) {
					if (CommonTools.isEmpty(et_msg.getText().toString().trim())) {
						CommonTools.showToast(this, "请输入正确的文字");
						return;
					}
					if (isNotAllExpress(et_msg.getText().toString().trim())) {
						sendComment();
					} else {
						CommonTools.showToast(this, "来点文字回答吧");
					}
				} else {
					if (CommonTools.isEmpty(et_msg.getText().toString().trim())) {
						CommonTools.showToast(this, "请输入正确的文字");
						return;
					}
					if (isNotAllExpress(et_msg.getText().toString().trim())) {
						sendComment();
					} else {
						CommonTools.showToast(this, "来点文字回答吧");
					}

				}
				break;
			case R.id.msg_face_btn:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus() must not be null here, or getWindowToken throws.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				isShow = !isShow;
				// faceFlag true means the text/keyboard mode is active; pressing then opens the
				// more panel and clears it, while a second press closes the panel and the mask and
				// sets it back.
				if (faceFlag || more_linearLayout.getVisibility() == View.GONE) {
					more_linearLayout.setVisibility(View.VISIBLE);
					emoji_relative.setVisibility(View.GONE);
					faceFlag = false;
				} else {
					more_linearLayout.setVisibility(View.GONE);
					ll_zhezao.setVisibility(View.GONE);
					emoji_relative.setVisibility(View.GONE);
					faceFlag = true;
				}
				// The mask is shown whenever the more panel ends up visible, so touching outside
				// closes it.
				if (more_linearLayout.getVisibility() == View.VISIBLE) {
					ll_zhezao.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.smile_btn:
				more_linearLayout.setVisibility(View.GONE);
				emoji_relative.setVisibility(View.VISIBLE);
				break;
			case R.id.pic_btn:
				// callAlbum runs here only when checkPermission returns false; request code 30 is
				// the one onRequestPermissionsResult matches.
				if (!CommonTools.checkPermission(this, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 30)){
					callAlbum();
				}
				break;
			case R.id.three_oneimg:
				// "ID" is the index of the tapped picture within pics, read by ClazzPhotoActivity.
				bundle.putInt("ID", 0);
				bundle.putString("pics", pics);
				CommonTools.startActivity(this, ClazzPhotoActivity.class, bundle);
				break;
			case R.id.three_twoimg:
				bundle.putInt("ID", 1);
				bundle.putString("pics", pics);
				CommonTools.startActivity(this, ClazzPhotoActivity.class, bundle);
				break;
			case R.id.three_threeimg:
				bundle.putInt("ID", 2);
				bundle.putString("pics", pics);
				CommonTools.startActivity(this, ClazzPhotoActivity.class, bundle);
				break;
			case R.id.two_oneimg:
				bundle.putInt("ID", 0);
				bundle.putString("pics", pics);
				CommonTools.startActivity(this, ClazzPhotoActivity.class, bundle);
				break;
			case R.id.two_twoimg:
				bundle.putInt("ID", 1);
				bundle.putString("pics", pics);
				CommonTools.startActivity(this, ClazzPhotoActivity.class, bundle);
				break;
			case R.id.one_oneimg:
				bundle.putInt("ID", 0);
				bundle.putString("pics", pics);
				CommonTools.startActivity(this, ClazzPhotoActivity.class, bundle);
				break;
		}
	}

	private void callAlbum() {
		//最多只能选择4张
		final ArrayList<String> drr = ImagePreference.getInstance(getApplicationContext()).getImagesList("drr");
		if (drr.size() < 4) {
			PhotoPicker.builder().setPhotoCount(4, getApplicationContext()).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).setSelected(drr).start(DetailQuestionActivity.this);
		} else {
			CommonTools.showToast(getApplicationContext(), "你最多可以选择4张图片");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// An empty grantResults throws at index 0 and is caught by the outer catch.
			if (requestCode == 30) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
					callAlbum();
				}else {
					CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_external_storage), "知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CustomSureDialog.getInstance().cancelAlertDialog();
						}
					}).show();
				}
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the uploaded picture address for the "pic" field; recreated on each send.
	 */
	private StringBuffer stringBuffer;

	private void sendComment() {
		DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
		stringBuffer = new StringBuffer();
		final ArrayList<String> uploadDir = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
		// Queued pictures in "uploadDir" send the answer through uploadPic instead; the dialog
		// opened above is closed by that path's callbacks.
		if (uploadDir.size() > 0) {
			uploadPic(uploadDir);
		} else {
			// 联网请求
			if (NetworkUtils.isNetworkAvailable(this)) {
				ArrayMap<String, String> map = new ArrayMap<String, String>();
				map.put("Uid", uid);
				map.put("Accesstoken", token);
				JSONObject obj = new JSONObject();
				String url;
				// Reply mode posts to "v1/reversion" with the target user and parent answer ids; a
				// normal answer posts to "v1/submitAnswer".
				if (isTwoReview) {
					url = Global.BoBoApi + "v1/reversion";
				} else {
					url = Global.BoBoApi + "v1/submitAnswer";
				}
				try {
					if (isTwoReview) {
						obj.put("targetUserId", targetUserId);
						obj.put("parentAnswerId", parentAnswerId);
					}

					obj.put("qid", questionid);
					obj.put("content", et_msg.getText().toString());
					obj.put("pic", "");
					obj.put("state", "1");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {

					@Override
					public void onSuccess(String result) {
						// When the screen was not opened from a known origin, a broadcast after
						// 200 ms tells the answer list elsewhere to reload.
						if (comeFrom == null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.setAction("MyAnswerFragmentUpdateData");
									sendBroadcast(intent);
								}
							}, 200);
						}
						DialogManager.getInstance().cancelDialog();
						hasChange = true;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							String errorMessage = jsonObject.getString("errorMsg");
							if (code.equals("SUCCESS")) {

								InputMethodManager imm = (InputMethodManager) DetailQuestionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(DetailQuestionActivity.this.getCurrentFocus().getWindowToken(), 0);
								// The server answers with "id;time"; data[0] becomes the new
								// answer id and data[1] its creation time.
								String[] data = jsonObject.getString("data").split(";");
								final String pid = data[0];
								final String time = data[1];

								NewAllAnswerData.AnswerData.AnswersBean newanswer = new NewAllAnswerData.AnswerData.AnswersBean();
								newanswer.setF_question_id(questionid);
								newanswer.setP_id(pid);
								newanswer.setS_content(et_msg.getText().toString());
								newanswer.setS_create_time(time);
								newanswer.setS_creator(uid);
								newanswer.setS_pic("");
								// The locally built answer gets state 3 and is shown without
								// reloading the list.
								newanswer.setS_state(3);
								newanswer.setUserName(UserPreference.getInstance(DetailQuestionActivity.this).getUserName());
								newanswer.setUserImg(UserPreference.getInstance(DetailQuestionActivity.this).getAvatar());
								newanswer.setF_target_user_id(targetUserId);
								newanswer.setF_target_user_name(currentUserName);

								// On a solved question the accepted answer sits at index 0 (see
								// update()), so the new answer goes below it at index 1; otherwise
								// it goes first.
								if (state == 1) {
									dataList.add(1, newanswer);
								} else {
									dataList.add(0, newanswer);
								}

								// The count string is parsed and rewritten, e.g. "5" becomes "6".
								int currentnumber = Integer.valueOf(currnetTotalNumber) + 1;
								currnetTotalNumber = String.valueOf(currentnumber);
								tv_number.setText(currnetTotalNumber);
								tv_nodata.setVisibility(View.GONE);
								emoji_relative.setVisibility(View.GONE);
								et_msg.setText("");
								ll_show_pic.setVisibility(View.GONE);
								more_linearLayout.setVisibility(View.GONE);
								ll_zhezao.setVisibility(View.GONE);
								isShow = false;
								ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
								choosedPic.clear();
								btn_send.setBackgroundResource(R.drawable.sendmsg_style);
								btn_send.setEnabled(false);
								targetUserId = "";
								parentAnswerId = "";
								currentUserName = "";
								adapter.notifyDataSetChanged();
							} else {
								showToast(errorMessage);
							}
							// Reply mode is cleared after every response, whether or not the post
							// succeeded.
							isTwoReview = false;
							et_msg.setHint("说点什么吧");
							targetUserId = "";
							parentAnswerId = "";
							currentUserName = "";
						} catch (Exception e) {
							CommonTools.outputError(e);
							isTwoReview = false;
							et_msg.setHint("说点什么吧");
							targetUserId = "";
							parentAnswerId = "";
							currentUserName = "";
						}

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						DialogManager.getInstance().cancelDialog();
						if (ex instanceof HttpException) {
							HttpException httpEx = (HttpException) ex;
							String errorResult = httpEx.getResult();
							try {
								JSONObject obj = new JSONObject(errorResult);
								if (null != obj) {
									JSONObject error = obj.getJSONObject("error");
									if (null != error) {
										// The error key "answer.error" means the question is
										// already solved: the input area is hidden and the first
										// page is reloaded with a dialog.
										if (error.getString("key").equals("answer.error")) {
											CommonTools.showToast(DetailQuestionActivity.this, "问题已解决");
											ll_show_pic.setVisibility(View.GONE);
											more_linearLayout.setVisibility(View.GONE);
											ll_zhezao.setVisibility(View.GONE);
											rl_comment.setVisibility(View.GONE);
											initData(false);
										} else {
											CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
										}
									} else {
										CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
									}
								} else {
									CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
						}
						CommonTools.outputError(ex);
					}

					@Override
					public void onFinished() {
						afterLoadingData();
					}
				});
			} else {
				afterLoadingData();
				CommonTools.showToast(this, R.string.useless_network);
			}
		}
	}

	/**
	 * 带图片的回答：先上传图片，再把图片地址（以 ";" 隔开）随回答一起发出，成功后重新取回答列表
	 */
	private void uploadPic(ArrayList<String> uploadDir) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			afterLoadingData();
			CommonTools.showToast(this, R.string.useless_network);
			return;
		}
		ArrayMap<String, String> header = new ArrayMap<String, String>();
		header.put("Uid", uid);
		header.put("AccessToken", token);
		// The upload result gives the stored picture address, which then goes into the same submit
		// request as sendComment. On success the list is reloaded with initData(true) instead of
		// inserting the answer locally.
		NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, uploadDir, new NetConnectTools.CallBackListen() {
			@Override
			public void onSuccess(String result) {
				stringBuffer.append(JsonUtil.getFileUrlBig(result));
				ArrayMap<String, String> map = new ArrayMap<String, String>();
				map.put("Uid", uid);
				map.put("Accesstoken", token);
				JSONObject obj = new JSONObject();
				try {
					if (isTwoReview) {
						obj.put("targetUserId", targetUserId);
						obj.put("parentAnswerId", parentAnswerId);
					}
					obj.put("qid", questionid);
					obj.put("content", et_msg.getText().toString());
					obj.put("pic", stringBuffer.toString());
					obj.put("state", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = Global.BoBoApi + (isTwoReview ? "v1/reversion" : "v1/submitAnswer");
				NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
					@Override
					public void onSuccess(String result) {
						hasChange = true;
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("code").equals("SUCCESS")) {
								et_msg.setText("");
								ll_show_pic.setVisibility(View.GONE);
								more_linearLayout.setVisibility(View.GONE);
								ll_zhezao.setVisibility(View.GONE);
								isShow = false;
								ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
								choosedPic.clear();
								photoAdapter.notifyDataSetChanged();
								btn_send.setBackgroundResource(R.drawable.sendmsg_style);
								btn_send.setEnabled(false);
								initData(true);
							} else {
								showToast(jsonObject.getString("errorMsg"));
							}
						} catch (Exception e) {
							CommonTools.outputError(e);
						}
						isTwoReview = false;
						et_msg.setHint("说点什么吧");
						targetUserId = "";
						parentAnswerId = "";
						currentUserName = "";
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						CommonTools.outputError(ex);
						CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
					}

					@Override
					public void onFinished() {
						afterLoadingData();
					}
				});
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// An upload failure ends here; the answer itself is not posted.
				afterLoadingData();
				CommonTools.outputError(ex);
				CommonTools.showToast(getApplicationContext(), "图片上传失败，请重试");
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void acceptAnswer(Button v, int position) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back returns the same result as the top bar's back button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasChange) {
				if (hasChange) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					ArrayList<NewAllAnswerData.AnswerData.AnswersBean> justThreedata = new ArrayList<NewAllAnswerData.AnswerData.AnswersBean>();
					for (int i = 0; i < dataList.size(); i++) {
						if (i <= 2) {
							justThreedata.add(dataList.get(i));
						}
					}
					bundle.putSerializable("commonlist", justThreedata);
					intent.putExtras(bundle);
					intent.putExtra("totalnumber", currnetTotalNumber);
					intent.putExtra("myanswernumber", currentNumber);
					intent.putExtra("state", state);
					setResult(100, intent);
				}
				finish();
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-level analytics start here and end in onPause under the same page name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo picker answers under its request code. The chosen paths
		// are read from the "drr" store, not from the result intent.
		if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
			choosedPic = ImagePreference.getInstance(getApplicationContext()).getImagesList("drr");
			//gridview上显示图片
			if (choosedPic.size() > 0) {
				// The picture strip shows only while at least one picture is chosen.
				ll_show_pic.setVisibility(View.VISIBLE);
			} else {
				ll_show_pic.setVisibility(View.GONE);
			}
			photoAdapter.notifyDataSetChanged();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every stored image list and deletes the picker's files, so chosen pictures do not
		// carry over to the next screen.
		ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
		BimpUtils.deleteFile(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

	}

	/**
	 * Grid of chosen pictures plus one trailing "add" cell, so the count is chosen + 1. With 4
	 * chosen the count is 5 and the trailing cell is hidden, matching the four-picture limit in
	 * callAlbum.
	 */
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return choosedPic.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return choosedPic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewWrepper viewWrepper;
			if (convertView == null) {
				viewWrepper = new ViewWrepper();
				convertView = LayoutInflater.from(DetailQuestionActivity.this).inflate(R.layout.photo_gridview_item, null);
				viewWrepper.iv_avatar = (RectImageView) convertView.findViewById(R.id.iv_avatar);
				viewWrepper.badge_delete = (ImageView) convertView.findViewById(R.id.badge_delete1);
				viewWrepper.iv_avatar_show = (RectImageView) convertView.findViewById(R.id.iv_avatar_show);
				convertView.setTag(viewWrepper);
			} else {
				viewWrepper = (ViewWrepper) convertView.getTag();
			}

			// The last position is always the add cell; its delete badge is hidden.
			if (position == getCount() - 1) {
				if (getCount() == 5) {
					viewWrepper.badge_delete.setVisibility(View.GONE);
					viewWrepper.iv_avatar.setVisibility(View.GONE);
					viewWrepper.iv_avatar_show.setVisibility(View.GONE);
				} else {
					viewWrepper.badge_delete.setVisibility(View.GONE);
					viewWrepper.iv_avatar_show.setImageResource(R.drawable.add_image_selector);
					viewWrepper.iv_avatar_show.setVisibility(View.VISIBLE);
				}
			} else {
				viewWrepper.badge_delete.setVisibility(View.VISIBLE);
				viewWrepper.iv_avatar.setVisibility(View.VISIBLE);
				viewWrepper.iv_avatar_show.setVisibility(View.GONE);

				// Thumbnails load from the "drr" list at 50 x 50; a position beyond it shows the
				// add image instead.
				final ArrayList<String> drr = ImagePreference.getInstance(getApplicationContext()).getImagesList("drr");
				if (drr.size() > 0 && position < choosedPic.size()) {
					LoadingImgUtil.loadingLocalImage(drr.get(position), new ImageSize(50, 50), viewWrepper.iv_avatar);
				} else {
					viewWrepper.badge_delete.setVisibility(View.GONE);
					viewWrepper.iv_avatar_show.setImageResource(R.drawable.add_image_selector);
					viewWrepper.iv_avatar_show.setVisibility(View.VISIBLE);
				}
			}

			viewWrepper.iv_avatar_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == getCount() - 1) {// 跳转至选择图片
						if (!CommonTools.checkPermission(DetailQuestionActivity.this, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 30)){
							callAlbum();
						}
					}
				}
			});

			viewWrepper.badge_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < choosedPic.size()) {
						choosedPic.remove(position);
					}
					// The same index is removed from "drr", "uploadDir" and "cacheDir" so the
					// three lists stay aligned with choosedPic.
					ImagePreference.getInstance(getApplicationContext()).removeOnePath("drr", position);
					ImagePreference.getInstance(getApplicationContext()).removeOnePath("uploadDir", position);
					ImagePreference.getInstance(getApplicationContext()).removeOnePath("cacheDir", position);
					// The strip hides and sending is disabled only when no picture and no text
					// remain.
					if (choosedPic.size() == 0 && et_msg.getText().toString().length() <= 0) {
						ll_show_pic.setVisibility(View.GONE);
						btn_send.setBackgroundResource(R.drawable.sendmsg_style);
						btn_send.setEnabled(false);
					} else {
						ll_show_pic.setVisibility(View.VISIBLE);
						btn_send.setBackgroundResource(R.drawable.selector_sendmsg);
						btn_send.setEnabled(true);
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewWrepper {
			public ImageView badge_delete;
			public RectImageView iv_avatar;
			public RectImageView iv_avatar_show;
		}

	}

	/**
	 * Total answer count as a string; increments and decrements parse it with Integer.valueOf.
	 */
	String currnetTotalNumber = "0";
	private List<RewardAnswerType> rewardanswertypelist = new ArrayList<>();//课程类型集合
	/**
	 * 1 marks the question solved; returned to the caller as "state".
	 */
	int state = 0;

	@Override
	public void update(final NewAllAnswerData.AnswerData.AnswersBean item) {
		hasChange = true;
		img_solve.setVisibility(View.VISIBLE);
		img_solve.setBackgroundResource(R.mipmap.queaccept);
		question.setS_state(1);
		state = 1;
		adapter.setmState(1);
		item.setS_state(0);
		dataList.remove(item);
		dataList.add(0, item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void justUpdate(NewAllAnswerData.AnswerData.AnswersBean item) {
		hasChange = true;
		if (item != null) {
			dataList.remove(item);
		}
		adapter.notifyDataSetChanged();
		int currentnumber = Integer.valueOf(currnetTotalNumber) - 1;
		currnetTotalNumber = String.valueOf(currentnumber);
		tv_number.setText(currnetTotalNumber);
	}

	@Override
	public void refreshUpdate(String itemcreater) {
		img_solve.setVisibility(View.VISIBLE);
		if (itemcreater.equals(uid)) {
			img_solve.setBackgroundResource(R.mipmap.queaccept);
		} else {
			img_solve.setBackgroundResource(R.mipmap.solved);
		}
		question.setS_state(1);
		state = 1;
		adapter.setmState(1);
		if (state == 1) {
			imageView16.setVisibility(View.GONE);
			tv_point.setVisibility(View.GONE);
		} else {
			imageView16.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.VISIBLE);
		}
	}


	//二次点评的变量
	boolean isTwoReview = false;//切换是否为 二次点评模式
	/**
	 * Reply-mode data, filled by clickOneItem and cleared after each send or when the mask is
	 * touched.
	 */
	String targetUserId = "";
	String parentAnswerId = "";
	String currentUserName = "";

	@Override
	public void clickOneItem(NewAllAnswerData.AnswerData.AnswersBean item) {
		if (item.getS_creator().equals(uid)) {
			showToast("不能回复自己");
			isTwoReview = false;
			targetUserId = "";
			parentAnswerId = "";
			currentUserName = "";
		} else {
			et_msg.setFocusable(true);
			et_msg.setFocusableInTouchMode(true);
			et_msg.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) et_msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_msg, 0);
			et_msg.setHint("@" + item.getUserName());
			isTwoReview = true;
			targetUserId = item.getS_creator();
			parentAnswerId = item.getP_id();
			currentUserName = item.getUserName();
		}
	}


	/**
	 * 提取消息中符合规则规则的片段
	 *
	 * @param msg
	 */
	public static ArrayList<String> extractMessageByRegular(String msg) {

		// Collects every bracketed run that holds no "]" inside, in order, e.g. "hi[x]yo[z]" gives
		// "[x]" and "[z]".
		ArrayList<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile("(\\[[^\\]]*\\])");
		Matcher m = p.matcher(msg);
		while (m.find()) {
			list.add(m.group());
		}

		return list;
	}


	/**
	 * Returns false only when every bracketed token is a known smiley and together they fill the
	 * whole string. With known tokens "[x]" and "[z]", "[x][z]" gives 6 == 6 and returns false,
	 * "[x]hi" gives 3 != 5 and returns true, and any unknown token returns true.
	 */
	private boolean isNotAllExpress(String s) {


		if (s.length() == 0) {
			return true;
		}
		boolean hasUnknownExpress = false;
		int oldLength = s.length();
		ArrayList<String> changedText = extractMessageByRegular(s);
		StringBuffer changeString = new StringBuffer();
		for (int i = 0; i < changedText.size(); i++) {
			changeString.append(changedText.get(i));
		}
		int newLength = changeString.length();
		if (nochangedText.isEmpty()) {
			String[] mSmileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
			List<String> strings = Arrays.asList(mSmileyTexts);
			nochangedText.addAll(strings);
		}
		for (int i = 0; i < changedText.size(); i++) {
			if (!nochangedText.contains(changedText.get(i))) {    //   新表情集合里有未知表情
				hasUnknownExpress = true;
			}
		}
		if (!hasUnknownExpress) {   //新表情集合里没有未知表情
			if (newLength == oldLength) { //完全包含（即完全是表情）
				return false;
			} else {    //不包含（并且不含未知表情）
				return true;
			}
		} else { //不包含（里面有未知表情）
			return true;
		}
	}
}
