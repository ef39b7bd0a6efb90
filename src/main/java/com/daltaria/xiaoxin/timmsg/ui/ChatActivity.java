/*
 * Runs one chat conversation, either one-to-one (C2C) or group, on top of the Tencent IM SDK, and
 * acts as the ChatView that a ChatPresenter drives. The presenter pushes history pages and live
 * messages into the showMessage overloads. These wrap each TIMMessage with MessageFactory and keep
 * messageList, the adapter's backing list, in oldest-first order. In step with it, builder keeps
 * the large-image URLs in that same order for the photo viewer. Input actions from ChatInput
 * (text, images, camera, files, video, voice, mentions) come back through the ChatView callbacks
 * and leave through presenter.sendMessage, or through an upload first for videos and courseware.
 * Setup (receiver, views, presenter) runs in onCreate when CommonTools.checkPermission returns
 * false; otherwise it runs later from onRequestPermissionsResult with request code 20.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.CourseFileManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Kejian;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.msg.contact.FileListActivity;
import com.daltaria.xiaoxin.msg.main.MsgPhotoActivity;
import com.daltaria.xiaoxin.service.serviceschool.ChooseVideoActivity;
import com.daltaria.xiaoxin.service.serviceschool.VideoPlayerActivity;
import com.daltaria.xiaoxin.timmsg.adapters.ChatAdapter;
import com.daltaria.xiaoxin.timmsg.model.CustomInfo;
import com.daltaria.xiaoxin.timmsg.model.CustomMessage;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.timmsg.model.ImageMessage;
import com.daltaria.xiaoxin.timmsg.model.Message;
import com.daltaria.xiaoxin.timmsg.model.MessageFactory;
import com.daltaria.xiaoxin.timmsg.model.TextMessage;
import com.daltaria.xiaoxin.timmsg.model.VideoMessage;
import com.daltaria.xiaoxin.timmsg.model.VoiceMessage;
import com.daltaria.xiaoxin.timmsg.utils.FileUtil;
import com.daltaria.xiaoxin.timmsg.utils.MediaUtil;
import com.daltaria.xiaoxin.timmsg.utils.RecorderUtil;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomMsgArticleDialog;
import com.daltaria.xiaoxin.util.CustomMsgDialog;
import com.daltaria.xiaoxin.util.CustomMsgKejianDialog;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.Md5;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TencentCOSUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UIHandler;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.ChatInput;
import com.tencent.imcore.MsgPriority;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.ImagePreference;

import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements ChatView, View.OnClickListener {

    private static final String TAG = "ChatActivity";

    /**
     * Request code for GroupProfileActivity. Its result is handled in onActivityResult only when
     * the result code is 100, with int extras "clear" and "changeName".
     */
    private static final int MSG_CLEAR = 666;

    /**
     * Request code for the system camera. The photo is written to fileUri and sent from
     * onActivityResult on RESULT_OK.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Request code for TCVideoRecordActivity. Its result carries the string extras "videoPath" and
     * "coverPath" and the long extra "duration".
     */
    private static final int VIDEO_RECORD = 500;

    /**
     * onActivityResult accepts FILE_CODE and IMAGE_PREVIEW results and does nothing with them.
     * Files actually come back under request code 999 from gotoChooseFile.
     */
    private static final int FILE_CODE = 300;

    private static final int IMAGE_STORE = 200;

    private static final int IMAGE_PREVIEW = 400;

    /**
     * Request code for ChooseVideoActivity. onActivityResult acts on it only when the result code
     * is 0x0c and an extras "path" is present.
     */
    private static final int REQUEST_CHOOSE_VIDEO = 9029;

    /**
     * Permission request code used by sendVideo. A grant opens the video chooser; a denial shows a
     * notice dialog.
     */
    private static final int PERMISSION_VIDEO = 0x1234;

    /**
     * Delay in milliseconds between two amplitude reads of mPollTask while recording, so the
     * volume meter updates about three times a second.
     */
    private static final int POLL_INTERVAL = 300;

    /**
     * A mention is written into the input as AT_WORD + name + AT_SPECIAL_WORD, where
     * AT_SPECIAL_WORD is the U+2005 four-per-em space. putAtInfoIntoTextMessage looks for exactly
     * that pattern to decide which selected users are still mentioned.
     */
    public static final String AT_WORD = "@";
    public static final String AT_SPECIAL_WORD = "\u2005";

    private ChatInput input;

    /**
     * Backing list shared with ChatAdapter, kept oldest first. History pages are inserted at index
     * 0 and new messages are appended, so the last item is always the newest one shown.
     */
    private List<Message> messageList = new ArrayList<>();

    private ChatAdapter adapter;

    private RecorderUtil recorder;

    private ChatPresenter presenter;

    /**
     * Set by sendPhoto from a temporary image file and read again when the camera returns. If no
     * temp file could be made, the previous value stays.
     */
    private Uri fileUri;

    private ListView listView;

    /**
     * Read from the "timType" extra. It decides the title-bar menu, whether typing signals are
     * sent (C2C only) and whether mentions are used (Group only).
     */
    private TIMConversationType type;

    /**
     * Peer user id or group id from the "identify" extra. It is also copied to the static fidd so
     * delToChat can find this screen.
     */
    private String identify;

    private TopBarBuilder topBarBuilder;

    /**
     * Hint shown for 500 ms when a recording is released with getTimeInterval below 1.
     */
    private LinearLayout voice_short;

    private LinearLayout voiceSendingView;// 录音视图

    private ImageView volume;// 音量视图

    private ImageView iv_back,imageView1;

    private TextView tv;

    /**
     * Runs resetTitle, which restores the normal title 3 seconds after the last typing signal.
     */
    private Handler handler = new Handler();

    /**
     * Posts mPollTask for the volume meter and hides the too-short hint. stop() removes the poll
     * from this handler, so both must use the same instance.
     */
    private Handler mHandler = new Handler();

    /**
     * True while the group is muted for all members. While it is set, the input stays locked and
     * onDestroy and showDraft neither save nor restore drafts.
     */
    private boolean stopChat;

    private String titleStr;

    /**
     * The task and timer end a voice recording automatically 60 seconds after it starts. Both are
     * cancelled whenever the recording ends another way.
     */
    private TimerTask task;

    private Timer timer;

    /**
     * True from a press-down inside the voice button until that recording is stopped. It guards
     * every stop and send path in dispatchTouchEvent and the timeout handler, so a recording is
     * sent at most once.
     */
    private boolean flag = false;

    /**
     * Bottom menu for the C2C clear-history action. It is built once on first use and then reused.
     */
    private Dialog dialog = null;

    /**
     * Request headers for courseware uploads, cleared and filled again with Uid and AccessToken on
     * each upload.
     */
    private ArrayMap<String, String> header = new ArrayMap(2);

    private String kejianURL = "";

    private Kejian kejian;

    private ChatReceiver chatReceiver = null;

    /**
     * Gallery list for the photo viewer. Each entry is ";" followed by a large-image URL, in the
     * same order as the images in messageList. For example, ";a;b" becomes "a;b" after
     * substring(1) and splits into [a, b].
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * Mentioned users, keyed by user id with the display name as value. Filled by avatar
     * long-press, by the at-person picker and by showDraft, and emptied whenever a group text
     * message is built.
     */
    private ArrayMap<String, String> selectedAtUsers = new ArrayMap<>(50);


    /**
     * Locks or unlocks the input when the group mute broadcast arrives. The broadcast is ignored
     * for other actions and in C2C chats; an extra "flag" of "true" mutes, and any other value,
     * including a missing one, unmutes.
     */
    public class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("com.exiaoxin.service.clazzstopmsg") || type != TIMConversationType.Group) {
                return;
            }
            if ("true".equals(intent.getStringExtra("flag"))) {
                stopChat = true;
                input.setInputType("全部成员禁言", true);
            } else {
                stopChat = false;
                input.setInputType("", false);
            }
        }
    }

    /**
     * Copy of the message picked for forwarding, handed to the share screen through getCopyFrom.
     * It is replaced on every forward and never cleared here.
     */
    public static TIMMessage timMessage;

    /**
     * Set when a video is forwarded, so that the next own TYPE_VIDEO echo in showMessage is
     * appended instead of skipped. showMessage resets it after appending.
     */
    private boolean isShareVideo = false;

    /**
     * Starts the chat with the two extras that onCreate reads. No "type" extra is added here, so
     * initView finds none and no share dialog is shown.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("timType", type);
        context.startActivity(intent);

    }

    /**
     * Id of the chat currently open, or "" after onDestroy.
     */
    public static String fidd = "";

    /**
     * Closes the chat screen only when the given id matches the open chat. Null or any other id
     * leaves it open.
     */
    public static void delToChat(String identifys) {
        if (identifys != null && identifys.equals(fidd)) {
            AppManager.getInstance().killActivity(ChatActivity.class);
        }
    }

    public static void delThisChat() {
        AppManager.getInstance().killActivity(ChatActivity.class);
    }

    /**
     * Avatar URL of the C2C peer, set in findViewById, or "" when no friend profile was found.
     * gotoChooseFile passes it on as the icon.
     */
    public static String c2cFace;

    public static String getC2cFace() {
        if (c2cFace != null)
            return c2cFace;
        else
            return "";
    }

    /**
     * Returns the last message picked for forwarding, or null if none was picked in this process.
     */
    public static TIMMessage getCopyFrom() {
        if (timMessage != null)
            return timMessage;
        else
            return null;
    }

    /**
     * The receiver, views and presenter are set up here only when the permission check returns
     * false. Otherwise the same three steps run from onRequestPermissionsResult with code 20.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_timmsg_activity_chat);
        AppManager.getInstance().addActivity(this);

        type = (TIMConversationType) getIntent().getSerializableExtra("timType");
        identify = getIntent().getStringExtra("identify");
        // Recorded before any setup, so delToChat can close this screen even while it is still
        // waiting for the permission answer.
        fidd = identify;
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!CommonTools.checkPermission(this, null, permission,
                20)) {
            IntentFilter filter = new IntentFilter();
            // The null check keeps the receiver from being registered twice, because the same
            // block also exists in onRequestPermissionsResult.
            if (chatReceiver == null) {
                chatReceiver = new ChatReceiver();
                filter.addAction("com.exiaoxin.service.clazzstopmsg");
                registerReceiver(chatReceiver, filter);
            }
            // findViewById must run first. It creates the adapter, list and input that initView
            // and the presenter it starts then use.
            findViewById();
            initView();
        }
    }

    /**
     * 初始化视图
     */
    @Override
    protected void findViewById() {
        // Keeps the soft keyboard hidden when the chat opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        input = (ChatInput) findViewById(R.id.input_panel);
        input.setChatView(this);
        // In C2C the right button hides the keyboard and opens the clear-history menu. The title
        // and avatar come from the friend profile, or fall back to the raw id and "" when there is
        // none.
        if (type == TIMConversationType.C2C) {
            topBarBuilder.setRightImageBackgroundRes(R.drawable.selector_more);
            topBarBuilder.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    showPopupWindow();
                }
            });
            FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
            titleStr = (profile == null ? identify : profile.getName());
            topBarBuilder.setTitle(titleStr);

            c2cFace = (profile == null ? "" : profile.getAvatarUrl());
        } else if (type == TIMConversationType.Group) {
            topBarBuilder.setRightImageBackgroundRes(R.drawable.selector_groupmore);
            topBarBuilder.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(ChatActivity.this, GroupProfileActivity.class);
                    profile.putExtra("identify", identify);
                    startActivityForResult(profile, MSG_CLEAR);
                }
            });
            titleStr = GroupInfo.getInstance().getGroupName(identify);
            topBarBuilder.setTitle(titleStr);
            Clazz clazz = ClazzListManager.getInstance(this).getOneClazz(uid, identify);
            if (clazz != null && "true".equals(clazz.classBlocked)) {
                stopChat = true;
                input.setInputType("全部成员禁言", true);
            }
        }
        adapter = new ChatAdapter(this, R.layout.main_timmsg_item_message, messageList);
        // Opens the photo viewer on every image in builder, positioned at the tapped one. If the
        // URL is not in the list, or the list is empty, only that URL is passed, at index 0.
        // Example: builder ";u1;u2;u3" and a tap on u2 give pics "u1;u2;u3" and ID 1.
        adapter.setOnImageClickListener(new ChatAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(String url) {
                int ID = -1;
                String pics;// 所有的图片
                if (builder.length() > 0) {
                    String imageUrls = builder.substring(1);
                    String[] images = imageUrls.split(";");
                    for (int i = 0; i < images.length; i++) {
                        if (url.equals(images[i])) {
                            ID = i;
                            break;
                        }
                    }
                    if (ID == -1) {
                        pics = url;
                        ID = 0;
                    } else {
                        pics = imageUrls;
                    }
                } else {
                    pics = url;
                    ID = 0;
                }

                Bundle b = new Bundle();
                b.putInt("ID", ID);
                b.putString("pics", pics);
                Intent mIntent = new Intent(ChatActivity.this, MsgPhotoActivity.class);
                mIntent.putExtras(b);
                startActivity(mIntent);
            }
        });
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // With normal transcript mode the list follows new items at the bottom only when it is
        // already scrolled to the end.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Touching the list collapses the input panel. Returning false lets the list still scroll
        // and deliver item clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        input.setInputMode(ChatInput.InputMode.NONE);
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // When scrolling stops with the first row at the top, the presenter is asked for the page
        // older than the current oldest message, or given null when the list is empty.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0) {
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });

        voice_short = (LinearLayout) findViewById(R.id.voice_short);
        voiceSendingView = (LinearLayout) findViewById(R.id.voice_sending);
        volume = (ImageView) findViewById(R.id.volume);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        tv = (TextView) findViewById(R.id.tv);

        adapter.setOnItemFailClickListener(new ChatAdapter.OnItemFailClickListener() {

            @Override
            public void onItemFailClick(final Message message) {
                // Asks before resending. A missing network stops the resend after the dialog
                // closes.
                CustomAlertDialog.getInstance().createAlertDialog(ChatActivity.this, "你要重新发送此消息吗?", "取消", "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();

                                if (!NetworkUtils.isNetworkAvailable(ChatActivity.this)) {
                                    CommonTools.showToast(ChatActivity.this, R.string.useless_network);
                                    return;
                                }

                                if (message instanceof CustomMessage) {
                                    if (((CustomMessage) message).getType() == CustomMessage.TYPE_VIDEO) {
                                        // A TYPE_VIDEO message whose remote URLs are not both
                                        // set is uploaded again from its local files instead of
                                        // being resent. Without both local paths, nothing is done.
                                        CustomInfo info = ((CustomMessage) message).getCustomInfo();
                                        // With both local paths present but one of the files gone,
                                        // only a toast is shown. The return below still skips the
                                        // generic resend, so such a video is never resent as-is.
                                        if (TextUtils.isEmpty(info.kIMA_P_URL) || TextUtils.isEmpty(info.customVideoImgUrl)) {
                                            if (!TextUtils.isEmpty(info.videoLocalPath) && !TextUtils.isEmpty(info.videoImgLocalPath)) {
                                                File local = new File(info.videoLocalPath);
                                                File img = new File(info.videoImgLocalPath);
                                                if (local.isFile() && local.exists() && img.isFile() && img.exists()) {
                                                    // 先把消息从 list 中删除，再添加到最后，保证排列顺序
                                                    messageList.remove(message);
                                                    messageList.add(message);
                                                    adapter.notifyDataSetChanged();
                                                    listView.setSelection(listView.getBottom());

                                                    uploadVideo(info.videoLocalPath, info.videoImgLocalPath, (CustomMessage) message);
                                                } else {
                                                    CommonTools.showToast(getApplicationContext(), "视频或者缩略图缺失，无法重新发送");
                                                }
                                            }
                                            return;
                                        }
                                    }
                                }

                                // Generic resend: the failed message is deleted from local storage
                                // and from the list, then its same TIMMessage is handed to the
                                // presenter again.
                                message.remove();
                                messageList.remove(message);
                                adapter.notifyDataSetChanged();
                                presenter.sendMessage(message.getMessage());
                            }
                        }).show();
            }
        });

        adapter.setOnItemLongClickListener(new ChatAdapter.OnItemLongClickListener() {

            @Override
            public void onLeftAvatarLongClick(String userName, String id) {

                // stopShowAtPage(true) is set before the "@" is appended and cleared 200 ms later.
                // The append happens inside that window, and the name is recorded in
                // selectedAtUsers so the mention survives into the sent text.
                input.stopShowAtPage(true);
                selectedAtUsers.put(id, userName);
                input.getText().append(AT_WORD).append(userName).append(AT_SPECIAL_WORD);
                UIHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        input.stopShowAtPage(false);
                    }
                }, 200);
                CommonTools.showInput(input.getEditText());
            }

            @Override
            public void onItemClick(final Message message, View itemView, final int position) {
                // The action dialog is chosen by the type of the first element only. Text offers
                // copy, delete and forward; Image and Custom relabel the rows as delete and
                // cancel; Sound hides forward. Each variant also gets the revoke row from
                // isRevokeItemShow.
                TIMElem e = message.getMessage().getElement(0);
                switch (e.getType()) {
                    case Text:
                        final View textviews = LayoutInflater.from(ChatActivity.this).inflate(R.layout.textinfo_operation, null);
                        final Dialog dialogtext = new Dialog(ChatActivity.this, R.style.textDialogStyle);
                        dialogtext.setContentView(textviews);
                        dialogtext.setCanceledOnTouchOutside(true);
                        dialogtext.show();
                        LinearLayout textcopyview = (LinearLayout) textviews.findViewById(R.id.text_copyviewlayout);
                        LinearLayout textdeleteview = (LinearLayout) textviews.findViewById(R.id.text_deleteviewlayout);
                        LinearLayout layout = (LinearLayout) textviews.findViewById(R.id.text_zhuanfaviewlayout);
                        isRevokeItemShow(message, textviews, dialogtext);
                        View view = textviews.findViewById(R.id.lineline);
                        view.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                        textcopyview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    new TextMessage(message.getMessage());
                                    List<TIMElem> elems = new ArrayList<TIMElem>();
                                    boolean hasText = false;

                                    // Every element is collected, so mixed text and emoji elements
                                    // are joined into one string. When no element is Text, a space
                                    // is put in front of the copied string.
                                    for (int i = 0; i < message.getMessage().getElementCount(); ++i) {
                                        elems.add(message.getMessage().getElement(i));
                                        if (message.getMessage().getElement(i).getType() == TIMElemType.Text)
                                            hasText = true;
                                    }
                                    SpannableStringBuilder stringBuilder = TextMessage.getString(elems, ChatActivity.this);
                                    if (!hasText)
                                        stringBuilder.insert(0, " ");
                                    CommonTools.copy(stringBuilder.toString(), ChatActivity.this);
                                    dialogtext.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        textdeleteview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The message is deleted from storage first, then from the list
                                // only if position is still in range. updateConLast gets the old
                                // position, so it can tell whether the last item was removed.
                                message.remove();
                                if (position < messageList.size() && position > -1) {
                                    messageList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                                dialogtext.cancel();
                                updateConLast(position);

                            }
                        });
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(ChatActivity.this, ShareContactActivity.class);
                                // The forward copy goes into the static timMessage for the share
                                // screen, with its offline-push ext cleared. msgType is "0" here,
                                // "1" for images and "2" for custom messages.
                                timMessage = new TIMMessage();
                                timMessage.copyFrom(message.getMessage());
                                TIMMessageOfflinePushSettings settings = timMessage.getOfflinePushSettings();
                                if (settings != null) {
                                    settings.setExt(null);
                                }

                                Bundle bd = new Bundle();
                                bd.putString("type", "转发");
                                bd.putString("msgType", "0");
                                updateIntent.putExtras(bd);
                                startActivity(updateIntent);
                                dialogtext.cancel();
                            }
                        });


                        break;
                    case Image:

                        final View imageviews = LayoutInflater.from(ChatActivity.this).inflate(R.layout.textinfo_operation, null);
                        final Dialog dialogimage = new Dialog(ChatActivity.this, R.style.textDialogStyle);
                        dialogimage.setContentView(imageviews);
                        dialogimage.setCanceledOnTouchOutside(true);
                        dialogimage.show();
                        isRevokeItemShow(message, imageviews, dialogimage);
                        LinearLayout imagecopyview = (LinearLayout) imageviews.findViewById(R.id.text_copyviewlayout);
                        LinearLayout imagedeleteview = (LinearLayout) imageviews.findViewById(R.id.text_deleteviewlayout);
                        LinearLayout layout1 = (LinearLayout) imageviews.findViewById(R.id.text_zhuanfaviewlayout);
                        layout1.setVisibility(View.VISIBLE);
                        View view1 = imageviews.findViewById(R.id.lineline);
                        view1.setVisibility(View.VISIBLE);
                        TextView copeimage = (TextView) imageviews.findViewById(R.id.text_copeinfo);
                        TextView deleteimage = (TextView) imageviews.findViewById(R.id.text_deleteinfo);
                        copeimage.setText("删除图片");
                        deleteimage.setText("取消");
                        imagecopyview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Deleting an image also removes its large URL and the ";" before
                                // it from builder, so the gallery indexes keep matching. Example:
                                // builder ";a;b" and src "b" give indexOf 3, start 2, end 4, and
                                // builder becomes ";a".
                                TIMImageElem imageElem = (TIMImageElem) e;
                                ArrayList<TIMImage> list = imageElem.getImageList();
                                for (TIMImage timImage : list) {
                                    if (timImage.getType() == TIMImageType.Large) {
                                        String src = timImage.getUrl();
                                        int start = builder.indexOf(src);
                                        if (start > 0) {
                                            start--;
                                            int end = start + src.length() + 1;
                                            if (builder.length() >= end) {
                                                builder.delete(start, end);
                                            }
                                        }
                                        break;
                                    }
                                }
                                message.remove();
                                if (position < messageList.size() && position > -1) {
                                    messageList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                                dialogimage.cancel();
                                updateConLast(position);
                            }
                        });
                        imagedeleteview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogimage.cancel();
                            }
                        });
                        layout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(ChatActivity.this, ShareContactActivity.class);
                                timMessage = new TIMMessage();
                                timMessage.copyFrom(message.getMessage());
                                Bundle bd = new Bundle();
                                bd.putString("type", "转发");
                                bd.putString("msgType", "1");
                                updateIntent.putExtras(bd);
                                startActivity(updateIntent);
                                dialogimage.cancel();
                            }
                        });

                        break;
                    case Sound:
                        final View yuyingviews = LayoutInflater.from(ChatActivity.this).inflate(R.layout.textinfo_operation, null);
                        final Dialog dialogyuying = new Dialog(ChatActivity.this, R.style.textDialogStyle);
                        dialogyuying.setContentView(yuyingviews);
                        dialogyuying.setCanceledOnTouchOutside(true);
                        dialogyuying.show();
                        isRevokeItemShow(message, yuyingviews, dialogyuying);
                        LinearLayout yuyincopyview = (LinearLayout) yuyingviews.findViewById(R.id.text_copyviewlayout);
                        LinearLayout yuyingdeleteview = (LinearLayout) yuyingviews.findViewById(R.id.text_deleteviewlayout);
                        LinearLayout layout2 = (LinearLayout) yuyingviews.findViewById(R.id.text_zhuanfaviewlayout);
                        layout2.setVisibility(View.GONE);
                        View view2 = yuyingviews.findViewById(R.id.lineline);
                        view2.setVisibility(View.GONE);
                        TextView copeyuying = (TextView) yuyingviews.findViewById(R.id.text_copeinfo);
                        TextView deleteyuying = (TextView) yuyingviews.findViewById(R.id.text_deleteinfo);
                        copeyuying.setText("删除语音");
                        deleteyuying.setText("取消");
                        yuyincopyview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                message.remove();
                                if (position < messageList.size() && position > -1) {
                                    messageList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                                // Stops whatever voice is playing, not only this message's audio.
                                MediaUtil.getInstance().stop();
                                dialogyuying.cancel();
                                updateConLast(position);


                            }
                        });
                        yuyingdeleteview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogyuying.cancel();
                            }
                        });
                        break;
                    case Custom:
                        final View cardviews = LayoutInflater.from(ChatActivity.this).inflate(R.layout.textinfo_operation, null);
                        final Dialog dialogcard = new Dialog(ChatActivity.this, R.style.textDialogStyle);
                        dialogcard.setContentView(cardviews);
                        dialogcard.setCanceledOnTouchOutside(true);
                        dialogcard.show();
                        isRevokeItemShow(message, cardviews, dialogcard);
                        LinearLayout cardcopyview = (LinearLayout) cardviews.findViewById(R.id.text_copyviewlayout);
                        LinearLayout carddeleteview = (LinearLayout) cardviews.findViewById(R.id.text_deleteviewlayout);
                        final LinearLayout zhuanFaLayout = (LinearLayout) cardviews.findViewById(R.id.text_zhuanfaviewlayout);
                        View view3 = cardviews.findViewById(R.id.lineline);
                        CustomMessage customMessage = (CustomMessage) message;
                        if (customMessage.getType() == CustomMessage.TYPE_VIDEO) {
                            // An own video can be forwarded only once its upload has finished
                            // (customVideoStatus 1) and the send has succeeded. uploadVideo sets
                            // status 1 on success and 2 on upload failure; a new video starts at
                            // 0.
                            if (customMessage.isSelf() && (customMessage.getCustomInfo().customVideoStatus != 1 || customMessage.getMessage().status() != TIMMessageStatus.SendSucc)) {
                                zhuanFaLayout.setVisibility(View.GONE);
                                view3.setVisibility(View.GONE);
                            } else {
                                zhuanFaLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            zhuanFaLayout.setVisibility(View.VISIBLE);
                        }

                        TextView copecard = (TextView) cardviews.findViewById(R.id.text_copeinfo);
                        TextView deletecard = (TextView) cardviews.findViewById(R.id.text_deleteinfo);
                        copecard.setText("删除");
                        deletecard.setText("取消");
                        cardcopyview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.remove();
                                if (position < messageList.size() && position > -1) {
                                    messageList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                                dialogcard.cancel();
                                updateConLast(position);

                            }
                        });
                        carddeleteview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogcard.cancel();
                            }
                        });
                        zhuanFaLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(ChatActivity.this, ShareContactActivity.class);
                                timMessage = new TIMMessage();
                                timMessage.copyFrom(message.getMessage());
                                if (((CustomMessage) message).getType() == CustomMessage.TYPE_VIDEO) {
                                    // Marks the forward as a video, so showMessage appends the
                                    // echoed copy instead of treating it as an own upload that is
                                    // already listed.
                                    isShareVideo = true;

                                }
                                Bundle bd = new Bundle();
                                bd.putString("type", "转发");
                                bd.putString("msgType", "2");
                                updateIntent.putExtras(bd);
                                startActivity(updateIntent);
                                dialogcard.cancel();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The revoke row is active only for the user's own messages that were sent successfully at
     * most two minutes ago. Otherwise the row and its divider are hidden. The outcome returns
     * through showRevokeMessage or showRevokeMessageErrorTips.
     */
    private void isRevokeItemShow(final Message message, View textviews, final Dialog dialogtext) {
        View revokeLine = textviews.findViewById(R.id.revoke_line);
        View textRevokeViewLayout = textviews.findViewById(R.id.text_revokeviewlayout);
        if (message.isSelf() && isMsgInTwoMinutes(message.getMessage())
                && message.getMessage().status() == TIMMessageStatus.SendSucc) {
            textRevokeViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.revokeMessage(message.getMessage());
                    dialogtext.cancel();
                }
            });
        } else {
            revokeLine.setVisibility(View.GONE);
            textRevokeViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a deletion with the removed item's old index. When that item was the last one
     * (old index equals the new size) and something remains, the new last message is raised to
     * high priority and republished through MessageEvent. Example: with 5 items, deleting index 4
     * leaves size 4 and republishes index 3. Deleting index 0 never republishes, even when it was
     * the last item. Exceptions are printed and ignored.
     */
    private void updateConLast(int position) {

        try {
            if (position > 0 && position == messageList.size()) {
                Message mMessage = messageList.get(messageList.size() - 1);
                mMessage.getMessage().getMsg().setPriority(MsgPriority.MsgPriorityHigh);
                MessageEvent.getInstance().onNewMessage(mMessage.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The optional "type" extra shares content into this chat: "1" a card, "2" an article, "7" a
     * courseware file, "8" a link. Each shows a confirm dialog that sends only when
     * Utils.checkNetwork passes. The recorder and presenter are created after that, so presenter
     * is non-null from here on.
     */
    @Override
    protected void initView() {
        // 从其他页面分享内容到当前聊天
        String fromType = getIntent().getExtras().getString("type");
        if (fromType != null && !"".equals(fromType)) {
            if ("1".equals(fromType)) {
                final OnlineSchool onlineSchool = (OnlineSchool) getIntent().getSerializableExtra("onlineSchool");
                CustomMsgDialog.getInstance().createAlertDialog(ChatActivity.this,
                        "发送" + onlineSchool.s_name + "的名片到当前聊天?", "取消", "确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                CustomMsgDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // A card message carries only the icon, id and title of the
                                    // school.
                                    if (Utils.checkNetwork(ChatActivity.this)) {
                                        CustomInfo info = new CustomInfo();
                                        info.kIMA_P_Iconurl = onlineSchool.s_img;
                                        info.kIMA_P_ID = onlineSchool.p_id;
                                        info.kIMA_P_Title = onlineSchool.s_name;
                                        Message m_shouCancheng = new CustomMessage(CustomMessage.TYPE_CARD, info);

                                        presenter.sendMessage(m_shouCancheng.getMessage());
                                    } else {
                                        CommonTools.showToast(ChatActivity.this, "网络连接不可用");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CustomMsgDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();


            } else if ("2".equals(fromType)) {
                final Article article = (Article) getIntent().getSerializableExtra("article");
                CustomMsgArticleDialog.getInstance().createAlertDialog(ChatActivity.this,
                        article.s_title, article.s_abstract, article.s_pic, "取消", "确定",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CustomMsgArticleDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Utils.checkNetwork(ChatActivity.this)) {
                                        CustomInfo info = new CustomInfo();
                                        info.kIMA_P_Iconurl = article.s_pic;
                                        info.kIMA_P_ID = article.p_id;
                                        info.kIMA_P_Title = article.s_title;
                                        info.kIMA_P_URL = article.s_html;
                                        info.kIMA_P_Abstract = article.s_abstract;
                                        info.kIMA_P_LinkType = article.s_type;
                                        Message m_shouCancheng = new CustomMessage(CustomMessage.TYPE_ARTICLE, info);
                                        presenter.sendMessage(m_shouCancheng.getMessage());
                                    } else {
                                        CommonTools.showToast(ChatActivity.this, "网络连接不可用");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CustomMsgArticleDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
            } else if ("7".equals(fromType)) {
                // Courseware goes through upload, which first uploads the file when it has no URL
                // yet.
                kejian = (Kejian) getIntent().getSerializableExtra("kejian");
                CustomMsgKejianDialog.getInstance().createAlertDialog(ChatActivity.this,
                        "发送给：", " 【文件】 " + kejian.getFileName(), kejian.getToNameIconUrl(), kejian.getToName(), type, "取消", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomMsgKejianDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Utils.checkNetwork(ChatActivity.this)) {
                                        upload(kejian);
                                    } else {
                                        CommonTools.showToast(ChatActivity.this, "网络连接不可用");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CustomMsgKejianDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
            } else if ("8".equals(fromType)) {
                final Article article = (Article) getIntent().getSerializableExtra("article");
                // A link with an empty abstract shows and sends its title as the abstract. Its
                // p_id, not a page URL, is stored as kIMA_P_URL.
                if (CommonTools.isEmpty(article.s_abstract))
                    article.s_abstract = article.s_title;
                CustomMsgArticleDialog.getInstance().createAlertDialog(ChatActivity.this,
                        article.s_title, article.s_abstract, article.s_pic, "取消", "确定",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CustomMsgArticleDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Utils.checkNetwork(ChatActivity.this)) {
                                        CustomInfo info = new CustomInfo();
                                        info.kIMA_P_Iconurl = article.s_pic;
                                        info.kIMA_P_Title = article.s_title;
                                        info.kIMA_P_URL = article.p_id;
                                        info.kIMA_P_Abstract = article.s_abstract;
                                        Message m_shouCancheng = new CustomMessage(CustomMessage.TYPE_LINK, info);
                                        presenter.sendMessage(m_shouCancheng.getMessage());
                                    } else {
                                        CommonTools.showToast(ChatActivity.this, "网络连接不可用");
                                    }

                                } catch (Exception e) {
                                }
                                CustomMsgArticleDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
            }
        }
        recorder = new RecorderUtil();
        presenter = new ChatPresenter(this, identify, type);
        presenter.start();
    }

    /**
     * 处理动态权限申请的授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 20 is also used by sendImage. Once setup has run, a code 20 result is the album
        // permission prompt and opens the album when granted.
        if (requestCode == 20 && presenter != null) {
            // Code 20 is used for two purposes. A non-null presenter means setup already ran, so
            // the request came from sendImage and a grant opens the album.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callAlbum();
            }
        } else if (requestCode == 20) {
            // The setup deferred from onCreate runs here whatever the user answered, since
            // grantResults is not checked in this branch.
            IntentFilter filter = new IntentFilter();
            if (chatReceiver == null) {
                chatReceiver = new ChatReceiver();
                filter.addAction("com.exiaoxin.service.clazzstopmsg");
                registerReceiver(chatReceiver, filter);
            }
            findViewById();
            initView();
        } else if (requestCode == PERMISSION_VIDEO) {
            // A grant opens the video chooser. A denial shows the notice only when no
            // CustomSureDialog is already on screen, so repeated denials do not stack dialogs.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseVideo();
            } else if (!CustomSureDialog
                    .getInstance().isAlertDialog())
                showUpdateDialog(
                        this,
                        getString(R.string.open_external_storage));
        } else {
            // Any other code, including 30 from sendFile, goes to the base class. None of those
            // reopens a chooser here.
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Single-button notice whose button only closes it. Exceptions from building the dialog are
     * printed.
     */
    public void showUpdateDialog(Context context, String msg) {
        try {
            CustomSureDialog.getInstance().createAlertDialog(context,
                    msg, "知道了", new View.OnClickListener() {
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
    protected void onPause() {
        super.onPause();
        // Stops voice playback when the screen leaves the foreground.
        MediaUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
            chatReceiver = null;
        }
        // Drafts are kept only when not muted. Non-empty text is saved with mention data that
        // includes names, so showDraft can rebuild selectedAtUsers; empty text saves null.
        if (!stopChat) {
            Editable text = input.getText();
            if (text.length() > 0) {
                TextMessage message = putAtInfoIntoTextMessage(text, true);
                presenter.saveDraft(message.getMessage());
            } else {
                presenter.saveDraft(null);
            }
        }
        // fidd is cleared so delToChat no longer matches this closed chat. The image picker's
        // stored list is cleared as well.
        fidd = "";
        presenter.stop();
        RefreshEvent.getInstance().onRefresh();
        ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
    }

    @NonNull
    private TextMessage putAtInfoIntoTextMessage(Editable text, boolean isSaveUserName) {
        TextMessage message;
        if (!selectedAtUsers.isEmpty() && type == TIMConversationType.Group) {
            // 保存草稿时记录“用户id,编码后的用户名”，发送时只记录用户id
            StringBuilder atUserIds = new StringBuilder(255);
            Iterator<Map.Entry<String, String>> iterator = selectedAtUsers.entrySet().iterator();
            String draft = text.toString();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                if (draft.contains(AT_WORD + next.getValue() + AT_SPECIAL_WORD) && !TextUtils.isEmpty(next.getKey())) {
                    try {
                        if (isSaveUserName) {
                            atUserIds.append(";").append(next.getKey()).append(",").append(URLEncoder.encode(next.getValue(), "UTF-8"));
                        } else {
                            atUserIds.append(",").append(next.getKey());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            selectedAtUsers.clear();
            message = new TextMessage(text, atUserIds.length() > 0 ? atUserIds.substring(1) : "");
        } else {
            message = new TextMessage(text, "");
        }

        return message;
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message only refreshes the list. Messages from others are reported read before
        // they are shown.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            if (!message.isSelf()) {
                presenter.readMessages(message);
            }

            // MessageFactory returns null for messages it cannot wrap, and those are dropped here.
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null) {
                LogUtil.d("showMessage TIMMessage message");
                if (mMessage instanceof CustomMessage) {
                    switch (((CustomMessage) mMessage).getType()) {
                        // TYPE_INPUTING custom messages only change the title bar. A typing title
                        // reverts to titleStr after 3 seconds unless another typing signal arrives
                        // first.
                        case CustomMessage.TYPE_INPUTING:
                            // 对方正在输入，标题栏显示 “正在输入”
                            if ("Ing".equals(((CustomMessage) mMessage).getCustomInfo().kIMA_P_LinkType)) {
                                // Removing resetTitle before posting it again restarts the
                                // 3-second window, so the typing title stays up while signals keep
                                // arriving.
                                topBarBuilder.setTitle(getString(R.string.main_chat_typing));
                                handler.removeCallbacks(resetTitle);
                                handler.postDelayed(resetTitle, 3000);
                            } else {
                                topBarBuilder.setTitle(titleStr);
                            }
                            break;
                        default:
                            // Own TYPE_VIDEO messages are already in the list, since they are added
                            // before upload. Only a forwarded one (isShareVideo) is appended here;
                            // otherwise it would appear twice.
                            if (((CustomMessage) mMessage).getType() == CustomMessage.TYPE_VIDEO && mMessage.isSelf() && !isShareVideo) {
                                break;
                            }
                            isShareVideo = false;
                            if (messageList.size() == 0) {
                                // setHasTime gets the previous newest message, or null for the
                                // first item in an empty list.
                                mMessage.setHasTime(null);
                            } else {
                                mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                            }
                            messageList.add(mMessage);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(listView.getBottom());
                            break;
                    }
                } else {
                    if (messageList.size() == 0) {
                        mMessage.setHasTime(null);
                    } else {
                        mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                    }
                    // Only the Large variant of a new image is added, at the end of builder, which
                    // keeps the gallery in list order.
                    if (mMessage instanceof ImageMessage) {
                        TIMImageElem e = (TIMImageElem) mMessage.getMessage().getElement(0);
                        ArrayList<TIMImage> list = e.getImageList();
                        for (TIMImage timImage : list) {
                            if (timImage.getType() == TIMImageType.Large) {
                                builder.append(";").append(timImage.getUrl());
                            }
                        }
                    }
                    messageList.add(mMessage);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(listView.getBottom());
                }
            }
        }
    }


    @Override
    public void showMessage(List<TIMMessage> messages) {
        if (!messages.isEmpty()) {
            int newMsgNum = 0;
            for (int i = 0; i < messages.size(); ++i) {
                Message mMessage = MessageFactory.getMessage(messages.get(i));
                if (mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted)
                    continue;
                // TYPE_INPUTING custom messages are typing signals. They are never shown as chat items.
                if (mMessage instanceof CustomMessage && ((CustomMessage) mMessage).getType() == CustomMessage.TYPE_INPUTING)
                    continue;
                // newMsgNum counts only inserted items. Selecting that index after the loop keeps
                // the item that was on top before loading in view. Example: three inserted items
                // make the selection index 3.
                ++newMsgNum;
                // Older image URLs are put at the front of builder to match their place in the
                // list. Only images whose status is SendSucc or SendFail join the gallery.
                if (mMessage instanceof ImageMessage && (mMessage.getMessage().status() == TIMMessageStatus.SendSucc || mMessage.getMessage().status() == TIMMessageStatus.SendFail)) {
                    TIMImageElem e = (TIMImageElem) mMessage.getMessage().getElement(0);
                    ArrayList<TIMImage> list = e.getImageList();
                    for (TIMImage timImage : list) {
                        if (timImage.getType() == TIMImageType.Large) {
                            builder.insert(0, ";" + timImage.getUrl());
                        }
                    }
                }

                if (i != messages.size() - 1) {
                    mMessage.setHasTime(messages.get(i + 1));
                    messageList.add(0, mMessage);
                } else {
                    mMessage.setHasTime(null);
                    messageList.add(0, mMessage);
                }
            }
            adapter.notifyDataSetChanged();
            listView.setSelection(newMsgNum);
        }
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator timMessageLocator) {
        // Acts on the first message matching the locator and then returns. The item stays in the
        // list and is only redrawn; any media still showing it is closed.
        for (Message msg : messageList) {
            TIMMessageExt timMessageExt = new TIMMessageExt(msg.getMessage());
            if (timMessageExt.checkEquals(timMessageLocator)) {
                if (msg instanceof VoiceMessage) {
                    TIMSoundElem soundElem = (TIMSoundElem) msg.getMessage().getElement(0);
                    // The cached voice file is named by the MD5 of the sound's uuid under
                    // Global.VOICEPATH. Playback stops only if that exact file is playing.
                    String voiceLocalPath = Global.VOICEPATH + Md5.MD5(soundElem.getUuid());
                    if (MediaUtil.getInstance().isPlaying() && voiceLocalPath.equals(MediaUtil.getInstance().getCurrentPlayFile())) {
                        MediaUtil.getInstance().stop();
                    }
                } else if (msg instanceof CustomMessage && ((CustomMessage) msg).getType() == CustomMessage.TYPE_VIDEO) { // 如果正在播放这个视频，则关闭全屏播放界面
                    if (((CustomMessage) msg).getCustomInfo().kIMA_P_URL.equals(VideoPlayerActivity.videoUrl)) {
                        AppManager.getInstance().killActivity(VideoPlayerActivity.class);
                    }
                } else if (msg instanceof ImageMessage) {
                    // The image's URL is removed from builder only when the viewer is showing that
                    // image. indexOf minus one points at the ";" before it, and the viewer is then
                    // closed.
                    TIMImageElem elem = (TIMImageElem) msg.getMessage().getElement(0);
                    ArrayList<TIMImage> arrayList = elem.getImageList();
                    for (TIMImage image : arrayList) {
                        if (image.getType() == TIMImageType.Large && image.getUrl().equals(MsgPhotoActivity.currentImageUrl)) {
                            int startIndex = builder.indexOf(image.getUrl()) - 1;
                            if (startIndex >= 0) {
                                builder.delete(startIndex, startIndex + image.getUrl().length() + 1);
                            }
                            AppManager.getInstance().killActivity(MsgPhotoActivity.class);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void showRevokeMessageErrorTips(int code) {
        LogUtil.d("revoke error " + code);
        // Each of the three known codes gets its own toast. Any other code is only logged.
        if (code == 10030) {
            CommonTools.showToast(getApplicationContext(), "该消息已经被撤回");
        } else if (code == 10031) {
            CommonTools.showToast(getApplicationContext(), "发送时间超过两分钟的消息,不能被撤回");
        } else if (code == 10032) {
            CommonTools.showToast(getApplicationContext(), "要撤回的消息不支持撤回操作");
        }
    }

    /**
     * Empties the list without notifying the adapter. The caller is left to refresh the view.
     */
    @Override
    public void clearAllMessage() {
        messageList.clear();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // After an image message is sent, its local source file at elem.getPath() is deleted. The
        // element types are compared by enum name, and any exception from the delete is ignored.
        if (message != null && message.getElement(0) != null &&
                TIMElemType.Image.name().equals(message.getElement(0).getType().name())) {
            TIMImageElem elem = (TIMImageElem) message.getElement(0);
            try {
                File file = new File(elem.getPath());
                if (file.exists() && file.isFile())
                    file.delete();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Matches the failed message by unique id. Code 80001 shows a toast and then falls through
        // into the 10017 case, so both refresh the list; other codes change nothing.
        long id = message.getMsgUniqueId();
        for (Message msg : messageList) {
            if (msg.getMessage().getMsgUniqueId() == id) {
                switch (code) {
                    case 80001:
                        CommonTools.showToast(this, getString(R.string.main_chat_content_bad));
                    case 10017:
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void sendImage() {
        // 打开图片选择 选择图片,并发送
        String permissions[] = { Manifest.permission.READ_EXTERNAL_STORAGE};
        // Uses request code 20 as onCreate does. When a request is needed,
        // onRequestPermissionsResult opens the album once the presenter exists.
        if (!CommonTools.checkPermission(this, null,
                permissions, 20)) {
            callAlbum();
        }
    }

    public void callAlbum() {
        // 打开图片选择 选择图片,并发送
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断sdCard是否存在
            // The picker lists are cleared first, and the picker is limited to 8 photos. When
            // external storage is not mounted, only a toast is shown.
            ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
            PhotoPicker.builder().setPhotoCount(8,getApplicationContext())
                    .setWhereFrom("CHOOSEIMAGENOTUSECACHE")
                    .setNeedCompress(false)
                    .setPreviewEnabled(true)
                    .setShowCamera(true)
                    .start(this);
        } else {//sd卡不存在
            CommonTools.showToast(getApplicationContext(), R.string.insertSD);
        }
    }

    @Override
    public void sendPhoto() {
        // 打开照相
        Intent intent_photo = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera opens only when some app handles IMAGE_CAPTURE. The photo lands at fileUri
        // and is sent from onActivityResult.
        if (intent_photo.resolveActivity(getPackageManager()) != null) {
            File tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (tempFile != null) {
                fileUri = Uri.fromFile(tempFile);
            }
            intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent_photo, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    public void sendText() {
        // Sent text carries only the mentioned user ids. The input is then cleared.
        Message message = putAtInfoIntoTextMessage(input.getText(), false);
        presenter.sendMessage(message.getMessage());
        input.setText("");
    }

    @Override
    public void sendFile() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 30 when a permission prompt is needed. Otherwise the file list opens at
        // once.
        if (!CommonTools.checkPermission(this, null, permissions, 30)) {
            gotoChooseFile();
        }
    }

    @Override
    public void cancelSendVoice() {

    }

    @Override
    public void sending(boolean flag) {
        // Typing signals (TYPE_INPUTING) are sent only in one-to-one chats, as online messages.
        if (type == TIMConversationType.C2C) {
            // The flag from ChatInput is wrapped into a TYPE_INPUTING message and sent as an
            // online message only. showMessage on the peer's side turns the "Ing" value into the
            // typing title.
            Message message = new CustomMessage(CustomMessage.TYPE_INPUTING, flag);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    @Override
    public void startSendVoice() {
        voiceSendingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void endSendVoice() {
        voiceSendingView.setVisibility(View.GONE);
    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reads the recorder amplitude, updates the meter and reposts itself every POLL_INTERVAL ms
     * until stop() removes it from mHandler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = recorder.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    private void start() {
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    private void stop() {
        // Removes both polling runnables and resets the meter to its lowest image.
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        volume.setImageResource(R.mipmap.amp1);
    }

    private void updateDisplay(double signalEMA) {
        // The integer part of the amplitude picks one of seven images in steps of two. Example:
        // 5.7 gives case 5 and amp3. Values of 12 or more, and negatives, fall to amp7.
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
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Voice gestures are handled here only while the voice panel is active and its button is
        // visible. Otherwise touches pass straight through. The event is always forwarded to super
        // at the end.
        if (input == null || !input.getVoicePanel() || input.getVoiceBtn().getVisibility() != View.VISIBLE)
            return super.dispatchTouchEvent(event);
        // 处理按住说话的录音手势
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture stops a running recording and its timeout without sending it.
            if (flag) {
                recorder.stopRecording();
                stop();
                if (task != null) task.cancel();
                if (timer != null) timer.cancel();
            }
        } else {
            // 录音达到时长上限时自动结束并发送
            final Handler handler = new Handler() {
                // The handler is created on the UI thread, so this runs there when the 60-second
                // timer fires on its daemon thread. It sends the recording only if flag is still
                // set, and clears flag first so ACTION_UP cannot send it again.
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    if (flag) {
                        flag = false;
                        endSendVoice();
                        input.getVoiceBtn().setText(getResources().getString(R.string.chat_press_talk));
                        input.getVoiceBtn().setBackgroundResource(R.drawable.btn_voice_normal);//语音输入松手后的样式
                        if (task != null) task.cancel();
                        if (timer != null) timer.cancel();
                        recorder.stopRecording();
                        stop();
                        Message message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
                        presenter.sendMessage(message.getMessage());
                    }
                }
            };

            // A new handler and task are built for every event, but only the pair from a
            // press-down inside the button is scheduled. Later events overwrite task without
            // affecting the one already scheduled, which the cancels then miss.
            task = new TimerTask() {
                @Override
                public void run() {
                    android.os.Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            };

            int[] location = new int[2];
            input.getVoiceBtn().getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            // The button's window position is compared with the event's window coordinates. The
            // same bounds test is repeated for down, up and the feedback below.
            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() > btn_rc_X//判断手势按下的位置是否是语音录制按钮的范围内
                        && event.getX() < (btn_rc_X + input.getVoiceBtn().getWidth())
                        && event.getY() > btn_rc_Y
                        && event.getY() < (btn_rc_Y + input.getVoiceBtn().getHeight())) {
                    //初始化录音相关
                    flag = true;
                    // Recording, amplitude polling and a 60,000 ms timeout all start together when
                    // the press lands inside the button.
                    recorder.startRecording();
                    start();
                    timer = new Timer(true);
                    timer.schedule(task, 1000 * 60);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {//当手势离开按钮的时候
                // On release, the recording is stopped in every case. It is sent only when the
                // finger is still inside the button, and dropped when released outside.
                if (flag) {
                    if (task != null) {
                        task.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    flag = false;

                    recorder.stopRecording();
                    stop();
                    if (event.getX() > btn_rc_X
                            && event.getX() < (btn_rc_X + input.getVoiceBtn().getWidth())
                            && event.getY() > btn_rc_Y
                            && event.getY() < (btn_rc_Y + input.getVoiceBtn().getHeight())) {
                        // Anything under 1 by getTimeInterval is not sent; the short-recording
                        // hint shows for 500 ms instead.
                        if (recorder.getTimeInterval() < 1) {
                            voice_short.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    voice_short.setVisibility(View.GONE);
                                }
                            }, 500);
                        } else {
                            Message message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
                            presenter.sendMessage(message.getMessage());
                        }
                    }

                }

            }
            // The hint updates on every non-cancel event to match where the finger is. Inside the
            // button it shows the meter; outside it shows the cancel look with a red background.
            if (event.getX() > btn_rc_X
                    && event.getX() < (btn_rc_X + input.getVoiceBtn().getWidth())
                    && event.getY() > btn_rc_Y
                    && event.getY() < (btn_rc_Y + input.getVoiceBtn().getHeight())) {
                tv.setText("手指上滑 , 取消发送");
                iv_back.setVisibility(View.GONE);
                imageView1.setVisibility(View.VISIBLE);
                volume.setVisibility(View.VISIBLE);
                tv.setBackgroundResource(0);
            } else {
                tv.setText("松开手指 , 取消发送");
                iv_back.setVisibility(View.VISIBLE);
                imageView1.setVisibility(View.GONE);
                volume.setVisibility(View.GONE);
                tv.setBackgroundResource(R.mipmap.redback);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void sendVideo() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The result goes on to chooseVideo in onRequestPermissionsResult.
        if (!CommonTools.checkPermission(this, null, permissions, PERMISSION_VIDEO))
            chooseVideo();
    }

    /**
     * The recorded clip returns under VIDEO_RECORD and is uploaded before it is sent.
     */
    @Override
    public void videoAction() {
        Intent intent = new Intent(this, TCVideoRecordActivity.class);
        startActivityForResult(intent, VIDEO_RECORD);
    }

    @Override
    public void scrollBottom() {
        try {
            // Scrolls to the item count as position. Exceptions are printed.
            listView.setSelection(adapter.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAtPage() {
        // The at-person picker opens only in groups. Unlike avatar long-press, its result appends
        // the name and U+2005 without AT_WORD.
        if (type == TIMConversationType.Group) {
            ChooseAtPersonActivity.navToChooseAtPerson(ChatActivity.this, identify);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (fileUri != null) {
                    showImagePreview(fileUri.getPath());
                }
            }
        } else if (requestCode == PhotoPicker.REQUEST_CODE) {
            // The picker's result: the chosen paths are read from
            // ImagePreference under "uploadDir", not from the intent.
            if (resultCode == RESULT_OK && data != null) {
                // Each chosen path is checked and sent by showImagePreview, in the order stored.
                ArrayList<String> urls = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
                for (int i = 0; i < urls.size(); i++)
                    showImagePreview(urls.get(i));
            }
        } else if (requestCode == FILE_CODE || requestCode == IMAGE_PREVIEW) {

        } else if (requestCode == VIDEO_RECORD) {
            // The recorded video is added to the list before upload. showMessage later skips its
            // own echo because it is already listed.
            if (resultCode == RESULT_OK) {
                String videoPath = data.getStringExtra("videoPath");
                String coverPath = data.getStringExtra("coverPath");
                long duration = data.getLongExtra("duration", 0);
                CustomMessage message = new VideoMessage(videoPath, coverPath, duration);
                setVideoSize(message.getCustomInfo(), videoPath);
                message.setHasTime(messageList.isEmpty() ? null : messageList.get(messageList.size() - 1).getMessage());
                messageList.add(message);
                adapter.notifyDataSetChanged();
                listView.setSelection(listView.getBottom());
                uploadVideo(videoPath, coverPath, message);
            }
        } else if (requestCode == MSG_CLEAR) {//清空消息返回消息界面
            // Result code 100 comes from the group profile. A non-zero "clear" empties the list,
            // while "changeName" only refreshes it; the title text itself is not reset here.
            if (resultCode == 100) {
                if (data != null && 0 != data.getExtras().getInt("clear")) {
                    if (messageList != null)
                        messageList.clear();
                    adapter.notifyDataSetChanged();
                }
                if (data != null && 0 != data.getExtras().getInt("changeName")) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 999) {
            // The file list returns the chosen courseware under 999. The confirm dialog here turns
            // a null icon URL into "" before showing it.
            if (data != null) {
                kejian = (Kejian) data.getSerializableExtra("kejian");
                if (kejian != null) {
                    CustomMsgKejianDialog.getInstance().createAlertDialog(ChatActivity.this,
                            "发送给：", " 【文件】 " + kejian.getFileName(), kejian.getToNameIconUrl() == null ? "" : kejian.getToNameIconUrl(), kejian.getToName(), type, "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomMsgKejianDialog.getInstance().cancelAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (Utils.checkNetwork(ChatActivity.this)) {
                                            upload(kejian);
                                        } else {
                                            CommonTools.showToast(ChatActivity.this, R.string.useless_network);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    CustomMsgKejianDialog.getInstance().cancelAlertDialog();
                                }
                            }).show();
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_VIDEO && resultCode == 0x0c) { // 选择的本地视频，上传后发送
            // The thumbnail, duration and size are worked out on a pool thread; the list change
            // and upload start go back to the UI thread.
            if (data == null)
                return;

            final String path = data.getExtras().getString("path");
            if (path != null) {
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonTools.showToast(getApplicationContext(), R.string.useless_network);
                } else {
                    ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            File videoPath = new File(path);
                            // Empty or missing files (length 0) are ignored without any message.
                            if (videoPath.length() > 0) {
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                media.setDataSource(path);
                                Bitmap bitmap = media.getFrameAtTime();
                                // The first frame is saved as a JPEG named by the current time in
                                // milliseconds under Global.filePath + "imgtemp/".
                                final String imgPath = Global.filePath + "imgtemp/" + System.currentTimeMillis() + ".jpg";
                                FileUtils.saveBitmapUseFullPath(bitmap, imgPath);
                                final CustomInfo customInfo = new CustomInfo();
                                customInfo.videoImgLocalPath = imgPath;
                                customInfo.videoLocalPath = path;
                                int duration = MediaUtil.getInstance().getDuration(path);
                                // getDuration returning -1 marks a video that cannot be read, and
                                // it is not sent.
                                if (duration == -1) {
                                    CommonTools.showToast(getApplicationContext(), "该视频无法发送");
                                } else {
                                    // 毫秒四舍五入为秒，如 1400 -》1，4600 -》5
                                    int min = duration / 1000;
                                    int mid = min * 1000 + 500;
                                    if (duration >= mid) {
                                        duration = min + 1;
                                    } else {
                                        duration = min;
                                    }
                                    if (duration > 14500) {
                                        duration = 15;
                                    }

                                    customInfo.customVideoTimeLength = duration;
                                    // Status 0 means not uploaded yet. uploadVideo later moves it
                                    // to 1 or 2.
                                    customInfo.customVideoStatus = 0;

                                    setVideoSize(customInfo, path);

                                    final CustomMessage customMessage = new CustomMessage(CustomMessage.TYPE_VIDEO, customInfo);
                                    if (messageList.isEmpty()) {
                                        customMessage.setHasTime(null);
                                    } else {
                                        customMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            messageList.add(customMessage);
                                            adapter.notifyDataSetChanged();
                                            listView.setSelection(listView.getBottom());

                                            uploadVideo(path, imgPath, customMessage);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        } else if (requestCode == ChooseAtPersonActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The picked id and name join selectedAtUsers, and the keyboard reopens after 200 ms.
            String userId = data.getStringExtra(ChooseAtPersonActivity.EXTRA_USERID);
            String userName = data.getStringExtra(ChooseAtPersonActivity.EXTRA_USERNAME);
            selectedAtUsers.put(userId, userName);
            input.getText().append(userName).append(AT_SPECIAL_WORD);
            UIHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonTools.showInput(input.getEditText());
                }
            }, 200);
        }
    }

    /**
     * 将视频和缩略图上传到腾讯云，成功后发送视频消息
     */
    private void uploadVideo(final String path, final String imgPath, final CustomMessage customMessage) {
        // Uploads the video and thumbnail, then fills in both remote URLs and rebuilds the custom
        // payload before sending. Send success sets status 1, refreshes and republishes through
        // MessageEvent. Upload failure sets status 2 with a toast. A send error is only logged,
        // leaving status 0. onItemFailClick calls this again for videos still missing a URL.
        TencentCOSUtils utils = new TencentCOSUtils(uid,this,path,imgPath);
        utils.setOnVideoUploadListener(new TencentCOSUtils.OnVideoUploadListener() {
            @Override
            public void onVideoUploadSuccess(String videoLocalPath, String videoImgLocalPath, String videoUrl, String imageUrl) {
                customMessage.getCustomInfo().kIMA_P_URL = videoUrl;
                customMessage.getCustomInfo().customVideoImgUrl = imageUrl;
                customMessage.resetCustomInfo(CustomMessage.TYPE_VIDEO);

                presenter.sendVideoMessage(customMessage.getMessage(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        LogUtil.d("sendVideoMessage error code = " + code);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        customMessage.getCustomInfo().customVideoStatus = 1;
                        adapter.notifyDataSetChanged();
                        MessageEvent.getInstance().onNewMessage(timMessage);
                    }
                });
            }

            @Override
            public void onVideoUploadFailure(String reason) {
                CommonTools.showToast(getApplicationContext(), reason);
                customMessage.getCustomInfo().customVideoStatus = 2;
                adapter.notifyDataSetChanged();
            }

        });

        utils.startUpload();

    }

    /**
     * 设置视频的大小:width 和 height (旋转后的值)
     */
    private void setVideoSize(CustomInfo info, String path) {
        ArrayMap<String, String> videoInfo = CommonTools.getVideoInfo(path);
        String widthStr = videoInfo.get("width");
        String heightStr = videoInfo.get("height");
        String rotationStr = videoInfo.get("rotation");
        showLog("width = " + widthStr + "\theight = " + heightStr + "\tratation = " + rotationStr);

        // Falls back to 720 by 1280 when the size cannot be read.
        info.customVideoWidth = 720;
        info.customVideoHeight = 1280;

        // 没有旋转角度时，宽大于高则宽高对调
        if (rotationStr == null) {
            // With no rotation tag the video is always stored as portrait, the smaller side being
            // the width. Example: 1920 by 1080 is stored as 1080 by 1920.
            if (widthStr != null && heightStr != null) {
                int width = Integer.parseInt(widthStr);
                int height = Integer.parseInt(heightStr);
                if (width > height) { // 宽高交换
                    info.customVideoWidth = height;
                    info.customVideoHeight = width;
                } else {
                    info.customVideoWidth = width;
                    info.customVideoHeight = height;
                }
            }
        } else {
            int rotation = Integer.parseInt(rotationStr);
            if (widthStr != null && heightStr != null) {
                int width = Integer.parseInt(widthStr);
                int height = Integer.parseInt(heightStr);
                // With a rotation tag the sides are swapped for portrait at 90 or 270 degrees and
                // for landscape at anything but 0 or 180. Example: 1920 by 1080 at 90 degrees
                // gives 1080 by 1920.
                if (width < height) {// 竖屏幕
                    if (rotation == 90 || rotation == 270) { // 宽高进行交换
                        info.customVideoWidth = height;
                        info.customVideoHeight = width;
                    } else {
                        info.customVideoWidth = width;
                        info.customVideoHeight = height;
                    }
                } else { // 横屏幕
                    if (rotation == 0 || rotation == 180) {
                        info.customVideoWidth = width;
                        info.customVideoHeight = height;
                    } else { // 宽高进行交换
                        info.customVideoWidth = height;
                        info.customVideoHeight = width;
                    }
                }
            }
        }
    }


    private void upload(final Kejian kejian) {
        // A URL that is "", null or the text "null" means the file must be uploaded first. Any
        // other URL is sent directly in the else branch.
        if ("".equals(kejian.getUrl()) || kejian.getUrl() == null || "null".equals(kejian.getUrl())) {
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid",uid);
            header.put("AccessToken",token);
            NetConnectTools.getInstance().upLoadCourseware(Global.requestURL1, header, kejian.getFilePath(),
                    kejian.getFileName().substring(kejian.getFileName().lastIndexOf(".") + 1), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {

                            // The sent URL is Global.baseURL plus the path parsed from the
                            // response.
                            kejianURL = Global.baseURL + JsonUtil.getFileUrlBig(result);
                            CustomInfo info = new CustomInfo();
                            info.kIMA_P_FileSize = kejian.getFileSize();
                            info.kIMA_P_Iconurl = kejian.getIcon() + "";
                            info.kIMA_P_ID = kejian.getCourseId();
                            info.kIMA_P_Title = kejian.getFileName();
                            info.kIMA_P_URL = kejianURL;
                            final Message m_shouCancheng = new CustomMessage(CustomMessage.TYPE_KEJIAN, info);
                            presenter.sendMessage(m_shouCancheng.getMessage());


                            // For a local file ("1"), a new course-file row is inserted when none
                            // exists, detected by an empty fileName. Otherwise the download URL is
                            // updated for the key "1". Non-local files update by course id.
                            if (kejian.getIsLocal().equals("1")) {
                                Article article = CourseFileManager.getInstance(ChatActivity.this).getFileInfo(uid, kejian.getFilePath());
                                if (article.fileName.equals("")) {
                                    article.fileName = kejian.getFileName();
                                    article.fileSize = (int) Double.parseDouble(kejian.getFileSize());
                                    article.s_pic = kejian.getFilePath();
                                    article.s_url = kejianURL;
                                    article.isLocalUpload = 1;
                                    CourseFileManager.getInstance(getApplicationContext()).insertCourseFile(article, uid);
                                } else {
                                    CourseFileManager.getInstance(getApplicationContext()).updateDownloadUrl(kejianURL, "1");
                                }
                            } else {
                                CourseFileManager.getInstance(getApplicationContext()).updateDownloadUrl(kejianURL, kejian.getCourseId());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Only a size-limit rejection shows a toast. Other errors are silent.
                            if (ex instanceof HttpException) {
                                String r = ((HttpException) ex).getResult();
                                if (r != null && r.contains("fileSize.not.allow")) {
                                    CommonTools.showToast(getApplicationContext(), "您上传的文件过大，请重新选择");
                                }
                            }
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            CustomInfo info = new CustomInfo();
            info.kIMA_P_FileSize = kejian.getFileSize();
            info.kIMA_P_Iconurl = kejian.getIcon() + "";
            info.kIMA_P_ID = kejian.getCourseId();
            info.kIMA_P_Title = kejian.getFileName();
            info.kIMA_P_URL = kejian.getUrl();
            Message m_shouCancheng = new CustomMessage(CustomMessage.TYPE_KEJIAN, info);
            presenter.sendMessage(m_shouCancheng.getMessage());
        }
    }

    /**
     * Despite its name, sends the image straight away. Null paths, missing or empty files, and
     * files above 10 * 1024 * 1024 = 10,485,760 bytes are rejected, with a toast for the last two.
     */
    private void showImagePreview(String path) {
        if (path == null) return;

        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            return;
        }

        Message message = new ImageMessage(path, true);
        presenter.sendMessage(message.getMessage());
    }

    private void showPopupWindow() {

        if (dialog == null) {
            View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
            Button btn_clearmsg = (Button) popupWindow_view.findViewById(R.id.btn_clearmsg);
            Button btn_cancel = (Button) popupWindow_view.findViewById(R.id.btn_cancel);
            btn_clearmsg.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(popupWindow_view);
        }


        // The dialog is shown first and then resized to the full screen width and pinned to the
        // bottom.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clearmsg:
                // Deletes the C2C conversation and its local messages. Only on success are the
                // menu closed, the list cleared and a "com.exiaoxin.service.msgc2c" broadcast sent
                // carrying this chat's id.
                boolean flag = TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, identify);
                if (flag) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (messageList != null) {
                        messageList.clear();
                    }
                    adapter.notifyDataSetChanged();

                    Intent intentDelConver = new Intent("com.exiaoxin.service.msgc2c");
                    intentDelConver.putExtra("id", identify);
                    sendBroadcast(intentDelConver);
                }
                break;
            case R.id.btn_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    private void gotoChooseFile() {

        Intent intentFile = new Intent(this, FileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", titleStr);
        // The file list gets the chat title. As icon it gets the peer avatar in C2C, but the title
        // text in groups.
        if (type == TIMConversationType.C2C) {
            bundle.putString("icon", c2cFace);
        } else {
            bundle.putString("icon", titleStr);
        }

        intentFile.putExtras(bundle);
        startActivityForResult(intentFile, 999);
    }

    private void chooseVideo() {
        Intent intent = new Intent(this, ChooseVideoActivity.class);
        startActivityForResult(intent, REQUEST_CHOOSE_VIDEO);
    }

    private boolean isMsgInTwoMinutes(TIMMessage timMessage) {
        // timestamp() is in seconds, so it is scaled to milliseconds before comparing. Example:
        // sent at 100 s and now 220,000 ms gives exactly 120,000 and still counts; one millisecond
        // later it does not.
        long msgTime = timMessage.timestamp() * 1000L;
        long currentTime = System.currentTimeMillis();
        return currentTime - msgTime <= 120000L;
    }

    private Runnable resetTitle = new Runnable() {
        @Override
        public void run() {
            topBarBuilder.setTitle(titleStr);
        }
    };

    @Override
    public void showDraft(TIMMessageDraft draft) {
        if (!stopChat) {
            input.stopShowAtPage(true);
            // Group draft data has the form "id,urlEncodedName;id2,name2", as written by
            // putAtInfoIntoTextMessage when saving. Each pair with a non-empty id is decoded back
            // into selectedAtUsers. Example: "u1,Ann%20B" restores u1 as "Ann B".
            byte[] data = draft.getUserDefinedData();
            if (data != null && type == TIMConversationType.Group) {
                String CONCAT_WORD = ";";
                String ITEM_WORD = ",";
                String users[] = new String(data).split(CONCAT_WORD);
                for (String user : users) {
                    String uidNamePair[] = user.split(ITEM_WORD);
                    try {
                        if (!TextUtils.isEmpty(uidNamePair[0])) {
                            selectedAtUsers.put(uidNamePair[0], URLDecoder.decode(uidNamePair[1], "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The draft text is appended while stopShowAtPage is set; that flag is lifted after
            // 200 ms.
            input.getText().append(TextMessage.getString(draft.getElems(), this));
            UIHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    input.stopShowAtPage(false);
                }
            }, 200);
        }
    }
}
