package com.daltaria.xiaoxin.service.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.DeviceModel;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UpdateAlertDialog;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.widget.TitleBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONObject;

/**
 * Online baby-watch screen. Handles the real-play and layout state, and checks
 * whether the current time falls inside the class's open time slots before
 * starting a stream.
 */
public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Handler.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener {

	private boolean isloading = false;
	private List<Child> childData = new ArrayList<>();
	private List<DeviceModel> deviceList = new ArrayList<>();

	private String classid = "";

	String deviceSerial = "";
	private String accessTokenDaHua;
	int curposition = 0;
	/**
	 * Keyed by class id, and read for the selected child's open time slots.
	 */
	private HashMap<String, Child> childMap = new HashMap<>();

	/**
	 * Index into childData of the child whose class is being watched.
	 */
	private int chooseChild = 0;

	private int count = 0;

	public String currentDay;

	public String now;

	public long diffSeconds;

	public long diffMinutes;

	public long diffHours;

	public String endwatchtime;

	private long differtime = 0L;

	private View halfoftransparent_bg;


	private boolean flag1;
	private boolean flag2;
	private boolean flag3;
	private boolean schoolOpen;
	private ImageView ivdefault;
	private ImageView mIvPlay;

	public MyTask myTask2;
	public Timer timer;

	public RelativeLayout rl_dahua;
	public RelativeLayout rl_videobottom;

	private String mRtspUrl = null;
	private int mOrientation = 1;
	private TitleBar mLandscapeTitleBar = null;
	private SurfaceView mRealPlaySv = null;
	private int mControlDisplaySec = 0;
	private boolean mIsOnPtz = false;
	private PopupWindow mPtzPopupWindow = null;
	private LinearLayout mPtzControlLy = null;
	private boolean mIsOnTalk = false;
	private EZPlayer mEZPlayer = null;
	private EZDeviceInfo mDeviceInfo = null;
	private EZCameraInfo mCameraInfo = null;
	private int mStatus = 0;
	private String currentDeviceType = "";
	public LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();

	private void hideControlRlAndFullOperateBar(boolean excludeLandscapeTitle) {
		closeQualityPopupWindow();
		if (excludeLandscapeTitle && mOrientation == 2 && !mIsOnTalk && !mIsOnPtz) {
		}
	}

	private void startFullBtnAnim(View animView, int[] startXy, int[] endXy,
			Animation.AnimationListener animationListener) {
		// The view is made visible first so the translation can be seen. startXy and endXy hold x
		// at index 0 and y at index 1.
		animView.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(startXy[0], endXy[0], startXy[1], endXy[1]);
		anim.setAnimationListener(animationListener);
		anim.setDuration(500);
		animView.startAnimation(anim);
	}

	private void setFullPtzStopUI(boolean startAnim) {
		mIsOnPtz = false;
		// Drops any queued message 203 so it is not handled after PTZ is marked off.
		mHandler.removeMessages(203);
	}

	private void setRealPlayControlRlVisibility() {
	}

	private void setRealPlayFullOperateBarVisibility() {
		if (mLandscapeTitleBar.getVisibility() == View.VISIBLE) {
			if (!mIsOnTalk && !mIsOnPtz) {
			}
			mLandscapeTitleBar.setVisibility(View.GONE);
		} else {
			if (!mIsOnTalk && !mIsOnPtz) {
				mLandscapeTitleBar.setVisibility(View.GONE);
			}
			// Restarts the display counter each time the bar is shown again.
			mControlDisplaySec = 0;
		}
	}

	private void onRealPlaySvClick() {
		// A tap toggles the bottom bar only when the camera, player and device info are all set
		// and the device status is 1. In landscape it also toggles the full operate bar.
		if (mCameraInfo != null && mEZPlayer != null && mDeviceInfo != null) {
			if (mDeviceInfo.getStatus() == 1) {
				if (mOrientation == 1) {
					setRealPlayControlRlVisibility();
					if (rl_videobottom.getVisibility() == View.VISIBLE) {
						rl_videobottom.setVisibility(View.INVISIBLE);
					} else {
						rl_videobottom.setVisibility(View.VISIBLE);
					}
				} else {
					if (rl_videobottom.getVisibility() == View.VISIBLE) {
						rl_videobottom.setVisibility(View.INVISIBLE);
					} else {
						rl_videobottom.setVisibility(View.VISIBLE);
					}
					setRealPlayFullOperateBarVisibility();
				}
			}
		} else if (mRtspUrl != null) {
			setRealPlayControlRlVisibility();
		}
	}

	private void setRealPlayStopUI() {
		stopUpdateTimer();
		updateOrientation();
		setStopLoading();
		hideControlRlAndFullOperateBar(true);
		if (mCameraInfo != null && mDeviceInfo != null) {
			closePtzPopupWindow();
			setFullPtzStopUI(false);
		}
	}

	private void stopRealPlay() {
		// Marks the player as stopped before anything else. The views are reset only when an EZ
		// player exists, while stop(1) always runs.
		mStatus = 2;
		stopUpdateTimer();
		if (mEZPlayer != null) {
			mEZPlayer.stopRealPlay();
			mPlayWin.stopRtspReal();
			mIvPlay.setVisibility(View.VISIBLE);
			ivdefault.setVisibility(View.VISIBLE);
			rl_dahua.setVisibility(View.INVISIBLE);
			halfoftransparent_bg.setVisibility(View.VISIBLE);
			rl_videobottom.setVisibility(View.VISIBLE);
			mRealPlaySv.setVisibility(View.INVISIBLE);
		}
		stop(1);
	}

	private void closePtzPopupWindow() {
		mIsOnPtz = false;
		if (mPtzPopupWindow != null) {
			dismissPopWindow(mPtzPopupWindow);
			mPtzPopupWindow = null;
			mPtzControlLy = null;
			// The forced orientation is reset only when a PTZ popup was actually open.
			setForceOrientation(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only for request 1 returning result 2. The state check also needs a non-empty
		// childData and a valid chooseChild index.
		if (requestCode == 1 && resultCode == 2) {
			getLiveUserIncrements();
			if(schoolOpen){
				checkOnlineState(classid, childData.get(chooseChild).getClassType(),
						childData.get(chooseChild).getUserType());
			}
		}
	}

	/**
	 * Checks whether curTime falls inside a "start-end" window. The split on "-" expects exactly
	 * one hyphen, and "HH:mm" parsing reads only the leading hours and minutes, so "08:30:00" is
	 * treated as 08:30. It returns false on empty or malformed input and on any parse error.
	 */
	public static boolean isInTime(String sourceTime, String curTime) {
		if (TextUtils.isEmpty(sourceTime) || !sourceTime.contains("-") || !sourceTime.contains(":") || curTime == null
				|| !curTime.contains(":")) {
			return false;
		}
		String[] args = sourceTime.split("-");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			long now = sdf.parse(curTime).getTime();
			long start = sdf.parse(args[0]).getTime();
			long end = sdf.parse(args[1]).getTime();
			if (args[1].equals("00:00")) {
				args[1] = "24:00";
			}
			// An end earlier than the start is treated as a window that crosses midnight, which is
			// in effect for every time except [end, start). For example, "22:00-02:00" accepts
			// 23:00 and 01:00 but rejects 12:00. An end of "00:00" parses to 0 and lands here, so
			// "08:00-00:00" runs from 08:00 to midnight.
			if (end < start) {
				if (now >= end && now < start) {
					return false;
				} else {
					return true;
				}
			}

			if (now >= start && now < end) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	

	/**
	 * Asks the server for the current time and checks it against the selected class's open slots,
	 * up to three. Playback starts only inside a slot. Outside every slot, a dialog lists the
	 * slots and nothing plays.
	 */
	private void getCurrentDate() {
		if (!NetworkUtils.isNetworkAvailable(BabyOnlineWatchActivity.this)) {
			CommonTools.showToast(BabyOnlineWatchActivity.this, R.string.useless_network);
			isloading = false;
			return;
		}
		try {
			String usr = Global.UrlApi + "api/v2/live/getCurrentTime";
			ArrayMap<String, String> pMap = new ArrayMap<String, String>();
			pMap.put("Uid", uid);
			pMap.put("AccessToken", token);
			JSONObject object = new JSONObject();
			NetConnectTools.getInstance().postData(usr, pMap, null, object.toString(),
					new NetConnectTools.CallBackListen() {
						@Override
						public void onSuccess(String result) {
							showLog("时间：" + result);
							try {
								JSONObject jsontime = new JSONObject(result);
								currentDay = jsontime.getString("currentTime");// 当前日期
								// Everything after the first space is used as the time of day for
								// the slot comparisons.
								String[] split = currentDay.split(" ");
								String starttimefirst = childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeFirst();
								String endtimefirst = childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeFirst();
								String starttimesecond = childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeSecond();
								String endtimesecond = childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeSecond();
								String starttimethird = childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeThird();
								String endtimethird = childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeThird();

								// With no first start time, the class has no open time, so the
								// second and third slots are never consulted.
								if(TextUtils.isEmpty(starttimefirst)){
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getApplicationContext(), "该班级暂时没有设置开放时间");
									isloading = false;
									return;
								}else{
									// Cuts "HH:mm:ss" down to "HH:mm" for the dialog. A value
									// shorter than five characters throws, and the outer catch
									// absorbs it.
									String starttimefirstNoSec = starttimefirst.substring(0, 5);
									String endtimefirstNoSec = endtimefirst.substring(0, 5);
									if (TextUtils.isEmpty(starttimesecond)) {//只一个时间段
										boolean istag = isInTime(childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeFirst() + "-" + childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeFirst(), split[1]);
										if (istag) {
											flag1 = true;
										}else{
											DialogManager.getInstance().cancelDialog();
											UpdateAlertDialog.getInstance().createAlertTimeRangeDialog(BabyOnlineWatchActivity.this, "开放时间段", String.format("%s    -    %s", starttimefirstNoSec, endtimefirstNoSec), getString(R.string.make_sure), new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													UpdateAlertDialog.getInstance().dialogDismiss();
												}
											}).show();
											return;
										}
									} else {//两个或以上
										String starttimesecondNoSec = starttimesecond.substring(0, 5);
										String endtimesecondNoSec = endtimesecond.substring(0, 5);
										boolean isfirstTag = isInTime(childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeFirst() + "-" + childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeFirst(), split[1]);
										boolean isSecondTag = isInTime(childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeSecond() + "-" + childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeSecond(), split[1]);
										if (TextUtils.isEmpty(starttimethird)) {//只两个时间段
											// The first matching slot wins, and that slot's end
											// time becomes the cutoff for watching.
											if (isfirstTag) {
												flag1 = true;
											} else if (isSecondTag) {
												flag2 = true;
											}else{
												DialogManager.getInstance().cancelDialog();
												UpdateAlertDialog.getInstance().createAlertTimeRangeDialog(BabyOnlineWatchActivity.this, "开放时间段", String.format("%s    -    %s\n%s    -    %s", starttimefirstNoSec, endtimefirstNoSec, starttimesecondNoSec, endtimesecondNoSec), getString(R.string.make_sure), new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														UpdateAlertDialog.getInstance().dialogDismiss();
													}
												}).show();
												return;
											}
										} else {//有三个时间段
											String starttimethirdNoSec = starttimethird.substring(0, 5);
											String endtimethirdNoSec = endtimethird.substring(0, 5);
											boolean isThirdTag = isInTime(childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeThird() + "-" + childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeThird(), split[1]);
											if (isfirstTag) {
												flag1 = true;
											} else if (isSecondTag) {
												flag2 = true;
											} else if (isThirdTag) {
												flag3 = true;
											}else {
												DialogManager.getInstance().cancelDialog();
												UpdateAlertDialog.getInstance().createAlertTimeRangeDialog(BabyOnlineWatchActivity.this, "开放时间段", String.format("%s    -    %s\n%s    -    %s\n%s    -    %s", starttimefirstNoSec, endtimefirstNoSec, starttimesecondNoSec, endtimesecondNoSec, starttimethirdNoSec, endtimethirdNoSec), getString(R.string.make_sure), new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														UpdateAlertDialog.getInstance().dialogDismiss();
													}
												}).show();
												return;
											}
										}
									}
								}
								if (flag1) {
									endwatchtime = endtimefirst;
									differtime = dodiffertime(split[1], endwatchtime);
								} else if (flag2) {
									differtime = dodiffertime(split[1], endtimesecond);
									endwatchtime = endtimesecond;
								} else if (flag3) {
									differtime = dodiffertime(split[1], endtimethird);
									endwatchtime = endtimethird;
								} else {
									showLog("时间段都不在====");
									return;
								}
								// A zero or negative gap to the slot end means the slot is already
								// over, so message 10062 is sent instead of starting playback.
								if ((diffHours == 0) && (diffMinutes == 0) && (diffSeconds == 0)) {
									mHandler.sendEmptyMessage(10062);
								} else if (diffSeconds < 0) {
									mHandler.sendEmptyMessage(10062);
								} else {

									// Device type "1" or an empty type uses the EZ player surface.
									// Type "2" uses the play window with the selected device's
									// channel number, and a number that does not parse throws into
									// the catch below.
									if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
										mRealPlaySv.setVisibility(View.VISIBLE);
										rl_dahua.setVisibility(View.INVISIBLE);
										startRealPlay();
									} else if (currentDeviceType.equals("2")) {
										// 大华云视讯
										mRealPlaySv.setVisibility(View.INVISIBLE);
										rl_dahua.setVisibility(View.VISIBLE);

										playDaHua(accessTokenDaHua, deviceSerial, deviceSerial,
												Integer.parseInt(deviceList.get(curposition).getS_channel_number()), 0);
									} else {
										showToast("无设备");
									}

									if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
										// The video-level call runs on a worker thread, so this
										// callback is not held up by the SDK call.
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													EZOpenSDK.getInstance().setVideoLevel(mCameraInfo.getDeviceSerial(),
															mCameraInfo.getCameraNo(),
															EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel());
												} catch (BaseException e) {
													e.printStackTrace();
												}
											}
										}).start();
									}

									// Cancels any earlier timer and task so only one periodic task
									// runs. Its first run comes after 2 s and then every 2 s.
									if (timer != null) {
										timer.cancel();
									}
									if (myTask2 != null) {
										myTask2.cancel();
									}
									count = 0;
									timer = new Timer();
									myTask2 = new MyTask();
									myTask2.setInfo("myTask-info-2");
									timer.scheduleAtFixedRate(myTask2, 2 * 1000, 2 * 1000);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							CommonTools.outputError(ex);
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
							isloading = false;
						}

						@Override
						public void onFinished() {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			DialogManager.getInstance().cancelDialog();
		}
	}

	// 两个时间查相差时间
	public long dodiffertime(String opentime, String opentime2) {
		// Stores the hours, minutes and seconds from opentime to opentime2 in the public fields
		// and returns only the minutes. If parsing fails, the fields keep their earlier values.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date d1;
		Date d2;
		try {
			d1 = format.parse(opentime);
			d2 = format.parse(opentime2);

			// 毫秒ms
			long diff = d2.getTime() - d1.getTime();
			diffSeconds = diff / 1000 % 60;
			diffMinutes = diff / (60 * 1000) % 60;
			diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
		}
		return diffMinutes;
	}


}
