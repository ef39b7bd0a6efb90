/*
 * Lets the user pick a friend or class group as the target for something passed in by the
 * launching screen: a course file, an article or online-school item, or a chat message being
 * forwarded. onCreate builds one list of User rows, with the sorted friends below and "Public"
 * groups on top, and shows it through PickContactAdapter. A search box swaps in a filtered copy,
 * and a side bar jumps to letter sections. Tapping a row either sends at once after a confirm
 * dialog or opens ChatActivity. Group and friendship observers keep the group rows current until
 * onDestroy unregisters them.
 */
package com.daltaria.xiaoxin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.CourseFileManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Kejian;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.timmsg.model.CustomInfo;
import com.daltaria.xiaoxin.timmsg.model.CustomMessage;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.timmsg.model.GroupProfile;
import com.daltaria.xiaoxin.timmsg.model.Message;
import com.daltaria.xiaoxin.timmsg.model.ProfileSummary;
import com.daltaria.xiaoxin.timmsg.model.TextMessage;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.timmsg.utils.PinYin;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomMsgArticleDialog;
import com.daltaria.xiaoxin.util.CustomMsgIamgeDialog;
import com.daltaria.xiaoxin.util.CustomMsgKejianDialog;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.PingYinUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.PinyinComparatorList;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.SideBar;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.presenter.ChatForwardPresenter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.xutils.ex.HttpException;

/**
 * @ClassName ShareContactActivity
 * @Description 联系人列表
 */
public class ShareContactActivity extends BaseActivity implements Observer {

	private TopBarBuilder topBarBuilder;

	private ListView listView;
	private SideBar sideBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private ImageView iv_search;
	private PickContactAdapter contactAdapter;
	private TextView tv_hint;

	/**
	 * Letter-to-position map; in the shown code it is only reset, in setData.
	 */
	private ArrayMap<String, Integer> lettes;// 字母位置

	private List<FriendProfile> friends;// 好友
	private List<ProfileSummary> classes;// 班级
	/**
	 * The full picker list shown when the search box is empty; group rows have xxCode "-1" or
	 * "-2", and friend rows are told apart by not having those codes.
	 */
	private ArrayList<User> alluserList = new ArrayList<User>();

	/**
	 * Launch mode from the "type" extra: "1" online school, "2"/"8" article, "7" course file, "转发"
	 * forward a message; other values fall through to opening a chat.
	 */
	private String type = "";
	private OnlineSchool onlineSchool;
	private Article article;
	private Kejian kejian;
	/**
	 * Static, so the message to forward is shared with the dialogs and click handlers; it is
	 * filled from ChatActivity.getCopyFrom() only in forward mode.
	 */
	public static TIMMessage msg;

	/**
	 * Called by both FriendshipInfo and GroupEvent. A friendship change only refreshes the friends
	 * and lettes fields, while group commands edit alluserList in place.
	 */
	@Override
	public void update(Observable observable, Object data) {
		TIMManager.getInstance().getEnv();
		if (observable instanceof FriendshipInfo) {
			setData();
		}
		// 监听群组事件
		if (observable instanceof GroupEvent && data instanceof GroupEvent.NotifyCmd) {
			GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
			switch (cmd.type) {
				case DEL:
					delGroup((String) cmd.data);
					break;
				case ADD:
					addGroup((TIMGroupCacheInfo) cmd.data);
					break;
				case UPDATE:
					updateGroup((TIMGroupCacheInfo) cmd.data);
					break;
			}
		}
	}

	/**
	 * Removes only the first row whose userId equals groupId and refreshes the adapter; if none
	 * matches, nothing happens.
	 */
	private void delGroup(String groupId) {
		for (Iterator<User> iter = alluserList.iterator(); iter.hasNext(); ) {
			User user = iter.next();
			if (user.userId.equals(groupId)) {
				iter.remove();
				contactAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * A new group always goes to the top. It is marked as a class ("-2") for "Public" groups, and
	 * as another group ("-1") for any other type.
	 */
	private void addGroup(TIMGroupCacheInfo info){
		if (info != null){
			User user = new User();
			GroupProfile group = new GroupProfile(info);
			user.fullName =group.getName();
			user.userId =group.getIdentify();
			if(info.getGroupInfo().getGroupType().equals("Public")){
				user.xxCode = "-2";
			} else {
				user.xxCode = "-1";
			}
			alluserList.add(0,user);
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Delete then re-add, so an updated group moves to the top of the list with its new name and
	 * kind.
	 */
	private void updateGroup(TIMGroupCacheInfo info){
		delGroup(info.getGroupInfo().getGroupId());
		addGroup(info);
	}

	/**
	 * Resets the letter map and re-reads the friends; it does not rebuild alluserList.
	 */
	private void setData() {
		lettes = new ArrayMap<String, Integer>();
		friends = FriendshipInfo.getInstance().getFriendsNoGroup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcontact);
		AppManager.getInstance().addActivity(this);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// mHandler is used later by gotoChatActivity to defer the chat launch.
		mHandler = new MyHandler(this);
		topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header))
				.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle("选择联系人");

		// Friends become User rows; xxCode is not set here, which is how rows are told apart from
		// groups in the click handler.
		friends = FriendshipInfo.getInstance().getFriendsNoGroup();
		ArrayList<User> arrayList = new ArrayList();
		for (FriendProfile f : friends) {
			User user = new User();
			user.userId = f.getIdentify();
			// Stores the pinyin of the first character of the trimmed name, which the adapter uses
			// for section headers; an empty or blank name makes substring(0, 1) throw here.
			String cahr = PinYin.getPinYin(f.getName().trim().substring(0, 1));
			user.pinyin = cahr;
			user.fullName = f.getName();
			user.userImageUrl = f.getAvatarUrl();
			arrayList.add(user);
		}

		alluserList.addAll(arrayList);

		// Sorting happens before the groups are added, so only friends are ordered by pinyin and
		// groups stay above them.
		Collections.sort(this.alluserList, new PinyinComparatorList() {
		});

		classes = GroupInfo.getInstance().getGroupListByType("Public");

		// Each class is inserted at index 0, so classes end up at the top in reverse of the order
		// GroupInfo returned them. getPositionForSection relies on classes.size() rows preceding
		// the friends.
		for (ProfileSummary p : classes) {
			User user = new User();
			user.fullName = p.getName();
			user.userId = p.getIdentify();
			user.xxCode = "-2";
			alluserList.add(0, user);
		}

		listView = (ListView) findViewById(R.id.list);
		sideBar = (SideBar) findViewById(R.id.sideBar_creategroup);
		final EditText et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Non-empty text fills users_temp with rows whose fullName contains the trimmed
				// query, for example "王" keeps every name containing that character. A new adapter
				// over users_temp is then set. Clearing the text empties users_temp and restores
				// alluserList.
				if(s.length() > 0){
					String str_s = et_search.getText().toString().trim();
					if(users_temp!=null){
						users_temp.clear();
					}
					for(User user : alluserList){
						String usernick = user.fullName;
						if (usernick.contains(str_s)) {
							users_temp.add(user);
						}
						contactAdapter = new PickContactAdapter(ShareContactActivity.this,
								R.layout.item_contactlist_listview_share, users_temp);
						listView.setAdapter(contactAdapter);
					}
				}else{
					if(users_temp!=null){
						users_temp.clear();
					}
					contactAdapter = new PickContactAdapter(ShareContactActivity.this,
							R.layout.item_contactlist_listview_share, alluserList);
					listView.setAdapter(contactAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		contactAdapter = new PickContactAdapter(this, R.layout.item_contactlist_listview_share, alluserList);
		listView.setAdapter(contactAdapter);
		sideBar.setListView(listView);
		sideBar.setHasHeader(false);

		// Floating letter bubble for the side bar, added straight to the window as a translucent
		// overlay that takes no touch or focus and starts invisible. If adding fails, the error is
		// ignored and the side bar still gets the inflated view.
		try {
			mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
			mDialogText.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			mWindowManager.addView(mDialogText, lp);
		} catch (Exception e) {
		}
		sideBar.setTextView(mDialogText);// 显示放大字母
		// Reads only the extra that matches the mode; for "转发" the message comes from ChatActivity
		// and msgType chooses the forward dialog ("1" image, "0" text, else custom).
		this.type =this.getIntent().getStringExtra("type");
		if ("1".equals(type)) {
			onlineSchool = (OnlineSchool) this.getIntent().getSerializableExtra("onlineSchool");
		} else if ("7".equals(type)) {
			kejian = (Kejian) this.getIntent().getSerializableExtra("kejian");
		}  else if ("转发".equals(type)) {
			msg = ChatActivity.getCopyFrom();
			msgType =this.getIntent().getStringExtra("msgType");
		}else if ("2".equals(type)) {
			article = (Article) this.getIntent().getSerializableExtra("article");
		} else if ("8".equals(type)) {
			article = (Article) this.getIntent().getSerializableExtra("article");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user;

				// A non-empty users_temp means the list is showing search results, so the position
				// indexes that list; otherwise it indexes alluserList.
				if (users_temp.size() != 0) {
					user = users_temp.get(position);
				} else {
					user = alluserList.get(position);
				}

				if("-1".equals(user.xxCode) || "-2".equals(user.xxCode)) { // 进行群聊，发送信号委该列表的班级
					// Class rows are checked against the stored class record; when classBlocked is
					// "true", a toast is shown and nothing is sent or opened.
					Clazz classSelect = ClazzListManager.getInstance(ShareContactActivity.this).getOneClazz(uid, user.userId);
					if (classSelect != null && "true".equals(classSelect.classBlocked)) {
						CommonTools.showToast(ShareContactActivity.this, "此班级全部成员已禁言");
					} else {
						if ("转发".equals(type)) {
							forward(user, TIMConversationType.Group);
						} else if ("7".equals(type)) {
							showMsgDialog(kejian, TIMConversationType.Group, user);
						} else {
							gotoChatActivity(user, TIMConversationType.Group);
						}
					}
				} else {
					if ("转发".equals(type)) {
						forward(user, TIMConversationType.C2C);
					} else if ("7".equals(type)) {
						showMsgDialog(kejian, TIMConversationType.C2C, user);
					} else {
						gotoChatActivity(user, TIMConversationType.C2C);
					}
				}
			}
		});

		iv_search=(ImageView) findViewById(R.id.iv_search);
		GroupEvent.getInstance().addObserver(this);
		FriendshipInfo.getInstance().addObserver(this);
	}

	private String msgType = "";
	/**
	 * Shows a confirm dialog only when kejian is non-null. Confirm uploads or sends only if the
	 * network check passes, otherwise it shows a toast. The dialog is dismissed after either
	 * choice.
	 */
	private void showMsgDialog(Kejian kejian, TIMConversationType timType, User u) {
		try {
			if (kejian != null) {
				CustomMsgKejianDialog.getInstance().createAlertDialog(this,
						"发送给：",
						" 【文件】 " + kejian.getFileName(),
						u.userImageUrl == null ? "" : u.userImageUrl,
						u.fullName,
						timType,
						"取消", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomMsgKejianDialog.getInstance().cancelAlertDialog();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (Utils.checkNetwork(ShareContactActivity.this)) {
								upload(kejian, timType, u);
							} else {
								CommonTools.showToast(ShareContactActivity.this, R.string.useless_network);
							}
						} catch (Exception e) {
						}
						CustomMsgKejianDialog.getInstance().cancelAlertDialog();
					}
				}).show();
			}
		} catch (NullPointerException e) {
			CustomMsgArticleDialog.getInstance().cancelAlertDialog();
		}

	}
	/**
	 * 发送文件到 im
	 */
	private void upload(Kejian kejian, TIMConversationType timType, User u) {
		// Two paths: a course file that already has a usable URL (not empty, null or "null") is
		// sent at once as a TYPE_KEJIAN custom message; otherwise the local file is uploaded first
		// and sent from the success callback.
		File fileKejian = new File(kejian.getFilePath());
		ArrayMap<String, String> header = new ArrayMap<>();
		if (fileKejian != null) {
			if (!"".equals(kejian.getUrl()) && kejian.getUrl() != null && !"null".equals(kejian.getUrl())) {
				CustomInfo kInfo = new CustomInfo();
				kInfo.kIMA_P_FileSize = kejian.getFileSize();
				kInfo.kIMA_P_Iconurl = kejian.getIcon()+"";
				kInfo.kIMA_P_ID = kejian.getCourseId();
				kInfo.kIMA_P_Title = kejian.getFileName();
				kInfo.kIMA_P_URL = kejian.getUrl();
				Message msg = new CustomMessage(CustomMessage.TYPE_KEJIAN, kInfo);
				// The presenter is kept in a field so onDestroy can stop it after this activity
				// finishes.
				presenter = new ChatForwardPresenter(u.userId, timType);
				presenter.start();
				presenter.sendMessage(msg.getMessage());
				CommonTools.showToast(this, "已发送");
				this.finish();
			} else {
				header.put("Uid", uid);
				header.put("AccessToken", token);
				// The extension passed is the text after the last dot, so "notes.pdf" gives "pdf";
				// a name without a dot gives lastIndexOf -1 + 1 = 0 and passes the whole name.
				NetConnectTools.getInstance().upLoadCourseware(Global.requestURL1, header,
						kejian.getFilePath(),
						kejian.getFileName().substring(kejian.getFileName().lastIndexOf(".") + 1),
						new NetConnectTools.CallBackListen() {

							@Override
							public void onSuccess(String e) {
								// The sent URL is Global.baseURL joined with the path read from
								// the upload response.
								String fileUrlS = Global.baseURL + JsonUtil.getFileUrlBig(e);
								CustomInfo kInfo = new CustomInfo();
								kInfo.kIMA_P_FileSize = kejian.getFileSize();
								kInfo.kIMA_P_Iconurl = kejian.getIcon()+"";
								kInfo.kIMA_P_ID = kejian.getCourseId();
								kInfo.kIMA_P_Title = kejian.getFileName();
								kInfo.kIMA_P_URL = fileUrlS;
								Message msg = new CustomMessage(CustomMessage.TYPE_KEJIAN, kInfo);
								presenter = new ChatForwardPresenter(u.userId, timType);
								presenter.start();
								presenter.sendMessage(msg.getMessage());
								CommonTools.showToast(ShareContactActivity.this, "已发送");
								ShareContactActivity.this.finish();
								// After sending, the uploaded URL is recorded. For a local file
								// ("1"), a stored record with an empty fileName is filled and
								// inserted, with size "2048.0" parsed and cast to 2048 and
								// isLocalUpload set to 1; an existing record gets
								// updateDownloadUrl with "1". Non-local files update by course id.
								if (kejian.getIsLocal().equals("1")) {
									Article find = CourseFileManager.getInstance(ShareContactActivity.this).getFileInfo(uid, kejian.getFilePath());
									if (find.fileName.equals("")) {
										find.fileName = kejian.getFileName();
										find.fileSize = (int) Double.parseDouble(kejian.getFileSize());
										find.s_pic = kejian.getFilePath();
										find.s_url = fileUrlS;
										find.isLocalUpload = 1;
										CourseFileManager.getInstance(getApplicationContext()).insertCourseFile(find, uid);
									} else {
										CourseFileManager.getInstance(getApplicationContext()).updateDownloadUrl(fileUrlS, "1");
									}
								} else {
									CourseFileManager.getInstance(getApplicationContext()).updateDownloadUrl(fileUrlS, kejian.getCourseId());
								}
							}


							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								// Only an HTTP error whose body contains "fileSize.not.allow" gets
								// a toast; other failures are silent.
								if (ex instanceof HttpException) {
									HttpException httpEx = (HttpException) ex;
									String result = httpEx.getResult();
									if (result != null && result.contains("fileSize.not.allow")) {
										CommonTools.showToast(getApplicationContext(), "您上传的文件过大，请重新选择");
									}
								}

							}


							@Override
							public void onFinished() {


							}
						});
			}
		}
	}

	/**
	 * Passes the launch type plus either onlineSchool (type "1") or article (any other type,
	 * possibly null) to ChatActivity. The chat start and this activity's finish are posted to the
	 * handler, so they run after the click returns.
	 */
	private void gotoChatActivity(User user, TIMConversationType type){
		// 单聊在跳转时才清除当前会话，群聊立即清除
		final boolean isSingle = type == TIMConversationType.C2C;
		if (!isSingle) {
			ChatActivity.delThisChat();
		}
		Intent intent = new Intent(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		if (isSingle) {
			bundle.putString("currentfriendName", user.fullName);
		}
		bundle.putString("type", ShareContactActivity.this.type);
		if ("1".equals(ShareContactActivity.this.type)) {
			bundle.putSerializable("onlineSchool", onlineSchool);
		} else {
			bundle.putSerializable("article", article);
		}

		intent.putExtras(bundle);

		intent.putExtra("identify", user.userId);
		intent.putExtra("timType", type);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isSingle) {
					ChatActivity.delThisChat();
				}
				startActivity(intent);
				ShareContactActivity.this.finish();
			}
		});
	}

	private void forward(User user, TIMConversationType type) {
		// Image forward: a sent or sending message previews its Thumb image URL, the last one
		// found if several; a failed send previews the local path; any other status leaves the
		// preview empty.
		if ("1".equals(msgType)) {
			final TIMImageElem e = (TIMImageElem) msg.getElement(0);
			String imgUrl = "";
			switch (msg.status()) {

				case SendSucc:
				case Sending:
					for (TIMImage i : e.getImageList()) {
						if (i.getType() == TIMImageType.Thumb) {
							imgUrl = i.getUrl();
						}
					}
					break;
				case SendFail:
					imgUrl = e.getPath();
					break;
			}
			CustomMsgIamgeDialog.getInstance().createAlertDialog(this,
					user.fullName,
					user.userImageUrl,
					imgUrl,
					type,
					"取消","确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CustomMsgIamgeDialog.getInstance().cancelAlertDialog();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (Utils.checkNetwork(ShareContactActivity.this)) {
									// Each confirm forwards the same static msg through a new
									// presenter and finishes only if the network check passes.
									presenter = new ChatForwardPresenter(user.userId, type);
									presenter.start();
									presenter.sendMessage(msg);
									CommonTools.showToast(ShareContactActivity.this, "已发送");
									ShareContactActivity.this.finish();
								} else {
									CommonTools.showToast(ShareContactActivity.this, "网络连接不可用");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							CustomMsgIamgeDialog.getInstance().cancelAlertDialog();
						}
					}).show();
		} else if ("0".equals(msgType)) {
			// Text forward previews the message summary.
			TextMessage textMessage = new TextMessage(msg);
			CustomMsgKejianDialog.getInstance().createAlertDialog(this,
					"发送给：",
					textMessage.getSummary(),
					user.userImageUrl,
					user.fullName,
					type,
					"取消","确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CustomMsgKejianDialog.getInstance().cancelAlertDialog();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (Utils.checkNetwork(ShareContactActivity.this)) {
									presenter = new ChatForwardPresenter(user.userId, type);
									presenter.start();
									presenter.sendMessage(msg);
									CommonTools.showToast(ShareContactActivity.this, "已发送");
									ShareContactActivity.this.finish();
								} else {
									CommonTools.showToast(ShareContactActivity.this, "网络连接不可用");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							CustomMsgKejianDialog.getInstance().cancelAlertDialog();
						}
					}).show();
		}else {
			// Any msgType other than "1" or "0" is treated as a custom message, previewed as its
			// summary followed by the payload title.
			final CustomMessage customMessage = new CustomMessage(msg);
			final CustomInfo customInfo = customMessage.getCustomInfo();
			CustomMsgKejianDialog.getInstance().createAlertDialog(this,
					"发送给：",
					customMessage.getSummary() + customInfo.kIMA_P_Title,
					user.userImageUrl,
					user.fullName,
					type,
					"取消","确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CustomMsgKejianDialog.getInstance().cancelAlertDialog();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (Utils.checkNetwork(ShareContactActivity.this)) {
									presenter = new ChatForwardPresenter(user.userId, type);
									presenter.start();
									presenter.sendMessage(msg);
									CommonTools.showToast(ShareContactActivity.this, "已发送");
									ShareContactActivity.this.finish();
								} else {
									CommonTools.showToast(ShareContactActivity.this, "网络连接不可用");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							CustomMsgKejianDialog.getInstance().cancelAlertDialog();
						}
					}).show();
		}

	}

	/**
	 * Left empty; onCreate looks up all views itself.
	 */
	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

	/**
	 * Public with a View parameter so it can serve as a click handler that closes the screen.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Backs the picker list: group rows get the class icon, and friend rows get an avatar plus a
	 * letter header when their letter differs from the previous row's. getItem returns that letter
	 * rather than the User, and the side bar uses getPositionForSection to jump.
	 */
	public class PickContactAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater layoutInflater;
		private int res;
		private ArrayList<User> list = new ArrayList<>();

		public PickContactAdapter(Context context, int resource, ArrayList<User> objects) {
			layoutInflater = LayoutInflater.from(context);
			this.res = resource;
			this.list = objects;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			convertView = layoutInflater.inflate(res, null);
			RectImageView iv_avatar = (RectImageView) convertView.findViewById(R.id.iv_avatar);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
			ImageView iv_line = (ImageView) convertView.findViewById(R.id.iv_line);

			User item = list.get(position);
			tv_name.setText(item.fullName);

			// xxCode is read without a null check, so every row shown needs a non-null xxCode.
			if(item.xxCode.equals("-2")){
				iv_avatar.setImageResource(R.mipmap.clazzicon);
			}

			if(item.xxCode.equals("-1")){
				iv_avatar.setImageResource(R.mipmap.clazzicon);
			}

			if ("-1".equals(item.xxCode) || "-2".equals(item.xxCode)) {

			} else {
				LoadingImgUtil.loadimg(Global.baseURL + item.userImageUrl, iv_avatar, null, true);

				// Header letter rules, e.g. friends "Bob", "Ben", "张": "B" above Bob, no header
				// above Ben (same letter as the row before), and a pinyin first letter above 张.
				// Anything outside A–Z/a–z is shown as "#", and an empty letter hides the header.
				String header = item.pinyin.substring(0, 1);

				String lastCatalog = "";
				if (position == 0) {
					lastCatalog = "";
				} else {
					lastCatalog = getItem(position - 1);
				}
				if (position != 0 && (header) != null && header.equals(lastCatalog)) {
					tvHeader.setVisibility(View.GONE);
					iv_line.setVisibility(View.VISIBLE);
				} else if ("".equals(header)) {
					tvHeader.setVisibility(View.GONE);
					iv_line.setVisibility(View.VISIBLE);
				} else {
					if (!header.matches("([A-Z]+)|([a-z]+)")) {
						header = "#";
					}
					tvHeader.setVisibility(View.VISIBLE);
					tvHeader.setText(header);
					iv_line.setVisibility(View.GONE);
				}
			}
			return convertView;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the first pinyin letter at position; "" for a negative position, an empty
		 * pinyin, or any exception such as a group row with no pinyin.
		 */
		@Override
		public String getItem(int position) {
			String str = "";
			if (position < 0) {
				str = "";
			} else {
				try {
					if (!"".equals(list.get(position).pinyin)) {
						str = list.get(position).pinyin.substring(0, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return str;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * sectionIndex is compared as a character code, so 66 matches the first row whose name's
		 * first spelling letter uppercases to 'B'. The scan starts after the classes.size() group
		 * rows and returns -1 when no row matches.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			for (int i = classes.size(); i < list.size(); i++) {
				if (list.get(i).fullName != null && !list.get(i).fullName.equals("")) {
					try {
						String l = PingYinUtil.converterToFirstSpell(list.get(i).fullName).substring(0, 1);

						char showKey = l.toUpperCase().charAt(0);
						if (showKey == sectionIndex) {
							return i;
						}
					} catch (Exception e) {
					}
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}


	/**
	 * Holds the current search results; the click handler treats it being empty as "not
	 * filtering".
	 */
	private ArrayList<User> users_temp = new ArrayList<>();

	//友盟统计
	private final String mPageName = "ShareContactActivity";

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


	/**
	 * Stops any forward presenter, removes the letter overlay and unregisters both observers. Any
	 * exception is swallowed, for example when the overlay was never added, though it skips the
	 * steps after it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (presenter != null) {
				presenter.stop();
			}
			mWindowManager.removeViewImmediate(mDialogText);

			GroupEvent.getInstance().deleteObserver(this);
			FriendshipInfo.getInstance().deleteObserver(this);
		} catch (Exception e) {

		}
	}
	private ChatForwardPresenter presenter;
}
