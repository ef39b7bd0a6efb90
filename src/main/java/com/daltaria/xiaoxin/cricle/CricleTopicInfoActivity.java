/*
 * Shows one circle topic with its images and a paged list of comments, and lets the user reply to,
 * like, copy, delete, share or report items. The activity starts either from a passed topic model
 * or, when comeFrom is "MsgCenter", by fetching the topic (getData2) and then its group (getData)
 * before initView runs. All network replies come back through NetConnectTools callbacks, and list
 * pages and single-image sizes are handed to mHandler as messages. The fields data, statuscode,
 * itemcount and endTimestr tie the pull-to-refresh, load-more and owner-only modes together.
 * Counts the user changes are broadcast back to the caller when the screen closes.
 */
package com.daltaria.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.ninegridview.CustomImageView;
import com.daltaria.xiaoxin.view.ninegridview.Image;
import com.daltaria.xiaoxin.view.ninegridview.NineGridlayout;
import com.daltaria.xiaoxin.view.xxdialog.DialogViewHolder;
import com.daltaria.xiaoxin.view.xxdialog.XXDialog;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.loader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the header avatar, the poster area and every button in the
 * bottom sheets and dialogs it builds, so onClick dispatches on view id.
 */
public class CricleTopicInfoActivity extends BaseActivity implements View.OnClickListener {
    private TopBarBuilder topBarBuilder;
    private final String mPageName = "CricleTopicInfoActivity";
    /**
     * Rows backing the adapter; initView passes this same list to the adapter, so every add,
     * remove or clear here is followed by notifyDataSetChanged to redraw.
     */
    private ArrayList<CircleTopicInfoCommentListModel> data;
    /**
     * The page most recently parsed by a list request; the handler copies it into data and then
     * drops it.
     */
    private ArrayList<CircleTopicInfoCommentListModel> nextdata;
    private CricleTopicInfoListviewAdapter adapter;
    private CustomListView customListView;
    private Button back;
    private Button msg_more;
    private Dialog dialogtext;
    private TextView share_wx;
    private TextView share_wxcircle;
    private boolean groupisCrate;
    private View header;
    private CircleAndTopicModel model;
    private CircleAndTopicModel datamodel;
    /**
     * Size of the last page received; load-more only starts while it is at least 10, so a page
     * shorter than 10 rows ends paging. Starts at 10 so the first load-more gesture is allowed.
     */
    private int itemcount = 10;
    /**
     * createTime of the last row in data, sent as endTime with flag "0" to ask for the page after
     * it.
     */
    private String endTimestr = "";
    /**
     * Which kind of list request is in flight: -1 for the first load, 1 for pull-to-refresh, 0 for
     * load-more. It is never set back to -1 once a refresh or load-more has run.
     */
    private int statuscode = -1;
    private View footer;
    /**
     * Index of this topic in the calling list, sent back in broadcasts so the caller can update
     * the right row.
     */
    private int topicposition = -1;
    /**
     * Index of the topic's group in the caller's list, sent with the broadcastStr broadcast after
     * joining.
     */
    private int groupPosition = -1;
    /**
     * Broadcast action names passed in by the caller; an empty or null value means that broadcast
     * is not sent.
     */
    private String broadcastStr = "";
    private String broadcastStrtopic = "";
    private User user;
    private RelativeLayout priltn_edittext_layout;
    private Button comment_details_send;
    private EditText cricle_topic_edittext;
    private Button dialog_button_cancle;
    private Button dialog_button_submit;
    /**
     * True while the list is filtered to comments by model.creator; refresh and load-more pass
     * model.creator as userId only in this mode.
     */
    private boolean seePoretFlag = false;
    /**
     * Number of non-empty pages received while seePoretFlag was set; reset to 0 when the filter is
     * switched off.
     */
    private int seePoretCount = 0;
    /**
     * Draft reply text, kept so reopening the reply box for the same target can restore it.
     */
    private String edittextString = "";
    /**
     * Reply target that owns the current draft; compared with reportIdend in the text watcher and
     * in inputboxUi.
     */
    private String reportIdStr = "";
    /**
     * Reply target of the currently open reply box, set by inputboxUi before the user types.
     */
    private String reportIdend = "";
    //帖子详情中
    private RelativeLayout rl_all_delete;
    private TextView tv_delete_info;
    private String groupId;
    private String topicId;

    private XXDialog xxDialog;
    /**
     * Static copy of topicposition, set in onCreate, so it is readable without this instance.
     */
    public static int shareposition;
    /**
     * Launch source; "MsgCenter" switches onCreate to loading the topic by id instead of reading
     * it from the intent.
     */
    private String comeFrom = "";


    /**
     * Views are bound first because both start paths reach initView, which fills them, and
     * mHandler is assigned before any request can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the app-wide AppManager list.
        AppManager.getInstance().addActivity(this);
        comeFrom = getIntent().getStringExtra("comeFrom");
        setContentView(R.layout.cricle_topicinfo_activity);
        findViewById();
        // Handler created here on the UI thread, so the what=0 page and what=1 image messages
        // posted from network or image callbacks touch views on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        nextdata = (ArrayList<CircleTopicInfoCommentListModel>) msg.obj;
                        DialogManager.getInstance().cancelDialog();
                        // Ends whichever list indicator is showing before the rows change: the
                        // footer spinner for load-more (0) or the header for refresh (1).
                        if (statuscode == 0) {
                            customListView.onFootLoadingComplete();
                            customListView.removeFooterView(footer);
                        } else if (statuscode == 1) {
                            customListView.onRefreshComplete();
                        }
                        if (nextdata != null && nextdata.size() > 0) {
                            if (seePoretFlag) {
                                seePoretCount++;
                            }
                            // Refresh replaces the rows, while the first load and load-more
                            // append. For example a first page of 10 rows followed by a load-more
                            // page of 4 leaves 14 rows and itemcount 4.
                            if (statuscode == 0) {
                                data.addAll(nextdata);
                                adapter.notifyDataSetChanged();
                            } else if (statuscode == 1) {
                                data.clear();
                                data.addAll(nextdata);
                                adapter.notifyDataSetChanged();
                            } else if (statuscode == -1) {
                                data.addAll(nextdata);
                                adapter.notifyDataSetChanged();
                            }
                            // The page size drives paging: 10 keeps load-more enabled, anything
                            // less stops it.
                            itemcount = nextdata.size();
                            nextdata.clear();
                            nextdata = null;
                        } else {
                            // An empty page also stops paging; a toast is shown only when
                            // owner-only mode ends up with no rows at all.
                            itemcount = 0;
                            if (seePoretFlag) {
                                if (data.size() == 0) {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "暂无楼主信息");
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (data.size() == 0) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Updates the load-more cursor from the new last row, or keeps the old
                        // value when the list is empty.
                        if (data.size() > 0) {
                            endTimestr = data.get(data.size() - 1).data.createTime;
                        }
                        break;
                    case 1:
                        // Message 1 carries the layout params and relative picture path computed
                        // in handlerOneImage.
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) map.get("lp");
                        String picurl = (String) map.get("url");
                        imageOne.setLayoutParams(lp);
                        imageOne.setClickable(true);
                        imageOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageOne.setImageUrl(Global.baseURL + picurl);

                        // Tapping the single image opens the photo viewer at index 0 with the same
                        // relative path.
                        imageOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Bundle bundle = new Bundle();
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
        };
        // Message-center launch: only ids are known, so getData2 fetches the topic, then getData
        // fetches the group and calls initView.
        if (!CommonTools.isEmpty(comeFrom) && comeFrom.equals("MsgCenter")) {
            //消息中心跳转
            groupId = getIntent().getStringExtra("groupId");
            topicId = getIntent().getStringExtra("topicId");
            getData2();
        } else {
            // Normal launch: the caller passes the topic model plus list positions and broadcast
            // actions, so the screen can be filled right away.
            model = (CircleAndTopicModel) getIntent().getSerializableExtra("data");
            datamodel = (CircleAndTopicModel) getIntent().getSerializableExtra("datamodel");
            groupisCrate = getIntent().getBooleanExtra("groupisCrate", false);
            topicposition = getIntent().getIntExtra("position", -1);
            shareposition = topicposition;
            groupPosition = getIntent().getIntExtra("groupPosition", -1);
            broadcastStr = getIntent().getStringExtra("broadcastStr");
            broadcastStrtopic = getIntent().getStringExtra("broadcastStrtopic");
            initView();
        }
    }

    /**
     * Binds the top bar, the list with its header view and the reply box, and installs the
     * draft-tracking text watcher.
     */
    @Override
    protected void findViewById() {

        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle("话题详情")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the reply and share counts back before closing, the same broadcast
                        // as onBackPressed; skipped while model has not been loaded yet.
                        if (model != null) {
                            Intent intent1 = new Intent("circleresultupdatenumber");
                            intent1.putExtra("responseNum", model.responseNum);
                            intent1.putExtra("shareNum", model.shareNum);
                            sendBroadcast(intent1);
                        }
                        finish();
                    }
                })
                .setRightImageBackgroundRes(R.drawable.selector_more)
                .setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The more menu reads model fields, so it stays closed until the topic has
                        // loaded.
                        if (model != null) {
                            showMoreDialog();
                        }
                    }
                });


        rl_all_delete = (RelativeLayout) findViewById(R.id.rl_all_delete);
        tv_delete_info = (TextView) findViewById(R.id.tv_delete_info);
        customListView = (CustomListView) findViewById(R.id.listview_topic_info);
        // The topic header is a list header view, so it scrolls with the comments and is not part
        // of data; row positions in data start at the first comment.
        header = View.inflate(this, R.layout.topic_heard_new, null);
        customListView.addHeaderView(header);
        nineGrid = (NineGridlayout) header.findViewById(R.id.iv_ngrid_layout);
        imageOne = (CustomImageView) header.findViewById(R.id.iv_oneimage);
        imageheard = (RectImageView) header.findViewById(R.id.image_heard);
        circle_topicinfo_title = (TextView) header.findViewById(R.id.circle_topicinfo_title);
        poster_imageview = (RelativeLayout) header.findViewById(R.id.poster_imageview);
        poster_imageview.setOnClickListener(this);
        topic_name_title = (TextView) header.findViewById(R.id.topic_name_title);
        circle_topic_publish_time = (TextView) header.findViewById(R.id.circle_topic_publish_time);
        desc_textview = (TextView) header.findViewById(R.id.desc_textview);

        priltn_edittext_layout = (RelativeLayout) findViewById(R.id.priltn_edittext_layout);
        comment_details_send = (Button) findViewById(R.id.comment_details_send);
        cricle_topic_edittext = (EditText) findViewById(R.id.cricle_topic_edittext);
        imageheard.setOnClickListener(this);
        // Keeps one draft tied to one reply target. Typing saves the text under the target set by
        // inputboxUi; clearing the box drops the draft only if that same target owns it.
        cricle_topic_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example replying to user A and typing "hi" stores edittextString "hi" and
                // reportIdStr A, so inputboxUi can restore "hi" the next time A is chosen.
                if (s.length() > 0) {
                    edittextString = s.toString();
                    reportIdStr = reportIdend;
                } else {
                    if (reportIdStr.equals(reportIdend)) {
                        edittextString = "";
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private TextView circle_topicinfo_title;
    private RelativeLayout poster_imageview;
    private TextView topic_name_title;
    private TextView circle_topic_publish_time;
    private TextView desc_textview;
    private NineGridlayout nineGrid;
    private CustomImageView imageOne;
    private RectImageView imageheard;
    private ImageLoader imageLoader;

    /**
     * Needs a non-null model and the views bound in findViewById. Fills the header, creates the
     * adapter over an empty data list, wires the row callbacks and starts the first comment
     * request.
     */
    @Override
    protected void initView() {
        circle_topicinfo_title.setText(model.topicName);
        topic_name_title.setText(model.publisher);
        circle_topic_publish_time.setText(CommonTools.format(CommonTools.dateToLong(model.createTime)));
        desc_textview.setText(model.topicDesc);
        LoadingImgUtil.loadimg(Global.baseURL + model.img, imageheard, null, true);
        initImageGridUI();
        data = new ArrayList<CircleTopicInfoCommentListModel>();
        adapter = new CricleTopicInfoListviewAdapter(data, this);
        // Row tap handler. Until groupisCrate is true every tap only offers the dialog from
        // showTypeDialog; after that, a tap on a reply written by the current user (when flag is
        // false) opens a copy/delete sheet, and any other tap opens the reply box aimed at that
        // comment.
        adapter.setCommentViewClickListener(new CricleTopicInfoListviewAdapter.CommentViewClickListener() {
            @Override
            public void commentViewListener(View view, final int position, final String parentID, final String report,
                                            final String reportName, boolean flag, final int copyindex) {
                if (!groupisCrate) {
                    showTypeDialog();
                } else {
                    if (uid.equals(report) && (!flag)) {
                        xxDialog = new XXDialog(CricleTopicInfoActivity.this,
                                R.layout.circle_topicinfo_comment_textview_pop) {
                            @Override
                            public void convert(final DialogViewHolder holder) {
                                item_popupwindows_copy = (Button) holder.getView(R.id.item_popupwindows_copy);
                                item_popupwindows_delete = (Button) holder
                                        .getView(R.id.item_popupwindows_delete);
                                item_popupwindows_cancel = (Button) holder
                                        .getView(R.id.item_popupwindows_cancel);
                                item_popupwindows_copy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        xxDialog.dismiss();
                                        // position picks the top-level row in data and copyindex
                                        // picks the reply inside its arrayData.
                                        copy(data.get(position).arrayData.get(copyindex).commentDesc,
                                                CricleTopicInfoActivity.this);
                                    }
                                });
                                item_popupwindows_delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        xxDialog.dismiss();
                                        deleteCircleTopicComment(position, data.get(position).data.topicID,
                                                data.get(position).arrayData.get(copyindex).commentID,
                                                copyindex);
                                    }
                                });
                                item_popupwindows_cancel.setOnClickListener(CricleTopicInfoActivity.this);
                            }
                        }.fromBottom().fullWidth().showDialog()
                                .setCanceledOnTouchOutside(true);
                    } else {
                        // Replies to the tapped comment using its parentID and author, sent later
                        // with optFlag "3".
                        inputboxUi(position, parentID, report, reportName);
                    }

                }

            }
        });
        // Like taps from rows go straight to the like request, which updates both the row views
        // and the backing model.
        adapter.setPraiseClicklListener(new CricleTopicInfoListviewAdapter.PraiseClicklListener() {
            @Override
            public void praiseListener(int position, String flag, String commentID, ImageView view,
                                       TextView textview, int pcount) {
                setCircleTopicCommentPraise(position, flag, commentID, view, textview, pcount);
            }
        });
        // Any touch on the list closes the reply box and hides the keyboard; returning false lets
        // the list still scroll and handle clicks.
        customListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                priltn_edittext_layout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) CricleTopicInfoActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        // Listeners are attached before the adapter is set, and the first request uses flag "-1"
        // with no time bounds and no user filter.
        setListener();
        customListView.setAdapter(adapter);
        getCircleTopicCommentList(model.id, "-1", null, null, null);
    }

    /**
     * Copies text to the system clipboard, using ClipData on API 11 and above and the older text
     * ClipboardManager below it; any exception is swallowed, so the toast appears only when the
     * copy call returns.
     */
    @SuppressLint("NewApi")
    public void copy(String content, Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is used as both the clip label and its content.
                ClipData textCd = ClipData.newPlainText(content, content);
                cmb.setPrimaryClip(textCd);
                CommonTools.showToast(context, "已复制到剪切板!");
            } catch (Exception e) {
            }

        } else {
            try {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                CommonTools.showToast(context, "已复制到剪切板!");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hooks CustomListView's refresh, add-footer and footer-loading events to the comment request.
     * statuscode is set here so the shared handler knows whether to replace or append the result.
     */
    private void setListener() {
        // 为listview设置刷新事件
        customListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Refresh reloads from the start with flag "-1", keeping the owner-only filter if
                // it is on.
                statuscode = 1;
                if (seePoretFlag) {
                    getCircleTopicCommentList(model.id, "-1", null, null, model.creator);
                } else {
                    getCircleTopicCommentList(model.id, "-1", null, null, null);
                }
            }
        });

        // One footer view is reused; it is added when load-more starts and removed in the handler
        // when the page arrives or here when nothing is left.
        footer = View.inflate(CricleTopicInfoActivity.this, R.layout.footer, null);
        // 为listview设置加载更多事件
        customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // Only arms load-more when the last page was full; otherwise statuscode keeps its
                // previous value.
                if (itemcount >= 10) {
                    statuscode = 0;
                    customListView.addFooterView(footer);
                }
            }
        });

        customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                // Load-more asks for rows older than endTimestr with flag "0". With itemcount
                // below 10 the spinner is closed at once and no request is sent.
                if (itemcount >= 10) {
                    if (seePoretFlag) {
                        getCircleTopicCommentList(model.id, "0", null, endTimestr, model.creator);
                    } else {
                        getCircleTopicCommentList(model.id, "0", null, endTimestr, null);
                    }
                } else {
                    // Closes the footer right away so the list does not wait on a request that was
                    // never sent.
                    customListView.onFootLoadingComplete();
                    customListView.removeFooterView(footer);
                }
            }
        });
    }

    /**
     * Opens the reply box for one comment row. position is the row index in data, and parentID and
     * report come from the tapped comment.
     */
    private void inputboxUi(final int position, final String parentID, final String report, String reportName) {
        // Set first so text typed from now on is saved by the watcher under this target.
        reportIdend = report;
        priltn_edittext_layout.setVisibility(View.VISIBLE);
        cricle_topic_edittext.requestFocus();
        // A saved draft is restored only for the same target; any other target just shows a reply
        // hint with the target name.
        if (reportIdStr != null && reportIdStr.equals(report)) {
            if (edittextString != null && !edittextString.equals("")) {
                cricle_topic_edittext.setText(edittextString);
                cricle_topic_edittext.setSelection(cricle_topic_edittext.getText().toString().length());
            } else {
                cricle_topic_edittext.setHint("回复" + reportName);
            }
        } else {
            cricle_topic_edittext.setHint("回复" + reportName);
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        // The send listener is replaced on every call, so it always sends to the target of the
        // latest open, with optFlag "3".
        comment_details_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cricle_topic_edittext.getText().toString() != null
                        && !cricle_topic_edittext.getText().toString().equals("")) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    priltn_edittext_layout.setVisibility(View.GONE);
                    // The trimmed text is sent to setCircleTopicComment with the topic id of row
                    // position.
                    setCircleTopicComment(position, cricle_topic_edittext.getText().toString()
                                    .trim(), model.groupID,
                            data.get(position).data.topicID, parentID, report,
                            reportName, "3");
                } else {
                    CommonTools.showToast(CricleTopicInfoActivity.this, "请输入评论内容...");
                }

            }
        });
    }

    /**
     * Requests one page of comments for topicID. flag "-1" starts from the newest and "0"
     * continues after endTime; a non-null userId limits rows to that user. The parsed list is
     * posted to mHandler as what=0.
     */
    private void getCircleTopicCommentList(String topicID, String flag, String startTime, String endTime, String userId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The blocking dialog is shown only on the first call and never on the
                // message-center path, which already opened one in getData2; later calls rely on
                // the list's own refresh and footer indicators.
                if (!first && (CommonTools.isEmpty(comeFrom) || !comeFrom.equals("MsgCenter"))) {
                    DialogManager.getInstance().createLoadingDialog(CricleTopicInfoActivity.this, getResources()
                            .getString(R.string.onloading)).show();
                }
                first = true;
                String Url = Global.UrlApi + "api/v2/comments/searchByTopic";
                JSONObject obj = new JSONObject();
                obj.put("topicID", topicID);
                obj.put("flag", flag);
                obj.put("startTime", startTime);
                obj.put("endTime", endTime);
                // On Android's org.json, putting a null value leaves the key out, so unused time
                // bounds and userId are not sent.
                obj.put("userId", userId);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("Uid", uid);
                header.put("AccessToken", token);
                NetConnectTools.getInstance().postData(Url, header, null, obj.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String content) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                // Parsing runs inside the callback; only the resulting list
                                // crosses to the handler.
                                msg.obj = JsonUtil.getCircleCommentInfo(content);
                                mHandler.sendMessage(msg);

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                            }

                            @Override
                            public void onFinished() {
                                // Closes any loading dialog whether the request succeeded or
                                // failed.
                                DialogManager.getInstance().cancelDialog();
                            }
                        });
            } catch (Exception e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            // Offline, the pending refresh or footer indicator is closed here, because no handler
            // message will arrive to close it.
            DialogManager.getInstance().cancelDialog();
            if (statuscode == 0) {
                customListView.onFootLoadingComplete();
                customListView.removeFooterView(footer);
            } else if (statuscode == 1) {
                customListView.onRefreshComplete();
            }
            CommonTools.showToast(CricleTopicInfoActivity.this, "网络连接不可用!");
        }
    }

    /**
     * Posts a comment and mirrors it locally without reloading. optFlag "3" adds a reply under row
     * postion; optFlag "1" adds a new top-level comment at the top of the list.
     */
    private void setCircleTopicComment(final int postion, String commentDesc, String groupID,
                                       String topicID, String parentID, String report, final String reportName, final String optFlag) {
        // Emoji are stripped before sending, so a message made only of emoji becomes empty and is
        // not sent.
        final String comment = CommonTools.filterEmoji(commentDesc).trim();
        if (comment.length() == 0) {
            CommonTools.showToast(this, "暂不支持表情发送!");
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The box is cleared before the request; onError puts the text back so the user
                // can retry.
                cricle_topic_edittext.setText("");
                cricle_topic_edittext.setHint("");
                try {
                    DialogManager.getInstance().createLoadingDialog(CricleTopicInfoActivity.this, getResources()
                            .getString(R.string.onloading)).show();
                    String Url = Global.UrlApi + "api/v2/comments";
                    JSONObject obj = new JSONObject();
                    obj.put("commentDesc", comment);
                    obj.put("groupID", groupID);
                    obj.put("topicID", topicID);
                    obj.put("parentID", parentID);
                    obj.put("report", report);
                    obj.put("optFlag", optFlag);
                    ArrayMap<String, String> header = new ArrayMap<>();
                    header.put("Source", "102");
                    header.put("AccessToken", token);
                    header.put("Uid", uid);
                    NetConnectTools.getInstance().postData(Url, header, null, obj.toString(),
                            new NetConnectTools.CallBackListen() {
                                @Override
                                public void onSuccess(String content) {
                                    // A successful send ends the draft for any target.
                                    edittextString = "";
                                    reportIdStr = "";
                                    DialogManager.getInstance().cancelDialog();
                                    if (content != null && !"".equals(content)) {
                                        String commentid = JsonUtil.getCommentId(content);
                                        // The reply gets the commentID returned by the server and
                                        // is appended to the row's replies, and the row's
                                        // reponseNum string is raised by one, for example "2"
                                        // becomes "3".
                                        if (optFlag.equals("3")) {
                                            CircleTopicInfoCommentModel newdata = new CircleTopicInfoCommentModel();
                                            newdata.creator = uid;
                                            newdata.creatorName = UserPreference.getInstance(
                                                    CricleTopicInfoActivity.this).getUserName();
                                            newdata.reportName = reportName;
                                            newdata.topicID = topicID;
                                            newdata.commentID = commentid;
                                            newdata.commentDesc = comment;
                                            data.get(postion).arrayData.add(newdata);
                                            data.get(postion).data.reponseNum = ""
                                                    + ((Integer.parseInt(data.get(postion).data.reponseNum)) + 1);
                                            adapter.notifyDataSetChanged();
                                        } else if (optFlag.equals("1")) {
                                            // The new top-level row starts with zero likes and
                                            // replies, the user's stored name and avatar, and a
                                            // local time string in yyyy-MM-dd HH:mm:ss.
                                            CircleTopicInfoCommentListModel listdatamodel = new CircleTopicInfoCommentListModel();
                                            CircleTopicInfoCommentModel newdatas = new CircleTopicInfoCommentModel();
                                            newdatas.creator = uid;
                                            newdatas.creatorName = UserPreference.getInstance(
                                                    CricleTopicInfoActivity.this).getUserName();
                                            newdatas.reportName = reportName;
                                            newdatas.topicID = topicID;
                                            newdatas.commentID = commentid;
                                            newdatas.commentDesc = comment;
                                            newdatas.isPraise = "0";
                                            newdatas.praiseNum = "0";
                                            newdatas.reponseNum = "0";
                                            newdatas.img = UserPreference.getInstance(
                                                    CricleTopicInfoActivity.this).getAvatar();
                                            Date day = new Date();
                                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            newdatas.createTime = df.format(day);
                                            listdatamodel.data = newdatas;
                                            // Index 0 places it as the first comment under the
                                            // header view.
                                            data.add(0, listdatamodel);
                                            adapter.notifyDataSetChanged();
                                            if (broadcastStrtopic != null && !broadcastStrtopic.equals("")) {
                                                Intent intent1 = new Intent(broadcastStrtopic);
                                                intent1.putExtra("topicposition", topicposition);
                                                intent1.putExtra("addcomment", true);
                                                sendBroadcast(intent1);
                                            }
                                            // responseNum becomes the number of top-level rows now
                                            // loaded, and the close broadcast reports that value.
                                            model.responseNum = String.valueOf(data.size());
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    DialogManager.getInstance().cancelDialog();
                                    // Restores the text cleared before the request.
                                    cricle_topic_edittext.setText(comment);
                                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                } catch (JSONException e) {
                    DialogManager.getInstance().cancelDialog();
                    e.printStackTrace();
                } catch (Exception e) {
                    DialogManager.getInstance().cancelDialog();
                    e.printStackTrace();
                }
            } else {
                CommonTools.showToast(this, "网络连接不可用!");
            }
        }
    }

    /**
     * Likes (flag "1") or unlikes a comment, then updates the icon, count text and row model from
     * pcount. For example pcount 5 with flag "1" shows 6 and stores isPraise "1".
     */
    @SuppressLint("NewApi")
    private void setCircleTopicCommentPraise(final int position, final String flag, final String commentID,
                                             final ImageView imageview, final TextView textview, final int pcount) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // Disabling the icon blocks repeat taps until a reply arrives; both success and
                // error enable it again.
                imageview.setEnabled(false);
                DialogManager.getInstance().createLoadingDialog(CricleTopicInfoActivity.this, getResources()
                        .getString(R.string.onloading)).show();
                String Url = Global.UrlApi + "api/v2/comments/doPraise/" + commentID;
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                NetConnectTools.getInstance().postData(Url, header, null, obj.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String content) {
                                DialogManager.getInstance().cancelDialog();
                                int pp;
                                if (flag.equals("1")) {
                                    pp = pcount + 1;
                                    imageview.setBackgroundResource(R.drawable.new_praise_focus);
                                    textview.setText("" + pp);
                                    // The row model is updated too, so the new count and state
                                    // survive when the adapter redraws the row.
                                    data.get(position).data.praiseNum = "" + pp;
                                    data.get(position).data.isPraise = "1";
                                } else {
                                    pp = pcount - 1;
                                    imageview.setBackgroundResource(R.drawable.new_praise_default);
                                    textview.setText("" + pp);
                                    data.get(position).data.praiseNum = "" + pp;
                                    data.get(position).data.isPraise = "0";
                                }
                                imageview.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                DialogManager.getInstance().cancelDialog();
                                imageview.setEnabled(true);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            } catch (Exception e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }

    /**
     * Deletes the reply at copyindex under row position on the server, then removes it locally and
     * lowers the row's reponseNum by one.
     */
    @SuppressLint("NewApi")
    private void deleteCircleTopicComment(final int position, String topicID, String commentID,
                                          final int copyindex) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                DialogManager.getInstance().createLoadingDialog(CricleTopicInfoActivity.this, getResources()
                        .getString(R.string.onloading)).show();
                // Both ids appear in the path and again in the JSON body.
                String Url = Global.UrlApi + "api/v2/comments/delete/" + topicID + "/" + commentID;
                JSONObject obj = new JSONObject();
                obj.put("topicID", topicID);
                obj.put("commentID", commentID);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().requestData(Url, header, obj.toString(), 1,
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String content) {
                                DialogManager.getInstance().cancelDialog();
                                // Runs only on success, so a failed delete leaves the list
                                // unchanged.
                                data.get(position).arrayData.remove(copyindex);
                                data.get(position).data.reponseNum = ""
                                        + ((Integer.parseInt(data.get(position).data.reponseNum)) - 1);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                DialogManager.getInstance().cancelDialog();
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }

    /**
     * Buttons of the bottom sheets; they are reassigned each time a sheet's convert runs and point
     * to the sheet shown last.
     */
    private Button item_popupwindows_delete;
    private Button item_popupwindows_report;
    private Button item_popupwindows_copy;
    private Button item_popupwindows_share;
    private Button item_popupwindows_like;
    private Button item_popupwindows_poster;
    private Button item_popupwindows_cancel;


    /**
     * Shows the dialog offered when groupisCrate is false; its submit button leads through onClick
     * to addCircle("1"), whose success sets groupisCrate and unlocks commenting.
     */
    private void showTypeDialog() {
        View textviews = LayoutInflater.from(CricleTopicInfoActivity.this).inflate(
                R.layout.dialog_cricle_attention, null);
        dialog_button_cancle = (Button) textviews.findViewById(R.id.dialog_button_cancle);
        dialog_button_submit = (Button) textviews.findViewById(R.id.dialog_button_submit);
        // Both buttons route to onClick, which dismisses dialogtext; dialogtext is also reused by
        // the share dialog, so it refers to whichever dialog opened last.
        dialog_button_submit.setOnClickListener(this);
        dialog_button_cancle.setOnClickListener(this);
        dialogtext = new Dialog(CricleTopicInfoActivity.this, R.style.textDialogStyle);
        dialogtext.setContentView(textviews);
        dialogtext.setCanceledOnTouchOutside(true);
        dialogtext.show();
    }

    /**
     * Central click dispatch for the header views and for buttons in sheets and dialogs built at
     * runtime; the sheet branches expect xxDialog and dialogtext to hold the dialogs those buttons
     * belong to.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.image_heard:
                addFriends();
                break;
            case R.id.item_popupwindows_like:
                // The like item toggles: a topic with isLove "1" sends flag "5" and any other
                // value sends "4".
                if (model.isLove.equals("1")) {
                    likeOrreportTopic("5", model.id);
                } else {
                    likeOrreportTopic("4", model.id);
                }
                xxDialog.dismiss();
                break;
            case R.id.item_popupwindows_cancel:
                xxDialog.dismiss();
                break;
            // Opens the share-target dialog on top of the more sheet; the sheet is dismissed later
            // by the share-target branches.
            case R.id.item_popupwindows_share:
                View textviews = LayoutInflater.from(CricleTopicInfoActivity.this).inflate(
                        R.layout.share_dialog, null);
                share_wx = (TextView) textviews.findViewById(R.id.wx_tv);
                share_wxcircle = (TextView) textviews.findViewById(R.id.wxcircle_tv);
                share_wx.setOnClickListener(this);
                share_wxcircle.setOnClickListener(this);
                dialogtext = new Dialog(CricleTopicInfoActivity.this, R.style.textDialogStyle);
                dialogtext.setContentView(textviews);
                dialogtext.setCanceledOnTouchOutside(true);
                dialogtext.show();
                break;
            // Switches owner-only mode. Turning it off resets the counter, clears rows and reloads
            // everything; turning it on clears rows only if no owner-only page has arrived yet,
            // then loads comments by model.creator.
            case R.id.item_popupwindows_poster:
                xxDialog.dismiss();
                if (seePoretFlag) {
                    seePoretFlag = false;
                    seePoretCount = 0;
                    data.clear();
                    getCircleTopicCommentList(model.id, "-1", null, null, null);
                } else {
                    seePoretFlag = true;
                    // With seePoretCount above 0 the rows are kept and the handler decides by
                    // statuscode whether to append or replace.
                    if (seePoretCount == 0) {
                        data.clear();
                    }
                    getCircleTopicCommentList(model.id, "-1", null, null, model.creator);
                }
                break;
            case R.id.item_popupwindows_report:
                xxDialog.dismiss();
                // Report uses flag "-1", which likeOrreportTopic treats as neither like nor
                // unlike.
                likeOrreportTopic("-1", model.id);
                break;
            case R.id.dialog_button_submit:
                dialogtext.dismiss();
                addCircle("1");
                break;
            case R.id.dialog_button_cancle:
                dialogtext.dismiss();
                break;
            // Records the share on the server first; shareType "1" and "2" choose which share call
            // addShareInfo makes on success.
            case R.id.wx_tv:
                addShareInfo(model.id, "微信好友", "1");
                dialogtext.dismiss();
                xxDialog.dismiss();
                break;
            case R.id.wxcircle_tv:
                addShareInfo(model.id, "微信朋友圈", "2");
                dialogtext.dismiss();
                xxDialog.dismiss();
                break;
            // Tapping the poster area starts a top-level comment once groupisCrate is true,
            // otherwise it offers the dialog from showTypeDialog.
            case R.id.poster_imageview:
                if (!groupisCrate) {
                    showTypeDialog();
                } else {
                    priltn_edittext_layout.setVisibility(View.VISIBLE);
                    cricle_topic_edittext.requestFocus();
                    cricle_topic_edittext.setHint("回复楼主");
                    CommonTools.showInput(cricle_topic_edittext);
                    // Top-level comments send optFlag "1" with empty parentID, report and
                    // reportName; position 0 is passed but that branch does not read it.
                    comment_details_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cricle_topic_edittext.getText().toString() != null
                                    && !cricle_topic_edittext.getText().toString().equals("")) {
                                CommonTools.hideInput(cricle_topic_edittext);
                                priltn_edittext_layout.setVisibility(View.GONE);
                                setCircleTopicComment(0, cricle_topic_edittext.getText()
                                                .toString().trim(), model.groupID, model.id, "",
                                        "", "", "1");
                            } else {
                                CommonTools.showToast(CricleTopicInfoActivity.this, "请输入评论内容...");
                            }
                        }
                    });
                }
                break;

        }
    }

    /**
     * Set once the first comment request has run, so only that request shows the blocking loading
     * dialog.
     */
    private boolean first = false;

    /**
     * Builds the bottom sheet; its labels reflect model.isLove and seePoretFlag as they are when
     * the sheet opens, and every button is handled in onClick.
     */
    private void showMoreDialog() {
        xxDialog = new XXDialog(this, R.layout.circle_topicinfo_more_popuwindow) {
            @Override
            public void convert(DialogViewHolder holder) {
                item_popupwindows_like = (Button) holder.getView(R.id.item_popupwindows_like);
                item_popupwindows_share = (Button) holder.getView(R.id.item_popupwindows_share);
                item_popupwindows_poster = (Button) holder.getView(R.id.item_popupwindows_poster);
                item_popupwindows_report = (Button) holder.getView(R.id.item_popupwindows_report);
                item_popupwindows_cancel = (Button) holder.getView(R.id.item_popupwindows_cancel);
                if (model.isLove.equals("1")) {
                    item_popupwindows_like.setText("取消喜欢");
                } else {
                    item_popupwindows_like.setText("设为喜欢");
                }
                if (!seePoretFlag) {
                    item_popupwindows_poster.setText("只看楼主");
                } else {
                    item_popupwindows_poster.setText("全部评论");
                }
                item_popupwindows_like.setOnClickListener(CricleTopicInfoActivity.this);
                item_popupwindows_share.setOnClickListener(CricleTopicInfoActivity.this);
                item_popupwindows_poster.setOnClickListener(CricleTopicInfoActivity.this);
                item_popupwindows_report.setOnClickListener(CricleTopicInfoActivity.this);
                item_popupwindows_cancel.setOnClickListener(CricleTopicInfoActivity.this);
            }
        }.fromBottom().fullWidth().showDialog()
                .setCanceledOnTouchOutside(true);

    }

    /**
     * Sends the group action with falg for model.groupID. On success it marks groupisCrate, tells
     * the caller's lists through the two broadcasts and raises the stored attended-circle count by
     * one.
     */
    private void addCircle(String falg) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String Url = Global.UrlApi + "api/v2/groups/attent";
                JSONObject obj = new JSONObject();
                obj.put("groupID", model.groupID);
                obj.put("flag", falg);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(Url, header, null, obj.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String info) {
                                // From here on comment taps open the reply box instead of the
                                // dialog from showTypeDialog.
                                groupisCrate = true;
                                if (broadcastStr != null && !broadcastStr.equals("")) {
                                    Intent intent = new Intent(broadcastStr);
                                    intent.putExtra("position", groupPosition);
                                    sendBroadcast(intent);
                                }
                                if (broadcastStrtopic != null && !broadcastStrtopic.equals("")) {
                                    Intent intent1 = new Intent(broadcastStrtopic);
                                    intent1.putExtra("topicposition", topicposition);
                                    sendBroadcast(intent1);
                                }
                                LoginCircle loginCircle = new LoginCircle();
                                loginCircle.groupID = model.groupID;
                                loginCircle.groupName = model.groupName;
                                loginCircle.groupArea = model.groupArea;
                                loginCircle.groupKey = model.groupKey;
                                loginCircle.groupDesc = model.groupDesc;
                                loginCircle.groupPic = model.groupPic;
                                loginCircle.createTime = model.createTime;
                                loginCircle.creator = model.creator;
                                loginCircle.cretorName = model.publisher;
                                loginCircle.groupFlag = model.groupFlag;
                                loginCircle.groupNum = model.groupNum;
                                CommonTools.showToast(CricleTopicInfoActivity.this, "关注成功!");
                                // Read-modify-write on the stored count, for example 3 becomes 4.
                                int attentCircle = UserPreference.getInstance(CricleTopicInfoActivity.this).getAttentCircle();
                                UserPreference.getInstance(CricleTopicInfoActivity.this).storeAttentCircle(attentCircle + 1);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Picks a toast by matching known error keys inside the exception
                                // text; other failures show nothing.
                                if (ex.toString().contains("apis.groups.groupsLimit")) {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "你创建的圈子数已达上限!");
                                } else if (ex.toString().contains("apis.groups.groupsAttentLimit")) {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "你关注的圈子数已达上限!");
                                } else if (ex.toString().contains("apis.groups.groupsAttentNumberLimit")) {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "此圈子人数已满!");
                                }
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }

    /**
     * Runs the topic action falg: "4" likes, "5" unlikes and any other value reports. On success
     * model.isLove is updated for the next more-menu opening and a broadcast carries the topic
     * position, plus isLove for like and unlike.
     */
    private void likeOrreportTopic(final String falg, String topicID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String Url = Global.UrlApi + "api/v2/topics/doExecute";
                JSONObject obj = new JSONObject();
                obj.put("topicID", topicID);
                obj.put("flag", falg);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(Url, header, null, obj.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String info) {
                                // position is always sent; isLove is added only in the like and
                                // unlike branches.
                                Intent intent = new Intent("com.csbjstx.service.circletopic");
                                intent.putExtra("position", topicposition);
                                if (falg.equals("4")) {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "喜欢添加成功");
                                    model.isLove = "1";
                                    intent.putExtra("isLove", "1");
                                } else if (falg.equals("5")) {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "取消成功");
                                    model.isLove = "0";
                                    intent.putExtra("isLove", "0");
                                } else {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "举报成功");
                                }
                                sendBroadcast(intent);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }

    private void seePoster(String ownerID, String topicID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String Url = Global.UrlApi + "api/v2/comments/findOwner/" + ownerID;
                JSONObject obj = new JSONObject();
                obj.put("topicID", topicID);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(Url, header, null, obj.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String info) {

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }

    /**
     * Same flow as the poster_imageview branch of onClick, except the keyboard is shown and hidden
     * with toggleSoftInput instead of CommonTools.showInput and hideInput.
     */
    private void posterImageviewListener() {
        if (!groupisCrate) {
            showTypeDialog();
        } else {
            priltn_edittext_layout.setVisibility(View.VISIBLE);
            cricle_topic_edittext.requestFocus();
            cricle_topic_edittext.setHint("回复楼主");
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            comment_details_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cricle_topic_edittext.getText().toString() != null
                            && !cricle_topic_edittext.getText().toString().equals("")) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        priltn_edittext_layout.setVisibility(View.GONE);
                        setCircleTopicComment(0, cricle_topic_edittext.getText()
                                        .toString().trim(), model.groupID, model.id, "",
                                "", "", "1");
                    } else {
                        CommonTools.showToast(CricleTopicInfoActivity.this, "请输入评论内容...");
                    }
                }
            });
        }
    }


    /**
     * model.topicPic is a semicolon-separated list of relative paths. One path uses the single
     * resizable image, more than one fills the nine-grid, and a null or empty value hides the
     * single image. For example "a.jpg;" splits to one entry, because String.split drops trailing
     * empty strings.
     */
    private void initImageGridUI() {
        if (model.topicPic != null && !model.topicPic.equals("")) {
            // Each path is later prefixed with Global.baseURL before loading.
            String[] picUrlStr = model.topicPic.split(";");
            if (picUrlStr != null && picUrlStr.length == 1) {
                nineGrid.setVisibility(View.GONE);
                imageOne.setVisibility(View.VISIBLE);
                handlerOneImage(picUrlStr[0]);
            } else if (picUrlStr != null && picUrlStr.length > 1) {
                nineGrid.setVisibility(View.VISIBLE);
                imageOne.setVisibility(View.GONE);
                ArrayList<Image> itemList = new ArrayList<Image>();
                for (int i = 0; i < picUrlStr.length; i++) {
                    Image image = new Image(Global.baseURL + picUrlStr[i], 0, 0);
                    itemList.add(image);
                }
                // The grid gets the screen width minus 30 dp.
                nineGrid.setTotalWidth(CommonTools.getScreenWidth(CricleTopicInfoActivity.this)
                        - CommonTools.dip2px(CricleTopicInfoActivity.this, 30));
                nineGrid.setImagesData(itemList);
                // A grid tap opens the photo viewer at the tapped index with the whole semicolon
                // list.
                nineGrid.setonNineGirdItemClickListener(new NineGridlayout.onNineGirdItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", position);
                        bundle.putString("pics", model.topicPic);
                        openActivity(ClazzPhotoActivity.class, bundle);
                    }
                });
            }
        } else {
            // With no pictures the nine-grid visibility is not changed here.
            imageOne.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the single image from the bitmap's own dimensions, then hands the layout params and
     * path to mHandler as what=1 so the view is changed on the handler's thread.
     */
    private void handlerOneImage(final String picurl) {
        LoadingImgUtil.getCacheImageBitmap(Global.baseURL + picurl, null, null, new LoadingImgUtil.onLoadingImageListener() {
            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                Bitmap bitmap;
                // A missing bitmap is replaced by the bundled falseimg drawable, so a size can
                // still be computed.
                if (loadedImage == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.falseimg);
                } else {
                    bitmap = loadedImage;
                }
                // The box is the screen width minus 80 dp; for example a 1080 px screen where 80
                // dp is 240 px gives 840.
                int totalWidth = CommonTools.getScreenWidth(getApplicationContext())
                        - CommonTools.dip2px(getApplicationContext(), 80);
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                // Only the longer side is capped, keeping the aspect ratio. A 600x1600 portrait
                // gives height 840 and width 600*840/1600 = 315; a 1200x900 landscape gives width
                // 840 and height 900*840/1200 = 630. Images already within 840 keep their size,
                // and integer division rounds down.
                if (bitmap.getWidth() <= bitmap.getHeight()) {
                    if (imageHeight > totalWidth) {
                        imageHeight = totalWidth;
                        imageWidth = (bitmap.getWidth() * imageHeight) / bitmap.getHeight();
                    }
                } else {
                    if (imageWidth > totalWidth) {
                        imageWidth = totalWidth;
                        imageHeight = (bitmap.getHeight() * imageWidth) / bitmap.getWidth();
                    }
                }

                // These are the view's own layout params changed in place; the handler reapplies
                // them with setLayoutParams so the new size takes effect.
                ViewGroup.LayoutParams layoutparams = imageOne.getLayoutParams();
                layoutparams.height = imageHeight;
                layoutparams.width = imageWidth;
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("lp", layoutparams);
                map.put("url", picurl);
                msg.obj = map;
                mHandler.sendMessage(msg);
                bitmap.recycle();
            }

            @Override
            public void onLoadingFailed() {

            }
        });
    }

    /**
     * Tapping the author's avatar: for the user's own topic only a toast is shown. Otherwise the
     * creator is looked up through UserInfoManager, and when that user has no userId the server is
     * asked about the creator by id.
     */
    public void addFriends() {
        if (!model.creator.equals(uid)) {
            user = UserInfoManager.getInstance(this).getSingleUser(model.creator, uid, "2");
            if ((user.userId == null || user.userId.equals(""))) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        // The creator id is sent as a one-element friendIds array.
                        String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
                        ArrayMap<String, String> header = new ArrayMap<>();
                        header.put("Source", "102");
                        header.put("AccessToken", token);
                        header.put("Uid", uid);
                        JSONObject obj = new JSONObject();
                        JSONArray fid = new JSONArray();
                        fid.put(model.creator);
                        obj.put("friendIds", fid);
                        NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String content) {
                                ArrayList<User> users = JsonUtil.getContactJson(content);
                                if (users.size() > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("user", users.get(0));
                                } else {
                                    CommonTools.showToast(CricleTopicInfoActivity.this, "亲，无法获取数据");
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.showToast(CricleTopicInfoActivity.this, "亲，无法获取数据");
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonTools.showToast(this, R.string.useless_network);
                }
            }
        } else {
            CommonTools.showToast(this, "亲，这是您自己哦!");
        }
    }

    /**
     * Page tracking for mPageName starts here and ends in onPause, so each visible period is
     * reported once.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Reports a share of topicID to shareAddr, and only after the server accepts it starts the
     * share through CommonTools.shareWX, passing 0 for shareType "1" and 1 for "2".
     */
    private void addShareInfo(String topicID, String shareAddr, final String shareType) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String url = Global.UrlApi + "api/v2/topics/doShareSuccess";
                JSONObject obj = new JSONObject();
                obj.put("topicID", topicID);
                obj.put("shareAddr", shareAddr);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String content) {
                                // Global.ShareFlag and Global.topicID are set before sharing so
                                // code reading these globals later can tell which topic and target
                                // were shared.
                                if (shareType.equals("1")) {
                                    Global.ShareFlag = 1;
                                    Global.topicID = model.id;
                                    CommonTools.shareWX(CricleTopicInfoActivity.this, model.url, model.topicName,
                                            model.topicPic, model.topicDesc, 0);
                                } else if (shareType.equals("2")) {
                                    Global.ShareFlag = 2;
                                    Global.topicID = model.id;
                                    CommonTools.shareWX(CricleTopicInfoActivity.this, model.url, model.topicName,
                                            model.topicPic, model.topicDesc, 1);
                                }
                                // The local share count is raised, for example "3" becomes "4",
                                // and reported by the close broadcast.
                                model.shareNum = String.valueOf(Integer.valueOf(model.shareNum) + 1);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getApplication(), R.string.fail_to_request);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * The back key sends the same count broadcast as the top bar's left button before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (model != null) {
            Intent intent1 = new Intent("circleresultupdatenumber");
            intent1.putExtra("responseNum", model.responseNum);
            intent1.putExtra("shareNum", model.shareNum);
            sendBroadcast(intent1);
        }
        super.onBackPressed();
    }

    //帖子详情中
    public void getData() {
        // Second step of the message-center launch: loads the group for groupId and reads its
        // create flag into groupisCrate before initView runs, since initView needs the model
        // already set by getData2. With any other code the list is hidden and the server's
        // errorMsg is shown.
        String url = Global.UrlApi + "api/v2/groups/" + groupId;
        if (NetworkUtils.isNetworkAvailable(CricleTopicInfoActivity.this)) {
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("AccessToken", token);
            header.put("Uid", uid);
            NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String content) {
                    // The loading dialog from getData2 stays open on the path into initView; the
                    // comment request's onFinished closes it.
                    if (!content.equals("")) {
                        try {
                            JSONObject json = new JSONObject(content);
                            if (json.getString("code").equals("000000")) {
                                JSONObject data = json.getJSONObject("data");
                                groupisCrate = data.getBoolean("create");
                                initView();
                            } else {
                                // The list is replaced by the message panel, so no comment request
                                // is made.
                                customListView.setVisibility(View.GONE);
                                rl_all_delete.setVisibility(View.VISIBLE);
                                tv_delete_info.setText(json.getString("errorMsg"));
                                DialogManager.getInstance().cancelDialog();
                            }
                        } catch (Exception e) {
                            DialogManager.getInstance().cancelDialog();
                            e.printStackTrace();
                        }
                    } else {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(CricleTopicInfoActivity.this, "请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(CricleTopicInfoActivity.this, "请求失败");
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(CricleTopicInfoActivity.this, R.string.useless_network);
        }
    }

    /**
     * First step of the message-center launch: shows the loading dialog, loads the topic by
     * topicId and, when code is "000000", parses it into model and calls getData.
     */
    public void getData2() {
        // The dialog is opened before the network check, so the offline branch must close it.
        DialogManager.getInstance().createLoadingDialog(this, getResources().getString(R.string.onloading)).show();
        String url = Global.UrlApi + "api/v2/topics/my/" + topicId;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("AccessToken", token);
            header.put("Uid", uid);
            // An empty JSON object is sent as the body.
            NetConnectTools.getInstance().postData(url, header, null, "{}", new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    if (!result.equals("")) {
                        System.out.println("content-------------" + result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.getString("code").equals("000000")) {
                                // model must be set here before getData, because initView reads it
                                // after the group loads.
                                model = JsonUtil.getCircleAndTopicModel(result);
                                getData();
                            } else {
                                DialogManager.getInstance().cancelDialog();
                                customListView.setVisibility(View.GONE);
                                rl_all_delete.setVisibility(View.VISIBLE);
                                tv_delete_info.setText(obj.getString("errorMsg"));
                            }
                        } catch (JSONException e) {
                            DialogManager.getInstance().cancelDialog();
                            e.printStackTrace();
                        }
                    } else {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(CricleTopicInfoActivity.this, getResources().getString(R.string.fail_to_request));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(CricleTopicInfoActivity.this, getResources().getString(R.string.fail_to_request));
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(CricleTopicInfoActivity.this, R.string.useless_network);
        }
    }
}
