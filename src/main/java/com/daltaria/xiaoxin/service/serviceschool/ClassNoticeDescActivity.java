/*
 * Shows one class notice with its comments. onCreate reads the notice id and type from the intent
 * and asks for the first page of comments. That response (flag 0) builds the list adapter and
 * fills a header view with the notice's author, date, text, pictures and voice clip. Later pages
 * (flag 1) are appended to the same comment list. One MediaPlayer and one AnimationDrawable are
 * shared by the header's voice row, the PlayVoice click handler and the pause and destroy hooks,
 * so they always reflect the clip that last started.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseListViewActivity;
import com.daltaria.xiaoxin.model.ClassComment;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.service.adapter.ClassNoticeDescAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.ExpandableTextView;
import com.daltaria.xiaoxin.view.NewNineGridlayout;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;

/**
 * Registered as the adapter's delete listener in dealWithRefrish, so the header's comment count
 * can follow deletions made in the list.
 */
public class ClassNoticeDescActivity extends BaseListViewActivity implements ClassNoticeDescAdapter.DeleteListenr {
    /**
     * Both the refresh and the load-more requests go to this endpoint; only the createTime cursor
     * in the parameters differs.
     */
    public static final String loadmoreUrl = Global.UrlApi + "api/v2/classNotice/searchNoticeDetail";
    private TextView checkall;

    private SmileyParser smileyParser;
    private ImageView iv_pinglun;// 聊天的图片
    private ImageView play;

    private TextView time_rq, time_time;
    private RectImageView usericon;// 用户头像
    private ImageView imageView20;// 语音图片

    private TextView username, classname;// 用户名，班级名
    private TextView tv_number;
    private TextView voice_time;
    private LinearLayout content;
    private ExpandableTextView expand_text_view;
    private TextView expandable_text_common;
    private TextView expandable_text;
    private TextView expand_collapse;
    private NewNineGridlayout imageall_relation;
    private RelativeLayout yuyin_relation;

    private String noticeId;
    private String createTime;
    private String noticeType;

    private ClassNoticeDescAdapter adapter;

    /**
     * Passed to ExpandableTextView.setText together with position -1 as the store for the header
     * text's expanded or collapsed state.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

    /**
     * Starts as an empty object and is replaced by JsonUtil.getHomworkInfoDetial on every refresh;
     * the adapter and the header both read the replacement.
     */
    private HomeworkInfo classes = new HomeworkInfo();
    /**
     * The same list object is handed to every adapter instance. A refresh clears and refills it,
     * and a load-more appends to it, so its last item always holds the next paging cursor.
     */
    private ArrayList<ClassComment> classCommments = new ArrayList<>();

    /**
     * Replaced by the play button's background each time the playing animation is shown, so stop
     * and start calls elsewhere act on the animation currently displayed.
     */
    private AnimationDrawable animationDrawable = new AnimationDrawable();
    /**
     * Created once and reused for every clip; it is released only in stopMedia.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticeId = getIntent().getStringExtra("noticeId");
        noticeType = getIntent().getStringExtra("noticeType");
        // Flag 0 routes the response to dealWithRefrish in parseSuccessData.
        getDataFromServer(getRefrishUrl(), 0, getRefrishParamer());
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("通知详情").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        smileyParser = new SmileyParser(this);
        // The header layout is inflated without a parent and attached to the list as a header, so
        // it scrolls with the comments.
        View head = View.inflate(this, R.layout.class_notice_heard, null);
        classname = (TextView) head.findViewById(R.id.classname);
        username = (TextView) head.findViewById(R.id.username);
        time_rq = (TextView) head.findViewById(R.id.time_rq);
        time_time = (TextView) head.findViewById(R.id.time_time);
        tv_number = (TextView) head.findViewById(R.id.tv_number);
        usericon = (RectImageView) head.findViewById(R.id.usericon);
        content = (LinearLayout) head.findViewById(R.id.content);

        expand_text_view = (ExpandableTextView) head.findViewById(R.id.expand_text_view);
        expandable_text_common = (TextView) head.findViewById(R.id.expandable_text_common);
        expandable_text = (TextView) head.findViewById(R.id.expandable_text);
        expand_collapse = (TextView) head.findViewById(R.id.expand_collapse);
        yuyin_relation = (RelativeLayout) head.findViewById(R.id.yuyin_relation);
        imageView20 = (ImageView) head.findViewById(R.id.imageView20);
        voice_time = (TextView) head.findViewById(R.id.voice_time);
        checkall = (TextView) head.findViewById(R.id.checkall);
        play = (ImageView) head.findViewById(R.id.play);
        imageall_relation = (NewNineGridlayout) head.findViewById(R.id.imageall_relation);
        listView.addHeaderView(head);
    }

    @Override
    public String getLoadMoreParamer() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("noticeId", noticeId);
            obj.put("noticeType", noticeType);
            // The paging cursor is the create time of the last comment loaded. With no comments
            // loaded the cursor is blank, as in a refresh.
            obj.put("createTime", classCommments.isEmpty() ? "" : classCommments.get(classCommments.size() - 1).s_create_time);
            // The page size is sent as the string "10", and dealWithLoadMore treats any page
            // shorter than 10 as the last one, so the two numbers must stay equal.
            obj.put("limit", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String getRefrishParamer() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("noticeId", noticeId);
            obj.put("noticeType", noticeType);
            // A blank cursor requests the newest page, which also resets paging.
            obj.put("createTime", "");
            obj.put("limit", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String getRefrishUrl() {
        return loadmoreUrl;
    }

    @Override
    public void parseSuccessData(String result, int flag) {
        // The base class handles the response first; the flag then chooses between replacing the
        // list (0) and appending to it (1).
        super.parseSuccessData(result, flag);
        switch (flag) {
            case 0:
                showLog(result);
                dealWithRefrish(result);
                break;
            case 1:
                showLog(result);
                dealWithLoadMore(result);
                break;
            default:
                break;
        }
    }

    private void dealWithLoadMore(String result) {
        try {
            Gson gson = new Gson();
            // Comments are read from data.classCriticBean. A missing key throws JSONException,
            // which is logged, and refreshLoadingFinish still runs.
            final String listString = new JSONObject(result).getJSONObject("data").getJSONArray("classCriticBean").toString();
            Type type = new TypeToken<ArrayList<ClassComment>>() {
            }.getType();
            final ArrayList<ClassComment> temp = gson.fromJson(listString, type);
            // Paging rules, for example: a null or empty page stops paging and shows a toast; a
            // page of 7 is appended and stops paging; a page of 10 is appended and keeps canLoad
            // true.
            if (null == temp) {
                canLoad = false;
                CommonTools.showToast(getApplicationContext(), "没有最新的数据了");
            } else if (temp.size() == 0) {
                canLoad = false;
                CommonTools.showToast(getApplicationContext(), "没有最新的数据了");
            } else if (temp.size() < 10) {
                canLoad = false;
                classCommments.addAll(temp);
                adapter.notifyDataSetChanged();
            } else {
                canLoad = true;
                classCommments.addAll(temp);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshLoadingFinish();
    }

    private void dealWithRefrish(String result) {
        // Paging is re-enabled before parsing, so a refresh undoes an end-of-list state reached by
        // earlier load-mores.
        canLoad = true;
        try {
            Gson gson = new Gson();
            final String listString = new JSONObject(result).getJSONObject("data").getJSONArray("classCriticBean").toString();
            Type type = new TypeToken<ArrayList<ClassComment>>() {
            }.getType();
            final ArrayList<ClassComment> temp = gson.fromJson(listString, type);
            classCommments.clear();
            classCommments.addAll(temp);
            // The notice details come from the same response as the first page of comments.
            classes = JsonUtil.getHomworkInfoDetial(result);
            // A new adapter is built on each refresh because the notice object it receives is
            // replaced.
            adapter = new ClassNoticeDescAdapter(ClassNoticeDescActivity.this, classCommments, classes);
            adapter.setDeleteListenr(this);
            listView.setAdapter(adapter);
            // A delete value of "-1" marks a removed notice. The removed-notice view replaces the
            // whole list, and the header is left unfilled.
            if (classes.delete.equals("-1")) {
                rl_all_delete.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                rl_all_delete.setVisibility(View.GONE);
                initHeadData(classes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshLoadingFinish();
    }

    private void initHeadData(final HomeworkInfo classz) {
        classname.setText(classz.sName);

        username.setText(classz.subjectName + "(" + classz.userName + ")");
        // The date string is converted to a long and then reformatted, and the separate time field
        // is hidden.
        time_rq.setText(CommonTools.format(CommonTools.dateToLong(classz.noticCreateTime)));
        time_time.setVisibility(View.GONE);
        if (CommonTools.isEmpty(classz.userImgUrl)) {
            usericon.setImageResource(R.mipmap.default_head);
        } else {
            // The image path is relative and gets Global.baseURL in front of it.
            LoadingImgUtil.loadimg(Global.baseURL + classz.userImgUrl, usericon, null, true);
        }
        usericon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonTools.showToast(ClassNoticeDescActivity.this, "亲，这是您自己哦");
            }
        });

        // Smiley codes are replaced with images before the text is set, and -1 is the position key
        // used in sparseBooleanArray.
        expand_text_view.setText(smileyParser.replace(classz.noticContent, expand_text_view.getmTv()), sparseBooleanArray, -1);
        expand_text_view.mTv.setLineSpacingDP(1);
        if (expand_text_view.getVisibility() == View.VISIBLE) {
            // The line-count callback shows the "read all" toggle only when the text runs past 4
            // lines, and labels it from the view's current collapsed state.
            expand_text_view.SetLine(new ExpandableTextView.GetLineCount() {
                @Override
                public void getLine(int number) {
                    if (number > 4) {
                        checkall.setVisibility(View.VISIBLE);
                        checkall.setText(expand_text_view.mCollapsed ? "查看全文" : "收起");
                    } else if (number <= 4) {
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
                // The toggle forwards the click to the view's own expand button, then relabels
                // itself from the new state.
                expand_text_view.mButton.performClick();
                checkall.setText(expand_text_view.mCollapsed ? "查看全文" : "收起");
            }
        });

        // Shows the server's comment count; delete() overwrites it after local deletions.
        tv_number.setText(classz.criticNum + "");
        String imgUrl = "";
        // Notice type "1" takes its pictures from pic2, and any other type from pic1.
        if (classz.noticeType.equals("1")) {
            imgUrl = classz.pic2;
        } else {
            imgUrl = classz.pic1;
        }
        // Switches the thumbnail URLs to the larger variants, for example ".../small/a.jpg"
        // becomes ".../normal/a.jpg".
        imgUrl = imgUrl.replaceAll("/small/", "/normal/").replaceAll("/psmg/", "/pimgs/");
        if (CommonTools.isEmpty(imgUrl)) {
            imageall_relation.setVisibility(View.GONE);
        } else {
            imageall_relation.setVisibility(View.VISIBLE);
            // The grid is given the screen width minus 80dp to lay the pictures out in.
            imageall_relation.showPic(CommonTools.getScreenWidth(ClassNoticeDescActivity.this) - CommonTools.dip2px(ClassNoticeDescActivity.this, 80.0F), imgUrl);
        }

        // A voice length of "0" or an empty value hides the voice row entirely.
        if ("0".equals(classz.voiceLength) || CommonTools.isEmpty(classz.voiceLength)) {
            yuyin_relation.setVisibility(View.GONE);
        } else {
            yuyin_relation.setVisibility(View.VISIBLE);
            play.setBackgroundResource(R.mipmap.btn_listen);
            // If this notice is flagged as playing and the shared player is still running, the
            // animation is restarted and set to reset the icon when playback completes.
            if (classz.isBroadCast) {
                if (mediaPlayer.isPlaying()) {
                    play.setBackgroundResource(R.drawable.animation_yuyin);
                    animationDrawable = (AnimationDrawable) play.getBackground();
                    animationDrawable.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            animationDrawable.stop();
                            play.setBackgroundResource(R.mipmap.btn_listen);
                        }
                    });
                } else {
                    play.setBackgroundResource(R.mipmap.btn_listen);
                }
            } else {
                play.setBackgroundResource(R.mipmap.btn_listen);
            }
            // The length is shown in seconds with a trailing quote mark, for example "12" becomes
            // 12".
            voice_time.setText(classz.voiceLength + "\"");
            play.setOnClickListener(new PlayVoice(classz, play, 0));
            yuyin_relation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void delete(int size) {
        tv_number.setText(size + "");
    }

    /**
     * Handles a click on the voice button. It finds the clip in the local cache or downloads it,
     * then posts the file path to its handler. The handler starts or stops playback on the shared
     * player.
     */
    class PlayVoice implements View.OnClickListener {
        private View view;
        private HomeworkInfo homeworkInfo;
        private ImageView yuyin;
        private int position;

        public PlayVoice(HomeworkInfo homeworkInfo, ImageView yuyin, int position) {
            this.homeworkInfo = homeworkInfo;
            this.yuyin = yuyin;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Playback goes ahead only when checkPermission returns false for the external storage
            // read permission, requested with code 120.
            if (!CommonTools.checkPermission(ClassNoticeDescActivity.this, null, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 120)) {

                // The cache name is the part of the URL between the last "/" and the last ".", for
                // example ".../voice/abc.amr" gives "abc", cached as Global.VOICEPATH + "abc.amr".
                // A URL lacking either character shows the failure toast.
                int i = homeworkInfo.voiceUrl.lastIndexOf("/");
                int i1 = homeworkInfo.voiceUrl.lastIndexOf(".");
                if (i == -1 || i1 == -1) {
                    CommonTools.showToast(ClassNoticeDescActivity.this, getString(R.string.broadcastfail));
                } else {
                    String substring = homeworkInfo.voiceUrl.substring(i + 1, i1);

                    String s = FileUtil.GetFiles(Global.VOICEPATH + substring + ".amr");

                    // A non-empty result from FileUtil.GetFiles is taken as the path of an already
                    // cached file.
                    if (!CommonTools.isEmpty(s)) {

                        // Both the cached case and the download case go through the handler, so
                        // playback always starts in handleMessage.
                        Message msg = handler.obtainMessage();
                        msg.obj = s;
                        handler.sendMessage(msg);

                    } else {
                        if (NetworkUtils.isNetworkAvailable(ClassNoticeDescActivity.this)) {
                            // The download is saved to the same cache path, so the next click on
                            // this clip finds it locally.
                            NetConnectTools.getInstance().loadFile(Global.baseURL + homeworkInfo.voiceUrl, false, Global.VOICEPATH + substring + ".amr", new NetConnectTools.ProgressCallBackListen() {

                                @Override
                                public void onStarted() {

                                }

                                @Override
                                public void onLoading(long total, long current, boolean isDownloading) {

                                }

                                @Override
                                public void onSuccess(File result) {

                                    Message msg = handler.obtainMessage();
                                    msg.obj = result.getAbsolutePath();
                                    handler.sendMessage(msg);

                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                    CommonTools.showToast(ClassNoticeDescActivity.this, getString(R.string.broadcastfail));
                                }

                                @Override
                                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                                }
                            });
                        } else {
                            CommonTools.showToast(ClassNoticeDescActivity.this, getString(R.string.broadcastfail));
                        }
                    }
                }
            }
        }

        /**
         * The no-argument Handler constructor binds to the looper of the thread that creates this
         * PlayVoice.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String localUrl = (String) msg.obj;
                // A null or empty path means there is nothing to play, so the failure toast is
                // shown instead.
                if (null == localUrl || localUrl.equals("")) {
                    CommonTools.showToast(ClassNoticeDescActivity.this, getString(R.string.broadcastfail));
                } else {
                    // Any running animation is stopped and this notice's isBroadCast flag is
                    // cleared before the new animation is attached.
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        yuyin.setBackgroundResource(R.mipmap.btn_listen);
                        homeworkInfo.isBroadCast = false;

                    }
                    // Setting the animation resource first means getBackground returns the
                    // AnimationDrawable that playMusic then starts or stops.
                    yuyin.setBackgroundResource(R.drawable.animation_yuyin);
                    animationDrawable = (AnimationDrawable) yuyin.getBackground();
                    playMusic(localUrl, position, yuyin);
                }
            }
        };

        /**
         * Works as a toggle. A click while playing stops the player and resets the icon. A click
         * while idle resets the player so setDataSource is allowed, prepares the file
         * synchronously and starts it.
         */
        private void playMusic(String name, int position, final ImageView imageView) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                animationDrawable.stop();
                imageView.setBackgroundResource(R.mipmap.btn_listen);
            } else if (!mediaPlayer.isPlaying()) {
                animationDrawable.start();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(name);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // When the clip ends on its own, the animation stops and the listen icon is
                    // restored.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            animationDrawable.stop();
                            imageView.setBackgroundResource(R.mipmap.btn_listen);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops playback without releasing the player, so it can be used again after the activity
     * resumes. Any exception from the player's state is caught and logged.
     */
    public void MediaPause() {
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

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session before stopping the audio.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        MediaPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the player; exceptions here are swallowed so destruction always completes.
            stopMedia();
        } catch (Exception e) {
        }
    }

    /**
     * Once released, the player cannot be used again, which is why this runs only from onDestroy.
     */
    public void stopMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            play.setBackgroundResource(R.mipmap.btn_listen);
        }
    }
}
