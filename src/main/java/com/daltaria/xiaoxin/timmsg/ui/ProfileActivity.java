/*
 * Shows a friend's profile. onCreate reads the friend id from the "identify" extra, binds the
 * views, then starts two independent requests: one posts the id to a friend-search endpoint to
 * fill in name, code, region and avatar, and the other loads the friend's online schools for a
 * preview grid. The avatar, schools row, send button and the bottom dialog's buttons all share
 * onClick. Deletion goes through FriendshipManagerPresenter, which calls back onDelFriend. On
 * success that callback sets RESULT_OK, clears the chat, broadcasts the removal and finishes.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.FriendGridViewAdapter;
import com.daltaria.xiaoxin.msg.addfriend.FriendSchoolActivity;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.NoFriendScrollGridView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.sns.TIMFriendStatus;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友资料页面
 */
public class ProfileActivity extends BaseActivity implements FriendshipManageView, View.OnClickListener{

	/**
	 * 好友关系连
	 */
	private FriendshipManagerPresenter friendshipManagerPresenter;
	private ImageView mUserIcon;
	private TextView mUserName,mXxcode,mPlace;
	private NoFriendScrollGridView gridView;
	/**
	 * Full school list from the server, later replaced by the list FriendSchoolActivity returns;
	 * this full list, not the preview, is what the detail screen receives.
	 */
	private ArrayList<OnlineSchool> onlineSchools;
	/**
	 * The same list instance the adapter holds, so adding to it and calling notifyDataSetChanged
	 * updates the grid without rebinding; it only ever receives the first three schools.
	 */
	private ArrayList<OnlineSchool> allOnlineSchools;
	private FriendGridViewAdapter friendGridViewAdapter;
	private FriendProfile profile;
    private LinearLayout ll_schoolonline;
	private Button btn_send;
	/**
	 * Created lazily by showDialog on the first tap of the top bar's right image and then reused;
	 * the cancel and delete buttons that reach onClick exist only inside it.
	 */
	private Dialog dialog;
    private ImageView line;
    private String categoryStr;

    /**
	 * 用于修改分类和备注
	 */
	private final int CHANGE_CATEGORY_CODE = 100;
	private final int CHANGE_REMARK_CODE = 200;
	private String identify;
    /**
     * Starts empty and is set only when the server returns a non-empty image path, so tapping the
     * avatar before loading, or for a user without a picture, sends just ";" as the picture list.
     */
    private String faceUrl = "";

    //启动好友资料页面
    public static void navToProfile(final Context context, String identify) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("identify", identify);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_detail);

		identify = getIntent().getStringExtra("identify");
		friendshipManagerPresenter = new FriendshipManagerPresenter(this);

		// Views must be bound before initView, because initView attaches the adapter to gridView
		// and both network callbacks write into these views.
		findViewById();
		initView();
	}

	/**
	 * Wires the top bar (left finishes, right image opens the delete dialog) and registers this
	 * activity as click listener for the avatar, send button and schools row.
	 */
	protected void findViewById(){
		new TopBarBuilder(findViewById(
				R.id.top_layout_header)).setLeftClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle("详细信息").setRightImageBackgroundRes(R.drawable.selector_more).setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        gridView = (NoFriendScrollGridView)findViewById(R.id.gv_lessones);
		mUserName = (TextView)findViewById(R.id.tv_user_name);
		mXxcode = (TextView)findViewById(R.id.tv_xxcode);
        mPlace = (TextView)findViewById(R.id.tv_place);
        mUserIcon = (ImageView)findViewById(R.id.iv_user_icon);
        mUserIcon.setOnClickListener(this);
		btn_send = (Button)findViewById(R.id.btn_sendMsg);
		btn_send.setOnClickListener(this);
        ll_schoolonline = (LinearLayout)findViewById(R.id.ll_schoolonline);
        ll_schoolonline.setOnClickListener(this);
        line = (ImageView)findViewById(R.id.line);
	}

	/**
	 * Both lists start empty and the adapter is bound before any data arrives; the two requests
	 * run in parallel and their callbacks may complete in either order.
	 */
	protected void initView(){
        onlineSchools = new ArrayList<>();
        allOnlineSchools = new ArrayList<>();
        friendGridViewAdapter = new FriendGridViewAdapter(ProfileActivity.this,allOnlineSchools);
        gridView.setAdapter(friendGridViewAdapter);
		getOneInfo(identify);
        getFriendSchool();
	}

    /**
     * 获取用户信息
     * @param uuid
     */
    private void getOneInfo(String uuid){
        if(NetworkUtils.isNetworkAvailable(this)) {
            final String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
            JSONObject obj = new JSONObject();
            try {
                JSONArray locationArr = new JSONArray();
                locationArr.put(uuid);
                obj.put("friendIds", locationArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Authenticates as the signed-in user through the AccessToken and Uid headers.
            ArrayMap<String, String> header = new ArrayMap<>(2);
            header.put("AccessToken", token);
            header.put("Uid", uid);
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    ArrayList<User> users = JsonUtil.getContactJson(result);
                    // A null or empty parse result is treated like a failed request.
                    if (users == null || users.size() == 0){
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    } else {
                        try {
                            mUserName.setText(users.get(0).fullName);
                            // The localized label and xxCode are joined with no separator by
                            // "%s%s".
                            mXxcode.setText(String.format("%s%s", getString(R.string.number_of_xiaoxin), users.get(0).xxCode));
                            // Region parts are concatenated directly, e.g. province "A", city "B",
                            // district "C" gives "ABC".
                            mPlace.setText(users.get(0).provinceName + users.get(0).cityName + users.get(0).districtName);
                            if (CommonTools.isEmpty(users.get(0).userImageUrl)) {
                                mUserIcon.setImageResource(R.mipmap.default_head);
                            } else {
                                // The relative path is kept for the photo viewer; Global.baseURL
                                // is prefixed only when loading the image here.
                                faceUrl = users.get(0).userImageUrl;
                                LoadingImgUtil.loadimg(Global.baseURL + users.get(0).userImageUrl, mUserIcon, null, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {

                }
            });
        }else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * 得到好友的学校
     */
    private void getFriendSchool(){
        if (NetworkUtils.isNetworkAvailable(this)){
            String uid = UserPreference.getInstance(this).getUid();
            final String url = Global.BoBoApi+"v1/getSubAccount/" + identify;
            ArrayMap<String,String> header = new ArrayMap<>();
            header.put("Uid",uid);
            header.put("AccessToken", UserPreference.getInstance(this).getToken());
            NetConnectTools.getInstance().getData(url,header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try{
                        onlineSchools = JsonUtil.getFriendSchool(result);
                        // An empty list hides both the divider and the schools row; a non-empty
                        // one shows them.
                        if(onlineSchools.size() == 0){
                            line.setVisibility(View.GONE);
                            ll_schoolonline.setVisibility(View.GONE);
                        }else {
                            line.setVisibility(View.VISIBLE);
                            ll_schoolonline.setVisibility(View.VISIBLE);
                            // Caps the preview at three, e.g. five schools add indices 0, 1 and 2,
                            // while two schools are both added.
                            if (onlineSchools.size() > 3){
                                for (int i = 0;i<3;i++){
                                    allOnlineSchools.add(onlineSchools.get(i));
                                }
                            }else{
                                allOnlineSchools.addAll(onlineSchools);
                            }
                            friendGridViewAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are only logged, so the row keeps whatever visibility it already
                    // had.
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_user_icon: {
				Bundle bundleimage = new Bundle();
				// The viewer receives start index 0 and the avatar path with a trailing ';' under
				// "pics".
				bundleimage.putInt("ID", 0);
				bundleimage.putString("pics", faceUrl + ";");
				bundleimage.putInt("default", 1);
				Intent intent1 = new Intent(ProfileActivity.this, ClazzPhotoActivity.class);
				intent1.putExtras(bundleimage);
				startActivity(intent1);
			}
				break;
			case R.id.ll_schoolonline:
				Intent intentonline = new Intent(ProfileActivity.this, FriendSchoolActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("onlineschool", onlineSchools);
				intentonline.putExtras(bundle);
				// Request code 20 is the one onActivityResult checks for.
				startActivityForResult(intentonline, 20);
				break;
			case R.id.btn_sendMsg://点击启动聊天
				// Called before opening the new chat; finishing afterwards removes this profile
				// from the back stack.
				ChatActivity.delThisChat();
				ChatActivity.navToChat(ProfileActivity.this, identify, TIMConversationType.C2C);
				this.finish();
				break;
			case R.id.btn_cancel: {
				// dialog is non-null here, since btn_cancel exists only in the view inflated by
				// showDialog.
				dialog.dismiss();
			}
				break;
			case R.id.btn_delfriend: {
				// The outcome arrives asynchronously in onDelFriend; the dialog is not dismissed
				// here.
				friendshipManagerPresenter.delFriend(identify);
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only result code 30 for request 20 replaces the list; a back press returns
		// RESULT_CANCELED and leaves it unchanged.
		if (requestCode == 20 && resultCode == 30){
			onlineSchools = (ArrayList<OnlineSchool>) data.getSerializableExtra("list");
		}
	}

	@Override
	public void onAddFriend(TIMFriendStatus status) {
	}

	/**
	 * 删除好友回调
	 * @param status
	 */
	@Override
	public void onDelFriend(TIMFriendStatus status) {
		// Only success and the unknown status give feedback; every other status is ignored.
		switch (status){
			case TIM_FRIEND_STATUS_SUCC:
                CommonTools.showToast(this,getResources().getString(R.string.main_profile_del_succeed));
				Intent intentDel = new Intent();
				// An empty intent with RESULT_OK tells the caller the friend is gone.
				setResult(RESULT_OK, intentDel);
				ChatActivity.delToChat(identify);

				//发送广播，告诉会话列表页面删除该会话
				Intent intentDelConver = new Intent("com.exiaoxin.service.msgc2c");
				intentDelConver.putExtra("id",identify);
				sendBroadcast(intentDelConver);
				finish();

				break;
			case TIM_FRIEND_STATUS_UNKNOWN:
                CommonTools.showToast(this,getResources().getString(R.string.main_profile_del_fail));
				break;
			default:break;
		}
	}

	@Override
	public void onChangeGroup(TIMFriendStatus status, String fromGroup) {

	}

	/**
	 * Inflates the menu once and reuses it. Gravity and width are applied after each show, so the
	 * dialog sits at the bottom spanning the full screen width.
	 */
	private void showDialog() {
		if (dialog == null) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenudetail, null);
			Button btn_delfriend = (Button)view.findViewById(R.id.btn_delfriend);
			Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);

			btn_delfriend.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);

			dialog = new Dialog(this,R.style.chooseDialog);
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		dialog.show();
		Window window  = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = CommonTools.getScreenWidth(this);
		window.setAttributes(lp);
	}
}
