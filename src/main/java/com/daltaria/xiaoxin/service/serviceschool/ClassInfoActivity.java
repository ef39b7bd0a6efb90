/*
 * Shows a pull-to-refresh list of class notices fetched from the server for the user's schools,
 * classes and open classes. Users can copy a notice's text from a long-press dialog, delete
 * notices, and post comments through a bottom input bar with an emoji panel. onCreate wires the
 * views, then initView builds the ID arrays and the adapter, and getClasses loads the first page.
 * That page replaces the list and records the create times of its first and last items; footer
 * loading then appends older pages through getLoadClasses. The shared classes list backs
 * ClassAdapter, canLoad drives the footer, and a single header map is cleared and refilled before
 * each request.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.ClassComment;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.service.adapter.ClassAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.daltaria.xiaoxin.view.ResizeRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级通知
 */

public class ClassInfoActivity extends BaseActivity implements ClassAdapter.activityCallBackListener, View.OnClickListener {

    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd in onResume and onPause.
     */
    private final String mPageName = "ClassInfoActivity";
    /**
     * BIGGER and SMALLER are used both as the message code (always SMALLER) and as the arg1 value
     * that tells the resize direction.
     */
    private final static int BIGGER = 1;
    private final static int SMALLER = 2;
    private CustomListView listClass;
    private ClassAdapter classAdapter;
    private ArrayList<HomeworkInfo> classes;
    /**
     * Built once in initView and sent in every page request, together with classIDs and
     * openclassIDs.
     */
    private String[] schoolIDs;
    /**
     * Create time of the first item of the last full refresh; getFreshClass sends it and moves it
     * forward when newer items arrive.
     */
    private String nearCreateTime;
    /**
     * Create time of the last item loaded so far; getLoadClasses sends it as the cursor for the
     * next page.
     */
    private String farCreateTime;
    /**
     * Set to true only when the last page held 10 or more items; the footer listeners read it to
     * decide whether to fetch more.
     */
    private boolean canLoad = false;
    private String copycontent = "";
    /**
     * Static flag that is true between onResume and onPause, so it can be read without a reference
     * to this activity.
     */
    public static boolean isForeground = false;
    private View footer;
    private ImageView no_data;
    private PopupWindow popupWindow;
    /**
     * One header map shared by all requests; each request clears it first, because requests put
     * different key sets in it (sendComment has no Source key).
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    private Dialog dialog;
    private RelativeLayout bg_send;
    EditText et_content;
    private ResizeRelativeLayout resizeLayout;
    /**
     * Set to false while the comment bar is open after clickComment; the next move on the list
     * hides the bar and sets it back to true.
     */
    private boolean isBottomUp = true;
    private Button btn_send;
    /**
     * currentNoticeid and currentComntPosition are stored by clickComment and read by sendComment
     * and its callback.
     */
    private String currentNoticeid;
    private int currentComntPosition;
    private ExpressionView emoji_relative;
    private ImageButton cricle_face_btn;
    /**
     * True while the emoji panel is shown; the face button then shows the pencil icon instead of
     * the face icon.
     */
    private boolean fanceflag;
    /**
     * Set to 1 after the first page loads, incremented for each further page, and reset to 0 when
     * the first-page request fails.
     */
    private int loadTimes = 0;
    public ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
    private String[] classIDs;
    private String[] openclassIDs;
    String flags = "";
    private String openClassIds = "";
    private String teacherClassIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_classinform);
        // Receives the resize messages posted by the layout's resize listener, and ignores them
        // once the handler's activity is null or finishing.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case SMALLER:
                            if (msg.arg1 == BIGGER) {

                            } else {

                            }
                            break;
                        default:
                            break;

                    }
                }
            }
        };
        // Order matters: initView needs the views found here, and getClasses iterates the ID
        // arrays that initView fills, so calling it earlier would iterate null arrays.
        findViewById();
        initView();
        setListener();
        // This loading dialog is dismissed by getClasses through cancelDialog, on every path.
        DialogManager.getInstance().createLoadingDialog(this, this.getString(R.string.onloading)).show();
        hideMainNew();
        getClasses();
    }

    /**
     * When the launch intent carries hideNew=true, broadcasts the cancel_main_new action with all
     * of the launch intent's extras copied over; getExtras is non-null here because the flag
     * itself is an extra.
     */
    private void hideMainNew() {
        Intent data = getIntent();
        boolean hideNew = data.getBooleanExtra("hideNew", false);
        if (hideNew) {
            Intent intent = new Intent("com.daltaria.xiaoxin.cancel_main_new");
            intent.putExtras(data.getExtras());
            this.sendBroadcast(intent);
        }
    }

    @Override
    protected void findViewById() {
        bg_send = (RelativeLayout) findViewById(R.id.bg_send);
        resizeLayout = (ResizeRelativeLayout) findViewById(R.id.rl_main);
        // Compares the new height with the old one. For example, h=700 and oldh=1200 posts
        // arg1=SMALLER; an equal or taller height posts BIGGER.
        resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = SMALLER;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        listClass = (CustomListView) findViewById(R.id.class_info_list);
        // On any drag over the list, hides the keyboard, the emoji panel and an open comment bar.
        // Returning false leaves the list free to scroll.
        listClass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        hideSoftInput();
                        if (emoji_relative != null) {
                            emoji_relative.setVisibility(View.GONE);
                            fanceflag = false;
                            cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                        }
                        if (!isBottomUp) {
                            isBottomUp = true;
                            bg_send.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        listClass.setIsCanLoad(false);
        no_data = (ImageView) findViewById(R.id.no_data);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        emoji_relative = (ExpressionView) findViewById(R.id.emoji_relative);
        cricle_face_btn = (ImageButton) findViewById(R.id.cricle_face_btn);
        // The 160 passed here matches the 160-character comment limit checked in sendComment.
        emoji_relative.initEmojiView(this, et_content, 160);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    // The send button is enabled only when at least one character has been typed.
                    // Any exception in this block is swallowed.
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
            public void afterTextChanged(Editable s) {
            }
        });

        et_content.setOnClickListener(this);
        // When the input gains focus, the emoji panel is closed and the face button is reset, so
        // the keyboard and the panel are never both open.
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fanceflag = false;
                    cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                    emoji_relative.setVisibility(View.GONE);
                }
            }
        });
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press-down while the emoji panel is open, the panel is closed and the
                // keyboard is shown instead. Returning false lets the EditText still handle the
                // touch.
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
        cricle_face_btn.setOnClickListener(this);
    }

    @Override
    protected void initView() {

        // Removes later entries that repeat an earlier schoolId and keeps the first one. The inner
        // index runs from the end down to i+1, so each removal only shifts entries already
        // checked. For example, schools [A,B,A,C] become [A,B,C] when i=0 removes index 2.
        ArrayList<Clazz> clazzes = ClazzListManager.getInstance(ClassInfoActivity.this).getAllClazzList(uid,"1");
        for (int i = 0; i < clazzes.size() - 1; i++) for (int j = clazzes.size() - 1; j > i; j--) if (clazzes.get(j).schoolId.equals(clazzes.get(i).schoolId)) clazzes.remove(j);
        schoolIDs = new String[clazzes.size()];
        for (int i = 0; i < clazzes.size(); i++){
            schoolIDs[i] = clazzes.get(i).schoolId;
        }

        // The list fetched with "2" is deduplicated by classId into openclassIDs.
        ArrayList<Clazz> openclazzes = ClazzListManager.getInstance(ClassInfoActivity.this).getAllClazzList(uid,"2");
        for (int i = 0; i < openclazzes.size() - 1; i++) for (int j = openclazzes.size() - 1; j > i; j--) if (openclazzes.get(j).classId.equals(openclazzes.get(i).classId)) openclazzes.remove(j);
        openclassIDs = new String[openclazzes.size()];
        for (int i = 0; i < openclazzes.size(); i++){
            openclassIDs[i] = openclazzes.get(i).classId;
        }
        // Fetches the "1" list again but deduplicates it by classId. classIDs therefore keeps
        // every distinct class, while schoolIDs keeps one entry per school.
        ArrayList<Clazz> commonClazzes = ClazzListManager.getInstance(ClassInfoActivity.this).getAllClazzList(uid,"1");
        for (int i = 0; i < commonClazzes.size() - 1; i++) for (int j = commonClazzes.size() - 1; j > i; j--) if (commonClazzes.get(j).classId.equals(commonClazzes.get(i).classId)) commonClazzes.remove(j);
        classIDs = new String[commonClazzes.size()];
        for (int i = 0; i < commonClazzes.size(); i++){
            classIDs[i] = commonClazzes.get(i).classId;
        }

        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("通知");
        // The adapter holds this same list, so every later update changes it in place and then
        // calls notifyDataSetChanged instead of assigning a new list.
        classes = new ArrayList<>();
        classAdapter = new ClassAdapter(ClassInfoActivity.this, classes);
        classAdapter.setActivityListener(ClassInfoActivity.this);
        listClass.setAdapter(classAdapter);
        // After the adapter deletes a row, an empty list switches to the no-data image, and a list
        // of 1 to 5 rows reloads the first page to refill it.
        classAdapter.setOnDeleteCompleteListener(new ClassAdapter.OnDeleteCompleteListener() {

            @Override
            public void deleteFinish() {
                if (classAdapter.getCount() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                    listClass.setVisibility(View.GONE);
                } else if (classAdapter.getCount() != 0 && classAdapter.getCount() <= 5) {
                    getClasses();
                }
            }
        });
        classAdapter.setOnExpandableChangeListener(new ClassAdapter.OnExpandableChangeListener() {

            @Override
            public void onChange(int position) {
                // Adds the header view count so the adapter position maps to the right row of the
                // list.
                listClass.setSelection(listClass.getHeaderViewsCount() + position);
            }
        });
        // A long press stores the notice text in copycontent; the dialog's copy button reads it at
        // click time.
        classAdapter.setOnLongClickListener(new ClassAdapter.OnItemLongClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                HomeworkInfo homeworkInfo = classes.get(position);
                copycontent = homeworkInfo.noticContent;
                showDialog();
            }
        });

    }

    /**
     * The dialog is built once and reused. Gravity and full screen width are set after each show()
     * on the dialog's window, so it sits at the bottom and spans the screen.
     */
    private void showDialog() {
        if (dialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popmenucopy, null);
            Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassInfoActivity.this.copy(copycontent, ClassInfoActivity.this);
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    /**
     * On API 11 and above, writes a ClipData that uses the content as both label and text; older
     * releases use the legacy android.text clipboard. Any failure is swallowed with no toast.
     */
    private void copy(String content, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText(content, content);
                cmb.setPrimaryClip(textCd);
                CommonTools.showToast(context, "已复制到剪切板");
            } catch (Exception e) {

            }
        } else {
            try {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                CommonTools.showToast(context, "已复制到剪切板");
            } catch (Exception e) {

            }
        }

    }

    // 下拉列表
    public void getClasses() {

        // Requests the first page: slimit 0, elimit 10, an empty createTime, and the school, class
        // and open-class ID arrays. On success the list is replaced. For example, 10 items set
        // canLoad true, while 7 items set it false.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/classNotice/searchNotices";
            JSONObject obj = new JSONObject();
            try {
                obj.put("slimit", "0");
                obj.put("elimit", "10");
                obj.put("createTime", "");
                // Cleared because the same map was filled by whichever request ran last.
                if (!header.isEmpty()) header.clear();
                JSONArray schoolIds = new JSONArray();
                for (String id : schoolIDs) {
                    schoolIds.put(id);
                }
                obj.put("schoolIds", schoolIds);
                JSONArray clazzids = new JSONArray();
                for (String id : classIDs
                        ) {
                    clazzids.put(id);
                }
                obj.put("classIds", clazzids);
                JSONArray openclassIds = new JSONArray();
                for (String id: openclassIDs
                     ) {
                    openclassIds.put(id);
                }
                obj.put("openClassIds",openclassIds);
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        loadTimes = 1;
                        showLog(result);
                        ArrayList<HomeworkInfo> arrayListTask = JsonUtil.noticeList(result);
                        if (arrayListTask != null && arrayListTask.size() > 0) {
                            if (arrayListTask.size() < 10) {
                                canLoad = false;
                            } else {
                                canLoad = true;
                            }
                            // The cursors come from the first and last elements as the parser
                            // returned them.
                            nearCreateTime = arrayListTask.get(0).noticCreateTime;
                            farCreateTime = arrayListTask.get(arrayListTask.size() - 1).noticCreateTime;
                            classes.clear();
                            classes.addAll(arrayListTask);
                            classAdapter.notifyDataSetChanged();

                        } else {
                            // An empty or unparsable result hides the list, shows the no-data
                            // image and stops paging.
                            DialogManager.getInstance().cancelDialog();
                            no_data.setVisibility(View.VISIBLE);
                            listClass.setVisibility(View.GONE);
                            canLoad = false;
                        }
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any failure shows the no-data image, even if rows from an earlier load
                        // are still in the list.
                        loadTimes = 0;
                        no_data.setVisibility(View.VISIBLE);
                        listClass.setVisibility(View.GONE);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success or error, so the pull-to-refresh indicator always
                        // closes.
                        listClass.onRefreshComplete();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                listClass.onRefreshComplete();
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            // Without a network, no request is made; the refresh indicator and the loading dialog
            // are closed here.
            CommonTools.showToast(ClassInfoActivity.this, R.string.useless_network);
            listClass.onRefreshComplete();
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * 设置各种监听器
     */
    private void setListener() {
        // A refresh reloads only when the first row is visible; otherwise it completes at once.
        // Media playback is paused before the rows are replaced.
        listClass.setOnRefreshListner(new CustomListView.OnRefreshListner() {

            @Override
            public void onRefresh() {
                if (listClass.getFirstVisiblePosition() == 0) {
                    classAdapter.MediaPause();
                    getClasses();
                } else {
                    listClass.onRefreshComplete();
                }


            }
        });
        // The footer is inflated once and kept hidden. addFoot attaches it only while canLoad is
        // true, and afterLoadingData detaches it again.
        footer = View.inflate(this, R.layout.footer, null);
        footer.setVisibility(View.GONE);
        listClass.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            @Override
            public void addFoot() {
                if (canLoad) {
                    listClass.addFooterView(footer);
                } else {
                    listClass.onFootLoadingComplete();
                }
            }
        });
        listClass.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

            @Override
            public void onFootLoading() {
                // Shows the footer and fetches the next page only while canLoad is true; otherwise
                // the footer-loading state ends at once.
                if (canLoad) {
                    footer.setVisibility(View.VISIBLE);
                    getLoadClasses();
                } else {
                    footer.setVisibility(View.GONE);
                    listClass.onFootLoadingComplete();
                }

            }
        });

    }

    // 在非内存不足的情况下强制系统回收资源
    @Override
    public void onTrimMemory(int level) {
        // System.gc is only a request to the VM; exceptions are ignored.
        super.onTrimMemory(level);
        try {
            System.gc();
        } catch (Exception e) {

        }
    }

    // 在内存不足的情况下，强制系统回收资源
    @Override
    public void onLowMemory() {
        // The same collection request, made when the system reports low memory.
        super.onLowMemory();
        try {
            System.gc();
        } catch (Exception e) {

        }
    }

    /**
     * Asks a separate endpoint (type 1, limit 10) for notices around nearCreateTime, puts them at
     * the top of the list and moves nearCreateTime to the first new item. If nearCreateTime is
     * still null, org.json's put leaves createTime out of the body.
     */
    public void getFreshClass() {
        if (NetworkUtils.isNetworkAvailable(ClassInfoActivity.this)) {
            String url = Global.UrlApi + "api/v2/classes/searchnotices2";
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "1");
                obj.put("limit", "10");
                obj.put("createTime", nearCreateTime);
                if (!header.isEmpty()) header.clear();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        ArrayList<HomeworkInfo> arrayListTask = JsonUtil.parseNoticeList(result);
                        if (arrayListTask != null && arrayListTask.size() > 0) {
                            if (arrayListTask.size() > 0) {
                                classes.addAll(0,arrayListTask);
                                nearCreateTime = arrayListTask.get(0).noticCreateTime;
                                classAdapter.notifyDataSetChanged();
                            }
                        } else {
                            DialogManager.getInstance().cancelDialog();
                            // An empty result only tells the user there are no new notices; the
                            // list is left unchanged.
                            CommonTools.showToast(ClassInfoActivity.this, "没有新的通知");
                        }
                        // 移除顶部 进度条
                        listClass.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        // 移除顶部 进度条
                        listClass.onRefreshComplete();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                // 移除顶部 进度条
                listClass.onRefreshComplete();
                e.printStackTrace();
            }
        } else {
            // 移除顶部 进度条
            listClass.onRefreshComplete();
            CommonTools.showToast(ClassInfoActivity.this, R.string.useless_network);
        }
    }

    /**
     * Same request body as getClasses, except createTime is farCreateTime, so the server returns
     * the page after the last loaded item. Results are appended rather than replacing the list.
     */
    public void getLoadClasses() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/classNotice/searchNotices";
            JSONObject obj = new JSONObject();
            try {
                obj.put("slimit", "0");
                obj.put("elimit", "10");
                obj.put("createTime", farCreateTime);
                if (!header.isEmpty()) header.clear();
                JSONArray schoolIds = new JSONArray();
                for (String id : schoolIDs) {
                    schoolIds.put(id);
                }
                obj.put("schoolIds",schoolIds);
                JSONArray clazzids = new JSONArray();
                for (String id : classIDs
                        ) {
                    clazzids.put(id);
                }
                obj.put("classIds", clazzids);
                JSONArray openclassIds = new JSONArray();
                for (String id : openclassIDs
                        ) {
                    openclassIds.put(id);
                }
                obj.put("openClassIds",openclassIds);
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        loadTimes++;
                        showLog(result);
                        ArrayList<HomeworkInfo> arrayListTask = JsonUtil.noticeList(result);
                        if (arrayListTask != null && arrayListTask.size() > 0) {
                            if (arrayListTask.size() < 10) {
                                canLoad = false;
                            } else {
                                canLoad = true;
                            }
                            // For example, a full page of 10 keeps canLoad true and moves
                            // farCreateTime to the 10th item's time.
                            classes.addAll(arrayListTask);
                            farCreateTime = arrayListTask.get(arrayListTask.size() - 1).noticCreateTime;
                            classAdapter.notifyDataSetChanged();

                        } else {
                            DialogManager.getInstance().cancelDialog();
                            // An empty page shows the no-data image only when nothing has been
                            // loaded at all.
                            if (classes.isEmpty()) {
                                no_data.setVisibility(View.VISIBLE);
                                listClass.setVisibility(View.GONE);
                            }
                            canLoad = false;
                        }
                        DialogManager.getInstance().cancelDialog();
                        // afterLoadingData runs from onSuccess or onError and again from
                        // onFinished, so its steps are called twice per request.
                        afterLoadingData();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        afterLoadingData();
                    }

                    @Override
                    public void onFinished() {
                        afterLoadingData();
                    }
                });

            } catch (JSONException e1) {
                // The footer and refresh state are also reset when building the body fails or when
                // there is no network.
                afterLoadingData();
            }
        } else {
            afterLoadingData();
            CommonTools.showToast(ClassInfoActivity.this, R.string.useless_network);
        }
    }

    // 加载数据完成后
    private void afterLoadingData() {
        // Closes the loading dialog, the pull-to-refresh state and the footer-loading state, and
        // detaches the hidden footer.
        DialogManager.getInstance().cancelDialog();
        listClass.onRefreshComplete();
        listClass.removeFooterView(footer);
        footer.setVisibility(View.GONE);
        listClass.onFootLoadingComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent page and session tracking are paired here and in onPause.
        isForeground = true;
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // Pauses any media the adapter is playing when the activity leaves the foreground.
        classAdapter.MediaPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops adapter media on destroy; any exception is ignored.
            classAdapter.stopMedia();
        } catch (Exception e) {

        }
    }

    @Override
    public void clickComment(View v, int position, String noticeid) {
        currentNoticeid = noticeid;
        currentComntPosition = position;

        if (position == classes.size() - 1) {
            listClass.setSelection(position + 1);
        } else {
            listClass.setSelection(position);
        }
        CommonTools.showInput(et_content);
        isBottomUp = false;
        bg_send.setVisibility(View.VISIBLE);

    }

    // 删除通知
    @Override
    public void deleteNotice(String pid, final int position) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, "正在删除中...").show();
            String url = Global.UrlApi + "api/v2/classNotice/deleteNoticeComment/" + pid;
            if (!header.isEmpty()) header.clear();
            header.put("Source", "102");
            header.put("AccessToken", UserPreference.getInstance(this).getToken());
            header.put("Uid", UserPreference.getInstance(this).getUid());
            NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        // A success value of 0 removes the row at the index captured when the
                        // request was made; any other value shows the failure toast. A parse error
                        // is only printed, because the dialog is already closed.
                        int success = new JSONObject(result).getInt("success");
                        if (success == 0) {
                            classes.remove(position);
                            classAdapter.notifyDataSetChanged();
                            CommonTools.showToast(ClassInfoActivity.this, "删除成功");
                        } else {
                            CommonTools.showToast(ClassInfoActivity.this, "删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(ClassInfoActivity.this, "删除失败");
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cricle_face_btn:
                if (!fanceflag) {
                    cricle_face_btn.setBackgroundResource(R.mipmap.pencile_up);
                    hideSoftInput();
                    fanceflag = true;
                    emoji_relative.setVisibility(View.VISIBLE);
                } else {
                    cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                    fanceflag = false;
                    emoji_relative.setVisibility(View.GONE);
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.et_content:
                fanceflag = false;
                cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                emoji_relative.setVisibility(View.GONE);
                break;
            // Closes the keyboard and the emoji panel before sending.
            case R.id.btn_send:
                hideSoftInput();
                cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                fanceflag = false;
                emoji_relative.setVisibility(View.GONE);
                sendComment();
                break;
        }
    }

    /**
     * Checks run in order: empty after trim, then empty after CommonTools.filterEmoji (emoji-only
     * input), then longer than 160 characters, then no network. Each failing check shows its own
     * toast and sends nothing.
     */
    private void sendComment() {
        String etcomment = et_content.getText().toString().trim();
        if (!etcomment.equals("")) {
            String comment = CommonTools.filterEmoji(etcomment).trim();
            if (comment.length() != 0) {
                if (comment.length() <= 160) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        DialogManager.getInstance().createLoadingDialog(this, "正在提交中...").show();
                        String url = Global.UrlApi + "api/v2/classNotice/addNoticeComment";
                        try {
                            // The comment request carries only AccessToken and Uid, with no Source
                            // entry.
                            if (!header.isEmpty()) header.clear();
                            header.put("AccessToken", token);
                            header.put("Uid", uid);
                            JSONObject obj = new JSONObject();
                            obj.put("noticeId", currentNoticeid);
                            obj.put("content", CommonTools.replaceEnter(comment));
                            // Sends the create time of the notice's first existing comment, or an
                            // empty string when it has none. It reads the row stored by
                            // clickComment.
                            if (classes.get(currentComntPosition).classCommments.size() > 0) {
                                obj.put("time", classes.get(currentComntPosition).classCommments.get(0).s_create_time);
                            } else {
                                obj.put("time", "");
                            }
                            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // Builds a ClassComment from the response's success
                                        // object, with missing fields defaulting to empty strings.
                                        // It is inserted at index 0 and criticNum is incremented,
                                        // so the adapter shows the new comment first.
                                        JSONObject commentobj = new JSONObject(result).getJSONObject("success");
                                        ClassComment comment = new ClassComment();
                                        comment.f_id = commentobj.optString("f_id", "");
                                        comment.p_id = commentobj.optString("p_id", "");
                                        comment.s_content = commentobj.optString("s_content", "");
                                        comment.s_create_time = commentobj.optString("s_create_time", "");
                                        comment.s_critic_id = commentobj.optString("s_critic_id", "");
                                        comment.s_critic_name = commentobj.optString("s_critic_name", "");
                                        comment.s_isdel = commentobj.optString("s_isdel", "");
                                        comment.s_shield = commentobj.optString("s_shield", "");
                                        comment.s_shield_id = commentobj.optString("s_shield_id", "");
                                        classes.get(currentComntPosition).criticNum++;
                                        classes.get(currentComntPosition).classCommments.add(0, comment);
                                        hideSoftInput();
                                        if (emoji_relative != null) {
                                            emoji_relative.setVisibility(View.GONE);
                                            fanceflag = false;
                                            cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                                        }

                                        // After posting, the bar is closed and isBottomUp is
                                        // reset, matching the state before clickComment opened the
                                        // bar.
                                        isBottomUp = true;
                                        bg_send.setVisibility(View.GONE);

                                        DialogManager.getInstance().cancelDialog();
                                        et_content.setText("");
                                        bg_send.setVisibility(View.GONE);
                                        classAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        // Any failure while parsing or updating the row shows the
                                        // comment-failed toast.
                                        e.printStackTrace();
                                        DialogManager.getInstance().cancelDialog();
                                        CommonTools.showToast(ClassInfoActivity.this, "评论失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    CommonTools.outputError(ex);
                                    DialogManager.getInstance().cancelDialog();
                                    CommonTools.showToast(ClassInfoActivity.this, "评论失败");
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
                        }
                    } else {
                        CommonTools.showToast(this, R.string.useless_network);
                    }
                } else {
                    CommonTools.showToast(ClassInfoActivity.this, "评论字数最多为160个");
                }
            } else {
                CommonTools.showToast(ClassInfoActivity.this, "暂不支持表情发送");
            }
        } else {
            CommonTools.showToast(ClassInfoActivity.this, "评论内容为空");
        }
    }

    /**
     * Hides the keyboard using the window token of the focused view; it does nothing when no view
     * has focus.
     */
    public void hideSoftInput() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
