/*
 * Shows a paged list of class homework with two modes: all homework and only the user's own, each
 * with its own list, adapter and "more pages" flag. onCreate registers a receiver, builds the
 * views and fetches the first page for the current mode. getHomeWork, getFreshHomeWork and
 * getLoadHomeWork post to one of two endpoints chosen by the mode, then replace or append that
 * mode's list. The boolean flag field picks the mode, and the broadcast receiver, the list
 * callbacks and onActivityResult all read it. Results from other screens patch the shown list in
 * place and copy matching counts into the other list.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.service.adapter.HomeworkAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级作业
 */
public class ClassHomeworkActivity extends BaseActivity {

    //友盟，页面标记
    private final String mPageName = "ClassHomeworkActivity";

    /**
     * Set from the newest item of the last first page or refresh; no method in this class reads
     * it.
     */
    private String nearCreateTime;
    /**
     * Older-page cursor: set from the oldest item of each first page, refresh or appended page,
     * and shared by both modes.
     */
    private String farCreateTime;

    /**
     * Pull-to-refresh list whose adapter is swapped between homeworkAdapter and mhomeworkAdapter
     * as the mode changes.
     */
    private CustomListView listHomework;
    /**
     * homeworkAdapter is built in initView; mhomeworkAdapter only on the first switch to the
     * own-homework mode, so it can be null until then.
     */
    private HomeworkAdapter homeworkAdapter,mhomeworkAdapter;
    /**
     * Backing list of the all-homework mode. Fetches fill it in place with clear and addAll,
     * followed by homeworkAdapter.notifyDataSetChanged.
     */
    private ArrayList<HomeworkInfo> homeworks = new ArrayList<HomeworkInfo>();
    /**
     * Backing list of the own-homework mode, kept next to homeworks so that switching back and
     * forth does not refetch while it holds items.
     */
    private ArrayList<HomeworkInfo> Mhomeworks= new ArrayList<HomeworkInfo>();

    private View footer;

    /**
     * Both come from UserPreference; type 2 or 3, or openType 2, is what shows the mode toggle on
     * the top bar.
     */
    private int type,openType;

    /**
     * Per-mode "another page exists" flags. One is set true only when a fetch returns at least 10
     * items, the requested limit, and false when it returns fewer.
     */
    private boolean canLoad=false,mcanLoad = false;

    /**
     * Text of the last long-pressed homework, read by the copy button when it is clicked.
     */
    private String copycontent = "";

    private PopupWindow popupWindow;

    private TopBarBuilder topBarBuilder;

    private Dialog dialog;

    private ImageView no_data;

    /**
     * True between onResume and onPause; static, so other classes can read it without an instance.
     */
    public static boolean isForeground = false;

    /**
     * Request headers, cleared and filled again before every post.
     */
    private ArrayMap<String,String> header = new ArrayMap<>();

    /**
     * Mode switch: true shows all homework, false only the user's own. It is passed to every fetch
     * and read by the receiver and by onActivityResult.
     */
    private boolean flag = true;

    /**
     * Stays true until mhomeworkAdapter has been created by the first switch to the own-homework
     * mode.
     */
    private boolean isfirst = true;

    /**
     * Per-class code from 0 to 3 built in initView and handed to both adapters; capacity 20 is
     * only the starting size of the map.
     */
    private ArrayMap<String,Integer> map = new ArrayMap<>(20);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the first fetch so that updates broadcast while the
        // page loads are not missed; onDestroy unregisters it.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.homework_activity);
        type=UserPreference.getInstance(this).getType();
        openType=UserPreference.getInstance(this).getOpenType();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("COMPLETEDORNOT");
        intentFilter.addAction("DELETEHOMEWORK");
        registerReceiver(broadcastReceiver,intentFilter);
        findViewById();
        initView();
        setListener();
        hideMainNew();
        // flag is true at this point, so the first load always fetches the all-homework list.
        getHomeWork(flag);
    }
    /**
     * Runs only when the launching intent carries hideNew=true. It then forwards that intent's
     * extras in a cancel_main_new broadcast; since the boolean was found, getExtras is non-null.
     */
    private void hideMainNew(){
        Intent data=getIntent();
        boolean hideNew = data.getBooleanExtra("hideNew",false);
        if(hideNew){
            Intent intent = new Intent("com.daltaria.xiaoxin.cancel_main_new");
            intent.putExtras(data.getExtras());
            sendBroadcast(intent);
        }
    }
    @Override
    protected void findViewById() {
        listHomework = (CustomListView) findViewById(R.id.listhomework);
        no_data = (ImageView) findViewById(R.id.no_data);
    }

    @Override
    protected void initView() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        topBarBuilder.setTitle("班级作业").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only these user types get the toggle; for everyone else flag stays true and the
        // own-homework list is never built.
        if (type == 3 || type == 2 || openType == 2) {
            topBarBuilder.setRightText("只看我的", 14);
            topBarBuilder.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button text itself holds the current mode, so both strings must stay in
                    // sync with the setRightText calls.
                    if(topBarBuilder.getRightButton().getText().equals("只看我的")){
                        flag = false;
                        topBarBuilder.setRightText("查看全部",14);
                        // Stops audio in the adapter being left, so a clip does not keep playing
                        // behind the other list.
                        homeworkAdapter.getPlayStatue(new HomeworkAdapter.getMediaPlayStatue() {
                            @Override
                            public void getMediaplay(MediaPlayer mediaPlayer) {
                                if(mediaPlayer.isPlaying()){
                                    mediaPlayer.stop();
                                }
                            }
                        });
                        // First switch: the adapter is created lazily and attached before the
                        // fetch, because the fetch callback notifies mhomeworkAdapter.
                        if (isfirst) {
                            isfirst = false;
                            mhomeworkAdapter = new HomeworkAdapter(ClassHomeworkActivity.this, Mhomeworks,map);
                            listHomework.setAdapter(mhomeworkAdapter);
                            getHomeWork(flag);
                        } else {
                            // Later switches reuse the cached items and fetch again only when the
                            // own list is empty.
                            if (Mhomeworks.size() != 0) {
                                no_data.setVisibility(View.GONE);
                                listHomework.setVisibility(View.VISIBLE);
                                listHomework.setAdapter(mhomeworkAdapter);
                            } else {
                                listHomework.setAdapter(mhomeworkAdapter);
                                getHomeWork(flag);
                            }
                        }
                    }else if(topBarBuilder.getRightButton().getText().equals("查看全部")){
                        // Safe to use here: the button can only read "查看全部" after the branch above
                        // has run, and that branch creates mhomeworkAdapter.
                        mhomeworkAdapter.getPlayStatue(new HomeworkAdapter.getMediaPlayStatue() {
                            @Override
                            public void getMediaplay(MediaPlayer mediaPlayer) {
                                if(mediaPlayer.isPlaying()){
                                    mediaPlayer.stop();
                                }
                            }
                        });flag = true;
                        topBarBuilder.setRightText("只看我的", 14);
                        // Same caching rule as the other mode: an empty all-homework list triggers
                        // a fresh fetch, otherwise the stored items are shown.
                        if(homeworks.size() != 0){
                            no_data.setVisibility(View.GONE);
                            listHomework.setVisibility(View.VISIBLE);
                            listHomework.setAdapter(homeworkAdapter);
                        }else{
                            listHomework.setAdapter(homeworkAdapter);
                            getHomeWork(flag);
                        }
                    }

                }
            });
        }
        // Builds map, one code per classId, from every class of the user except the ones the
        // CommonTools owner check matches.
        ArrayList<Clazz> clazzs=ClazzListManager.getInstance(getApplicationContext()).getAllClazz(uid);
        for (Clazz clazz : clazzs) {
            if(!CommonTools.isClassOwnerOrSchoolOwner(clazz.owner)){
                // A null entry means this is the first class record with this classId; otherwise
                // the new record is merged into the code stored before.
                Integer integer = map.get(clazz.classId);
                if(integer == null){
                    // First record: no subjectId and no studentId gives 1 when role is "open" and
                    // 0 otherwise; studentId alone gives 1; subjectId alone gives 2; both give 1.
                    if (CommonTools.isEmpty(clazz.subjectId)) {
                        if (CommonTools.isEmpty(clazz.studentId)) {
                            if("open".equals(clazz.role)){
                                map.put(clazz.classId,1);
                            }else{
                                map.put(clazz.classId,0);
                            }
                        } else {
                            map.put(clazz.classId,1);
                        }
                    } else {
                        if (CommonTools.isEmpty(clazz.studentId)) {
                            map.put(clazz.classId,2);
                        } else {
                            map.put(clazz.classId,1);
                        }
                    }
                }else{
                    // Merging a later record: a subjectId without studentId turns 0 into 2 and 1
                    // into 3; a studentId turns 0 into 1 and 2 into 3. Example: a first record
                    // with only subjectId stores 2, and a second with only studentId raises it to
                    // 3. Any other combination leaves the code as it is.
                    if(!CommonTools.isEmpty(clazz.subjectId)){
                        if (CommonTools.isEmpty(clazz.studentId)) {
                            if(integer == 0){
                                map.put(clazz.classId,2);
                            }else if(integer == 1){
                                map.put(clazz.classId,3);
                            }
                        }else{
                            if(integer == 0){
                                map.put(clazz.classId,1);
                            }else if(integer == 2){
                                map.put(clazz.classId,3);
                            }
                        }
                    }else{
                        if (!CommonTools.isEmpty(clazz.studentId)) {
                            if(integer == 0){
                                map.put(clazz.classId,1);
                            }else if(integer == 2){
                                map.put(clazz.classId,3);
                            }
                        }
                    }
                }
            }
        }

        // Built after map is complete, because the adapter gets the same map object.
        homeworkAdapter = new HomeworkAdapter(this, homeworks,map);
        listHomework.setAdapter(homeworkAdapter);
        // When an item expands or collapses, the list scrolls so that item is on screen, shifted
        // past CustomListView's header views.
        homeworkAdapter.setOnExpandableChangeListener(new HomeworkAdapter.OnExpandableChangeListener() {
            @Override
            public void onChange(int position) {
                listHomework.setSelection(position+listHomework.getHeaderViewsCount());
            }
        });

        // Registered only on homeworkAdapter, so position always indexes homeworks.
        homeworkAdapter.setOnLongClickListener(new HomeworkAdapter.OnItemLongClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomeworkInfo homeworkInfo =  homeworks.get(position);
                // Items marked "-1" by the DELETEHOMEWORK broadcast, and items with empty hwInfo
                // text, open no copy dialog.
                if(!homeworkInfo.type.equals("-1")){
                    if(!CommonTools.isEmpty(homeworkInfo.hwInfo)){
                        copycontent = homeworkInfo.hwInfo;
                        showDialog();
                    }
                }
            }
        });

    }

    /**
     * Applies changes made on other screens to whichever list is currently shown, chosen by
     * flag; the other list is not updated here.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast matches use equals on hwUid, studentName and ClassId, so these fields must
            // be non-null in both the list items and the extra.
            if(intent.getAction().equals("COMPLETEDORNOT")){
                HomeworkInfo homeworkInfo = (HomeworkInfo) intent.getSerializableExtra("homework");
                if(flag){
                    if(homeworks.size() != 0){
                        for (int i = 0; i < homeworks.size(); i++) {
                            // Every entry with this hwUid gets the new counts, since one homework
                            // can appear more than once in a list.
                            if(homeworks.get(i).hwUid.equals(homeworkInfo.hwUid)){
                                HomeworkInfo temp = homeworks.get(i);
                                // finishType is copied only to the entry whose studentName also
                                // matches; the other entries get only the counts.
                                if(homeworks.get(i).studentName.equals(homeworkInfo.studentName)){
                                    temp.Completed = homeworkInfo.Completed;
                                    temp.Nocompleted = homeworkInfo.Nocompleted;
                                    temp.finishType = homeworkInfo.finishType;
                                }else{
                                    temp.Completed = homeworkInfo.Completed;
                                    temp.Nocompleted = homeworkInfo.Nocompleted;
                                }
                            }
                        }
                    }
                }else{
                    if(Mhomeworks.size() != 0){
                        for (int i = 0; i < Mhomeworks.size(); i++) {
                            if(Mhomeworks.get(i).hwUid.equals(homeworkInfo.hwUid)){
                                HomeworkInfo temp = Mhomeworks.get(i);
                                if(Mhomeworks.get(i).studentName.equals(homeworkInfo.studentName)){
                                    temp.Completed = homeworkInfo.Completed;
                                    temp.Nocompleted = homeworkInfo.Nocompleted;
                                    temp.finishType = homeworkInfo.finishType;
                                }else{
                                    temp.Completed = homeworkInfo.Completed;
                                    temp.Nocompleted = homeworkInfo.Nocompleted;
                                }
                            }
                        }
                    }
                }
            }else if(intent.getAction().equals("DELETEHOMEWORK")){
                // Deleted homework is marked with type "-1" rather than removed, so list positions
                // held by the adapter and other screens stay valid.
                HomeworkInfo homeworkInfo = (HomeworkInfo) intent.getSerializableExtra("homework");
                if(flag){
                    if(homeworks.size() != 0){
                        for (int i = 0; i < homeworks.size(); i++) {
                            if(homeworks.get(i).hwUid.equals(homeworkInfo.hwUid) && homeworks.get(i).ClassId.equals(homeworkInfo.ClassId)){
                                homeworks.get(i).type = "-1";
                            }
                        }
                    }
                }else{
                    if(Mhomeworks.size() != 0){
                        for (int i = 0; i < Mhomeworks.size(); i++) {
                            if(Mhomeworks.get(i).hwUid.equals(homeworkInfo.hwUid) && Mhomeworks.get(i).ClassId.equals(homeworkInfo.ClassId)){
                                Mhomeworks.get(i).type = "-1";
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * First-page fetch for the given mode. It shows a loading dialog and, on success, replaces
     * that mode's list. Every exit path clears the refresh state and the dialog.
     */
    public void getHomeWork(final boolean flag) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The dialog is closed in onSuccess, onError, the JSONException handler and the
            // offline branch.
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            String url = null;
            if (flag) {
                url = Global.UrlApi + "api/v2/classes/searchhomeworks2";
            } else {
                url = Global.UrlApi + "api/v2/classes/searchhomeworksOnlyme";
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "0");
                obj.put("limit", "10");
                // header is shared by all three fetches, so it is cleared and filled again each
                // time; token and uid are read at the moment of the call.
                if(!header.isEmpty()){
                    header.clear();
                }
                header.put("Source","102");
                header.put("AccessToken",token);
                header.put("Uid",uid);
                // type "0" with limit "10" asks for the first page; getLoadHomeWork sends type "2"
                // with a createTime cursor for older pages.
                NetConnectTools.getInstance().postData(url, header, null,obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String json) {
                        showLog("班级作业数据为：" + json);
                        ArrayList<HomeworkInfo> arrayListTask = JsonUtil.parseClazzsList(json);
                        // A null or empty parse result shows the no-data image and hides the list,
                        // whatever the list held before.
                        if (arrayListTask != null && arrayListTask.size() > 0) {
                            no_data.setVisibility(View.GONE);
                            listHomework.setVisibility(View.VISIBLE);
                            // Fewer than 10 items means the last page: 7 items set the mode's flag
                            // to false, 10 items set it to true.
                            if (arrayListTask.size() < 10) {
                                if(flag){
                                    canLoad = false;
                                }else{
                                    mcanLoad = false;
                                }
                            } else {
                                if(flag){
                                    canLoad = true;
                                }else{
                                    mcanLoad = true;
                                }
                            }
                            // The first item is taken as the newest and the last as the oldest;
                            // farCreateTime becomes the cursor for the next older page.
                            nearCreateTime = arrayListTask.get(0).hwAddTime;
                            farCreateTime = arrayListTask.get(arrayListTask.size() - 1).hwAddTime;
                            // Only the list of the requested mode is replaced, and only its
                            // adapter is notified, so the other mode's cache is untouched.
                            if(flag){
                                if (homeworks.size() != 0) {
                                    homeworks.clear();
                                }
                                homeworks.addAll(arrayListTask);
                                homeworkAdapter.notifyDataSetChanged();
                            }else{
                                if (Mhomeworks.size() != 0) {
                                    Mhomeworks.clear();
                                }
                                Mhomeworks.addAll(arrayListTask);
                                mhomeworkAdapter.notifyDataSetChanged();
                            }
                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            listHomework.setVisibility(View.GONE);
                            DialogManager.getInstance().cancelDialog();
                        }
                        listHomework.onRefreshComplete();
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        CommonTools.showToast(ClassHomeworkActivity.this, R.string.fail_to_request);
                        listHomework.onRefreshComplete();
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                listHomework.onRefreshComplete();
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            // Without a network no request is made; only the refresh state and the dialog are
            // cleared.
            DialogManager.getInstance().cancelDialog();
            listHomework.onRefreshComplete();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Connects pull-to-refresh and bottom paging to the current value of flag at the time each
     * callback runs.
     */
    private void setListener() {
        listHomework.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // A refresh is accepted only when the list is scrolled to the top; otherwise the
                // gesture is ended at once.
                if (listHomework.getfirstVisibleIndex() == 0) {
                    getFreshHomeWork(flag);
                } else {
                    listHomework.onRefreshComplete();
                }
            }
        });
        // One footer view is inflated and reused; it is added before paging and removed in every
        // getLoadHomeWork outcome.
        footer = View.inflate(this, R.layout.footer, null);
        listHomework.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is added when either mode's more-pages flag is set.
                // Global.homeworkFlag stays 1 until the load ends.
                if(canLoad || mcanLoad){
                    listHomework.addFooterView(footer);
                    Global.homeworkFlag = 1;
                }else{
                    listHomework.onFootLoadingComplete();
                }
            }
        });
        listHomework.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                // The same check gates the page request itself, which then runs for the current
                // mode.
                if(canLoad || mcanLoad){
                    getLoadHomeWork(flag);
                }else{
                    listHomework.onFootLoadingComplete();
                }
            }
        });
    }

    /**
     * Bottom-sheet dialog with copy and cancel buttons. It is built on the first call and reused
     * later.
     */
    private void showDialog() {
        if (dialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popmenucopy, null);
            Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // copycontent is read at click time, so the reused dialog copies the text of
                    // the latest long press.
                    copy(copycontent, ClassHomeworkActivity.this);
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
            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Width and gravity are set after show on every call: the sheet spans the full screen
        // width at the bottom.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    /**
     * Puts s on the clipboard and shows a confirmation toast. Any exception is swallowed, so a
     * failure shows no toast.
     */
    private void copy(String s, Context c) {
        // HONEYCOMB (API 11) added ClipData, so newer systems use android.content.ClipboardManager
        // and older ones the android.text version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) c
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is used as the clip label and as its content.
                ClipData clip = ClipData.newPlainText(s, s);
                clipboard.setPrimaryClip(clip);
                CommonTools.showToast(c, "已复制到剪切板");

            } catch (Exception e) {

            }
        } else {
            try {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) c
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(s);
                CommonTools.showToast(c, "已复制到剪切板");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Pull-to-refresh version of getHomeWork: same request and the same replacement of the mode's
     * list, but no loading dialog is opened.
     */
    public void getFreshHomeWork(boolean flag) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = null;
            if (flag) {
                url = Global.UrlApi + "api/v2/classes/searchhomeworks2";
            } else {
                url = Global.UrlApi + "api/v2/classes/searchhomeworksOnlyme";
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "0");
                obj.put("limit", "10");
                if(!header.isEmpty()){
                    header.clear();
                }
                header.put("Source","102");
                header.put("AccessToken",token);
                header.put("Uid",uid);
                NetConnectTools.getInstance().postData(url, header, null,obj.toString(),new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String json) {
                        showLog("刷新作业数据为：" + json);
                        ArrayList<HomeworkInfo> arrayListTask = JsonUtil.parseClazzsList(json);
                        // As in getHomeWork, an empty result shows the no-data image; cancelDialog
                        // here only closes a dialog that may still be open.
                        if (arrayListTask != null && arrayListTask.size() > 0) {
                            no_data.setVisibility(View.GONE);
                            listHomework.setVisibility(View.VISIBLE);
                            if (arrayListTask.size() < 10) {
                                if(flag){
                                    canLoad = false;
                                }else{
                                    mcanLoad = false;
                                }
                            } else {
                                if(flag){
                                    canLoad = true;
                                }else{
                                    mcanLoad = true;
                                }
                            }
                            // A refresh resets the shared cursor to this page's oldest item, so
                            // paging starts again after the refreshed items.
                            nearCreateTime = arrayListTask.get(0).hwAddTime;
                            farCreateTime = arrayListTask.get(arrayListTask.size() - 1).hwAddTime;
                            if(flag){
                                if (homeworks.size() != 0) {
                                    homeworks.clear();
                                }
                                homeworks.addAll(arrayListTask);
                                homeworkAdapter.notifyDataSetChanged();
                            }else{
                                if (Mhomeworks.size() != 0) {
                                    Mhomeworks.clear();
                                }
                                Mhomeworks.addAll(arrayListTask);
                                mhomeworkAdapter.notifyDataSetChanged();
                            }
                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            listHomework.setVisibility(View.GONE);
                            DialogManager.getInstance().cancelDialog();
                        }
                        // Only the refresh state is ended here; no loading dialog was opened by
                        // this method.
                        listHomework.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        CommonTools.showToast(ClassHomeworkActivity.this, R.string.fail_to_request);
                        listHomework.onRefreshComplete();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                listHomework.onRefreshComplete();
                e.printStackTrace();
            }
        } else {
            listHomework.onRefreshComplete();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Fetches the page older than the last loaded item for the given mode and appends it. Each
     * outcome removes the footer added by addFoot.
     */
    public void getLoadHomeWork(final boolean flag) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = null;
            if (flag) {
                url = Global.UrlApi + "api/v2/classes/searchhomeworks2";
            } else {
                url = Global.UrlApi + "api/v2/classes/searchhomeworksOnlyme";
            }
            JSONObject obj = new JSONObject();
            try {
                // type "2" together with createTime asks for items older than the cursor, still at
                // most 10.
                obj.put("type", "2");
                obj.put("limit", "10");
                // farCreateTime is shared by both modes, so the cursor is taken from the last
                // item of the requested mode's list whenever that list has items.
                ArrayList<HomeworkInfo> loaded = flag ? homeworks : Mhomeworks;
                obj.put("createTime", loaded.isEmpty() ? farCreateTime : loaded.get(loaded.size() - 1).hwAddTime);
                if(!header.isEmpty()){
                    header.clear();
                }
                header.put("Source","102");
                header.put("AccessToken",token);
                header.put("Uid",uid);
                NetConnectTools.getInstance().postData(url, header, null,obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String json) {
                        showLog(json);
                        ArrayList<HomeworkInfo> arrayListTask = JsonUtil.parseClazzsList(json);
                        // Same rule as the first page: a full page of 10 keeps paging on, fewer
                        // items stop it.
                        if (arrayListTask != null && arrayListTask.size() > 0) {
                            if (arrayListTask.size() < 10) {
                                if (flag) {
                                    canLoad = false;
                                } else {
                                    mcanLoad = false;
                                }
                            } else {
                                if (flag) {
                                    canLoad = true;
                                } else {
                                    mcanLoad = true;
                                }
                            }
                            if(flag){
                                homeworks.addAll(arrayListTask);
                                homeworkAdapter.notifyDataSetChanged();
                            }else{
                                Mhomeworks.addAll(arrayListTask);
                                mhomeworkAdapter.notifyDataSetChanged();
                            }
                            // The cursor moves to the oldest item just appended.
                            farCreateTime = arrayListTask.get(arrayListTask.size() - 1).hwAddTime;
                        } else {
                            DialogManager.getInstance().cancelDialog();
                            if(flag){
                                canLoad=false;
                            }else{
                                mcanLoad=false;
                            }

                        }
                        // The no-data image is shown only when the mode's list is still empty
                        // after the append; a non-empty list keeps its current state.
                        if(flag){
                            if (homeworks.size() == 0)
                                no_data.setVisibility(View.VISIBLE);
                        }else{
                            if(Mhomeworks.size() == 0)
                                no_data.setVisibility(View.VISIBLE);
                        }
                        listHomework.onFootLoadingComplete();
                        // Removing the footer and resetting homeworkFlag end the paging cycle
                        // started in addFoot.
                        listHomework.removeFooterView(footer);
                        Global.homeworkFlag = 0;
                    }

                    // The footer is removed here, but canLoad and mcanLoad keep their values, so
                    // scrolling to the bottom can retry.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(ClassHomeworkActivity.this, R.string.fail_to_request);
                        listHomework.onFootLoadingComplete();
                        listHomework.removeFooterView(footer);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                listHomework.onFootLoadingComplete();
                listHomework.removeFooterView(footer);
                Global.homeworkFlag = 0;
                e.printStackTrace();
            }
        } else {
            listHomework.onFootLoadingComplete();
            listHomework.removeFooterView(footer);
            CommonTools.showToast(this, R.string.useless_network);
            Global.homeworkFlag = 0;
        }
    }

    /**
     * Asks the VM for garbage collection when the system reports memory pressure; the exception
     * guard only wraps the call.
     */
    @Override
    public void onTrimMemory(int level) {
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
     * isForeground and the MobclickAgent page tracking cover exactly the span between onResume and
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // Both adapters are null-checked because mhomeworkAdapter exists only after the first
        // switch to the own-homework mode.
        if(homeworkAdapter != null){
            homeworkAdapter.MediaPause();
        }
        if(mhomeworkAdapter != null){
            mhomeworkAdapter.MediaPause();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
        try {
            System.gc();
        } catch (Exception e) {

        }
    }

    /**
     * Stops any audio still playing in either adapter, then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(homeworkAdapter != null){
            homeworkAdapter.getPlayStatue(new HomeworkAdapter.getMediaPlayStatue() {
                @Override
                public void getMediaplay(MediaPlayer mediaPlayer) {
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                    }
                }
            });
        }
        if(mhomeworkAdapter != null){
            mhomeworkAdapter.getPlayStatue(new HomeworkAdapter.getMediaPlayStatue() {
                @Override
                public void getMediaplay(MediaPlayer mediaPlayer) {
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                    }
                }
            });
        }
        finish();
    }

    /**
     * Request code 30 brings new completion counts for one item. Request code 60 reports that the
     * item at position was finished. Both patch the list of the current mode and copy the counts
     * to the other list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check, so a screen that returns code 30 or 60 must attach an
        // intent.
        if (requestCode == 30 && resultCode == 30) {
            int position = data.getIntExtra("position", -1);
            int finishNum = data.getIntExtra("finishNum", -1);
            int unFinishNum = data.getIntExtra("unFinishNum", -1);
            // -1 is the default for each missing extra, so all three values must be present for
            // any change. Example: finishNum 5 and unFinishNum 3 store "5" and "3".
            if (position != -1 && finishNum != -1 && unFinishNum != -1) {
                if(flag){
                    if(homeworks != null && homeworks.size() > position){
                        HomeworkInfo homeworkInfo = homeworks.get(position);
                        homeworkInfo.Completed = String.valueOf(finishNum);
                        homeworkInfo.Nocompleted = String.valueOf(unFinishNum);
                        // This local int shadows the boolean field inside this block. It holds the
                        // getAllChild result for the item's class and is compared as a number.
                        int flag = ClazzListManager.getInstance(ClassHomeworkActivity.this).getAllChild(uid, homeworkInfo.ClassId);
                        // With a result of 2 or more, the counts go to every entry of the same
                        // list that has this hwUid, not only to the entry at position.
                        if(flag>2 || flag==2){
                            for (int i = 0; i < homeworks.size(); i++) {
                                if (homeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                    HomeworkInfo temp = homeworks.get(i);
                                    temp.Completed = String.valueOf(finishNum);
                                    temp.Nocompleted = String.valueOf(unFinishNum);
                                }
                            }
                        }
                        // Entries of the other mode's list with this hwUid get the same counts;
                        // only the current adapter is notified.
                        if (Mhomeworks.size() != 0) {
                            for (int j = 0; j < Mhomeworks.size(); j++) {
                                if (homeworkInfo.hwUid.equals(Mhomeworks.get(j).hwUid)) {
                                    Mhomeworks.get(j).Completed = homeworkInfo.Completed;
                                    Mhomeworks.get(j).Nocompleted = homeworkInfo.Nocompleted;
                                }
                            }
                        }
                        homeworkAdapter.notifyDataSetChanged();
                    }
                }else{
                    // The same update for the own-homework list, with homeworks as the other list.
                    if(Mhomeworks != null && Mhomeworks.size() > position){
                        HomeworkInfo homeworkInfo = Mhomeworks.get(position);
                        homeworkInfo.Completed = String.valueOf(finishNum);
                        homeworkInfo.Nocompleted = String.valueOf(unFinishNum);
                        // The local int again shadows the field here and holds the getAllChild
                        // result.
                        int flag = ClazzListManager.getInstance(ClassHomeworkActivity.this).getAllChild(uid, homeworkInfo.ClassId);
                        if(flag>2 || flag==2){
                            for (int i = 0; i < Mhomeworks.size(); i++) {
                                if (Mhomeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                    HomeworkInfo temp = Mhomeworks.get(i);
                                    temp.Completed = String.valueOf(finishNum);
                                    temp.Nocompleted = String.valueOf(unFinishNum);
                                }
                            }
                        }
                        // The counts are copied into the all-homework list so that it matches
                        // after the next switch.
                        if (homeworks.size() != 0) {
                            for (int j = 0; j < homeworks.size(); j++) {
                                if (homeworkInfo.hwUid.equals(homeworks.get(j).hwUid)) {
                                    homeworks.get(j).Completed = homeworkInfo.Completed;
                                    homeworks.get(j).Nocompleted = homeworkInfo.Nocompleted;
                                }
                            }
                        }
                        mhomeworkAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 60 && resultCode == 60) {
            Bundle bundle = data.getExtras();
            int position = bundle.getInt("position", -1);
            String hwId = bundle.getString("hwId", "nono");
            if (position != -1) {
                if(flag){
                    if(homeworks != null && homeworks.size() > position){
                        if (homeworks.get(position).hwUid.equals(hwId)) {
                            if(homeworks != null && homeworks.size() > position){
                                HomeworkInfo homeworkInfo = homeworks.get(position);
                                homeworkInfo.finishType = 1;
                                // The literal string "null" marks missing counts: finishType is
                                // still set and the adapter notified, but the counts stay the
                                // same.
                                if (!homeworkInfo.Completed.equals("null") && !homeworkInfo.Nocompleted.equals("null")) {
                                    // Other values must be numeric strings, or Integer.valueOf
                                    // throws NumberFormatException.
                                    int finishNum = Integer.valueOf(homeworkInfo.Completed);
                                    int unFinishNum = Integer.valueOf(homeworkInfo.Nocompleted);
                                    // One more finished and one fewer unfinished: "4" and "6"
                                    // become "5" and "5".
                                    finishNum++;
                                    unFinishNum--;
                                    homeworkInfo.Completed = String.valueOf(finishNum);
                                    homeworkInfo.Nocompleted = String.valueOf(unFinishNum);
                                    int flag = ClazzListManager.getInstance(ClassHomeworkActivity.this).getAllChild(uid, homeworkInfo.ClassId);
                                    if(flag>2 || flag==2){
                                        for (int i = 0; i < homeworks.size(); i++) {
                                            if (homeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                                HomeworkInfo temp = homeworks.get(i);
                                                temp.Completed = homeworkInfo.Completed;
                                                temp.Nocompleted = homeworkInfo.Nocompleted;
                                            }
                                        }
                                    }
                                    if (Mhomeworks.size() != 0) {
                                        for (int j = 0; j < Mhomeworks.size(); j++) {
                                            if (homeworkInfo.hwUid.equals(Mhomeworks.get(j).hwUid)) {
                                                Mhomeworks.get(j).Completed = homeworkInfo.Completed;
                                                Mhomeworks.get(j).Nocompleted = homeworkInfo.Nocompleted;
                                            }
                                        }
                                    }
                                }
                                // Runs whether or not the counts changed, so the new finishType is
                                // shown.
                                homeworkAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }else{
                    // The same steps for the own-homework list, with matching entries in homeworks
                    // updated as well.
                    if(Mhomeworks != null && Mhomeworks.size() > position){
                        if (Mhomeworks.get(position).hwUid.equals(hwId)) {
                            if(Mhomeworks != null && Mhomeworks.size() > position){
                                HomeworkInfo homeworkInfo = Mhomeworks.get(position);
                                homeworkInfo.finishType = 1;
                                // The same "null" rule applies here.
                                if (!homeworkInfo.Completed.equals("null") && !homeworkInfo.Nocompleted.equals("null")) {
                                    int finishNum = Integer.valueOf(homeworkInfo.Completed);
                                    int unFinishNum = Integer.valueOf(homeworkInfo.Nocompleted);
                                    finishNum++;
                                    unFinishNum--;
                                    homeworkInfo.Completed = String.valueOf(finishNum);
                                    homeworkInfo.Nocompleted = String.valueOf(unFinishNum);
                                    int flag = ClazzListManager.getInstance(ClassHomeworkActivity.this).getAllChild(uid, homeworkInfo.ClassId);
                                    if(flag>2 || flag==2){
                                        for (int i = 0; i < Mhomeworks.size(); i++) {
                                            if (Mhomeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                                HomeworkInfo temp = Mhomeworks.get(i);
                                                temp.Completed = homeworkInfo.Completed;
                                                temp.Nocompleted = homeworkInfo.Nocompleted;
                                            }
                                        }
                                    }
                                    // The new counts are copied into the all-homework list, which
                                    // is not notified here.
                                    if (homeworks.size() != 0) {
                                        for (int j = 0; j < homeworks.size(); j++) {
                                            if (homeworkInfo.hwUid.equals(homeworks.get(j).hwUid)) {
                                                homeworks.get(j).Completed = homeworkInfo.Completed;
                                                homeworks.get(j).Nocompleted = homeworkInfo.Nocompleted;
                                            }
                                        }
                                    }
                                }
                                mhomeworkAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }
}
