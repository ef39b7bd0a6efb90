/*
 * Shows one class-circle post in detail (author, text, images, video or linked article, likes and
 * comments) and lets the viewer comment, like, shield or delete comments, and delete their own
 * post. The post arrives either as a serialized ClassDynamic in the intent or, when opened from
 * the message centre, is fetched by event id. Either way dealDataWithView then wires listeners,
 * initSomeView fills the list header, and getAllComment loads the comment and like lists into the
 * two ArrayLists behind the adapters. Every network callback edits clazzTime's counts and flags in
 * place, and the back paths return those values through setResult. findViewById must run before
 * initView because every later step touches the views it binds.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClassDynamicManager;
import com.daltaria.xiaoxin.model.ClassDynamic;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.model.CommentAll;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.adapter.ClassDynamicCommentAdapter;
import com.daltaria.xiaoxin.service.adapter.EmojiGridViewAdapter;
import com.daltaria.xiaoxin.service.adapter.ZanImageAdapter;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.MsgDelete;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.NewNineGridlayout;
import com.daltaria.xiaoxin.view.NoScrollGridView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.ninegridview.CustomImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 圈子(评论和点赞)详情
 */
public class ClassDynamicDescActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RectImageView image_heard;                        //头像
    private TextView topic_name_title;                        //姓名
    private TextView topic_time_title;                        //时间
    private ZanImageAdapter zanAdapter;                        //点赞头像的适配器
    private MTextView desc_textview;                        //内容
    private RelativeLayout zanzan;                            //点赞布局
    private RelativeLayout topic_ninegridview_layout;        //image的父布局
    private NoScrollGridView zan_gridView;                    //点赞的Gridview
    private NewNineGridlayout nineGrid;                        //自定义的添加图片容器
    private ListView listview;                                //评论或者点赞listView
    private TextView classname;                                //班级名称
    private CustomImageView imageOne;                        //第一个Image
    private ClassDynamicCommentAdapter adapter;
    private ExpressionView emoji_relative;                    //表情的gridView
    private EditText et_content;                            //写评论的Edittext
    private Button btn_send;                                //发送评论
    private RelativeLayout bg_send;                            //发送评论布局
    private View header;
    private LinearLayout bottom, ll_zan, ll_comment, ll_share;
    private RelativeLayout rl_all_delete;                    //圈子已被删除布局
    private TextView zan, comment, share;                    //点赞，评论数
    private ImageButton cricle_face_btn;
    private ImageView zan_img, comment_img;                    //点赞，评论图标
    private TranslateAnimation go_up, go_down;
    private LinearLayout article_ll;                        //文章布局
    private ImageView article_img;                            //文章图标
    private TextView article_title;                            //文章标题
    private ImageView iv_video_pic;                            //视频截图
    private RelativeLayout rl_video;                        //视频布局
    /**
     * True while the action bar (bottom) is the visible strip and the comment input bar (bg_send)
     * is hidden. The ll_comment click sets it false and a touch on the list sets it back to true.
     * Both animation listeners read it to decide which view to hide when an animation ends.
     */
    private boolean isBottomUp = true;
    /**
     * Holds the comment action sheet; each qualifying list-item click replaces it with a new
     * Dialog, and the sheet's button listeners cancel whichever dialog is current.
     */
    private Dialog dialog;

    /**
     * fanceflag is true while the emoji panel is open. Every path that opens or closes the panel
     * also swaps the face button's background, so the two stay in step.
     */
    private boolean add_flag, fanceflag;

    /**
     * Guard for the like request: it is set false when a like is sent and back to true in both
     * onSuccess and onError, so taps made while a request is in flight are ignored.
     */
    private boolean flag = true;
    /**
     * Smiley text codes loaded from a resource array in dealDataWithView; getFaceID pairs each
     * entry by index with a mipmap resource, so s must be loaded before getFaceID is called.
     */
    private String[] s;

    /**
     * Trimmed text of the input field captured at the last send tap, before emoji filtering.
     */
    private String etcomment = "";

    /**
     * Page name passed to the analytics agent's page start and end calls in onResume and onPause.
     */
    private String mPageName = "ClassDynamicDescActivity";
    private SmileyParser smileyParser;                        //表情解析类

    /**
     * Backing list of the comment adapter. Entry i is shown at list row i + 1 because the header
     * view occupies row 0, which is why click handlers subtract one from the position.
     */
    private ArrayList<Comment> arrayListAll = new ArrayList<Comment>();
    /**
     * Backing list of the like-avatar grid; the like toggle adds or removes the viewer's own entry
     * here directly instead of reloading.
     */
    private ArrayList<Comment> arrayListAllZan = new ArrayList<Comment>();

    private CommentAll commentAll;
    /**
     * The post being shown. Its string fields (commentNum, favouriteNum, isFavourite, isPinglun)
     * are treated as the live state: they are updated after each successful request and returned
     * to the caller on exit.
     */
    private ClassDynamic clazzTime;

    int[] imageIds = new int[92];
    private int curPosition = 0;
    /**
     * 120dp converted to pixels in onCreate; used as the target width and height when the single
     * image view loads its URL.
     */
    private int widthHeight = 0;                                //cimageview的宽度

    /**
     * One header map reused by every request in this screen. Each request clears it and puts
     * AccessToken and Uid again before sending.
     */
    private ArrayMap<String, String> map1 = new ArrayMap<String, String>();

    private String comeFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the layout and register with AppManager first, then build the handler, bind views
        // and load data, in that order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classdynamicdesc);

        AppManager.getInstance().addActivity(this);
        widthHeight = CommonTools.dip2px(this, 120);
        // Handler that receives message 0 posted by handlerOneImage and applies the computed size
        // and click target to imageOne, so these view changes run in handleMessage rather than in
        // the image loader's callback.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops the message if the activity is already finishing or gone, so a late image
                // callback does not touch dead views.
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {

                        case 0:
                            // The map carries two keys, exactly as handlerOneImage builds them:
                            // "lp" with the sized layout params and "url" with the relative
                            // picture path.
                            ArrayMap<String, Object> map = (ArrayMap<String, Object>) msg.obj;
                            final ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) map.get("lp");
                            final String picurl = (String) map.get("url");

                            imageOne.setLayoutParams(lp);
                            imageOne.setClickable(true);
                            imageOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The stored path is relative, so Global.baseURL is prefixed; the
                            // request size is the 120dp square in widthHeight.
                            imageOne.setImageUrl(Global.baseURL + picurl, widthHeight, widthHeight);
                            imageOne.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    // The photo viewer gets index 0 and the single path in "pics",
                                    // so it opens on that one picture.
                                    bundle.putInt("ID", 0);
                                    bundle.putString("pics", picurl);
                                    openActivity(ClazzPhotoActivity.class, bundle);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // Views must be bound before initView, because initView may call dealDataWithView at once
        // for intent-supplied data.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        // Views found directly on the activity belong to the fixed bottom area and input bar. The
        // post's own views are found on the inflated header below.
        listview = (ListView) findViewById(R.id.listview);
        bg_send = (RelativeLayout) findViewById(R.id.bg_send);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        rl_all_delete = (RelativeLayout) findViewById(R.id.rl_all_delete);
        zan = (TextView) findViewById(R.id.zan);
        comment = (TextView) findViewById(R.id.comment);
        share = (TextView) findViewById(R.id.share);
        cricle_face_btn = (ImageButton) findViewById(R.id.cricle_face_btn);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        zan_img = (ImageView) findViewById(R.id.zan_img);
        comment_img = (ImageView) findViewById(R.id.comment_img);

        // The header is inflated without a parent and only later added to the list. That is why
        // its child views are found through header.findViewById and not the activity.
        header = getLayoutInflater().inflate(R.layout.layout_classdynamicdesc_header, null);
        rl_video = (RelativeLayout) header.findViewById(R.id.rl_video);
        iv_video_pic = (ImageView) header.findViewById(R.id.iv_video_pic);
        image_heard = (RectImageView) header.findViewById(R.id.image_heard);
        topic_name_title = (TextView) header.findViewById(R.id.topic_name_title);
        topic_time_title = (TextView) header.findViewById(R.id.topic_time_title);
        classname = (TextView) header.findViewById(R.id.classname);
        desc_textview = (MTextView) header.findViewById(R.id.desc_textview);
        // The emoji panel lives in the activity layout, not the header, even though it sits among
        // header lookups.
        emoji_relative = (ExpressionView) findViewById(R.id.emoji_relative);
        nineGrid = (NewNineGridlayout) header.findViewById(R.id.iv_ngrid_layout);
        zanzan = (RelativeLayout) header.findViewById(R.id.zanzan);
        zan_gridView = (NoScrollGridView) header.findViewById(R.id.zan_gridView);

        article_img = (ImageView) header.findViewById(R.id.article_img);
        article_ll = (LinearLayout) header.findViewById(R.id.article_ll);
        topic_ninegridview_layout = ((RelativeLayout) header.findViewById(R.id.topic_ninegridview_layout));
        article_title = (TextView) header.findViewById(R.id.article_title);

    }

    @Override
    protected void initView() {
        // A "comefrom" extra equal to "MsgCenter" means only the event id is known, so the post is
        // fetched from the server. Any other caller, or no extra at all, must supply the full
        // ClassDynamic under "clazzTime". The null check comes first so equals is never called on
        // null.
        if (getIntent().getStringExtra("comefrom") != null && getIntent().getStringExtra("comefrom").equals("MsgCenter")) {
            String eventId = getIntent().getStringExtra("eventsId");
            getClazzTime(eventId);
        } else {
            clazzTime = (ClassDynamic) getIntent().getSerializableExtra("clazzTime");
            // dealDataWithView dereferences clazzTime throughout, so the "clazzTime" extra has to
            // be present on this path.
            dealDataWithView();
        }
    }

    /**
     * POSTs {"eventId": id} with the token and uid headers. On success it reads the
     * "classeventBean" object into clazzTime, derives article fields for article posts, and only
     * then builds the screen. Nothing is shown until the response arrives.
     */
    private void getClazzTime(String eventId) {
        if (NetworkUtils.isNetworkAvailable(ClassDynamicDescActivity.this)) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("AccessToken", token);
            map.put("Uid", uid);
            JSONObject obj = new JSONObject();
            try {
                obj.put("eventId", eventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject json = new JSONObject();
            NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/classes/searcheventsAllInfo", map, null, obj.toString(), new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    showLog(result);
                    Gson gson = new Gson();
                    try {
                        JSONObject json = new JSONObject(result);
                        String clzzTimeString = json.getJSONObject("classeventBean").toString();
                        clazzTime = gson.fromJson(clzzTimeString, ClassDynamic.class);
                        // Article posts (type "2") pack their article data into eventImage as
                        // semicolon-separated fields: 0 url, 1 image, 2 URL-encoded title, 3
                        // description, 5 id. The -1 limit keeps trailing empty fields, so
                        // "u;i;t;d;x;" still gives six parts with an empty id at index 5. Fewer
                        // than six parts throws, which the catch below absorbs.
                        if (!CommonTools.isEmpty(clazzTime.eventImage) && clazzTime.type.equals("2")) {
                            String[] info = clazzTime.eventImage.split(";", -1);
                            clazzTime.articleTitle = URLDecoder.decode(info[2], "UTF-8");
                            clazzTime.articleId = info[5];
                            clazzTime.articleUrl = info[0];
                            clazzTime.articleImg = info[1];
                            clazzTime.articleDesc = info[3];
                        }
                        // An isDelete of "0" shows the "post deleted" layout; dealDataWithView
                        // repeats this check and also hides the list and bars.
                        if (clazzTime.isDelete.equals("0")) {
                            rl_all_delete.setVisibility(View.VISIBLE);
                        } else {
                            rl_all_delete.setVisibility(View.GONE);
                        }
                        // The screen is built only after clazzTime and its article fields are
                        // filled. Any exception above, such as a missing JSON key or a short
                        // eventImage, jumps to the catch and skips this call.
                        dealDataWithView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(ClassDynamicDescActivity.this, R.string.fail_to_request);
                    // On failure the canOpen flag is set back to true and the screen stays
                    // unpopulated.
                    canOpen = true;
                }
            });
        } else {
            CommonTools.showToast(ClassDynamicDescActivity.this, R.string.useless_network);
        }
    }

    /**
     * Builds everything that depends on clazzTime: top bar, list listeners, input-bar animations,
     * emoji and text-field handling, then the header content, and finally either the deleted state
     * or the comment load. It runs once per screen, after clazzTime is set.
     */
    private void dealDataWithView() {
        new TopBarBuilder(findViewById(R.id.top)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top-bar back button returns the same four values with the same result code
                // as onBackPressed, so the calling list can update its counters without reloading.
                Intent data = new Intent();
                data.putExtra("isPinglun", clazzTime.isPinglun);
                data.putExtra("commentNum", clazzTime.commentNum);
                data.putExtra("favouriteNum", clazzTime.favouriteNum);
                data.putExtra("isFavourite", clazzTime.isFavourite);
                setResult(20, data);
                finish();
            }
        }).setTitle("动态详情");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The list position is one past the comment index because of the header. A tap on
                // the header gives index -1, and that IndexOutOfBoundsException is caught below,
                // so the tap does nothing.
                if (!arrayListAll.isEmpty()) {
                    try {
                        final Comment comment = arrayListAll.get(position - 1);
                        // The action sheet opens only for the post owner or the comment author;
                        // anyone else tapping a comment gets nothing.
                        if (clazzTime.userId.equals(uid) || comment.userId.equals(uid)) {
                            View view = LayoutInflater.from(ClassDynamicDescActivity.this).inflate(R.layout.popmenuchange, null);
                            dialog = new Dialog(ClassDynamicDescActivity.this, R.style.chooseDialog);
                            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            final Button btn_pingbi = (Button) view.findViewById(R.id.btn_changephone);
                            // The shield button label follows the comment's shieldType: "0" or
                            // empty offers shielding, and "1" offers unshielding.
                            if (comment.shieldType.equals("0") || comment.shieldType.equals("")) {
                                btn_pingbi.setText("屏蔽");
                            } else if (comment.shieldType.equals("1")) {
                                btn_pingbi.setText("取消屏蔽");
                            }
                            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                            btn_cancel.setText("取消");

                            // The layout's register button is relabelled and reused as the delete
                            // button.
                            Button btn_delete = (Button) view.findViewById(R.id.btn_register);
                            btn_delete.setText("删除评论");

                            btn_pingbi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A post owner tapping shield on their own comment gets a
                                    // toast instead of a request. The visibility rules below
                                    // already hide the button in that case.
                                    if (clazzTime.userId.equals(uid) && comment.userId.equals(uid)) {
                                        CommonTools.showToast(ClassDynamicDescActivity.this, "您不能屏蔽自己的评论");
                                        dialog.cancel();
                                        return;
                                    }
                                    if (comment.shieldType.equals("0") || comment.shieldType.equals("")) {
                                        // Type "1" asks the server to shield and "0" to unshield.
                                        // The button is passed in so PingbiComment can flip its
                                        // label once the request succeeds.
                                        PingbiComment(comment.commentId, clazzTime.eventId, position - 1, "1", btn_pingbi);
                                    } else if (comment.shieldType.equals("1")) {
                                        PingbiComment(comment.commentId, clazzTime.eventId, position - 1, "0", btn_pingbi);
                                    }
                                    dialog.cancel();
                                }
                            });

                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            btn_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The index passed is the position in arrayListAll captured at
                                    // click time; deleteComment removes that entry on success.
                                    deleteComment(comment.commentId, clazzTime.eventId, position - 1);
                                    dialog.cancel();
                                }
                            });
                            // The outer check already requires the viewer to be the post owner or
                            // the comment author, so this condition always holds here and delete
                            // is always shown.
                            if (comment.userId.equals(uid) || clazzTime.userId.equals(uid)) {
                                btn_delete.setVisibility(View.VISIBLE);
                            } else {
                                btn_delete.setVisibility(View.GONE);
                            }
                            // Checked case by case against the outer condition, shielding is
                            // visible only when the viewer owns the post and the comment is
                            // someone else's. Owner-on-own and author-only cases hide it.
                            if (clazzTime.userId.equals(uid) && comment.userId.equals(uid)) {
                                btn_pingbi.setVisibility(View.GONE);
                            } else if (!clazzTime.userId.equals(uid) && comment.userId.equals(uid)) {
                                btn_pingbi.setVisibility(View.GONE);
                            } else {
                                btn_pingbi.setVisibility(View.VISIBLE);
                            }
                            // Docks the sheet to the bottom edge and widens it to the full screen
                            // width.
                            Window window = dialog.getWindow();
                            window.setGravity(Gravity.BOTTOM);
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = CommonTools.getScreenWidth(ClassDynamicDescActivity.this);
                            window.setAttributes(lp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //点击空白区域emoji表情收缩
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the list dismisses input: it hides the keyboard, closes the
                // emoji panel, and if the input bar is showing, animates it down and the action
                // bar up. Returning false lets the list still scroll and handle clicks.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideSoftInput();

                        if (emoji_relative != null) {
                            emoji_relative.setVisibility(View.GONE);
                            fanceflag = false;
                            cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                        }
                        if (isBottomUp == false) {
                            isBottomUp = true;
                            bg_send.startAnimation(go_down);
                            bottom.startAnimation(go_up);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        ll_comment.setOnClickListener(this);
        ll_zan.setOnClickListener(this);

        /**
         * 布局向上移入动画
         */
        go_up = (TranslateAnimation) AnimationUtils.loadAnimation(ClassDynamicDescActivity.this, R.anim.go_up);
        // go_up makes bg_send visible when it starts, whichever view it runs on. When it ends,
        // bg_send is hidden and disabled again if isBottomUp is true, meaning the action bar is
        // the one that should stay.
        go_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                bg_send.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isBottomUp) {
                    bg_send.clearAnimation();
                    bg_send.setVisibility(View.INVISIBLE);
                    bg_send.setEnabled(false);
                }
            }
        });

        /**
         * 布局向下移出动画
         */
        go_down = (TranslateAnimation) AnimationUtils.loadAnimation(ClassDynamicDescActivity.this, R.anim.go_down);
        // One go_down instance is shared by both bars, so its end handler uses isBottomUp to tell
        // them apart. With false, the action bar just went down and is hidden; with true, the
        // input bar is hidden.
        go_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isBottomUp == false) {
                    bottom.clearAnimation();
                    bottom.setVisibility(View.INVISIBLE);
                    bottom.setEnabled(false);
                } else {
                    bg_send.clearAnimation();
                    bg_send.setVisibility(View.INVISIBLE);
                    bg_send.setEnabled(false);
                }
            }
        });
        // Running go_down on bg_send while isBottomUp is still true makes its end handler hide the
        // input bar, so the screen opens with only the action bar showing.
        bg_send.startAnimation(go_down);

        // 160 is the same character limit that the send path and emoji insertion enforce.
        emoji_relative.initEmojiView(ClassDynamicDescActivity.this, et_content, 160);
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The send button is enabled and styled as active only while the field holds
                    // at least one character. Clearing the field after a send disables it again.
                    if (s.toString().length() >= 1) {
                        btn_send.setEnabled(true);
                        btn_send.setBackgroundResource(R.drawable.selector_sendmsg);
                    } else {

                        btn_send.setBackgroundResource(R.drawable.sendmsg_style);
                        btn_send.setEnabled(false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The grid adapter holds arrayListAllZan itself, so in-place edits followed by
        // notifyDataSetChanged are enough to refresh it.
        zanAdapter = new ZanImageAdapter(ClassDynamicDescActivity.this, arrayListAllZan);
        zan_gridView.setAdapter(zanAdapter);
        cricle_face_btn.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        et_content.setOnClickListener(this);
        // When the text field gains focus, the emoji panel closes so the keyboard and the panel
        // never show together.
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                if (b) {
                    fanceflag = false;
                    cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);

                    emoji_relative.setVisibility(View.GONE);
                }
            }
        });
        // A touch on the field while the emoji panel is open closes the panel and explicitly shows
        // the keyboard. Returning false keeps normal cursor placement and focus handling.
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (fanceflag || emoji_relative.getVisibility() != View.GONE) {
                        fanceflag = false;
                        cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                        emoji_relative.setVisibility(View.GONE);
                        CommonTools.showInput(et_content);
                    }
                }
                return false;
            }
        });
        s = ClassDynamicDescActivity.this.getResources().getStringArray(R.array.default_smiley_texts);
        smileyParser = new SmileyParser(ClassDynamicDescActivity.this);
        // initSomeView creates the comment adapter, so it has to run before setAdapter below, and
        // after s and smileyParser are ready because it parses the post text.
        initSomeView();

        // The header is added before the adapter is set, which older ListView implementations
        // require.
        listview.addHeaderView(header);
        listview.setAdapter(adapter);

        // A deleted post hides the list and both bars and skips loading comments altogether.
        if (clazzTime.isDelete.equals("0")) {
            rl_all_delete.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
            bg_send.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
        } else {
            rl_all_delete.setVisibility(View.GONE);
            getAllComment();
        }
    }

    private void getDataByEventId(String eventsId) {

    }

    /**
     * Fills the header and bars from clazzTime: avatar, like and comment state and counts,
     * owner-only delete entry, class and author names, smiley-parsed text and formatted time. It
     * then shows either the article card or the image or video area.
     */
    private void initSomeView() {

        // The adapter shares arrayListAll and also gets the post itself, so later list edits only
        // need notifyDataSetChanged.
        adapter = new ClassDynamicCommentAdapter(ClassDynamicDescActivity.this, arrayListAll, clazzTime);
        if (CommonTools.isEmpty(clazzTime.avatar)) {
            image_heard.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + clazzTime.avatar, image_heard, null, true);
        }
        image_heard.setOnClickListener(this);
        // An isFavourite of "1" marks the viewer's own like with the highlighted icon and orange
        // text; any other value shows the plain state.
        if (clazzTime.isFavourite.equals("1")) {
            zan_img.setImageResource(R.mipmap.hasclass_dynamic_zan);
            zan.setTextColor(getResources().getColor(R.color.account_orange));
        } else {
            zan_img.setImageResource(R.mipmap.class_dynamic_zan);
            zan.setTextColor(getResources().getColor(R.color.dark_blue));
        }
        comment_img.setImageResource(R.mipmap.class_dynamic_comment);
        comment.setTextColor(getResources().getColor(R.color.dark_blue));
        // isPinglun may be empty, so it is checked before the equals call. Only "1" turns the
        // comment icon orange.
        if (!(CommonTools.isEmpty(clazzTime.isPinglun)) && clazzTime.isPinglun.equals("1")) {
            comment_img.setImageResource(R.mipmap.hasclass_dynamic_comment);
            comment.setTextColor(getResources().getColor(R.color.account_orange));
        }
        comment.setText(clazzTime.commentNum);
        zan.setText(clazzTime.favouriteNum);
        // Only the post owner sees ll_share, and its click handler asks to delete the post rather
        // than share it.
        if (clazzTime.userId.equals(uid)) {
            share.setVisibility(View.VISIBLE);
            ll_share.setOnClickListener(this);
        } else {
            share.setVisibility(View.GONE);
            ll_share.setVisibility(View.GONE);
        }
        classname.setText(clazzTime.className);
        topic_name_title.setText(clazzTime.fullName);
        // Smiley codes in the post text are turned into images sized for desc_textview.
        desc_textview.setMText(smileyParser.replace(clazzTime.eventInfo, desc_textview));
        topic_time_title.setText(CommonTools.format(CommonTools.dateToLong(clazzTime.createTime)));
        // Article posts hide the picture area and show a card with title and thumbnail. A missing
        // thumbnail falls back to the app icon.
        if (clazzTime.type.equals("2")) {
            topic_ninegridview_layout.setVisibility(View.GONE);
            article_title.setText(clazzTime.articleTitle);
            if (CommonTools.isEmpty(clazzTime.articleImg)) {
                article_img.setImageResource(R.mipmap.icon);
            } else {
                LoadingImgUtil.loadimg(clazzTime.articleImg, article_img, null, false);
            }
            article_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    // With an empty articleId the card opens as a plain news page built from url,
                    // image, title and description. The id "unknow" only shows an
                    // unsupported-version dialog. Any other id opens the web page by p_id.
                    if (CommonTools.isEmpty(clazzTime.articleId)) {
                        bundle.putString("url", clazzTime.articleUrl);
                        bundle.putString("picurl", clazzTime.articleImg);
                        bundle.putString("title", clazzTime.articleTitle);
                        bundle.putString("newsCode", clazzTime.articleId);
                        bundle.putString("desc", clazzTime.articleDesc);
                        bundle.putBoolean("isShowTrueTitle", true);
                        openActivity(DetailNewsActivity.class, bundle);
                    } else if (clazzTime.articleId.equals("unknow")) {
                        CustomSureDialog.getInstance().createAlertDialog(ClassDynamicDescActivity.this, "当前版本不支持，请下载最新的版本", "知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CustomSureDialog.getInstance().cancelAlertDialog();
                            }
                        });
                    } else {
                        bundle.putString("p_id", clazzTime.articleId);
                        openActivity(WebviewJavaScriptActivityS.class, bundle);
                    }
                }
            });
        } else {
            // Non-article posts hide the article card and go on to choose between the image grid
            // and the video preview.
            article_ll.setVisibility(View.GONE);
            initImageGridUI();
        }
    }

    /**
     * The keyboard is hidden using the focused view's window token. If nothing has focus, the
     * decor view's token is used so the call still has a valid window.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * 获取评论列表
     */
    private void getAllComment() {
        // GETs the post's event URL with the token and uid headers under a loading dialog. The
        // parsed comment and like lists replace the counters and feed both adapters.
        if (NetworkUtils.isNetworkAvailable(ClassDynamicDescActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + clazzTime.eventId;

            if (!map1.isEmpty()) {
                map1.clear();
            }
            map1.put("Uid", uid);
            map1.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, map1, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {

                    commentAll = JsonUtil.getCommentJson(result);
                    if (commentAll != null) {
                        et_content.setText("");
                        // The counters are recomputed from list sizes, overriding whatever the
                        // caller passed in. For example, 3 comments and 2 likes give commentNum
                        // "3" and favouriteNum "2".
                        clazzTime.commentNum = commentAll.commentList.size() + "";
                        clazzTime.favouriteNum = commentAll.zanList.size() + "";

                        if (!CommonTools.isEmpty(clazzTime.isPinglun) && clazzTime.isPinglun.equals("1")) {
                            comment_img.setImageResource(R.mipmap.hasclass_dynamic_comment);
                            comment.setTextColor(getResources().getColor(R.color.account_orange));
                        } else {
                            comment_img.setImageResource(R.mipmap.class_dynamic_comment);
                            comment.setTextColor(getResources().getColor(R.color.dark_blue));
                        }

                        comment.setText(commentAll.commentList.size() + "");
                        zan.setText(commentAll.zanList.size() + "");

                        // Comments are fully replaced, so a reload never shows duplicates.
                        if (arrayListAll.size() != 0) {
                            arrayListAll.clear();
                        }
                        arrayListAll.addAll(commentAll.commentList);
                        // Likes are added onto the existing list, and the like row is made visible
                        // only when that list is not empty.
                        arrayListAllZan.addAll(commentAll.zanList);
                        if (arrayListAllZan.size() > 0) {
                            zanzan.setVisibility(View.VISIBLE);
                        }
                        zanAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                    // The loading dialog closes even when parsing returns null, leaving the header
                    // values from initSomeView in place.
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean arg1) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(ClassDynamicDescActivity.this, R.string.fail_to_request);
                }
            });
        } else {
            CommonTools.showToast(ClassDynamicDescActivity.this, R.string.useless_network);
        }
    }

    /**
     * Builds a map from each smiley text code to its mipmap id by reflection, naming the field "f"
     * plus the 1-based index padded to three digits. For example, i = 0 gives "f001" and i = 11
     * gives "f012". A missing field is logged and skipped, so the map can hold fewer entries than
     * s.
     */
    public ArrayMap<String, Integer> getFaceID() {
        DecimalFormat decimalFormat = new DecimalFormat("000");
        ArrayMap<String, Integer> FaceId = new ArrayMap<String, Integer>(100);
        for (int i = 0; i < s.length; i++) {
            String getid = "f" + decimalFormat.format(i + 1);
            try {
                Field field = R.mipmap.class.getDeclaredField(getid);
                // The fields are static, so the instance argument to getInt is ignored.
                int faceid = field.getInt(this);
                FaceId.put(s[i], faceid);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception ex) {
            }
        }
        return FaceId;
    }


    /**
     * 删除评论
     */
    private void deleteComment(String commentId, String eventId, final int position) {
        // Deletes one comment through requestData with mode 1, the same mode deleteClazzTime uses
        // on the event URL. position is the index into arrayListAll.
        String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + eventId + "/comments/" + commentId;
        if (NetworkUtils.isNetworkAvailable(ClassDynamicDescActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(this, "删除中...").show();
            try {
                if (!map1.isEmpty()) {
                    map1.clear();
                }
                map1.put("AccessToken", token);
                map1.put("Uid", uid);

                NetConnectTools.getInstance().requestData(url, map1, null, 1, new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {

                        // The entry is removed at the index captured when the sheet opened, so the
                        // list must not have been reordered between the tap and the response.
                        arrayListAll.remove(position);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The count drops by one and isPinglun is set to "0", resetting the
                        // comment icon to its plain state.
                        clazzTime.commentNum = Integer.parseInt(clazzTime.commentNum) - 1 + "";
                        clazzTime.isPinglun = "0";
                        comment_img.setImageResource(R.mipmap.class_dynamic_comment);
                        comment.setTextColor(getResources().getColor(R.color.dark_blue));
                        comment.setText(clazzTime.commentNum);

                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                    }
                });
            } catch (Exception e1) {
            }
        } else {
            CommonTools.showToast(ClassDynamicDescActivity.this, R.string.useless_network);
        }
    }

    /**
     * 屏蔽评论和取消屏蔽评论
     */
    private void PingbiComment(String commentId, String eventId, final int position, String type, final TextView textView) {
        // The shield state travels in the URL path (type "1" shields, "0" unshields), and the POST
        // has no body.
        String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + eventId + "/shield/" + commentId + "/comment/" + type;
        if (NetworkUtils.isNetworkAvailable(ClassDynamicDescActivity.this)) {
            try {
                JSONObject obj = new JSONObject();
                if (!map1.isEmpty()) {
                    map1.clear();
                }
                map1.put("AccessToken", token);
                map1.put("Uid", uid);

                NetConnectTools.getInstance().postData(url, map1, null, null, new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {

                        // On success the comment's local shieldType flips from its current value,
                        // and the sheet button's label flips to offer the opposite action.
                        if (arrayListAll.get(position).shieldType.equals("1")) {
                            CommonTools.showToast(ClassDynamicDescActivity.this, "取消屏蔽成功");
                            textView.setText("屏蔽");
                            arrayListAll.get(position).shieldType = "0";
                        } else {
                            CommonTools.showToast(ClassDynamicDescActivity.this, "屏蔽成功");
                            textView.setText("取消屏蔽");
                            arrayListAll.get(position).shieldType = "1";
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        CommonTools.outputError(ex);
                        // The failure toast is chosen from the unchanged local state: currently
                        // shielded means unshielding failed, otherwise shielding failed.
                        if (arrayListAll.get(position).shieldType.equals("1")) {
                            CommonTools.showToast(ClassDynamicDescActivity.this, "取消屏蔽失败");
                        } else {
                            CommonTools.showToast(ClassDynamicDescActivity.this, "屏蔽失败");
                        }
                    }
                });
            } catch (Exception e1) {
            }
        } else {
            CommonTools.showToast(ClassDynamicDescActivity.this, R.string.useless_network);
        }
    }

    /**
     * With no video preview URL, the post's pictures go into the nine-grid at a width of screen
     * minus 75dp. With a video, a preview image is sized from videoSize or, failing that, from the
     * decoded bitmap, within a box bounded by screen minus 165dp and at least 120dp on the short
     * side.
     */
    private void initImageGridUI() {

        if (CommonTools.isEmpty(clazzTime.videoPicUrl)) {

            rl_video.setVisibility(View.GONE);
            iv_video_pic.setImageResource(R.mipmap.falseimg);
            // An empty eventImage or the literal "null" hides the whole picture container.
            // Otherwise every "/psmg/" segment in the paths is replaced with "/pimgs/" before
            // display.
            if (!TextUtils.isEmpty(clazzTime.eventImage) && !(clazzTime.eventImage.equals("null"))) {
                nineGrid.setVisibility(View.VISIBLE);
                nineGrid.showPic(CommonTools.getScreenWidth(ClassDynamicDescActivity.this) - CommonTools.dip2px(ClassDynamicDescActivity.this, 65) - CommonTools.dip2px(ClassDynamicDescActivity.this, 10), clazzTime.eventImage.replaceAll("/psmg/", "/pimgs/"));
            } else {
                topic_ninegridview_layout.setVisibility(View.GONE);

            }
        } else {

            // Long-side cap for the video preview; min is the floor for the short side. Both are
            // final so the loader callback below can use them.
            final int nineGridViewWidth = CommonTools.getScreenWidth(getApplicationContext()) - CommonTools.dip2px(getApplicationContext(), 65) - CommonTools.dip2px(getApplicationContext(), 100);
            final int min = CommonTools.dip2px(getApplicationContext(), 120);
            topic_ninegridview_layout.setVisibility(View.GONE);
            rl_video.setVisibility(View.VISIBLE);
            iv_video_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ClassDynamicDescActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("url", clazzTime.videoUrl);
                    startActivity(intent);
                }
            });

            // videoSize is expected as "width;height". When both parts are present, the size is
            // known up front and the preview loads at the computed size without decoding a bitmap
            // first.
            if (!CommonTools.isEmpty(clazzTime.videoSize)) {

                String[] sizes = clazzTime.videoSize.split(";");
                if (sizes.length == 2 && !CommonTools.isEmpty(sizes[0]) && !CommonTools.isEmpty(sizes[1])) {
                    int width = Integer.parseInt(sizes[0]);
                    int height = Integer.parseInt(sizes[1]);
                    // Landscape: if the width already fits the cap, natural size is kept unless
                    // the height is at or below min, in which case the height becomes min and the
                    // width scales with it. Otherwise the width is capped and the height scales.
                    // For example, 1920x1080 with a 600px cap gives 600x337.
                    if (width > height) {
                        if (width < nineGridViewWidth) {
                            if (height > min) {
                                iv_video_pic.getLayoutParams().width = width;
                                iv_video_pic.getLayoutParams().height = height;
                            } else {
                                // Arithmetic is done in double before the int cast. With min 360,
                                // 400x200 becomes 720x360, keeping the 2:1 ratio.
                                iv_video_pic.getLayoutParams().width = (int) (1.0 * min * width / height);
                                iv_video_pic.getLayoutParams().height = min;
                            }
                        } else {
                            iv_video_pic.getLayoutParams().width = nineGridViewWidth;
                            iv_video_pic.getLayoutParams().height = (int) (1.0 * height * nineGridViewWidth / width);
                        }
                    } else {
                        // Portrait or square uses the mirror rules, with the height capped
                        // instead. For example, 720x1280 with a 600px cap gives 337x600.
                        if (height < nineGridViewWidth) {
                            if (width > min) {
                                iv_video_pic.getLayoutParams().width = width;
                                iv_video_pic.getLayoutParams().height = height;
                            } else {
                                iv_video_pic.getLayoutParams().width = min;
                                iv_video_pic.getLayoutParams().height = (int) (1.0 * min * height / width);
                            }
                        } else {
                            iv_video_pic.getLayoutParams().height = nineGridViewWidth;
                            iv_video_pic.getLayoutParams().width = (int) (1.0 * width * nineGridViewWidth / height);
                        }
                    }
                    LoadingImgUtil.displayLongImageSize(clazzTime.videoPicUrl, iv_video_pic, new ImageSize(iv_video_pic.getLayoutParams().width, iv_video_pic.getLayoutParams().height));
                    // Returning here skips the bitmap fallback below, because the size came from
                    // videoSize.
                    return;
                }
            }

            // Fallback when videoSize is missing or malformed: the preview is decoded to read its
            // real size, then the same cap and floor rules apply.
            LoadingImgUtil.getCacheImageBitmap(clazzTime.videoPicUrl, null, null, new LoadingImgUtil.onLoadingImageListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    if (loadedImage != null) {
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        if (width > height) {
                            if (width < nineGridViewWidth) {
                                if (height > min) {
                                    setImageBitmap(loadedImage);
                                } else {
                                    iv_video_pic.setImageBitmap(loadedImage);
                                    iv_video_pic.getLayoutParams().width = (int) (1.0 * min * width / height);
                                    iv_video_pic.getLayoutParams().height = min;
                                }
                            } else {
                                iv_video_pic.setImageBitmap(loadedImage);
                                iv_video_pic.getLayoutParams().width = nineGridViewWidth;
                                iv_video_pic.getLayoutParams().height = (int) (1.0 * height * nineGridViewWidth / width);
                            }
                        } else {
                            if (height < nineGridViewWidth) {
                                if (width > min) {
                                    setImageBitmap(loadedImage);
                                } else {
                                    iv_video_pic.setImageBitmap(loadedImage);
                                    iv_video_pic.getLayoutParams().width = min;
                                    iv_video_pic.getLayoutParams().height = (int) (1.0 * min * height / width);
                                }
                            } else {
                                iv_video_pic.setImageBitmap(loadedImage);
                                iv_video_pic.getLayoutParams().height = nineGridViewWidth;
                                iv_video_pic.getLayoutParams().width = (int) (1.0 * width * nineGridViewWidth / height);
                            }
                        }
                    } else {
                        // A null bitmap gets the same treatment as a failed load: a placeholder at
                        // full width and 120dp height.
                        showFailImage();
                    }
                }

                @Override
                public void onLoadingFailed() {
                    showFailImage();
                }

                private void showFailImage() {
                    iv_video_pic.setImageResource(R.mipmap.banner_onloading);
                    iv_video_pic.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    iv_video_pic.getLayoutParams().height = CommonTools.dip2px(getApplicationContext(), 120);
                }

                private void setImageBitmap(Bitmap loadedImage) {
                    iv_video_pic.setImageBitmap(loadedImage);
                    iv_video_pic.getLayoutParams().width = loadedImage.getWidth();
                    iv_video_pic.getLayoutParams().height = loadedImage.getHeight();
                }
            });
        }
    }


    /**
     * Loads one picture, scales it so its longer side is at most screen width minus 80dp, and
     * posts the size and path to the handler as message 0. For example, with a 1000px limit, a
     * 2000x1500 image gives 1000x750 in integer math.
     */
    private void handlerOneImage(final String picurl) {
        // The path gets the same "/psmg/" to "/pimgs/" rewrite as the grid, plus the base URL
        // prefix.
        LoadingImgUtil.getCacheImageBitmap(Global.baseURL + picurl.replace("/psmg/", "/pimgs/"), null, null, new LoadingImgUtil.onLoadingImageListener() {
            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                handleBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed() {
                // On failure the local falseimg resource is decoded, so the sizing still has a
                // real bitmap to measure.
                handleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falseimg));
            }

            private void handleBitmap(Bitmap loadedImage) {
                final int totalWidth = CommonTools.getScreenWidth(getApplicationContext()) - CommonTools.dip2px(getApplicationContext(), 80);
                int imageWidth = loadedImage.getWidth();
                int imageHeight = loadedImage.getHeight();
                // Portrait or square images are capped by height and landscape ones by width; an
                // image already within the limit keeps its size.
                if (loadedImage.getWidth() <= loadedImage.getHeight()) {
                    if (imageHeight > totalWidth) {
                        imageHeight = totalWidth;
                        imageWidth = loadedImage.getWidth() * imageHeight / loadedImage.getHeight();
                    }
                } else {
                    if (imageWidth > totalWidth) {
                        imageWidth = totalWidth;
                        imageHeight = loadedImage.getHeight() * imageWidth / loadedImage.getWidth();
                    }
                }
                // imageOne's existing params object is edited here and then applied in the handler
                // through setLayoutParams.
                ViewGroup.LayoutParams layoutparams = imageOne.getLayoutParams();
                layoutparams.height = imageHeight;
                layoutparams.width = imageWidth;
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                map.put("lp", layoutparams);
                map.put("url", picurl);
                msg.obj = map;
                mHandler.sendMessage(msg);
                // The bitmap is only needed for its size, so it is recycled here; the handler
                // loads the picture again by URL into imageOne.
                loadedImage.recycle();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume and pause is paired with the analytics agent's page start and end under
        // mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Handles the face button, the text field, send, like, comment, the owner's delete entry and
     * the avatar.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cricle_face_btn:

                // Opening the emoji panel hides the keyboard and shows the pencil icon. Closing it
                // restores the face icon and toggles the keyboard back.
                if (!fanceflag) {
                    cricle_face_btn.setBackgroundResource(R.mipmap.pencile_up);
                    hideSoftInput();
                    fanceflag = true;
                    emoji_relative.setVisibility(View.VISIBLE);
                } else {
                    cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                    fanceflag = false;
                    emoji_relative.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            // Tapping the field closes the emoji panel so the keyboard can take its place.
            case R.id.et_content:
                fanceflag = false;
                cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                emoji_relative.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                hideSoftInput();
                cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                fanceflag = false;
                emoji_relative.setVisibility(View.GONE);
                // The send check runs in order: empty text, text that is empty after emoji
                // filtering, over 160 characters after filtering, no network. Each failure shows
                // its own toast and sends nothing.
                etcomment = et_content.getText().toString().trim();
                if (!etcomment.equals("")) {
                    String comment = CommonTools.filterEmoji(etcomment).trim();
                    if (comment.length() != 0) {
                        if (comment.length() <= 160) {

                            if (NetworkUtils.isNetworkAvailable(ClassDynamicDescActivity.this)) {
                                DialogManager.getInstance().createLoadingDialog(this, "正在提交中...").show();

                                // POSTs the filtered text with line breaks converted by
                                // replaceEnter, plus an empty eventImage, to the event's comments
                                // URL.
                                String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + clazzTime.eventId + "/comments";
                                try {
                                    if (!map1.isEmpty()) {
                                        map1.clear();
                                    }
                                    map1.put("AccessToken", token);
                                    map1.put("Uid", uid);

                                    JSONObject obj = new JSONObject();
                                    obj.put("eventInfo", CommonTools.replaceEnter(comment));
                                    obj.put("eventImage", "");
                                    NetConnectTools.getInstance().postData(url, map1, null, obj.toString(), new NetConnectTools.CallBackListen() {

                                        @Override
                                        public void onSuccess(String result) {

                                            try {
                                                // Instead of reloading, the new comment is built
                                                // locally from the returned commentID and createTime
                                                // plus the stored avatar and name, then appended.
                                                // commentInfo keeps the filtered text without the
                                                // replaceEnter conversion.
                                                JSONObject json = new JSONObject(result);
                                                Comment comment1 = new Comment();
                                                comment1.avatar = UserPreference.getInstance(ClassDynamicDescActivity.this).getAvatar();
                                                comment1.commentId = json.getString("commentID");
                                                comment1.commentInfo = comment;
                                                comment1.createTime = json.getString("createTime");
                                                comment1.userId = uid;
                                                comment1.userName = UserPreference.getInstance(ClassDynamicDescActivity.this).getUserName();
                                                arrayListAll.add(comment1);
                                                adapter.notifyDataSetChanged();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The comment counter and isPinglun are updated even
                                            // if parsing the response failed above, and the dialog
                                            // is closed either way.
                                            clazzTime.isPinglun = "1";
                                            clazzTime.commentNum = Integer.parseInt(clazzTime.commentNum) + 1 + "";
                                            comment_img.setImageResource(R.mipmap.hasclass_dynamic_comment);
                                            ClassDynamicDescActivity.this.comment.setTextColor(getResources().getColor(R.color.account_orange));
                                            ClassDynamicDescActivity.this.comment.setText(clazzTime.commentNum);
                                            listview.setSelection(adapter.getCount() - 1);
                                            DialogManager.getInstance().cancelDialog();
                                            et_content.setText("");
                                        }

                                        @Override
                                        public void onFinished() {

                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean arg1) {
                                            CommonTools.outputError(ex);
                                            DialogManager.getInstance().cancelDialog();
                                            CommonTools.showToast(ClassDynamicDescActivity.this, "评论失败");
                                        }
                                    });
                                } catch (JSONException e) {
                                    DialogManager.getInstance().cancelDialog();
                                    e.printStackTrace();
                                } catch (Exception e1) {
                                    DialogManager.getInstance().cancelDialog();
                                }
                            } else {
                                CommonTools.showToast(ClassDynamicDescActivity.this, R.string.useless_network);
                            }
                        } else {
                            CommonTools.showToast(ClassDynamicDescActivity.this, "评论字数最多为160个");
                        }
                    } else {
                        CommonTools.showToast(ClassDynamicDescActivity.this, "暂不支持表情发送");
                    }
                } else {
                    CommonTools.showToast(ClassDynamicDescActivity.this, "评论内容为空");
                }
                break;
            case R.id.ll_zan:
                if (NetworkUtils.isNetworkAvailable(ClassDynamicDescActivity.this)) {
                    if (flag == true) {
                        flag = false;
                        // The like toggle calls requestData in mode 0 on the event URL. The server
                        // call is the same for like and unlike; the local isFavourite decides
                        // which way the UI flips.
                        String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + clazzTime.eventId;
                        try {
                            if (!map1.isEmpty()) {
                                map1.clear();
                            }
                            map1.put("AccessToken", token);
                            map1.put("Uid", uid);
                            NetConnectTools.getInstance().requestData(url, map1, null, 0, new NetConnectTools.CallBackListen() {

                                @Override
                                public void onSuccess(String result) {

                                    if (clazzTime.isFavourite.equals("1")) {

                                        clazzTime.isFavourite = "0";

                                        zan_img.setImageResource(R.mipmap.class_dynamic_zan);
                                        zan.setTextColor(getResources().getColor(R.color.dark_blue));
                                        // The decrement is skipped at zero, so favouriteNum never
                                        // goes negative.
                                        if (Integer.parseInt(clazzTime.favouriteNum) > 0) {
                                            clazzTime.favouriteNum = Integer.parseInt(clazzTime.favouriteNum) - 1 + "";
                                        }

                                        // Only the first like entry with the viewer's uid is
                                        // removed; the loop stops there.
                                        for (int i = 0; i < arrayListAllZan.size(); i++) {
                                            Comment zan = arrayListAllZan.get(i);
                                            if (zan.userId.equals(uid)) {
                                                arrayListAllZan.remove(i);
                                                break;
                                            }
                                        }
                                        zanAdapter.notifyDataSetChanged();

                                        // This is a string comparison, so it is true for "0", "1"
                                        // or an empty string but false for "2" or "10". The
                                        // comment adapter is refreshed only around those counts.
                                        if (clazzTime.favouriteNum.compareTo("1") <= 0) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        // Any count that sorts after "0", such as "1" or "12",
                                        // keeps the like row visible, while "0" hides it.
                                        if (clazzTime.favouriteNum.compareTo("0") > 0) {
                                            zanzan.setVisibility(View.VISIBLE);
                                        } else {
                                            zanzan.setVisibility(View.GONE);
                                        }
                                        zan.setText(clazzTime.favouriteNum);
                                    } else {

                                        clazzTime.isFavourite = "1";
                                        zan_img.setImageResource(R.mipmap.hasclass_dynamic_zan);
                                        zan.setTextColor(getResources().getColor(R.color.account_orange));
                                        clazzTime.favouriteNum = Integer.parseInt(clazzTime.favouriteNum) + 1 + "";
                                        // The local like entry carries only the avatar and uid,
                                        // which is all the unlike loop matches on.
                                        Comment comment = new Comment();
                                        comment.avatar = UserPreference.getInstance(ClassDynamicDescActivity.this).getAvatar();
                                        comment.userId = uid;
                                        arrayListAllZan.add(comment);
                                        zanAdapter.notifyDataSetChanged();
                                        if (clazzTime.favouriteNum.compareTo("1") <= 0) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        zanzan.setVisibility(View.VISIBLE);
                                        zan.setText(clazzTime.favouriteNum);
                                    }
                                    // flag is reset only here and in onError. A failure before the
                                    // request is sent leaves flag false, and later like taps are
                                    // then ignored.
                                    flag = true;
                                }

                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onError(Throwable ex, boolean arg1) {
                                    flag = true;
                                    CommonTools.showToast(ClassDynamicDescActivity.this, "点赞失败");
                                }
                            });
                        } catch (Exception e1) {
                        }
                    }
                } else {
                    CommonTools.showToast(ClassDynamicDescActivity.this, R.string.useless_network);
                }
                break;
            // Sets isBottomUp to false before starting the animations, so both end handlers know
            // the input bar is meant to stay up.
            case R.id.ll_comment:
                isBottomUp = false;
                bottom.startAnimation(go_down);
                bg_send.startAnimation(go_up);
                break;
            case R.id.ll_share:

                // Asks for confirmation; only the second button goes on to delete the post.
                CustomAlertDialog.getInstance().createAlertDialog(ClassDynamicDescActivity.this, "你确定要删除吗？", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                        deleteClazzTime();
                    }
                }).show();
                break;
            case R.id.image_heard:

                // Tapping another user's avatar opens their profile if they are a friend, or the
                // add-friend screen if not. Tapping one's own avatar only shows a toast.
                if (!clazzTime.userId.equals(uid)) {
                    boolean isfriend = FriendshipInfo.getInstance().isFriend(clazzTime.userId);
                    if (isfriend) {
                        Intent intent2 = new Intent(ClassDynamicDescActivity.this, ProfileActivity.class);
                        intent2.putExtra("identify", clazzTime.userId);
                        startActivity(intent2);
                    } else {
                        Intent person = new Intent(ClassDynamicDescActivity.this, AddFriendActivity.class);
                        person.putExtra("id", clazzTime.userId);
                        startActivity(person);
                    }
                } else {
                    CommonTools.showToast(ClassDynamicDescActivity.this, "亲，这是您自己哦");
                }
                break;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Both memory callbacks also request a garbage collection, swallowing any exception.
        super.onTrimMemory(level);
        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the whole post. On success it also removes the post from ClassDynamicManager's local
     * store for this uid, returns isDelete "true" with result code 20, and closes the screen.
     */
    public void deleteClazzTime() {
        String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + clazzTime.eventId;
        if (NetworkUtils.isNetworkAvailable(ClassDynamicDescActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(this, "正在删除中...").show();
            try {
                if (!map1.isEmpty()) {
                    map1.clear();
                }

                map1.put("AccessToken", token);
                map1.put("Uid", uid);
                NetConnectTools.getInstance().requestData(url, map1, null, 1, new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {

                        DialogManager.getInstance().cancelDialog();
                        ClassDynamicManager.getInstance(ClassDynamicDescActivity.this).deleteClassDynamic(clazzTime.eventId, uid);
                        Intent intent = new Intent();
                        intent.putExtra("isDelete", "true");
                        setResult(20, intent);
                        finish();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        DialogManager.getInstance().cancelDialog();
                        // A server error body containing "apis.class.invalideventid" gets a toast
                        // telling the user to clear storage. Any other failure gets a generic
                        // retry toast.
                        if (ex instanceof HttpException) {
                            HttpException exception = (HttpException) ex;
                            String result = exception.getResult();
                            if (result != null) {
                                if (result.contains("apis.class.invalideventid")) {
                                    CommonTools.showToast(getApplicationContext(), "该动态已经被删除，请到设置里面清除存储空间");
                                    return;
                                }
                            }
                        }
                        CommonTools.showToast(ClassDynamicDescActivity.this, "删除失败，请重试");
                    }
                });
            } catch (Exception e1) {
            }
        } else {
            CommonTools.showToast(ClassDynamicDescActivity.this, R.string.useless_network);
        }
    }

    /**
     * Item clicks from the emoji grid edit the input field; clicks from any other adapter are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof EmojiGridViewAdapter) {
            EmojiGridViewAdapter adapter1 = (EmojiGridViewAdapter) adapter;
            // The last cell of the emoji grid is the delete key and removes text through MsgDelete
            // instead of inserting.
            if (adapter1.getCount() - 1 == position) {
                //删除按键
                MsgDelete.getInstance(this).delete(et_content, true);
            } else {
                final String name = adapter1.getItem(position);

                //控制最多字数
                if (et_content.getText().toString().length() + name.length() <= 160) {

                    int index = et_content.getSelectionStart();//获取光标所在位置
                    StringBuilder sb = new StringBuilder(et_content.getText().toString());
                    sb.insert(index, name);
                    // The whole text is set again with the code inserted at the old cursor, and
                    // the cursor is then placed just after the insertion.
                    et_content.setText(sb.toString());
                    et_content.setSelection(index + name.length());

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // clazzTime is still null if the user leaves before the message-centre fetch returns. In
        // that case result code 20 is sent with no extras.
        if (clazzTime != null) {
            data.putExtra("isPinglun", clazzTime.isPinglun);
            data.putExtra("commentNum", clazzTime.commentNum);
            data.putExtra("favouriteNum", clazzTime.favouriteNum);
            data.putExtra("isFavourite", clazzTime.isFavourite);
        }
        setResult(20, data);
        finish();
    }
}
