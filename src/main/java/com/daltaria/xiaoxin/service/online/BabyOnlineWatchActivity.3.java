package com.daltaria.xiaoxin.service.online;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.DeviceModel;
import com.daltaria.xiaoxin.model.VideoComment;
import com.daltaria.xiaoxin.service.adapter.BabyRecyclerViewAdapter;
import com.daltaria.xiaoxin.service.adapter.CommentVideoAdapter;
import com.daltaria.xiaoxin.service.adapter.VideoGridAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.UpdateAlertDialog;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZAreaInfo;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.ui.common.ScreenOrientationHelper;
import com.videogo.ui.realplay.RealPlaySquareInfo;
import com.videogo.ui.util.AudioPlayUtil;
import com.videogo.ui.util.DataManager;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.widget.CheckTextButton;
import com.videogo.widget.WaitDialog;
import java.util.ArrayList;
import java.util.List;

public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Handler.Callback
        , View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener {

    @Override
    public void onInputVerifyCode(String verifyCode) {

    }


    /**
     * Only screen-off is handled, though ACTION_USER_PRESENT is also registered. When mStatus is
     * 2, playback is left running. Otherwise it is stopped and mStatus becomes 4.
     */
    private class RealPlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                closePtzPopupWindow();
                if (mStatus != 2) {
                    stopRealPlay();
                    mStatus = 4;
                    setRealPlayStopUI();
                }
            }
        }
    }


    private ImageView mIvPlay;
    private ScreenOrientationHelper mScreenOrientationHelper;
    private boolean isloading = false;
    private View halfoftransparent_bg;
    private ImageView ivdefault;
    private RecyclerView baby_view;
    private BabyRecyclerViewAdapter mAdapter;
    private ListView mScrollview;
    private LinearLayout llVideoViews;
    private GridView mGridview;
    private LinearLayout llComment;
    private TextView mNoComment;
    public TextView mTvServiceInfo;
    private LinearLayout llBabyinfo;
    private RelativeLayout mRlbabyinfo;
    private RelativeLayout mRlcommentData;
    private CommentVideoAdapter mCommentAdapter;
    private RelativeLayout mRlopenService;
    private EditText mEtsend;
    private Button btnsend;
    private RelativeLayout mInputBottom;
    private View mDividerTwo;
    private View mDividerOne;

    private TextView mTvClassName;
    private TextView mBabyName;
    private TextView mLocation;

    private RelativeLayout mRealPlayPlayRl = null;
    private SurfaceView mRealPlaySv = null;

    private WaitDialog mWaitDialog = null;
    private List<Child> childData = new ArrayList<>();
    private List<VideoComment> commentList = new ArrayList<>();
    private List<DeviceModel> deviceList = new ArrayList<>();
    private VideoGridAdapter mVideoAdater;
    private View topbar;
    private LinearLayout mLLvideoLevel;
    private RealPlayBroadcastReceiver mBroadcastReceiver = null;

    private EZPlayer mEZPlayer = null;
    private RealPlaySquareInfo mRealPlaySquareInfo = null;
    private AudioPlayUtil mAudioPlayUtil = null;
    private LocalInfo mLocalInfo = null;
    private CheckTextButton mFullscreenButton;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private EZCameraInfo mCameraInfo = null;

    private int mStatus = 0;

    public TextView mTvlevel;
    public RelativeLayout rl_videobottom;
    private String currentDeviceType = "";//记录当前视频播放的类型
    private boolean isOpenSound = false;


    /**
     * obj is expected to be an ErrorInfo or null. Null leaves errorCode at 0, which falls to the
     * default tip. Playback is stopped before any UI is changed.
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
        // An empty currentDeviceType is handled like "1" and gets per-code handling. Other types
        // get only the generic toast and the play overlay.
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
            // Clears the stored verify code for this device serial and then asks the user for a
            // new one.
            case 400035:
            case 400036:
                DataManager.getInstance().setDeviceSerialVerifyCode(mCameraInfo.getDeviceSerial(), null);
                VerifyCodeInput.VerifyCodeInputDialog(this, this).show();
                break;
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
                // Runs on its own thread so the SDK area lookup and login page launch stay off the
                // calling thread. When the lookup throws BaseException, the default EZOpenSDK
                // login page is opened instead.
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
                // Returns instead of breaking so no toast and no stop-UI update run while the
                // login page is opened from the background thread.
                return;
            case 400903:
                text = "请在萤石客户端关闭终端绑定";
                break;
            default:
                text = com.videogo.util.Utils.getErrorTip(this, R.string.realplay_play_fail, errorCode);
                break;
        }
        // An empty text means the code was 101011 or 120005, or the verify-code prompt was shown.
        // Those paths only reset to the stop UI. Any other code shows the play button overlay
        // again.
        if (!TextUtils.isEmpty(text)) {
            showLog("text=====" + text);
            // Code 400901 shows its own alert dialog, so its text is compared against the resource
            // string to suppress the generic retry toast for that case only.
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
     * In landscape, back only rotates to portrait and playback continues. In portrait it stops
     * playback, resets the UI and finishes.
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
     * initData, findViewById, initView and initDaHua must run in this order. initDaHua's click
     * listener and the play window need views that findViewById has already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_baby_online_watch);
        // Keeps the display on while video is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler = new Handler(this);
        IntentFilter filter = new IntentFilter();
        // Deletion broadcasts are handled by broadcastReceiver, which onDestroy unregisters.
        filter.addAction("com.juzi.exiaoxin.babydelete");
        registerReceiver(broadcastReceiver, filter);

        initData();
        findViewById();
        initView();
        canMove = false;
        initDaHua();
    }

    private void initDaHua() {
        rl_dahua = (RelativeLayout) findViewById(R.id.rl_dahua);
        rl_dahua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video area toggles the bottom control bar.
                if (rl_videobottom.getVisibility() == View.VISIBLE) {
                    rl_videobottom.setVisibility(View.INVISIBLE);
                } else {
                    rl_videobottom.setVisibility(View.VISIBLE);
                }

            }
        });
        // The host is set before the play window is initialized and before any playRtspReal call.
        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
        mPlayWin.initPlayWindow(this, rl_dahua, 0);
        listener = new MyBaseWindowListener();
        mPlayWin.setWindowListener(listener);
        mPlayWin.openTouchListener();
    }

    public RelativeLayout rl_dahua;
    public LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    public MyBaseWindowListener listener;


    /**
     * Any running stream is stopped first, so the overlay and audio state are reset. Only then are
     * mStatus set to 1 and the window revealed.
     */
    public void playDaHua(String deviceId, String strCode, String strSafeValue, int PLAYLENGTH, int STREAMTYPECODE) {
        stop(-1);
        mStatus = 1;
        rl_dahua.setVisibility(View.VISIBLE);

        mPlayWin.playRtspReal(deviceId, strCode, strSafeValue, PLAYLENGTH, STREAMTYPECODE);
    }


    /**
     * Returns the screen to its idle state. Audio is closed, so isOpenSound is cleared to match.
     * The play button, default image and dimmed background are shown again, and the play window is
     * hidden.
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
     * Reports true only when the SDK returns 1. Every other return value maps to false.
     */
    public boolean openAudio() {
        boolean result = mPlayWin.playAudio() == 1 ? true : false;
        return result;
    }

    public boolean closeAudio() {
        boolean result = mPlayWin.stopAudio() == 1 ? true : false;
        return result;
    }


    private void initData() {
        Application application = this.getApplication();
        mAudioPlayUtil = AudioPlayUtil.getInstance(application);

        mLocalInfo = LocalInfo.getInstance();
        DisplayMetrics metric = new DisplayMetrics();
        BabyOnlineWatchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Stores the real screen size in LocalInfo for the video UI helpers.
        mLocalInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);
        // The navigation bar height is taken as 25dp, rounded up to whole pixels. For example,
        // density 1.5 gives 37.5, which becomes 38 px, and density 3.0 gives 75 px.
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
     * babyBody is inflated without a parent, so its child views are looked up on babyBody itself.
     * It becomes the list header further down.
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
        RecyclerView r = baby_view;
        r.setLayoutManager(new LinearLayoutManager(BabyOnlineWatchActivity.this, LinearLayoutManager.HORIZONTAL, false));
        r.setAdapter(mAdapter);
        View.inflate(this, R.layout.layout_babyfootview, null);
        GridView gv = mGridview;
        gv.setAdapter(mVideoAdater);
        mWaitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // The wait dialog cannot be dismissed with back.
        mWaitDialog.setCancelable(false);
        rl_dahua = (RelativeLayout) findViewById(R.id.rl_dahua);
        // On Android versions before 4.4, ListView only accepts a header view when it is added
        // before setAdapter, so keep this call ahead of the next line.
        mScrollview.addHeaderView(babyBody);
        mScrollview.setAdapter(mCommentAdapter);
        mScrollview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the input bar during a fling (state 2) and shows it again when scrolling
                // goes idle (state 0). Touch scrolling (state 1) leaves it unchanged.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEZPlayer != null) {
            mEZPlayer.release();
        }
        // Pending messages are dropped so handler callbacks cannot touch views after destruction.
        mHandler.removeMessages(202);
        mHandler.removeMessages(204);
        mHandler.removeMessages(203);
        mHandler.removeMessages(205);
        // 注销广播接收器
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        mScreenOrientationHelper = null;
    }
}
