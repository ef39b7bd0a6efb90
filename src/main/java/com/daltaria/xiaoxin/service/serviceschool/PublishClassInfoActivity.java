/*
 * Composes a class notice from text, up to eight picked or captured images and an optional voice
 * clip, then posts it to the classes chosen in a picker screen. On publish, images are uploaded
 * first and their URLs are collected in stringBuffer. After the last image URL arrives, a recorded
 * clip (if any) is uploaded through sendMsg. Then publishTeaClass and/or publishOpenClass post to
 * separate endpoints, split by each class's role. The two posts coordinate through the
 * isTeaOk/isOpenOk and isTeaError/isOpenError flags, and whichever finishes last reports the
 * result. Voice recording runs in dispatchTouchEvent as a two-state machine (voiceflag) driving
 * SoundMeter, a volume poll and a one-minute timer. The shared header map is cleared and refilled
 * before every request.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Msg;
import com.daltaria.xiaoxin.util.Bimp;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SoundMeter;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.daltaria.xiaoxin.view.MyEditTextView;
import com.daltaria.xiaoxin.view.NoScrollGridView;
import com.daltaria.xiaoxin.view.ResizeRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;
import me.iwf.photopicker.widget.MultiPickResultView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the class-picker row, the voice and face toggles and the
 * delete-voice link all go through the single onClick switch, keyed by view id.
 */
public class PublishClassInfoActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout select_class;
    private LinearLayout disinput;
    private TextView className;
    private MyEditTextView classcontent;
    private NoScrollGridView noScrollgridview;
    private LinearLayout bg_send;
    private Button add_msg, emoji;
    private RelativeLayout voice_relation, face_relation;
    private ExpressionView emoji_relative;

    /**
     * 语音总布局
     */
    private RelativeLayout recorder;
    /**
     * 语音说话中的控件
     */
    private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_tooshort;
    private ImageView volume;
    // 语音按钮
    private ImageView record_img;

    private View view, view_line;

    /**
     * Milliseconds between volume samples; mPollTask reposts itself with this delay, so the level
     * icon refreshes about three times a second while recording.
     */
    private static final int POLL_INTERVAL = 300;
    private ResizeRelativeLayout resizeLayout;
    /**
     * Height in pixels of a three-row, seven-column grid, computed in onCreate and used in
     * findViewById to size the recorder panel.
     */
    private int gvHeight;
    /**
     * BIGGER and SMALLER are the arg1 values of message 2, sent by the resize listener when the
     * root layout grows or shrinks.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    /**
     * Request code for a camera capture; onActivityResult decodes the file at path when this code
     * returns with RESULT_OK.
     */
    private static final int TAKE_PICTURE = 0;
    private TextView tag_max_select;
    private MultiPickResultView resultView;
    private ImageView play;
    private RelativeLayout yuyin_relation;
    private TextView voice_time, delete_voice;

    /**
     * Reset to eight empty slots on each publish tap. The upload callback then replaces it with
     * stringBuffer split on ";" and compares its length with the number of images to detect the
     * last upload.
     */
    private String[] pics;

    // 录音相关
    private boolean btn_vocie;
    /**
     * Recording state: 1 is idle and 2 is recording. ACTION_DOWN starts a recording only at 1, and
     * ACTION_UP or ACTION_CANCEL act only at 2, so a stray UP without a DOWN is ignored.
     */
    private int voiceflag = 1;
    /**
     * Wall-clock start and end of a recording in milliseconds; their difference, in whole seconds,
     * below 1 rejects the clip as too short.
     */
    private long startVoiceT, endVoiceT;
    /**
     * Set when a clip is rejected as too short, so the 300 ms delayed "recording" hint does not
     * reappear; it is cleared again 500 ms later.
     */
    private boolean isShosrt = false;

    private ImageView imageView1, iv_back;
    private TextView tv;
    private RelativeLayout rl;
    private String path = "";
    private boolean isShowDelete = false;
    /**
     * Candidate classes for the picker. The positions stored in flags index into this list, so its
     * order after filtering must stay the same while a selection is held.
     */
    public ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
    private String classtNames = "";
    private String classtIds = "";
    private int k = 0;
    /**
     * stringbuffer用来存储所有的图片集合，每个图片以分号隔开
     */
    private StringBuffer stringBuffer;
    /**
     * 选中班级在列表中的位置，以分号隔开
     */
    String flags = "";
    private FrameLayout frameLayout;

    private final String mPageName = "PublishClassInfoActivity";

    /**
     * open角色班组ID集
     */
    private String openClassIds = "";
    /**
     * 普通班组ID集
     */
    private String teacherClassIds = "";
    /**
     * True means that role's post is not pending. Each is set false just before its request and
     * back to true on success, error or JSON failure. Both start true, so a publish aimed at only
     * one role completes as soon as that one returns.
     */
    private boolean isOpenOk = true;
    private boolean isTeaOk = true;

    /**
     * Outcome of the last post for each role; onFinished shows the failure toast when either is
     * true once both posts are done.
     */
    private boolean isOpenError = false;
    private boolean isTeaError = false;

    // 申请拍照返回的结果
    private final int OPEN_CAMERA = 20;
    // 申请读写权限返回结果
    private final int OPEN_ALBUM = 30;

    private TopBarBuilder topBarBuilder;
    /**
     * Rebuilt on every touch event while the voice panel is open. It receives the Msg built by the
     * timer task when a recording reaches the time limit.
     */
    private MyHandler handler;
    /**
     * One-shot timer scheduled 60 000 ms after a recording starts; ACTION_UP and ACTION_CANCEL
     * cancel it before it fires.
     */
    private TimerTask task;
    private Timer timer;
    private Msg currentMsg;
    /**
     * The voice clip to publish. An empty filepath (checked with CommonTools.isEmpty) means the
     * publish skips the voice upload; recording and delete update it.
     */
    private Msg sendmsg = new Msg();
    private Thread sendThread = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate, activity registration and setContentView must run before findViewById,
        // which looks up views in this layout.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_publish_class);
        canMove = false;
        // Worked example: a 1080 px wide screen where dip2px(8) gives 24 yields itemWidth (1080 -
        // 192) / 7 = 126 and gvHeight 126 * 3 + 96 = 474.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int padding = CommonTools.dip2px(this, 8);
        int itemWidth = (screenWidth - 8 * padding) / 7;
        gvHeight = itemWidth * 3 + 4 * padding;
        // Message codes: 0 means published, 1 means publish failed, 2 means the root layout
        // resized (arg1 BIGGER or SMALLER), and 4 means a recorded clip is ready to show its
        // length.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the activity is finishing are dropped, because the
                // views they touch are being torn down.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        DialogManager.getInstance().cancelDialog();
                        // Clears the shared image lists and counter so a later compose screen does
                        // not start with this notice's images.
                        Bimp.uploadDir.clear();
                        Bimp.drr.clear();
                        Bimp.max = 0;
                        CommonTools.showToast(PublishClassInfoActivity.this, "发布成功");
                        PublishClassInfoActivity.this.setResult(200);
                        PublishClassInfoActivity.this.finish();
                        break;
                    case 1:
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PublishClassInfoActivity.this, "发布失败");
                        break;
                    case 2:
                        // BIGGER (keyboard gone) keeps the bottom bar only while the emoji or
                        // recorder panel is open. SMALLER (keyboard shown) always shows the bar
                        // and hides the divider line.
                        switch (msg.arg1) {
                            case BIGGER:
                                if (emoji_relative.getVisibility() == View.VISIBLE) {
                                    bg_send.setVisibility(View.VISIBLE);
                                } else if (recorder.getVisibility() == View.VISIBLE) {// 录音键盘出来弹出
                                    bg_send.setVisibility(View.VISIBLE);
                                } else {
                                    bg_send.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                bg_send.setVisibility(View.VISIBLE);
                                view_line.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case 4:
                        // Prepares the clip only to read its duration; playback happens later from
                        // the play button.
                        yuyin_relation.setVisibility(View.VISIBLE);
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(sendmsg.filepath);
                            mediaPlayer.prepare();
                            // Integer division runs before Math.round, so adding 500 rounds to the
                            // nearest second: 2300 ms gives 2800 / 1000 = 2, and 2600 ms gives 3.
                            voiceLen = Math.round((mediaPlayer.getDuration() + 500) / 1000) + "";
                            voice_time.setText(voiceLen + "\"");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        pressText = (TextView) findViewById(R.id.pressorNot);
        resultView = (MultiPickResultView) findViewById(R.id.recyclerView);
        // Restores the images previously saved under the "drr" key so that earlier selections
        // reappear in the grid.
        resultView.init(8, this, 1, ImagePreference.getInstance(getApplicationContext()).getImagesList(
                "drr"));

        tag_max_select = (TextView) findViewById(R.id.tag_max_select);

        select_class = (RelativeLayout) findViewById(R.id.select_class);
        disinput = (LinearLayout) findViewById(R.id.linearLayout_dis);
        className = (TextView) findViewById(R.id.class_name);
        classcontent = (MyEditTextView) findViewById(R.id.content);
        // Emoji characters are filtered first, then text is capped at 1200 characters; the same
        // cap is passed to the emoji view below.
        classcontent.setFilters(new InputFilter[]{new EmojiFilter(this), new InputFilter
                .LengthFilter(1200)});

        // On ACTION_DOWN with any panel or divider showing, closes the panels, resets both toggle
        // icons and raises the keyboard. Returning false lets the EditText still place the cursor.
        this.classcontent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emoji_relative.getVisibility() != View.GONE || view_line
                            .getVisibility() != View.GONE || recorder
                            .getVisibility() != View.GONE) {
                        recorder.setVisibility(View.GONE);
                        emoji_relative.setVisibility(View.GONE);
                        emoji.setBackgroundResource(R.mipmap.icon_face);
                        add_msg.setBackgroundResource(R.mipmap.icon_voice_02);
                        view_line.setVisibility(View.GONE);
                        CommonTools.showInput(classcontent);
                    }
                }
                return false;
            }
        });


        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);

        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

        volume = (ImageView) findViewById(R.id.volume);

        rcChat_popup = findViewById(R.id.rcChat_popup);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        tv = (TextView) findViewById(R.id.tv);

        resizeLayout = (ResizeRelativeLayout) findViewById(R.id.ResizeLayout_homework1);
        // A height drop reports SMALLER and any other change reports BIGGER. The change is
        // forwarded as message 2, so the visibility updates run later from the message queue.
        resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        bg_send = (LinearLayout) findViewById(R.id.bg_send);
        add_msg = (Button) findViewById(R.id.voice);
        emoji = (Button) findViewById(R.id.face);

        voice_relation = (RelativeLayout) findViewById(R.id.voice_relation);
        face_relation = (RelativeLayout) findViewById(R.id.face_relation);

        voice_relation.setOnClickListener(this);
        face_relation.setOnClickListener(this);

        view_line = findViewById(R.id.fance_layout_line);

        emoji_relative = (ExpressionView) findViewById(R.id.emoji_relative);

        /**
         * 录音的操作
         */
        recorder = (RelativeLayout) findViewById(R.id.recorder);
        rl = (RelativeLayout) findViewById(R.id.bg_send_layout);
        play = (ImageView) findViewById(R.id.play);
        voice_time = (TextView) findViewById(R.id.voice_time);
        delete_voice = (TextView) findViewById(R.id.delete_voice);
        delete_voice.setOnClickListener(this);
        yuyin_relation = (RelativeLayout) findViewById(R.id.yuyin_relation);
        // Toggles playback of the recorded clip. It starts only when a path is set, the file
        // exists and nothing is playing, and it stops a running clip otherwise. reset must precede
        // setDataSource each time, because the player may already hold a source.
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer != null && !sendmsg.filepath.equals("") && !mediaPlayer
                        .isPlaying()) {
                    File file = new File(sendmsg.filepath);
                    if (file.exists()) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(sendmsg.filepath);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            play.setBackgroundResource(R.drawable.animation_yuyin);
                            animationDrawable = (AnimationDrawable) play.getBackground();
                            animationDrawable.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Stops only when the animation started by a play tap is running, and restores
                    // the listen icon.
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        mediaPlayer.stop();
                        play.setBackgroundResource(R.mipmap.btn_listen);
                    }
                }
            }
        });
        // Attached to the player created at field initialisation, so playback ending on its own
        // also stops the animation and restores the icon.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer != null) {
                    animationDrawable.stop();
                    play.setBackgroundResource(R.mipmap.btn_listen);
                }
            }
        });
        // Tapping the background area hides the bottom bar and the keyboard; a null window token
        // skips the keyboard call inside hideSoftInput.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_send.setVisibility(View.GONE);
                hideSoftInput(v.getWindowToken());
            }
        });
        disinput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bg_send.setVisibility(View.GONE);
                hideSoftInput(v.getWindowToken());
            }
        });
        /*设置录音布局的显示高度*/
        int padding = CommonTools.dip2px(this, 16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, gvHeight + padding);
        recorder.setLayoutParams(params);
        record_img = (ImageView) findViewById(R.id.record_img);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        emoji_relative.initEmojiView(this, classcontent, 1200);
    }

    @Override
    protected void initView() {
        select_class.setOnClickListener(this);

        // 获取班级列表
        clazzs = ClazzListManager.getInstance(this).getAllClassWithoutParent(uid);
        //只保留有classId和subjectId的班级
        for (int i = clazzs.size() - 1; i >= 0; i--) {
            if (CommonTools.isEmpty(clazzs.get(i).classId) || CommonTools.isEmpty(clazzs.get(i).subjectId)) {
                clazzs.remove(i);
            }
        }
        //去重
        for (int i = 0; i < clazzs.size() - 1; i++) {
            for (int j = clazzs.size() - 1; j > i; j--) {
                if (clazzs.get(j).classId.equals(clazzs.get(i).classId)) {
                    clazzs.remove(j);
                }
            }
        }
        // A single remaining class is preselected: position "0" goes into flags and its ID goes,
        // prefixed with ";", into the set for its role.
        if (clazzs.size() == 1) {
            flags = 0 + "";
            Clazz clazz = clazzs.get(0);
            className.setText(clazz.className);
            // Role "open" routes a class to the open-class endpoint; every other role goes to the
            // class-notice endpoint.
            if (clazz.role.equals("open")) {
                openClassIds = ";" + clazz.classId;
            } else {
                teacherClassIds = ";" + clazz.classId;
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        view = findViewById(R.id.top_layout_header);
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        topBarBuilder.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSomeThingBeforeFinish();
            }
        })
                .setTitle("发布通知")
                .setRightText("发布")
                .setRightButtonClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each publish tap starts with fresh accumulators, so URLs from an earlier
                        // failed attempt are not counted again.
                        pics = new String[8];
                        stringBuffer = new StringBuffer();
                        k = 0;
                        if (Vertify()) {
                            // The saved upload list decides the path: empty means text and
                            // optional voice only; otherwise images are uploaded first.
                            ArrayList<String> uploadDir = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
                            if (uploadDir.size() == 0) {
                                if (NetworkUtils.isNetworkAvailable(PublishClassInfoActivity.this)) {
                                    DialogManager.getInstance().createLoadingDialog(PublishClassInfoActivity.this, "正在发布中...").show();
                                    // Stored in the comment field because the voice-upload
                                    // callback with flag true reads it later instead of re-reading
                                    // the text box.
                                    comment = CommonTools.filterEmoji(classcontent.getText().toString().trim()).trim();

                                    // Without a clip, both role posts start at once. Each sets its
                                    // pending flag first, so the earlier onFinished waits for the
                                    // other post.
                                    if (CommonTools.isEmpty(sendmsg.filepath)) {
                                        if (!TextUtils.isEmpty(teacherClassIds)) {
                                            isTeaOk = false;
                                            publishTeaClass("", comment);
                                        }
                                        if (!TextUtils.isEmpty(openClassIds)) {
                                            isOpenOk = false;
                                            publishOpenClass("", comment);
                                        }
                                    } else {
                                        // With a clip, the voice is uploaded first; its success
                                        // callback (flag true) then posts with an empty image
                                        // string.
                                        sendMsg(sendmsg, "2", true);
                                    }
                                } else {
                                    DialogManager.getInstance().cancelDialog();
                                    CommonTools.showToast(PublishClassInfoActivity.this, R.string.useless_network);
                                }
                            } else {
                                if (NetworkUtils.isNetworkAvailable(PublishClassInfoActivity.this)) {
                                    DialogManager.getInstance().createLoadingDialog(PublishClassInfoActivity.this, "正在发布中...").show();
                                    upload(uploadDir);
                                } else {
                                    DialogManager.getInstance().cancelDialog();
                                    CommonTools.showToast(PublishClassInfoActivity.this, R.string.useless_network);
                                }
                            }
                        }
                    }
                });

        record_img.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                // Recording itself runs in dispatchTouchEvent before this view sees the event. The
                // return value here only decides whether the button consumes the touch, and a
                // denied operation shows the guide dialog once, guarded by isAlertDialog.
                if (!CommonTools.checkPermission(PublishClassInfoActivity.this, null, new
                        String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO)) {
                    // MODE_ALLOWED lets the touch through; it is then handled by
                    // dispatchTouchEvent. Any other result shows the guide dialog, and the touch
                    // is consumed.
                    if (checkOp(getApplicationContext(), 27) == AppOpsManager.MODE_ALLOWED) {
                        if (!Environment.getExternalStorageState().equals(
                                android.os.Environment.MEDIA_MOUNTED)) {
                            // The missing-storage toast is shown once per recorder session.
                            // sdToastCount is reset when the recorder is not active.
                            if (sdToastCount == 0) {
                                CommonTools.showToast(getApplicationContext(), R.string.insertSD);
                                sdToastCount++;
                            }
                            // Clearing this stops dispatchTouchEvent from running the recording
                            // logic until the voice panel is toggled open again.
                            btn_vocie = false;
                        }
                        handled = false;
                    } else {
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
                            showUpdateDialog(PublishClassInfoActivity.this, getString(R.string
                                    .open_record_audio));
                        }
                    }
                }
                return handled;
            }
        });

    }

    /**
     * 通过反射调用AppOpsManager的checkOp检查操作权限，返回0表示允许
     */
    private static int checkOp(Context context, int op) {
        // Before KITKAT there is no app-ops service, so MODE_ALLOWED is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks up checkOp(int, int, String) on the service's runtime class and calls it with
            // the caller's uid and package name. getDeclaredMethod finds only methods declared on
            // that exact class, and any reflection failure falls through to MODE_ALLOWED below.
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            Class c = object.getClass();
            try {
                Class[] cArg = new Class[]{int.class, int.class, String.class};
                Method lMethod = c.getDeclaredMethod("checkOp", cArg);
                return (Integer) lMethod.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the bottom bar with the panel frame hidden and resets both toggle icons to
            // their non-keyboard images.
            case R.id.content:
                bg_send.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
                add_msg.setBackgroundResource(R.mipmap.icon_voice_02);
                emoji.setBackgroundResource(R.mipmap.icon_face);
                break;
            case R.id.select_class: {
                // Opens the picker with request code 4, the current selection positions and the
                // candidate list; onActivityResult reads its reply when the result code is 30.
                Intent intent2 = new Intent(this, SelectNoticClassActivity.class);
                Bundle bundle = new Bundle();
                intent2.putExtra("flags", flags);
                bundle.putSerializable("clazzs", clazzs);
                intent2.putExtras(bundle);
                startActivityForResult(intent2, 4);
            }
            break;
            case R.id.delete_voice:
                // Acts only while a clip row is shown. On confirm, it stops playback, hides the
                // row and deletes the file. filepath and voiceUrl are cleared only when the file
                // existed, which is what lets the next publish skip the voice.
                if (yuyin_relation.getVisibility() == View.VISIBLE) {
                    CustomAlertDialog.getInstance().createAlertDialog(this, "你确定要删除吗？", "取消", "确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            yuyin_relation.setVisibility(View.GONE);
                            File file = new File(sendmsg.filepath);
                            if (file.exists()) {
                                file.delete();
                                sendmsg.filepath = "";
                                voiceUrl = "";
                            }
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }).show();
                }
                break;
            case R.id.voice_relation: {
                // When the recorder is open, it closes and the keyboard is toggled back.
                // Otherwise, the keyboard is hidden and the recorder opens with btn_vocie set, so
                // dispatchTouchEvent starts intercepting touches for recording.
                if (recorder.getVisibility() == View.VISIBLE) {
                    InputMethodManager imms = (InputMethodManager) this.getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imms.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    recorder.setVisibility(View.GONE);
                    btn_vocie = false;
                    emoji_relative.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    add_msg.setBackgroundResource(R.mipmap.icon_voice_02);
                } else {
                    // 隐藏软键盘
                    InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(classcontent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    frameLayout.setVisibility(View.VISIBLE);

                    emoji_relative.setVisibility(View.GONE);
                    recorder.setVisibility(View.VISIBLE);
                    btn_vocie = true;
                    view_line.setVisibility(View.VISIBLE);
                    add_msg.setBackgroundResource(R.mipmap.jianpan);
                    emoji.setBackgroundResource(R.mipmap.icon_face);
                }
            }
            break;
            case R.id.face_relation: {
                // Same toggle for the emoji panel. Both branches clear btn_vocie, because the
                // emoji and recorder panels never show together.
                if (emoji_relative.getVisibility() == View.VISIBLE) {
                    InputMethodManager imms = (InputMethodManager) this.getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imms.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    emoji_relative.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    emoji.setBackgroundResource(R.mipmap.icon_face);
                } else {
                    // 隐藏软键盘
                    InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(classcontent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    frameLayout.setVisibility(View.VISIBLE);

                    recorder.setVisibility(View.GONE);
                    emoji_relative.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                    add_msg.setBackgroundResource(R.mipmap.icon_voice_02);
                    emoji.setBackgroundResource(R.mipmap.jianpan);
                }
                btn_vocie = false;
            }
            break;

        }
    }

    /**
     * 请求权限监听
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case OPEN_ALBUM:
                    // An empty grantResults throws on index 0, and the catch below absorbs it. Any
                    // request code other than OPEN_ALBUM goes to the superclass.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ImagePreference instance = ImagePreference.getInstance(this);
                        PhotoPickUtils.startPickWithCount(this, instance.getImagesList("drr"), instance.getPhotoCount());
                    } else {
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
                            showUpdateDialog(this, getString(R.string.open_external_storage));
                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a single-button notice dialog; callers check isAlertDialog first so that repeated
     * denials do not stack dialogs.
     */
    public void showUpdateDialog(Context context, String msg) {
        try {
            CustomSureDialog.getInstance().createAlertDialog(context, msg, "知道了", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomSureDialog.getInstance().cancelAlertDialog();
                }

            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty class label means no class is selected. The content check uses the raw trimmed
     * text, while the publish sends the emoji-filtered version.
     */
    private boolean Vertify() {
        if (className.getText().toString().trim().equals("")) {
            CommonTools.showToast(this, "请选择要通知的班级");
            return false;
        } else if (classcontent.getText().toString().trim().equals("")) {
            CommonTools.showToast(this, "请输入要通知的内容");
            return false;
        }
        return true;
    }

    private void upload(ArrayList<String> mapList) {
        // header is shared by every request in this class, so it is emptied and refilled with Uid
        // and AccessToken before each use.
        if (!header.isEmpty()) {
            header.clear();
        }
        header.put("Uid", uid);
        header.put("AccessToken", token);
        try {
            final ArrayList<String> list = mapList;
            NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, mapList, new NetConnectTools
                    .CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // Each success appends one URL followed by ";". For three images, "u1;u2;"
                    // splits to two elements and waits, and "u1;u2;u3;" splits to three and
                    // proceeds. split drops the trailing empty element, so the final ";" adds
                    // nothing.
                    String picurl = JsonUtil.getFileUrl2(result);
                    stringBuffer.append(picurl + ";");
                    pics = stringBuffer.toString().split(";");
                    if (pics.length == list.size()) {
                        String comment = CommonTools.filterEmoji(classcontent.getText().toString().trim()).trim();
                        // Without a clip, a non-empty comment is posted with the joined URL
                        // string, trailing ";" included. With a clip, sendMsg with flag false
                        // uploads the voice, and its callback posts the images from stringBuffer.
                        if (CommonTools.isEmpty(sendmsg.filepath)) {
                            if (!CommonTools.isEmpty(comment)) {
                                if (!TextUtils.isEmpty(teacherClassIds)) {
                                    isTeaOk=false;
                                    publishTeaClass(stringBuffer.toString(), comment);
                                }
                                if (!TextUtils.isEmpty(openClassIds)) {
                                    isOpenOk=false;
                                    publishOpenClass(stringBuffer.toString(), comment);
                                }
                            }
                        } else {
                            /**
                             * 发布通知时候上传图片成功发送语音消息
                             */
                            sendMsg(sendmsg, "2", false);
                        }
                    } else if (TextUtils.isEmpty(picurl)) {
                        // An upload that returns no URL shows the upload-failed toast.
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PublishClassInfoActivity.this,"上传失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed upload only closes the loading dialog; the URLs collected so far
                    // stay in stringBuffer until the next publish tap resets it.
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            DialogManager.getInstance().cancelDialog();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the picker grid first, so picks it started are handled
        // there before this switch runs.
        resultView.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // A capture is added only while fewer than 8 images are held.
                if (Bimp.drr.size() < 8 && resultCode == RESULT_OK) {
                    if (path != null && !path.equals("")) {
                        if (new File(path).exists()) {
                            Bitmap bitmap;
                            // Two-pass decode: the first pass reads only the bounds, the sample
                            // size is derived from them, and the second pass decodes the scaled
                            // bitmap. It is then rotated by the file's recorded degree and saved
                            // as a PNG named by the current millisecond time.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            int imageWidth = options.outWidth;
                            int imageHeight = options.outHeight;
                            int inSampleSize = CommonTools.getBitmapSampleSize(imageWidth, imageHeight);
                            options.inSampleSize = inSampleSize;
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(path, options);
                            int degree = CommonTools.readPictureDegree(path);
                            if (degree != 0) {
                                bitmap = CommonTools.rotateBitmap(bitmap, degree);
                            }
                            String filename = System.currentTimeMillis() + "";
                            FileUtils.savePNGBitmap(bitmap, filename);
                            Bimp.drr.add(FileUtils.imgPath + filename + ".png");
                        }
                    }

                }
                break;
            case 4:
                if (resultCode == 30) {
                    classtNames = data.getStringExtra("classtNames");
                    className.setText(classtNames);
                    classtIds = data.getStringExtra("classtIds");
                    // The returned positions are kept so the picker reopens with the same
                    // selection. An empty flags string leaves the previous ID sets unchanged.
                    flags = data.getStringExtra("flags");

                    if (!TextUtils.isEmpty(flags)) {
                        StringBuilder sb_open = new StringBuilder(100);
                        StringBuilder sb_tea = new StringBuilder(100);
                        // Rebuilds both ID sets from the positions. For flags "0;2" with class 0
                        // in role open and class 2 in another role, openClassIds becomes ";A" and
                        // teacherClassIds becomes ";C".
                        String[] positions = flags.split(";");
                        for (String position : positions) {
                            Clazz clazz = clazzs.get(Integer.parseInt(position));
                            if (clazz.role.equals("open")) {
                                sb_open.append(";").append(clazz.classId);
                            } else {
                                sb_tea.append(";").append(clazz.classId);
                            }
                        }
                        openClassIds = sb_open.toString();
                        teacherClassIds = sb_tea.toString();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        doSomeThingBeforeFinish();
    }

    /**
     * 在系统返回键和左上角都会执行的方法
     */
    private void doSomeThingBeforeFinish() {
        // Runs on back press, on the top-left button and after a successful publish. It stops
        // playback, clears the shared image lists and saved lists, deletes picker files and asks
        // the media scanner to rescan external storage. Failures are caught so that finish still
        // runs.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // 当点击手机返回键的时候，清除缓存图片
        try {
            Bimp.drr.clear();
            Bimp.uploadDir.clear();
            Bimp.max = 0;
            ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
            BimpUtils.deleteFile(this);
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the player that was created at field initialisation.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void publishTeaClass(String url, String content) {
        try {
            String urlapi = Global.UrlApi + "api/v2/classes/createnotice";
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            JSONObject obj = new JSONObject();
            JSONArray clazzids = new JSONArray();
            // substring(1) drops the leading ";", so ";12;34" becomes ["12","34"]. Callers send
            // only when teacherClassIds is non-empty, which keeps substring(1) in range.
            String[] clazzIds = teacherClassIds.substring(1).split(";");
            for (String clazzid : clazzIds) {
                clazzids.put(clazzid);
            }
            // Spaces are stripped from the content before line breaks are replaced; the open-class
            // post does not strip spaces.
            obj.put("noticeInfo", CommonTools.replaceEnter(content.replaceAll(" ", "")));
            obj.put("noticeImage", url);
            obj.put("noticePlace", "");
            obj.put("classIds", clazzids);
            // Voice fields are sent only when an uploaded URL exists and the length is not "0".
            // Android's org.json removes a key on put with null, so in the other case the fields
            // are left out.
            if (!voiceUrl.equals("") && !voiceLen.equals("0")) {
                obj.put("noticeVoiceLength", voiceLen);
                obj.put("noticeVoice", voiceUrl);
            } else {
                obj.put("noticeVoice", null);
                obj.put("noticeVoiceLength", null);
            }
            NetConnectTools.getInstance().postData(urlapi, header, null, obj.toString(), new NetConnectTools
                    .CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    isTeaOk = true;
                    isTeaError = false;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    isTeaOk = true;
                    isTeaError = true;
                }

                @Override
                public void onFinished() {
                    // Whichever post finishes last sees both pending flags true and reports. If
                    // tea finishes first while open is still pending, nothing happens until the
                    // open post's onFinished.
                    if(isOpenOk && isTeaOk){
                        if(!isOpenError && !isTeaError){
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishClassInfoActivity.this,"发布成功");
                            setResult(200);
                            doSomeThingBeforeFinish();
                        }else{
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishClassInfoActivity.this,"发布失败");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON failure still marks this post as done, but the dialog closes only when the
            // open post is not pending either.
            isTeaOk = true;
            if(isOpenOk && isTeaOk){
                DialogManager.getInstance().cancelDialog();
            }
            CommonTools.showToast(this,"发布失败");
            e.printStackTrace();
        }
    }

    /**
     * Undoes the recording start: it re-enables the controls disabled on ACTION_DOWN, removes both
     * pending callbacks, stops the meter and resets the volume icon.
     */
    private void stop() {
        view.setEnabled(true);
        resultView.setEnabled(true);
        select_class.setEnabled(true);
        classcontent.setEnabled(true);
        disinput.setEnabled(true);
        voice_relation.setEnabled(true);
        face_relation.setEnabled(true);
        rl.setEnabled(true);
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop(this);
        volume.setImageResource(R.mipmap.amp1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean flag = false;
        // Recording logic runs only while the voice panel is open. Otherwise the missing-storage
        // toast counter is reset, so the next session can warn again.
        if (btn_vocie == true) {
            // A system cancel during recording restores the controls and hint text, cancels the
            // timer, stops the meter and deletes the partial file.
            if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL && voiceflag == 2) {
                view.setEnabled(true);
                resultView.setEnabled(true);
                select_class.setEnabled(true);
                classcontent.setEnabled(true);
                disinput.setEnabled(true);
                voice_relation.setEnabled(true);
                face_relation.setEnabled(true);
                rl.setEnabled(true);
                rcChat_popup.setVisibility(View.GONE);
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                pressText.setText("按住 讲话");
                task.cancel();
                timer.cancel();
                stop();
                voiceflag = 1;

                File file = new File(Global.VOICEPATH + voiceName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                // The handler and timer task are rebuilt on every event, but the task is scheduled
                // only on ACTION_DOWN. When it fires on the timer thread, it hands a Msg for the
                // current file to this handler, which ends the recording and shows the clip.
                handler = new MyHandler(this) {
                    private Msg currentMsg;

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        currentMsg = (Msg) msg.obj;
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        pressText.setText("按住 讲话");
                        stop();
                        task.cancel();
                        timer.cancel();
                        voiceflag = 1;

                        if (NetworkUtils.isNetworkAvailable(PublishClassInfoActivity.this)) {
                            sendmsg = currentMsg;
                            mHandler.sendEmptyMessage(4);
                        } else {
                            currentMsg.msgtext = "f-ai-l";
                            CommonTools.showToast(PublishClassInfoActivity.this, R.string.useless_network);
                        }
                    }
                };
                task = new TimerTask() {
                    @Override
                    public void run() {
                        currentMsg = new Msg();
                        currentMsg.msgtype = "2";
                        currentMsg.isLoadOver = false;
                        currentMsg.filepath = Global.VOICEPATH + voiceName;

                        if (0 == Global.date) {
                            Global.date = UserPreference.getInstance(PublishClassInfoActivity.this)
                                    .getServerTime();
                        }
                        currentMsg.datetime = Utils.getCurrentTime();
                        Message msg = handler.obtainMessage();
                        msg.obj = currentMsg;
                        handler.sendMessage(msg);
                    }
                };

                // The record button's on-screen bounds serve as the hit area for starting, and its
                // top edge is the line above which a release cancels.
                int[] location = new int[2];
                record_img.getLocationOnScreen(location);
                RectF rect = new RectF(location[0], location[1], location[0] + record_img
                        .getWidth(), location[1] + record_img.getHeight());
                if (event.getAction() == MotionEvent.ACTION_DOWN && voiceflag == 1) {
                    if (!android.os.Environment.getExternalStorageDirectory().exists()) {
                        CommonTools.showToast(getApplicationContext(), R.string.insertSD);
                        return flag;
                    }

                    // A press inside the button stops any playback and disables the other
                    // controls. The file is named by the start time with an .amr extension, the
                    // meter and poll start, the 60-second cap is scheduled, and the state moves to
                    // 2.
                    if (rect.contains(event.getRawX(), event.getRawY())) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            animationDrawable.stop();
                            play.setBackgroundResource(R.mipmap.btn_listen);
                        }
                        pressText.setText("按住 讲话");
                        rcChat_popup.setVisibility(View.VISIBLE);
                        view.setEnabled(false);
                        resultView.setEnabled(false);
                        select_class.setEnabled(false);
                        classcontent.setEnabled(false);
                        disinput.setEnabled(false);
                        rl.setEnabled(false);
                        voice_relation.setEnabled(false);
                        face_relation.setEnabled(false);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.GONE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isShosrt) {
                                    voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                                    pressText.setText("松开 取消");
                                }
                            }
                        }, 300);

                        startVoiceT = System.currentTimeMillis();
                        voiceName = startVoiceT + ".amr";
                        File dir = new File(Global.VOICEPATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        File file = new File(dir, voiceName);
                        if (file.exists()) {
                            file.delete();
                        }
                        start(voiceName);
                        timer = new Timer(true);
                        timer.schedule(task, 1 * 1000 * 60);
                        voiceflag = 2;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && voiceflag == 2) {
                    timer.cancel();
                    // Releasing above the button's top edge cancels: the controls are restored and
                    // the meter stops, and sendmsg is left unchanged.
                    if (event.getRawY() < location[1]) {
                        rcChat_popup.setVisibility(View.GONE);
                        view.setEnabled(true);
                        resultView.setEnabled(true);
                        select_class.setEnabled(true);
                        classcontent.setEnabled(true);
                        disinput.setEnabled(true);
                        rl.setClickable(true);
                        rl.setEnabled(true);
                        voice_relation.setEnabled(true);
                        face_relation.setEnabled(true);
                        pressText.setText("按住 讲话");
                        stop();
                        voiceflag = 1;
                    } else {
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        pressText.setText("按住 讲话");
                        stop();
                        endVoiceT = System.currentTimeMillis();
                        voiceflag = 1;
                        // Duration is truncated to whole seconds: 900 ms gives 0 and is rejected
                        // as too short, and 1500 ms gives 1 and is kept.
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        if (time < 1) {
                            isShosrt = true;
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                            pressText.setText("松开 取消");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                    rcChat_popup.setVisibility(View.GONE);
                                    view.setEnabled(true);
                                    resultView.setEnabled(true);
                                    select_class.setEnabled(true);
                                    classcontent.setEnabled(true);
                                    disinput.setEnabled(true);
                                    rl.setEnabled(true);
                                    voice_relation.setEnabled(true);
                                    face_relation.setEnabled(true);
                                    pressText.setText("按住 讲话");
                                    isShosrt = false;
                                }
                            }, 500);
                            // Returns false without passing this ACTION_UP to the views; the
                            // delayed runnable restores the controls 500 ms later.
                            return flag;
                        }

                        File file = new File(Global.VOICEPATH + voiceName);
                        if (file.exists()) {
                            view.setEnabled(true);
                            resultView.setEnabled(true);
                            select_class.setEnabled(true);
                            classcontent.setEnabled(true);
                            disinput.setEnabled(true);
                            rl.setEnabled(true);
                            voice_relation.setEnabled(true);
                            face_relation.setEnabled(true);
                            currentMsg = new Msg();
                            currentMsg.msgtype = "2";
                            currentMsg.isLoadOver = false;
                            currentMsg.filepath = Global.VOICEPATH + voiceName;
                            if (0 == Global.date) {
                                Global.date = UserPreference.getInstance(this).getServerTime();
                            }
                            currentMsg.datetime = Utils.getCurrentTime();

                            // 检查网络状态
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                mHandler.sendEmptyMessage(4);
                                sendmsg = currentMsg;
                            } else {
                                currentMsg.msgtext = "f-ai-l";
                            }
                        }
                    }
                }
                // On every event while the panel is open, the hint switches between the
                // release-to-cancel look (finger above the button) and the slide-up prompt.
                if (event.getRawY() < location[1]) {
                    tv.setText("松开手指 , 取消录制");
                    iv_back.setVisibility(View.VISIBLE);
                    imageView1.setVisibility(View.GONE);
                    volume.setVisibility(View.GONE);
                    tv.setBackgroundResource(R.mipmap.redback);
                } else {
                    tv.setText("手指上滑 , 取消录制");
                    iv_back.setVisibility(View.GONE);
                    imageView1.setVisibility(View.VISIBLE);
                    volume.setVisibility(View.VISIBLE);
                    tv.setBackgroundResource(0);
                }
            }
        } else {
            sdToastCount = 0;
        }

        // Events reach the normal view dispatch except on the missing-storage and too-short early
        // returns.
        flag = super.dispatchTouchEvent(event);
        return flag;
    }

    private void publishOpenClass(String imgUrl, String content) {
        try {
            String url = Global.UrlApi + "api/v2/openclass/createnotice";
            if (!header.isEmpty()) {
                header.clear();
            }
            // Unlike the class-notice post, this one adds a Source header and sends the content
            // and images under the keys content and pic.
            header.put("Source", "102");
            header.put("Uid", uid);
            header.put("AccessToken", token);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", CommonTools.replaceEnter(content));
            jsonObject.put("pic", imgUrl);
            JSONArray jsonArray = new JSONArray();
            // Same ";"-prefixed format as teacherClassIds: substring(1) drops the leading
            // separator before splitting.
            for (String s:openClassIds.substring(1).split(";")){
                jsonArray.put(s);
            }
            jsonObject.put("classIds", jsonArray);
            if (!voiceUrl.equals("") && !voiceLen.equals("0")) {
                jsonObject.put("noticeVoiceLength", voiceLen);
                jsonObject.put("noticeVoice", voiceUrl);
            } else {
                jsonObject.put("noticeVoice", null);
                jsonObject.put("noticeVoiceLength", null);
            }
            NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    isOpenOk = true;
                    isOpenError=false;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    isOpenOk = true;
                    isOpenError=true;
                }

                @Override
                public void onFinished() {
                    // Mirrors the completion check of the class-notice post, so the result is
                    // reported exactly when the second of two concurrent posts finishes.
                    if(isOpenOk && isTeaOk){
                        if(!isOpenError && !isTeaError){
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishClassInfoActivity.this,"发布成功");
                            setResult(200);
                            doSomeThingBeforeFinish();
                        }else{
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishClassInfoActivity.this,"发布失败");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            isOpenOk = true;
            if(isOpenOk && isTeaOk){
                DialogManager.getInstance().cancelDialog();
            }
            CommonTools.showToast(PublishClassInfoActivity.this,"发布失败");
        }
    }

    /**
     * 发送消息
     */
    public void sendMsg(final Msg msg, final String fileType, final boolean flag) {
        // Integer.valueOf throws on a non-numeric fileType. Type "0" requires text and type "2"
        // requires a file path; only type "2" is uploaded below.
        if (Integer.valueOf(fileType) == 0 && "".equals(msg.msgtext)) {
            CommonTools.showToast(this, "亲,不能发送空消息");
            return;
        } else if (Integer.valueOf(fileType) == 2 && "".equals(msg.filepath)) {
            CommonTools.showToast(this, "亲,不能发送空消息");
            return;
        }
        // The thread only starts the upload; the result arrives in the callback, which chains into
        // the role posts.
        sendThread = new Thread() {
            @Override
            public void run() {
                try {
                    switch (Integer.valueOf(fileType)) {
                        case 2:
                            File file = new File(msg.filepath);
                            if (file != null) {
                                if (!header.isEmpty()) {
                                    header.clear();
                                }
                                header.put("Uid", uid);
                                header.put("AccessToken", token);

                                NetConnectTools.getInstance().upLoadYuyin(Global.requestURL1, header, msg.filepath, new NetConnectTools.CallBackListen() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // The uploaded URL goes into voiceUrl, which both publish
                                        // methods read. flag true means there are no images, so
                                        // the stored comment is posted with an empty image string.
                                        // flag false posts the collected image URLs with a freshly
                                        // filtered comment.
                                        yuyinURL = JsonUtil.getFileUrlBig(result);
                                        voiceUrl = yuyinURL;
                                        if (flag) {
                                            if (!TextUtils.isEmpty(teacherClassIds)) {
                                                isTeaOk=false;
                                                publishTeaClass("", comment);
                                            }
                                            if (!TextUtils.isEmpty(openClassIds)) {
                                                isOpenOk=false;
                                                publishOpenClass("", comment);
                                            }
                                        } else {
                                            String comment = CommonTools.filterEmoji(classcontent.getText().toString().trim()).trim();
                                            if (!TextUtils.isEmpty(teacherClassIds)) {
                                                isTeaOk=false;
                                                publishTeaClass(stringBuffer.toString(), comment);
                                            }
                                            if (!TextUtils.isEmpty(openClassIds)) {
                                                isOpenOk=false;
                                                publishOpenClass(stringBuffer.toString(), comment);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        CommonTools.outputError(ex);
                                        msg.msgtext = "f-ai-l";
                                        // A failed voice upload closes the dialog and shows the
                                        // failure toast without starting either role post.
                                        DialogManager.getInstance().cancelDialog();
                                        CommonTools.showToast(PublishClassInfoActivity.this, "发布失败");
                                    }

                                    @Override
                                    public void onFinished() {
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sendThread.start();
    }

    /**
     * 录音及音量检测
     */
    private SoundMeter mSensor = new SoundMeter();
    String comment;

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Samples the meter amplitude and reposts itself every 300 ms until stop removes it from
     * mHandler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    /**
     * Starts the meter recording into the named file and schedules the first volume sample one
     * interval later.
     */
    private void start(String name) {
        mSensor.start(name, this);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private String voiceName;
    /**
     * URL of the uploaded clip; an empty value keeps voice fields out of both publish payloads.
     */
    private String voiceUrl = "";
    private String yuyinURL = "";

    /**
     * 设置音量
     *
     * @param signalEMA
     */
    private void updateDisplay(double signalEMA) {

        // The amplitude is truncated to int and mapped in pairs to seven icons: 5.8 becomes 5 and
        // shows amp3. Values of 12 or more, or negative ones, fall to the default amp7.
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.mipmap.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.mipmap.amp2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.mipmap.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.mipmap.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.mipmap.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.mipmap.amp6);
                break;
            default:
                volume.setImageResource(R.mipmap.amp7);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and resume to the analytics agent under mPageName; onPause reports
        // the matching end and pause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // Leaving the screen stops playback and the animation and restores the listen icon; any
        // exception is swallowed so onPause always completes.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            animationDrawable.stop();
            play.setBackgroundResource(R.mipmap.btn_listen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts as an empty placeholder, so stop calls before any playback have an object to act on;
     * a play tap replaces it with the play view's background.
     */
    private AnimationDrawable animationDrawable = new AnimationDrawable();

    private View rcChat_popup;
    private TextView pressText;
    /**
     * Request header map shared by the image upload, voice upload and both publish posts; each
     * clears it and sets its own entries before sending.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    /**
     * Clip length in whole seconds, set by message 4; "0" means no voice is attached to the posts.
     */
    private String voiceLen = "0";
    /**
     * Created at field initialisation so that findViewById can attach the completion listener
     * before any playback.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Counts missing-storage toasts for the current voice-panel session so that the warning
     * appears once; dispatchTouchEvent resets it whenever the panel is closed.
     */
    private int sdToastCount = 0;
    //录音权限
    private final int RECORD_AUDIO = 40;
}
