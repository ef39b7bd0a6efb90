/*
 * Adds contacts in three ways: a typed account number is looked up on the server, and a row opens
 * a QR scanner, a class search or the phone contacts list. A found account opens the profile
 * screen if it is already a friend, or the add-friend screen if not. The scan and contacts rows
 * run a runtime permission check first. When checkPermission returns true the click stops, and
 * onRequestPermissionsResult opens the target if the grant comes back. The inherited canOpen flag
 * is cleared before each row acts, so repeated taps are ignored until it is set back.
 */
package com.daltaria.xiaoxin.msg.addfriend;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.onlineschool.SearchOnlineSchoolActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page name given to both analytics calls so the start and end events refer to the same page.
	 */
	private final String mPageName = "AddFriendsActivity";
	
	private RelativeLayout mScanLayout;
	private RelativeLayout mFindClassLayout;

	private Button btn_search_friends;
	private TextView tv_xxcode;
	private EditText et_num;
	private RelativeLayout rl_phonebook;

	/** 通讯录请求码 */
    private final int READ_CONTACTS = 20;
    /** 访问系统中的摄像头的请求码*/
    private final int SDK_PERMISSION_REQUEST = 127;

	private View topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_friends);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
				.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle("添加朋友").build();

		mScanLayout = (RelativeLayout) findViewById(R.id.rl_scan);
		mFindClassLayout = (RelativeLayout) findViewById(R.id.rl_find_class);
		mScanLayout.setOnClickListener(this);
		mFindClassLayout.setOnClickListener(this);

		btn_search_friends = (Button) findViewById(R.id.btn_search_friends);
		tv_xxcode = (TextView) findViewById(R.id.tv_xxcode);
		btn_search_friends.setOnClickListener(this);
		et_num = (EditText) findViewById(R.id.et_num);
		rl_phonebook = (RelativeLayout) findViewById(R.id.rl_phonebook);
		rl_phonebook.setOnClickListener(this);
	}

	@Override
	protected void initView() {
	    // Loads the record for the inherited uid to show its xxCode; when no record comes back the
	    // label keeps its layout text.
	    User user = UserInfoManager.getInstance(this).getSingleUser(uid, uid, "1");

		if (user != null && !"".equals(user)) {
			tv_xxcode.setText(user.xxCode);
		}
	}
	
	/** 添加用户*/
	private final ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Checks the typed account, then asks the server for its user id. The checks run in this
     * order: empty input, the user's own stored phone number, then network. Each failure shows a
     * toast and sends nothing. The input is trimmed, so padded and unpadded numbers give the same
     * query. The loading dialog shown before the request is closed in every onSuccess branch and
     * in onError. The shared header map is cleared and refilled on each call so only the current
     * AccessToken and Uid are sent.
     */
    private void getOneUid() {
		String phone = et_num.getText().toString().trim();

		if (!phone.equals("")) {
			if(phone.equals(UserPreference.getInstance(this).getPhoneNo())){
				CommonTools.showToast(this, "您当前输入的是自己的账号");
			}
			else{
				if (NetworkUtils.isNetworkAvailable(this)) {
	        		DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
	        		try {
		            	// The typed number becomes the last path segment; for example, uid 42 and
		            	// input 12345 give .../api/v2/users/42/friends/12345.
		            	String url = Global.UrlApi + "api/v2/users/" + uid + "/friends/" + phone;
		        		if(!header.isEmpty())
		        			header.clear();

		        		header.put("AccessToken", token);
		        		header.put("Uid", uid);

		            	NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
		                    
		                    @Override
		                    public void onSuccess(String result) {
		                    	HashMap<String, String> hashMap = JsonUtil.getUserId(result);
		                    	// A null map only closes the loading dialog, since there is no
		                    	// id to route to.
		                    	if (hashMap != null) {
									// An absent or empty userId means the lookup found nobody, so
									// the not-found toast is shown.
									if (hashMap.get("userId") != null && !"".equals(hashMap.get("userId"))) {
										// The first self check compared only phone numbers; this
										// one compares the resolved id with the caller's uid.
										if (uid.equals(hashMap.get("userId"))) {
											DialogManager.getInstance().cancelDialog();
											CommonTools.showToast(AddFriendsActivity.this, "你当前输入的是自己的账号");
										} else {
											DialogManager.getInstance().cancelDialog();
											//是好友则进入个人详情页
											boolean isfriend = FriendshipInfo.getInstance().isFriend(hashMap.get("userId"));

											// Each target screen gets the id under its own extra
											// key: "identify" here and "id" below.
											if (isfriend) {
												Intent intent = new Intent(AddFriendsActivity.this, ProfileActivity.class);
												intent.putExtra("identify", hashMap.get("userId"));
												startActivity(intent);
											}
											//不是好友则进入添加页
											else {
												Intent person = new Intent(AddFriendsActivity.this,
														AddFriendActivity.class);
												person.putExtra("id", hashMap.get("userId"));
												startActivity(person);
											}

										}
									} else {
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(AddFriendsActivity.this, "该账号不存在");
									}
								} else {
									DialogManager.getInstance().cancelDialog();
								}
		                    }
		                    
		                    @Override
		                    public void onFinished() {
		                    }
		                    
		                    @Override
		                    public void onError(Throwable ex, boolean isOnCallback) {
								// The dialog is closed first so that every error path ends it,
								// including failures that are not HttpException, which show no
								// toast.
								DialogManager.getInstance().cancelDialog();

								if (ex instanceof HttpException) {
									HttpException httpException = (HttpException) ex;
									try {
										// The error body nests JSON inside a string: the "error"
										// field is itself JSON text whose "message" is read. A
										// body that does not parse lands in the catch and shows no
										// toast.
										JSONObject object = new JSONObject(httpException.getResult());
										String errorStr = object.getString("error");
										JSONObject errorObject = new JSONObject(errorStr);
										String messageStr = errorObject.getString("message");

										// Only this exact server message maps to the not-found
										// toast; any other message gets the generic failure text.
										if ("No valid user was found.".equals(messageStr)) {
											CommonTools.showToast(AddFriendsActivity.this, "该账号不存在");
										} else {
											CommonTools.showToast(AddFriendsActivity.this, R.string.fail_to_request);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
		                });
		            } catch (Exception e) {
						e.printStackTrace();
		            }
	        	} else {
	        		CommonTools.showToast(getApplicationContext(), R.string.useless_network);
	        	}
			}
		} else {
			CommonTools.showToast(this, "请输入您想要添加的账号");
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_friends:// 搜索朋友
			getOneUid();
			break;
		case R.id.rl_scan:// 扫一扫
			// canOpen is cleared before acting so a second tap cannot launch twice. If
			// checkPermission returns true the flag is restored and the click ends here. If it
			// returns false, the camera check runs at once.
			if (canOpen) {
				canOpen = false;
				if (CommonTools.checkPermission(this, null, new String[]{"android.permission.CAMERA"}, SDK_PERMISSION_REQUEST)) {
					canOpen = true;
					break;
				}
				callCamera();
			}
			break;
		case R.id.rl_find_class:// 查找班级
			if (canOpen) {
				canOpen = false;
				// No permission is checked for this row, and canOpen stays false after the launch.
				Intent findLesson = new Intent(this, SearchOnlineSchoolActivity.class);
				startActivity(findLesson);
			}
			break;
			case R.id.rl_phonebook://手机通讯录
				if (canOpen) {
					canOpen = false;
					// Uses the same pattern as the scan row, but with READ_CONTACTS as the request
					// code so the result handler can tell the two apart.
					if (CommonTools.checkPermission(this, null, new String[]{"android.permission.READ_CONTACTS"}, READ_CONTACTS)) {
						canOpen = true;
						break;
					}
					openActivity(PhoneContactActivity.class);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * 弹出提示框
	 * @param context
	 *            上下文
	 * @param msg
	 *            提示信息
	 */
	private void showUpdateDialog(Context context, String msg) {
		// Shows a one-button alert with msg, and only when no alert is already up, so repeated
		// denials do not stack dialogs. Exceptions while building the dialog are printed and
		// ignored.
		try {
			if (!CustomSureDialog.getInstance().isAlertDialog()) {
				CustomSureDialog.getInstance().createAlertDialog(context, msg, "知道了", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CustomSureDialog.getInstance().cancelAlertDialog();
					}
				}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 权限授予的结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// A result of 0 is PackageManager.PERMISSION_GRANTED. On grant the target opens and
			// canOpen stays false. On denial an alert explains the permission and canOpen is set
			// back to true. An empty grantResults throws on index 0, the empty catch swallows it,
			// and canOpen is left false.
			switch (requestCode) {
				// 读到通讯录
				case READ_CONTACTS:
					if (grantResults[0] == 0) {
						openActivity(PhoneContactActivity.class);
						break;
					} else {
						if (!CustomSureDialog.getInstance().isAlertDialog()) {
							CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_read_contacts), "知道了", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									CustomSureDialog.getInstance().cancelAlertDialog();
								}
							}).show();
						}
					}
					canOpen = true;
					break;
				// 访问系统中的摄像头:扫一扫
                case SDK_PERMISSION_REQUEST:
                    if (grantResults[0] == 0) {
						callCamera();
						break;
                    } else {
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
							showUpdateDialog(this, getString(R.string.open_camera));
                        }
                    }
                    canOpen = true;
                    break;
				default:
					// Other request codes pass to the base class unchanged.
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
			}
		} catch (Exception e) {
		}
	}


	/**
	 * 判断摄像头可否使用
	 * @return
     */
	private static Camera getCameraInstance(){
		// Returns an opened camera, or null when Camera.open throws or finds none.
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		}
		catch (Exception e){
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}
	private void callCamera() {
		Camera  camera = getCameraInstance();
		if (camera != null) {
			// The camera is released at once because the probe only tests availability, and the
			// Camera API lets only one client hold the device at a time.
			camera.release();

			Intent getImageByCamera = new Intent(AddFriendsActivity.this, CaptureActivity.class);
			// The scanner launch is tagged with this screen's name under "wherefrom".
			getImageByCamera.putExtra("wherefrom", "AddFriendsActivity");
			startActivity(getImageByCamera);
		} else {
			CommonTools.showToast(this, "亲，请检查摄像头是否存在或是否损坏");
		}
	}
}
