package com.daltaria.xiaoxin.service.online;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.BabyOnlineService;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.videogo.EzvizApplication;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;
import com.videogo.widget.CheckTextButton;
import com.videogo.widget.TitleBar;
import com.videogo.widget.WaitDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播
 */

public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Handler.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener,DialogInterface.OnKeyListener {


    private boolean flag1;
    private boolean flag2;
    private boolean flag3;

    private boolean schoolOpen;
    private boolean dialogflag1;
    private boolean dialogflag2;
    private boolean dialogflag3;
    private boolean dialogflag6;

    public String isOpen;

    private List<Child> childData = new ArrayList<Child>();
    private ArrayMap<String, String> header = new ArrayMap<String, String>();
    private String classid = "";
    private String isClassOpen = "";

    private HashMap<String, Child> childMap = new HashMap<>();
    private HashMap<Integer, BabyOnlineService.BabyOpenInfo> babyOpenInfoMap = new HashMap<>();

    private ImageView ivdefault;
    private ImageView mIvPlay;
    private RelativeLayout mRlopenService;
    private View halfoftransparent_bg;
    public TextView mTvServiceInfo;

    private BabyOnlineService babyOnlineService = new BabyOnlineService();
    private int chooseChild = 0;

    // 倒计时
    private int count = 0;
    public Timer timer;
    public MyTask myTask2;
    private CheckTextButton mFullScreenTitleBarBackBtn;

    private boolean dialogflag4 = true;
    private TitleBar mLandscapeTitleBar = null;
    private TextView mRealPlayRatioTv = null;
    private PopupWindow mQualityPopupWindow = null;
    private WaitDialog mWaitDialog = null;
    /**
     * 0 means no zoom is in progress.
     */
    private float mZoomScale = 0;
    private EZPlayer mEZPlayer = null;
    /**
     * Playback quality starts as HD until setQualityMode succeeds or fails.
     */
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    private EZCameraInfo mCameraInfo = null;

    /**
     * Cancelled timers are not nulled. A cancelled java.util.Timer cannot schedule again, so the
     * next countdown needs a new Timer and task.
     */
    private void reverseTime() {
        flag1 = false;
        flag2 = false;
        flag3 = false;
        count = 0;
        if (timer != null) {
            timer.cancel();
        }
        if (myTask2 != null) {
            myTask2.cancel();
        }
    }

    private void setQualityMode(final EZConstants.EZVideoLevel mode) {
        // The network is checked before the player, so without a network the user gets a toast
        // even when no player exists.
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            return;
        }

        if (null == mEZPlayer) {
            return;
        }
        // The wait dialog is shown before the background call starts. This method never hides it.
        mWaitDialog.setWaitText(getString(R.string.setting_video_level));
        mWaitDialog.show();
        // The SDK call blocks, so it runs off the UI thread. The result is posted to mHandler as
        // 105 on success or 106 on failure.
        Thread thr = new Thread(new Runnable() {
            public void run() {
                try {
                    EzvizApplication.getOpenSDK().setVideoLevel(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo(), mode.getVideoLevel());
                    // The new mode is only recorded once the SDK call has returned without an
                    // exception. A failure falls back to VIDEO_LEVEL_FLUNET instead.
                    mCurrentQulityMode = mode;
                    Message msg = Message.obtain();
                    msg.what = 105;
                    mHandler.sendMessage(msg);
                    LogUtil.i("BabyonLinewatch", "setQualityMode success");
                } catch (BaseException e) {
                    mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 106;
                    mHandler.sendMessage(msg);
                    LogUtil.i("BabyonLinewatch", "setQualityMode fail");
                }
            }
        }) {
        };
        thr.start();
    }

    private void openQualityPopupWindow(View anchor) {
        if (null == mEZPlayer) {
            return;
        }
        // Any open popup is closed before a new one is built, so only one exists at a time.
        closeQualityPopupWindow();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.realplay_quality_items, null, true);
        Button qualityHdBtn = (Button) layoutView.findViewById(R.id.quality_hd_btn);
        qualityHdBtn.setOnClickListener(mOnPopWndClickListener);
        Button qualityBalancedBtn = (Button) layoutView.findViewById(R.id.quality_balanced_btn);
        qualityBalancedBtn.setOnClickListener(mOnPopWndClickListener);
        Button qualityFlunetBtn = (Button) layoutView.findViewById(R.id.quality_flunet_btn);
        qualityFlunetBtn.setOnClickListener(mOnPopWndClickListener);

        // The button for the camera's current level is disabled so it cannot be chosen again. A
        // level matching none of the three leaves all of them enabled.
        if (mCameraInfo.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET){//流畅
            qualityFlunetBtn.setEnabled(false);
        }else if (mCameraInfo.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED){//均衡
            qualityBalancedBtn.setEnabled(false);
        }else if (mCameraInfo.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD){//高清
            qualityHdBtn.setEnabled(false);
        }

        qualityFlunetBtn.setVisibility(View.VISIBLE);
        qualityBalancedBtn.setVisibility(View.VISIBLE);
        qualityHdBtn.setVisibility(View.VISIBLE);
        // The 105dp height is used both as the popup height and in the vertical offset below, so
        // the two stay in step if it changes.
        int height = 105;
        height = com.videogo.util.Utils.dip2px(this, height);
        mQualityPopupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
        // 需要设置一下此参数，点击外边可消失
        mQualityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mQualityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.infoLog("BabyonLinewatch", "KEYCODE_BACK DOWN");
                // The reference is dropped because the window has already been dismissed.
                mQualityPopupWindow = null;
                closeQualityPopupWindow();
            }
        });
        try {
            // showAsDropDown places the popup under the anchor's bottom edge, so subtracting the
            // anchor height, the popup height and an 8dp gap moves it fully above the anchor, 5dp
            // to the left. Example at density 2 with a 40px anchor: y = -(40 + 210 + 16) = -266px.
            mQualityPopupWindow.showAsDropDown(anchor, -com.videogo.util.Utils.dip2px(this, 5), -(anchor.getHeight() + height + com.videogo.util.Utils.dip2px(this, 8)));
        } catch (Exception e) {
            e.printStackTrace();
            closeQualityPopupWindow();
        }
    }





    private void initTitleBar() {
        mLandscapeTitleBar = (TitleBar) findViewById(R.id.title_bar_landscape);
        mRealPlayRatioTv = (TextView)findViewById(R.id.realplay_ratio_tv);

        mLandscapeTitleBar.setStyle(Color.rgb(255, 255, 255), getResources().getDrawable(R.color.dark_bg_70p),
                getResources().getDrawable(R.drawable.message_back_selector));
        mLandscapeTitleBar.setOnTouchListener(this);
        mFullScreenTitleBarBackBtn = new CheckTextButton(this);
        mFullScreenTitleBarBackBtn.setBackgroundResource(R.drawable.common_title_back_selector);

        mLandscapeTitleBar.addLeftView(mFullScreenTitleBarBackBtn);

        // The landscape title bar starts hidden.
        mLandscapeTitleBar.setVisibility(View.GONE);
    }

    public void startDrag(int direction, float distance, float rate) {
    }

    public void stopDrag(boolean control) {
    }

    private void startZoom(float scale) {
        if (null == mEZPlayer) {
            return;
        }
        hideControlRlAndFullOperateBar(false);
        // A scale above 1.01 counts as zooming in. Both directions are taken before any reset, so
        // a change of direction both clears and replaces the stored scale. Example: stored 1.5,
        // new 0.8 gives 0, then 0.8.
        boolean preZoomIn = mZoomScale > 1.01;
        boolean zoomIn = scale > 1.01;
        if (mZoomScale != 0 && preZoomIn != zoomIn) {
            LogUtil.debugLog("BabyonLinewatch", "startZoom stop:" + mZoomScale);
            mZoomScale = 0;
        }
        // A scale of 0 is never stored. While the direction holds, the first scale of the gesture
        // is kept and later scales are ignored.
        if (scale != 0 && (mZoomScale == 0 || preZoomIn != zoomIn)) {
            mZoomScale = scale;
            LogUtil.debugLog("BabyonLinewatch", "startZoom start:" + mZoomScale);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The refresh runs at most once per successful payment, because the flag is always cleared
        // below. When schoolOpen is set, childData must hold an entry at chooseChild.
        if (Global.hasPaySuccess) {
            getLiveUserIncrements();
            if (schoolOpen) {
                checkOnlineState(classid, childData.get(chooseChild).getClassType(), childData.get(chooseChild).getUserType());
            }

        }
        Global.hasPaySuccess = false;
    }

    private void stopZoom() {
        if (null == mEZPlayer) {
            return;
        }
        if (mZoomScale != 0) {
            LogUtil.debugLog("BabyonLinewatch", "stopZoom stop:" + mZoomScale);
            mZoomScale = 0;
        }
    }

    private void getChildData() {
        findClassList();
    }

    /**
     * Only isParent "1" asks the server. Any other value shows the not-opened state without a
     * request. isParent must not be null.
     */
    private void checkOnlineState(String classid, final String isPublicArea, String isParent) {
        if (isParent.equals("1")) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String url = Global.UrlApi + "api/v2/live/findLiveIsDredge/" + isPublicArea + "/" + classid;
                try {
                    // The shared header map is emptied first so only the current uid and token are
                    // sent.
                    if (!header.isEmpty()) {
                        header.clear();
                    }
                    header.put("uid", uid);
                    header.put("accesstoken", token);
                    NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            // The last of these checks needs only flags 2, 4 and 6, so the loading
                            // dialog is cancelled once those are set, whatever flag 1 holds.
                            // cancelDialog may run up to three times for one response.
                            dialogflag3 = true;
                            if (dialogflag1 && dialogflag2 && dialogflag3 && dialogflag4
                                    && dialogflag6) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            if (dialogflag2 && dialogflag3 && dialogflag4 && dialogflag6) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            if (dialogflag2 && dialogflag4 && dialogflag6) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            showLog("直播result==" + result);
                            try {
                                final JSONObject object = new JSONObject(result);
                                // getString throws when "exists" or "remainTime" is missing. The
                                // catch below then leaves the cache and the views unchanged.
                                isOpen = object.getString("exists");
                                final String remainTime = object.getString("remainTime");
                                BabyOnlineService.BabyOpenInfo babyOpenInfo = babyOnlineService.new BabyOpenInfo(remainTime, isOpen);
                                // Keyed by the child index current when the response arrives, not
                                // when the request was sent.
                                babyOpenInfoMap.put(chooseChild, babyOpenInfo);
                                checkBabyOpenInfo(isOpen, remainTime, isPublicArea);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            dialogflag3 = true;
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                            CommonTools.outputError(ex);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                }
            } else {
                // Without a network the dialog is cancelled but dialogflag3 stays unset.
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            }
        } else {
            dialogflag3 = true;
            if (dialogflag1 && dialogflag2 && dialogflag3 && dialogflag4
                    && dialogflag6) {
                DialogManager.getInstance().cancelDialog();
            }
            if (dialogflag2 && dialogflag3 && dialogflag4 && dialogflag6) {
                DialogManager.getInstance().cancelDialog();
            }
            if (dialogflag2 && dialogflag4 && dialogflag6) {
                DialogManager.getInstance().cancelDialog();
            }
            mRlopenService.setVisibility(View.INVISIBLE);
            ivdefault.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            halfoftransparent_bg.setVisibility(View.VISIBLE);
            isClassOpen = "0";
            mRlopenService.setVisibility(View.INVISIBLE);
            mTvServiceInfo.setVisibility(View.INVISIBLE);
        }
    }

    private void checkBabyOpenInfo(String isOpen, String remainTime, String isPublicArea) {
        // Only "1", "0" and "2" change the views. Any other value leaves them and isClassOpen as
        // they were.
        if (isOpen.equals("1")) {
            mRlopenService.setVisibility(View.VISIBLE);
            mTvServiceInfo.setVisibility(View.VISIBLE);
            if (isPublicArea.equals("1")) {
                // For public areas childMap must hold an entry for classid. A payType of "0" hides
                // the open-service panel.
                if (childMap.get(classid).getPayType().equals("0")) {
                    mRlopenService.setVisibility(View.INVISIBLE);
                } else {
                    mTvServiceInfo.setText(getString(R.string.undopublicarea));
                }
            } else {
                mTvServiceInfo.setText(getString(R.string.undoonlineservice));
            }
            ivdefault.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            halfoftransparent_bg.setVisibility(View.VISIBLE);
            isClassOpen = "1";
        } else if (isOpen.equals("0")) {
            mRlopenService.setVisibility(View.INVISIBLE);
            ivdefault.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            halfoftransparent_bg.setVisibility(View.VISIBLE);
            isClassOpen = "0";
            // Throws NumberFormatException if remainTime is not numeric.
            Float aFloat = Float.valueOf(remainTime);
            if (isPublicArea.equals("1")) {

            } else {
                // Outside public areas a remaining time of 7 or less shows the renewal notice.
                // "7.0" shows it and "7.5" does not.
                if (aFloat <= 7f) {
                    mRlopenService.setVisibility(View.VISIBLE);
                    mTvServiceInfo.setVisibility(View.VISIBLE);
                    mTvServiceInfo.setText(getString(R.string.willreach));
                }
            }
        } else if (isOpen.equals("2")) {
            mRlopenService.setVisibility(View.VISIBLE);
            mTvServiceInfo.setVisibility(View.VISIBLE);
            ivdefault.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            if (isPublicArea.equals("1")) {
                if (childMap.get(classid).getPayType().equals("0")) {
                    mRlopenService.setVisibility(View.INVISIBLE);
                } else {
                    mTvServiceInfo.setText(getString(R.string.addpaypublic));
                }
            } else {
                mTvServiceInfo.setText(getString(R.string.addpay));
            }
            isClassOpen = "2";
        }
    }

}
