/*
 * Lets the user compose a class event and post it to one chosen class through an HTTP API: text
 * with inline emoji plus up to eight photos, one video with a cover frame, or a shared article.
 * Publishing runs as a chain of asynchronous steps. Photos go through
 * NetConnectTools.upLoadPicture. A video goes through the COS client as create directory, upload
 * video, create directory, upload cover, with each listener starting the next step and mHandler
 * carrying upload results back. Every successful branch ends in publish, which builds the JSON
 * body from fields filled earlier (cid, videoUrl, imgUrl, videopath, the article extras). Picked
 * images live in static Bimp lists and in ImagePreference, so the back key, the top-bar back
 * button and a successful publish all clear them through doSomeThingBeforeFinish.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.adapter.EmojiGridViewAdapter;
import com.daltaria.xiaoxin.util.Bimp;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.MsgDelete;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetConnectTools.CallBackListen;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.daltaria.xiaoxin.view.ResizeLayout;
import com.daltaria.xiaoxin.view.ResizeLayout.OnResizeListener;
import com.daltaria.xiaoxin.view.xxdialog.DialogViewHolder;
import com.daltaria.xiaoxin.view.xxdialog.XXDialog;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.CreateDirRequest;
import com.tencent.cos.model.CreateDirResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.CommonUtils;
import me.iwf.photopicker.utils.ImagePreference;
import me.iwf.photopicker.widget.MultiPickResultView;
import me.iwf.photopicker.widget.PhotoAdapter.ClickTakeVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishClassDynamicActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        ClickTakeVideoListener {
    /**
     * Request code for ChooseVideoActivity; its result is read in onActivityResult only when the
     * result code is 12.
     */
    public static final int CHOOSEVIDEO = 15;
    /**
     * Request code whose result decodes the file at path, rotates it and adds it to Bimp.drr.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * BIGGER and SMALLER are the resize directions that OnResize sends to mHandler in arg1 of
     * message 2.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    /**
     * Request code for VideoPreviewActivity, whose RESULT_DELETE answer removes the chosen video.
     */
    private static final int VIDEOPREVIEW = 87;
    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd so both calls report the same
     * page.
     */
    private final String mPageName = "PublishClassDynamicActivity";
    /**
     * OPEN_ALBUM serves two purposes: it is the permission request code for the photo picker and
     * the request code for the class picker result (result code 40). OPEN_VIDEO is the permission
     * request code for the video chooser.
     */
    private final int OPEN_CAMERA = 0x14;
    private final int OPEN_ALBUM = 0x1E;
    private final int OPEN_VIDEO = 0x28;
    private EditText et_content;
    private RelativeLayout rl_video_pic;
    private RelativeLayout selectgrade;

    private GridAdapter adapter;

    private LinearLayout fancelayout;
    private ExpressionView emoji_relative;
    /**
     * Id of the class the event is posted to; verify refuses to publish while it is empty, and it
     * is filled either by the single-class shortcut in initView or by the class picker.
     */
    private String cid = "";
    private int k = 0;
    /**
     * Smiley texts from resources; getFaceID pairs entry i with the mipmap resource named f
     * followed by i + 1 in three digits.
     */
    private String[] sarray = new String[]{};
    private ResizeLayout resizeLayout;
    private ImageView fancebtn;
    /**
     * True while the emoji panel is shown in place of the soft keyboard; the ll_fan button and the
     * touch listener on et_content flip it.
     */
    private boolean flagfance = false;
    private XXDialog xxDialog;
    private ImageView videoViewShow;
    /**
     * Shared COS helper; the file id and source path are set on it right before each request is
     * built, so the setter calls and request building must stay in that order.
     */
    BizServer bizServer;

    /**
     * Collects the returned photo URLs, each followed by ";"; recreated on every press of the
     * publish button so URLs from an earlier attempt are not carried over.
     */
    private StringBuffer stringBuffer;
    /**
     * Position of the chosen class in list, -1 when none; passed to the class picker and written
     * back from its result.
     */
    private int index = -1;

    private TextView classname;

    private ImageView fance_layout_line;

    private MultiPickResultView resultView;
    private IUploadListenerHandler iUploadListenerHandler;

    private String articleUrl = "";
    private String articleImg = "";
    private String articleTitle = "";
    private String articleId = "";

    private String type_ = "";
    private String desc = "";
    /**
     * Classes offered in the picker; replaced in initView by the filtered, de-duplicated list.
     */
    private ArrayList<Clazz> list = new ArrayList<Clazz>(30);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_publicclassdynamic);
        // COS folders are per user: videos under /uid/video, cover frames under /uid/image.
        videoDir = "/" + uid + "/video";
        pictureDir = "/" + uid + "/image";
        // Main-thread dispatcher for the screen: message 2 adjusts the emoji bar after a resize, 5
        // carries the uploaded video URL, 6 the uploaded cover URL. Messages arriving after the
        // activity finishes are dropped.
        mHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                switch (msg.what) {
                    // BIGGER means the layout grew (keyboard gone). The emoji bar stays visible
                    // only if the emoji panel itself is shown (visibility value 0 is
                    // View.VISIBLE); a shrink always shows the bar and hides the divider.
                    case 2:
                        if (msg.arg1 == BIGGER) {
                            if (emoji_relative.getVisibility() == 0) {
                                fancelayout.setVisibility(View.VISIBLE);
                            } else {
                                fancelayout.setVisibility(View.GONE);
                                fance_layout_line.setVisibility(View.GONE);
                            }
                        } else {
                            fancelayout.setVisibility(View.VISIBLE);
                            fance_layout_line.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        // An empty string here is how IUploadListenerHandler signals a failed or
                        // URL-less video upload; on success the video URL is kept and the cover
                        // upload starts with the directory step flagged 1.
                        String cosresult = (String) msg.obj;
                        if (CommonTools.isEmpty(cosresult)) {
                            showToast("上传失败");
                            DialogManager.getInstance().cancelDialog();
                        }
                        else {
                            videoUrl = cosresult;
                            createDir(pictureDir, 1);
                        }
                        break;
                    case 6:
                        // Last link of the video chain: with the cover URL stored, publish sends
                        // both URLs; on failure both are reset so a retry does not send a
                        // half-finished pair.
                        String imgBackUrl = (String) msg.obj;
                        if (CommonTools.isEmpty(imgBackUrl)) {
                            showToast("上传失败");
                            videoUrl = "";
                            imgUrl = "";
                            DialogManager.getInstance().cancelDialog();
                        }
                        else {
                            imgUrl = imgBackUrl;
                            publish("", "");
                        }
                        break;
                }
            }
        };

        bizServer = BizServer.getInstance(getApplicationContext());
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        // The back arrow goes through doSomeThingBeforeFinish so shared image state is cleared;
        // the right-hand button starts publishing.
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doSomeThingBeforeFinish();
            }
        }).setTitle("发布动态").setRightText("发布").setRightButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (verify()) {
                    stringBuffer = new StringBuffer();
                    k = 0;
                    DialogManager.getInstance().createLoadingDialog(PublishClassDynamicActivity.this, "正在发布中...").show();
                    // The stored "uploadDir" list decides the route: empty means text, video or
                    // article; non-empty means the photos are uploaded first and their URLs passed
                    // to publish.
                    ArrayList<String> uploadDir = ImagePreference.getInstance(getApplicationContext())
                            .getImagesList("uploadDir");
                    if (uploadDir.size() == 0) {
                        if (NetworkUtils.isNetworkAvailable(PublishClassDynamicActivity.this)) {
                            // type_ is set only for article shares, which need no upload. A video
                            // is uploaded only when both the video path and its saved cover frame
                            // exist; otherwise a text-only event is posted.
                            if (CommonTools.isEmpty(type_)) {
                                //上传视频
                                if (!CommonTools.isEmpty(videopath) && !CommonTools.isEmpty(picTempPath)) {
                                    createDir(videoDir, 0);
                                }
                                else
                                    publish("", "");
                            } else
                                publish("", type_);
                        } else {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishClassDynamicActivity.this, R.string.useless_network);
                        }
                    } else {
                        //上传图片
                        if (NetworkUtils.isNetworkAvailable(PublishClassDynamicActivity.this)) {
                            upload(uploadDir);
                        } else {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(PublishClassDynamicActivity.this, R.string.useless_network);
                        }
                    }
                }
            }
        });
        // Restores the previously stored "drr" image selection into the picker view, and registers
        // this activity so the picker's add cell calls ClickAdd.
        resultView = (MultiPickResultView) findViewById(R.id.recyclerView);
        resultView.init(8, this, 1, ImagePreference.getInstance(getApplicationContext())
                .getImagesList("drr"));
        resultView.getPhotoAdapter().setClickTakeVideoListener(this);
        videoViewShow = (ImageView) findViewById(R.id.videoViewShow);
        rl_video_pic = (RelativeLayout) findViewById(R.id.rl_video_pic);
        play_icon = (ImageView) findViewById(R.id.play_icon);
        classname = (TextView) findViewById(R.id.classname);
        // 就8张图片有这句话
        eightimg = (TextView) findViewById(R.id.eightimg);

        // Views declared in the field block near the end of the class (article card, hint text,
        // play icon) are bound here as well.
        article_title = (TextView) findViewById(R.id.article_title);

        et_content = (EditText) findViewById(R.id.et_content);
        emoji_relative = (ExpressionView) findViewById(R.id.emoji_relative);
        resizeLayout = (ResizeLayout) findViewById(R.id.publishd_homework_linearLayout);
        fancebtn = (ImageView) findViewById(R.id.fance_imange_btn);
        fancelayout = (LinearLayout) findViewById(R.id.fance_imange_layout);
        fance_layout_line = (ImageView) findViewById(R.id.fance_layout_line);

        article_img = (ImageView) findViewById(R.id.article_img);
        ll_fan = (LinearLayout) findViewById(R.id.ll_fan);
        article_ll = (LinearLayout) findViewById(R.id.article_ll);
        selectgrade = (RelativeLayout) findViewById(R.id.selectgrade);
    }

    @Override
    protected void initView() {
        try {
            // Optional extras for sharing an article; missing extras stay null, and any exception
            // while reading them is absorbed so the screen still opens as a normal post.
            Intent intent = getIntent();

            articleId = intent.getStringExtra("articleId");
            articleTitle = intent.getStringExtra("articleTitle");
            articleImg = intent.getStringExtra("articleImg");
            articleUrl = intent.getStringExtra("articleUrl");
            desc = intent.getStringExtra("desc");
            if (!CommonTools.isEmpty(intent.getStringExtra("type"))) {
                type_ = intent.getStringExtra("type");
            }
        } catch (Exception e) {
        }

        // A height drop means the keyboard or panel took space. The change is posted as message 2
        // rather than applied here, so the visibility changes run after the resize callback
        // returns.
        resizeLayout.setOnResizeListener(new OnResizeListener() {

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

        // Tapping empty layout space dismisses the keyboard.
        resizeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                hideSoftInput(v.getWindowToken());
            }
        });

        sarray = getResources().getStringArray(R.array.default_smiley_texts);
        et_content.setOnClickListener(this);
        // EmojiFilter runs first, then the text is capped at 500 characters; onItemClick applies
        // the same 500 limit to emoji inserted from the panel.
        et_content.setFilters(new InputFilter[]{new EmojiFilter(this), new LengthFilter(500)});
        // On the first touch while the emoji panel is open, the panel is closed and the keyboard
        // shown. Returning false lets the EditText still handle the touch for focus and cursor
        // placement.
        et_content.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (emoji_relative.getVisibility() != View.GONE || fance_layout_line.getVisibility() != View.GONE || flagfance)) {
                    flagfance = false;
                    fancebtn.setBackgroundResource(R.mipmap.fance_backfround);
                    emoji_relative.setVisibility(View.GONE);
                    fance_layout_line.setVisibility(View.GONE);
                    CommonTools.showInput(et_content);
                }
                return false;
            }
        });

        emoji_relative.initEmojiView(this, et_content, 500);
        // Either article extra switches the screen to article mode: the card replaces the photo
        // picker, and the image comes from a built-in file-type icon when getFileImgResource
        // returns a positive id, otherwise it is loaded from the given URL.
        if (!CommonTools.isEmpty(articleUrl) || !CommonTools.isEmpty(articleId)) {
            article_ll.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            eightimg.setVisibility(View.GONE);
            if (TextUtils.isEmpty(articleImg))
                article_img.setImageResource(R.mipmap.icon);
            else {
                int resId = CommonTools.getFileImgResource(articleImg);
                if (resId > 0)
                    article_img.setImageResource(resId);
                else {
                    LoadingImgUtil.loadimg(articleImg, article_img, null, false);
                }
            }
            article_title.setText(articleTitle);
        } else {
            adapter = new GridAdapter(this);

        }
        selectgrade.setOnClickListener(this);
        ll_fan.setOnClickListener(this);
        videoViewShow.setOnClickListener(this);
        play_icon.setOnClickListener(this);

        // Entries without a classId or subjectId are dropped. The loop runs backwards so removing
        // index i does not shift entries that are still to be visited.
        list = ClazzListManager.getInstance(this).getAllClassWithoutParent(uid);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (CommonTools.isEmpty(list.get(i).classId) || CommonTools.isEmpty(list.get(i).subjectId)) {
                list.remove(i);
            }
        }

        // Keeps the first entry for each classId. For each i, later duplicates are removed
        // scanning from the end. Example: ids A,B,A,C,B; i=0 removes the A at index 2, giving
        // A,B,C,B; i=1 removes the last B, leaving A,B,C.
        for (int i = 0; i < list.size(); i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(i).classId.equals(list.get(j).classId)) {
                    list.remove(j);
                }
            }
        }
        // With exactly one usable class it is selected automatically, so verify passes without
        // opening the picker.
        if (list.size() == 1) {
            cid = list.get(0).classId;
            classname.setText(list.get(0).className);
            index = 0;
        }
    }

    /**
     * Returns true only when a class is chosen and the trimmed text is non-empty, and shows a
     * toast for the first check that fails.
     */
    public boolean verify() {
        boolean isFlag = false;

        if (TextUtils.isEmpty(cid)) {

            CommonTools.showToast(PublishClassDynamicActivity.this, "请先选择班级");
        } else if ("".equals(et_content.getText().toString().trim()) || et_content.getText().toString().trim() == null) {
            CommonTools.showToast(PublishClassDynamicActivity.this, R.string.not_null);
        } else {
            isFlag = true;
        }
        return isFlag;
    }

    /**
     * Sends all stored photos in one upLoadPicture call, with the Uid and AccessToken headers read
     * from UserPreference. The shared header map is cleared first so headers from an earlier
     * request do not remain.
     */
    private void upload(ArrayList<String> list) {
        if (!header.isEmpty()) {
            header.clear();
        }
        header.put("Uid", UserPreference.getInstance(getApplicationContext()).getUid());
        header.put("AccessToken", UserPreference.getInstance(getApplicationContext()).getToken());

        try {
            NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, list, new CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    // Each success appends one full-size URL and ";". Publishing happens only when
                    // the number of collected URLs equals the stored image count. Example: two
                    // images give "u1;u2;", which split turns into 2 pieces because trailing empty
                    // strings are dropped, matching 2.
                    String url = JsonUtil.getFileUrlBig(result);
                    stringBuffer.append(url).append(";");

                    // 得到了原长度，当原长度等于已经上传的之和时

                    if (stringBuffer.toString().split(";").length == ImagePreference
                            .getInstance(getApplicationContext()).getImagesList("uploadDir").size()) {
                        publish(stringBuffer.toString(), "");
                    } else {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PublishClassDynamicActivity.this, "发布失败");
                    }
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(PublishClassDynamicActivity.this, "发布失败");
                }
            });
        } catch (Exception e) {
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * url is the ";"-joined photo URL list, or empty. A non-empty type selects the article format,
     * otherwise a normal post with optional video fields is built.
     */
    protected void publish(String url, String type) {
        // verify already rejected blank text, so this check catches text that becomes empty once
        // emoji are filtered out, with no pictures in Bimp.drr; the post is refused instead of
        // sending an empty event.
        String content = CommonTools.filterEmoji(et_content.getText().toString().trim()).trim();
        if (Bimp.drr != null && content.length() == 0 && Bimp.drr.size() <= 0) {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(PublishClassDynamicActivity.this, "暂不支持表情提交");

        } else {

            try {
                // 发布班级动态
                String reqUrl = Global.UrlApi + "api/v2/classes/" + cid + "/events";
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);

                JSONObject obj = new JSONObject();
                obj.put("eventInfo", CommonTools.replaceEnter(content));

                obj.put("platform", "android");
                // Normal post: type "1" with eventImage, videoUrl and videoPicUrl. For photo or
                // text posts the video fields keep their current values, which are empty unless a
                // video upload set them.
                if (CommonTools.isEmpty(type)) {
                    obj.put("eventImage", url);
                    obj.put("type", "1");
                    obj.put("videoUrl", videoUrl);
                    obj.put("videoPicUrl", imgUrl);
                    if (!CommonTools.isEmpty(videopath))
                        setVideoSize(obj);

                } else {
                    // Article share: eventImage carries six ";"-separated fields (URL, image,
                    // title, description, type, id). Title and description are URL-encoded as
                    // UTF-8, so a ";" inside them becomes %3B and cannot break the field split.
                    StringBuilder sb = new StringBuilder(1000);
                    try {
                        sb.append(articleUrl).append(";").append(articleImg).append(";")
                                .append(URLEncoder.encode(articleTitle, "UTF-8")).append(";")
                                .append(URLEncoder.encode(desc, "UTF-8")).append(";").append(type_).append(";")
                                .append(articleId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    obj.put("eventImage", sb.toString());
                    obj.put("type", "2");

                }
                NetConnectTools.getInstance().postData(reqUrl, header, null, obj.toString(), new CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        Bimp.uploadDir.clear();
                        Bimp.drr.clear();
                        Bimp.max = 0;
                        CommonTools.showToast(PublishClassDynamicActivity.this, "发布成功");
                        Intent intent = new Intent("com.GetClassDynamic");

                        sendBroadcast(intent);
                        setResult(200);
                        doSomeThingBeforeFinish();

                    }

                    @Override
                    public void onFinished() {
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PublishClassDynamicActivity.this, "发布失败");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes videoSize as "first;second" from the video's metadata, with "720;1280" left in place
     * when width or height is missing.
     */
    private void setVideoSize(JSONObject obj) throws JSONException {
        ArrayMap<String, String> videoInfo = CommonTools.getVideoInfo(videopath);
        String widthStr = videoInfo.get("width");
        String heightStr = videoInfo.get("height");
        String rotationStr = videoInfo.get("rotation");
        showLog("width = " + widthStr + "\theight = " + heightStr + "\tratation = " + rotationStr);

        obj.put("videoSize", "720;1280");
        // Without rotation metadata the smaller side always comes first. Example: width 1920 and
        // height 1080 give "1080;1920".
        if (rotationStr == null) {
            if (widthStr != null && heightStr != null) {
                int width = Integer.parseInt(widthStr);
                int height = Integer.parseInt(heightStr);
                if (width > height) {
                    obj.put("videoSize", height + ";" + width);
                }
                else {
                    obj.put("videoSize", width + ";" + height);
                }
            }
        }
        else {
            // With rotation the pair is the size as displayed. Example: 1080 by 1920 with rotation
            // 90 gives "1920;1080", and 1920 by 1080 with rotation 90 gives "1080;1920"; rotation
            // 0 or 180 keeps width first.
            int rotation = Integer.parseInt(rotationStr);
            if (widthStr != null && heightStr != null) {
                int width = Integer.parseInt(widthStr);
                int height = Integer.parseInt(heightStr);
                if (width < height) {
                    if (rotation == 90 || rotation == 270) {
                        obj.put("videoSize", height + ";" + width);
                    } else {
                        obj.put("videoSize", width + ";" + height);
                    }
                }

                else{
                    if(rotation == 0 || rotation == 180){
                        obj.put("videoSize", width+";"+height);
                    }

                    else{
                        obj.put("videoSize", height+";"+width);
                    }
                }

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the class picker with the current list and selection; its answer returns
            // through onActivityResult under OPEN_ALBUM with result code 40.
            case R.id.selectgrade:// 选择班级
                Intent intent = new Intent(this, ClassDynamicSelectClassActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("clazzs", list);
                startActivityForResult(intent, OPEN_ALBUM);
                break;

            // Clicking the text field while the emoji panel is open switches the bar back to the
            // pencil-free state and hides the panel.
            case R.id.et_content:
                emoji_relative.setVisibility(View.GONE);
                fance_layout_line.setVisibility(View.GONE);
                fancebtn.setBackgroundResource(R.mipmap.fance_backfround);
                break;


            // Both the thumbnail and the play icon open the preview; if the user deletes the video
            // there, VIDEOPREVIEW resets the video state.
            case R.id.videoViewShow:
            case R.id.play_icon:
                Intent tointent = new Intent();
                tointent.setClass(PublishClassDynamicActivity.this, VideoPreviewActivity.class);
                tointent.putExtra("path", videopath);
                tointent.putExtra("from", "publish");
                startActivityForResult(tointent, VIDEOPREVIEW);
                break;

            // Toggles between emoji panel and keyboard. Opening the panel hides the keyboard
            // first; closing it toggles the keyboard back on. flagfance records which one is
            // showing.
            case R.id.ll_fan:
                if (!flagfance) {
                    //隐藏键盘
                    flagfance = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    fancebtn.setBackgroundResource(R.mipmap.pencile_up);
                    emoji_relative.setVisibility(View.VISIBLE);
                    fance_layout_line.setVisibility(View.VISIBLE);
                } else {
                    //打开输入
                    flagfance = false;
                    InputMethodManager imms = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imms.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    emoji_relative.setVisibility(View.GONE);
                    fance_layout_line.setVisibility(View.GONE);

                    fancebtn.setBackgroundResource(R.mipmap.fance_backfround);
                }
                break;
        }
    }

    /**
     * 显示提示对话框
     */
    public void showUpdateDialog(Context context, String msg) {

        try {
            // Single-button alert whose button only dismisses it; used to tell the user storage
            // permission is needed.
            CustomSureDialog.getInstance().createAlertDialog(context, msg, "知道了", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomSureDialog.getInstance().cancelAlertDialog();
                }
            }).show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Continues the picker or video chooser once permission is granted. A denial shows the alert
     * unless one is already open, so repeated denials do not stack dialogs. An empty grantResults
     * array causes an index error that the outer catch absorbs, so nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case OPEN_ALBUM:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被用户同意
                        ImagePreference instance = ImagePreference.getInstance(this);
                        // The picker is seeded with the stored "drr" list and the stored photo
                        // count, so earlier choices stay selected.
                        PhotoPickUtils.startPickWithCount(this, instance.getImagesList("drr"),
                                instance.getPhotoCount());
                    } else {
                        // 权限被用户拒绝
                        if (!CustomSureDialog.getInstance().isAlertDialog())
                            showUpdateDialog(this, getString(R.string.open_external_storage));
                    }
                    break;
                case OPEN_VIDEO:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        chooseVideo();
                    } else {
                        if (!CustomSureDialog.getInstance().isAlertDialog())
                            showUpdateDialog(this, getString(R.string.open_external_storage));
                    }
                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception exp) {
        }
    }

    /**
     * Builds a map from each smiley text to its mipmap id by reflection. Example: the third entry
     * looks up the field f003. A missing field only skips that entry, so the map can hold fewer
     * entries than sarray.
     */
    public ArrayMap<String, Integer> getFaceID() {
        DecimalFormat fomat = new DecimalFormat("000");
        ArrayMap<String, Integer> map = new ArrayMap<String, Integer>(100);
        for (int i = 0; i < sarray.length; i++) {
            String getid = "f" + fomat.format(i + 1);

            try {
                Class type = R.mipmap.class;
                Field field = type.getDeclaredField(getid);
                int faceid = field.getInt(this);
                map.put(sarray[i], faceid);

            } catch (IllegalArgumentException | SecurityException | NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception exp) {

            }
        }

        return map;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击相应区域，是否隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only emoji grids are handled. Their last cell deletes through MsgDelete; any other cell
        // inserts its text at the cursor when the total stays within 500. Example: 498 characters
        // plus a 3-character emoji is 501, so nothing is inserted.
        Adapter itemAdapter = parent.getAdapter();
        if (itemAdapter instanceof EmojiGridViewAdapter) {
            EmojiGridViewAdapter adapter = (EmojiGridViewAdapter) itemAdapter;
            int count = adapter.getCount();
            if (count - 1 == position) {
                // 执行删除文字的操作
                MsgDelete.getInstance(this).delete(et_content, true);
            } else {
                String name = adapter.getItem(position);
                // 如果输入的自负超过500 个则不能再输入
                if (et_content.getText().toString().length() + name.length() <= 500) {
                    // This local index is the cursor position, not the selected-class field of the
                    // same name. The cursor is moved past the inserted text because setText resets
                    // the selection.
                    int index = et_content.getSelectionStart();
                    StringBuilder sb = new StringBuilder(et_content.getText().toString());
                    sb.insert(index, name);
                    et_content.setText(sb.toString());
                    et_content.setSelection(index + name.length());
                }
            }

        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result goes to the picker view first, so its own request codes are handled before
        // the cases below.
        resultView.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // At most 8 images are allowed. The first decode reads only the bounds. The second
                // decode uses a sample size worked out from those bounds, so a large photo never
                // has to be decoded at full size.
                if (Bimp.drr.size() < 8 && resultCode == RESULT_OK) {
                    if (path != null && !path.equals("") && new File(path).exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        int inSampleSize = CommonTools.getBitmapSampleSize(imageWidth, imageHeight);

                        options.inSampleSize = inSampleSize;

                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(path, options);

                        int degree = CommonTools.readPictureDegree(path);
                        if (degree != 0) {
                            bitmap = CommonTools.rotateBitmap(bitmap, degree);
                        }
                        // A millisecond timestamp names the saved PNG, and that PNG's path is what
                        // joins Bimp.drr.
                        String name = "" + System.currentTimeMillis();

                        FileUtils.savePNGBitmap(bitmap, name);
                        Bimp.drr.add(FileUtils.imgPath + name + ".png");
                    }

                }
                break;
            case CHOOSEVIDEO:
                // Result code 12 is the chooser's success answer. A zero-length file, which
                // includes a path that does not exist, is ignored and the screen stays in photo
                // mode.
                if (resultCode == 12) {
                    videopath = data.getExtras().getString("path");
                    if (new File(videopath).length() != 0) {
                        eightimg.setVisibility(View.GONE);
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        media.setDataSource(videopath);
                        Bitmap bitmap = null;
                        // getFrameAtTime with no argument returns a representative frame, used
                        // both as the on-screen thumbnail and, saved as JPEG, as the cover that
                        // the video publish route needs in picTempPath.
                        bitmap = media.getFrameAtTime();
                        rl_video_pic.setVisibility(View.VISIBLE);
                        videoViewShow.setVisibility(View.VISIBLE);
                        play_icon.setVisibility(View.VISIBLE);
                        resultView.setVisibility(View.GONE);
                        videoViewShow.setImageBitmap(bitmap);

                        // 保存成jpg格式
                        Date time = new Date();
                        String picname = time.getTime() + ".jpg";
                        try {
                            picTempPath = saveFile(bitmap, picname);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case OPEN_ALBUM:// 选择班级返回
                // The class picker answers with result code 40, carrying the chosen Clazz and its
                // position for the next time the picker opens.
                if (resultCode == 40) {
                    Clazz c = (Clazz) data.getSerializableExtra("clazz");
                    cid = c.classId;
                    classname.setText(c.className);
                    index = data.getIntExtra("index", -1);

                }
                break;
            case VIDEOPREVIEW:
                // RESULT_DELETE from the preview removes the video. Clearing videopath and
                // picTempPath sends the next publish down the text/image path.
                if (resultCode == VideoPreviewActivity.RESULT_DELETE) {
                    eightimg.setVisibility(View.VISIBLE);
                    videoViewShow.setImageResource(R.mipmap.falseimg);
                    videoViewShow.setVisibility(View.GONE);
                    rl_video_pic.setVisibility(View.GONE);
                    play_icon.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                    videopath = "";
                    picTempPath = "";
                }

            default:
                break;
        }
    }




    /* 隐藏软键盘 */
    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to take the keyboard from, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean isDelete = false;
        private int selectedPosition = -1;

        public boolean isShape() {
            return isDelete;
        }

        public void setIsDelete(boolean res) {
            isDelete = res;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * One extra cell for the add button until eight images are present. Example: 3 images give
         * 4 cells with the add icon last; 8 images give exactly 8 cells.
         */
        public int getCount() {
            return (Bimp.uploadDir.size() == 8) ? Bimp.uploadDir.size() : (Bimp.uploadDir.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.image2 = (ImageView) convertView.findViewById(R.id.img2);

                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The eight-picture hint is hidden only when the grid is full; this runs on each
            // getView call, so it follows the list size.
            if (Bimp.uploadDir.size() == 8) {
                eightimg.setVisibility(View.GONE);
            } else {
                eightimg.setVisibility(View.VISIBLE);
            }
            // Positions beyond the stored images are the add cell and show the add icon; other
            // cells load their file as a 50 by 50 thumbnail.
            if (position >= Bimp.uploadDir.size()) {
                holder.image.setVisibility(View.GONE);
                holder.image2.setVisibility(View.VISIBLE);
                holder.image2.setImageResource(R.mipmap.addphoto);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image2.setVisibility(View.GONE);

                LoadingImgUtil.loadingLocalImage(Bimp.uploadDir.get(position), new ImageSize(50, 50), holder.image);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView image2;
            public ImageView delete;
        }

        /**
         * Converts every Bimp.drr entry from index Bimp.max onward on a worker thread: each is
         * downscaled, rotated by its EXIF degree, saved as a .JPEG under the same base name and
         * appended to Bimp.uploadDir. Bimp.max counts the entries already converted, so a later
         * call handles only new ones. Example: 5 entries with max 3 process indices 3 and 4.
         */
        public void loading() {
            new MyThread(PublishClassDynamicActivity.this) {

                @Override
                public void run() {
                    super.run();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    while (true) {
                        // Message 3 is sent once Bimp.max reaches the size of Bimp.drr; any
                        // exception also sends message 3.
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                int degree = CommonTools.readPictureDegree(path);
                                if (degree != 0) {
                                    bm = CommonTools.rotateBitmap(bm, degree);
                                }
                                String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                FileUtils.saveBitmap(bm, "" + newStr);
                                Bimp.uploadDir.add(FileUtils.imgPath + newStr + ".JPEG");
                                Bimp.max += 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            }.start();
        }

        @SuppressLint("HandlerLeak")
        MyHandler handler = new MyHandler(PublishClassDynamicActivity.this) {

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 3:
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /* 返回 */
    private void doSomeThingBeforeFinish() {
        // Bimp state and the ImagePreference lists outlive this activity because they are reached
        // through the class or shared preferences, so they are reset here together with temporary
        // files before finishing. Failures are only logged, and finish still runs.
        try {
            Bimp.uploadDir.clear();
            Bimp.drr.clear();
            Bimp.max = 0;
            ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
            BimpUtils.deleteFile(PublishClassDynamicActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        doSomeThingBeforeFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent page start and end are paired in onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void ClickAdd() {
        xxDialog = new XXDialog(this, R.layout.classdynamicdialog) {
            @Override
            public void convert(DialogViewHolder holder) {
                holder.setOnClick(R.id.choose_video, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //检查读取SDCard的权限
                        if (!CommonUtils.checkPermission(PublishClassDynamicActivity.this, null,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_VIDEO)) {
                            chooseVideo();
                            xxDialog.cancelDialog();
                        }
                    }
                }).setOnClick(R.id.choose_pic, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //清除当前已存的图片列表
                        ImagePreference.getInstance(PublishClassDynamicActivity.this.getApplicationContext()).clearAllImagesList();
                        //检查读取SDCard的权限
                        if (!CommonUtils.checkPermission(PublishClassDynamicActivity.this, null,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_ALBUM)) {
                            choosePics();
                            xxDialog.cancelDialog();
                        }
                    }
                }).setOnClick(R.id.cancel, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        xxDialog.cancelDialog();
                    }
                });
            }
        }.fromBottom().fullWidth().showDialog().setCanceledOnTouchOutside(true);
    }

    private void chooseVideo() {
        Intent intent = new Intent(this, ChooseVideoActivity.class);
        startActivityForResult(intent, CHOOSEVIDEO);
    }

    private void choosePics() {
        // The picker runs only with external storage mounted and allows 8 photos, preview and the
        // camera; otherwise a toast asks for an SD card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            PhotoPicker.builder()
                    .setPhotoCount(8, getApplicationContext())
                    .setPreviewEnabled(true)
                    .setShowCamera(true)
                    .start(this);
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.insertSD);
        }
    }

    ///////////////////////////////////////////////////腾讯云
    private String resultStr;
    /**
     * Path of the saved JPEG cover frame; with videopath it decides whether the publish button
     * starts the video upload chain.
     */
    String picTempPath = "";
    private TextView article_title;
    private LinearLayout article_ll;
    private ImageView article_img;
    private int curPosition = 0;
    private TextView eightimg;
    private LinearLayout ll_fan;
    private ImageView play_icon;

    /**
     * Local path of the chosen video, reset to empty when the preview deletes it.
     */
    private String videopath = "";

    //用于云端回传地址
    private String videoUrl = "";
    private String imgUrl = "";

    /*文件夹参数*/
    private String path = "";
    private String videoDir = "";
    private String pictureDir = "";
    /**
     * One header map reused by upload and publish; each clears and refills it before its request.
     */
    private ArrayMap<String, String> header = new ArrayMap<String, String>();

    /**
     * First step of each COS upload. The folder is normalized to end in "/", for example
     * "/uid/video" becomes "/uid/video/", stored as the helper's file id, and the request is sent
     * on a new thread. flag 0 continues with the video and flag 1 with the cover. An empty name
     * only shows a toast.
     */
    public void createDir(String dirPath, int flag) {
        if (TextUtils.isEmpty(dirPath)) {
            CommonTools.showToast(this, "文件夹名为空");
            return;
        }
        if (!dirPath.endsWith("/")) {
            dirPath += "/";
        }
        bizServer.setFileId(dirPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                putObjcetForDir(bizServer, flag);
            }
        }).start();
    }

    /**
     * Builds the create-directory request from the helper's bucket, current file id and signature.
     * The listener carries the flag so its callback knows which file to upload next.
     */
    private void putObjcetForDir(BizServer bizServer, int flag) {
        CreateDirRequest createDirRequest = new CreateDirRequest();
        createDirRequest.setBucket(bizServer.getBucket());
        createDirRequest.setCosPath(bizServer.getFileId());
        createDirRequest.setSign(bizServer.getSign());
        if (flag == 0) {
            CreateDirICmdTaskListener listenr0 = new CreateDirICmdTaskListener(0);
            createDirRequest.setListener(listenr0);
        } else {
            CreateDirICmdTaskListener listenr1 = new CreateDirICmdTaskListener(1);
            createDirRequest.setListener(listenr1);
        }


        bizServer.getCOSClient().createDir(createDirRequest);
    }


    /**
     * Second step: the COS path is the folder, a "/", and the name that getFileName derives from
     * filePath, or the name alone when the folder is empty. Both are stored on the helper before
     * putObjcetForSmallFile reads them back.
     */
    public void uploadToCos(String cosDir, String filePath, int flag) {
        String filename = com.tencent.cos.utils.FileUtils.getFileName(filePath);
        String cosPath;
        if (TextUtils.isEmpty(cosDir)) {
            cosPath = filename;
        } else {
            cosPath = cosDir + "/" + filename;
        }
        bizServer.setFileId(cosPath);
        bizServer.setSrcPath(filePath);

        putObjcetForSmallFile(bizServer, flag);
    }


    /**
     * Builds the upload request from the values the helper holds at this moment, adds a SHA when
     * the helper asks for it, and attaches a listener carrying the flag so the result returns as
     * message 5 for the video or 6 for the cover.
     */
    protected void putObjcetForSmallFile(BizServer bizServer, int flag) {
        PutObjectRequest putObjectRequest = new PutObjectRequest();
        putObjectRequest.setBucket(bizServer.getBucket());
        putObjectRequest.setCosPath(bizServer.getFileId());
        putObjectRequest.setSrcPath(bizServer.getSrcPath());
        putObjectRequest.setInsertOnly("1");

        putObjectRequest.setSign(bizServer.getSign());
        if (bizServer.getCheckSha()) {
            putObjectRequest.checkSha();
            putObjectRequest.setSha(putObjectRequest.getsha());
        }


        if (flag == 0) {
            IUploadListenerHandler listenr0 = new IUploadListenerHandler(0);
            putObjectRequest.setListener(listenr0);

        } else {
            IUploadListenerHandler listenr1 = new IUploadListenerHandler(1);
            putObjectRequest.setListener(listenr1);
        }


        bizServer.getCOSClient().putObject(putObjectRequest);
    }


    /**
     * Continues the chain after a directory request: flag 0 uploads videopath into videoDir, flag
     * 1 uploads picTempPath into pictureDir.
     */
    private class CreateDirICmdTaskListener implements ICmdTaskListener {
        public int flag = 3;

        public CreateDirICmdTaskListener(int flag) {
            this.flag = flag;

        }

        @Override
        public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
            CreateDirResult result = (CreateDirResult) cosResult;

            if (flag == 0) {
                uploadToCos(videoDir, videopath, 0);
            }

            if (flag == 1) {
                uploadToCos(pictureDir, picTempPath, 1);
            }
        }

        @Override
        public void onFailed(COSRequest cosRequest, COSResult cosResult) {
            resultStr = "目录创建失败：ret=" + cosResult.code + "; msg =" + cosResult.msg;
            // Code -178 is treated like success, so an existing folder still leads to the upload.
            // Any other code ends publishing with a log, the dialog closed and a failure toast.
            if (cosResult.code == -178) //目录已存在
            {
                if (flag == 0) {
                    uploadToCos(videoDir, videopath, 0);
                }


                if (flag == 1) {
                    uploadToCos(pictureDir, picTempPath, 1);
                }
            } else {
                showLog("onFailed" + resultStr);
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(PublishClassDynamicActivity.this, "发布失败");
            }
        }
    }

    /**
     * Turns the upload result into mHandler messages: source_url, or "" when it is null, is sent
     * as message 5 for flag 0 or 6 for flag 1. The handler in onCreate decides what happens next.
     */
    public class IUploadListenerHandler implements IUploadTaskListener {
        public int flag = 3;

        public IUploadListenerHandler(int flag) {
            this.flag = flag;
        }

        @Override
        public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
            resultStr = "上传陈宫： ret =" + cosResult.code + "; msg =" + cosResult.msg;
            PutObjectResult result = (PutObjectResult) cosResult;
            StringBuilder sb = new StringBuilder();
            sb.append(" 上传结果： ret=" + result.code + "; msg =" + result.msg + "\n");
            sb.append(" access_url= " + (result.access_url == null ? "null" : result.access_url + "\n"));
            sb.append(" resource_path= " + (result.resource_path == null ? "null" : result.resource_path + "\n"));
            sb.append(" url= " + (result.url == null ? "null" : result.url));
            resultStr = sb.toString();
            // An empty string here makes the handler report failure just as onFailed does, so
            // success without a source_url still stops the chain.
            String s2 = result.source_url == null ? "" : result.source_url;

            if (flag == 0) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0x5;
                msg.obj = s2;
                mHandler.sendMessage(msg);
            }

            if (flag == 1) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0x6;
                msg.obj = s2;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onFailed(COSRequest cosRequest, COSResult cosResult) {
            // Failure sends an empty string under the same message code, so the handler shows the
            // failure toast and closes the dialog.
            resultStr = "上传出错： ret =" + cosResult.code + "; msg =" + cosResult.msg;

            if (flag == 0) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0x5;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            if (flag == 1) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0x6;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(COSRequest cosRequest, COSResult cosResult) {
        }

        @Override
        public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
            long ratio = (long) (100.0 * currentSize / totalSize);
        }
    }

    public void uploadList(final List<String> listPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                bizServer.setListPath(listPath);
                bizServer.setFileId("test_list");
            }
        }).start();
    }

    /**
     * Writes the bitmap as JPEG at quality 80 into the orange/imgtemp folder on external storage,
     * creating the folder when it is missing, and returns the absolute path used as the video
     * cover. Write errors propagate as IOException to the caller.
     */
    public String saveFile(Bitmap bm, String fileName) throws IOException {
        // 首先保存图片
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/orange/imgtemp/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(path + fileName);

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

        return myCaptureFile.getAbsolutePath();
    }
}
