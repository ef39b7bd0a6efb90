package com.daltaria.xiaoxin.service.online;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.videogo.EzvizApplication;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.realplay.RealPlaySquareInfo;
import com.videogo.ui.util.DataManager;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.widget.WaitDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lorlerex.com.statistics.manager.StatisticsManager;

/**
 * Screen for watching a camera's live stream. Player results come back as messages to
 * handleMessage, and mStatus tracks the play state: 0 idle, 1 loading, 3 playing.
 */
public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Handler.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener {
    private boolean               isloading=false;
    private String                classid="";
    String deviceSerial="";
    private ImageView ivdefault;
    private String isClassOpen="";
    /**
     * Counts two-second units of viewing. The stop messages turn it into seconds as count * 2,
     * then reset it to 0.
     */
    private int count=0;

    private String mRtspUrl = null;

    private RealPlaySquareInfo mRealPlaySquareInfo = null;
    private LocalInfo mLocalInfo = null;

    /**
     * Height-to-width ratio of the picture, 9 / 16 = 0.5625, a 16:9 frame.
     */
    private float mRealRatio=0.5625f;

    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private Button mTiletRightBtn = null;

    private SurfaceView mRealPlaySv = null;
    private SurfaceHolder mRealPlaySh = null;

    private ImageView mPageAnimIv = null;
    private AnimationDrawable mPageAnimDrawable = null;

    private int mControlDisplaySec = 0;

    private boolean mIsRecording = false;
    private String mRecordTime = null;

    private boolean mIsOnPtz = false;

    private WaitDialog mWaitDialog = null;

    private Timer mUpdateTimer = null;
    private TimerTask mUpdateTimerTask = null;

    private long mStartTime = 0;
    private long mStopTime = 0;

    private boolean mIsOnTalk = false;

    // 播放实例
    private EZPlayer mEZPlayer = null;
    // 摄像头与设备实例
    private EZDeviceInfo mDeviceInfo = null;
    private EZCameraInfo mCameraInfo = null;

    private boolean iswatch=false;

    //摄像头的状态
    private int mStatus = 0;
    private String currentDeviceType = "";

    public String currentDay;

    public String now;

    public int previous;
    private ImageView mIvPlay ;
    public RelativeLayout rl_videobottom;
    private View halfoftransparent_bg;

    private void setBigScreenOperateBtnLayout() {
    }

    private void setRealPlaySound() {
        // Sound is only switched for device type "1" or an unset type. Other types keep whatever
        // the player does by default.
        if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
            if (mEZPlayer != null) {
                // A camera stream follows the local sound setting. A URL stream follows the square
                // info, where sound type 0 means muted.
                if (mRtspUrl == null) {
                    if (mLocalInfo.isSoundOpen())
                        mEZPlayer.openSound();
                    else
                        mEZPlayer.closeSound();
                } else {
                    if (mRealPlaySquareInfo.mSoundType == 0) {
                        mEZPlayer.closeSound();
                    } else {
                        mEZPlayer.openSound();
                    }
                }
            }
        }
    }

    private void setRealPlaySuccessUI() {
        mStopTime = System.currentTimeMillis();
        updateOrientation();
        startUpdateTimer();
    }

    private void startUpdateTimer() {
        if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
            // Cancels any running timer first, so only one task ever posts tick messages.
            stopUpdateTimer();

            mUpdateTimer = new Timer();
            mUpdateTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mEZPlayer != null) {
                        if (mIsRecording) {
                            Calendar OSDTime = mEZPlayer.getOSDTime();
                            if (OSDTime != null) {
                                String playtime = com.videogo.util.Utils.OSD2Time(OSDTime);
                                if (!TextUtils.equals(playtime, mRecordTime)) {
                                    mRecordTime = playtime;
                                }
                            }
                        }
                    }

                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(200);
                    }
                }
            };
            // First tick fires at once, then every 1000 ms until stopUpdateTimer cancels it.
            mUpdateTimer.schedule(mUpdateTimerTask, 0, 1000);
        }
    }

    private void handlePlaySuccess() {
        // Marks the stream as playing, so startRealPlay now returns early and a quality change
        // restarts playback.
        mStatus = 3;
        setRealPlaySound();

        // Resets the ratio to 16:9 for every new stream before the UI is laid out.
        mRealRatio = 0.5625f;

        boolean bSupport = true;
        if (bSupport) {
            initUI();

            if (mRealRatio > 0.5625f) {
            } else {
                setBigScreenOperateBtnLayout();
            }
        }
        setRealPlaySuccessUI();
    }

    private void setLoadingSuccess() {
    }

    private void showType() {
    }

    private void setCameraInfoTiletRightBtn() {
        if (mTiletRightBtn != null && mDeviceInfo != null) {
            // The right title button is shown only while the device status is 1.
            if (mDeviceInfo.getStatus() == 1) {
                mTiletRightBtn.setVisibility(View.VISIBLE);
            } else {
                mTiletRightBtn.setVisibility(View.GONE);
            }
        }
    }

    private void initUI() {
        mPageAnimDrawable = null;

        if (mCameraInfo != null) {
            setCameraInfoTiletRightBtn();
            updateUI();
        } else if (mRtspUrl != null) {
            if (!TextUtils.isEmpty(mRealPlaySquareInfo.mCameraName)) {
            }
        }

        // The landscape layout has to be applied again after a fresh initUI.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateOperatorUI();
        }
    }

    private void updateOperatorUI() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen(false);
            updateOrientation();

        } else {
            fullScreen(true);
        }
        closeQualityPopupWindow();
        // Controls are re-shown only while a stream is still loading.
        if (mStatus == 1) {
            showControlRlAndFullOperateBar();
        }
    }

    private void fullScreen(boolean enable) {
        // Fullscreen and no-limits layout are set and cleared together, so the two flags never get
        // out of step.
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Messages that arrive after the activity starts finishing are dropped, so no views are
        // touched during teardown.
        if (isFinishing()) return false;

        switch (msg.what) {
            case 100:
                handleGetCameraInfoSuccess();
                break;
            case 102:
                //得到播放摄像头的结果
                isloading=false;
                // Starts the sound, ratio and update timer before the overlay views are hidden.
                handlePlaySuccess();
                DialogManager.getInstance().cancelDialog();
                ivdefault.setVisibility(View.INVISIBLE);
                mIvPlay.setVisibility(View.INVISIBLE);
                halfoftransparent_bg.setVisibility(View.INVISIBLE);
                rl_videobottom.setVisibility(View.INVISIBLE);
                iswatch=true;
                // Only when the class is open is the per-user counter, keyed by uid, stored as
                // previous + 1.
                if (isClassOpen.equals("1")){
                    PrefUtils.setInt(this, UserPreference.getInstance(this).getUid(), previous+1);
                }
                break;
            case 103:
                isloading=false;
                DialogManager.getInstance().cancelDialog();
                //摄像头 播放失败，或者开启直播失败，
                handlePlayFail(msg.obj);
                reverseTime();
                iswatch=false;
                break;

            case 105:
                handleSetVedioModeSuccess();
                break;
            case 106:
                handleSetVedioModeFail(msg.arg1);
                break;
            case 114: {
                ErrorInfo obj = (ErrorInfo) msg.obj;
                break;
            }
            case 124:
                handlePtzControlFail(msg);
                break;
            case 10061:
                // The three stop messages (10061, 10062, 10063) share one flow. Log the watched
                // span, restore the overlay after one second, then stop and release the player.
                // They differ only in the toast text and in whether the dialog is cancelled.
                isloading=false;
                // The span is logged only if a player still exists. A second stop message after
                // the release logs nothing.
                if (mEZPlayer!=null){
                    Calendar now=Calendar.getInstance();
                    now.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss"));
                    // Calendar is lenient, so overflowing seconds roll into minutes. For example,
                    // start 10:00:50 with count 90 adds 180 s and gives 10:03:50.
                    now.set(Calendar.SECOND,now.get(Calendar.SECOND)+count*2);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattime=sdf.format(now.getTime());
                    try {
                        // Both ends go through the same second-precision format, so the difference
                        // is in whole seconds: 180 in the example above.
                        Date parseend = sdf.parse(formattime);
                        Date parsestart = sdf.parse(currentDay);
                        long between = (parseend.getTime() - parsestart.getTime()) / 1000;//除以1000是为了转换成秒
                        long minute=between / 60;
                        // A record is written only when every field is non-empty and the span is
                        // positive. With count 0 nothing is written.
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid)&&!TextUtils.isEmpty(deviceSerial)&&!TextUtils.isEmpty(currentDay)&&!TextUtils.isEmpty(formattime)&&between>0) {
                            StatisticsManager.startWriter(Utils.getContext(), "STREAMINGDATA", uid + "," + classid+","+deviceSerial+","+currentDay+","+formattime+","+between);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                CommonTools.showToast(this, "眼睛累了休息一下吧！");
                // The one-second delay runs on a worker thread so the UI thread is not blocked.
                // The views are only changed back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIvPlay.setVisibility(View.VISIBLE);
                                    ivdefault.setVisibility(View.VISIBLE);
                                    halfoftransparent_bg.setVisibility(View.VISIBLE);
                                    rl_videobottom.setVisibility(View.VISIBLE);

                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                // Reset before the next stream, so watch time does not carry over from one stream
                // to the next.
                count=0;
                stopRealPlay();
                // Releasing and clearing the player makes the next startRealPlay create a fresh
                // one.
                if (mEZPlayer != null) {
                    mEZPlayer.release();
                    mEZPlayer = null;
                }
                break;
            case 10062:
                isloading = false;
                // Unlike 10061 and 10063, this case also cancels the loading dialog.
                DialogManager.getInstance().cancelDialog();
                if (mEZPlayer!=null){
                    Calendar now=Calendar.getInstance();
                    now.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss"));
                    now.set(Calendar.SECOND,now.get(Calendar.SECOND)+count*2);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattime=sdf.format(now.getTime());
                    try {
                        Date parseend = sdf.parse(formattime);
                        Date parsestart = sdf.parse(currentDay);
                        long between = (parseend.getTime() - parsestart.getTime()) / 1000;//除以1000是为了转换成秒
                        long minute=between / 60;
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid)&&!TextUtils.isEmpty(deviceSerial)&&!TextUtils.isEmpty(currentDay)&&!TextUtils.isEmpty(formattime)&&between>0) {
                            StatisticsManager.startWriter(Utils.getContext(), "STREAMINGDATA", uid + "," + classid+","+deviceSerial+","+currentDay+","+formattime+","+between);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIvPlay.setVisibility(View.VISIBLE);
                                    halfoftransparent_bg.setVisibility(View.VISIBLE);
                                    ivdefault.setVisibility(View.VISIBLE);
                                    rl_videobottom.setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                count=0;
                stopRealPlay();
                if (mEZPlayer != null) {
                    mEZPlayer.release();
                    mEZPlayer = null;
                }
                CommonTools.showToast(this, "观看时间已结束");
                break;

            case 10063:
                isloading=false;
                if (mEZPlayer!=null){
                    Calendar now=Calendar.getInstance();
                    now.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss"));
                    now.set(Calendar.SECOND,now.get(Calendar.SECOND)+count*2);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattime=sdf.format(now.getTime());
                    try {
                        Date parseend = sdf.parse(formattime);
                        Date parsestart = sdf.parse(currentDay);
                        long between = (parseend.getTime() - parsestart.getTime()) / 1000;//除以1000是为了转换成秒
                        long minute=between / 60;
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid)&&!TextUtils.isEmpty(deviceSerial)&&!TextUtils.isEmpty(currentDay)&&!TextUtils.isEmpty(formattime)&&between>0) {
                            StatisticsManager.startWriter(Utils.getContext(), "STREAMINGDATA", uid + "," + classid+","+deviceSerial+","+currentDay+","+formattime+","+between);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIvPlay.setVisibility(View.VISIBLE);
                                    halfoftransparent_bg.setVisibility(View.VISIBLE);
                                    ivdefault.setVisibility(View.VISIBLE);
                                    rl_videobottom.setVisibility(View.VISIBLE);

                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                count=0;
                stopRealPlay();
                if (mEZPlayer != null) {
                    mEZPlayer.release();
                    mEZPlayer = null;
                }
                CommonTools.showToast(this, "试看时间已结束");
                break;
            case 200:
                updateRealPlayUI();
                break;
            case 205:
                hidePageAnim();
                break;
            case 206:

                initUI();
                break;
            case 207:
                // Hides the page animation and returns the state to idle, so startRealPlay may run
                // again.
                mPageAnimIv.setVisibility(View.GONE);
                mStatus = 0;
                break;
            default:
                break;
        }
        return false;
    }


    private void handlePtzControlFail(Message msg) {
        LogUtil.debugLog("BabyonLinewatch", "handlePtzControlFail:"+msg.arg1);
        // The first group of codes is ignored without a toast. Codes not listed get the generic
        // failure text.
        switch (msg.arg1) {
            case 380501:
            case 380509:
            case 380513:
            case 380515:
            case 380516:
            case 380517:
            case 380518:
                break;
            case 380500:// 镜头数据繁忙
                com.videogo.util.Utils.showToast(this, R.string.camera_lens_too_busy, msg.arg1);
                break;
            case 380502:// 超时机制巡航轨迹失败
                com.videogo.util.Utils.showToast(this, R.string.ptz_control_timeout_cruise_track_failed, msg.arg1);
                break;
            case 380503:// 无效转到位置预置点失败
                com.videogo.util.Utils.showToast(this, R.string.ptz_preset_invalid_position_failed, msg.arg1);
                break;
            case 380504:// 转到当前位置预置点失败
                com.videogo.util.Utils.showToast(this, R.string.ptz_preset_current_position_failed, msg.arg1);
                break;
            case 380505:// 设置声源定位预置点失败
                com.videogo.util.Utils.showToast(this, R.string.ptz_preset_sound_localization_failed, msg.arg1);
                break;
            case 380506:// 正在设置预置点失败
                com.videogo.util.Utils.showToast(this, R.string.ptz_is_preseting, msg.arg1);
                break;
            case 380508:
            case 380507:// 操作频繁
            case 380512:
                com.videogo.util.Utils.showToast(this, R.string.ptz_operation_too_frequently, msg.arg1);
                break;
            case 380510:// 超过最大预值点个数失败
                com.videogo.util.Utils.showToast(this, R.string.ptz_preset_exceed_maxnum_failed, msg.arg1);
                break;
            case 380511:// 隐私遮蔽开时候控制失败
                com.videogo.util.Utils.showToast(this, R.string.ptz_privacying_failed, msg.arg1);
                break;
            case 380514:// 已经镜像状态下重复发送不同方向的镜像
                com.videogo.util.Utils.showToast(this, R.string.ptz_mirroring_failed, msg.arg1);
                break;
            default:
                com.videogo.util.Utils.showToast(this, R.string.ptz_operation_failed, msg.arg1);
                break;
        }
    }


    private void handleSetVedioModeFail(int errorCode) {
        closeQualityPopupWindow();
        setVideoLevel();
        // The catch also covers a dialog that is null or no longer attached, so the error toast
        // below is still shown.
        try {
            mWaitDialog.setWaitText(null);
            mWaitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.videogo.util.Utils.showToast(this, R.string.realplay_set_vediomode_fail, errorCode);
    }

    private void updateRealPlayUI() {
        // The controls auto-hide when the counter reaches 5. At one tick per second, that is five
        // seconds of inactivity.
        if (mControlDisplaySec == 5) {
            mControlDisplaySec = 0;
            hideControlRlAndFullOperateBar(false);
        }
        if (mIsRecording) {
        }
    }


    private void handleSetVedioModeSuccess() {
        closeQualityPopupWindow();
        setVideoLevel();
        try {
            mWaitDialog.setWaitText(null);
            mWaitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new quality is applied by restarting the stream, but only while it is playing.
        if (mStatus == 3) {
            stopRealPlay();
            // Blocks the thread handling this message for 500 ms between stop and start.
            SystemClock.sleep(500);
            startRealPlay();
        }
    }

    private void setRealPlayLoadingUI() {
        // mStartTime here and mStopTime in setRealPlaySuccessUI mark when loading started and when
        // it finished.
        mStartTime = System.currentTimeMillis();
        mRealPlaySv.setVisibility(View.INVISIBLE);
        mRealPlaySv.setVisibility(View.VISIBLE);
        setStartloading();
        if (mCameraInfo != null && mDeviceInfo != null) {
        }
        showControlRlAndFullOperateBar();
    }

    private void showControlRlAndFullOperateBar() {
        if (mRtspUrl != null
                || mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mOrientation != Configuration.ORIENTATION_LANDSCAPE
                    || mIsOnTalk
                    || mIsOnPtz) {
            }
        }
        // Restarts the auto-hide count every time the controls are shown.
        mControlDisplaySec = 0;
    }

    private void startRealPlay() {
        LogUtil.debugLog("BabyonLinewatch", "startRealPlay");
        // Does nothing while loading or playing, or when there is no network.
        if (mStatus == 1 || mStatus == 3
                || !ConnectionDetector.isNetworkAvailable(this)) {
            return;
        }

        // Set before the player is created, so a second call during loading returns early.
        mStatus = 1;
        setRealPlayLoadingUI();

        if (mCameraInfo != null) {
            // A camera player is reused if one exists. It is only created after release has nulled
            // it.
            if (mEZPlayer == null) {
                mEZPlayer = EzvizApplication.getOpenSDK().createPlayer(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
            }

            if (mEZPlayer == null || mDeviceInfo == null) {
                return;
            }
            // Encrypted devices need their stored verify code set before playback starts.
            if (mDeviceInfo.getIsEncrypt() == 1) {
                mEZPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(mCameraInfo.getDeviceSerial()));
            }
            // The handler and surface must be attached before startRealPlay. Otherwise results
            // would not reach handleMessage and frames would have no surface to draw on.
            mEZPlayer.setHandler(mHandler);
            mEZPlayer.setSurfaceHold(mRealPlaySh);
            mEZPlayer.startRealPlay();
        }else if (mRtspUrl != null) {
            // The URL path creates a new player on every call, without checking for an existing
            // one.
            mEZPlayer = EZOpenSDK.getInstance().createPlayerWithUrl(mRtspUrl);
            if (mEZPlayer != null) {
                mEZPlayer.setHandler(mHandler);
                mEZPlayer.setSurfaceHold(mRealPlaySh);
                mEZPlayer.startRealPlay();
            }
        }
    }

    private void hidePageAnim() {
        // Drops any queued 205 message, so the animation is not hidden a second time later.
        mHandler.removeMessages(205);
        if (mPageAnimDrawable != null) {
            // 删除资源 AnimationDrawable
            if (mPageAnimDrawable.isRunning()) {
                mPageAnimDrawable.stop();
            }
            mPageAnimDrawable = null;
            mPageAnimIv.setBackgroundDrawable(null);
            mPageAnimIv.setVisibility(View.GONE);
        }
        // The view is hidden even when no drawable was set.
        if (mPageAnimIv != null) {
            mPageAnimIv.setBackgroundDrawable(null);
            mPageAnimIv.setVisibility(View.GONE);
        }
    }
}
