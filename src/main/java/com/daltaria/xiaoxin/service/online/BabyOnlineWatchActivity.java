package com.daltaria.xiaoxin.service.online;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.BabyOnlineService;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.DeviceModel;
import com.daltaria.xiaoxin.model.VideoComment;
import com.daltaria.xiaoxin.service.adapter.BabyRecyclerViewAdapter;
import com.daltaria.xiaoxin.service.adapter.CommentVideoAdapter;
import com.daltaria.xiaoxin.service.adapter.VideoGridAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.UpdateAlertDialog;
import com.daltaria.xiaoxin.util.Utils;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.common.ScreenOrientationHelper;
import com.videogo.ui.realplay.RealPlaySquareInfo;
import com.videogo.ui.util.AudioPlayUtil;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.LocalInfo;
import com.videogo.widget.CheckTextButton;
import com.videogo.widget.CustomTouchListener;
import com.videogo.widget.TitleBar;
import com.videogo.widget.WaitDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lorlerex.com.statistics.manager.StatisticsManager;

public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Handler.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener {

    private static final String TAG = "BabyonLinewatch";

    private static final int ANIMATION_DURING_TIME = 500;

    public static final float BIG_SCREEN_RATIO = 1.6f;

    public static final int MSG_AUTO_START_PLAY = 202;
    public static final int MSG_CLOSE_PTZ_PROMPT = 203;
    public static final int MSG_HIDE_PAGE_ANIM = 205;
    public static final int MSG_HIDE_PTZ_DIRECTION = 204;
    public static final int MSG_PLAY_UI_REFRESH = 206;
    public static final int MSG_PLAY_UI_UPDATE = 200;
    public static final int MSG_PREVIEW_START_PLAY = 207;
    public static final int MSG_SET_VEDIOMODE_FAIL = 106;
    public static final int MSG_SET_VEDIOMODE_SUCCESS = 105;

    private static final int REQUEST_CODE = 100;

    protected static final int retNG = 0;

    protected static final int retOK = 1;

    private OrientationEventListener mOrientationListener;
    private ArrayList<Clazz> userInfoList;
    private List<String> clazzids = new ArrayList<>();
    private boolean isloading = false;
    private List<Child> childData = new ArrayList<>();
    private ListView mScrollview;

    private List<VideoComment> commentList = new ArrayList<>();
    private CommentVideoAdapter mCommentAdapter;

    private ArrayList<String> stuId = new ArrayList<>();
    private LinearLayout llVideoViews,llComment;
    private EditText mEtsend;
    private Button btnsend;
    private RelativeLayout mInputBottom;
    private ImageView mIvPlay;
    private RecyclerView baby_view;
    private ArrayMap<String, String> header = new ArrayMap<>();
    private BabyRecyclerViewAdapter mAdapter;
    private List<DeviceModel> deviceList = new ArrayList<>();
    private String classid = "";
    public boolean flag = false;
    private String deviceToken = "";
    String deviceSerial = "";
    int curposition = 0;
    private GridView mGridview;
    private ImageView ivdefault;
    private VideoGridAdapter mVideoAdater;
    public TextView mTvlevel, mTvServiceInfo;
    private CheckTextButton mFullScreenTitleBarBackBtn, mFullscreenButton, mFullscreenFullButton;
    public RelativeLayout rl_videobottom;
    public RelativeLayout rl_dahua;
    private LinearLayout mLLvideoLevel;
    private ImageButton mRealPlayFullTalkAnimBtn;
    private boolean schoolOpen;
    private String isClassOpen = "";
    public List<Child> childList = new ArrayList<Child>();
    private HashMap<String, Child> childMap = new HashMap<String, Child>();
    private HashMap<Integer, List<DeviceModel>> devicesmap = new HashMap<Integer, List<DeviceModel>>();
    private HashMap<Integer, BabyOnlineService.BabyOpenInfo> babyOpenInfoMap = new HashMap<Integer, BabyOnlineService.BabyOpenInfo>();
    private BabyOnlineService babyOnlineService = new BabyOnlineService();
    private HashMap<Integer, BabyOnlineService> babyOnlineServiceMap = new HashMap<Integer, BabyOnlineService>();
    private int chooseChild = 0;
    private int count = 0;
    public String currentDay, endwatchtime;
    public String now, nowMonth;
    public int previous;
    public long diffHours, diffMinutes, diffSeconds;
    public String[] sourceStrArray;
    public Timer timer;
    public MyTask myTask2;
    private boolean changestate;
    private long differtime = 0;
    private boolean dialogflag1, dialogflag2, dialogflag3, dialogflag6;
    private boolean dialogflag4 = true, diaglogflag5 = true;
    private boolean isdelete;// 判断是否是当前宝贝删除的那个
    private boolean flag1, flag2, flag3;
    public String isOpen;
    private String accessTokenDaHua;
    private String mVerifyCode;

    private String mRtspUrl = null;
    private RealPlaySquareInfo mRealPlaySquareInfo = null;
    private AudioPlayUtil mAudioPlayUtil = null;
    private LocalInfo mLocalInfo = null;
    /**
     * 0.5625 is 9/16.
     */
    private float mRealRatio = 0.5625f;
    private boolean mIsOnStop = false;
    private int mOrientation = 1;
    private int mForceOrientation = 0;
    private Rect mRealPlayRect = null;
    private TitleBar mLandscapeTitleBar = null;
    private Button mTiletRightBtn = null;
    private RelativeLayout mRealPlayPlayRl = null;
    private SurfaceView mRealPlaySv = null;
    private SurfaceHolder mRealPlaySh = null;
    private CustomTouchListener mRealPlayTouchListener = null;
    private ImageView mPageAnimIv = null;
    private AnimationDrawable mPageAnimDrawable = null;
    private TextView mRealPlayFlowTv = null;
    private int mControlDisplaySec = 0;
    private float mPlayScale = 1.0f;
    private String mRecordFilePath = null;
    private boolean mIsRecording = false;
    private String mRecordTime = null;
    private TextView mRealPlayRatioTv = null;
    private boolean mIsOnPtz = false;
    private int[] mStartXy = new int[2];
    private int[] mEndXy = new int[2];
    private PopupWindow mQualityPopupWindow = null;
    private PopupWindow mPtzPopupWindow = null;
    private LinearLayout mPtzControlLy = null;
    private WaitDialog mWaitDialog = null;
    private RealPlayBroadcastReceiver mBroadcastReceiver = null;
    private Timer mUpdateTimer = null;
    private TimerTask mUpdateTimerTask = null;
    private long mStartTime = 0;
    private long mStopTime = 0;
    private float mZoomScale = 0.0f;
    private int mCommand = -1;
    private boolean mIsOnTalk = false;
    private TextView mRealPlayPreviewTv = null;
    private EZPlayer mEZPlayer = null;
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    private EZDeviceInfo mDeviceInfo = null;
    private EZCameraInfo mCameraInfo = null;
    private ScreenOrientationHelper mScreenOrientationHelper;
    private boolean iswatch = false;
    private int flagdown = 0;
    private HashMap<String, Boolean> deletehashmap = new HashMap<String, Boolean>();

    // Handles a device being removed from a class while the page is open
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles a device being removed while this page is open. If that device is the one
            // playing, playback stops and an alert is shown. If it only belongs to the current
            // class, the device list is updated without interrupting playback.
            if (intent.getAction().equals("com.juzi.exiaoxin.babydelete")) {
                intent.getStringExtra("channelNumber");
                String videoNumber = intent.getStringExtra("videoNumber");
                String contenttip = intent.getStringExtra("contenttip");
                String classId = intent.getStringExtra("classId");
                // The full teardown runs only when the removed device is the one being watched.
                // Any other removal falls through to the class check below.
                if (iswatch && deviceSerial.equals(videoNumber)) {
                    ivdefault.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                    halfoftransparent_bg.setVisibility(View.VISIBLE);
                    isdelete = true;
                    // Playback is stopped before the player is released. The field is then nulled
                    // so later null checks treat the player as gone.
                    stopRealPlay();
                    if (mEZPlayer != null) {
                        mEZPlayer.release();
                        mEZPlayer = null;
                    }
                    reverseTime();
                    iswatch = false;
                    // The catch keeps the selection reset below running even if curposition no
                    // longer points into deviceList.
                    try {
                        if (deviceList.size() > 0) {
                            deviceList.remove(deviceList.get(curposition));
                        }
                        mVideoAdater.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps exactly one device flagged "1" (selected), always the first.
                    // curposition and deviceSerial follow it so the next play uses that device.
                    if (deviceList.size() > 0) {
                        for (DeviceModel model : deviceList) {
                            model.setIschecked("0");
                        }
                        deviceList.get(0).setIschecked("1");
                        mVideoAdater.notifyDataSetChanged();
                        curposition = 0;
                        deviceSerial = deviceList.get(0).getS_nvr_number();
                    } else {
                        ivdefault.setVisibility(View.VISIBLE);
                        mIvPlay.setVisibility(View.VISIBLE);
                        halfoftransparent_bg.setVisibility(View.VISIBLE);
                        mDividerOne.setVisibility(View.GONE);
                        llVideoViews.setVisibility(View.GONE);
                        deviceSerial = "";
                    }
                    UpdateAlertDialog.getInstance().createAlertUndoDialog(BabyOnlineWatchActivity.this, contenttip, "", "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UpdateAlertDialog.getInstance().dialogDismiss();
                                }
                            }).show();
                } else if (classid.equals(classId)) {
                    int position = 0;
                    // Scans the whole list, so the last entry whose serial matches videoNumber
                    // gives the position.
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).getS_nvr_number().equals(videoNumber)) {
                            position = i;
                        }
                    }
                    try {
                        if (deviceList.size() > 0) {
                            deviceList.remove(position);
                        }
                        mVideoAdater.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (deviceList.size() > 0) {
                        // The selection moves to the first device only when nothing is playing. A
                        // running stream keeps its selection.
                        if (!iswatch) {
                            for (DeviceModel model : deviceList) {
                                model.setIschecked("0");
                            }
                            deviceList.get(0).setIschecked("1");
                            mVideoAdater.notifyDataSetChanged();
                            curposition = 0;
                            deviceSerial = deviceList.get(0).getS_nvr_number();
                        }
                    } else {
                        ivdefault.setVisibility(View.VISIBLE);
                        mIvPlay.setVisibility(View.VISIBLE);
                        halfoftransparent_bg.setVisibility(View.VISIBLE);
                        mDividerOne.setVisibility(View.GONE);
                        llVideoViews.setVisibility(View.GONE);
                        deviceSerial = "";
                    }
                }
            }
        }
    };

    private int mStatus = 0;
    private String currentDeviceType = "";
    public LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    private boolean isOpenSound = false;
    private boolean IsPTZOpen = false;
    public MyBaseWindowListener listener;

    private TextView mBabyName, mLocation, mTvClassName, mNoComment;
    private RelativeLayout mRlbabyinfo, mRlopenService, mRlcommentData;
    private View topbar, halfoftransparent_bg, mDividerOne, mDividerTwo;
    private LinearLayout llBabyinfo;

    boolean isLoadComment;

    /**
     * Maps the three quality buttons in the popup to video levels. Exceptions are printed so a
     * failed switch does not crash the page.
     */
    private View.OnClickListener mOnPopWndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.quality_hd_btn:
                        setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD);
                        break;
                    case R.id.quality_balanced_btn:
                        setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED);
                        break;
                    case R.id.quality_flunet_btn:
                        setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The player may not exist yet when the surface appears. The holder is kept in mRealPlaySh
        // so it can be attached later.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(surfaceholder);
        }
        mRealPlaySh = surfaceholder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Detaches the player before the surface goes away.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(null);
        }
        mRealPlaySh = null;
    }

    private void setVideoLevel() {
        // Needs camera info, device info and a player. Otherwise nothing changes, including the
        // label and the activity result.
        if (null == mCameraInfo || null == mEZPlayer || null == mDeviceInfo) {
            return;
        }
        if (mDeviceInfo.getStatus() == 1) {
        }

        // The level is stored on mCameraInfo and RESULT_OK is set before the label is updated. A
        // level matching none of the three branches leaves the label text as it was.
        mCameraInfo.setVideoLevel(mCurrentQulityMode.getVideoLevel());
        setResult(Activity.RESULT_OK);
        if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            mTvlevel.setText(R.string.quality_flunet);
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()) {
            mTvlevel.setText(R.string.quality_balanced);
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
            mTvlevel.setText(R.string.quality_hd);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mScreenOrientationHelper.postOnStop();

        // Watch statistics are written only while a player exists.
        if (mEZPlayer != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss"));
            // Each unit of count adds two seconds to currentDay. For example, count 30 gives a
            // startTime 60 seconds after currentDay.
            c.set(Calendar.SECOND, c.get(Calendar.SECOND) + count*2);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTime = sf.format(c.getTime());

            try {
                // Both times are parsed with the same pattern. diff2 is therefore a whole number
                // of seconds, 60 in the example above.
                Date d2start = sf.parse(startTime);
                Date d2end = sf.parse(currentDay);
                long diff2 = (d2start.getTime() - d2end.getTime()) / 1000;// 计算差多少秒
                long diff2minute = diff2 / 60;

                // A record is written only when every field is non-empty and diff2 > 0, so count
                // must be at least 1. The fields are uid, classid, serial, currentDay, startTime
                // and seconds, comma-separated under "STREAMINGDATA".
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid) && !TextUtils.isEmpty(deviceSerial)
                        && !TextUtils.isEmpty(currentDay) && !TextUtils.isEmpty(startTime) && diff2 > 0) {
                    StatisticsManager.startWriter(Utils.getContext(),
                            "STREAMINGDATA",
                            uid + "," + classid + "," + deviceSerial + "," + currentDay + "," + startTime + "," + diff2);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Status 2 takes the setStopLoading path. Any other status stops playback and becomes 4.
        // mIsOnStop is set first so it is already true while stopRealPlay runs.
        if (mStatus != 2) {
            mIsOnStop = true;
            stopRealPlay();
            mStatus = 4;
        } else {
            setStopLoading();
        }
        // After stopping, the surface is hidden and the cover image, play button and dimmed
        // overlay are shown. The page then looks idle when the user returns.
        reverseTime();
        mRealPlaySv.setVisibility(View.INVISIBLE);
        ivdefault.setVisibility(View.VISIBLE);
        mIvPlay.setVisibility(View.VISIBLE);
        halfoftransparent_bg.setVisibility(View.VISIBLE);
        stop(1);
    }

    private void setRealPlayFailUI(String errorStr) {
        // The stop time is recorded and the update timer stopped before any null check. The
        // failure UI is shown even without camera or device info.
        mStopTime = System.currentTimeMillis();
        showType();
        stopUpdateTimer();
        updateOrientation();
        setLoadingFail(errorStr);
        hideControlRlAndFullOperateBar(true);
        // The PTZ popup and full-screen PTZ state are reset only when both camera and device info
        // are present.
        if (null == mCameraInfo || null == mDeviceInfo) {
            return;
        }
        closePtzPopupWindow();
        setFullPtzStopUI(false);

        if ((mDeviceInfo.getStatus() == 1) && null == mEZPlayer) {
        }

        if (mDeviceInfo.getStatus() == 1) {
        }
    }

    private void updateUI() {
        setVideoLevel();
        updatePermissionUI();

    }

    /**
     * Returns 1 when the device supports PTZ or zoom. Returns 0 otherwise, or when the player or
     * device info is missing.
     */
    private int getSupportPtz() {
        int number = 0;
        if (null == mEZPlayer || null == mDeviceInfo) {
            return 0;
        }
        if (mDeviceInfo.isSupportPTZ() || mDeviceInfo.isSupportZoom()) {
            number = 1;
        }
        return number;
    }

    private void updatePermissionUI() {
    }

    private void handleGetCameraInfoSuccess() {
        updateUI();
    }

    private class RealPlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen off closes the PTZ popup. Playback stops unless the status is 2,
            // the same rule onStop uses, and the status ends as 4.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                closePtzPopupWindow();
                if (mStatus != 2) {
                    // 停止播放
                    stopRealPlay();
                    mStatus = 4;
                    setRealPlayStopUI();
                }
            }
        }
    }

}
