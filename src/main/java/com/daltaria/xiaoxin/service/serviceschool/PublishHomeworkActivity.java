/*
 * Screen where the user writes and publishes a homework: choose a subject and one or more classes,
 * type text with emoji, optionally attach pictures and one recorded voice clip, and set two on/off
 * options. Publishing runs as a chain: pictures listed under uploadDir are uploaded first and
 * their URLs joined with ';', then the voice file if one exists, and only then the homework is
 * posted, once to an endpoint for regular classes and once to another for open classes, split by
 * each class's role. The two posts run on their own, and pairs of done and error flags let
 * whichever finishes last report one success or failure and close the screen. While the recorder
 * panel is open, voice capture is driven from dispatchTouchEvent: press the record button to
 * start, slide above it to cancel, release to keep, with a 60-second timer cut-off. Handler
 * message 1 then loads the clip for playback and measures its length, and message 2 carries layout
 * resize events that decide whether the input bar stays visible.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Msg;
import com.daltaria.xiaoxin.service.adapter.EmojiGridViewAdapter;
import com.daltaria.xiaoxin.util.Bimp;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.MsgDelete;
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
 * 发布作业
 *
 */

@SuppressLint("HandlerLeak")
public class PublishHomeworkActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


    /**
     * 拍照图片的路径
     */
    private String path = "";
    /**
     * 课程的名称
     */
    private TextView subjectName;
    //发布作业的内容
    private MyEditTextView homeworkcontent;
    //点击显示评论框
    private LinearLayout bg_send;
    //选择班级的位置
    private RelativeLayout selectgrade;
    //选择班的名字
    private TextView className;
    /**
     * Names of the chosen classes as returned by the class picker; written only in the
     * request-code 4 branch of onActivityResult, where they also become the text of className.
     */
    private String classtNames = "";
    //选择课程的位置
    private RelativeLayout selectwork;

    private boolean isShowDelete = false;
    /**
     * Subject name last returned by the subject picker. If a different name comes back, every
     * class selection is cleared; if the same name comes back, the current class choice is kept.
     */
    private String subjectsName = "";
    /**
     * Id of the chosen subject, empty until one is picked. While it is empty, selectgrade refuses
     * to open the class picker. It also forms part of the regular-class publish URL and goes into
     * the open-class request body.
     */
    private String subjectId = "";
    //班级id用“；”分开
    private String classtIds = "";
    private int k = 0;
    /**
     * Position of the chosen subject as reported by the subject picker, -1 before any choice, and
     * handed back to that picker the next time it opens. initView sets it to 0 when exactly one
     * class is found.
     */
    int flag = -1;
    //选择班级所记位置   用";"隔开
    private String flags = "";
    /**
     * Page name reported to MobclickAgent in onResume and onPause, so analytics start and end
     * events pair up for this screen.
     */
    private final String mPageName = "PublishHomeworkActivity";
    private TextView pressText;
    //界面中间图片显示上划标识
    private LinearLayout voice_rcd_hint_rcding,voice_rcd_hint_tooshort;
    //显示录音时分贝的大小
    private ImageView volume;
    /**
     * Popup shown while the record button is held. It is hidden again on a cancelled gesture, on a
     * slide-up release, and after the too-short notice.
     */
    private View rcChat_popup;
    /**
     * Root layout whose resize callback reports whether the window grew or shrank. That report is
     * how soft-keyboard opening and closing reach handler message 2.
     */
    private ResizeRelativeLayout resizeLayout;
    private NoScrollGridView noScrollgridview;
    private ExpressionView emoji_relative;
    private Button emoji, add_msg;
    private boolean flagfance = false;

    private FrameLayout frameLayout;
    private RelativeLayout face_relation, voice_relation, rl;
    private TextView voice_time;
    private ImageView play, record_img;
    private RelativeLayout recorder;
    private View view_line;
    private TextView delete_voice;
    private ImageView iv_back, imageView1;
    private TextView tv;
    private ScrollView scrollView;
    private RelativeLayout yuyin_relation;
    private ImageView complete_time, complete_pic;
    /**
     * All classes from ClazzListManager. initView removes entries that lack a classId or subjectId
     * and merges duplicates, and the result is passed to the subject picker.
     */
    private ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
    /**
     * Only the classes of the chosen subject. The indexes stored in flags point into this list, so
     * it must keep its order between opening the class picker and reading the picker's result.
     */
    private ArrayList<Clazz> arrayList = new ArrayList<Clazz>();
    /**
     * Semicolon-joined ids of the chosen classes whose role is "open". When it is non-empty,
     * publishing calls publishOpenHomeWork.
     */
    private String openClassIds = "";
    /**
     * Semicolon-joined ids of every other chosen class. When it is non-empty, publishing calls
     * publishTeaHomeWork.
     */
    private String teaClassIds = "";

    private final int OPEN_CAMERA = 20;
    /**
     * Permission request code handled in onRequestPermissionsResult, where a grant opens the photo
     * picker.
     */
    private final int OPEN_ALBUM = 30;

    /**
     * One map shared by every network call in this class. Each request clears it and refills it
     * with Uid and AccessToken before sending, and the open-class request also adds a Source
     * entry.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    /**
     * Current state of the two toggle images. onClick flips each one and sets completeTime or
     * isUploadPic to "1" when on and "0" when off.
     */
    private boolean select_Time;
    private boolean select_pic;


    /**
     * Picture grid for the homework. findViewById seeds it from the saved "drr" list, and
     * onActivityResult forwards every result to it before handling its own codes.
     */
    private MultiPickResultView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        canMove = false;
        setContentView(R.layout.activity_publish_homework);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        heightPixels = getResources().getDisplayMetrics().heightPixels;

        // Sizes the recorder panel like a grid of 7 columns and 3 rows with 8 dp gaps. Example
        // with dip2px(8) = 24 on a screen 1080 px wide: itemWidth = (1080 - 192) / 7 = 126 by
        // integer division, and gvHeight = 378 + 96 = 474. findViewById later adds dip2px(16) to
        // this for the recorder's height.
        int vSpace = CommonTools.dip2px(this,8);
        int itemWidth = (screenWidth - 8 * vSpace) / 7;
        gvHeight = itemWidth * 3 + 4 * vSpace;
        // Handles two messages sent from within this class: what 1 loads the clip that was just
        // recorded, and what 2 carries a resize direction in arg1. Both are ignored once the
        // activity is finishing.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        // Sent after a recording ends, either on release or from the 60-second
                        // timer, with sendmsg pointing at the new file. It shows the voice row and
                        // prepares the shared player only to read the clip's duration.
                        case 1:
                            yuyin_relation.setVisibility(View.VISIBLE);
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(sendmsg.filepath);
                                mediaPlayer.prepare();
                                // Integer division happens before Math.round, so this rounds
                                // half-up to whole seconds: 2600 ms gives (2600 + 500) / 1000 = 3,
                                // and 2400 ms gives 2. The text is sent as the voice length, and a
                                // value of "0" keeps the voice out of both publish bodies.
                                voiceleng = "" + Math.round((mediaPlayer.getDuration() + 500) / 1000);
                                voice_time.setText(voiceleng + "''");

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // BIGGER means the root layout did not shrink, as when the keyboard
                            // closes. The input bar then stays only if the emoji panel or the
                            // recorder panel is showing. SMALLER means the keyboard opened: the
                            // bar is shown, the panel divider is hidden and the pictures are
                            // scrolled into view.
                            if (msg.arg1 == BIGGER) {
                                if (emoji_relative.getVisibility() == View.VISIBLE) {
                                    bg_send.setVisibility(View.VISIBLE);
                                } else if (recorder.getVisibility() == View.VISIBLE) {
                                    bg_send.setVisibility(View.VISIBLE);
                                } else {
                                    bg_send.setVisibility(View.GONE);
                                }
                            }else {
                                bg_send.setVisibility(View.VISIBLE);
                                view_line.setVisibility(View.GONE);
                                setScroll();
                            }
                            break;
                    }
                }
            }
        };
        // findViewById must run before initView, because initView attaches listeners to
        // selectwork, selectgrade and record_img, and those views are looked up in findViewById.
        findViewById();
        initView();

    }

    /**
     * Pixel height of the recorder grid, computed in onCreate before findViewById sizes the
     * recorder panel from it.
     */
    private int gvHeight;
    /**
     * 绑定控件 id
     */
    @Override
    protected void findViewById() {
        scrollView = (ScrollView) findViewById(R.id.scr);

        resultView = (MultiPickResultView) findViewById(R.id.recyclerView);
        // init receives 8, this activity and the saved "drr" list, so pictures already stored
        // under that key are shown when the screen opens.
        resultView.init(8, PublishHomeworkActivity.this, 1, ImagePreference.getInstance(getApplicationContext()).getImagesList("drr"));

        tag_max_select = (TextView) findViewById(R.id.tag_max_select);

        // 选择作业
        selectwork = (RelativeLayout) findViewById(R.id.selectwork);

        selectgrade = (RelativeLayout) findViewById(R.id.selectgrade);

        // 课程名
        subjectName = (TextView) findViewById(R.id.subjectname);

        //班级名
        className = (TextView) findViewById(R.id.classname);
        // 编辑作业文字
        homeworkcontent = (MyEditTextView) findViewById(R.id.content);
        homeworkcontent.setOnClickListener(this);
        disinput = (LinearLayout) findViewById(R.id.linearLayout_dis);

        pressText = (TextView) findViewById(R.id.pressorNot);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        volume = (ImageView) findViewById(R.id.volume);

        rcChat_popup = findViewById(R.id.rcChat_popup);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        tv = (TextView) findViewById(R.id.tv);

        resizeLayout = (ResizeRelativeLayout) findViewById(R.id.ResizeLayout_homework);
        bg_send = (LinearLayout) findViewById(R.id.bg_send);
        add_msg = (Button) findViewById(R.id.voice);
        emoji = (Button) findViewById(R.id.face);

        voice_relation = (RelativeLayout) findViewById(R.id.voice_relation);
        face_relation = (RelativeLayout) findViewById(R.id.face_relation);
        voice_relation.setOnClickListener(this);
        face_relation.setOnClickListener(this);
        view_line = findViewById(R.id.fance_layout_line);

        emoji_relative = (ExpressionView) findViewById(R.id.emoji_relative);
        recorder = (RelativeLayout) findViewById(R.id.recorder);
        rl = (RelativeLayout) findViewById(R.id.bg_send_layout);

        play = (ImageView) findViewById(R.id.play);
        voice_time = (TextView) findViewById(R.id.voice_time);
        delete_voice = (TextView) findViewById(R.id.delete_voice);
        delete_voice.setOnClickListener(this);
        yuyin_relation = (RelativeLayout) findViewById(R.id.yuyin_relation);
        complete_time = (ImageView) findViewById(R.id.complete_time);
        complete_time.setOnClickListener(this);
        complete_pic = (ImageView) findViewById(R.id.complete_pic);
        complete_pic.setOnClickListener(this);

        // Toggles playback of sendmsg.filepath. When nothing is playing and the file exists, it
        // starts playback with the animated background; when a clip is playing and the animation
        // runs, it stops both. The same MediaPlayer is reused, so each start resets and
        // re-prepares it.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer != null && !sendmsg.filepath.equals("") && !mediaPlayer.isPlaying()) {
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

                } else if (mediaPlayer != null && mediaPlayer.isPlaying() && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    mediaPlayer.stop();
                    play.setBackgroundResource(R.mipmap.btn_listen);
                }
            }
        });
        // Attached to the player created when the instance was built. The play handler and handler
        // message 1 create a new player only when this one is null, so the listener stays attached
        // across plays.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer != null) {
                    animationDrawable.stop();
                    play.setBackgroundResource(R.mipmap.btn_listen);
                }
            }
        });
        // Tapping the area around the input hides the input bar and the keyboard. disinput below
        // does the same for its own area.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_send.setVisibility(View.GONE);
                hideSoftInput(v.getWindowToken());
            }
        });
        disinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_send.setVisibility(View.GONE);
                hideSoftInput(v.getWindowToken());
            }
        });
        // The recorder panel's height is the grid height plus 16 dp of padding, set here because
        // the layout file cannot know the screen width.
        int i = CommonTools.dip2px(this,16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gvHeight +i);
        recorder.setLayoutParams(lp);

        record_img = (ImageView) findViewById(R.id.record_img);
        record_img.setOnClickListener(this);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);

        // Text is capped at 1200 characters and passed through EmojiFilter. The emoji panel
        // receives the same 1200 limit at the end of this method.
        homeworkcontent.setFilters(new InputFilter[]{new EmojiFilter(this), new InputFilter.LengthFilter(1200)});
        // When the edit box is pressed while any panel or the divider is showing, the panels close
        // and the keyboard opens. Returning false lets the edit box still handle the touch and
        // place the cursor.
        homeworkcontent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emoji_relative.getVisibility() != View.GONE || view_line.getVisibility() != View.GONE || recorder.getVisibility() != View.GONE) {
                        recorder.setVisibility(View.GONE);
                        emoji_relative.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        CommonTools.showInput(homeworkcontent);
                    }
                }
                return false;
            }
        });
        //键盘监控
        resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Equal heights count as BIGGER; only a strictly smaller height, as when the
                // keyboard opens, is reported as SMALLER.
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
        emoji_relative.initEmojiView(this,homeworkcontent,1200);
    }

    /**
     * Created together with the instance so findViewById can attach its completion listener before
     * any clip exists. It is released in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Non-null from the start so onPause and the recording-press code can call stop() before the
     * play button has supplied the real animation from its background.
     */
    private AnimationDrawable animationDrawable = new AnimationDrawable();

    /**
     * 监听
     */
    @Override
    protected void initView() {
        // 选择作业
        selectwork.setOnClickListener(this);

        //选择年纪
        selectgrade.setOnClickListener(this);

        // 设置顶部布局
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The top-bar back arrow goes through the same cleanup as the back key.
                        PublishHomeworkActivity.this.doSomeThingBeforeFinish();
                    }
                }).setTitle("发布作业").setRightText("发布")
                .setRightButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 发布按钮监听
                        pics = new String[8];
                        // Fresh buffers for each tap, so URLs gathered during an earlier attempt
                        // are not joined into this one.
                        stringBuffer = new StringBuffer();

                        k = 0;
                        // Vertify shows its own toast and halts the publish when the subject, the
                        // class or the content is blank.
                        if (Vertify()) {
                            // Pictures waiting for upload. An empty list means the publish has
                            // text only, or text and voice.
                            ArrayList<String> dir = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
                            if(dir.size() == 0) {
                                if (NetworkUtils.isNetworkAvailable(PublishHomeworkActivity.this)) {
                                    DialogManager.getInstance().createLoadingDialog(PublishHomeworkActivity.this,"正在发布中...").show();
                                    // Stored in the comment field because the voice-upload
                                    // callback reads it later when sendMsg is called with true.
                                    comment = CommonTools.filterEmoji(homeworkcontent.getText().toString().trim()).trim();
                                    // With no recorded clip, the homework is posted straight away
                                    // to whichever endpoints have classes. Each call first marks
                                    // its side as pending and error-free, so the shared onFinished
                                    // check waits for it.
                                    if (CommonTools.isEmpty(sendmsg.filepath)) {
                                        if (!TextUtils.isEmpty(teaClassIds)) {
                                            isTeaOk = false;
                                            isTeaError = false;
                                            publishTeaHomeWork("", comment);
                                        }
                                        if (!TextUtils.isEmpty(openClassIds)) {
                                            isOpenOk = false;
                                            isOpenError = false;
                                            publishOpenHomeWork("", comment);
                                        }
                                    } else {
                                        // With a clip, sendMsg uploads it and, on success, runs
                                        // the same two posts with an empty image string. The
                                        // argument true tells it that no pictures were uploaded.
                                        sendMsg(sendmsg, "2", true);
                                    }
                                } else {
                                    DialogManager.getInstance().cancelDialog();
                                    CommonTools.showToast(PublishHomeworkActivity.this, R.string.useless_network);
                                }
                            } else {
                                if (NetworkUtils.isNetworkAvailable(PublishHomeworkActivity.this)) {
                                    DialogManager.getInstance().createLoadingDialog(PublishHomeworkActivity.this,"正在发布中...").show();
                                    // Pictures go first. The upload callback then continues with
                                    // the voice upload or with the posts.
                                    upload(dir);
                                } else {
                                    DialogManager.getInstance().cancelDialog();
                                    CommonTools.showToast( PublishHomeworkActivity.this, R.string.useless_network);
                                }
                            }
                        }
                    }

                });

        //获取该教师所在的所有班级
        clazzs = ClazzListManager.getInstance(this).getAllClassWithoutParent(uid);
        // Walks backwards so that removing an entry does not shift entries that still have to be
        // checked.
        int count = clazzs.size();
        for (int i = count - 1; i >= 0; i--) {
            if (CommonTools.isEmpty(clazzs.get(i).classId) || CommonTools.isEmpty(clazzs.get(i).subjectId)) {
                clazzs.remove(i);
            }
        }
        // Keeps the first of any entries with the same classId and subjectId. The inner loop also
        // runs from the end, so a removal only shifts indexes it has already passed. Example:
        // [A/math, B/math, A/math] becomes [A/math, B/math].
        for (int i = 0; i < clazzs.size(); i++) {
            for (int j = clazzs.size() - 1; j > i; j--) {
                if (clazzs.get(i).classId.equals(clazzs.get(j).classId) && clazzs.get(i).subjectId.equals(clazzs.get(j).subjectId)) {
                    clazzs.remove(j);
                }
            }

        }
        // With exactly one class there is nothing to choose, so the subject and class are filled
        // in and the id is sorted into the open or regular list by role. The flags value "0"
        // points at that single entry, which is added to arrayList.
        if(clazzs.size() ==1) {
            Clazz clazz = clazzs.get(0);
            flag = 0;
            flags = "0";
            subjectName.setText(clazz.subjectName);
            subjectId = clazz.subjectId;
            classtIds = clazz.classId;
            if(clazz.role.equals("open")) {
                openClassIds = clazz.classId;
            } else {
                teaClassIds = clazz.classId;
            }
            className.setText(clazz.className);
            arrayList.add(clazz);
        }

        // Decides only whether the button consumes the touch; recording itself is driven by
        // dispatchTouchEvent. When checkPermission returns false, the app-ops mode for recording
        // is read. An allowed mode returns false, and if external storage is not mounted it also
        // clears btn_vocie so that touches stop being treated as recording gestures. A refused
        // mode shows the permission dialog unless one is already open.
        record_img.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!CommonTools.checkPermission(PublishHomeworkActivity.this, null, new String[]{"android.permission.RECORD_AUDIO"}, RECORD_AUDIO)) {
                    // 27 为录音权限的操作码
                    int checkOp = checkOp(getApplicationContext(), 27);
                    if (checkOp == AppOpsManager.MODE_ALLOWED) {
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The field sdToastCount keeps the missing-card toast to one showing.
                            // dispatchTouchEvent resets it to 0 whenever the recorder is not
                            // active.
                            if (sdToastCount == 0) {
                                CommonTools.showToast(getApplicationContext(), R.string.insertSD);
                                sdToastCount++;
                            }
                            btn_vocie = false;
                            return false;
                        }
                        return false;
                    } else {
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
                            showUpdateDialog(PublishHomeworkActivity.this, getString(R.string.open_record_audio));
                        }
                        return true;
                    }
                }

                // checkPermission returned true, so the button consumes the touch.
                return true;

            }
        });


    }

    /**
     * 是否有录音权限
     *
     * @param context
     * @param op 权限操作码
     * @return 权限模式，0 为允许
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            // Calls AppOpsManager.checkOp(int, int, String) by reflection with the calling uid and
            // this package, and returns the mode it reports.
            Object object = context.getSystemService("appops");
            Class c = object.getClass();
            try {
                Class[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                Method method = c.getDeclaredMethod("checkOp", arrayOfClass);
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = Integer.valueOf(op);
                arrayOfObject[1] = Integer.valueOf(Binder.getCallingUid());
                arrayOfObject[2] = context.getPackageName();
                int mode = ((Integer) method.invoke(object, arrayOfObject)).intValue();
                return mode;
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

        // Reached below KITKAT or after any of the caught reflection exceptions, so those cases
        // count as allowed.
        return AppOpsManager.MODE_ALLOWED;
    }

    /**
     * True only while the recorder panel is open, as set in the voice case of onClick.
     * dispatchTouchEvent handles recording gestures only while this is set.
     */
    private boolean btn_vocie = false;
    private int sdToastCount = 0;

    /**
     * 判断添加的内容是否合理
     *
     * @return 是否可以添加成功
     */

    private boolean Vertify() {
        // Checks the subject, then the class, then the content, and shows a toast for the first
        // blank one. Trimming means content of only whitespace counts as blank.
        boolean flag = false;

        if (subjectName.getText().toString().trim().equals("")) {
            CommonTools.showToast(this, "请选择要发布的作业科目");
            return flag;
        } else if (className.getText().toString().trim().equals("")) {
            CommonTools.showToast(this, "请选择要发布作业的班级");
            return flag;
        } else if (homeworkcontent.getText().toString().trim().equals("")) {
            CommonTools.showToast(this, "请输入发布的作业内容");
            return flag;
        }
        return true;

    }

    /**
     * pics holds the URLs gathered so far by upload, and stringBuffer holds their join, with ';'
     * after each URL, which is sent as the image field.
     */
    private String[] pics;
    private StringBuffer stringBuffer;

    private void upload(final ArrayList<String> dir) {

        // The shared header map may still hold entries such as Source from an earlier request, so
        // it is rebuilt here.
        if(!header.isEmpty()) {
            header.clear();
        }
        header.put("Uid", uid);
        header.put("AccessToken", token);
        try {
            NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, dir,
                    new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // Each success appends one URL followed by ';'. split drops the trailing empty
                    // piece, so pics.length counts the URLs: with two pictures, "u1;u2;" gives 2,
                    // which matches dir.size(). Any other count takes the failure branch below.
                    String pathurl = JsonUtil.getFileUrl2(result);
                    stringBuffer.append(pathurl + ";");

                    pics = stringBuffer.toString().split(";");
                    if(pics.length == dir.size()) {
                        // Read again from the edit box, because this path does not go through the
                        // comment field that the publish tap sets.
                        String comment = CommonTools.filterEmoji(homeworkcontent.getText().toString().trim()).trim();
                        if (CommonTools.isEmpty(sendmsg.filepath)) {
                            // filterEmoji can leave the text empty even though Vertify passed it;
                            // in that case no post starts.
                            if (!CommonTools.isEmpty(comment)) {
                                if (!TextUtils.isEmpty(teaClassIds)) {
                                    isTeaOk = false;
                                    publishTeaHomeWork(stringBuffer.toString(), comment);
                                }
                                if (!TextUtils.isEmpty(openClassIds)) {
                                    isOpenOk = false;
                                    publishOpenHomeWork(stringBuffer.toString(), comment);
                                }
                            }
                        } else {
                            // Passing false makes the voice callback send stringBuffer as the
                            // image list.
                            sendMsg(sendmsg, "2", false);
                        }
                    } else {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PublishHomeworkActivity.this,"上传失败");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed picture upload closes the loading dialog and ends the publish
                    // without trying the voice upload or the posts.
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(PublishHomeworkActivity.this,"上传失败");
                }

                @Override
                public void onFinished() {
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handles clicks in an emoji grid. The last cell deletes through MsgDelete, and any other
        // cell inserts its string at the cursor.
        Adapter itemAdapter = parent.getAdapter();
        if (itemAdapter instanceof EmojiGridViewAdapter) {
            EmojiGridViewAdapter adapter = (EmojiGridViewAdapter)itemAdapter;
            if(adapter.getCount() - 1 == position) {
                MsgDelete.getInstance(this).delete(homeworkcontent, true);
            } else {
                String str = adapter.getItem(position);
                int emotionLength = str.length();
                // Inserts only while the result stays within 500 characters: 498 + 2 is accepted,
                // and 498 + 3 is ignored.
                if(homeworkcontent.getText().toString().length() + emotionLength <= 500) {
                    //获取光标所在位置
                    int index = homeworkcontent.getSelectionStart();
                    StringBuilder sb = new StringBuilder(homeworkcontent.getText().toString());
                    sb.insert(index,str);// 将表情字符串插入当前光标所在位置
                    // setText moves the cursor, so it is put back just after the inserted emoji.
                    // With the cursor at 4 and an emoji of 2 characters, it ends at 6.
                    homeworkcontent.setText(sb.toString());
                    //将光标设置到新增完表情的右侧
                    homeworkcontent.setSelection(index + emotionLength);
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the merged class list and the current subject position. The reply arrives in
            // onActivityResult under request code 1.
            case R.id.selectwork://选择以发的作业的科目
                Intent intent = new Intent(this, SelectSubjectActivity.class);
                intent.putExtra("flag", flag);
                Bundle bundles = new Bundle();
                bundles.putSerializable("clazzs", clazzs);
                intent.putExtras(bundles);
                startActivityForResult(intent, 1);
                break;
            case R.id.content://点击编辑文字监听
                // Opens the input bar, hides the frame that holds the emoji and recorder panels,
                // and restores both toggle icons.
                bg_send.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
                add_msg.setBackgroundResource(R.mipmap.icon_voice_02);
                emoji.setBackgroundResource(R.mipmap.icon_face);
                break;

            case R.id.selectgrade://选择班级位置
                // The class picker receives only arrayList, the classes of the chosen subject,
                // plus the current ids and index list so it can show the existing choice. The
                // reply arrives under request code 4.
                if (!subjectId.equals("")) {
                    Intent i = new Intent(this, SelectClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clazzs", arrayList);
                    i.putExtra("subjectId", subjectId);
                    i.putExtra("classId", classtIds);
                    i.putExtra("flags", flags);
                    i.putExtras(bundle);
                    startActivityForResult(i, 4);
                } else {
                    CommonTools.showToast(this, "请先选择科目");
                }
                break;

            case R.id.delete_voice:
                //删除发布的语音
                if (yuyin_relation.getVisibility() == View.VISIBLE) {
                    CustomAlertDialog.getInstance().createAlertDialog(this, "你确定要删除吗？", "取消", "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                }
                            },
                            new View.OnClickListener() {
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
            case R.id.voice_relation:
                // Toggles the recorder panel. Closing it toggles the keyboard back and clears
                // btn_vocie. Opening it hides the keyboard and the emoji panel and sets btn_vocie,
                // so dispatchTouchEvent starts handling press-to-record.
                if (recorder.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    recorder.setVisibility(View.GONE);
                    btn_vocie = false;
                    emoji_relative.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);

                    add_msg.setBackgroundResource(R.mipmap.icon_voice_02);
                    setScroll();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(homeworkcontent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    frameLayout.setVisibility(View.VISIBLE);
                    emoji_relative.setVisibility(View.GONE);
                    recorder.setVisibility(View.VISIBLE);
                    btn_vocie = true;
                    view_line.setVisibility(View.VISIBLE);

                    add_msg.setBackgroundResource(R.mipmap.jianpan);
                    emoji.setBackgroundResource(R.mipmap.icon_face);
                }
                break;

            case R.id.face_relation:
                // The same toggle for the emoji panel. btn_vocie is cleared in both directions,
                // because the recorder is hidden either way.
                if (emoji_relative.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    emoji_relative.setVisibility(View.GONE);
                    emoji.setBackgroundResource(R.mipmap.icon_face);
                    view_line.setVisibility(View.GONE);

                    setScroll();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(homeworkcontent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    frameLayout.setVisibility(View.VISIBLE);
                    recorder.setVisibility(View.GONE);
                    emoji_relative.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);

                    add_msg.setBackgroundResource(R.mipmap.icon_voice_02);
                    emoji.setBackgroundResource(R.mipmap.jianpan);
                }
                btn_vocie = false;

                break;

            case R.id.complete_time:
                // Each toggle sends "1" when on and "0" when off, as finishTime or isUploadPic, in
                // both publish bodies.
                if (select_Time) {
                    complete_time.setImageResource(R.mipmap.close);
                    select_Time = false;
                    completeTime = "0";
                } else {
                    complete_time.setImageResource(R.mipmap.open);
                    select_Time = true;
                    completeTime = "1";
                }
                break;
            case R.id.complete_pic:
                if (select_pic) {
                    complete_pic.setImageResource(R.mipmap.close);
                    select_pic = false;
                    isUploadPic = "0";
                } else {
                    complete_pic.setImageResource(R.mipmap.open);
                    select_pic = true;
                    isUploadPic = "1";
                }
                break;
            default:
                break;
        }

    }

    /**
     * 权限展示
     * @param context
     * @param msg
     */
    public void showUpdateDialog(Context context, String msg) {
        try {
             // Dialog with one button that only closes itself. Callers check isAlertDialog first,
             // so repeated touches do not stack dialogs.
             CustomSureDialog.getInstance().createAlertDialog(context,msg, "知道了", new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     CustomSureDialog.getInstance().cancelAlertDialog();
                 }
             }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        try {
            switch (requestCode) {
                case OPEN_ALBUM:
                    // A grant opens the picker with the saved "drr" list and count, and a refusal
                    // shows the storage notice. Any exception here is absorbed by the surrounding
                    // catch.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ImagePreference preference = ImagePreference.getInstance(this);
                        PhotoPickUtils.startPickWithCount(this, preference.getImagesList("drr"), preference.getPhotoCount());
                    } else {
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
                            showUpdateDialog(this, getString(R.string.open_external_storage));
                        }
                    }
                    break;

                default:
                    // Other request codes go to the base class.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch ( Exception e ) {
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the picture grid first, before this method checks the codes it
        // handles itself.
        resultView.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case TAKE_PICTURE:
                // Adds a camera shot only when fewer than 8 pictures are held, the capture
                // returned RESULT_OK and path is not empty.
                if (Bimp.drr.size() < 8 && resultCode == RESULT_OK && path != null && !path.equals("")) {

                    File file = new File(path);
                    if (file.exists()) {
                        // Two-pass decode: the first pass reads only the dimensions, so
                        // getBitmapSampleSize can pick a reduction before the full image is loaded
                        // into memory.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        int originHei = options.outHeight;
                        int originWid = options.outWidth;

                        int inSampleSize = CommonTools.getBitmapSampleSize(originWid,originHei);

                        options.inSampleSize = inSampleSize;
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        // Rotates by the degree that readPictureDegree reports, so the saved copy
                        // is upright.
                        int degree = CommonTools.readPictureDegree(path);
                        if (degree != 0) {
                            bitmap = CommonTools.rotateBitmap(bitmap,degree);
                        }

                        // The timestamp names the PNG, and the same name builds the path added to
                        // Bimp.drr.
                        String filename = System.currentTimeMillis() + "";
                        FileUtils.savePNGBitmap(bitmap, filename);

                        Bimp.drr.add(FileUtils.imgPath + filename + ".png");
                    }
                }
                break;

            case 1:
                // Result code 20 comes from the subject picker. A new subject name wipes the class
                // choices, since they belonged to the old subject.
                if (resultCode == 20) {
                    String subjectsNames = data.getStringExtra("subjectName");

                    if (subjectsNames.equals(subjectsName)) {
                        flag = data.getIntExtra("flag", -1);
                        subjectName.setText(subjectsName);
                        subjectId = data.getStringExtra("subjectId");
                    } else {
                        subjectsName = subjectsNames;
                        classtIds = "";
                        openClassIds = "";
                        teaClassIds = "";
                        flags = "";
                        className.setText("");

                        flag = data.getIntExtra("flag", -1);
                        subjectName.setText(subjectsName);
                        subjectId = data.getStringExtra("subjectId");
                    }
                    // arrayList is rebuilt from clazzs for the returned subjectId whichever branch
                    // ran, so the class picker only ever sees classes of the current subject.
                    arrayList.clear();
                    if(!TextUtils.isEmpty(subjectId)) {
                        for(int  i = 0 ; i < clazzs.size(); i++) {
                            if(clazzs.get(i).subjectId.equals(subjectId)) {
                                arrayList.add(clazzs.get(i));
                            }
                        }
                    }

                    // When the subject has only one class, that class is filled in and sorted by
                    // role, as initView does.
                    if(arrayList.size() == 1) {
                        Clazz clazz = arrayList.get(0);
                        className.setText(clazz.className);
                        classtIds = clazz.classId;
                        if("open".equals(clazz.role)) {
                            openClassIds = clazz.classId;
                        } else {
                            teaClassIds = clazz.classId;
                        }
                    }

                }
                break;
            case 4:
                // Result code 30 comes from the class picker. flags holds arrayList indexes such
                // as "0;2"; each one is mapped to its Clazz and appended as ";id" to the open or
                // regular list. With entry 0 open with id 11 and entry 2 regular with id 33, this
                // gives openClassIds = "11" and teaClassIds = "33".
                if (resultCode == 30) {
                    classtNames = data.getStringExtra("classtNames");
                    className.setText(classtNames);
                    classtIds = data.getStringExtra("classtIds");
                    flags = data.getStringExtra("flags");
                    openClassIds = "";
                    teaClassIds = "";
                    for(String flag:flags.split(";")) {
                        Clazz clazz = arrayList.get(Integer.parseInt(flag));
                        if(clazz.role.equals("open")) {
                            openClassIds = openClassIds + ";" + clazz.classId;
                        } else {
                            teaClassIds = teaClassIds + ";" + clazz.classId;
                        }
                    }
                    // substring(1) drops the separator added before the first id, so ";11;22"
                    // becomes "11;22".
                    if(!TextUtils.isEmpty(openClassIds)) {
                        openClassIds = openClassIds.substring(1);
                    }

                    if(!TextUtils.isEmpty(teaClassIds)) {
                        teaClassIds = teaClassIds.substring(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same cleanup as the top-bar arrow, not straight to
        // finish().
        doSomeThingBeforeFinish();
    }

    /**
     * Shared exit path for the back key, the top-bar back arrow and a successful publish. It stops
     * playback, empties Bimp's lists, resets Bimp.max, clears the saved image lists, calls
     * BimpUtils.deleteFile, asks the media scanner to rescan external storage, then finishes.
     * Errors during cleanup are printed and do not block finish().
     */
    private void doSomeThingBeforeFinish() {
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            Bimp.drr.clear();
            Bimp.uploadDir.clear();
            Bimp.max = 0;
            ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
            BimpUtils.deleteFile(this);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Frees the native player resources held since the instance was built.
            if(mediaPlayer != null) {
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


    /**
     * Request code for the camera result handled in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Resize directions carried in arg1 of handler message 2.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private boolean isflag = false;

    private int heightPixels;

    private LinearLayout disinput;
    /**
     * Completion flags for the two posts: each is set false before its post starts and true in
     * that post's onSuccess or onError. They start true, so a publish that needs only one endpoint
     * is settled by that endpoint's callback alone.
     */
    private boolean isOpenOk = true;
    private boolean isTeaOk = true;

    private void publishTeaHomeWork(String imgUrl, String content) {

        try {
            // The subject id is part of the path, and the class ids travel in the body as a JSON
            // array, so teaClassIds "11;22" becomes ["11","22"].
            String url = Global.UrlApi + "api/v2/classes/" + subjectId + "/createhomework";

            if(!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid",uid);
            header.put("AccessToken",token);

            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            String[] split = teaClassIds.split(";");
            for (String s : split) {
                array.put(s);
            }
            jsonObject.put("homeworkInfo", CommonTools.replaceEnter(content));
            jsonObject.put("homeworkImage", imgUrl);
            jsonObject.put("classIds", array);

            jsonObject.put("finishTime", completeTime);
            jsonObject.put("isUploadPic", isUploadPic);

            // Voice fields go in only after a successful voice upload and a measured length other
            // than "0". With org.json, putting null removes the key, so otherwise the body
            // contains neither field.
            if (!voiceUrl.equals("") && !voiceleng.equals("0")) {
                jsonObject.put("VoiceLength", voiceleng);
                jsonObject.put("homeworkVoice", voiceUrl);
            } else {
                jsonObject.put("homeworkVoice", null);
                jsonObject.put("VoiceLength", null);
            }
            NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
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
                    // Runs after either callback, and the outcome is reported only once both sides
                    // are done. Example with both posts running: the first to finish sees the
                    // other flag still false and does nothing, and the second sees both true and
                    // shows success or failure.
                    if(isOpenOk && isTeaOk ) {
                        if(!isTeaError && !isOpenError) {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(getApplicationContext(),"发布成功");

                            // Result 200 tells the caller the homework was published. The
                            // open-class callback sets it too.
                            setResult(200);
                            doSomeThingBeforeFinish();
                        } else {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishHomeworkActivity.this,"发布失败");
                        }

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this,"发布失败");

        }

    }

    /**
     * Error flags read by both onFinished checks. If either is true, failure is shown and the
     * screen stays open.
     */
    private boolean isTeaError = false;
    private boolean isOpenError = false;
    /*
     * 发布公开班作业
     */
    private void publishOpenHomeWork(String imgUrl, String content) {
        try {
            // Open classes use their own endpoint. subjectId goes in the body instead of the path,
            // the voice keys are in lower case, and a Source header is added.
            String url = Global.UrlApi + "api/v2/openclass/createhomework";

            if(!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid",uid);
            header.put("AccessToken",token);
            header.put("Source", "102");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", CommonTools.replaceEnter(content));
            jsonObject.put("pic", imgUrl);
            jsonObject.put("subjectId", subjectId);
            jsonObject.put("finishTime", completeTime);
            jsonObject.put("isUploadPic", isUploadPic);

            JSONArray array = new JSONArray();
            String[] split = openClassIds.split(";");
            for (String s : split) {
                array.put(s);
            }
            jsonObject.put("classIds", array);

            if (!voiceUrl.equals("") && !voiceleng.equals("0")) {
                jsonObject.put("voiceLength", voiceleng);
                jsonObject.put("voice", voiceUrl);
            } else {
                jsonObject.put("voice", null);
                jsonObject.put("voiceLength", null);
            }
            NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    isOpenOk = true;
                    isOpenError = false;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    isOpenOk = true;
                    isOpenError = true;
                }

                @Override
                public void onFinished() {
                    // The same two-sided check as in publishTeaHomeWork, so whichever post
                    // finishes last reports the outcome.
                    if(isOpenOk && isTeaOk ) {
                        if(!isTeaError && !isOpenError) {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast( PublishHomeworkActivity.this, "发布成功");
                            setResult(200);
                            doSomeThingBeforeFinish();
                        } else {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishHomeworkActivity.this,"发布失败");
                        }

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code passed to checkPermission for the microphone permission.
     */
    private final int RECORD_AUDIO = 40;

    //用来记录开始录制和结束录制的时间
    private long startVoiceT, endVoiceT;
    /**
     * File name of the clip being recorded: the start time in milliseconds plus ".amr", stored
     * under Global.VOICEPATH.
     */
    private String voiceName;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sees every touch before the views do, but acts only while btn_vocie is set; otherwise it
        // just resets sdToastCount. After handling, the event goes to super, except for the early
        // returns when storage is missing or the clip is too short.
        boolean flag = false;
        if (btn_vocie) {

            // A cancelled gesture re-enables the inputs, hides the popups, stops the timer and the
            // recorder, and deletes the partial file.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                homeworkcontent.setEnabled(true);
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


                // Rebuilt on each event. It runs when the 60-second task fires: it stops the
                // recording and, if a network is available, stores the Msg in sendmsg and asks
                // mHandler to load it.
                handler = new MyHandler(this) {

                    private Msg currentMsg;

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(activity != null && !activity.isFinishing()) {
                            currentMsg = (Msg) msg.obj;
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            pressText.setText("按住 讲话");
                            stop();
                            task.cancel();
                            timer.cancel();
                            voiceflag = 1;

                            if (NetworkUtils.isNetworkAvailable(PublishHomeworkActivity.this)) {
                                sendmsg = currentMsg;
                                mHandler.sendEmptyMessage(1);
                            } else {
                                currentMsg.msgtext = "f-ai-l";
                                CommonTools.showToast(PublishHomeworkActivity.this, R.string.useless_network);
                            }
                        }
                    }
                };

                // Runs on the Timer's background thread, so it only builds the Msg and passes it
                // to handler instead of touching views.
                task = new TimerTask() {
                    @Override
                    public void run() {
                        currentMsg = new Msg();
                        currentMsg.msgtype = "2";
                        currentMsg.isLoadOver = false;
                        currentMsg.filepath = Global.VOICEPATH + voiceName;

                        if (0 == Global.date) {
                            Global.date = UserPreference.getInstance(PublishHomeworkActivity.this).getServerTime();
                        }
                        currentMsg.datetime = Utils.getCurrentTime();
                        Message message = handler.obtainMessage();
                        message.obj = currentMsg;
                        handler.sendMessage(message);

                    }
                };
                int[] location = new int[2];
                // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
                record_img.getLocationOnScreen(location);

                // Bounds of the record button in screen coordinates, which match getRawX and
                // getRawY below.
                RectF location1 = new RectF(location[0], location[1], location[0] + record_img.getWidth(), location[1] + record_img.getHeight());


                // voiceflag is 1 when idle and 2 while recording, so a press starts a clip only
                // when none is running.
                if (event.getAction() == MotionEvent.ACTION_DOWN && voiceflag == 1) {
                    //判断是否有SD卡

                    if (!Environment.getExternalStorageDirectory().exists()) {
                        CommonTools.showToast(getApplicationContext(), R.string.insertSD);
                        return flag;
                    }

                    // Only a press inside the button starts recording, and any clip that is
                    // playing is stopped first.
                    if (location1.contains(event.getRawX(), event.getRawY())) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            animationDrawable.stop();
                            play.setBackgroundResource(R.mipmap.btn_listen);
                        }
                        pressText.setText("按住 讲话");
                        rcChat_popup.setVisibility(View.VISIBLE);
                        homeworkcontent.setEnabled(false);
                        disinput.setEnabled(false);
                        rl.setEnabled(false);
                        voice_relation.setEnabled(false);
                        face_relation.setEnabled(false);

                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.GONE);
                        // The recording hint appears 300 ms after the press, unless isShosrt marks
                        // that a too-short notice is still showing.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isShosrt) {
                                    voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                                    pressText.setText("松开 取消");
                                }
                            }
                        }, 300);
                        // Using the start time as the name gives each press a new file, and a
                        // leftover file with the same name is deleted first.
                        startVoiceT = System.currentTimeMillis();
                        voiceName = startVoiceT + ".amr";

                        //判断文件夹是否存在   录音都存储到此文件夹中
                        File dirFile1 = new File(Global.VOICEPATH);
                        if (!dirFile1.exists()) {
                            dirFile1.mkdirs();
                        }

                        File dirFile = new File(dirFile1, voiceName);
                        if(dirFile.exists()) {
                            dirFile.delete();
                        }
                        start(voiceName);
                        // Daemon timer that fires task after 60,000 ms, ending a clip that is
                        // still held down after one minute.
                        timer = new Timer(true);
                        timer.schedule(task, 1000 * 60);
                        voiceflag = 2;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && voiceflag == 2) {
                    timer.cancel();
                    if (event.getRawY() < location[1]) {
                        rcChat_popup.setVisibility(View.GONE);
                        homeworkcontent.setEnabled(true);
                        disinput.setEnabled(true);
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
                        // Whole seconds by integer division: 950 ms gives 0 and is rejected as too
                        // short, and 1200 ms gives 1 and is kept.
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        if (time < 1) {
                            isShosrt = true;
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                            pressText.setText("松开 取消");
                            // The too-short notice stays for 500 ms; then the inputs are
                            // re-enabled and isShosrt is cleared.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                    rcChat_popup.setVisibility(View.GONE);
                                    homeworkcontent.setEnabled(true);
                                    disinput.setEnabled(true);
                                    rl.setEnabled(true);
                                    voice_relation.setEnabled(true);
                                    face_relation.setEnabled(true);
                                    pressText.setText("按住 讲话");
                                    isShosrt = false;
                                }
                            }, 500);
                            return flag;
                        }

                        // The kept clip becomes sendmsg, and message 1 shows it with its length.
                        // Without a network the Msg gets the "f-ai-l" text and is not assigned to
                        // sendmsg.
                        File file = new File(Global.VOICEPATH + voiceName);
                        if (file.exists()) {
                            homeworkcontent.setEnabled(true);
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
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                mHandler.sendEmptyMessage(1);
                                sendmsg = currentMsg;
                            } else {
                                currentMsg.msgtext = "f-ai-l";
                            }
                        }
                    }
                }
                // Every event while the panel is open updates the hint. Above the button's top
                // edge it shows the back icon and the red background; otherwise it shows the
                // volume image with no background.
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


        // Lets the normal view dispatch run, so buttons and the edit box still receive the touch.
        flag = super.dispatchTouchEvent(event);
        return flag;
    }

    /**
     * Records each clip and reports its amplitude. start() and stop() bracket every recording.
     */
    private SoundMeter mSensor = new SoundMeter();

    /**
     * Starts recording to the given name and begins amplitude polling, which stop() removes.
     */
    private void start(String fileDir) {
        mSensor.start(fileDir, this);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Amplitude poll period in milliseconds, which is also how often the volume image is
     * refreshed.
     */
    private static final int POLL_INTERVAL = 300;
    private String picURL = "";
    private String yuyinURL = "";
    private String voiceUrl = "";
    private String comment;
    private boolean isShosrt;

    /**
     * Current voice clip. An empty filepath means there is none, which both the publish tap and
     * sendMsg check.
     */
    private Msg sendmsg = new Msg();

    /**
     * 1 when no recording is running, 2 while one is; it guards the press and release branches of
     * dispatchTouchEvent.
     */
    private int voiceflag = 1;


    /**
     * Validates, then uploads the clip on a new thread when fileType is "2"; other types pass
     * validation but do nothing in the thread. On success the uploaded URL becomes voiceUrl and
     * the posts start. With flag true the image field is "" and the comment comes from the field
     * set on tap; with flag false the picture URLs in stringBuffer are sent and the comment is
     * read again.
     */
    public void sendMsg(final Msg msg, final String fileType, final boolean flag) {
        // fileType 0 with empty text, or 2 with no file, is refused with a toast before any thread
        // starts.
        if (Integer.valueOf(fileType) == 0 && "".equals(msg.msgtext)) {
            CommonTools.showToast(PublishHomeworkActivity.this, "亲,不能发送空消息");
            return;
        }
        if (Integer.valueOf(fileType) == 2 && "".equals(msg.filepath)) {
            CommonTools.showToast(PublishHomeworkActivity.this, "亲,不能发送空消息");
            return;
        }

        sendThread = new Thread() {
            @Override
            public void run() {
                try {

                    switch (Integer.valueOf(fileType)) {
                        case 2:
                        { //文件类型为语音2
                            File file = new File(msg.filepath);
                            //上传语音文件，返回语音url
                            if (null != file) {
                                if(!header.isEmpty()) {
                                    header.clear();
                                }
                                header.put("Uid",uid);
                                header.put("AccessToken",token);
                                NetConnectTools.getInstance().upLoadYuyin(Global.requestURL1, header, msg
                                        .filepath, new NetConnectTools.CallBackListen() {
                                    @Override
                                    public void onSuccess(String result) {
                                        yuyinURL = JsonUtil.getFileUrlBig(result);
                                        voiceUrl = yuyinURL;
                                        if (flag) {
                                            if (!TextUtils.isEmpty(teaClassIds)) {
                                                isTeaOk = false;
                                                isTeaError = false;
                                                publishTeaHomeWork("", comment);
                                            }
                                            if (!TextUtils.isEmpty(openClassIds)) {
                                                isOpenOk = false;
                                                isOpenError = false;
                                                publishOpenHomeWork("", comment);
                                            }
                                        } else {
                                            String comment = CommonTools.filterEmoji(homeworkcontent.getText().toString().trim()).trim();
                                            if (!TextUtils.isEmpty(teaClassIds)) {
                                                isTeaOk = false;
                                                publishTeaHomeWork(stringBuffer.toString(), comment);
                                            }
                                            if (!TextUtils.isEmpty(openClassIds)) {
                                                isOpenOk = false;
                                                publishOpenHomeWork(stringBuffer.toString(), comment);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        CommonTools.outputError(ex);
                                        // A failed voice upload closes the loading dialog and
                                        // shows failure, and neither post is attempted.
                                        msg.msgtext = "f-ai-l";
                                        DialogManager.getInstance().cancelDialog();

                                        CommonTools.showToast(PublishHomeworkActivity.this,"发布失败");
                                    }

                                    @Override
                                    public void onFinished() {
                                    }
                                });

                            }
                        }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sendThread.start();
    }


    private Thread sendThread = null;

    /**
     * Handler built in dispatchTouchEvent for the 60-second timer's message.
     */
    private MyHandler handler;


    /**
     * Created on each press; cancelling it also discards the scheduled 60-second task.
     */
    private Timer timer;

    private TimerTask task;
    private Msg currentMsg;

    /**
     * Re-enables the inputs disabled while recording, cancels both timed runnables, stops the
     * recorder and resets the volume image. Called on each way a recording ends.
     */
    private void stop() {
        homeworkcontent.setEnabled(true);
        disinput.setEnabled(true);
        voice_relation.setEnabled(true);
        face_relation.setEnabled(true);
        rl.setEnabled(true);
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop(this);
        volume.setImageResource(R.mipmap.amp1);
    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Reads the amplitude and posts itself again every 300 ms until stop() removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    /**
     * The amplitude is cut to an int and mapped in pairs: 0-1 give amp1, 2-3 give amp2, and so on
     * up to 10-11 giving amp6; any other value gives amp7. Example: 4.7 becomes 4 and shows amp3.
     */
    private void updateDisplay(double signalEMA) {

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

    private void hideSoftInput(IBinder token) {
        // A null token, as from a detached view, leaves the keyboard as it is.
        if (token != null) {
            InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer that onPause ends.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // Leaving the screen stops playback and resets the play button, so a clip does not keep
        // playing behind another screen.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            animationDrawable.stop();
            animationDrawable.stop();
            play.setBackgroundResource(R.mipmap.btn_listen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clip length in whole seconds as text, set by handler message 1. A value of "0" means no
     * length was measured, and the voice is then left out of the posts.
     */
    private String voiceleng = "0";
    /**
     * Values sent as finishTime and isUploadPic in both posts; each is "0" until its toggle is
     * switched on.
     */
    private String completeTime = "0";
    private String isUploadPic = "0";



    /**
     * Posted so it runs after pending layout. It scrolls to the grid's current screen y minus 80
     * dp; for example, at 3x density with the grid at y 900 px, the target is 900 - 240 = 660 px.
     */
    public void setScroll() {
        scrollView.post(new Runnable() {

            public void run() {
                int[] location = new int[2];
                resultView.getLocationOnScreen(location);
                scrollView.smoothScrollTo(0, location[1]- CommonTools.dip2px(PublishHomeworkActivity.this,80));
            }
        });
    }

    private TextView tag_max_select;
}
