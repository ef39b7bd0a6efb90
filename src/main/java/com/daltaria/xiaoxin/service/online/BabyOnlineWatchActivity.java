/*
 * Runs the live-watch screen. It loads the user's classes and their service records, asks the
 * server which cameras and comments each class has, and plays the selected camera. Playback uses
 * either an EZPlayer on a SurfaceView or an LCOpenSDK play window inside rl_dahua, chosen by the
 * camera's manufacturer code. A play tap first passes renewal, trial and expiry checks.
 * getCurrentDate then matches server time against the class's open windows and starts a two-second
 * MyTask timer, whose handler messages stop playback at the window end or the trial limit. The
 * click handlers, network callbacks and handleMessage all share deviceList, curposition,
 * deviceSerial, chooseChild, classid, isClassOpen, mStatus and count.
 */
package com.daltaria.xiaoxin.service.online;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.BabyOnlineService;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.DeviceModel;
import com.daltaria.xiaoxin.model.VideoComment;
import com.daltaria.xiaoxin.service.adapter.BabyRecyclerViewAdapter;
import com.daltaria.xiaoxin.service.adapter.CommentVideoAdapter;
import com.daltaria.xiaoxin.service.adapter.VideoGridAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UpdateAlertDialog;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.videogo.EzvizApplication;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZAreaInfo;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.common.ScreenOrientationHelper;
import com.videogo.ui.realplay.RealPlaySquareInfo;
import com.videogo.ui.util.AudioPlayUtil;
import com.videogo.ui.util.DataManager;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.widget.CheckTextButton;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.videogo.widget.TitleBar;
import com.videogo.widget.WaitDialog;

import java.io.FileOutputStream;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for watching a camera's live stream. Player results come back as messages to
 * handleMessage, and mStatus tracks the play state: 0 idle, 1 loading, 3 playing.
 * <p>
 * Live-view screen: the title bar, the send-comment button, the text filters,
 * the child and device lists with their click handling, the payment and trial
 * prompts, and the touch and zoom callbacks for the real-play surface.
 * <p>
 * 直播
 * <p>
 * Shows the live video devices and comment list for a child's class, choosing the layout from the
 * number of children and devices.
 * <p>
 * Online baby-watch screen. Handles the real-play and layout state, and checks
 * whether the current time falls inside the class's open time slots before
 * starting a stream.
 */
public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Handler.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener {

    private static final String TAG = "BabyonLinewatch";

    /**
     * Length in milliseconds of the translate animation that startFullBtnAnim plays on a view.
     */
    private static final int ANIMATION_DURING_TIME = 500;

    public static final float BIG_SCREEN_RATIO = 1.6f;

    /**
     * Handler message codes. The update timer posts MSG_PLAY_UI_UPDATE once a second, and the
     * quality-setting thread posts MSG_SET_VEDIOMODE_SUCCESS or MSG_SET_VEDIOMODE_FAIL. onDestroy
     * removes the auto-start, PTZ and page-animation codes so none of them reach handleMessage
     * after the screen is gone.
     */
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

    /**
     * Return codes of the play-window audio calls. openAudio and closeAudio compare the SDK result
     * against retOK only.
     */
    protected static final int retNG = 0;

    protected static final int retOK = 1;

    private OrientationEventListener mOrientationListener;
    /**
     * Local class list for the user. initBabyUi reloads it on each call and is the only method
     * that reads it.
     */
    private ArrayList<Clazz> userInfoList;
    /**
     * Class ids of the childData entries in list order. initBabyUi appends to this list each time
     * it runs and never clears it first.
     */
    private List<String> clazzids = new ArrayList<>();
    /**
     * 判断是否处于加载中
     */
    private boolean isloading = false;
    /**
     * Entries shown in the horizontal class strip. After initBabyUi it holds the server class
     * list, and chooseChild indexes it. BabyRecyclerViewAdapter was built on this same list
     * object, so it is changed in place with clear and addAll rather than replaced.
     */
    private List<Child> childData = new ArrayList<>();
    private ListView mScrollview;

    /**
     * Comments for the selected class. It is cleared and refilled for each class, and a comment
     * posted from this screen is inserted at index 0 so it shows first.
     */
    private List<VideoComment> commentList = new ArrayList<>();
    private CommentVideoAdapter mCommentAdapter;

    /**
     * Student ids taken from local classes that have a student, collected in initBabyUi.
     */
    private ArrayList<String> stuId = new ArrayList<>();
    private LinearLayout llVideoViews,llComment;
    private EditText mEtsend;
    private Button btnsend;
    private RelativeLayout mInputBottom;
    private ImageView mIvPlay;
    private RecyclerView baby_view;
    /**
     * One header map reused by several requests. Each request clears it and puts uid and
     * accesstoken just before posting.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    private BabyRecyclerViewAdapter mAdapter;
    /**
     * Cameras of the selected class, filled by the device query. The selected camera carries
     * ischecked "1", and curposition is its index. VideoGridAdapter draws from this same list
     * object.
     */
    private List<DeviceModel> deviceList = new ArrayList<>();
    /**
     * Class id of the selected strip entry. It is the key into childMap for the play checks and is
     * written into each viewing-time record.
     */
    private String classid = "";
    public boolean flag = false;
    /**
     * Access token returned with the device list. The play button shows the no-device prompt while
     * this or deviceSerial is empty.
     */
    private String deviceToken = "";
    /**
     * Serial of the selected camera. It is set to the first device after a class query or to the
     * tapped device, and cleared when the class changes or the last device is removed.
     */
    String deviceSerial = "";
    /**
     * Index into deviceList of the selected camera. getYingShiState and the playDaHua call both
     * read the camera's channel from this entry.
     */
    int curposition = 0;
    private GridView mGridview;
    private ImageView ivdefault;
    private VideoGridAdapter mVideoAdater;
    public TextView mTvlevel, mTvServiceInfo;
    private CheckTextButton mFullScreenTitleBarBackBtn, mFullscreenButton, mFullscreenFullButton;
    public RelativeLayout rl_videobottom;
    /**
     * 播放器最外层布局
     */
    public RelativeLayout rl_dahua;
    private LinearLayout mLLvideoLevel;
    private ImageButton mRealPlayFullTalkAnimBtn;
    /**
     * True once the device query reports that cameras are installed for the class. onRestart and
     * onActivityResult recheck the service state only when it is true.
     */
    private boolean schoolOpen;
    /**
     * Service state set by checkOnlineState and checkBabyOpenInfo: "0" open, "1" trial, "2"
     * expired, as the branch comments label them. It stays empty until the first check returns.
     */
    private String isClassOpen = "";
    public List<Child> childList = new ArrayList<Child>();
    /**
     * Service records from getLiveUserIncrements, keyed by classId. The play checks,
     * getCurrentDate and the payment intents all look up the selected class here, so get returns
     * null until that response has been parsed.
     */
    private HashMap<String, Child> childMap = new HashMap<String, Child>();
    /**
     * Maps a class index to deviceList. Every entry refers to the same list object, which the next
     * device query clears.
     */
    private HashMap<Integer, List<DeviceModel>> devicesmap = new HashMap<Integer, List<DeviceModel>>();
    /**
     * The last open-state result per class index, written by checkOnlineState.
     */
    private HashMap<Integer, BabyOnlineService.BabyOpenInfo> babyOpenInfoMap = new HashMap<Integer, BabyOnlineService.BabyOpenInfo>();
    private BabyOnlineService babyOnlineService = new BabyOnlineService();
    private HashMap<Integer, BabyOnlineService> babyOnlineServiceMap = new HashMap<Integer, BabyOnlineService>();
    /**
     * Index into childData of the selected class. Only the class strip click changes it after the
     * first load.
     */
    private int chooseChild = 0;
    /**
     * Counts two-second units of viewing. The stop messages turn it into seconds as count * 2,
     * then reset it to 0.
     */
    // 倒计时
    private int count = 0;
    /**
     * currentDay holds the server time "yyyy-MM-dd HH:mm:ss" from getCurrentDate and is the start
     * of every viewing-time record. endwatchtime is the end time of the open window that matched.
     */
    public String currentDay, endwatchtime;
    /**
     * now holds the server time string from the service-record response.
     */
    public String now, nowMonth;
    /**
     * Trial count read from preferences under the user id when a play starts in trial state. A
     * successful trial start stores previous + 1.
     */
    public int previous;
    /**
     * Time left until the matched window closes, split by dodiffertime into hours, minutes and
     * seconds. getCurrentDate and MyTask read these to decide when playback must stop.
     */
    public long diffHours, diffMinutes, diffSeconds;
    public String[] sourceStrArray;
    /**
     * Two-second viewing timer and its task. A cancelled Timer cannot be scheduled again, so
     * getCurrentDate creates a new pair on every start and reverseTime cancels them.
     */
    public Timer timer;
    public MyTask myTask2;
    private boolean changestate;
    /**
     * Stores what dodiffertime returns, which is the minutes part of the remaining time.
     */
    private long differtime = 0;
    /**
     * All three flags are cleared together whenever the class or device changes.
     */
    //用于判断是否弹过充值成功的弹框,弹过改为true
    //用于判断是否弹过过期、试看结束等等的弹框,弹过改为true
    //用于判断是否弹过过期、试看结束等等的弹框,弹过改为true
    private boolean dialogflag1, dialogflag2, dialogflag3, dialogflag6;
    /**
     * dialogflag4 starts true and is set true again when the comment request finishes, so the
     * loading dialog can close on the first load once the other flags are in.
     */
    private boolean dialogflag4 = true, diaglogflag5 = true;
    private boolean isdelete;// 判断是否是当前宝贝删除的那个
    /**
     * Which open window, first, second or third, contained the server time in getCurrentDate.
     * reverseTime clears all three.
     */
    private boolean flag1, flag2, flag3;
    /**
     * Raw "exists" value of the last open-state response.
     */
    public String isOpen;
    /**
     * Token from the device query. It is passed as the first argument of playDaHua for
     * manufacturer "2" cameras.
     */
    private String accessTokenDaHua;
    private String mVerifyCode;

    /**
     * When non-null, startRealPlay plays this URL instead of a camera, and setRealPlaySound takes
     * the sound setting from mRealPlaySquareInfo.
     */
    private String mRtspUrl = null;
    private RealPlaySquareInfo mRealPlaySquareInfo = null;
    private AudioPlayUtil mAudioPlayUtil = null;
    private LocalInfo mLocalInfo = null;
    /**
     * Video height-to-width ratio, 0.5625 for 16:9. handlePlaySuccess resets it, and
     * setRealPlaySvLayout passes it to the view sizing helper.
     */
    private float mRealRatio = 0.5625f;
    /**
     * Set just before playback stops from onStop or from the service-screen button.
     */
    private boolean mIsOnStop = false;
    /**
     * 当前屏幕状态
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * A non-zero value is a forced orientation, and setOrientation then leaves the sensor setting
     * alone. 0 hands rotation back to updateOrientation.
     */
    private int mForceOrientation = 0;
    private Rect mRealPlayRect = null;
    /**
     * 横屏时的标题栏
     */
    private TitleBar mLandscapeTitleBar = null;
    private Button mTiletRightBtn = null;
    /**
     * 视频播放的布局
     */
    private RelativeLayout mRealPlayPlayRl = null;
    // 播放器方面的主要成员变量
    private SurfaceView mRealPlaySv = null;
    private SurfaceHolder mRealPlaySh = null;
    private CustomTouchListener mRealPlayTouchListener = null; // 单击放大等touch事件监听器
    private ImageView mPageAnimIv = null;
    private AnimationDrawable mPageAnimDrawable = null;
    private TextView mRealPlayFlowTv = null;
    /**
     * Counter checked on every UI update tick. When it equals 5, updateRealPlayUI resets it and
     * hides the control bars.
     */
    private int mControlDisplaySec = 0;
    /**
     * Digital zoom scale last applied by setPlayScaleUI. It is compared with each new scale so
     * that an equal scale only moves the display region.
     */
    private float mPlayScale = 1.0f; // 默认是1倍
    private String mRecordFilePath = null;
    private boolean mIsRecording = false;
    private String mRecordTime = null;
    private TextView mRealPlayRatioTv = null;
    private boolean mIsOnPtz = false;
    private int[] mStartXy = new int[2];
    private int[] mEndXy = new int[2];
    /**
     * 画质模式弹出框
     */
    private PopupWindow mQualityPopupWindow = null;
    private PopupWindow mPtzPopupWindow = null;
    private LinearLayout mPtzControlLy = null;
    private WaitDialog mWaitDialog = null;
    private RealPlayBroadcastReceiver mBroadcastReceiver = null;
    /**
     * One-second UI timer and task created by startUpdateTimer. stopUpdateTimer cancels both and
     * sets them to null.
     */
    private Timer mUpdateTimer = null;
    private TimerTask mUpdateTimerTask = null;
    private long mStartTime = 0;
    private long mStopTime = 0;
    /**
     * Scale of the current zoom gesture, 0 when no zoom is active. startZoom resets it when a
     * gesture switches between zooming in and zooming out.
     */
    private float mZoomScale = 0.0f;
    private int mCommand = -1;
    private boolean mIsOnTalk = false;
    private TextView mRealPlayPreviewTv = null;
    // 播放实例
    // 播放器指针对象（萤石播放器）
    private EZPlayer mEZPlayer = null;
    /**
     * Quality the player should use. It is stored after a successful quality change and forced to
     * fluent when the change fails. setVideoLevel shows its label.
     */
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    // 摄像头与设备实例
    private EZDeviceInfo mDeviceInfo = null;
    /**
     * Built in getYingShiState from the selected DeviceModel, together with mDeviceInfo, rather
     * than fetched from the SDK.
     */
    private EZCameraInfo mCameraInfo = null;
    private ScreenOrientationHelper mScreenOrientationHelper;
    private boolean iswatch = false;//是否处于播放状态，默认为否
    private int flagdown = 0;
    private HashMap<String, Boolean> deletehashmap = new HashMap<String, Boolean>();

    // Handles a device being removed from a class while the page is open
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent carries videoNumber, the removed camera's serial, a message to show, and
            // its classId. The first branch handles the camera that is playing now; the second
            // only updates the list of the class on screen.
            if (intent.getAction().equals("com.juzi.exiaoxin.babydelete")) {
                intent.getStringExtra("channelNumber");
                String videoNumber = intent.getStringExtra("videoNumber");
                String contenttip = intent.getStringExtra("contenttip");
                String classId = intent.getStringExtra("classId");
                // The playing case needs iswatch and a serial match. A removal from another class
                // while nothing plays matches neither branch and is ignored.
                if (iswatch && deviceSerial.equals(videoNumber)) {
                    ivdefault.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                    halfoftransparent_bg.setVisibility(View.VISIBLE);
                    isdelete = true;
                    // Stopping and releasing the player, then reverseTime, cancels the viewing
                    // timer and zeroes count. No viewing-time record is written on this path.
                    stopRealPlay();
                    if (mEZPlayer != null) {
                        mEZPlayer.release();
                        mEZPlayer = null;
                    }
                    reverseTime();
                    iswatch = false;
                    try {
                        // The removed camera matched deviceSerial, so it is taken to be the one at
                        // curposition and removed by object.
                        if (deviceList.size() > 0) {
                            deviceList.remove(deviceList.get(curposition));
                        }
                        mVideoAdater.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After removal the first remaining camera becomes selected. With none left,
                    // the camera strip hides and deviceSerial is cleared, so the next play tap
                    // shows the no-device prompt.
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
                    // Finds the index whose serial matches videoNumber. The loop does not break,
                    // so the last match is kept.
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
                        // The selection moves to the first camera only when nothing is playing.
                        // During playback the current selection stays as it is.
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

    //摄像头的状态
    private int mStatus = 0; // 播放状态
    /**
     * Manufacturer code from s_manu_factory. "1" or empty uses the EZPlayer path; "2" uses the
     * LCOpenSDK play window.
     */
    private String currentDeviceType = "";//记录当前视频播放的类型
    /**
     * Play window for manufacturer "2" cameras. initDaHua attaches it to rl_dahua.
     */
    public LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    private boolean isOpenSound = false;
    private boolean IsPTZOpen = false;
    public MyBaseWindowListener listener;

    private TextView mBabyName, mLocation, mTvClassName, mNoComment;
    private RelativeLayout mRlbabyinfo, mRlopenService, mRlcommentData;
    private View topbar, halfoftransparent_bg, mDividerOne, mDividerTwo;
    private LinearLayout llBabyinfo;

    /**
     * True while a comment list request is in flight. postComment refuses to post during that
     * time.
     */
    boolean isLoadComment;

    /**
     * Maps each quality popup button to its video level and starts the change through
     * setQualityMode. Exceptions are only logged.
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
        // The holder is stored even when no player exists yet, so startRealPlay can attach it
        // later. A player that already exists receives it at once.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(surfaceholder);
        }
        mRealPlaySh = surfaceholder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Detaches the surface from the player and clears the stored holder, so a later start uses
        // the holder supplied by the next surfaceCreated.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(null);
        }
        mRealPlaySh = null;
    }

    private void setVideoLevel() {
        // Needs camera info, a player and device info; if any is missing, the label stays as it
        // was. Otherwise the current mode is written into mCameraInfo, which
        // openQualityPopupWindow uses to disable that level's button, and the label is chosen by
        // comparing level numbers.
        if (null == mCameraInfo || null == mEZPlayer || null == mDeviceInfo) {
            return;
        }
        if (mDeviceInfo.getStatus() == 1) {
        }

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

        // A viewing-time record is written only when a player exists. The start is currentDay and
        // the end is currentDay plus count*2 seconds; for example, count 45 gives a 90-second
        // record.
        if (mEZPlayer != null) {
            Calendar c = Calendar.getInstance();
            // string2Date parses the server time, and Calendar.set with an overflowing second
            // value rolls into minutes and hours, so 10:00:50 plus 20 seconds becomes 10:01:10.
            c.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss"));
            c.set(Calendar.SECOND, c.get(Calendar.SECOND) + count*2);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTime = sf.format(c.getTime());

            try {
                Date d2start = sf.parse(startTime);
                Date d2end = sf.parse(currentDay);
                // Formatting and parsing back drops milliseconds, so diff2 equals count*2 seconds,
                // and the positive-duration check below skips the record when count is 0.
                long diff2 = (d2start.getTime() - d2end.getTime()) / 1000;// 计算差多少秒
                long diff2minute = diff2 / 60;

                // The record is the comma-joined uid, classid, deviceSerial, start time, end time
                // and seconds, written under the STREAMINGDATA name.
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

        // Status 2 takes the setStopLoading path. Any other status stops playback and becomes
        // REALPLAY_STOP. mIsOnStop is set first so it is already true while stopRealPlay runs.
        if (mStatus != 2) {
            mIsOnStop = true;
            stopRealPlay();
            mStatus = REALPLAY_STOP;
        } else {
            setStopLoading();
        }
        // After either branch, reverseTime cancels the viewing timer and zeroes count. The surface
        // is hidden, the placeholders shown, and stop(1) also halts the play-window path.
        reverseTime();
        mRealPlaySv.setVisibility(View.INVISIBLE);
        ivdefault.setVisibility(View.VISIBLE);
        mIvPlay.setVisibility(View.VISIBLE);
        halfoftransparent_bg.setVisibility(View.VISIBLE);
        stop(1);
    }

    private void setRealPlayFailUI(String errorStr) {
        // Records the stop time, stops the one-second UI timer, reapplies the orientation rules
        // and closes the quality popup. The PTZ popup and PTZ state are reset only when both
        // camera and device info exist.
        mStopTime = System.currentTimeMillis();
        showType();
        stopUpdateTimer();
        updateOrientation();
        setLoadingFail(errorStr);
        hideControlRlAndFullOperateBar(true);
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
     * Returns 1 when a player and device info exist and the device supports PTZ or zoom, otherwise
     * 0.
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

    /**
     * Runs for handler message 100 and refreshes the quality label through updateUI.
     */
    private void handleGetCameraInfoSuccess() {
        updateUI();
    }

    /**
     * Only screen-off is handled, though ACTION_USER_PRESENT is also registered. When mStatus is
     * 2, playback is left running. Otherwise it is stopped and mStatus becomes REALPLAY_STOP.
     */
    private class RealPlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen off closes the PTZ popup. Playback stops unless the status is 2,
            // the same rule onStop uses, and the status ends as REALPLAY_STOP.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // 关闭
                closePtzPopupWindow();
                if (mStatus != 2) {
                    // 停止播放
                    stopRealPlay();
                    mStatus = REALPLAY_STOP;
                    setRealPlayStopUI();
                }
            }
        }
    }

    private void setBigScreenOperateBtnLayout() {
    }

    /**
     * Sound is set only on the EZPlayer path, type "1" or empty. Without a URL the stored local
     * sound switch decides; with a URL, a square sound type of 0 closes sound and any other value
     * opens it.
     */
    private void setRealPlaySound() {
        if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
            if (mEZPlayer != null) {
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

    /**
     * Records the stop time, reapplies orientation rules for the playing state and restarts the
     * one-second UI timer.
     */
    private void setRealPlaySuccessUI() {
        mStopTime = System.currentTimeMillis();
        updateOrientation();
        startUpdateTimer();
    }

    private void startUpdateTimer() {
        // The UI timer applies only to the EZPlayer path. Any running timer is stopped first, so
        // two timers never post updates together.
        if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
            stopUpdateTimer();

            mUpdateTimer = new Timer();
            mUpdateTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mEZPlayer != null) {
                        if (mIsRecording) {
                            Calendar OSDTime = mEZPlayer.getOSDTime();
                            if (OSDTime != null) {
                                // While recording, the player's on-screen time is converted to
                                // text and kept in mRecordTime only when it changes. The task runs
                                // on the Timer thread, so UI work is left to the posted message.
                                String playtime = com.videogo.util.Utils.OSD2Time(OSDTime);
                                if (!TextUtils.equals(playtime, mRecordTime)) {
                                    mRecordTime = playtime;
                                }
                            }
                        }
                    }

                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_PLAY_UI_UPDATE);
                    }
                }
            };
            // The first run is immediate, then one every 1000 ms.
            mUpdateTimer.schedule(mUpdateTimerTask, 0, 1000);
        }
    }

    /**
     * Called for handler message 102 and for play-window result "4". It marks the state as
     * playing, applies sound, resets the ratio and refreshes the UI. Because the ratio is always
     * 0.5625 here, the comparison below always takes the setBigScreenOperateBtnLayout call.
     */
    private void handlePlaySuccess() {
        mStatus = REALPLAY_PLAYING;
        setRealPlaySound();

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

    /**
     * The landscape title's right button shows only for a device status of 1; otherwise it is
     * hidden.
     */
    private void setCameraInfoTiletRightBtn() {
        if (mTiletRightBtn != null && mDeviceInfo != null) {
            if (mDeviceInfo.getStatus() == 1) {
                mTiletRightBtn.setVisibility(View.VISIBLE);
            } else {
                mTiletRightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the page animation drawable. The title button and quality label are refreshed when
     * camera info exists, and the full-screen operator UI is applied only in landscape.
     */
    private void initUI() {
        mPageAnimDrawable = null;

        if (mCameraInfo != null) {
            setCameraInfoTiletRightBtn();
            updateUI();
        } else if (mRtspUrl != null) {
            if (!TextUtils.isEmpty(mRealPlaySquareInfo.mCameraName)) {
            }
        }

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateOperatorUI();
        }
    }

    /**
     * Portrait leaves full screen and reapplies orientation rules; landscape enters full screen.
     * The quality popup closes in both, and the controls reset only while the status is 1,
     * loading.
     */
    private void updateOperatorUI() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen(false);
            updateOrientation();

        } else {
            fullScreen(true);
        }
        closeQualityPopupWindow();
        if (mStatus == 1) {
            showControlRlAndFullOperateBar();
        }
    }

    /**
     * Besides FLAG_FULLSCREEN, FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars.
     * Leaving full screen clears both flags.
     */
    private void fullScreen(boolean enable) {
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

        // Messages that arrive once the activity is finishing are dropped, so no view of a closing
        // screen is touched. Every case returns false, so the Handler's own handleMessage also
        // runs.
        if (isFinishing()) return false;

        switch (msg.what) {
            case 100:
                handleGetCameraInfoSuccess();
                break;
            // Play success clears the loading guard, closes the dialog, hides the placeholder,
            // play icon, dim layer and bottom bar, and marks watching. In trial state the stored
            // count rises by one; for example, previous 1 becomes 2.
            case 102:
                //得到播放摄像头的结果
                isloading=false;
                handlePlaySuccess();
                DialogManager.getInstance().cancelDialog();
                ivdefault.setVisibility(View.INVISIBLE);
                mIvPlay.setVisibility(View.INVISIBLE);
                halfoftransparent_bg.setVisibility(View.INVISIBLE);
                rl_videobottom.setVisibility(View.INVISIBLE);
                iswatch=true;
                if (isClassOpen.equals("1")){
                    PrefUtils.setInt(this, UserPreference.getInstance(this).getUid(), previous+1);
                }
                break;
            // Play failure closes the dialog, shows the error through handlePlayFail and cancels
            // the viewing timer.
            case 103:
                isloading=false;
                DialogManager.getInstance().cancelDialog();
                //摄像头 播放失败，或者开启直播失败，
                handlePlayFail(msg.obj);
                reverseTime();
                iswatch=false;
                break;

            case MSG_SET_VEDIOMODE_SUCCESS:
                handleSetVedioModeSuccess();
                break;
            case MSG_SET_VEDIOMODE_FAIL:
                handleSetVedioModeFail(msg.arg1);
                break;
            case 114: {
                ErrorInfo obj = (ErrorInfo) msg.obj;
                break;
            }
            case 124:
                handlePtzControlFail(msg);
                break;
            // Writes the viewing-time record from count, shows a rest reminder, restores the
            // placeholders after one second, zeroes count, stops playback and releases the player.
            case 10061:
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
                CommonTools.showToast(this, "眼睛累了休息一下吧！");
                // The one-second delay runs on a plain thread and returns to the UI thread with
                // runOnUiThread. The play icon, placeholder, dim layer and bottom bar therefore
                // reappear after the stop below has already run.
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

                // count is zeroed and the player released, so a later onStop or switch finds no
                // player and writes no second record for this session.
                count=0;
                stopRealPlay();
                if (mEZPlayer != null) {
                    mEZPlayer.release();
                    mEZPlayer = null;
                }
                break;
            // Posted by getCurrentDate or MyTask when the open window has ended. It closes the
            // dialog, writes the record, restores the placeholders after a second, stops and
            // releases the player, and reports that watching time is over.
            case 10062:
                isloading = false;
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

            // Posted by MyTask when a trial session reaches 30 ticks, about 60 seconds. It runs
            // the same stop sequence as the window-end case, with a trial-ended toast.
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
            // One tick of the one-second UI timer.
            case MSG_PLAY_UI_UPDATE:
                updateRealPlayUI();
                break;
            case MSG_HIDE_PAGE_ANIM:
                hidePageAnim();
                break;
            case MSG_PLAY_UI_REFRESH:

                initUI();
                break;
            case MSG_PREVIEW_START_PLAY:
                mPageAnimIv.setVisibility(View.GONE);
                mStatus = 0;
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Maps the PTZ error code in arg1 to a toast. The first group of codes is ignored silently,
     * each labelled code gets its own message with the code, and any other code gets the generic
     * failure text.
     */
    private void handlePtzControlFail(Message msg) {
        LogUtil.debugLog("BabyonLinewatch", "handlePtzControlFail:"+msg.arg1);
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


    /**
     * Closes the popup and shows the current mode's label, which is fluent after a failed change.
     * The wait dialog is dismissed and the error shown; a dismiss error is only logged, so the
     * toast still appears.
     */
    private void handleSetVedioModeFail(int errorCode) {
        closeQualityPopupWindow();
        setVideoLevel();
        try {
            mWaitDialog.setWaitText(null);
            mWaitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.videogo.util.Utils.showToast(this, R.string.realplay_set_vediomode_fail, errorCode);
    }

    /**
     * When mControlDisplaySec equals 5, the counter is reset and the control bars are hidden.
     */
    private void updateRealPlayUI() {
        if (mControlDisplaySec == 5) {
            mControlDisplaySec = 0;
            hideControlRlAndFullOperateBar(false);
        }
        if (mIsRecording) {
        }
    }


    /**
     * Closes the popup, refreshes the label and dismisses the wait dialog. A playing stream is
     * then stopped and restarted after a 500 ms sleep on the UI thread. stopRealPlay sets status
     * 2, which lets startRealPlay pass its guard.
     */
    private void handleSetVedioModeSuccess() {
        closeQualityPopupWindow();
        setVideoLevel();
        try {
            mWaitDialog.setWaitText(null);
            mWaitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mStatus == REALPLAY_PLAYING) {
            stopRealPlay();
            SystemClock.sleep(500);
            startRealPlay();
        }
    }

    /**
     * Records the start time, makes the surface view visible and resets the control display
     * counter through showControlRlAndFullOperateBar.
     */
    private void setRealPlayLoadingUI() {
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
        mControlDisplaySec = 0;
    }

    /**
     * The guard drops a start while one is loading (1) or playing (REALPLAY_PLAYING), or when
     * there is no network. Otherwise the status becomes 1 and the loading UI shows.
     */
    private void startRealPlay() {
        LogUtil.debugLog("BabyonLinewatch", "startRealPlay");
        if (mStatus == 1 || mStatus == REALPLAY_PLAYING
                || !ConnectionDetector.isNetworkAvailable(this)) {
            return;
        }

        mStatus = 1;
        setRealPlayLoadingUI();

        // The camera path creates the player once and reuses it. Encrypted devices get the stored
        // verify code. The handler is set before the start call, so results reach handleMessage,
        // and the surface is set so frames have a target.
        if (mCameraInfo != null) {
            if (mEZPlayer == null) {
                mEZPlayer = EzvizApplication.getOpenSDK().createPlayer(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
            }

            if (mEZPlayer == null || mDeviceInfo == null) {
                return;
            }
            if (mDeviceInfo.getIsEncrypt() == 1) {
                mEZPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(mCameraInfo.getDeviceSerial()));
            }
            mEZPlayer.setHandler(mHandler);
            mEZPlayer.setSurfaceHold(mRealPlaySh);
            mEZPlayer.startRealPlay();
        }else if (mRtspUrl != null) {
            mEZPlayer = EZOpenSDK.getInstance().createPlayerWithUrl(mRtspUrl);
            if (mEZPlayer != null) {
                mEZPlayer.setHandler(mHandler);
                mEZPlayer.setSurfaceHold(mRealPlaySh);
                mEZPlayer.startRealPlay();
            }
        }
    }

    private void hidePageAnim() {
        // Drops any queued MSG_HIDE_PAGE_ANIM, so the animation is not hidden a second time later.
        mHandler.removeMessages(MSG_HIDE_PAGE_ANIM);
        if (mPageAnimDrawable != null) {
            // 删除资源 AnimationDrawable
            if (mPageAnimDrawable.isRunning()) {
                mPageAnimDrawable.stop();
            }
            mPageAnimDrawable = null;
            mPageAnimIv.setBackgroundDrawable(null);
            mPageAnimIv.setVisibility(View.GONE);
        }
        if (mPageAnimIv != null) {
            mPageAnimIv.setBackgroundDrawable(null);
            mPageAnimIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInputVerifyCode(String verifyCode) {

    }


    /**
     * Reads the SDK error code when an ErrorInfo is given, else uses 0, then stops the page
     * animation and playback. The EZPlayer path maps the code to UI; other device types show a
     * retry toast and the placeholders.
     */
    private void handlePlayFail(Object obj) {
        int errorCode = 0;
        if (obj != null) {
            ErrorInfo errorInfo = (ErrorInfo) obj;
            errorCode = errorInfo.errorCode;
            LogUtil.debugLog("BabyonLinewatch", "handlePlayFail:" + errorInfo.errorCode);
        }
        hidePageAnim();
        stopRealPlay();
        if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
            updateRealPlayFailUI(errorCode);
        } else {
            CommonTools.showToast(BabyOnlineWatchActivity.this, "播放失败请重试");
            mIvPlay.setVisibility(View.VISIBLE);
            halfoftransparent_bg.setVisibility(View.VISIBLE);
            ivdefault.setVisibility(View.VISIBLE);
        }
    }

    private void updateRealPlayFailUI(int errorCode) {
        String text = null;
        LogUtil.i("BabyonLinewatch", "updateRealPlayFailUI: errorCode:" + errorCode);
        // Each code sets toast text, opens a dialog, or leaves text null. A non-null text restores
        // the play icon and placeholders at the end, and a null text falls to setRealPlayStopUI.
        switch (errorCode) {
            case 101011:
            case 120005:
                break;
            case 380045:
                text = getString(R.string.remoteplayback_over_link);
                break;
            case 400034:
                text = getString(R.string.realplay_fail_connect_device);
                break;
            // The stored verify code for this serial is cleared before the input dialog opens, so
            // the next start does not reuse it. The dialog reports back through onInputVerifyCode.
            case 400035:
            case 400036:
                DataManager.getInstance().setDeviceSerialVerifyCode(mCameraInfo.getDeviceSerial(), null);
                VerifyCodeInput.VerifyCodeInputDialog(this, this).show();
                break;
            // This case clears the loading state itself and shows the offline dialog. Its toast is
            // suppressed below, because the text equals the same resource string.
            case 400901:
                if (mCameraInfo != null)
                    mCameraInfo.setIsShared(0);
                text = getString(R.string.realplay_fail_device_not_exist);
                isloading = false;
                DialogManager.getInstance().cancelDialog();
                UpdateAlertDialog
                        .getInstance()
                        .createAlertUndoDialog(this,
                                "当前设备不在线\n",
                                "请稍候观看",
                                "返回",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UpdateAlertDialog.getInstance()
                                                .dialogDismiss();
                                    }
                                }).show();
                break;
            case 400902:
                // The login page opens from a background thread: the first area's page when an
                // area list exists, and the default page on BaseException. The early return skips
                // the stop UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 打开登录页，有地区列表时按第一个地区登录
                        try {
                            List<EZAreaInfo> list = EZGlobalSDK.getInstance().getAreaList();
                            if (list != null) {
                                LogUtil.debugLog("application", "list count: " + list.size());
                                EZAreaInfo info = list.get(0);
                                EZGlobalSDK.getInstance().openLoginPage(info.getId());
                            }
                        } catch (BaseException e) {
                            e.printStackTrace();
                            EZOpenSDK.getInstance().openLoginPage();
                        }
                    }
                }).start();
                return;
            case 400903:
                text = "请在萤石客户端关闭终端绑定";
                break;
            default:
                text = com.videogo.util.Utils.getErrorTip(this, R.string.realplay_play_fail, errorCode);
                break;
        }
        // Only the text check decides the outcome. Codes that set text get the retry toast, except
        // the not-exist case, and the placeholders.
        if (!TextUtils.isEmpty(text)) {
            showLog("text=====" + text);
            if (!text.equals(getString(R.string.realplay_fail_device_not_exist))) {
                CommonTools.showToast(BabyOnlineWatchActivity.this, "播放失败请重试");
            }
            mIvPlay.setVisibility(View.VISIBLE);
            halfoftransparent_bg.setVisibility(View.VISIBLE);
            ivdefault.setVisibility(View.VISIBLE);
        } else {
            setRealPlayStopUI();
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * In landscape, back only requests portrait and playback continues. In portrait it closes the
     * PTZ popup, stops playback, resets the stop UI and finishes.
     */
    @Override
    public void onBackPressed() {
        isloading = false;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            closePtzPopupWindow();
            stopRealPlay();
            setRealPlayStopUI();
            finish();
        }
    }

    public void playStart(int orientation) {

    }

    /**
     * Order matters here. mHandler exists before any receiver or request can post to it, initData
     * registers the screen receiver, findViewById runs before initView wires listeners on those
     * views, and initDaHua attaches the play window last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_baby_online_watch);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler = new Handler(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.juzi.exiaoxin.babydelete");
        // The removal receiver stays registered until onDestroy unregisters it.
        registerReceiver(broadcastReceiver, filter);

        initData();
        findViewById();
        initView();
        canMove = false;
        initDaHua();
    }

    /**
     * Tapping the player container toggles the bottom bar. The API host is set before the play
     * window is created, and the listener routes player results to MyBaseWindowListener.
     */
    private void initDaHua() {
        rl_dahua = (RelativeLayout) findViewById(R.id.rl_dahua);
        rl_dahua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_videobottom.getVisibility() == View.VISIBLE) {
                    rl_videobottom.setVisibility(View.INVISIBLE);
                } else {
                    rl_videobottom.setVisibility(View.VISIBLE);
                }

            }
        });
        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
        mPlayWin.initPlayWindow(this, rl_dahua, 0);
        listener = new MyBaseWindowListener();
        mPlayWin.setWindowListener(listener);
        mPlayWin.openTouchListener();
    }


    /**
     * stop(-1) first halts any earlier stream in the window. The status becomes 1 and the
     * container shows before playRtspReal starts. getCurrentDate passes accessTokenDaHua, the
     * serial twice, the camera's channel number and 0, in that order.
     */
    public void playDaHua(String deviceId, String strCode, String strSafeValue, int PLAYLENGTH, int STREAMTYPECODE) {
        stop(-1);
        mStatus = 1;
        rl_dahua.setVisibility(View.VISIBLE);

        mPlayWin.playRtspReal(deviceId, strCode, strSafeValue, PLAYLENGTH, STREAMTYPECODE);
    }


    /**
     * Closes audio, stops the window stream, hides rl_dahua and shows the play icon, placeholder,
     * dim layer and bottom bar. stopRealPlay and onStop call it, so both player paths end here.
     */
    public void stop(int stopThumb) {
        closeAudio();
        isOpenSound=false;
        mPlayWin.stopRtspReal();
        mIvPlay.setVisibility(View.VISIBLE);
        ivdefault.setVisibility(View.VISIBLE);
        rl_dahua.setVisibility(View.INVISIBLE);
        halfoftransparent_bg.setVisibility(View.VISIBLE);
        rl_videobottom.setVisibility(View.VISIBLE);
    }

    /**
     * Reports true only when the SDK returns retOK (1). Every other return value maps to false.
     */
    public boolean openAudio() {
        return mPlayWin.playAudio() == retOK;
    }

    /**
     * Same mapping as openAudio: true only when the SDK returns retOK.
     */
    public boolean closeAudio() {
        return mPlayWin.stopAudio() == retOK;
    }


    /**
     * Stores the screen size and a 25 dp navigation bar height rounded up; for example, density
     * 2.75 gives 68.75, stored as 69. setRealPlaySvLayout subtracts this in portrait. onDestroy
     * unregisters the screen receiver registered here.
     */
    private void initData() {
        Application application = this.getApplication();
        mAudioPlayUtil = AudioPlayUtil.getInstance(application);

        mLocalInfo = LocalInfo.getInstance();
        DisplayMetrics metric = new DisplayMetrics();
        BabyOnlineWatchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mLocalInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);
        mLocalInfo.setNavigationBarHeight((int) Math.ceil(25 * BabyOnlineWatchActivity.this.getResources().getDisplayMetrics().density));

        // 注册广播接收器
        mBroadcastReceiver = new RealPlayBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBroadcastReceiver, filter);

        // 广场信息
        mRealPlaySquareInfo = new RealPlaySquareInfo();
    }

    /**
     * The class strip, camera grid, comment header and info rows live in babyBody, which is
     * inflated separately and added as the list header. They are therefore looked up on babyBody,
     * not on the activity.
     */
    @Override
    protected void findViewById() {
        //设计初始化界面
        View babyBody = View.inflate(this, R.layout.babycenterbody, null);
        topbar = findViewById(R.id.top_layout_header);
        rl_videobottom = (RelativeLayout) findViewById(R.id.rl_videobottom);
        baby_view = (RecyclerView) babyBody.findViewById(R.id.baby_view);
        mGridview = (GridView) babyBody.findViewById(R.id.gv_video);
        mTvClassName = (TextView) findViewById(R.id.tv_classname);
        mBabyName = (TextView) findViewById(R.id.tv_babyname);
        mLocation = (TextView) findViewById(R.id.tv_location);
        mRlopenService = (RelativeLayout) findViewById(R.id.rl_openservice);
        mTvServiceInfo = (TextView) findViewById(R.id.tv_serviceinfo);
        llVideoViews = (LinearLayout) babyBody.findViewById(R.id.ll_videoviews);
        llComment = (LinearLayout) babyBody.findViewById(R.id.ll_comment);
        mNoComment = (TextView) babyBody.findViewById(R.id.tv_nocomment);
        mRlcommentData = (RelativeLayout) babyBody.findViewById(R.id.rl_commentdata);
        mEtsend = (EditText) findViewById(R.id.et_send);
        btnsend = (Button) findViewById(R.id.btn_msg_send);
        mIvPlay = (ImageView) findViewById(R.id.iv_play);
        halfoftransparent_bg = this.findViewById(R.id.halfoftransparent_bg);
        mInputBottom = (RelativeLayout) findViewById(R.id.inputhbottom);
        mDividerTwo = this.findViewById(R.id.view_dividerthree);
        llBabyinfo = (LinearLayout) babyBody.findViewById(R.id.ll_babyinfo);
        mDividerOne = babyBody.findViewById(R.id.view_dividerone);
        mRealPlaySv = (SurfaceView) findViewById(R.id.realplay_sv);
        ivdefault = (ImageView) findViewById(R.id.iv_default);
        // 全屏按钮
        BabyOnlineWatchActivity.this.mFullscreenButton = (CheckTextButton) findViewById(R.id.fullscreen_button);
        mRealPlayPlayRl = (RelativeLayout) findViewById(R.id.mRealPlayPlayRl);
        mRlbabyinfo = (RelativeLayout) findViewById(R.id.rl_babyinfo);
        mScrollview = (ListView) findViewById(R.id.scroll_view);
        mAdapter = new BabyRecyclerViewAdapter(BabyOnlineWatchActivity.this, childData);
        mLLvideoLevel = (LinearLayout) findViewById(R.id.video_level);
        mTvlevel = (TextView) findViewById(R.id.tv_level);
        mVideoAdater = new VideoGridAdapter(BabyOnlineWatchActivity.this, deviceList);
        mCommentAdapter = new CommentVideoAdapter(BabyOnlineWatchActivity.this, commentList);
        baby_view.setLayoutManager(new LinearLayoutManager(BabyOnlineWatchActivity.this, LinearLayoutManager.HORIZONTAL, false));
        baby_view.setAdapter(mAdapter);
        View.inflate(this, R.layout.layout_babyfootview, null);
        mGridview.setAdapter(mVideoAdater);
        mWaitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mWaitDialog.setCancelable(false);
        rl_dahua = (RelativeLayout) findViewById(R.id.rl_dahua);
        // The header is added before setAdapter. Row 0 of the list is this header, which is why
        // postComment scrolls to position 1.
        mScrollview.addHeaderView(babyBody);
        mScrollview.setAdapter(mCommentAdapter);
        // Scroll state 2 (fling) hides the input bar and 0 (idle) shows it again. Touch scrolling
        // (1) leaves it as it is.
        mScrollview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 2) {
                    mInputBottom.setVisibility(View.GONE);
                }
                if (scrollState == 0) {
                    mInputBottom.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Releases the player, drops the queued auto-start, PTZ and page-animation messages, and
     * unregisters both receivers registered in onCreate and initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEZPlayer != null) {
            mEZPlayer.release();
        }
        mHandler.removeMessages(MSG_AUTO_START_PLAY);
        mHandler.removeMessages(MSG_HIDE_PTZ_DIRECTION);
        mHandler.removeMessages(MSG_CLOSE_PTZ_PROMPT);
        mHandler.removeMessages(MSG_HIDE_PAGE_ANIM);
        // 注销广播接收器
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        mScreenOrientationHelper = null;
    }

    // 播放器的播放状态
    private static final int REALPLAY_PLAYING = 3; // 标识正在直播
    private static final int REALPLAY_STOP = 4; // 标识停止直播

    /**
     * Wires the top bar, comment input, play button, class and camera clicks, quality bar and
     * surface touch listener. It also starts the first loads through getChildData and
     * getLiveUserIncrements; the play checks can find the class in childMap only after the second
     * one returns.
     */
    @Override
    protected void initView()
    {
        TopBarBuilder builder = new TopBarBuilder(findViewById(R
                .id.top_layout_header));
        // 设置导航界面中的左侧事件
        builder.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                })
                .setTitle(getString(R.string.babyonlinewatch))
                .setRightImageBackgroundRes(R.mipmap.videomore)
                // 设置右侧按钮的背景
                .setRightImageClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opening the service screen stops playback and sets REALPLAY_STOP, as
                        // onStop does.
                        Intent intent = new Intent(BabyOnlineWatchActivity.this,
                                BabyOnlineServiceActivity.class);
                        startActivity(intent);
                        mIsOnStop = true;
                        // 停止播放
                        stopRealPlay();
                        mStatus = REALPLAY_STOP; // 停止播放
                    }
                });

        initTitleBar();
        getChildData();

        getLiveUserIncrements();

        // 添加点击发表事件
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //直接直播评论
                String editString = mEtsend.getText().toString().trim();
                if (editString.length() > 0)
                {
                    postComment(classid,editString);
                }
                else
                {
                    CommonTools.showToast(BabyOnlineWatchActivity.this,"请输入内容后再提交");
                }
            }
        });

        //字数限制，以及特殊字符限制
        mEtsend.setFilters(new InputFilter[]{new EmojiFilter(this),
                new InputFilter.LengthFilter(150)});

        // Emoji are filtered and input is capped at 150 characters by the filters above. This
        // watcher warns once the length reaches the cap.
        mEtsend.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if (mEtsend.getText().toString().length() == 150)
                {
                    CommonTools.showToast(BabyOnlineWatchActivity.this, "字数已达上限");
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        // isloading blocks repeat taps until a branch resets it or the loading dialog is dismissed
        // or cancelled. The checks run in order: network, token and serial, the school's renew
        // state, the free public-area rule, then the class service state.
        mIvPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(isloading==false){
                    isloading = true;
                    if (NetworkUtils.isNetworkAvailable(BabyOnlineWatchActivity.this))
                    {
                        try
                        {
                            if(TextUtils.isEmpty(deviceToken) || TextUtils.isEmpty(deviceSerial)){
                                UpdateAlertDialog.getInstance().createAlertUndoDialog(BabyOnlineWatchActivity.this,
                                        "该班级暂未安装直播设备\n", "敬请期待", "返回",
                                        new View.OnClickListener() {     //知道了点击事件
                                            @Override
                                            public void onClick(View v) {
                                                isloading = false;
                                                UpdateAlertDialog.getInstance().dialogDismiss();
                                            }
                                        }).show();
                            }else {
                                final Child child = childMap.get(classid);
                                // childMap lacks the class until the service records arrive. The
                                // resulting null lands in the catch at the end of this handler,
                                // which resets isloading.
                                if(child.getRenew().equals("0")){   //业务状态：0未开通(提示该学校尚未开通直播服务)  1正常  2未到开通时间(该学校直播服务尚未到开通时间)
                                    CommonTools.showToast(getApplicationContext(),"该学校尚未开通直播服务");
                                    isloading = false;
                                }else if(child.getRenew().equals("2")){
                                    CommonTools.showToast(getApplicationContext(),"该学校直播服务尚未到开通时间");
                                    isloading = false;
                                    //该直播服务未到开通时间
                                }else if("0".equals(child.payType)&&"1".equals(child.classType)&&"0".equals(child.remainTime)){
                                    //公共区域、免费且剩余时间为0
                                    CommonTools.showToast(getApplicationContext(),"开通该校其它任意班级后可免费观看");
                                    isloading = false;
                                }else{
                                    // "0" goes straight to the device state check with no prompt.
                                    // "1" goes through the trial prompts and "2" through the
                                    // renewal prompt. Any other value only clears isloading.
                                    if(isClassOpen.equals("0")){
                                        // In open state the device check starts at once, with no
                                        // prompt.
                                        getDeviceState(deviceToken, deviceSerial, curposition);
                                    }else if(isClassOpen.equals("1")){ //0未开通  1试看   2过期
                                        isloading = false;
                                        if(childData.get(chooseChild).getClassType().equals("1")&&child.getPayType().equals("0")){
                                            //0是免费，1是收费
                                            CommonTools.showToast(getApplicationContext(),"开通该校其它任意班级后可免费观看");
                                            return;
                                        }
                                        // previous counts trial starts stored under the user id.
                                        // 0, 1 or 2 choose the remaining-count text (3, 2 or 1
                                        // left), and 3 offers payment instead of a trial.
                                        previous = PrefUtils.getInt(BabyOnlineWatchActivity.this, UserPreference.getInstance(BabyOnlineWatchActivity.this).getUid(), 0);
                                        String tip = "";
                                        final String isPublic = childData.get(chooseChild).getClassType();   // (isPublic  0代表班级   1代表公共区域)
                                        if (previous == 0) {
                                            if(isPublic.equals("1"))
                                                tip = "您尚未开通该公共区域直播服务\n有3次试看机会";
                                            else
                                                tip = "您尚未开通该班级直播服务\n有3次试看机会";
                                        } else if (previous == 1) {
                                            if(isPublic.equals("1"))
                                                tip = "您尚未开通该公共区域直播服务\n还有2次试看机会";
                                            else
                                                tip = "您尚未开通该班级直播服务\n还有2次试看机会";
                                        } else if (previous == 2) {
                                            if(isPublic.equals("1"))
                                                tip = "您尚未开通该公共区域直播服务\n还有1次试看机会";
                                            else
                                                tip = "您尚未开通该班级直播服务\n还有1次试看机会";
                                        } else if (previous == 3) {
                                            CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "开通校园e直播，随时随地\n关心孩子", "稍后开通", "马上开通", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    isloading = false;
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try{
                                                        // Payment extras come from the selected class's
                                                        // record. When the record has no studentId, the
                                                        // first childData entry of the same school supplies
                                                        // one.
                                                        final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                                        Intent intent = new Intent(BabyOnlineWatchActivity.this,VipPayActivity.class);
                                                        intent.putExtra("opentype",child.getPayType());//类型  0免费  1收费
                                                        intent.putExtra("money",child.getMoney());    //金额
                                                        if(CommonTools.isEmpty(child.getStudentId())){
                                                            String stuid="";
                                                            for(Child d:childData){
                                                                if(child.getSchoolId().equals(d.getSchoolId())){
                                                                    stuid = d.getStudentId();
                                                                    break;
                                                                }
                                                            }
                                                            intent.putExtra("childid",stuid); //孩子的id
                                                        }else {
                                                            intent.putExtra("childid",child.getStudentId());//孩子的id
                                                        }
                                                        intent.putExtra("incrementerviceId",child.getIncrementerviceId());
                                                        intent.putExtra("invitedCode",child.getClassId());//班级的id
                                                        intent.putExtra("firstTerm",child.getFirstTerm());
                                                        intent.putExtra("secondTerm",child.getSecondTerm());
                                                        intent.putExtra("endTime",child.getEndTime());
                                                        intent.putExtra("iscustom",child.getIscustom());
                                                        intent.putExtra("timenum",child.getTimenum());
                                                        intent.putExtra("schoolid",child.getSchoolId());
                                                        // Request code 1 matches onActivityResult, which
                                                        // reloads the service data when the result code is
                                                        // 2.
                                                        startActivityForResult(intent, 1);

                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                        isloading = false;
                                                    }catch (Exception e){
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                        isloading = false;
                                                    }
                                                }
                                            }).show();
                                            return;
                                        }
                                        // Confirming the trial goes straight to getDeviceState.
                                        // The stored trial count rises only after the stream has
                                        // actually started.
                                        CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, tip, "取消", "马上试看", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                CustomAlertDialog.getInstance().cancelAlertDialog();
                                                isloading = false;
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                isloading = false;
                                                CustomAlertDialog.getInstance().cancelAlertDialog();
                                                getDeviceState(deviceToken, deviceSerial, curposition);
                                            }
                                        }).show();
                                    }else if(isClassOpen.equals("2")){   //过期
                                        isloading = false;
                                        // A free public area in expired state gets a toast. Every
                                        // other class gets the renewal dialog, whose confirm
                                        // button opens payment.
                                        if(childData.get(chooseChild).getClassType().equals("1")&&child.getPayType().equals("0")){
                                            //0是免费，1是收费
                                            CommonTools.showToast(getApplicationContext(),"开通该校其它任意班级后可免费观看");
                                        }else {
                                            CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "您开通的直播服务已过期\n请续费后观看", "取消", "马上续费", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    isloading = false;
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                                        Intent intent = new Intent(BabyOnlineWatchActivity.this, VipPayActivity.class);
                                                        intent.putExtra("opentype", child.getPayType());//类型  0免费  1收费
                                                        intent.putExtra("money", child.getMoney());    //金额
                                                        if (CommonTools.isEmpty(child.getStudentId())) {
                                                            String stuid = "";
                                                            for (Child d : childData) {
                                                                if (child.getSchoolId().equals(d.getSchoolId())) {
                                                                    stuid = d.getStudentId();
                                                                    break;
                                                                }
                                                            }
                                                            intent.putExtra("childid", stuid); //孩子的id
                                                        } else {
                                                            intent.putExtra("childid", child.getStudentId());//孩子的id
                                                        }
                                                        intent.putExtra("incrementerviceId", child.getIncrementerviceId());
                                                        intent.putExtra("invitedCode", child.getClassId());//班级的id
                                                        intent.putExtra("firstTerm", child.getFirstTerm());
                                                        intent.putExtra("secondTerm", child.getSecondTerm());
                                                        intent.putExtra("endTime", child.getEndTime());
                                                        intent.putExtra("iscustom", child.getIscustom());
                                                        intent.putExtra("timenum", child.getTimenum());
                                                        intent.putExtra("schoolid", child.getSchoolId());
                                                        startActivityForResult(intent, 1);
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                        isloading = false;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        isloading = false;
                                                    }
                                                }
                                            }).show();
                                        }
                                    }else{
                                        isloading = false;
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            isloading = false;
                        }
                    }else{
                        isloading = false;
                        CommonTools.showToast(BabyOnlineWatchActivity.this, R.string.useless_network);
                    }
                }
            }
        });

        // 选择班级点击事件
        mAdapter.setOnItemClickLitener(new BabyRecyclerViewAdapter.OnItemClickLitener()
        {
            // Taps on the class already selected are ignored. Switching stops and releases the
            // player, writes the viewing-time record, resets the viewing and dialog flags, clears
            // deviceSerial, and reloads cameras and comments for the new class.
            @Override
            public void onItemClick(View view,int position)
            {
                if (chooseChild != position)
                {

                    isloading = false;

                    iswatch = false; // 停止播放
                    stopRealPlay();

                    //播放器不为空时释放，并写入观看时长统计
                    if (mEZPlayer != null)
                    {
                        mEZPlayer.release();
                        mEZPlayer = null;

                        // The record uses the same rule as onStop: start currentDay, end
                        // currentDay plus count*2 seconds, written only for a positive duration.
                        Calendar calendar = Calendar.getInstance();
                        Date date = CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss");
                        calendar.setTime(date);
                        calendar.set(Calendar.SECOND,calendar.get(Calendar.SECOND)+count*2);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattime = sdf.format(calendar.getTime());

                        try {
                            Date d = sdf.parse(formattime);
                            Date t1 = sdf.parse(currentDay);

                            long diffs = (d.getTime() - t1.getTime())/1000;
                            long diffMinutes = diffs/60;
                            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid) && !TextUtils.isEmpty(deviceSerial) && !TextUtils.isEmpty(currentDay) && !TextUtils.isEmpty(formattime) && diffs > 0)
                            {
                                StatisticsManager.startWriter(Utils.getContext(),"STREAMINGDATA",uid + "," + classid +"," + deviceSerial + "," + currentDay + "," + formattime + "," + diffs);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                    ivdefault.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                    halfoftransparent_bg.setVisibility(View.VISIBLE);
                    reverseTime();
                    chooseChild = position;
                    classid = childData.get(position).getClassId();

                    mTvClassName.setText(""+childData.get(position).getClassName());

                    // Names joined with "&" by initBabyUi are shown in full. An empty name, or the
                    // fixed public-area label, shows nothing.
                    if(CommonTools.isEmpty(childData.get(position).getName())){
                        mBabyName.setText("");
                    }else {
                        if(childData.get(position).getName().contains("&")){
                            mBabyName.setText(childData.get(position).getName());
                        }else if(childData.get(position).getName().equals("公共区域")){
                            mBabyName.setText("");
                        }else {
                            mBabyName.setText(""+childData.get(position).getName());
                        }
                    }
                    mLocation.setText(childData.get(position).getSchoolName());
                    mRlopenService.setVisibility(View.INVISIBLE);
                    //遍历集合，将标志置0
                    for (int i = 0; i < childData.size(); i++)
                    {
                        childData.get(i).setIschecked("0");
                    }
                    //点击哪一项，哪一项标志置1
                    childData.get(position).setIschecked("1");
                    mAdapter.notifyDataSetChanged();

                    // Clearing deviceSerial means a tap before the new device query returns shows
                    // the no-device prompt.
                    if(!TextUtils.isEmpty(deviceSerial))
                    {
                        deviceSerial = null;
                    }
                    curposition = 0;
                    // The loading flags are reset, so the dialog shown for the new class waits for
                    // its own requests.
                    dialogflag1 = false; //保证切换班级后，充值成功弹框可以正常进行
                    dialogflag2 = false;
                    dialogflag3 = false;
                    //获取所选班级的直播设备信息
                    getLiveViewIsExistByClassId(position, childData.get(position).getClassType(), childData.get(position).getUserType(),
                            childData.get(position).getClassId());
                }
            }


        });

        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only an unselected camera reacts. The old stream stops and its record is
                // written, then the selection, deviceSerial and currentDeviceType move to the
                // tapped camera.
                if (deviceList.get(position).getIschecked().equals("0"))
                {

                    ivdefault.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                    halfoftransparent_bg.setVisibility(View.VISIBLE);

                    stopRealPlay();
                    if (mEZPlayer != null)
                    {
                        mEZPlayer.release();
                        mEZPlayer = null;

                        Calendar calendar = Calendar.getInstance();
                        Date date = CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss");
                        calendar.setTime(date);
                        calendar.set(Calendar.SECOND,calendar.get(Calendar.SECOND)+count*2);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattime = sdf.format(calendar.getTime());

                        try {
                            Date d = sdf.parse(formattime);
                            Date t1 = sdf.parse(currentDay);

                            long diffs = (d.getTime() - t1.getTime())/1000;
                            long diffMinutes = diffs/60;
                            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid) && !TextUtils.isEmpty(deviceSerial) && !TextUtils.isEmpty(currentDay) && !TextUtils.isEmpty(formattime) && diffs > 0)
                            {
                                StatisticsManager.startWriter(Utils.getContext(),"STREAMINGDATA",uid + "," + classid +"," + deviceSerial + "," + currentDay + "," + formattime + "," + diffs);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    reverseTime();
                    curposition = position;
                    dialogflag1 = false; //保证选择不同设备的情况下，之前的提示框能够正常弹出
                    dialogflag2 = false;
                    dialogflag3 = false;


                    //遍历集合，将标志置0
                    for (DeviceModel d : deviceList)
                    {
                        d.setIschecked("0");
                    }
                    //点击哪一项，哪一项标志置1
                    deviceList.get(position).setIschecked("1");
                    mVideoAdater.notifyDataSetChanged();
                    deviceSerial = deviceList.get(position).getS_nvr_number();    //当用户选中哪一个设备 再次赋值

                    // The manufacturer code decides which player getDeviceState and getCurrentDate
                    // will use for this camera.
                    currentDeviceType = deviceList.get(position).getS_manu_factory();

                    //处于播放状态时，切换设备后重新检查服务状态并播放
                    if (iswatch)
                    {
                        //保证网络请求异常不会进入具体的操作
                        if(!TextUtils.isEmpty(deviceToken)&&!TextUtils.isEmpty(deviceSerial)) {
                            // iswatch is not cleared by this switch, so when a stream was playing,
                            // the service checks rerun and play restarts on the new camera.
                            try {
                                Child child = childMap.get(classid);
                                if (child.getRenew().equals("0")) {     //业务状态：0未开通(提示该学校尚未开通直播服务)  1正常  2未到开通时间(该学校直播服务尚未到开通时间)
                                    CommonTools.showToast(getApplicationContext(), "该学校尚未开通直播服务");
                                    isloading = false;
                                    return;
                                } else if (child.getRenew().equals("2")) {
                                    CommonTools.showToast(getApplicationContext(), "该学校直播服务尚未到开通时间");
                                    isloading = false;
                                    return;
                                    //该直播服务未到开通时间
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                isloading = false;
                            }
                            // Same state branches as the play button: open plays at once, trial
                            // shows the remaining-count or payment dialog, and expired shows the
                            // renewal dialog.
                            if (isClassOpen.equals("0")) {
                                getDeviceState(deviceToken, deviceSerial, curposition);
                            } else if (isClassOpen.equals("1")) {        //0未开通  1试看   2过期
                                if (childData.get(chooseChild).getClassType().equals("1") && childMap.get(classid).getPayType().equals("0")) {    //0是免费，1是收费
                                    CommonTools.showToast(getApplicationContext(), "开通该校其它任意班级后可免费观看");
                                    return;
                                }
                                isloading = false;
                                previous = PrefUtils.getInt(BabyOnlineWatchActivity.this, UserPreference.getInstance(BabyOnlineWatchActivity.this).getUid(), 0);
                                String tip = "";
                                final String isPublic = childData.get(chooseChild).getClassType(); //  0普通班级   1公共区域
                                if (previous == 0) {
                                    if (isPublic.equals("1"))
                                        tip = "您尚未开通该公共区域直播服务\n有3次试看机会";
                                    else
                                        tip = "您尚未开通该班级直播服务\n有3次试看机会";
                                } else if (previous == 1) {
                                    if (isPublic.equals("1"))
                                        tip = "您尚未开通该公共区域直播服务\n有2次试看机会";
                                    else
                                        tip = "您尚未开通该班级直播服务\n有2次试看机会";
                                } else if (previous == 2) {
                                    if (isPublic.equals("1"))
                                        tip = "您尚未开通该公共区域直播服务\n有1次试看机会";
                                    else
                                        tip = "您尚未开通该班级直播服务\n有1次试看机会";
                                } else if (previous == 3) {
                                    CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "开通校园e直播，随时随地\n关心孩子", "稍后开通", "马上开通", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isloading = false;
                                            CustomAlertDialog.getInstance().cancelAlertDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                            Intent intent = new Intent(BabyOnlineWatchActivity.this, VipPayActivity.class);
                                            intent.putExtra("opentype", child.getPayType());//类型  0免费  1收费
                                            intent.putExtra("money", child.getMoney());    //金额
                                            if (CommonTools.isEmpty(child.getStudentId())) {
                                                String stuid = "";
                                                for (Child d : childData) {
                                                    if (child.getSchoolId().equals(d.getSchoolId())) {
                                                        stuid = d.getStudentId();
                                                        break;
                                                    }
                                                }
                                                intent.putExtra("childid", stuid); //孩子的id
                                            } else {
                                                intent.putExtra("childid", child.getStudentId());//孩子的id
                                            }
                                            intent.putExtra("incrementerviceId", child.getIncrementerviceId());
                                            intent.putExtra("invitedCode", child.getClassId());//班级的id
                                            intent.putExtra("firstTerm", child.getFirstTerm());
                                            intent.putExtra("secondTerm", child.getSecondTerm());
                                            intent.putExtra("endTime", child.getEndTime());
                                            intent.putExtra("iscustom", child.getIscustom());
                                            intent.putExtra("timenum", child.getTimenum());
                                            intent.putExtra("schoolid", child.getSchoolId());
                                            startActivityForResult(intent, 1);
                                            CustomAlertDialog.getInstance().cancelAlertDialog();
                                            isloading = false;
                                        }
                                    }).show();
                                    return;
                                }
                                CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, tip, "取消", "马上试看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        isloading = false;
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        isloading = false;
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                        getDeviceState(deviceToken, deviceSerial, curposition);
                                    }
                                }).show();
                            } else if (isClassOpen.equals("2")) {   //过期
                                isloading = false;
                                if (childData.get(chooseChild).getClassType().equals("1") && childMap.get(classid).getPayType().equals("0")) {    //0是免费，1是收费
                                    CommonTools.showToast(getApplicationContext(), "开通该校其它任意班级后可免费观看");
                                } else {
                                    CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "你的直播服务已过期\n请续费后观看", "取消", "马上续费", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CustomAlertDialog.getInstance().cancelAlertDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                                Intent intent = new Intent(BabyOnlineWatchActivity.this, VipPayActivity.class);
                                                intent.putExtra("opentype", child.getPayType());//类型  0免费  1收费
                                                intent.putExtra("money", child.getMoney());    //金额
                                                if (CommonTools.isEmpty(child.getStudentId())) {
                                                    String stuid = "";
                                                    for (Child d : childData) {
                                                        if (child.getSchoolId().equals(d.getSchoolId())) {
                                                            stuid = d.getStudentId();
                                                            break;
                                                        }
                                                    }
                                                    intent.putExtra("childid", stuid); //孩子的id
                                                } else {
                                                    intent.putExtra("childid", child.getStudentId());//孩子的id
                                                }
                                                intent.putExtra("incrementerviceId", child.getIncrementerviceId());
                                                intent.putExtra("invitedCode", child.getClassId());//班级的id
                                                intent.putExtra("firstTerm", child.getFirstTerm());
                                                intent.putExtra("secondTerm", child.getSecondTerm());
                                                intent.putExtra("endTime", child.getEndTime());
                                                intent.putExtra("iscustom", child.getIscustom());
                                                intent.putExtra("timenum", child.getTimenum());
                                                intent.putExtra("schoolid", child.getSchoolId());
                                                startActivityForResult(intent, 1);
                                                CustomAlertDialog.getInstance().cancelAlertDialog();
                                                isloading = false;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                isloading = false;
                                            }
                                        }
                                    }).show();
                                }
                            }
                        }
                    }
                    else
                    {
                        isloading = false;
                        showLog("不处于播放状态");
                    }
                }
            }
        });

        // The banner opens payment for the selected class unless the school's renew state is "0"
        // or "2". An error such as a missing record is only logged.
        mRlopenService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(childMap.get(classid).getRenew().equals("0")){
                        CommonTools.showToast(getApplicationContext(),"该学校尚未开通直播服务");
                    }else if(childMap.get(classid).getRenew().equals("2")){
                        CommonTools.showToast(getApplicationContext(),"该学校直播服务尚未到开通时间");
                        //该直播服务未到开通时间
                    }else {
                        final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                        Intent intent = new Intent(BabyOnlineWatchActivity.this,VipPayActivity.class);
                        intent.putExtra("opentype",child.getPayType());//类型  0免费  1收费
                        intent.putExtra("money",child.getMoney());    //金额
                        if(CommonTools.isEmpty(child.getStudentId())){
                            String stuid="";
                            for(Child d:childData){
                                if(child.getSchoolId().equals(d.getSchoolId())){
                                    stuid = d.getStudentId();
                                    break;
                                }
                            }
                            intent.putExtra("childid",stuid); //孩子的id
                        }else {
                            intent.putExtra("childid",child.getStudentId());//孩子的id
                        }
                        intent.putExtra("incrementerviceId",child.getIncrementerviceId());
                        intent.putExtra("invitedCode",child.getClassId());//班级的id
                        intent.putExtra("firstTerm",child.getFirstTerm());
                        intent.putExtra("secondTerm",child.getSecondTerm());
                        intent.putExtra("endTime",child.getEndTime());
                        intent.putExtra("iscustom",child.getIscustom());
                        intent.putExtra("timenum",child.getTimenum());
                        intent.putExtra("schoolid",child.getSchoolId());
                        startActivityForResult(intent,1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // A tap on the quality bar opens the popup of the three qualities above it.
        mLLvideoLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQualityPopupWindow(v);
            }
        });

        // The holder callbacks keep mRealPlaySh current for startRealPlay and release it when the
        // surface goes away.
        mRealPlaySh = mRealPlaySv.getHolder();
        mRealPlaySh.addCallback(this);
        // Surface gestures: zoom only while playing, drag only with PTZ support, and a single tap
        // toggles the bottom bar.
        mRealPlayTouchListener = new CustomTouchListener() {
            @Override
            public boolean canZoom(float scale) {
                //该监听即是判断是否处于直播状态
                return (mStatus == REALPLAY_PLAYING);
            }

            @Override
            public boolean canDrag(int direction) {
                //判断是否可以拖动，是否有云台功能
                boolean ret = false;
                // Directions 0 to 3 all depend on PTZ support. Any other direction, or a missing
                // player or device info, denies the drag.
                if(mStatus == REALPLAY_PLAYING && mEZPlayer!=null && mDeviceInfo!=null){
                    if (0 == direction ||
                            1 == direction){
                        ret = mDeviceInfo.isSupportPTZ();
                    }else if (2 == direction ||
                            3 == direction){
                        ret = mDeviceInfo.isSupportPTZ();
                    }
                }
                return ret;
            }

            @Override
            public void onSingleClick() {
                //单击画面
                onRealPlaySvClick();
            }

            @Override
            public void onDoubleClick(MotionEvent e) {
            }

            @Override
            public void onZoom(float scale) {
                //video放大
                LogUtil.debugLog("BabyonLinewatch", "onZoom:" + scale);
                // Pinch events drive startZoom only when the device reports zoom support.
                if (mEZPlayer!=null && mDeviceInfo!=null && mDeviceInfo.isSupportZoom()) {
                    startZoom(scale);
                }
            }

            @Override
            public void onDrag(int direction, float distance, float rate) {
                //拖拽事件
                LogUtil.debugLog("BabyonLinewatch", "onDrag:" + direction);
                if (mEZPlayer!=null) {
                    startDrag(direction,distance,rate);
                }
            }

            @Override
            public void onEnd(int mode) {
                LogUtil.debugLog("BabyonLinewatch", "onEnd:" + mode);
                if (mEZPlayer!=null) {
                    stopDrag(false);
                }

                if (mEZPlayer!=null && mDeviceInfo!=null && mDeviceInfo.isSupportZoom()) {
                    stopZoom();
                }
            }

            @Override
            public void onZoomChange(float scale, CustomRect oRect, CustomRect curRect) {
                //Video的缩放事件
                LogUtil.debugLog("BabyonLinewatch", "onZoomChange:" + scale);
                // Digital zoom runs while playing when the device cannot zoom itself. For example,
                // a pinch scale of 1.05 becomes 1.1 before the display region is set.
                if ((mEZPlayer==null || mDeviceInfo==null || !mDeviceInfo.isSupportZoom())
                        && mStatus == REALPLAY_PLAYING) {
                    // 原始图片放大到某个比率时，拖动时会有黑边，对此做处理
                    if (scale > 1.0f && scale < 1.1f) {
                        scale = 1.1f;
                    }
                    setPlayScaleUI(scale, oRect, curRect);
                }
            }
        };
        mRealPlaySv.setOnTouchListener(mRealPlayTouchListener);
        // Created after initTitleBar, so the landscape back button it receives already exists.
        mScreenOrientationHelper = new ScreenOrientationHelper(this, mFullscreenButton,mFullScreenTitleBarBackBtn,mEtsend);
    }

    /**
     * Clears the window flags and count, and cancels the viewing timer and task. A cancelled Timer
     * cannot be reused, so getCurrentDate builds a new one on the next start.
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
        // Without network, or without a player, the quality stays unchanged. Otherwise the wait
        // dialog shows until the handler processes the result.
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            return;
        }

        if (null == mEZPlayer) {
            return;
        }
        mWaitDialog.setWaitText(getString(R.string.setting_video_level));
        mWaitDialog.show();
        // The SDK call blocks, so it runs off the UI thread. The result is posted to mHandler as
        // MSG_SET_VEDIOMODE_SUCCESS or MSG_SET_VEDIOMODE_FAIL.
        Thread thr = new Thread(new Runnable() {
            public void run() {
                // On success the chosen mode is stored before the message is sent. On failure the
                // mode is forced to fluent, so the label shows that level.
                try {
                    EzvizApplication.getOpenSDK().setVideoLevel(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo(), mode.getVideoLevel());
                    mCurrentQulityMode = mode;
                    Message msg = Message.obtain();
                    msg.what = MSG_SET_VEDIOMODE_SUCCESS;
                    mHandler.sendMessage(msg);
                    LogUtil.i("BabyonLinewatch", "setQualityMode success");
                } catch (BaseException e) {
                    mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = MSG_SET_VEDIOMODE_FAIL;
                    mHandler.sendMessage(msg);
                    LogUtil.i("BabyonLinewatch", "setQualityMode fail");
                }
            }
        }) {
        };
        thr.start();
    }

    /**
     * Rebuilds the popup on every open and disables the button for the level stored in
     * mCameraInfo. Nothing opens without a player.
     */
    private void openQualityPopupWindow(View anchor) {
        if (null == mEZPlayer) {
            return;
        }
        closeQualityPopupWindow();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.realplay_quality_items, null, true);
        Button qualityHdBtn = (Button) layoutView.findViewById(R.id.quality_hd_btn);
        qualityHdBtn.setOnClickListener(mOnPopWndClickListener);
        Button qualityBalancedBtn = (Button) layoutView.findViewById(R.id.quality_balanced_btn);
        qualityBalancedBtn.setOnClickListener(mOnPopWndClickListener);
        Button qualityFlunetBtn = (Button) layoutView.findViewById(R.id.quality_flunet_btn);
        qualityFlunetBtn.setOnClickListener(mOnPopWndClickListener);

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
        // The popup is 105 dp tall and placed above the anchor. With density 2 and a 40 px anchor,
        // the height is 210 px and the y offset is -(40 + 210 + 16) = -266 px.
        int height = 105;
        height = com.videogo.util.Utils.dip2px(this, height);
        mQualityPopupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
        // 需要设置一下此参数，点击外边可消失
        mQualityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dismissal nulls the field first, so closeQualityPopupWindow does not dismiss it a second
        // time.
        mQualityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.infoLog("BabyonLinewatch", "KEYCODE_BACK DOWN");
                mQualityPopupWindow = null;
                closeQualityPopupWindow();
            }
        });
        try {
            mQualityPopupWindow.showAsDropDown(anchor, -com.videogo.util.Utils.dip2px(this, 5), -(anchor.getHeight() + height + com.videogo.util.Utils.dip2px(this, 8)));
        } catch (Exception e) {
            e.printStackTrace();
            closeQualityPopupWindow();
        }
    }





    /**
     * Builds the hidden landscape title bar with a back button, which initView then hands to the
     * orientation helper.
     */
    private void initTitleBar() {
        mLandscapeTitleBar = (TitleBar) findViewById(R.id.title_bar_landscape);
        mRealPlayRatioTv = (TextView)findViewById(R.id.realplay_ratio_tv);

        mLandscapeTitleBar.setStyle(Color.rgb(255, 255, 255), getResources().getDrawable(R.color.dark_bg_70p),
                getResources().getDrawable(R.drawable.message_back_selector));
        mLandscapeTitleBar.setOnTouchListener(this);
        mFullScreenTitleBarBackBtn = new CheckTextButton(this);
        mFullScreenTitleBarBackBtn.setBackgroundResource(R.drawable.common_title_back_selector);

        mLandscapeTitleBar.addLeftView(mFullScreenTitleBarBackBtn);

        mLandscapeTitleBar.setVisibility(View.GONE);
    }

    public void startDrag(int direction, float distance, float rate) {
    }

    public void stopDrag(boolean control) {
    }

    /**
     * Tracks the gesture scale. For example, starting at 0 with scale 1.5 stores 1.5; a following
     * 0.8 flips from zooming in to out, resets to 0, then stores 0.8. The control bars hide during
     * zoom.
     */
    private void startZoom(float scale) {
        if (null == mEZPlayer) {
            return;
        }
        hideControlRlAndFullOperateBar(false);
        boolean preZoomIn = mZoomScale > 1.01;
        boolean zoomIn = scale > 1.01;
        if (mZoomScale != 0 && preZoomIn != zoomIn) {
            LogUtil.debugLog("BabyonLinewatch", "startZoom stop:" + mZoomScale);
            mZoomScale = 0;
        }
        if (scale != 0 && (mZoomScale == 0 || preZoomIn != zoomIn)) {
            mZoomScale = scale;
            LogUtil.debugLog("BabyonLinewatch", "startZoom start:" + mZoomScale);
        }
    }

    /**
     * After a payment screen sets Global.hasPaySuccess, the service records reload, and the class
     * state reloads too when the class has cameras.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (Global.hasPaySuccess) {
            getLiveUserIncrements();
            if (schoolOpen) {
                checkOnlineState(classid, childData.get(chooseChild).getClassType(), childData.get(chooseChild).getUserType());
            }

        }
        // The flag is cleared whether or not it was set, so each payment triggers a single reload.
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
     * Only isParent "1" asks the server. Other users are treated as open ("0") with the banner
     * hidden. The response's exists and remainTime go to babyOpenInfoMap and checkBabyOpenInfo.
     */
    private void checkOnlineState(String classid, final String isPublicArea, String isParent) {
        if (isParent.equals("1")) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String url = Global.UrlApi + "api/v2/live/findLiveIsDredge/" + isPublicArea + "/" + classid;
                try {
                    if (!header.isEmpty()) {
                        header.clear();
                    }
                    header.put("uid", uid);
                    header.put("accesstoken", token);
                    NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            // dialogflag3 marks this request done. Of the three checks, the last
                            // needs only dialogflag2, dialogflag4 and dialogflag6 to close the
                            // loading dialog.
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
                                isOpen = object.getString("exists");
                                final String remainTime = object.getString("remainTime");
                                BabyOnlineService.BabyOpenInfo babyOpenInfo = babyOnlineService.new BabyOpenInfo(remainTime, isOpen);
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
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            }
        } else {
            // Non-parent users skip the request, so the flag is set here to let the loading dialog
            // close.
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

    /**
     * exists "1" sets trial state, "0" open, "2" expired; any other value leaves isClassOpen
     * unchanged. For a public area with payType "0", the banner stays hidden in trial and expired
     * states.
     */
    private void checkBabyOpenInfo(String isOpen, String remainTime, String isPublicArea) {
        if (isOpen.equals("1")) {
            mRlopenService.setVisibility(View.VISIBLE);
            mTvServiceInfo.setVisibility(View.VISIBLE);
            if (isPublicArea.equals("1")) {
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
            // For an open class that is not a public area, a remainTime of 7 or less shows the
            // near-expiry banner; "5" shows it and "7.5" does not.
            Float aFloat = Float.valueOf(remainTime);
            if (isPublicArea.equals("1")) {

            } else {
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

    /**
     * 判断某个小孩所在班级是否安装了直播设备
     */
    private void getLiveViewIsExistByClassId(final int position, String isPublicArea, String isParent, String classId) {
        // Shows one loading dialog, asks whether the class has cameras, and on "0" fills
        // deviceList, picks the first camera, chooses the layout and starts the service check and
        // comment load.
        if (!DialogManager.getInstance().isShow()) {
            DialogManager.getInstance().createLoadingDialog(BabyOnlineWatchActivity.this, getString(R.string.onloading)).show();
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/live/findLiveViewIsExist/" + isPublicArea + "/" + isParent + "/" + classId;
            try {
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("uid", uid);
                header.put("accesstoken", token);
                NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        dialogflag2 = true;

                        // deviceList is cleared first, so a "1" answer leaves the class with no
                        // cameras.
                        deviceList.clear();
                        // the response carries device access tokens, so it is not logged
                        showLog("是否安装直播设备");
                        try {
                            JSONObject object = new JSONObject(result);
                            String exists = object.getString("exists");

                            if (exists.equals("1")) {//未安装直播设备
                                if (dialogflag1 && dialogflag2 && dialogflag6) {
                                    DialogManager.getInstance().cancelDialog();
                                }
                                if (dialogflag2 && dialogflag3 && dialogflag4 && dialogflag6) {
                                    DialogManager.getInstance().cancelDialog();
                                }

                                if (dialogflag2 && dialogflag4 && dialogflag6) {
                                    DialogManager.getInstance().cancelDialog();
                                }

                                schoolOpen = false;
                                llVideoViews.setVisibility(View.GONE);

                                llComment.setVisibility(View.VISIBLE);
                                ivdefault.setVisibility(View.VISIBLE);
                                mIvPlay.setVisibility(View.VISIBLE);
                                halfoftransparent_bg.setVisibility(View.VISIBLE);
                                mInputBottom.setVisibility(View.VISIBLE);
                                mDividerTwo.setVisibility(View.VISIBLE);
                                getViewCommentsByClassId(childData.get(position).getClassId());
                                devicesmap.put(position, deviceList);

                            } else if (exists.equals("0")) {//已安装
                                mInputBottom.setVisibility(View.VISIBLE);
                                mDividerTwo.setVisibility(View.VISIBLE);
                                schoolOpen = true;
                                JSONArray devices = object.getJSONArray("device");
                                if (devices.length() > 0) {
                                    deviceToken = object.getString("accessToken");
                                    accessTokenDaHua = object.getString("accessTokenDaHua");
                                    for (int i = 0; i < devices.length(); i++) {
                                        JSONObject jsonObject = devices.getJSONObject(i);
                                        DeviceModel model = new DeviceModel();
                                        // Entries without s_nvr_number use s_video_number as the
                                        // serial, with channel "1" for manufacturer "1" and "0"
                                        // for manufacturer "2".
                                        if (!TextUtils.isEmpty(jsonObject.getString("s_nvr_number"))) {
                                            model.setS_nvr_number(jsonObject.getString("s_nvr_number"));
                                            model.setS_channel_number(jsonObject.getString("s_channel_number"));
                                        } else {
                                            model.setS_nvr_number(jsonObject.getString("s_video_number"));
                                            if (jsonObject.getString("s_manu_factory").equals("1")) {
                                                model.setS_channel_number("1");
                                            } else if (jsonObject.getString("s_manu_factory").equals("2")) {
                                                model.setS_channel_number("0");
                                            }
                                            model.setS_video_code(jsonObject.getString("s_video_code"));
                                            DataManager.getInstance().getDeviceSerialVerifyCode(model.getS_nvr_number());
                                        }

                                        model.setS_nvr_code(jsonObject.getString("s_nvr_code"));
                                        // s_state is always "1" here, and getYingShiState copies
                                        // it as the device status.
                                        model.setS_state("1");
                                        model.setS_angle_view(jsonObject.getString("s_angle_view"));
                                        model.setS_manu_factory(jsonObject.getString("s_manu_factory"));
                                        if (i == 0) {
                                            deviceSerial = model.getS_nvr_number();
                                            currentDeviceType = model.getS_manu_factory();
                                            model.setIschecked("1");
                                        } else {
                                            model.setIschecked("0");
                                        }
                                        deviceList.add(model);

                                    }
                                    // The first camera in the response is selected, and its serial
                                    // and manufacturer code become current.
                                    devicesmap.put(position, deviceList);
                                    // One camera and one class hide the class and camera strips.
                                    // Several cameras and one class show only the camera strip.
                                    // One camera with two classes shows both. Other counts, and an
                                    // empty device array, reach the common path below.
                                    if (devices.length() == 1 && childData.size() == 1) {
                                        llBabyinfo.setVisibility(View.GONE);
                                        mDividerOne.setVisibility(View.GONE);
                                        llVideoViews.setVisibility(View.GONE);

                                        llComment.setVisibility(View.VISIBLE);
                                        checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                        getViewCommentsByClassId(childData.get(position).getClassId());
                                        return;
                                    } else if (devices.length() > 1 && childData.size() == 1) {
                                        llBabyinfo.setVisibility(View.GONE);
                                        mDividerOne.setVisibility(View.GONE);
                                        llVideoViews.setVisibility(View.VISIBLE);
                                        mVideoAdater.notifyDataSetChanged();
                                        llComment.setVisibility(View.VISIBLE);
                                        checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                        getViewCommentsByClassId(childData.get(position).getClassId());
                                        return;

                                    } else if (devices.length() == 1 && childData.size() == 2) {
                                        mVideoAdater.notifyDataSetChanged();
                                        llVideoViews.setVisibility(View.VISIBLE);
                                        llComment.setVisibility(View.VISIBLE);
                                        checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                        getViewCommentsByClassId(childData.get(position).getClassId());
                                        return;
                                    } else {
                                        mVideoAdater.notifyDataSetChanged();
                                    }


                                }
                                llVideoViews.setVisibility(View.VISIBLE);
                                llComment.setVisibility(View.VISIBLE);
                                checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                getViewCommentsByClassId(childData.get(position).getClassId());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(BabyOnlineWatchActivity.this.getApplicationContext(), R.string.fail_to_request);
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this.getApplicationContext(), R.string.useless_network);
        }
    }


    /**
     * 获取评论列表
     */
    private void getViewCommentsByClassId(String classid) {
        // Sets isLoadComment for the duration, clears old comments and resets the adapter, then
        // rebuilds the list from the response. An empty array shows the no-comment text.
        if (NetworkUtils.isNetworkAvailable(this)) {
            isLoadComment = true;
            String url = Global.UrlApi + "api/v2/live/getViewCommentsByClassId/" + classid;
            try {
                if (!header.isEmpty()) {
                    header.clear();
                }
                if (!commentList.isEmpty()) {
                    commentList.clear();
                    mCommentAdapter = new CommentVideoAdapter(this, commentList);
                    mScrollview.setAdapter(mCommentAdapter);
                }

                header.put("uid", uid);
                header.put("accesstoken", token);
                NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        isLoadComment = false;

                        // The list is cleared again before parsing, so only this response's
                        // comments remain.
                        if (commentList.size() != 0) {
                            commentList.clear();
                        }
                        showLog("评论result==" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray comments = object.getJSONArray("comments");
                            if (comments.length() > 0) {
                                mScrollview.setVisibility(View.VISIBLE);
                                mNoComment.setVisibility(View.GONE);
                                mRlcommentData.setBackgroundColor(getResources().getColor(R.color.white));
                                for (int i = 0; i < comments.length(); i++) {
                                    JSONObject commentitem = comments.getJSONObject(i);
                                    VideoComment videoComment = new VideoComment();
                                    videoComment.setCommentInfo(commentitem.getString("commentInfo"));
                                    videoComment.setCommentUserFullName(commentitem.getString("commentUserFullName"));
                                    videoComment.setCommentUserImage(commentitem.getString("commentUserImage"));
                                    videoComment.setCreateTime(commentitem.getString("createTime"));
                                    commentList.add(videoComment);
                                }
                                mCommentAdapter = new CommentVideoAdapter(BabyOnlineWatchActivity.this, commentList);
                                mScrollview.setAdapter(mCommentAdapter);

                            } else {
                                mNoComment.setVisibility(View.VISIBLE);
                                mRlcommentData.setBackgroundColor(getResources().getColor(R.color.light_white5));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        isLoadComment = false;

                        CommonTools.showToast(BabyOnlineWatchActivity.this.getApplicationContext(), R.string.fail_to_request);
                        CommonTools.outputError(ex);
                        dialogflag4 = true;
                    }

                    @Override
                    public void onFinished() {
                        dialogflag4 = true;
                        isLoadComment = false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this.getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * 发送评论
     */
    private void postComment(String classid, String commentinfo) {
        // Refuses to post while comments are loading. The body is {"commentInfo": text}. A success
        // value of "0" hides the keyboard and inserts a local copy at the top; other values show a
        // failure toast.
        if (isLoadComment) {
            showToast("正在加载评论请稍后评论");
        } else {
            DialogManager.getInstance().createLoadingDialog(BabyOnlineWatchActivity.this, getString(R.string.onloading)).show();

            if (NetworkUtils.isNetworkAvailable(this)) {
                String url = Global.UrlApi + "api/v2/live/" + classid + "/events/comments";
                try {
                    if (!header.isEmpty()) {
                        header.clear();
                    }

                    header.put("uid", uid);
                    header.put("accesstoken", token);
                    JSONObject object = new JSONObject();
                    object.put("commentInfo", commentinfo);
                    NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            diaglogflag5 = true;
                            DialogManager.getInstance().cancelDialog();
                            showLog("提交评论result==" + result);
                            try {
                                JSONObject object = new JSONObject(result);
                                String success = object.getString("success");
                                if (success.equals("0")) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(mEtsend.getWindowToken(), 0);
                                    CommonTools.showToast(BabyOnlineWatchActivity.this, "提交评论成功");

                                    VideoComment videoComment = new VideoComment();
                                    // The local copy uses the box's current text rather than the
                                    // trimmed string that was sent, plus the current user's name,
                                    // avatar and time.
                                    videoComment.setCommentInfo(mEtsend.getText().toString());
                                    videoComment.setCommentUserFullName(UserPreference.getInstance(BabyOnlineWatchActivity.this).getUserName());
                                    videoComment.setCommentUserImage(UserPreference.getInstance(BabyOnlineWatchActivity.this).getAvatar());
                                    videoComment.setCreateTime(CommonTools.getCurrentTime());
                                    commentList.add(0, videoComment);
                                    mNoComment.setVisibility(View.GONE);
                                    mCommentAdapter.notifyDataSetChanged();
                                    mEtsend.setText("");
                                    // Position 1 is the first comment row, right after the header.
                                    mScrollview.setSelection(1);
                                } else {
                                    CommonTools.showToast(BabyOnlineWatchActivity.this, "提交评论失败");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.showToast(BabyOnlineWatchActivity.this.getApplicationContext(), R.string.fail_to_request);
                            CommonTools.outputError(ex);
                            DialogManager.getInstance().cancelDialog();
                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(this.getApplicationContext(), R.string.useless_network);
            }

        }

    }


    /**
     * 获取设备状态
     */
    private void getDeviceState(String accessToken, final String deviceSerial, final int position) {
        // Shows the loading dialog once, and resets isloading when it is cancelled or dismissed.
        // Type "1" or empty builds EZ info first; type "2" goes straight to the time check; other
        // types do nothing further.
        if (!DialogManager.getInstance().isShow()) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            DialogManager.getInstance().setDialogCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isloading = false;
                }
            });
            DialogManager.getInstance().setDialogDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isloading = false;
                }
            });
        }
        if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
            getYingShiState(accessToken, deviceSerial, position);

        } else if (currentDeviceType.equals("2")) {//大华设备
            getCurrentDate();
        }
    }

    /**
     * 根据当前设备构建萤石设备和摄像头信息
     */
    private void getYingShiState(final String accessToken, final String deviceSerial, int position) {
        // Reads the camera at curposition, sets the SDK token, and builds device and camera info
        // locally from the DeviceModel. The channel string must parse as an int.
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
        // Clears childList and childMap, posts the filtered school, owner, teacher and parent id
        // lists, and rebuilds both collections from userIncrement. dialogflag6 is set in
        // onFinished, so it counts on both success and failure.
        if (NetworkUtils.isNetworkAvailable(this)) {

            String url = Global.UrlApi + "api/v2/live/findLiveUserIncrementsAll";
            try {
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
                // The filters below remove overlaps in the same order as findClassList, so each
                // class id is sent in at most one list.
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
                                    // Pads a single decimal digit to two: "12.5" becomes "12.50",
                                    // while "12" and "12.55" stay as they are.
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
                                    // Keyed by classId, so a later entry with the same classId
                                    // replaces the earlier one.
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
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The first back press on a dialog clears isloading. Returning false lets the dialog
        // handle the key as usual.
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
        // Nothing changes while an orientation is forced. Sensor value 4 enables sensor rotation;
        // any other value disables it.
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
        if(mForceOrientation== orientation){
            LogUtil.debugLog("BabyonLinewatch","setForceOrientation no change");
            return ;
        }
        mForceOrientation = orientation;
        if(mForceOrientation!= 0){
            // Rotates only when the forced value differs from mOrientation, then locks the sensor.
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
        // REALPLAY_PLAYING always keeps sensor rotation on. Otherwise portrait turns the sensor off
        // and landscape turns it on.
        if(mStatus==REALPLAY_PLAYING){
            setOrientation(4);
        }else if(mOrientation==Configuration.ORIENTATION_PORTRAIT){
            setOrientation(1);
        }else {
            setOrientation(4);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mOrientation is updated before the relayout, because setRealPlaySvLayout branches on it.
        // Landscape then hides the keyboard and sets full screen.
        mOrientation = newConfig.orientation;
        onOrientationChanged();
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
        // Clears FLAG_FULLSCREEN and also FLAG_LAYOUT_NO_LIMITS, which fullScreen(true) adds.
        final WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context.getWindow().setAttributes(attrs);
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    private void onOrientationChanged(){
        setRealPlaySvLayout();//此处设置的是播放区的区域
    }

    private void stopUpdateTimer() {
        // Pending MSG_PLAY_UI_UPDATE messages are dropped first so a queued update cannot run after the timer
        // stops. A cancelled Timer cannot be scheduled again, so both references are set to null
        // for a fresh start.
        mHandler.removeMessages(MSG_PLAY_UI_UPDATE);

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

        // Portrait shows the top bar, info rows, list and input, plus the banner unless the class
        // is open. Landscape hides everything but the video and bottom bar.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // 由横屏切换回竖屏，原来是全屏
            topbar.setVisibility(View.VISIBLE); //topbar显示
            rl_videobottom.setVisibility(View.VISIBLE);
            mRlbabyinfo.setVisibility(View.VISIBLE);//显示父容器
           mScrollview.setVisibility(View.VISIBLE);//显示滚动视图
            fullScreen(false);//非全屏
            mLandscapeTitleBar.setVisibility(View.GONE);//隐藏全屏topbar
            mInputBottom.setVisibility(View.VISIBLE);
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
        // For manufacturer types other than "1" or empty, rl_dahua and the placeholders fill the
        // screen in landscape and are 200 dp tall in portrait. The bottom bar aligns to rl_dahua.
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
            // EZ path: Utils.getPlayViewLp sizes the view from the 0.5625 ratio. A 1080 px wide
            // screen gives a default height of (int)(1080 × 0.5625) = 607. Portrait limits the
            // area to the screen height minus the navigation bar.
            int pw = mLocalInfo.getScreenWidth();
            int ph;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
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
                // In landscape the width fills the parent while the computed height is kept.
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
            // The touch listener allows up to 4× zoom within the video bounds, and the scale is
            // reset to 1 after each relayout.
            mRealPlayTouchListener.setSacaleRect(4.0F, 0, 0, realPlaySvlp.width, realPlaySvlp.height);
            setPlayScaleUI(1.0f, null, null);
            RelativeLayout.LayoutParams rl_videobottomParams= (RelativeLayout.LayoutParams) rl_videobottom.getLayoutParams();
            rl_videobottomParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.realplay_sv);
            rl_videobottom.setLayoutParams(rl_videobottomParams);
        }

    }


    /**
     * Scale 1 clears the zoom region unless it is already at 1. An equal scale other than 1 only
     * moves the region. A new scale updates the ratio label from the first three characters, so
     * 2.5 gives "2.5X" and 1.75 gives "1.7X", then applies the region.
     */
    private void setPlayScaleUI(float s, CustomRect oRect, CustomRect curRect) {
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
        // Skips the call when the activity is finishing and ignores dismiss errors.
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
        // Dismisses the popup if it is open and drops the reference, so a later open builds a new
        // one.
        if (mQualityPopupWindow != null) {
            dismissPopWindow(mQualityPopupWindow);
            mQualityPopupWindow = null;
        }
    }

	private void hideControlRlAndFullOperateBar(boolean excludeLandscapeTitle) {
		// Always closes the quality popup.
		closeQualityPopupWindow();
		if (excludeLandscapeTitle && mOrientation == Configuration.ORIENTATION_LANDSCAPE && !mIsOnTalk && !mIsOnPtz) {
		}
	}

	/**
	 * Makes the view visible and moves it from startXy to endXy over ANIMATION_DURING_TIME
	 * milliseconds, reporting to the given listener.
	 */
	private void startFullBtnAnim(View animView, int[] startXy, int[] endXy,
			Animation.AnimationListener animationListener) {
		animView.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(startXy[0], endXy[0], startXy[1], endXy[1]);
		anim.setAnimationListener(animationListener);
		anim.setDuration(ANIMATION_DURING_TIME);
		animView.startAnimation(anim);
	}

	private void setFullPtzStopUI(boolean startAnim) {
		mIsOnPtz = false;
		// Drops any queued MSG_CLOSE_PTZ_PROMPT so it is not handled after PTZ is marked off.
		mHandler.removeMessages(MSG_CLOSE_PTZ_PROMPT);
	}

	private void setRealPlayControlRlVisibility() {
	}

	private void setRealPlayFullOperateBarVisibility() {
		// The landscape title bar always ends hidden in the first branch, and in the second unless
		// talk or PTZ is on. The second branch also resets the control display counter.
		if (mLandscapeTitleBar.getVisibility() == View.VISIBLE) {
			if (!mIsOnTalk && !mIsOnPtz) {
			}
			mLandscapeTitleBar.setVisibility(View.GONE);
		} else {
			if (!mIsOnTalk && !mIsOnPtz) {
				mLandscapeTitleBar.setVisibility(View.GONE);
			}
			mControlDisplaySec = 0;
		}
	}

	private void onRealPlaySvClick() {
		// A tap toggles the bottom bar only for an EZ stream on a device with status 1. In
		// landscape it also updates the title bar.
		if (mCameraInfo != null && mEZPlayer != null && mDeviceInfo != null) {
			if (mDeviceInfo.getStatus() == 1) {
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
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
		// Stops the UI timer, reapplies orientation rules for the stopped state, and resets the
		// PTZ UI when camera and device info exist.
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
		// The status becomes 2 first. onStop and the screen-off receiver test for 2 and skip a
		// second stop. The EZ stream and play window stop, and the surface hides, only when a
		// player exists; stop(1) always runs.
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
		// The forced orientation is reset only when a PTZ popup was actually open.
		mIsOnPtz = false;
		if (mPtzPopupWindow != null) {
			dismissPopWindow(mPtzPopupWindow);
			mPtzPopupWindow = null;
			mPtzControlLy = null;
			setForceOrientation(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The payment screen was started with request code 1. Result code 2 reloads the service
		// records, and the class state too when the class has cameras.
		if (requestCode == 1 && resultCode == 2) {
			getLiveUserIncrements();
			if(schoolOpen){
				checkOnlineState(classid, childData.get(chooseChild).getClassType(),
						childData.get(chooseChild).getUserType());
			}
		}
	}

	/**
	 * Takes "start-end" and a current time, both compared as HH:mm; parse ignores text after the
	 * minutes. "08:00:00-11:30:00" with "11:29:59" is true and with "11:30:10" false. Missing
	 * separators, a null time or a parse error return false.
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
			// A window whose end is before its start wraps past midnight. For example, 22:00-06:00
			// is false only from 06:00 up to 21:59, and "22:00-00:00" at 23:10 is true.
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
	

	private void getCurrentDate() {
		// Fetches server time, finds which of the selected class's up to three windows contains
		// it, and computes the time left to that window's end. It then starts playback by device
		// type and starts the two-second viewing timer. Outside every window, a dialog lists the
		// windows.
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
								// split[1] is the HH:mm:ss part of "yyyy-MM-dd HH:mm:ss", used for
								// the window checks and the remaining-time calculation.
								String[] split = currentDay.split(" ");
								flag1 = flag2 = flag3 = false;
								String starttimefirst = childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeFirst();
								String endtimefirst = childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeFirst();
								String starttimesecond = childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeSecond();
								String endtimesecond = childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeSecond();
								String starttimethird = childMap.get(childData.get(chooseChild).getClassId()).getOpenStartTimeThird();
								String endtimethird = childMap.get(childData.get(chooseChild).getClassId()).getOpenEndTimeThird();

								// No first window means no open time is set. A second or third
								// window is checked only when its start is non-empty.
								if(TextUtils.isEmpty(starttimefirst)){
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getApplicationContext(), "该班级暂时没有设置开放时间");
									isloading = false;
									return;
								}else{
									// substring(0, 5) keeps HH:mm for the dialog, so "08:30:00"
									// becomes "08:30".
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
											// Windows are checked in order and the first match
											// wins. With 08:00-11:00 and 10:00-12:00 at 10:30,
											// flag1 is set.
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
								// The matched window's end gives the remaining time. Now 14:20:10
								// and end 15:00:00 leave 0 h 39 min 50 s.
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
								// An end already reached, with all parts zero or negative seconds,
								// stops at once through message 10062 instead of playing.
								if ((diffHours == 0) && (diffMinutes == 0) && (diffSeconds == 0)) {
									mHandler.sendEmptyMessage(10062);
								} else if (diffSeconds < 0) {
									mHandler.sendEmptyMessage(10062);
								} else {

									// "1" or empty plays through the EZPlayer on the surface view,
									// "2" through the play window in rl_dahua, and other types
									// show a toast.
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

									// The HD level request runs on its own thread, and a failure
									// is only logged.
									if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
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

									// Any earlier timer is cancelled and count zeroed, so the new
									// session counts from 0.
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
									// The first tick comes after two seconds, then one every two
									// seconds, so count × 2 approximates the seconds watched.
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
		// Parses both times as HH:mm:ss and splits end minus start into diffSeconds, diffMinutes
		// and diffHours using % 60 and % 24, returning the minutes. 14:20:10 to 15:00:00 is
		// 2,390,000 ms: 50 s, 39 min, 0 h, so it returns 39. Java's % keeps the sign, and a parse
		// error leaves the fields unchanged.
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

    /**
     * Shows the loading dialog and posts the filtered school, owner, teacher and parent id lists.
     * The parsed classes are handed to initBabyUi. dialogflag1 marks the request done on success
     * or error, and onFinished closes the dialog.
     */
    public void findClassList() {
        if (NetworkUtils.isNetworkAvailable(BabyOnlineWatchActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(BabyOnlineWatchActivity.this, getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/live/findClassList";
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            JSONObject object = new JSONObject();
            try {

                //老师
                ArrayList<Clazz> classOwnerInfo = ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "class");
                ArrayList<Clazz> schoolOwnerInfo = ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "school");
                //家长
                ArrayList<Clazz> allClassinfo = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
                ArrayList<Clazz> teacherClazz = getClassTeacherIds(allClassinfo, "教师");
                ArrayList<Clazz> parentlist = getClassParent(allClassinfo);
                // Teacher entries already in owner classes are dropped. Any class in an owned
                // school is dropped from the class lists. Parent entries already in owner or
                // teacher classes are dropped last.
                filterOwnerClazzInfo(classOwnerInfo, teacherClazz);

                filterClazzInfo(schoolOwnerInfo, classOwnerInfo);
                filterClazzInfo(schoolOwnerInfo, teacherClazz);
                filterClazzInfo(schoolOwnerInfo, parentlist);
                filterOwnerClazzInfo(classOwnerInfo, parentlist);
                filterOwnerClazzInfo(teacherClazz, parentlist);

                ArrayList<String> schoolIdslist = getSchoolIds(schoolOwnerInfo);
                JSONArray schoolIds = new JSONArray(schoolIdslist);
                JSONArray classOwnerIds = new JSONArray(getClassIds(classOwnerInfo));
                JSONArray classTeacherIds = new JSONArray(getClassIds(teacherClazz));
                JSONArray classParentIds = new JSONArray(getClassIds(parentlist));
                object.put("schoolIds", schoolIds);
                object.put("classOwnerIds", classOwnerIds);
                object.put("classTeacherIds", classTeacherIds);
                object.put("classParentIds", classParentIds);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NetConnectTools.getInstance().postData(url, map,null, object.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // A JSON error after this point leaves childData empty, so no class gets
                    // loaded.
                    dialogflag1 = true;
                    ArrayList<Child> childArrayList = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            Child child = new Child();
                            JSONObject jsonObject = array.getJSONObject(i);
                            child.setClassId(jsonObject.getString("classId"));
                            child.setClassName(jsonObject.getString("className"));
                            child.setSchoolId(jsonObject.getString("schoolId"));
                            child.setSchoolName(jsonObject.getString("schoolName"));
                            child.setClassType(jsonObject.getString("classType"));
                            child.setUserType(jsonObject.getString("userType"));
                            childArrayList.add(child);
                        }
                        initBabyUi(childArrayList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dialogflag1 = true;
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * Keeps entries whose role equals the given role exactly. Null or empty input gives an empty
     * list.
     */
    public ArrayList<Clazz> getClassTeacherIds(ArrayList<Clazz> clazzs, String role) {
        ArrayList<Clazz> classteacher = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                if (clazz.role.equals(role)) {
                    classteacher.add(clazz);
                }
            }

        }
        return classteacher;
    }

    /**
     * Keeps entries that have a studentId and whose role is neither "open" nor the teacher role,
     * skipping entries already added (compared by equals).
     */
    public ArrayList<Clazz> getClassParent(ArrayList<Clazz> clazzs) {
        ArrayList<Clazz> ids = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                if (!ids.contains(clazz) && !CommonTools.isEmpty(clazz.studentId) && !clazz.role.equals("open") && !clazz.role.equals("教师")) {
                    ids.add(clazz);
                }
            }

        }
        return ids;
    }

    /**
     * Collects each entry's schoolId in order; duplicates are kept.
     */
    public ArrayList<String> getSchoolIds(ArrayList<Clazz> clazzs) {
        ArrayList<String> ids = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                ids.add(clazz.schoolId);
            }

        }
        return ids;
    }

    /**
     * Collects each entry's classId in order; duplicates are kept.
     */
    public ArrayList<String> getClassIds(ArrayList<Clazz> clazzs) {
        ArrayList<String> ids = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                ids.add(clazz.classId);
            }

        }
        return ids;
    }

    /**
     * Removes from the second list, in place, every entry whose schoolId matches any entry of the
     * first list; a school list [S1] removes every class of S1. The same list is returned.
     */
    public ArrayList<Clazz> filterClazzInfo(ArrayList<Clazz> school, ArrayList<Clazz> clazz) {
        if (school != null && school.size() > 0) {
            for (int i = 0; i < school.size(); i++) {
                Clazz clazzSchool = school.get(i);
                for (int j = 0; j < clazz.size(); j++) {
                    Clazz clazzowner = clazz.get(j);
                    if (clazzowner.schoolId.equals(clazzSchool.schoolId)) {
                        clazz.remove(clazzowner);
                        // j-- keeps the index on the element that slid into the removed slot.
                        j--;
                    }
                }
            }

        }
        return clazz;
    }

    /**
     * Removes from the second list, in place, every entry with an empty classId or a classId found
     * in the first list. Nothing runs when either list is empty.
     */
    public ArrayList<Clazz> filterOwnerClazzInfo(ArrayList<Clazz> school, ArrayList<Clazz> clazz) {
        if (school != null && school.size() > 0 && clazz != null && clazz.size() > 0) {
            for (int i = 0; i < school.size(); i++) {
                Clazz clazzSchool = school.get(i);
                for (int j = 0; j < clazz.size(); j++) {
                    Clazz clazzowner = clazz.get(j);
                    if (clazzowner.classId.equals("")) {
                        clazz.remove(clazzowner);
                        j--;
                    } else if (clazzowner.classId.equals(clazzSchool.classId)) {
                        clazz.remove(clazzowner);
                        j--;

                    }
                }
            }

        }
        return clazz;
    }


    /**
     * Local classes that have a student are collected, and entries sharing a classId merge names.
     * Server entries take their name and student data from a matching local class. The server list
     * then replaces childData, the first class is selected and its cameras are loaded.
     */
    public void initBabyUi(ArrayList<Child> listAllClass) {
        userInfoList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        for (int i = 0; i < userInfoList.size(); i++) {
            if (!userInfoList.get(i).studentId.equals("")) {
                Child child = new Child();
                child.setName(userInfoList.get(i).studentName);
                child.setSchoolId(userInfoList.get(i).schoolId);
                child.setStudentId(userInfoList.get(i).studentId);
                child.setSchoolName(userInfoList.get(i).schoolName);
                child.setClassName(userInfoList.get(i).className);
                child.setClassLocation(userInfoList.get(i).address);
                child.setClassId(userInfoList.get(i).classId);
                stuId.add(userInfoList.get(i).studentId);
                childData.add(child);
            }
        }

        // Children A and B in class C1 become one entry named "A&B". t-- rechecks the slot after
        // each removal.
        for (int k = 0; k < childData.size(); k++) {
            String s = childData.get(k).getClassId();
            for (int t = k + 1; t < childData.size(); t++) {
                if (s.equals(childData.get(t).getClassId())) {
                    childData.get(k).setName(childData.get(k).getName() + "&" + childData.get(t).getName());
                    childData.remove(t);
                    t--;
                }
            }

        }
        for (int i = 0; i < listAllClass.size(); i++) {
            Child childserver = listAllClass.get(i);
            for (int j = 0; j < childData.size(); j++) {
                Child childlocal = childData.get(j);
                // A server entry with the same classId copies the local name, studentId, location
                // and school name.
                if (childserver.getClassId().equals(childlocal.getClassId())) {
                    childserver.setName(childlocal.getName());
                    childserver.setStudentId(childlocal.getStudentId());
                    childserver.setClassLocation(childlocal.getClassLocation());
                    childserver.setSchoolName(childlocal.getSchoolName());
                }
                // A server entry whose classId equals a local entry's schoolId takes its own
                // className as name and that local entry's classId as schoolId.
                if (childserver.getClassId().equals(childlocal.getSchoolId())) {
                    childserver.setClassLocation(childlocal.getClassLocation());
                    childserver.setName(childserver.getClassName());
                    childserver.setSchoolId(childlocal.getClassId());
                    childserver.setSchoolName(childlocal.getSchoolName());
                }

            }
            // Only index 0 ends up checked.
            if (i == 0) {
                childserver.setIschecked("1");
            } else {
                childserver.setIschecked("0");
            }
        }
        childData.clear();
        childData.addAll(listAllClass);
        for (int i = 0; i < childData.size(); i++) {
            clazzids.add(childData.get(i).getClassId());
        }
        if (!childData.isEmpty()) {
            childData.get(0).setIschecked("1");
        }
        mAdapter.notifyDataSetChanged();

        if (childData == null || childData.size() == 0) {
            return;
        } else {
            classid = childData.get(0).getClassId();
            mTvClassName.setText(childData.get(0).getClassName());
            if (CommonTools.isEmpty(childData.get(0).getName())) {
                mBabyName.setText("");
            } else if (childData.get(0).getName().contains("&")) {
                mBabyName.setText(childData.get(0).getName());
            } else if (childData.get(0).getName().equals("公共区域")) {
                mBabyName.setText("");
            } else {
                mBabyName.setText(childData.get(0).getName());
            }
            mLocation.setText(childData.get(0).getSchoolName());
        }
        showLog("家长：" + uid);
        getLiveViewIsExistByClassId(0, childData.get(0).getClassType(), childData.get(0).getUserType(), childData.get(0).getClassId());
    }

    /**
     * Runs on the Timer thread every two seconds. Each tick adds 1 to count, then checks in order:
     * trial state at 30 ticks posts 10063; a zero or negative remaining time posts 10062;
     * otherwise half the remaining seconds posts 10062. Each stop cancels the timer and task
     * first.
     */
    class MyTask extends TimerTask {
        String info = "INFO";

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void run() {
            count++;
            if (isClassOpen.equals("1") && count == 30) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10063);
            } else if (diffHours == 0 && diffMinutes == 0 && diffSeconds == 0) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10062);
            } else if (diffSeconds < 0) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10062);
            } else if (count == (((diffHours * 60) + diffMinutes) * 60 + diffSeconds) / 2) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10062);
            }
        }

    }

    /**
     * Receives play-window callbacks and posts UI work to mHandler, so views change on the UI
     * thread.
     */
    class MyBaseWindowListener extends LCOpenSDK_EventListener {


        @Override
        public void onPlayerResult(int winindex, String resultCode, int channelId) {
            // channelId 99 and result codes "0", "1", "3" and "7" take the failure path; "4" takes
            // the success path; "DV1007" fails with an offline dialog. Other codes do nothing.
            if (channelId == 99) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isloading = false;
                            DialogManager.getInstance().cancelDialog();
                            handlePlayFail(null);
                            reverseTime();
                            iswatch = false;
                        }
                    });
                }
            } else if (resultCode.equals("0") || resultCode.equals("1") || resultCode.equals("3") || resultCode.equals("7")) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isloading = false;
                            DialogManager.getInstance().cancelDialog();
                            handlePlayFail(null);
                            reverseTime();
                            iswatch = false;
                        }
                    });
                }
            }
            if (resultCode.equals("4")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isloading = false;
                        handlePlaySuccess();
                        DialogManager.getInstance().cancelDialog();
                        ivdefault.setVisibility(View.INVISIBLE);
                        mIvPlay.setVisibility(View.INVISIBLE);
                        halfoftransparent_bg.setVisibility(View.INVISIBLE);
                        iswatch = true;
                        // A successful trial start raises the stored trial count to previous + 1.
                        if (isClassOpen.equals("1")) {
                            PrefUtils.setInt(BabyOnlineWatchActivity.this, UserPreference.getInstance(BabyOnlineWatchActivity.this).getUid(), previous + 1);
                        }
                    }
                });
            }
            if (resultCode.equals("DV1007")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isloading = false;
                        DialogManager.getInstance().cancelDialog();
                        handlePlayFail(null);
                        reverseTime();
                        iswatch = false;
                        DialogManager.getInstance().cancelDialog();
                        UpdateAlertDialog.getInstance().createAlertUndoDialog(BabyOnlineWatchActivity.this, "当前设备不在线\n", "请稍候观看", "返回", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UpdateAlertDialog.getInstance().dialogDismiss();
                            }
                        }).show();
                    }
                });
            }
        }

        /**
         * Turns audio on as soon as the stream begins.
         */
        @Override
        public void onPlayBegan(int windowIndex) {

            openAudio();
        }

        /**
         * Appends each raw chunk to streamCallback.ts in the app files directory, opening and
         * closing the file for each chunk. A write error is only logged.
         */
        @Override
        public void onStreamCallback(int winindex, byte[] data, int length) {
            try {
                String path = BabyOnlineWatchActivity.this.getFilesDir().getPath() + "/streamCallback.ts";
                FileOutputStream fout = new FileOutputStream(path, (true));
                fout.write(data, 0, length);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWindowLongPressBegin(int winIndex, LCOpenSDK_EventListener.Direction type, float curPosX, float curPosY) {
        }

        @Override
        public void onWindowLongPressEnd(int winIndex) {
        }

        /**
         * Pinch gestures scale the play window directly.
         */
        @Override
        public void onZooming(int winIndex, float dScale) {
            mPlayWin.doScale(dScale);
        }

        @Override
        public void onZoomEnd(int winIndex, LCOpenSDK_EventListener.ZoomType type) {
            if (IsPTZOpen) {
            } else {
            }
        }

        @Override
        public boolean onSlipBegin(int winIndex, LCOpenSDK_EventListener.Direction type, float curPosX, float curPosY) {
            return true;
        }

        /**
         * Panning applies only above 1× scale, and only when PTZ is off.
         */
        @Override
        public void onSlipping(int winIndex, LCOpenSDK_EventListener.Direction type, float prePosX, float prePosY, float curPosX, float curPosY) {
            if (IsPTZOpen) {
                // 如果已经打开了云台，则不处理平移
            } else if (mPlayWin.getScale() > 1.0f) {
                // 低于1倍的时候不处理平移
                mPlayWin.doTranslate(curPosX, curPosY);
            }
        }

        @Override
        public void onSlipEnd(int winIndex, LCOpenSDK_EventListener.Direction type, float curPosX, float curPosY) {
            if (IsPTZOpen) {
                // 如果已经打开了云台，则不处理平移
            } else if (mPlayWin.getScale() > 1.0f) {
            }
        }

        /**
         * A double tap toggles the bottom bar.
         */
        @Override
        public void onWindowDBClick(int windowIndex, float x, float y) {
            if (rl_videobottom.getVisibility() == View.VISIBLE) {
                rl_videobottom.setVisibility(View.INVISIBLE);
            } else {
                rl_videobottom.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A single control click toggles the bottom bar, after the base class has handled it.
         */
        @Override
        public void onControlClick(int windowIndex, float x, float y) {
            super.onControlClick(windowIndex, x, y);
            if (rl_videobottom.getVisibility() == View.VISIBLE) {
                rl_videobottom.setVisibility(View.INVISIBLE);
            } else {
                rl_videobottom.setVisibility(View.VISIBLE);
            }
        }


    }
}
