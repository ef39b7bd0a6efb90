/*
 * Shows a circle's details from a CircleAndTopicModel passed in the launching intent, lets the
 * user follow or unfollow it over the network, and shows the distance from the device to the
 * circle. onCreate builds a Handler whose message 0 fills the views from a model; initView posts
 * that message, so the views must already be bound by findViewById. A follow or unfollow request
 * goes to the groups/attent endpoint, and on success it updates the model, a static flag on
 * CircleTopicFragmentActivity.datamodela, the stored count of followed circles, the button and
 * member count, and sends broadcasts so other screens can refresh. In parallel, the first callback
 * from the location client computes the distance to the model's slat/slng and closes the loading
 * dialog opened in onCreate.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleIntroduceActivity extends BaseActivity implements View.OnClickListener {
    private RectImageView item_avatar;
    private TextView name, tv_number, create_time, tv_function_content, tv_top_name, tv_location, tv_property, tv_distance;
    private Button set_setting_exit_btn;
    private CircleAndTopicModel datamodel;
    private RelativeLayout rl_top, rl_location;
    /**
     * Index taken from the intent extra "position", -1 when absent; it is echoed back in the
     * follow and unfollow broadcasts.
     */
    private int position;
    /**
     * Broadcast action name supplied by the caller; used as the action of the broadcast sent after
     * a successful follow change.
     */
    private String broadcastStr = "";
    private final String mPageName = "CircleIntroduceActivity";

    /**
     * Chooses what back navigation broadcasts: 1 sends clearmsg, 2 sends updatemsg, any other
     * value sends nothing; it starts at 0.
     */
    private int k = 0;
    //定位服务
    private AMapLocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Set from the first successful location fix and used only for the distance calculation.
     */
    private DPoint myLocation;
    /**
     * Only the first location callback is handled. The flag is cleared before the error check, so
     * a failed first fix is not retried and later callbacks are ignored.
     */
    boolean isFirstLoc = true;// 是否首次定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_introduce);
        AppManager.getInstance().addActivity(this);
        // Message what 0 carries a CircleAndTopicModel to render; the handler is created before
        // initView runs because initView posts to it.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:
                        datamodel = (CircleAndTopicModel) msg.obj;
                        if (datamodel != null) {
                            LoadingImgUtil.loadimg(Global.baseURL + datamodel.groupPic, item_avatar, null, false);
                            name.setText(datamodel.groupName);
                            tv_number.setText("" + datamodel.groupNum);
                            // Keeps only the first ten characters of createTime, so the value must
                            // be at least ten characters long or substring throws.
                            create_time.setText("" + datamodel.createTime.substring(0, 10));
                            tv_function_content.setText(datamodel.groupDesc.trim());
                            tv_top_name.setText(datamodel.publisher);
                            tv_location.setText(datamodel.groupArea);
                            tv_property.setText(datamodel.groupKey);
                            //自己不能退出自己创建的圈子
                            if (datamodel.creator.equals(uid)) {
                                set_setting_exit_btn.setVisibility(View.GONE);
                            } else {
                                set_setting_exit_btn.setVisibility(View.VISIBLE);
                            }
                            // create is true when the user already follows the circle; the label
                            // is picked from it here, and onClick reads the same flag to choose
                            // the request flag.
                            if (datamodel.create) {
                                set_setting_exit_btn.setText("取消关注");
                            } else {
                                set_setting_exit_btn.setText("关注");
                            }
                        }
                        break;
                }
            }
        };
        findViewById();
        initView();
        //启动定位
        DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
        initLocation();
    }

    @Override
    protected void findViewById() {
        set_setting_exit_btn = (Button) findViewById(R.id.set_setting_exit_btn);
        item_avatar = (RectImageView) findViewById(R.id.item_avatar);
        name = (TextView) findViewById(R.id.name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        create_time = (TextView) findViewById(R.id.create_time);
        tv_function_content = (TextView) findViewById(R.id.tv_function_content);
        tv_top_name = (TextView) findViewById(R.id.tv_top_name);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_property = (TextView) findViewById(R.id.tv_property);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        set_setting_exit_btn.setOnClickListener(this);
        rl_top.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        iv_location = (ImageView) findViewById(R.id.iv_location);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The top bar's back button sends the same k-dependent broadcast as the hardware back key
        // in onKeyDown, then finishes.
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("圈子详情").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (k == 1) {
                    Intent intent = new Intent("com.exiaoxin.service.clearmsg");
                    sendBroadcast(intent);
                } else if (k == 2) {
                    Intent intent = new Intent("com.exiaoxin.service.updatemsg");
                    sendBroadcast(intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        // Model, position and broadcastStr all come from the launching intent; with a null model
        // nothing is posted and the views keep their layout defaults.
        datamodel = (CircleAndTopicModel) getIntent().getSerializableExtra("CircleAndTopicModel");
        position = getIntent().getIntExtra("position", -1);
        broadcastStr = getIntent().getStringExtra("broadcastStr");
        if (datamodel != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = datamodel;
            msg.what = 0;
            // sendMessage queues the render on the main looper, so the views are filled after
            // onCreate returns.
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_setting_exit_btn:
                // Flag "0" asks the server to unfollow when already following, "1" asks it to
                // follow; datamodel must be non-null when the button is clicked.
                if (datamodel.create) {
                    addCircle(datamodel.id, "0");
                } else {
                    addCircle(datamodel.id, "1");
                }
                break;
        }
    }

    /**
     * 处理关注逻辑
     *
     * @param id
     */
    private void addCircle(final String id, final String flag) {
        // Without a network only a toast is shown; no dialog is opened and no request is made.
        if (NetworkUtils.isNetworkAvailable(CircleIntroduceActivity.this)) {
            try {
                DialogManager.getInstance().createLoadingDialog(this,getString(R.string.onloading)).show();
                String url = Global.UrlApi + "api/v2/groups/attent";
                JSONObject obj = new JSONObject();
                obj.put("groupID", id);
                obj.put("flag", flag);
                ArrayMap<String, String> header = new ArrayMap<>();
                // Request headers carry a fixed Source value and the token and uid fields; the
                // JSON body holds groupID and flag.
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {

                            @Override
                            public void onSuccess(String result) {
                                DialogManager.getInstance().cancelDialog();
                                // This circle broadcast is sent on every success, for both follow
                                // and unfollow.
                                Intent intent1 = new Intent("com.csbjstx.service.circle");
                                sendBroadcast(intent1);

                                LoginCircle loginCircle = new LoginCircle();
                                loginCircle.groupID = id;
                                loginCircle.groupName = datamodel.groupName;
                                loginCircle.groupArea = datamodel.groupArea;
                                loginCircle.groupKey = datamodel.groupKey;
                                loginCircle.groupDesc = datamodel.groupDesc;
                                loginCircle.groupPic = datamodel.groupPic;
                                loginCircle.createTime = datamodel.updateTime;
                                loginCircle.creator = datamodel.creator;
                                loginCircle.cretorName = datamodel.publisher;
                                loginCircle.groupFlag = datamodel.groupFlag;
                                loginCircle.groupNum = datamodel.groupNum;
                                // The unfollow branch; its broadcast to broadcastStr carries a
                                // flag extra of 1, while the follow branch sends position only.
                                if (flag.equals("0")) {
                                    //取消关注
                                    Intent intent = new Intent(broadcastStr);
                                    intent.putExtra("position", position);
                                    intent.putExtra("flag", 1);
                                    sendBroadcast(intent);
                                    datamodel.create = false;
                                    CircleTopicFragmentActivity.datamodela.isCreate = false;
                                    set_setting_exit_btn.setText("关注");
                                    // groupNum is held as a string, so it is parsed, decremented
                                    // and written back: "12" becomes "11". A non-numeric value
                                    // throws NumberFormatException here.
                                    datamodel.groupNum = Integer.parseInt(datamodel.groupNum) - 1 + "";
                                    tv_number.setText("" + datamodel.groupNum);
                                    //关注圈子-1
                                    int a = UserPreference.getInstance(CircleIntroduceActivity.this).getAttentCircle();
                                    UserPreference.getInstance(CircleIntroduceActivity.this).storeAttentCircle(a - 1);
                                    // A fixed broadcast action tells listeners that this screen
                                    // turned following off; the follow branch sends the matching
                                    // "true" action.
                                    Intent intent2 = new Intent("fromintroduceactivityfalse");
                                    sendBroadcast(intent2);
                                } else {
                                    //关注
                                    Intent intent = new Intent(broadcastStr);
                                    intent.putExtra("position", position);
                                    sendBroadcast(intent);
                                    datamodel.create = true;
                                    CircleTopicFragmentActivity.datamodela.isCreate = true;
                                    set_setting_exit_btn.setText("取消关注");
                                    // Same string round-trip as the unfollow branch, in the other
                                    // direction: "12" becomes "13".
                                    datamodel.groupNum = Integer.parseInt(datamodel.groupNum) + 1 + "";
                                    tv_number.setText("" + datamodel.groupNum);
                                    //关注圈子+1
                                    int a = UserPreference.getInstance(CircleIntroduceActivity.this).getAttentCircle();
                                    UserPreference.getInstance(CircleIntroduceActivity.this).storeAttentCircle(a + 1);
                                    Intent intent2 = new Intent("fromintroduceactivitytrue");
                                    sendBroadcast(intent2);
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Server errors are recognised by substrings in the exception
                                // text; each of the three limit keys shows its own toast, and any
                                // other error only closes the dialog.
                                if (ex.toString() != null && !ex.toString().equals("")) {
                                    if (ex.toString().contains("apis.groups.groupsLimit")) {
                                        CommonTools.showToast(CircleIntroduceActivity.this, "你创建的圈子数已达上限!");
                                    } else if (ex.toString().contains("apis.groups.groupsAttentLimit")) {
                                        CommonTools.showToast(CircleIntroduceActivity.this, "你关注的圈子数已达上限!");
                                    } else if (ex.toString().contains("apis.groups.groupsAttentNumberLimit")) {
                                        CommonTools.showToast(CircleIntroduceActivity.this, "此圈子人数已满!");
                                    }
                                }
                                DialogManager.getInstance().cancelDialog();
                            }

                            @Override
                            public void onFinished() {

                            }
                        }

                );
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            } catch (Exception e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name is started here and ended in onPause, so each resume/pause pair
        // records one page view.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the top bar's back button: the k-dependent broadcast is
        // sent, the activity finishes, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 模拟一个返回按钮的点击
            if (k == 1) {
                Intent intent = new Intent("com.exiaoxin.service.clearmsg");
                sendBroadcast(intent);
            } else if (k == 2) {
                Intent intent = new Intent("com.exiaoxin.service.updatemsg");
                sendBroadcast(intent);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped and destroyed before super.onDestroy, then nulled so
        // initLocation would create a new one.
        if (mLocClient != null) {
            mLocClient.stopLocation();
            mLocClient.onDestroy();
            mLocClient = null;
        }
        super.onDestroy();
    }

    ImageView iv_location;

    //定位的回调
    public class MyLocationListenner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                aMapLocation.getAddress();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    // A non-zero error code marks a failed fix: distance shows as unknown and the
                    // loading dialog is closed.
                    if (aMapLocation.getErrorCode() != 0) {
                        tv_distance.setText("未知");
                        DialogManager.getInstance().cancelDialog();
                        return;
                    }
                    myLocation = new DPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    try {
                        // Utils returns the distance as a string in kilometres, which is why it is
                        // multiplied by 1000 below. For example "0.05" gives 50.0 and "<100m",
                        // "0.35" gives 350.0 and "350.0m", and "1.25" gives 1250.0 and "1.25km".
                        String dintancestr = Utils.getdistanceOfTwoPoints(myLocation.getLatitude(), myLocation.getLongitude(), Double.parseDouble(datamodel.slat), Double.parseDouble(datamodel.slng));
                        // An exact "0.0" result is shown as under 100 m without parsing.
                        if (dintancestr.equals("0.0")) {
                            tv_distance.setText("<100m");
                        } else {
                            float acount = Float.parseFloat(dintancestr) * 1000;
                            if (acount < 100) {
                                tv_distance.setText("<100m");
                            } else if (100 < acount && acount < 1000) {
                                tv_distance.setText(acount + "m");
                            } else {
                                tv_distance.setText(acount / 1000 + "km");
                            }
                        }
                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                        tv_distance.setText("未知");
                    }
                    // The dialog is closed whether the distance was shown or the parse failed.
                    DialogManager.getInstance().cancelDialog();
                }
            }
        }
    }

    private void initLocation() {

        // High-accuracy mode with address lookup enabled.
        AMapLocationClientOption option=new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);

        // The client is created only once, with the application context, the listener and these
        // options; startLocation runs on every call to initLocation.
        if (mLocClient == null){
            mLocClient = new AMapLocationClient(EXXApplication.getmContext());
            mLocClient.setLocationListener(myListener);
            mLocClient.setLocationOption(option);
        }
        //开始定位
        mLocClient.startLocation();
    }
}
