package com.daltaria.xiaoxin.service.online;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.DeviceModel;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.common.ScreenOrientationHelper;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.videogo.widget.TitleBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Handler.Callback, View.OnTouchListener,
        VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener {
    private View halfoftransparent_bg;
    private ImageView ivdefault;
    private boolean isloading = false;
    private List<Child> childData = new ArrayList<Child>();
    private ArrayMap<String, String> header = new ArrayMap<>();
    private List<DeviceModel> deviceList = new ArrayList<DeviceModel>();
    private String deviceToken = "";
    public String now;
    int curposition = 0;
    private boolean dialogflag1;
    private boolean dialogflag2;
    private boolean dialogflag3;
    private boolean dialogflag6;
    private ListView mScrollview;
    private String isClassOpen = "";
    public List<Child> childList = new ArrayList<Child>();
    private HashMap<String, Child> childMap = new HashMap<String, Child>();
    private int chooseChild = 0;
    private boolean dialogflag4 = true;

    private String mRtspUrl = null;
    private LocalInfo mLocalInfo = null;
    /**
     * Height-to-width ratio of the play view.
     */
    private float mRealRatio = 0.5625F;
    /**
     * 播放器最外层布局
     */
    public RelativeLayout rl_dahua;
    public RelativeLayout rl_videobottom;
    /**
     * 当前屏幕状态
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * 0 means no forced orientation.
     */
    private int mForceOrientation = 0;
    /**
     * 横屏时的标题栏
     */
    private TitleBar mLandscapeTitleBar = null;
    private View topbar;
    /**
     * 视频播放的布局
     */
    private RelativeLayout mRealPlayPlayRl = null;
    private SurfaceView mRealPlaySv = null;
    private CustomTouchListener mRealPlayTouchListener = null;
    private float mPlayScale = 1.0f; // 默认是1倍
    private TextView mRealPlayRatioTv = null;
    private ScreenOrientationHelper mScreenOrientationHelper;
    /**
     * 画质模式弹出框
     */
    private PopupWindow mQualityPopupWindow = null;
    private Timer mUpdateTimer = null;
    private TimerTask mUpdateTimerTask = null;
    private EZPlayer mEZPlayer = null;
    private EZDeviceInfo mDeviceInfo = null;
    private EZCameraInfo mCameraInfo = null;
    private int mStatus = 0;
    private String currentDeviceType = "";//当前播放设备类型
    private RelativeLayout mRlbabyinfo;
    private RelativeLayout mInputBottom;
    private RelativeLayout mRlopenService;
    private EditText mEtsend;

    /**
     * 根据当前设备构建萤石设备和摄像头信息
     */
    private void getYingShiState(final String accessToken, final String deviceSerial, int position) {
        // Reads the device at curposition and the class name of the child at chooseChild, so both
        // indexes must be in range. s_state and s_channel_number must be integer strings, or
        // parseInt throws NumberFormatException.
        DeviceModel device=deviceList.get(curposition);
        EZOpenSDK.getInstance().setAccessToken(deviceToken);
        mDeviceInfo=new EZDeviceInfo();
        mDeviceInfo.setDeviceSerial(device.getS_nvr_number());
        mDeviceInfo.setDeviceName("");
        mDeviceInfo.setStatus(Integer.parseInt(device.getS_state()));
        mCameraInfo =new EZCameraInfo();
        mCameraInfo.setDeviceSerial(device.getS_nvr_number());
        mCameraInfo.setCameraName("" + childData.get(chooseChild).getClassName());
        mCameraInfo.setVideoLevel(0);
        mCameraInfo.setCameraCover("https://i.ys7.com/assets/imgs/public/homeDevice.jpeg");
        mCameraInfo.setCameraNo(Integer.parseInt(device.getS_channel_number()));
        mCameraInfo.setIsShared(0);
        getCurrentDate();

    }

    /**
     * 获取直播信息
     */
    private void getLiveUserIncrements() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            String url = Global.UrlApi + "api/v2/live/findLiveUserIncrementsAll";
            try {
                // The header, childList and childMap are cleared before each request, so a
                // repeated call does not pile up entries from an earlier response. Both
                // collections stay empty until onSuccess fills them.
                if (!header.isEmpty())
                    header.clear();
                if (!childList.isEmpty())
                    childList.clear();
                if (!childMap.isEmpty())
                    childMap.clear();
                header.put("uid", uid);
                header.put("accesstoken", token);
                JSONObject object = new JSONObject();
                //家长教师班主任school id class id用class=type传入
                ArrayList<Clazz> classOwnerInfo = ClazzListManager.getInstance(BabyOnlineWatchActivity.this).getAllClassOwnerInfo(uid,"class");
                //传入 school=type
                ArrayList<Clazz> schoolOwnerInfo = ClazzListManager.getInstance(BabyOnlineWatchActivity.this).getAllClassOwnerInfo(uid,"school");
                ArrayList<Clazz> allClassinfo = ClazzListManager.getInstance(BabyOnlineWatchActivity.this).getAllClazzList(uid, "1");
                ArrayList<Clazz> teacherClazz = getClassTeacherIds(allClassinfo, "教师");
                ArrayList<Clazz> parentlist = getClassParent(allClassinfo);
                //过滤classinfo与schoolinfo
                filterOwnerClazzInfo( classOwnerInfo, teacherClazz);
                filterClazzInfo(schoolOwnerInfo,classOwnerInfo);
                filterClazzInfo(schoolOwnerInfo, teacherClazz);
                filterClazzInfo(schoolOwnerInfo, parentlist);
                filterOwnerClazzInfo( classOwnerInfo, parentlist);
                filterOwnerClazzInfo( teacherClazz, parentlist);
                ArrayList<String> schoolIdslist = getSchoolIds(schoolOwnerInfo);
                JSONArray schoolIds = new JSONArray(schoolIdslist);
                JSONArray classOwnerIds = new JSONArray(getClassIds(classOwnerInfo));
                JSONArray classTeacherIds = new JSONArray(getClassIds(teacherClazz));
                JSONArray classParentIds = new JSONArray(getClassIds(parentlist));
                object.put("schoolIds",schoolIds);
                object.put("classOwnerIds",classOwnerIds);
                object.put("classTeacherIds",classTeacherIds);
                object.put("classParentIds",classParentIds);
                NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {

                        BabyOnlineWatchActivity.this.showLog("孩子信息result==" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray userIncrement = object.getJSONArray("userIncrement");
                            now = object.getString("now");

                            // getJSONArray throws JSONException when "userIncrement" is absent, so
                            // that case ends in the catch below. An empty array adds no children.
                            // A missing required field in any entry stops the loop, and the
                            // children parsed before it stay in childList and childMap.
                            if (userIncrement != null && userIncrement.length() > 0) {
                                for (int i = 0; i < userIncrement.length(); i++) {
                                    JSONObject child = userIncrement.getJSONObject(i);
                                    Child childinfo = new Child();
                                    childinfo.setClassName(child.getString("className"));
                                    childinfo.setRemainTime(child.getString("remainTime"));
                                    childinfo.setOpenStartTimeFirst(child.getString("openStartTimeFirst"));
                                    childinfo.setOpenEndTimeFirst(child.getString("openEndTimeFirst"));
                                    childinfo.setOpenStartTimeSecond(child.getString("openStartTimeSecond"));
                                    childinfo.setOpenEndTimeSecond(child.getString("openEndTimeSecond"));
                                    childinfo.setOpenStartTimeThird(child.getString("openStartTimeThird"));
                                    childinfo.setOpenEndTimeThird(child.getString("openEndTimeThird"));
                                    childinfo.setS_status(child.getInt("s_status"));
                                    childinfo.setClassType(child.optString("classType"));
                                    childinfo.setPayType(child.getString("payType"));
                                    String money = child.getString("money");
                                    // Pads a one-digit fraction to two digits so amounts show as
                                    // cents, e.g. "12.5" becomes "12.50". "12" and "12.345" pass
                                    // through unchanged, and "12." is left alone because its empty
                                    // fraction has length 0.
                                    if (money.contains(".")) {
                                        int h = money.indexOf(".");
                                        String moneyslpit = money.substring(h + 1);
                                        if (moneyslpit.length() == 1) {
                                            moneyslpit += "0";
                                            money = money.substring(0, h + 1) + moneyslpit;
                                        }
                                    }
                                    childinfo.setMoney(money);
                                    childinfo.setStudentId(child.getString("studentId"));
                                    childinfo.setIncrementerviceId(child.getString("incrementerviceId"));
                                    childinfo.setClassId(child.getString("classId"));
                                    childinfo.setFirstTerm(child.getString("firstTerm"));
                                    childinfo.setSecondTerm(child.getString("secondTerm"));
                                    childinfo.setEndTime(child.getString("endTime"));
                                    childinfo.setRenew(child.getString("renew"));
                                    childinfo.setEndTime(child.getString("endTime"));
                                    childinfo.setIscustom(child.getString("iscustom"));
                                    childinfo.setTimenum(child.getString("timenum"));
                                    childinfo.setSchoolId(child.getString("schoolId"));
                                    childList.add(childinfo);
                                    // childMap is keyed by classId, so a later child with the same
                                    // classId replaces the earlier one here, while childList keeps
                                    // both.
                                    childMap.put(child.getString("classId"), childinfo);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        CommonTools.outputError(ex);
                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after both success and error, so this flag is set
                        // whichever way the request ends. The loading dialog closes as soon as
                        // flags 2, 4 and 6 are all true, which the other two checks also require.
                        // dialogflag4 starts true.
                        dialogflag6 = true;
                        if (dialogflag1 && dialogflag2 && dialogflag3 && dialogflag4 && dialogflag6) {

                            DialogManager.getInstance().cancelDialog();
                        }
                        if (dialogflag2 && dialogflag3 && dialogflag4 && dialogflag6) {

                            DialogManager.getInstance().cancelDialog();
                        }
                        if (dialogflag2 && dialogflag4 && dialogflag6) {

                            DialogManager.getInstance().cancelDialog();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No request is made in this branch, so onFinished never runs and the dialog has to be
            // closed here.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first back press clears isloading, not key repeats. Returning false lets the
        // dialog still handle back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isloading = false;

        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setOrientation(int sensor) {
        // A non-zero forced orientation overrides the sensor setting. Only the value 4 enables
        // sensor rotation; any other value disables it.
        if(mForceOrientation!= 0){
            LogUtil.debugLog("BabyonLinewatch","setOrientation mForceOrientation:"+mForceOrientation);
            return;
        }
        if(sensor== 4){
            mScreenOrientationHelper.enableSensorOrientation();
        }else{
            mScreenOrientationHelper.disableSensorOrientation();
        }
    }

    /**
     * 外部强制设置屏幕方向,0表示不作用
     */
    public void setForceOrientation(int orientation){
        // Setting the same value again does nothing. A non-zero value rotates only if it differs
        // from mOrientation and then locks the sensor. Zero hands control back to
        // updateOrientation.
        if(mForceOrientation== orientation){
            LogUtil.debugLog("BabyonLinewatch","setForceOrientation no change");
            return ;
        }
        mForceOrientation = orientation;
        if(mForceOrientation!= 0){
            if(mForceOrientation!=mOrientation){
                if(mForceOrientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    mScreenOrientationHelper.portrait();
                }else {
                    mScreenOrientationHelper.landscape();
                }
            }
            mScreenOrientationHelper.disableSensorOrientation();
        }else{
            updateOrientation();
        }
    }

    private void updateOrientation(){
        // Status 3 always keeps sensor rotation on. Otherwise portrait turns the sensor off and
        // landscape turns it on.
        if(mStatus==3){
            setOrientation(4);
        }else if(mOrientation==Configuration.ORIENTATION_PORTRAIT){
            setOrientation(1);
        }else {
            setOrientation(4);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mOrientation is updated before the layout is rebuilt, because setRealPlaySvLayout reads
        // it.
        mOrientation = newConfig.orientation;
        onOrientationChanged();
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The keyboard is hidden before going full screen, since the landscape layout hides
            // the input bar.
            CommonTools.hideInput(mEtsend);
            setFullScreen(this);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitFullScreen(this);
        }
    }

    public void setFullScreen(Activity context) {
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void quitFullScreen(Activity context) {
        // FULLSCREEN is cleared through the window attributes, and LAYOUT_NO_LIMITS is also
        // cleared so the portrait layout stays within the system bars.
        final WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context.getWindow().setAttributes(attrs);
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    private void onOrientationChanged(){
        setRealPlaySvLayout();//此处设置的是播放区的区域
    }

    private void stopUpdateTimer() {
        // Pending 200 messages are dropped first so a queued update cannot run after the timer
        // stops. A cancelled Timer cannot be scheduled again, so both references are set to null
        // for a fresh start.
        mHandler.removeMessages(200);

        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

    private void setRealPlaySvLayout() {

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // 由横屏切换回竖屏，原来是全屏
            topbar.setVisibility(View.VISIBLE); //topbar显示
            rl_videobottom.setVisibility(View.VISIBLE);
            mRlbabyinfo.setVisibility(View.VISIBLE);//显示父容器
           mScrollview.setVisibility(View.VISIBLE);//显示滚动视图
            fullScreen(false);//非全屏
            mLandscapeTitleBar.setVisibility(View.GONE);//隐藏全屏topbar
            mInputBottom.setVisibility(View.VISIBLE);
            // In portrait the open-service bar is shown unless isClassOpen is "0". In landscape it
            // is made INVISIBLE only if it was visible, so a GONE bar stays GONE.
            if(!isClassOpen.equals("0")){
                mRlopenService.setVisibility(View.VISIBLE);
            }
        } else {
            mLandscapeTitleBar.setVisibility(View.GONE);//隐藏全屏topbar
            topbar.setVisibility(View.GONE); //topbar隐藏
            rl_videobottom.setVisibility(View.VISIBLE);
            mRlbabyinfo.setVisibility(View.GONE);//隐藏父容器
            mScrollview.setVisibility(View.GONE);//隐藏滚动视图
            mInputBottom.setVisibility(View.GONE);
            fullScreen(true);//全屏
            mLandscapeTitleBar.setVisibility(View.INVISIBLE);//隐藏全屏topbar
            if(mRlopenService.getVisibility()==View.VISIBLE){
                mRlopenService.setVisibility(View.INVISIBLE);
            }
        }
        // A non-empty type other than "1" sizes the rl_dahua container: the full display in
        // landscape, and display width by 200dp in portrait. Type "1" and an empty type use the
        // play-view sizing in the else branch.
        if(!currentDeviceType.equals("1") &&!currentDeviceType.equals("")){

            RelativeLayout.LayoutParams mLayoutParams= (RelativeLayout.LayoutParams) rl_dahua.getLayoutParams();
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
                mLayoutParams.height = getResources().getDisplayMetrics().heightPixels;
                mLayoutParams.setMargins(0,0,0,0);
            }else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
                mLayoutParams.height = CommonTools.dip2px(this, 200.0F);
                mLayoutParams.setMargins(0,0,0,0);
            }
            rl_videobottom.setVisibility(View.VISIBLE);
            ivdefault.setLayoutParams(mLayoutParams);
            halfoftransparent_bg.setLayoutParams(mLayoutParams);
            rl_dahua.setLayoutParams(mLayoutParams);
            RelativeLayout.LayoutParams rl_videobottomParams= (RelativeLayout.LayoutParams) rl_videobottom.getLayoutParams();
            rl_videobottomParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_dahua);
            rl_videobottom.setLayoutParams(rl_videobottomParams);
        }else {
            int pw = mLocalInfo.getScreenWidth();
            int ph;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the navigation bar height is taken off the available height. In
                // landscape the full screen height is used.
                ph = mLocalInfo.getScreenHeight() - mLocalInfo.getNavigationBarHeight();
            } else {
                ph = mLocalInfo.getScreenHeight();
            }
            RelativeLayout.LayoutParams realPlaySvlp = com.videogo.util.Utils.getPlayViewLp(mRealRatio, mOrientation,
                    mLocalInfo.getScreenWidth(), (int) (mLocalInfo.getScreenWidth() * 0.5625f), pw, ph);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    realPlaySvlp.height);
            RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(realPlaySvlp.width, realPlaySvlp.height);
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mRealPlaySv.setLayoutParams(svLp);
            } else {
                // In landscape the surface fills the parent width but keeps the computed height.
                svLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realPlaySvlp.height);
                mRealPlaySv.setLayoutParams(svLp);
            }
            ivdefault.setLayoutParams(svLp); /*设置图片组件的布局跟播放组件一样*/
            halfoftransparent_bg.setLayoutParams(svLp);
            if (mRtspUrl != null) {
                LinearLayout.LayoutParams realPlayPlayRlLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                realPlayPlayRlLp.gravity = Gravity.CENTER;
                mRealPlayPlayRl.setLayoutParams(realPlayPlayRlLp);
            }
            // Touch zoom is capped at 4x over the surface bounds, and the display is then reset to
            // 1x for the new layout.
            mRealPlayTouchListener.setSacaleRect(4.0F, 0, 0, realPlaySvlp.width, realPlaySvlp.height);
            setPlayScaleUI(1.0f, null, null);
            RelativeLayout.LayoutParams rl_videobottomParams= (RelativeLayout.LayoutParams) rl_videobottom.getLayoutParams();
            rl_videobottomParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.realplay_sv);
            rl_videobottom.setLayoutParams(rl_videobottomParams);
        }

    }


    private void setPlayScaleUI(float s, CustomRect oRect, CustomRect curRect) {
        // At 1x with mPlayScale already 1x this returns without touching the player. mPlayScale
        // starts at 1.0, so the first reset after a layout is a no-op.
        if (s == 1.0F) {
            if (mPlayScale == s)
                return;
            mRealPlayRatioTv.setVisibility(View.GONE);
            try {
                if (mEZPlayer != null) {
                    mEZPlayer.setDisplayRegion(false, null, null);
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
        } else {
            if (mPlayScale == s) {
                try {
                    if (mEZPlayer != null) {
                        mEZPlayer.setDisplayRegion(true, oRect, curRect);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            } else {
                RelativeLayout.LayoutParams realPlayRatioTvLp = (RelativeLayout.LayoutParams) mRealPlayRatioTv.getLayoutParams();
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    realPlayRatioTvLp.setMargins(com.videogo.util.Utils.dip2px(this, 10.0F),
                            com.videogo.util.Utils.dip2px(this, 10.0F), 0, 0);
                } else {
                    realPlayRatioTvLp.setMargins(com.videogo.util.Utils.dip2px(this, 70.0F),
                            com.videogo.util.Utils.dip2px(this, 20.0F), 0, 0);
                }
                mRealPlayRatioTv.setLayoutParams(realPlayRatioTvLp);
                String sacleStr = String.valueOf(s);
                // The label keeps at most three characters of the scale, e.g. 1.2345 shows as
                // "1.2X" and 2.5 as "2.5X".
                mRealPlayRatioTv.setText(sacleStr.subSequence(0, Math.min(3, sacleStr.length())) + "X");
                mRealPlayRatioTv.setVisibility(View.GONE);
                hideControlRlAndFullOperateBar(false);
                try {
                    if (mEZPlayer != null) {
                        mEZPlayer.setDisplayRegion(true, oRect, curRect);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            }
        }
        // The scale is recorded last, so the equality checks above compare against the previous
        // call.
        mPlayScale = s;
    }

    private void setStartloading() {
    }

    public void setStopLoading() {
    }

    public void setLoadingFail(String errorStr) {
    }

    /*
     * 安全关闭popwindow
     */
    private void dismissPopWindow(PopupWindow popupWindow) {
        // Nothing is dismissed while the activity is finishing, and any exception from dismiss is
        // ignored.
        if (popupWindow != null && !isFinishing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 关闭 视频质量模式PopupWindow
     */
    private void closeQualityPopupWindow() {
        if (mQualityPopupWindow != null) {
            dismissPopWindow(mQualityPopupWindow);
            // The reference is set to null so a second call does nothing.
            mQualityPopupWindow = null;
        }
    }

}
