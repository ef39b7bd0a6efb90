/*
 * Shows a parent one homework reply: the teacher's assignment (avatar, title, time, expandable
 * text, voice clip, pictures) above the parent's completion (avatar, name, finish time, pictures,
 * teacher comment). initView reads the launching Intent and calls getReply, which posts JSON to
 * the homework dialogue API and fills detail (and, for message-centre launches, homeworkInfo)
 * before sending message 1 to the handler. The handler then binds every view on the main thread,
 * or shows a deleted/no-data state. Voice taps resolve a local .amr file, downloading it if
 * needed, and send message 2, which runs playMusic with a shared MediaPlayer and
 * AnimationDrawable.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.StuCompleteDetail;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.ExpandableTextView;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.NewNineGridlayout;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;

/*
* 查看回复:家长查看回复
* */
public class HwCheckReplyActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Non-null only when launched with a "fromMsgCenter" bundle extra; it switches getReply to
     * parsing the homework from the response and decides which deleted-state view to show.
     */
    private Bundle fromMsgCenter;//从消息中心进来时的bundle

    /**
     * Analytics page name; onResume starts and onPause ends the same page so the two calls stay
     * paired.
     */
    private final String mPageName = "HwCheckReplyActivity";
    private User user;
    private MyHandler handler;
    private Student student;
    private HomeworkInfo homeworkInfo;
    //无数据时的占位图
    private ImageView nodata;

    /**
     * Pixel width given to both picture grids, computed once in findViewById before any grid is
     * filled.
     */
    private int nineGridViewWidth;

    private RelativeLayout rl_all_delete;//从消息中心进来且作业已删除时显示

    //老师的控件
    private RectImageView teacher_img;
    private TextView subject, public_time, teacher_name;
    private ExpandableTextView content;

    private LinearLayout layout;//老师消息的整个布局
    /**
     * State holder handed to ExpandableTextView.setText with index 0 for the single teacher text
     * on this page.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

    private RelativeLayout yuyin_relation;
    private TextView voice_time;
    private ImageView play;
    private TextView checkall;
    private NewNineGridlayout imageall_relation;

    private LinearLayout layout_par;//家长消息回复的整个布局
    //家长的控件
    private RectImageView childheader;
    private TextView childname, complete_time;
    private MTextView reply_commnet;
    private NewNineGridlayout image_all;
    private ScrollView scrollview;
    private RelativeLayout reply_relation;//回复区域

    /**
     * One player for the whole activity; playMusic, onPause and onBackPressed all check isPlaying
     * on this same instance to toggle or stop playback.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Replaced by the play button's background drawable before each playback, so stop calls act on
     * the animation actually shown.
     */
    private AnimationDrawable animationDrawable = new AnimationDrawable();

    //转换表情
    private SmileyParser smileyParser;
    /**
     * Filled anew by every successful getReply and read by the message-1 branch and the
     * parent-avatar click.
     */
    private StuCompleteDetail detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The handler is created before setContentView and initView because getReply's network
        // callback posts to it; it needs views from findViewById, which also runs before the
        // request is made.
        handler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops messages that arrive after the activity is gone or finishing, so a late
                // network reply or download never touches dead views.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Message 1 comes from getReply's success path once detail and homeworkInfo are
                // ready.
                if (msg.what == 1) {
                    // "-1" marks a deleted homework; outside the message centre initView forces
                    // delete to "0", so this branch always runs there.
                    if (!homeworkInfo.delete.equals("-1")) {//查看的回复没有被删除
                      scrollview.setVisibility(View.VISIBLE);
                      nodata.setVisibility(View.GONE);
                      rl_all_delete.setVisibility(View.GONE);
                       //显示老师和家长消息
                        layout.setVisibility(View.VISIBLE);
                        layout_par.setVisibility(View.VISIBLE);
                        reply_relation.setVisibility(View.VISIBLE);
                      //老师消息内容
                       //老师头像
                       LoadingImgUtil.loadimg(Global.baseURL + homeworkInfo.hwHeader, teacher_img, null,true);
                        teacher_img.setOnClickListener(HwCheckReplyActivity.this);
                       //作业标题
                        if(CommonTools.isEmpty(homeworkInfo.studentName)){
                        subject.setText(homeworkInfo.subjectName + "作业");
                       }else {
                         subject.setText(homeworkInfo .studentName+ "-" + homeworkInfo .subjectName + "作业");
                     }


                       //发表时间
                      public_time.setText(CommonTools.format(CommonTools.dateToLong(homeworkInfo.hwAddTime)));
                       //老师名字
                       teacher_name.setText(homeworkInfo.hwClassName + "-" + homeworkInfo.hwTeacherName + "老师");
                       //作业内容
                        ((MTextView) content.getmTv()).setLineSpacingDP(10);
                      // Emoticon codes in the homework text are converted by SmileyParser against
                      // the inner MTextView before being set.
                      content.setText(smileyParser.replace(homeworkInfo.hwInfo,content.getmTv()),
                               sparseBooleanArray,0);
                     content.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                            @Override
                           public void onExpandStateChanged(TextView textView, boolean isExpanded) {


                           }
                      });


                      // The line count is only requested while the text view is visible; otherwise
                      // the toggle stays hidden.
                      if (content.getVisibility() == View.VISIBLE) {
                           //比较文本行数
                           content.SetLine(new ExpandableTextView.GetLineCount() {
                               @Override
                              public void getLine(int linecount) {
                                   // More than four lines shows the toggle, whose label follows
                                   // mCollapsed: collapsed gives 查看全文, expanded gives 收起. Four or
                                   // fewer hides it.
                                   if (linecount > 4) {//超过四行时显示查看全文
                                       checkall.setVisibility(View.VISIBLE);
                                       checkall.setText(content.mCollapsed ? "查看全文" : "收起");
                                   } else if (linecount <= 4) {
                                       checkall.setVisibility(View.GONE);
                                   }
                               }
                          });

                    } else {
                           checkall.setVisibility(View.GONE);
                       }

                      checkall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               // Clicks the ExpandableTextView's own button so its collapse logic
                               // runs, then reads the new mCollapsed to relabel the toggle.
                               content.mButton.performClick();
                              checkall.setText(content.mCollapsed ? "查看全文" : "收起");
                           }
                      });


                       //语音部分
                      if (CommonTools.isEmpty(homeworkInfo.homeworkVoice)|| CommonTools.isEmpty(homeworkInfo.VoiceLength)||homeworkInfo.VoiceLength.equals("0")) {
                             yuyin_relation.setVisibility(View.GONE);
                      } else {
                           // Reached only when a voice URL and a non-zero length exist; a length
                           // of "0" hides the voice row like a missing one.
                           yuyin_relation.setVisibility(View.VISIBLE);
                           // If playback is still running when the views are rebound, the
                           // animation is restarted and the completion listener clears isBroadCast
                           // and restores the listen icon.
                           if (homeworkInfo.isBroadCast) {
                              if(mediaPlayer.isPlaying()){
                               play.setBackgroundResource(R.drawable.animation_yuyin);
                               animationDrawable = (AnimationDrawable) play.getBackground();
                              animationDrawable.start();
                               mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {                                    //播放完成取消录音动画
                                     homeworkInfo.isBroadCast = false;
                                       animationDrawable.stop();
                                       play.setBackgroundResource(R.mipmap.btn_listen);
                                  }
                                });
                              }
                           } else {
                             play.setBackgroundResource(R.mipmap.btn_listen);
                           }
                           voice_time.setText(homeworkInfo.VoiceLength + "''");
                           play.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                  // The check is made with request code 120 before any file
                                  // lookup; the branch body looks up or fetches the clip.
                                  if (!CommonTools.checkPermission(HwCheckReplyActivity.this, null, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 120)) {
                                    // The cache name is the URL's last path segment minus its
                                    // extension: for a/b/x123.amr, i points at the last slash, j
                                    // at the dot, uid is x123 and the local file is VOICEPATH plus
                                    // x123.amr.
                                    int i = homeworkInfo.homeworkVoice.lastIndexOf("/");
                                   int j = homeworkInfo.homeworkVoice.lastIndexOf(".");
                                   if (i != -1 && j != -1) {
                                      String uid = homeworkInfo.homeworkVoice.substring(i + 1, j);
                                       String voicepath = FileUtil.GetFiles(Global.VOICEPATH + uid + ".amr");
                                     // A cached file is played straight away through message 2;
                                     // otherwise it is downloaded to the same path when the
                                     // network is up, and a toast is shown without one.
                                     if(!CommonTools.isEmpty(voicepath)){//如果本地有录音直接播放
                                            Message msg=handler.obtainMessage();
                                           msg.obj=voicepath;
                                            msg.what=2;
                                           handler.sendMessage(msg);
                                    }else if(NetworkUtils.isNetworkAvailable(HwCheckReplyActivity.this)){//去网络下载
                                            // The download writes to the cache path derived above,
                                            // so the next tap finds it locally; only errors and
                                            // success are handled, with success forwarding the
                                            // absolute path.
                                            NetConnectTools.getInstance().loadFile(Global.baseURL + homeworkInfo.homeworkVoice,false, Global.VOICEPATH + uid + ".amr", new NetConnectTools.ProgressCallBackListen() {
                                           @Override
                                                public void onError(Throwable ex, boolean isOnCallback) {
                                                    CommonTools.showToast(HwCheckReplyActivity.this, R.string.broadcastfail);
                                                }

                                               @Override
                                                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                                               }

                                               @Override
                                                public void onStarted() {

                                               }

                                               @Override
                                                public void onLoading(long total, long current, boolean isDownloading) {

                                               }

                                               @Override
                                                public void onSuccess(File file) {
                                                    Message msg=handler.obtainMessage();
                                                  msg.obj=file.getAbsolutePath();
                                                  msg.what=2;
                                                  handler.sendMessage(msg);
                                               }
                                          });
                                        } else {
                                           CommonTools.showToast(HwCheckReplyActivity.this, R.string.broadcastfail);
                                       }
                                   } else {
                                       CommonTools.showToast(HwCheckReplyActivity.this, getString(R.string.broadcastfail));
                                   }
                                    }

                                }
                           });
                        }

                       // Teacher pictures are shown only when hwPic is neither null nor empty.
                       if (homeworkInfo.hwPic != null && !homeworkInfo.hwPic.equals("")) {
                           imageall_relation.setVisibility(View.VISIBLE);
                           imageall_relation.showPic(nineGridViewWidth, homeworkInfo.hwPic);
                       } else {
                           imageall_relation.setVisibility(View.GONE);
                       }

                       //家长消息内容
                       //家长头像
                       LoadingImgUtil.loadimg(Global.baseURL + detail.parentPic, childheader, null,true);
                       childheader.setOnClickListener(HwCheckReplyActivity.this);
                       //完成时间
                       complete_time.setText(detail.s_finish_time + "完成");
                       //家长名
                       childname.setText(detail.parentName);
                       //图片
                        String picAll=detail.s_homework_pic.replaceAll("/psmg/", "/pimgs/");
                      // The parent's picture list has every "/psmg/" segment rewritten to
                      // "/pimgs/" before the grid loads it.
                      image_all.showPic(nineGridViewWidth,picAll);

                      int color = HwCheckReplyActivity.this.getResources().getColor(R.color.light_black1);
                      reply_commnet.setLineSpacingDP(5);
                       // The comment is prefixed with the teacher name and 老师: ; the fourth
                       // argument is name length plus 3, so for a two-character name it is 5,
                       // reaching through 老师 and the colon but not the trailing space, and it is
                       // passed with the light_black1 colour.
                       reply_commnet.setMText(smileyParser.replace(homeworkInfo.hwTeacherName + "老师: "+detail.s_comment.trim(), reply_commnet), 0, 0, homeworkInfo .hwTeacherName.length() + 3, color);
                    } else {
                        //作业已被删除
                        scrollview.setVisibility(View.GONE);
                        // A deleted homework opened from the message centre shows the deleted
                        // banner; any other launch shows the generic no-data image.
                        if(fromMsgCenter!=null){
                            rl_all_delete.setVisibility(View.VISIBLE);

                        }else {
                            nodata.setVisibility(View.VISIBLE);//如果没数据 nodata出现，如果有数据消失

                        }
                    }
                } else if (msg.what == 2) {//语音播放
                    // Message 2 carries a local file path in obj, from either the cache lookup or
                    // a finished download.
                    String voicepath=(String)msg.obj;
                    if (voicepath != null && !voicepath.equals("")) {
                        // A running animation means a clip is playing, so it is stopped and the
                        // icon and isBroadCast reset; playMusic then sees the player busy and
                        // stops it, making a second tap a stop toggle.
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            play.setBackgroundResource(R.mipmap.btn_listen);
                            homeworkInfo.isBroadCast = false;
                        }
                        // The animated background is installed and its drawable captured before
                        // playMusic so that playMusic starts and stops the visible animation.
                        play.setBackgroundResource(R.drawable.animation_yuyin);
                       animationDrawable = (AnimationDrawable) play.getBackground();
                       playMusic(voicepath);
                   } else {
                       CommonTools.showToast(HwCheckReplyActivity.this, R.string.broadcastfail);
                   }
                }
            }
        };


        // Layout must be inflated before findViewById binds the fields and before initView
        // triggers the request.
        setContentView(R.layout.activity_hw_check_reply);
        findViewById();
        initView();
    }
    @Override
    protected void findViewById() {

        TopBarBuilder topBarBuilder = new TopBarBuilder(this.findViewById(R.id.top_layout_header));
        topBarBuilder.setTitle("查看回复").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Screen width minus 12dp padding on each side; if dip2px(12) gives 36 on a 1080-pixel
        // screen, the grids get 1080 - 72 = 1008.
        nineGridViewWidth = CommonTools.getScreenWidth(this )-CommonTools.dip2px(this,12)*2;

        scrollview = findViewById(R.id.scrollview);
         nodata=findViewById(R.id.nodata);
         rl_all_delete=findViewById(R.id.rl_all_delete);

        layout=findViewById(R.id.layout);
        layout_par=findViewById(R.id.layout_par);
        reply_relation=findViewById(R.id.reply_relation);


        teacher_img = findViewById(R.id.teacherheader);
        subject = findViewById(R.id.subject);
        public_time = (TextView) findViewById(R.id.time);
        teacher_name = (TextView) findViewById(R.id.teachername);
        content = (ExpandableTextView) findViewById(R.id.expand_text_view);
        yuyin_relation = findViewById(R.id.yuyin_relation);
        voice_time = (TextView) findViewById(R.id.voice_time);
        play = (ImageView) findViewById(R.id.play);
        checkall = (TextView) findViewById(R.id.checkall);
        imageall_relation = (NewNineGridlayout) findViewById(R.id.imageall_relation);



        childheader = findViewById(R.id.childheader);
        childname = (TextView) findViewById(R.id.childname);
        complete_time = (TextView) findViewById(R.id.complete_time);
        image_all = (NewNineGridlayout) findViewById(R.id.image_all);
        reply_commnet = (MTextView) findViewById(R.id.reply_commnet);

    }

    @Override
    protected void initView() {
        //转换表情
        smileyParser = new SmileyParser(this);
        // Message-centre launches carry only ids; other launches carry serialized Student and
        // HomeworkInfo objects.
        fromMsgCenter = getIntent().getBundleExtra("fromMsgCenter");
        if(fromMsgCenter!=null){//从信息中心进来
            String eventId=fromMsgCenter.getString("eventId");
            String classId=fromMsgCenter.getString("classId");
            String questionId=fromMsgCenter.getString("questionId");
            // classId "1" requests type 1 and "0" requests type 0; any other value sends no
            // request and the page stays empty.
            if (classId.equals("1")) {
                getReply(true, eventId, questionId);
            }else if(classId.equals("0")){
                getReply(false, eventId, questionId);
            }
        }else {
            Bundle bundle = getIntent().getExtras();
            // 家长
            student = (Student) bundle.getSerializable("student");
            homeworkInfo = (HomeworkInfo) bundle.getSerializable("HomeworkInfo");
            // The server response only supplies the delete flag for message-centre launches, so it
            // is preset here to let the handler take the normal display branch.
            homeworkInfo .delete="0";//非消息中心进来时默认未删除
            // The student's pid is sent as the student-homework id and hwUid as the homework id.
            getReply(homeworkInfo.open, student.pid, homeworkInfo.hwUid);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // Leaving the screen stops playback and resets the icon, since the completion listener
        // would not fire after stop.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            animationDrawable.stop();
            play.setBackgroundResource(R.mipmap.btn_listen);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    /**
     * Without a network only a toast is shown; with one a loading dialog opens and is closed in
     * onFinished whatever the outcome. The token and uid headers are inherited fields.
     */
    public void getReply(boolean open, String pid, String hWuid) {
        if(NetworkUtils.isNetworkAvailable(HwCheckReplyActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(HwCheckReplyActivity.this, getString(R.string.onloading)).show();

            String url = Global.UrlApi + "api/v2/classes/homework/dialogue";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("AccessToken", token);
            header.put("Uid", uid);

            JSONObject object = new JSONObject();
            try {
                // The open flag becomes the string type "1" or "0" in the request body.
                if (open) {
                    object.put("type", "1");
                } else {
                    object.put("type", "0");
                }
                object.put("stuHomeworkId", pid);//学生作业id
                object.put("homeworkId", hWuid);

                // Success parses stuHomeworkDetail into detail; a JSONException in parsing is only
                // printed, so message 1 is never sent and the page stays blank.
                NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // getString throws for any missing key, so every listed field must be
                            // present in the response for the page to render.
                            detail = new StuCompleteDetail();
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject dataobject = jsonObject.getJSONObject("data");
                            JSONObject jsonkey = dataobject.getJSONObject("stuHomeworkDetail");
                            detail.p_class_id = jsonkey.getString("p_class_id");
                            detail.p_create_time = jsonkey.getString("p_create_time");
                            detail.s_finish_time = jsonkey.getString("s_finish_time");
                            detail.s_comment = jsonkey.getString("s_comment");
                            detail.s_homework_pic = jsonkey.getString("s_homework_pic");
                            detail.parentName = jsonkey.getString("parentName");
                            detail.parentPic = jsonkey.getString("parentPic");
                            detail.p_par_id = jsonkey.getString("p_par_id");
                            // Only message-centre launches rebuild homeworkInfo from the
                            // response's homework object, including the teacher id used by the
                            // avatar click and the delete flag.
                            if (fromMsgCenter != null) {
                                homeworkInfo = new HomeworkInfo();
                                JSONObject jsonkeyHomework = dataobject.getJSONObject("homework");//老师消息内容
                                homeworkInfo.hwClassName = jsonkeyHomework.getString("className");//班级
                                homeworkInfo.isNeedTime = jsonkeyHomework.getString("finishTime");
                                homeworkInfo.finishType = jsonkeyHomework.getInt("finish_type");
                                homeworkInfo.isNeedPic = jsonkeyHomework.getString("isUploadPic");
                                homeworkInfo.open = jsonkeyHomework.getBoolean("open");
                                homeworkInfo.pid = jsonkeyHomework.getString("p_id");
                                homeworkInfo.hwTeacherName = jsonkeyHomework.getString("teacherName");
                                homeworkInfo.teacherId = jsonkeyHomework.getString("s_teacher_id");
                                homeworkInfo.hwHeader = jsonkeyHomework.getString("teacher_img");
                                homeworkInfo.VoiceLength = jsonkeyHomework.getString("s_voicelength");
                                homeworkInfo.homeworkVoice = jsonkeyHomework.getString("s_voice");
                                homeworkInfo.subjectName = jsonkeyHomework.getString("subject_name");
                                homeworkInfo.s_comment = jsonkeyHomework.getString("s_comment");
                                homeworkInfo.hwInfo = jsonkeyHomework.getString("s_content");
                                homeworkInfo.hwAddTime = jsonkeyHomework.getString("s_create_time");
                                homeworkInfo.studentName=jsonkeyHomework.getString("student_name");
                                homeworkInfo.hwPic = jsonkeyHomework.getString("s_pic1");
                                homeworkInfo.delete = jsonkeyHomework.getString("delete");//是否被删除的判断 -1代表已删除
                            }
                            // Rendering is handed to the handler so views are updated on the main
                            // thread.
                            handler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        }

                    @Override
                    public void onError(Throwable th, boolean b) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs after success or error, so the loading dialog opened in getReply is
                        // always dismissed.
                        DialogManager.getInstance().cancelDialog();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing is requested and the loading dialog is never opened in this case.
            CommonTools.showToast(HwCheckReplyActivity.this, R.string.useless_network);
        }

    }

    //播放录音
    private void playMusic(String voicepath) {
        // Acts as a toggle: a playing clip is stopped with the animation and icon reset; an idle
        // player starts the given file.
        if (mediaPlayer.isPlaying()) {//如果音频文件正在播放
            mediaPlayer.stop();
            animationDrawable.stop();
            play.setBackgroundResource(R.mipmap.btn_listen);
        } else if (!mediaPlayer.isPlaying()) {//音频文件没在播放。则进行播放
            // The animation starts before the file loads, so if setDataSource or prepare throws an
            // IOException it keeps running until the next tap or pause.
            animationDrawable.start();
            // reset returns the player to its idle state so a new data source can be set after an
            // earlier stop or completion.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(voicepath);//下载音频的本地路径
                // prepare is synchronous, so a local file is fully ready before start is called.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Completion stops the animation and restores the listen icon; this listener
                // replaces any set earlier on the shared player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {                //播放完成取消录音动画
                        animationDrawable.stop();
                        play.setBackgroundResource(R.mipmap.btn_listen);

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Playback is stopped before finishing so audio does not continue after the screen closes.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the two avatars are registered with this listener; each passes the id of the person
        // shown.
        switch (v.getId()){
            case R.id.teacherheader://老师头像跳转
                jumpFriend(homeworkInfo.teacherId);
                break;
            case R.id.childheader://跳转到学生家长信息
                jumpFriend(detail.p_par_id);
                break;
        }

    }
    private void jumpFriend(String identify){
        // The signed-in user's own id only gives a toast; other ids open a profile for friends or
        // the add-friend screen otherwise.
        if(!identify.equals(uid)) {
            boolean isfriend = FriendshipInfo.getInstance().isFriend(identify);
            // ProfileActivity takes the id under "identify", while AddFriendActivity takes it
            // under "id".
            if (isfriend) {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("identify", identify);
                startActivity(intent);
            } else {
                Intent person = new Intent(this, AddFriendActivity.class);
                person.putExtra("id", identify);
                startActivity(person);
            }
        }else{
            CommonTools.showToast(this,"亲，这是您自己哦");
        }

    }
}
