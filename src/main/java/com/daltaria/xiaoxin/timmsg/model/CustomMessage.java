/*
 * Wraps a Tencent IM message whose first element is a custom element carrying JSON, and works in
 * both directions. The constructors either build that JSON from a CustomInfo and a business type
 * through resetCustomInfo, or decode a received TIMMessage through parse into the type field and
 * customInfo. showMessage then switches on the decoded type. It inflates a course-file, article,
 * card, link or video bubble, or a fallback text, and attaches a click handler that opens a file,
 * a web page, a detail screen or the video player. A course file is opened from a URL-derived or
 * rebuilt local path only when that path lies inside the user's files directory; otherwise a
 * download screen is started. The type field and customInfo are shared state that the rendering
 * paths read, so they must be filled before showMessage is called.
 */
package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.manager.CourseFileManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.service.onlineschool.OnLineSchoolDetailsActivity;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.service.serviceschool.VideoPlayerActivity;
import com.daltaria.xiaoxin.service.topedu.CallOtherOpeanFile;
import com.daltaria.xiaoxin.service.topedu.FileActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.timmsg.adapters.ChatAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message subclass for custom-element messages. The type field holds one of the TYPE_ constants
 * below and decides both how the bubble is drawn and how showStatus behaves.
 */
public class CustomMessage extends Message{

    /**
     * Local type codes. On the wire, CustomTypeId 1 to 5 maps one to one onto TYPE_KEJIAN through
     * TYPE_VIDEO. TYPE_INPUTING is set only for JSON without a Head whose userAction equals
     * TYPE_TYPING.
     */
    public static final int TYPE_INPUTING = -1;      // 对方正在输入
    /**
     * Default set at the start of parse. It remains when the Head has an unrecognised
     * CustomTypeId, when userAction is not the typing code, or when the JSON fails, and it is
     * rendered as an update prompt.
     */
    public static final int TYPE_INVALID = 0;      // 未知类型

    public static final int TYPE_KEJIAN = 1;       //课件

    public static final int TYPE_ARTICLE = 2;      //文章

    public static final int TYPE_CARD = 3;         //卡片


    /**
     * Holds the actionParam string of a received typing notification; only parse writes it.
     */
    private String data;
    private int type;
    private String desc;
    private String TAG = this.getClass().getSimpleName();
    /**
     * userAction code that marks a typing notification. The typing constructor writes it, and
     * parse compares against it to detect such messages.
     */
    private final int TYPE_TYPING = 14;

    /**
     * Payload fields to encode or just decoded. The TIMMessage constructor creates an empty
     * instance before parse fills it.
     */
    private CustomInfo customInfo;

    public static final int TYPE_LINK = 4;         // 链接

    public static final int TYPE_VIDEO = 5;         // 小视频

    public static final int TYPE_AT = 6;         // @消息

    /**
     * Cached screen width; 0 means not read yet. showMessage fills it on first render so that
     * resizeVideoSize can pick its size band.
     */
    private int screenWidth =  0;

    /**
     * Source-only marker annotation allowed on parameters, fields and methods. It has no members,
     * and nothing in this class applies it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface Type{}

    /**
     * Builds an outgoing message from the given payload. customInfo must be assigned before
     * resetCustomInfo runs, because that method reads its fields into the JSON.
     */
    public CustomMessage(int type,CustomInfo customInfo){
        this.customInfo = customInfo;
        resetCustomInfo(type);
    }

    /**
     * @param isStartInput true 生成一条正在输入的消息  false 生成一条输入结束的消息
     */
    public CustomMessage(int type,Boolean isStartInput){
        // Creates a fresh TIMMessage with one custom element whose JSON is userAction 14 plus an
        // Ing or End actionParam. If JSON building throws, the element is still added with empty
        // data.
        message = new TIMMessage();
        String data = "";
        JSONObject dataJson;
        dataJson = new JSONObject();
        try {
            dataJson.put("userAction", TYPE_TYPING);
            if (isStartInput) {
                dataJson.put("actionParam", "EIMAMSG_InputStatus_Ing");
            } else {
                dataJson.put("actionParam", "EIMAMSG_InputStatus_End");
            }
            data = dataJson.toString();

        }catch (Exception e){
            Log.e(TAG, "generate json error");
        }
        TIMCustomElem elem = new TIMCustomElem();
        // Android's default charset is UTF-8, which matches the decoding in parse.
        elem.setData(data.getBytes());
        message.addElement(elem);
    }

    /**
     * Wraps a received message and assumes element 0 is a TIMCustomElem; any other element type
     * makes the cast throw ClassCastException. parse then fills type and customInfo.
     */
    public CustomMessage(TIMMessage message){
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        customInfo = new CustomInfo();
        parse(elem.getData());
    }

    public  int getType(){
        return type;
    }

    public CustomInfo getCustomInfo(){
        return  customInfo;
    }
    public  void setType(int type){
        this.type = type;
    }

    /**
     * Decodes the element bytes as UTF-8 JSON. Text containing Head is read as a business message
     * with Head and Body objects, and anything else must carry an integer userAction. type starts
     * as TYPE_INVALID and changes only once a branch recognises the payload. A caught
     * JSONException or IOException is logged and leaves any fields already set.
     */
    private void parse(byte[] data){
        type = TYPE_INVALID;
        try {
            String str = new String(data, "UTF-8");
            // This is a substring test, not a key check: any JSON whose text contains Head
            // anywhere takes this branch, and getJSONObject then throws if the Head or Body object
            // is absent.
            if(str.contains("Head")){
                JSONObject jsonObj = new JSONObject(str);
                JSONObject jsonObjectHead = jsonObj.getJSONObject("Head");
                // The opt getters return 0, an empty string or false for missing keys, so only the
                // Head and Body objects themselves are mandatory.
                customInfo.customTypeId = jsonObjectHead.optInt("CustomTypeId");
                customInfo.customIMMsg = jsonObjectHead.optString("CustomIMMsg");
                customInfo.customIMShowMsg = jsonObjectHead.optBoolean("CustomIMShowMsg");
                JSONObject jsonObjectBody = jsonObj.getJSONObject("Body");
                customInfo.kIMA_P_Title = jsonObjectBody.optString("kIMA_P_Title");
                customInfo.kIMA_P_Iconurl = jsonObjectBody.optString("kIMA_P_Iconurl");

                // Each CustomTypeId reads only the Body keys its bubble uses. An id outside 1 to 5
                // leaves type at TYPE_INVALID, so showMessage shows the update prompt built from
                // CustomIMMsg.
                if(1 == customInfo.customTypeId){
                    customInfo.kIMA_P_ID = jsonObjectBody.optString("kIMA_P_ID");
                    customInfo.kIMA_P_URL= jsonObjectBody.optString("kIMA_P_URL");
                    customInfo.kIMA_P_FileSize = jsonObjectBody.optString("kIMA_P_FileSize");
                    type = TYPE_KEJIAN;
                }else if(2 == customInfo.customTypeId){
                    customInfo.kIMA_P_ID = jsonObjectBody.optString("kIMA_P_ID");
                    customInfo.kIMA_P_Abstract= jsonObjectBody.optString("kIMA_P_Abstract");
                    customInfo.kIMA_P_URL= jsonObjectBody.optString("kIMA_P_URL");
                    customInfo.kIMA_P_LinkType= jsonObjectBody.optString("kIMA_P_LinkType");
                    type = TYPE_ARTICLE;
                }else if(3 == customInfo.customTypeId){
                    customInfo.kIMA_P_ID = jsonObjectBody.optString("kIMA_P_ID");
                    type = TYPE_CARD;
                }
                else if(4 == customInfo.customTypeId){
                    customInfo.kIMA_P_Abstract= jsonObjectBody.optString("kIMA_P_Abstract");
                    customInfo.kIMA_P_URL= jsonObjectBody.optString("kIMA_P_URL");
                    type = TYPE_LINK;
                }else if(5 == customInfo.customTypeId){
                    // optInt also accepts numeric strings. This matters because resetCustomInfo
                    // writes the width, height and duration as strings, for example "720".
                    customInfo.customVideoWidth = jsonObjectBody.optInt("kIMA_P_ImageWidth");
                    customInfo.customVideoHeight = jsonObjectBody.optInt("kIMA_P_ImageHeight");
                    customInfo.kIMA_P_URL= jsonObjectBody.optString("kIMA_P_URL");
                    customInfo.customVideoImgUrl = jsonObjectBody.optString("kIMA_P_ImageURL");
                    customInfo.customVideoTimeLength = jsonObjectBody.optInt("kIMA_P_TimeLength");
                    type = TYPE_VIDEO;
                }

            }else{
                // Typing notification path. getInt throws when userAction is missing, and that
                // ends in the error log below.
                JSONObject jsonObj = new JSONObject(str);
                int actionParam = jsonObj.getInt("userAction");
                if(actionParam == TYPE_TYPING){
                    type = TYPE_INPUTING;
                    this.data = jsonObj.getString("actionParam");
                    // The link-type field carries Ing or End for the typing status; any other
                    // actionParam leaves it unset.
                    if(this.data.equals("EIMAMSG_InputStatus_End")){
                        customInfo.kIMA_P_LinkType="End";
                    }else if(this.data.equals("EIMAMSG_InputStatus_Ing")){
                        customInfo.kIMA_P_LinkType="Ing";
                    }
                }
            }
            // Returning here skips the error log, which runs only after a caught exception.
            return;

        }catch (IOException e){
        }catch (JSONException e){
        }
        Log.e(TAG, "parse json error");
    }

    /**
     * Renders the bubble for the parsed type. The bubble is cleared first, and the method stops
     * right after checkRevoke returns true, before any custom view is added. Every path that does
     * not return early ends in showStatus.
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        viewHolder.im_wd.setVisibility(View.GONE);
        if (checkRevoke(viewHolder)) {
            return;
        }
        // The screen width is read once per message object and reused by resizeVideoSize for later
        // renders.
        if (0 == screenWidth) {
            screenWidth = CommonTools.getScreenWidth(context);
        }
        switch (type){
            // Typing notifications add nothing to the bubble, although showStatus still runs after
            // the switch.
            case TYPE_INPUTING:
                // 正在输入不显示
                break;
            // Fallback for unknown payloads. It puts the Head's CustomIMMsg label into a sentence
            // asking the user to update the app.
            case TYPE_INVALID:
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setPadding(5, 8, 5, 8);
                textView.setTextColor(EXXApplication.getmContext().getResources().getColor(R.color.black));
                textView.setText(String.format(Locale.getDefault(),"[你收到了一个%s，请更新最新版本查看]",customInfo.customIMMsg));
                getBubbleView(viewHolder).addView(textView);
                break;
            case TYPE_KEJIAN:
                final View viewKejian = LayoutInflater.from(context).inflate(R.layout.tim_chatting_kejian,null);

                ImageView kejianIcon = (ImageView) viewKejian.findViewById(R.id.iv_icon);

                TextView kejianTitle =(TextView)viewKejian.findViewById(R.id.tv_title);
                TextView kejianAbstract =(TextView)viewKejian.findViewById(R.id.tv_abstract);

                kejianTitle.setText(customInfo.kIMA_P_Title);

                // The icon is picked from the title's extension. For a title a.pdf, the part after
                // the last dot is pdf. With no dot, lastIndexOf gives -1 and the whole title is
                // used. A result of 0 keeps the layout's default icon.
                int kejianIconRes = CommonTools.getFileImgResource(customInfo.kIMA_P_Title.substring(
                        customInfo.kIMA_P_Title.lastIndexOf(".") + 1));
                if(kejianIconRes!=0){
                    kejianIcon.setImageResource(kejianIconRes);
                }
                // FileSize may hold several values separated by |, and only the first is shown,
                // read as KB. Example: 2048|x gives 2048/1024 = 2.00MB, while 512 gives 512KB. A
                // first part that does not parse is printed as it is, followed by KB.
                String kejianSize = customInfo.kIMA_P_FileSize;
                try {
                    double kejianDouble = Double.parseDouble(kejianSize.split("\\|")[0]);
                    if(kejianDouble>1024){
                        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                        String num =decimalFormat.format(Double.parseDouble(kejianSize.split("\\|")[0])/1024);
                        kejianAbstract.setText(num+"MB");
                    }else{
                        kejianAbstract.setText(customInfo.kIMA_P_FileSize.split("\\|")[0] + "KB");
                    }
                }catch (Exception e){
                    kejianAbstract.setText(customInfo.kIMA_P_FileSize.split("\\|")[0] + "KB");
                }

                getBubbleView(viewHolder).addView(viewKejian);

                // The click handler is set on the bubble itself, not on the inflated child view.
                getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // kIMA_P_URL is tried first as a local path. A non-null record from
                        // getFileInfo then decides between opening a stored copy and downloading.
                        String path = customInfo.kIMA_P_URL;
                        File file = new File(path);
                        File filesDir = new File(Global.filePath + "files/" +
                                UserPreference.getInstance(context).getUid());
                        Article article = CourseFileManager.getInstance(context).getFileInfo(
                                UserPreference.getInstance(context).getUid(),
                                customInfo.kIMA_P_Title, customInfo.kIMA_P_URL);
                        if (article != null){
                            CallOtherOpeanFile call = new CallOtherOpeanFile();
                            // The URL-derived file is opened only if it exists and its canonical
                            // path lies under the user's files directory. Otherwise the record's
                            // s_pic path is opened if it exists, and after that a name rebuilt
                            // from the title and URL is tried.
                            if(!file.exists() || !isInsideDir(filesDir, file)){
                                File f = new File(article.s_pic);
                                if(f.exists()){
                                    call.openFile(context, f);
                                }else{
                                    // Rebuilds the expected local name as the title without its
                                    // extension followed by the last path segment of the URL.
                                    // Example: title "a.pdf" and URL ".../x/123.pdf" give
                                    // "a123.pdf". If the title has no ".", the whole title is
                                    // used.
                                    String files = Global.filePath + "files/" +
                                            UserPreference.getInstance(context).getUid() +
                                            "/" + (customInfo.kIMA_P_Title.lastIndexOf(".") < 0 ? customInfo.kIMA_P_Title
                                            : customInfo.kIMA_P_Title.substring(0,customInfo.kIMA_P_Title.lastIndexOf("."))) +
                                            customInfo.kIMA_P_URL.substring(customInfo.kIMA_P_URL.lastIndexOf("/") + 1);
                                    file = new File(files);
                                    if(file.exists() && isInsideDir(filesDir, file)){
                                        call.openFile(context,file);
                                    }else{
                                        // When no local copy is found, the stale record is deleted
                                        // before the download screen is opened.
                                        CourseFileManager.getInstance(context)
                                                .deleteFile(UserPreference.getInstance(context).getUid(),
                                                        customInfo.kIMA_P_Title,customInfo.kIMA_P_URL);
                                        // For files the current user sent, an empty name is
                                        // passed, so goToDownload writes an empty brief. For
                                        // others, the friend or group name from getFileMsgName is
                                        // passed.
                                        if (message.getSender().equals(
                                                UserPreference.getInstance(context).getUid())){
                                            goToDownload(context, "");
                                        }else{
                                            goToDownload(context,getFileMsgName());
                                        }
                                    }
                                }
                            }else{
                                call.openFile(context,file);
                            }
                        }else{
                            // With no stored record, the handler goes straight to download and
                            // applies the same sender rule as above.
                            if (message.getSender().equals(
                                    UserPreference.getInstance(context).getUid())){
                                goToDownload(context, "");
                            }else{
                                goToDownload(context,getFileMsgName());
                            }

                        }
                    }
                });
                break;
            case TYPE_ARTICLE:
                final View viewArticle = LayoutInflater.from(context).inflate(R.layout.tim_chatting_articleitem,null);
                ImageView articleIcon = (ImageView) viewArticle.findViewById(R.id.iv_icon);

                TextView articleTitle =(TextView)viewArticle.findViewById(R.id.tv_title);
                TextView articleAbstract =(TextView)viewArticle.findViewById(R.id.tv_abstract);
                articleTitle.setText(customInfo.kIMA_P_Title);
                // getFileImgResource is tried on the icon URL itself. When it gives 0, the image
                // is loaded from the URL, prefixed with Global.baseURL unless it already contains
                // http, and a placeholder is shown when the URL is empty.
                int articleIconRes =CommonTools.getFileImgResource(customInfo.kIMA_P_Iconurl);
                if(articleIconRes == 0){
                    if (CommonTools.isEmpty(customInfo.kIMA_P_Iconurl)) {
                        articleIcon.setImageResource(R.mipmap.falseimg);
                    } else {
                        if (customInfo.kIMA_P_Iconurl.contains("http")) {
                            LoadingImgUtil.loadimg(customInfo.kIMA_P_Iconurl,articleIcon,null,false);
                        }else{
                            LoadingImgUtil.loadimg(Global.baseURL + customInfo.kIMA_P_Iconurl,articleIcon,null,false);
                        }
                    }
                }else{
                    articleIcon.setImageResource(articleIconRes);
                }

                // The title is set a second time. The abstract falls back to the title when it is
                // null or empty.
                articleTitle.setText(customInfo.kIMA_P_Title);
                if(customInfo.kIMA_P_Abstract==null || customInfo.kIMA_P_Abstract.equals("")){
                    articleAbstract.setText(customInfo.kIMA_P_Title);
                }else{
                    articleAbstract.setText(customInfo.kIMA_P_Abstract);
                }

                getBubbleView(viewHolder).addView(viewArticle);

                getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the web view screen with only the article id, under the key p_id.
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("p_id", customInfo.kIMA_P_ID);
                        Utils.startActivity(context,WebviewJavaScriptActivityS.class,bundle);
                    }
                });
                break;
            case TYPE_CARD:
                final View viewCard = LayoutInflater.from(context).inflate(R.layout.tim_chatting_carditem,null);

                ImageView cardIcon = (ImageView) viewCard.findViewById(R.id.iv_icon);

                TextView cardTitle =(TextView)viewCard.findViewById(R.id.tv_title);

                cardTitle.setText(customInfo.kIMA_P_Title);

                // The card icon URL is passed to the loader unchanged, with no baseURL prefix and
                // no placeholder, unlike the article branch.
                LoadingImgUtil.loadimg(customInfo.kIMA_P_Iconurl,cardIcon,null,false);

                getBubbleView(viewHolder).addView(viewCard);

                // Opens the online-school detail screen with the card id under p_id.
                getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("p_id", customInfo.kIMA_P_ID);
                        Utils.startActivity(context, OnLineSchoolDetailsActivity.class, bundle);
                    }
                });

                break;
            case TYPE_LINK:
                // Links reuse the article layout, the same icon rules and the same abstract
                // fallback; only the click target differs.
                final View viewLink = LayoutInflater.from(context).inflate(R.layout.tim_chatting_articleitem,null);
                ImageView linkIcon = (ImageView) viewLink.findViewById(R.id.iv_icon);
                TextView linkTitle =(TextView)viewLink.findViewById(R.id.tv_title);
                TextView linkAbstract =(TextView)viewLink.findViewById(R.id.tv_abstract);
                linkTitle.setText(customInfo.kIMA_P_Title);
                int pLink =CommonTools.getFileImgResource(customInfo.kIMA_P_Iconurl);
                if(pLink == 0){
                    if (CommonTools.isEmpty(customInfo.kIMA_P_Iconurl)) {
                        linkIcon.setImageResource(R.mipmap.falseimg);
                    } else {
                        if (customInfo.kIMA_P_Iconurl.contains("http")) {
                            LoadingImgUtil.loadimg(customInfo.kIMA_P_Iconurl,linkIcon,null,false);
                        }else{
                            LoadingImgUtil.loadimg(Global.baseURL + customInfo.kIMA_P_Iconurl,linkIcon,null,false);
                        }
                    }
                }else{
                    linkIcon.setImageResource(pLink);
                }

                linkTitle.setText(customInfo.kIMA_P_Title);
                if(customInfo.kIMA_P_Abstract==null || customInfo.kIMA_P_Abstract.equals("")){
                    linkAbstract.setText(customInfo.kIMA_P_Title);
                }else{
                    linkAbstract.setText(customInfo.kIMA_P_Abstract);
                }

                getBubbleView(viewHolder).addView(viewLink);

                getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link screen receives the url, icon, title and abstract, with
                        // isShowTrueTitle set to true.
                        Bundle bundle =new Bundle();
                        bundle.putString("url", customInfo.kIMA_P_URL);
                        bundle.putString("picurl", customInfo.kIMA_P_Iconurl);
                        bundle.putString("title", customInfo.kIMA_P_Title);
                        bundle.putString("desc", customInfo.kIMA_P_Abstract);
                        bundle.putBoolean("isShowTrueTitle", true);
                        Utils.startActivity(context,DetailNewsActivity.class,bundle);
                    }
                });


                break;
            case TYPE_VIDEO:

                View videoLayout = LayoutInflater.from(context).inflate(R.layout.tim_chatting_video,null);

                ImageView videoImg = videoLayout.findViewById(R.id.video_img);
                TextView videoLength = videoLayout.findViewById(R.id.video_length);

                // Starts from the width and height decoded from the payload. resizeVideoSize then
                // scales them to the screen band before they are applied to the thumbnail.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(customInfo.customVideoWidth,customInfo.customVideoHeight);
                resizeVideoSize(params);
                videoImg.setLayoutParams(params);

                // A local thumbnail path wins over the remote image URL when it is set. The same
                // choice is also handed to the player as imgUrl.
                final String imgUrl = TextUtils.isEmpty(customInfo.videoImgLocalPath) ? customInfo.customVideoImgUrl : customInfo.videoImgLocalPath;

                LoadingImgUtil.loadimg(imgUrl, videoImg, null, false);
                videoLength.setText(convertTimeLength(customInfo.customVideoTimeLength));

                getBubbleView(viewHolder).addView(videoLayout);

                getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(context, VideoPlayerActivity.class);
                        // A local video path is preferred over the remote URL. If both are empty,
                        // a toast is shown and nothing is opened.
                        String videoUrl = TextUtils.isEmpty(customInfo.videoLocalPath) ? customInfo.kIMA_P_URL : customInfo.videoLocalPath;
                        if (CommonTools.isEmpty(videoUrl)) {
                            CommonTools.showToast(context, "视频地址不正确，无法播放");
                            return;
                        }
                        intent.putExtra("url", videoUrl);
                        intent.putExtra("imgUrl", imgUrl);
                        context.startActivity(intent);
                    }
                });
                break;
        }
        showStatus(viewHolder);
    }

    /**
     * Overrides status display only for self-sent videos, based on customVideoStatus. A value of 0
     * shows the sending indicator, 1 defers to the base status, and any other value shows the
     * error mark and hides leftPanel. All other messages use the base behaviour.
     */
    @Override
    public void showStatus(final ChatAdapter.ViewHolder viewHolder) {
        // 自己发送的小视频按上传状态显示
        if (TYPE_VIDEO == type && message.isSelf()) {
            if (0 == customInfo.customVideoStatus) {
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.VISIBLE);
            } else if (1 == customInfo.customVideoStatus) {
                super.showStatus(viewHolder);
            } else {
                viewHolder.error.setVisibility(View.VISIBLE);
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.leftPanel.setVisibility(View.GONE);
            }
        } else {
            super.showStatus(viewHolder);
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. A separator is
     * appended to the base so that a sibling name does not match. Example: base /data/files/7
     * accepts /data/files/7/a.pdf, but rejects /data/files/77/a.pdf and /data/files/7 itself. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Formats a duration in seconds as mm:ss. Zero is shown as 00:01, 7 gives 00:07 and 125 gives
     * 02:05. Minutes of 100 or more keep all their digits, so 6000 gives 100:00.
     */
    private String convertTimeLength(int videoTimeLength) {
        String finalStr;
        if (0 == videoTimeLength) {
            finalStr = "00:01";
        } else if (videoTimeLength < 60) {
            finalStr = "00:"+(videoTimeLength < 10 ? ("0" + videoTimeLength) : videoTimeLength);
        } else {
            // Dividing by 60.0 and then casting truncates, which gives the same result as integer
            // division for non-negative input.
            int minute = (int) (videoTimeLength / 60.0);
            int second = videoTimeLength % 60;
            String minStr;
            if (minute < 10) {
                minStr = "0" + minute + ":";
            } else {
                minStr = minute + ":";
            }
            finalStr = minStr + (second < 10 ? ("0" + second) : ("" + second));
        }
        return finalStr;
    }

    /**
     * Returns the friend's name for one-to-one chats and the group name otherwise. A missing
     * friend profile gives an empty string, and any exception is printed and also yields the empty
     * string.
     */
    private String getFileMsgName(){
        String senderName = "";
        try {
            if (message.getConversation().getType() == TIMConversationType.C2C){//单聊消息
                FriendProfile friendProfile =
                        FriendshipInfo.getInstance().getProfile(message.getSender());//获取发送方的好友资料
                senderName = friendProfile == null? "" : friendProfile.getName();//获取发送方的昵称
            }else{//群聊消息
                senderName = GroupInfo.getInstance().getGroupName(message.getConversation().getPeer());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return senderName;
    }

    /**
     * Starts FileActivity with the URL, title, a brief and the size. The brief reads 来自 name 的文件
     * only when name is non-empty and differs from the current user's name.
     */
    private void goToDownload(Context context,String name){
        Intent intent = new Intent(context, FileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("downUrl", customInfo.kIMA_P_URL);

        bundle.putString("fileName", customInfo.kIMA_P_Title);

        if((!name.equals("")) && (!name.equals(UserPreference.getInstance(context).getUserName())) ){
            bundle.putString("brief", "来自" + name + "的文件");
        }else{
            bundle.putString("brief", "");
        }
        try {
            // fileSize is the whole kIMA_P_FileSize, parsed and truncated to an int; for example
            // 2048.7 gives 2048. Any parse failure sends 0.
            int kejainSize = (int) Double.parseDouble(customInfo.kIMA_P_FileSize);
            bundle.putInt("fileSize", kejainSize);
        }catch (Exception e){
            bundle.putInt("fileSize", 0);
        }
        bundle.putString("from", "html");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A non-null result from getRevokeSummary takes priority. Otherwise the Head's CustomIMMsg
     * label is used, or 未知信息 when that label is empty.
     */
    @Override
    public String getSummary() {
        String summary = getRevokeSummary();
        if (null == summary) {
            if (CommonTools.isEmpty(customInfo.customIMMsg)) {
                summary = "未知信息";
            } else {
                summary = customInfo.customIMMsg;
            }
        }

        return summary;
    }

    /**
     * Does nothing for custom messages.
     */
    @Override
    public void save() {
    }

    /**
     * 按类型重新生成自定义消息
     * @param type 自定义信息的类型（指的是消息的Data字段里的业务类型字段）
     */
    public void resetCustomInfo(int type) {
        // Replaces message with a new TIMMessage, so any element added earlier is dropped, and
        // records type before encoding. The Head always gets CustomIMShowMsg true, and the Body
        // always gets the title and icon URL. A type outside 1 to 5 still produces a message
        // holding just those fields and no CustomTypeId, which parse on the receiving side treats
        // as TYPE_INVALID.
        this.message = new TIMMessage();
        this.type = type;
        JSONObject dataJson = new JSONObject();;
        JSONObject jsonHead = new JSONObject();
        JSONObject jsonBody;
        try {
            jsonHead.put("CustomIMShowMsg", true);
            jsonBody = new JSONObject();
            jsonBody.put("kIMA_P_Title", customInfo.kIMA_P_Title);
            jsonBody.put("kIMA_P_Iconurl", customInfo.kIMA_P_Iconurl);

            if(type == TYPE_KEJIAN){
                jsonHead.put("CustomTypeId",1);
                jsonHead.put("CustomIMMsg","[课件]");

                jsonBody.put("kIMA_P_ID", customInfo.kIMA_P_ID);
                jsonBody.put("kIMA_P_FileSize", customInfo.kIMA_P_FileSize);
                jsonBody.put("kIMA_P_URL",customInfo.kIMA_P_URL);
            }else if(type == TYPE_ARTICLE){
                jsonHead.put("CustomTypeId", 2);
                jsonHead.put("CustomIMMsg", "[文章]");

                jsonBody.put("kIMA_P_ID", customInfo.kIMA_P_ID);
                jsonBody.put("kIMA_P_LinkType", customInfo.kIMA_P_LinkType);
                jsonBody.put("kIMA_P_URL",customInfo.kIMA_P_URL);
                jsonBody.put("kIMA_P_Abstract",customInfo.kIMA_P_Abstract);
            }else if(type == TYPE_CARD){
                jsonHead.put("CustomTypeId", 3);
                jsonHead.put("CustomIMMsg", "[名片]");

                jsonBody.put("kIMA_P_ID", customInfo.kIMA_P_ID);
            }else if(type == TYPE_LINK){
                jsonHead.put("CustomTypeId", 4);
                jsonHead.put("CustomIMMsg", "[链接]");
                jsonBody.put("kIMA_P_URL",customInfo.kIMA_P_URL);
                jsonBody.put("kIMA_P_Abstract",customInfo.kIMA_P_Abstract);
            } else if (type == TYPE_VIDEO) {
                jsonHead.put("CustomTypeId", 5);
                jsonHead.put("CustomIMMsg", "[小视频]");
                // The video width, height and duration are written as strings; optInt in parse
                // converts them back to numbers.
                jsonBody.put("kIMA_P_ImageWidth", "" + customInfo.customVideoWidth);
                jsonBody.put("kIMA_P_ImageHeight", "" + customInfo.customVideoHeight);
                jsonBody.put("kIMA_P_TimeLength", "" + customInfo.customVideoTimeLength);
                jsonBody.put("kIMA_P_URL", customInfo.kIMA_P_URL);
                jsonBody.put("kIMA_P_ImageURL",customInfo.customVideoImgUrl);
            }

            dataJson.put("Head",jsonHead);
            dataJson.put("Body",jsonBody);
            String data = dataJson.toString();
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(data.getBytes());
            // The offline push description is the Head's label, for example [课件] for a course
            // file.
            TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
            settings.setDescr(jsonHead.optString("CustomIMMsg"));
            message.setOfflinePushSettings(settings);
            message.addElement(elem);

        }catch (Exception e){
            Log.e(TAG, "generate json error");
        }

    }

    /**
     * 根据屏幕尺寸，调整视频尺寸
     *
     * @param params
     */
    private void resizeVideoSize(RelativeLayout.LayoutParams params) {
        // The bands depend on screenWidth: up to 720 uses 160 and 284, up to 1080 uses 240 and
        // 427, and anything wider uses 360 and 640. Each pair is close to a 9:16 ratio.
        int min; // 小边
        int max; // 大边
        if (screenWidth <= 720) { // 720p
            min = 160;
            max = 284;
        } else if (screenWidth <= 1080) { // 1080p
            min = 240;
            max = 427;
        } else { // 超过1080P
            min = 360;
            max = 640;
        }
        // Scales the bubble to a fixed long or short edge chosen by screen width, keeping the
        // aspect ratio. Example: a 1280x720 video on a 1080-wide screen becomes 427 wide and
        // 720*427/1280 = 240 high. A missing or zero width from the JSON gives a square of the
        // short edge.
        if (params.width <= 0) {
            params.width = min;
            params.height = min;
            return;
        }
        // Landscape videos take the long edge as width, while portrait and square videos take the
        // short edge. Example: a 720x1280 video on a 720-wide screen becomes 160 wide and
        // 1280*160/720 = 284 high.
        if (params.width > params.height) { // 横向视频，宽取大边
            params.height = params.height * max / params.width;
            params.width = max;
        } else { // 竖向视频，宽取小边
            params.height = params.height * min / params.width;
            params.width = min;
        }
    }


}
