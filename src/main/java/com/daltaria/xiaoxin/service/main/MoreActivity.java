/*
 * Shows a screen of service entries: a draggable grid built from two item lists read through
 * ServiceItemManager, plus a list of watch entries fetched from the server. onCreate wires the
 * views, builds both adapters and registers a receiver, then starts the network request. Taps on
 * the grid go to onItemClick, which matches the item's display name, checks the user type and
 * owner flags from UserPreference, and either opens a screen or shows a toast. Badges are kept in
 * step through the isHasNew cache column, a comma-separated flag string in preferences, and
 * broadcasts. Leaving the screen saves the lists back to the cache.
 */
package com.daltaria.xiaoxin.service.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.config.PushConfig;
import com.daltaria.xiaoxin.cricle.CircleMainActivity;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.ServiceItemManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.model.Watch;
import com.daltaria.xiaoxin.service.adapter.DragAdapterTow;
import com.daltaria.xiaoxin.service.adapter.ListWatchAdapter;
import com.daltaria.xiaoxin.service.heavencourse.AllCourseActivity;
import com.daltaria.xiaoxin.service.newopenpay.ConsumptionDetailActivity;
import com.daltaria.xiaoxin.service.online.BabyOnlineWatchActivity;
import com.daltaria.xiaoxin.service.paymentdetails.PayBillNofityActivity;
import com.daltaria.xiaoxin.service.reportsafety.ClassSafetyActivity;
import com.daltaria.xiaoxin.service.reportsafety.NewReportSafetyActivity;
import com.daltaria.xiaoxin.service.serviceschool.AttendanceActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassHomeworkActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassInfoActivity;
import com.daltaria.xiaoxin.service.serviceschool.ESchoolActivity;
import com.daltaria.xiaoxin.service.serviceschool.SchoolNewsActivity;
import com.daltaria.xiaoxin.service.serviceschool.ScoreReportActivity;
import com.daltaria.xiaoxin.service.topedu.TopEduActivity;
import com.daltaria.xiaoxin.util.ACache;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.DragGrid;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DragAdapterTow userAdapter;
    private DragGrid dragGrid;
    private View topbar;
    /**
     * Passed to DragAdapterTow as its first list; saveChannel writes it back together with
     * otherAppList, so any change the adapter makes to it is what gets stored on exit.
     */
    private ArrayList<ServiceItem> appsList = new ArrayList<ServiceItem>();
    /**
     * Only this list can be tapped, gets badges from the receiver and drives the edit-mode checks.
     * onItemClick indexes it with the grid position, so positions below its size map to items in
     * it.
     */
    private ArrayList<ServiceItem> otherAppList = new ArrayList<ServiceItem>();
    private ListWatchAdapter adapter;
    /**
     * The same list object is handed to ListWatchAdapter, so getWatchList changes its contents in
     * place and never replaces it.
     */
    private ArrayList<Watch> watchList = new ArrayList<Watch>();
    private ListView watch;
    private final String mPageName = "MoreActivity";//友盟统计页面名字
    /**
     * Set to 1 in onItemClick when any item in otherAppList has selected set, and then used to
     * ignore the tap.
     */
    public int falg_one = 0;
    private boolean flag = false;
    /**
     * Size of otherAppList when the screen loaded. doSomethingBeforeFinish compares it with the
     * current size to decide whether to save.
     */
    private int totalCount = 0;  //原始的条目数
    /**
     * Sum of isHasNew over otherAppList at load time, taken by getMsgCount.
     */
    private int firstMsgCount = 0;  //最原始的消息数
    private RelativeLayout no_function_layout;
    private LinearLayout serviceitem_ll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tow);
        // The order matters: initView uses the views found here, and getWatchList calls
        // notifyDataSetChanged on the adapter that initView creates.
        findViewById();
        initView();
        getWatchList();
    }

    @Override
    protected void findViewById() {
        // The top bar's left button runs the same save-and-finish path as the hardware back key.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(getString(R.string.more))
                .setLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doSomethingBeforeFinish();
                    }
                }
        ).build();
        dragGrid = (DragGrid) findViewById(R.id.userGridView_tow);
        dragGrid.setIgnorePosition(new int[0]);
        dragGrid.setIsServiceFragment(false);
        watch = (ListView) findViewById(R.id.watch);
        no_function_layout = (RelativeLayout) findViewById(R.id.no_function_layout);
        serviceitem_ll = (LinearLayout) findViewById(R.id.serviceitem_ll);
    }

    @Override
    protected void initView() {
        // The user is looked up with uid passed twice plus "1". The result picks which items go
        // into each of the two lists below.
        User user = UserInfoManager.getInstance(EXXApplication.getInstance())
                .getSingleUser(uid, uid, "1");
        appsList = ServiceItemManager.getInstance(MoreActivity.this)
                .getUserChannel(user);
        otherAppList = ServiceItemManager.getInstance(MoreActivity.this)
                .getOtherChannel(user);
        // These two values are taken before the adapter can change the list, so they describe the
        // list as it was first loaded.
        firstMsgCount = getMsgCount(otherAppList);
        totalCount = otherAppList.size();
        // With nothing in the other list, the whole service section is hidden at once. The
        // all-delete listener below hides it later if the user removes every item.
        if (otherAppList.isEmpty()){
            serviceitem_ll.setVisibility(View.GONE);
        }
        // The adapter gets both lists by reference, so badge changes and drag edits it makes show
        // up in the fields read by onItemClick and saveChannel.
        userAdapter = new DragAdapterTow(MoreActivity.this, appsList,
                otherAppList);
        userAdapter.setOnAllDeleteListener(new DragAdapterTow.onAllDeleteListener() {
            @Override
            public void onAllDelete() {
                serviceitem_ll.setVisibility(View.GONE);
            }
        });
        dragGrid.setAdapter(userAdapter);
        dragGrid.setOnItemClickListener(this);
        // canOpen is not declared in this class. Its value at this point is what the watch adapter
        // starts with, and onResume later sets the adapter's copy to true.
        adapter = new ListWatchAdapter(MoreActivity.this, watchList, 0, canOpen);
        watch.setAdapter(adapter);
        dragGrid.setOnItemClickListener(this);
        // A tap on a watch entry while a grid item is selected leaves edit mode instead. It
        // consumes canOpen, clears the first selected item it finds, and redraws the grid only if
        // something was cleared.
        adapter.setOnItemClickListener(new ListWatchAdapter.OnItemClickListener() {
            @Override
            public void onClick() {
                if (canOpen) {
                    canOpen = false;
                    int flag = 0;
                    // Stops at the first selected item. For example, if items 1 and 3 are both
                    // selected, only item 1 is cleared.
                    for (int i = 0; i < otherAppList.size(); i++) {
                        if (otherAppList.get(i).selected) {
                            otherAppList.get(i).selected = false;
                            flag = 1;
                            break;
                        }
                    }
                    if (flag == 1) {
                        userAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        // The receiver is created by its field initializer, which runs before onCreate, so it is
        // registered here. onDestroy makes the matching unregisterReceiver call.
        if (broadcastReceiver != null) {
            registerReceiver(broadcastReceiver, new IntentFilter("com.juzi.exiaoxin.shownewinfo"));
        }
    }

    /**
     * Builds a new flag string in which each index i that CommonTools.containInt reports as
     * present in functionId becomes "0", and every other slot keeps its stored value. It then
     * stores the string and broadcasts that the flags changed.
     */
    private void updateNewFuctionNum(int... functionId) {
        // The stored value is a comma-separated list of per-function flags indexed by position. An
        // index past the end of the list has no slot, so it is never added.
        String[] fid = UserPreference.getInstance(getApplicationContext()).getFunctionId().split(",");
        StringBuffer stringBuffer = new StringBuffer();
        // Example: stored "1,1,0,1" and functionId (1, 2) give "1,0,0,1,". The trailing comma is
        // harmless because String.split drops trailing empty strings on the next read.
        for (int i = 0; i < fid.length; i++) {
            if (CommonTools.containInt(functionId, i)) {
                stringBuffer.append("0,");
            } else {
                stringBuffer.append(fid[i] + ",");
            }
        }
        UserPreference.getInstance(getApplicationContext()).storeFunctionId(stringBuffer.toString());
        // Sent after the store, so any receiver that reads the preference sees the new value.
        Intent intent = new Intent("com.juzi.exiaoxin.clicknewinfo");
        sendBroadcast(intent);
    }

    /**
     * 手表列表
     */
    public void getWatchList() {
        // When there is no network nothing happens: no dialog, no toast, and watchList stays
        // empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            // The request is an HTTP POST of three form fields built from the stored uid and
            // token. The URL is the configured base plus a fixed path.
            StringBuilder builder = new StringBuilder();
            String url = builder.append(Global.UrlApi).append("api/v2/apkVersion").toString();
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            map.put("Source", "102");
            // Runs asynchronously through NetConnectTools. The loading dialog is cancelled in
            // success, error and finished, so it closes whichever path runs.
            NetConnectTools.getInstance().postData(url, map, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    ArrayList<Watch> watches = JsonUtil.getWatch(result);
                    // With an empty result, no_function_layout is hidden and the list is left
                    // unchanged. Otherwise its contents are replaced and the adapter is told to
                    // redraw.
                    if (watches.size() == 0) {
                        no_function_layout.setVisibility(View.GONE);
                    } else {
                        watchList.clear();
                        watchList.addAll(watches);
                        adapter.notifyDataSetChanged();
                    }
                    DialogManager.getInstance().cancelDialog();
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request hides the same layout as an empty result, logs the
                    // exception and shows a toast.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    no_function_layout.setVisibility(View.GONE);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }
                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        }
    }

    /**
     * Maps a function id from a push broadcast to the display name the grid items use. Any id not
     * listed returns "", and the receiver then ignores the broadcast. Ids "6" and "9" both map to
     * R.string.totalinfo.
     */
    private String getType(String id) {
        String value = "";
        if("4".equals(id)){
            value = "e学广告";
        }else if("5".equals(id)){
            value = getString(R.string.school_news);
        }else if("6".equals(id)){
            value = getString(R.string.totalinfo);
        }else if("7".equals(id)){
            value = getString(R.string.clazz_group);
        }else if("8".equals(id)){
            value = getString(R.string.class_homework);
        }else if("9".equals(id)){
            value = getString(R.string.totalinfo);
        }else if("10".equals(id)){
            value = getString(R.string.class_dynamics);
        }else if("3".equals(id)){
            value = getString(R.string.attendance);
        }else if("19".equals(id)){
            value = getString(R.string.report_safety);
        }else if("20".equals(id)){
            value = getString(R.string.payment);
        }else if("21".equals(id)){
            value = getString(R.string.circle);
        }else if("22".equals(id)){
            value = getString(R.string.heaven_course);
        }
        return value;
    }

    /**
     * When a broadcast announces new content for a function id, this puts the badge on the
     * matching item in otherAppList and saves isHasNew = 1 for it in the cache, so the badge is
     * still there after the list reloads.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                // The filter registers only this action, so this check passes for every delivered
                // intent.
                if (intent.getAction().equals("com.juzi.exiaoxin.shownewinfo")) {
                    String functionId = intent.getStringExtra("functionId");
                    if (CommonTools.isEmpty(functionId)) {
                        return;
                    }
                    // Example: functionId "8" becomes the class_homework string, which is then
                    // compared with each item's name.
                    String type = getType(functionId);
                    if (CommonTools.isEmpty(type)) {
                        return;
                    }
                    // Only otherAppList is searched, so an item that sits only in appsList gets no
                    // badge here.
                    for (ServiceItem serviceItem : otherAppList) {
                        if (serviceItem.getAppName().equals(type)) {
                            userAdapter.showNewsIcon(type);
                            // The row is matched by the item's ID and by the activity's uid, so
                            // another user's cached row is not touched.
                            ContentValues cv = new ContentValues();
                            cv.put("isHasNew", 1);
                            ServiceItemManager.getInstance(context)
                                    .updateCache(cv, "ID = ? and userId = ?",
                                            new String[]{serviceItem.getId() + "", uid});
                            // Stops at the first match, so only one item and one cache row are
                            // updated per broadcast.
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Adds up getIsHasNew over the list. For example, items with values 1, 0 and 1 give 2. An
     * empty list gives 0.
     */
    private int getMsgCount(ArrayList<ServiceItem> otherAppList) {
        int endMsgCount = 0;
        for (int i = 0; i < otherAppList.size(); i++) {
            endMsgCount += otherAppList.get(i).getIsHasNew();
        }
        return endMsgCount;
    }

    // 点击返回键的时候响应
    private void doSomethingBeforeFinish () {
        // 如果调整过服务项，退出时更新缓存
        if (totalCount != otherAppList.size() ||
                (totalCount == otherAppList.size() && totalCount != 0)) {
            // 保存调整过的数据
            saveChannel();
            // This point is reached whenever the sizes differ or both are non-zero, so the only
            // exit that skips saving is one where the list was empty at load and is still empty.
            // For example, 0 and 0 skips, while 3 and 3 saves.
            Intent intent = new Intent("com.juzi.exiaoxin.updatepanel");
            sendBroadcast(intent);
        }
        // finish runs whether or not anything was saved.
        finish();
    }

    /**
     *      物理返回键
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key always goes through the save check
        // before the activity finishes.
        doSomethingBeforeFinish();
    }

    private void saveChannel() {
        // The cached rows for this uid are written from the two in-memory lists, so their current
        // order and contents are what the next load reads.
        ServiceItemManager.getInstance(MoreActivity.this).deleteAndInsertData(appsList, otherAppList, uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        if (this.broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        AppManager.getInstance().killActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
        // Reads the cached list stored under uid + "circle". If nothing is cached, the circle
        // badge and flag slot 10 are left unchanged.
        ArrayList<String> hasRedLists = (ArrayList<String>) ACache.get(this).getAsObject(uid + "circle");
        if (hasRedLists != null) {
            // An empty list clears slot 10 and hides the circle badge. A non-empty list shows the
            // badge and sets slot 10 to "1". This runs on every resume, so the badge follows the
            // cache after returning from another screen.
            if (hasRedLists.size() == 0) {
                updateNewFuctionNum(10);
                userAdapter.hideNewsIcon(getString(R.string.circle));
            } else {
                userAdapter.showNewsIcon(getString(R.string.circle));
                updateNewFuctionNum1(10);
            }
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // The watch adapter's click gate is opened again on each resume. This is separate from the
        // activity's own canOpen.
        adapter.setCanOpen(true);
    }

    /**
     * The reverse of updateNewFuctionNum for a single slot: index functionId is set to "1" and
     * every other slot is kept. For example, stored "0,0,1" with functionId 1 becomes "0,1,1,". If
     * the index is past the end, the string is unchanged.
     */
    private void updateNewFuctionNum1(int functionId) {
        String[] fid = UserPreference.getInstance(this).getFunctionId().split(",");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < fid.length; i++) {
            if (i == functionId) {
                stringBuffer.append("1,");
            } else {
                stringBuffer.append(fid[i] + ",");
            }
        }
        // The flags are stored first and the broadcast sent after, as in updateNewFuctionNum.
        UserPreference.getInstance(this).storeFunctionId(stringBuffer.toString());
        Intent intent = new Intent("com.juzi.exiaoxin.clicknewinfo");
        sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // canOpen acts as a one-tap gate. Each branch that does not open a screen sets it back to
        // true, and a branch that starts an activity leaves it false.
        if (canOpen) {
            //防止重复点击
            canOpen = false;
        } else {
            return;
        }
        // A position at or past the end of otherAppList does not map to an item, so the tap is
        // dropped and the gate reopened.
        if (position < otherAppList.size()) {
            falg_one = 0;
            // Sets falg_one to 1 if any item in the list is selected.
            for (int i = 0; i < otherAppList.size(); i++) {
                if (otherAppList.get(i).selected == true) {
                    falg_one = 1;
                    break;
                }
            }
            ServiceItem serviceItem = otherAppList.get(position);
            // While any item is selected, or the grid reports changeOne == 1, and change is not 1,
            // a tap only reopens the gate and opens nothing.
            if (dragGrid.change != 1 && (falg_one == 1 || dragGrid.changeOne == 1)) {//如果开启编辑状态，屏蔽其他的点击事件
                canOpen = true;
            } else {//判断点击到的指定事件
                // Items are matched by display name against string resources, so a renamed
                // resource or item name makes the item do nothing. In that case canOpen stays
                // false.
                if (serviceItem.getAppName().equals(getString(R.string.school_news))) {//跳转到学校新闻界面
                    Intent intent1 = new Intent(MoreActivity.this, SchoolNewsActivity.class);
                    startActivity(intent1);
                    // Clears flag slot 0, removes the badge if the item had one, and cancels the
                    // matching system notification.
                    updateNewFuctionNum(0);
                    if (serviceItem.getIsHasNew() > 0) {
                        userAdapter.hideNewsIcon(serviceItem.getAppName());
                    }
                    // 清除通知栏中同id的通知
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(PushConfig.EXUENEWS_NOTIFICATIONID);
                } else if (serviceItem.getAppName().equals(getString(R.string.e_school))) {//跳转到学校功能界面
                    int type = UserPreference.getInstance(MoreActivity.this).getType();
                    // The screen is blocked only for type 0 users who are neither school owner nor
                    // class owner.
                    if (type == 0 && !UserPreference.getInstance(getApplicationContext()).getSchoolOwner().equals("1") && !UserPreference.getInstance(getApplicationContext()).getClassOwner().equals("1")) {
                        canOpen = true;
                        //游客没有班级权限
                        CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                    } else {
                        Intent intent1 = new Intent(MoreActivity.this, ESchoolActivity.class);
                        startActivity(intent1);
                    }
                } else if (serviceItem.getAppName().equals(getString(R.string.totalinfo))) {//跳转到班级信息界面
                    int type = UserPreference.getInstance(this).getType();
                    int openType = UserPreference.getInstance(getApplication()).getOpenType();
                    // Blocked for type 0 with openType 0. Owners get a "not open yet" toast and
                    // everyone else a visitor toast.
                    if (type == 0 && openType == 0) {
                        canOpen = true;
                        if (UserPreference.getInstance(MoreActivity.this).getSchoolOwner().equals("1") || UserPreference.getInstance(MoreActivity.this).getClassOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                        } else {
                            CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                        }
                    } else {
                        Intent intent1 = new Intent(MoreActivity.this, ClassInfoActivity.class);
                        startActivity(intent1);
                    }
                    // Flag slots 1 and 2, the badge and the notification are cleared even when
                    // access was refused above.
                    updateNewFuctionNum(1, 2);
                    if (serviceItem.getIsHasNew() > 0) {
                        userAdapter.hideNewsIcon(serviceItem.getAppName());
                    }
                    // 清除通知栏中同id的通知
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(PushConfig.NOTIFICATION_NITIFICATIONID);
                } else if (serviceItem.getAppName().equals(getString(R.string.class_homework))) {//跳转到班级作业界面
                    int type = UserPreference.getInstance(this).getType();
                    int openType = UserPreference.getInstance(this).getOpenType();
                    // Only types 1, 2 and 3 open the screen when openType is 0. Any non-zero
                    // openType opens it for every type.
                    if ((type != 1 && type != 2 && type != 3) && openType == 0) {
                        canOpen = true;
                        if (UserPreference.getInstance(MoreActivity.this).getSchoolOwner().equals("1") || UserPreference.getInstance(MoreActivity.this).getClassOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                        } else {
                            if (type == 4) {
                                CommonTools.showToast(MoreActivity.this, "您还没有开通班级权限");
                            } else {
                                CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                            }
                        }
                    } else {
                        Intent intent1 = new Intent(MoreActivity.this, ClassHomeworkActivity.class);
                        startActivity(intent1);
                    }
                    // Clears slot 3, the badge and the notification whether or not the screen
                    // opened.
                    updateNewFuctionNum(3);
                    if (serviceItem.getIsHasNew() > 0) {
                        userAdapter.hideNewsIcon(serviceItem.getAppName());
                    }
                    // 清除通知栏中同id的通知
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(PushConfig.HOMEWORK_NITIFICATIONID);
                } else if (serviceItem.getAppName().equals(getString(R.string.top_edu_left)) ||
                        serviceItem.getAppName().equals(getString(R.string.top_edu_right))) {//跳转到TopEdu界面
                    Intent intent1 = new Intent(MoreActivity.this, TopEduActivity.class);
                    startActivity(intent1);
                } else if (serviceItem.getAppName().equals(getString(R.string.score_report))) {//跳转到成绩报告界面
                    int type = UserPreference.getInstance(this).getType();
                    // Only types 1 and 3 can view score reports. For others the toast depends on
                    // owner flags and type, and the school-owner check comes first.
                    if (type == 1 || type == 3) {
                        Intent intent1 = new Intent(MoreActivity.this, ScoreReportActivity.class);
                        startActivity(intent1);
                    } else {
                        canOpen = true;
                        if (UserPreference.getInstance(MoreActivity.this).getSchoolOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                        } else if (type == 2 || type == 4 || UserPreference.getInstance(MoreActivity.this).getClassOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "您还没有孩子信息，不能查看此功能");
                        } else {
                            CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                        }
                    }
                } else if (serviceItem.getAppName().equals(getString(R.string.childLost))) {//跳转到防丢界面
                    Intent intent1 = new Intent(MoreActivity.this, AntiLostActivity.class);
                    startActivity(intent1);
                } else if (serviceItem.getAppName().equals(getString(R.string.attendance))) {//跳转到考勤界面
                    // Any non-zero type opens attendance. Afterwards slot 5, the badge and the
                    // notification are cleared either way.
                    int type = UserPreference.getInstance(this).getType();
                    if (type != 0) {
                        Intent intent1 = new Intent(MoreActivity.this, AttendanceActivity.class);
                        startActivity(intent1);
                    } else {
                        canOpen = true;
                        if (UserPreference.getInstance(MoreActivity.this).getSchoolOwner().equals("1") || UserPreference.getInstance(MoreActivity.this).getClassOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                        } else {
                            CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                        }
                    }
                    updateNewFuctionNum(5);
                    if (serviceItem.getIsHasNew() > 0) {
                        userAdapter.hideNewsIcon(serviceItem.getAppName());
                    }
                    // 清除通知栏中同id的通知
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(PushConfig.ATTENDANCE_NOTIFICATIONID);
                } else if (serviceItem.getAppName().equals(getString(R.string.class_dynamics))) {//跳转到班级动态界面
                    int type = UserPreference.getInstance(this).getType();
                    int openType = UserPreference.getInstance(this).getOpenType();
                    // Opens for any type other than 0 and 4, or for any type when openType is
                    // non-zero. For example, type 4 with openType 0 gets the "no class permission"
                    // toast unless the user is an owner.
                    if ((type != 0 && type != 4) || openType != 0) {
                        Intent intent1 = new Intent(MoreActivity.this, ClassDynamicActivity.class);
                        startActivity(intent1);
                    } else {
                        canOpen = true;
                        if (UserPreference.getInstance(MoreActivity.this).getSchoolOwner().equals("1") || UserPreference.getInstance(MoreActivity.this).getClassOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                        } else {
                            if (type == 4) {
                                CommonTools.showToast(MoreActivity.this, "您还没有开通班级权限");
                            } else {
                                CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                            }
                        }
                    }
                    updateNewFuctionNum(4);
                    if (serviceItem.getIsHasNew() > 0) {
                        userAdapter.hideNewsIcon(serviceItem.getAppName());
                    }
                    // 清除通知栏中同id的通知
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(PushConfig.CLASSDYNAMIC_NITIFICATIONID);
                } else if (serviceItem.getAppName().equals(getString(R.string.report_safety))) {//跳转到报平安界面
                    int type = UserPreference.getInstance(this).getType();
                    // Types 1 and 3 open one safety screen and type 2 opens another. Only these
                    // paths clear slot 7, the badge and the notification.
                    if (type == 3 || type == 1) {
                        Intent intent1 = new Intent(MoreActivity.this, NewReportSafetyActivity.class);
                        startActivity(intent1);
                        updateNewFuctionNum(7);
                        if (serviceItem.getIsHasNew() > 0) {
                            userAdapter.hideNewsIcon(serviceItem.getAppName());
                        }
                        //清除通知
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancel(PushConfig.REPORTSAFETY_NOTIFICATIONID);
                    } else {
                        if (type == 2) {
                            Intent intent1 = new Intent(MoreActivity.this, ClassSafetyActivity.class);
                            startActivity(intent1);
                            updateNewFuctionNum(7);
                            if (serviceItem.getIsHasNew() > 0) {
                                userAdapter.hideNewsIcon(serviceItem.getAppName());
                            }
                            //清除通知
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            nm.cancel(PushConfig.REPORTSAFETY_NOTIFICATIONID);
                        } else {
                            // Every other type is refused here, and the flag, badge and
                            // notification are left as they were.
                            canOpen = true;
                            if (UserPreference.getInstance(MoreActivity.this).getSchoolOwner().equals("1") || UserPreference.getInstance(MoreActivity.this).getClassOwner().equals("1")) {
                                CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                            } else if (type == 4) {
                                CommonTools.showToast(MoreActivity.this, "您还没有开通班级权限");
                            } else {
                                CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                            }
                        }
                    }
                } else if (serviceItem.getAppName().equals(getString(R.string.babywatch))) {//跳转到宝宝在线界面
                    int type = UserPreference.getInstance(this).getType();
                    String isSchoolOwner = UserPreference.getInstance(this).getSchoolOwner();
                    String isClassOwner = UserPreference.getInstance(this).getClassOwner();
                    // Refused only for types 0 and 4 when the user is neither school owner nor
                    // class owner. Owners of any type can open it.
                    if ((type == 0 || type == 4) && !isSchoolOwner.equals("1") && !isClassOwner.equals("1")) {
                        canOpen = true;
                        if (type == 4) {
                            CommonTools.showToast(MoreActivity.this, "您还没有开通班级权限");
                        } else {
                            CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                        }
                    } else {
                        Intent intent1 = new Intent(MoreActivity.this, BabyOnlineWatchActivity.class);
                        startActivity(intent1);
                    }
                } else if (serviceItem.getAppName().equals(getString(R.string.payment))) {//跳转到支付中心
                    int type = UserPreference.getInstance(getApplicationContext()).getType();
                    // Types 1 and 3 open the payment screen. Slot 9, the badge and the
                    // notification are cleared afterwards even on refusal.
                    if (type == 1 || type == 3) {
                        Intent paybill = new Intent(this, PayBillNofityActivity.class);
                        startActivity(paybill);
                    } else {
                        canOpen = true;
                        if (UserPreference.getInstance(this).getSchoolOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                        } else if (type == 2 || type == 4 || UserPreference.getInstance(this).getClassOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "您还没有孩子信息，不能查看此功能");
                        } else {
                            CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                        }
                    }
                    updateNewFuctionNum(9);
                    if (serviceItem.getIsHasNew() > 0) {
                        userAdapter.hideNewsIcon(serviceItem.getAppName());
                    }
                    //清除通知
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(PushConfig.PAY_NOTIFICATIONID);
                } else if (serviceItem.getAppName().equals(getString(R.string.menu))) {//跳转到食谱
                    int type = UserPreference.getInstance(this).getType();
                    // Types 1, 2 and 3 open the menu screen. Others get a toast chosen by owner
                    // flags, then type 4, then visitor.
                    if (type == 1 || type == 2 || type == 3) {
                        Intent intent = new Intent(MoreActivity.this, MenuActivity.class);
                        startActivity(intent);
                    } else {
                        canOpen = true;
                        if (UserPreference.getInstance(MoreActivity.this).getSchoolOwner().equals("1") || UserPreference.getInstance(MoreActivity.this).getClassOwner().equals("1")) {
                            CommonTools.showToast(MoreActivity.this, "该功能暂未开放");
                        } else if (type == 4) {
                            CommonTools.showToast(MoreActivity.this, "您还没有开通班级权限");
                        } else {
                            CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                        }
                    }
                } else if (serviceItem.getAppName().equals(getString(R.string.circle))) {//跳转到班级圈
                    // The circle opens with no type check. Its badge is handled in onResume from
                    // the cached list.
                    Intent intent = new Intent(MoreActivity.this, CircleMainActivity.class);
                    startActivity(intent);
                } else if (serviceItem.getAppName().equals(getString(R.string.one_card))) {//跳转到一卡通消费明细
                    int type = UserPreference.getInstance(this).getType();
                    // Only types 1 and 3 go on to the card check. Types 2 and 4, or a class owner,
                    // get the "no child" toast, and all others the visitor toast.
                    if (type == 1 || type == 3) {
                        // getChildData refreshes academicCodes and noAcademicCodes just before
                        // they are read. The class list itself is loaded once and reused on later
                        // taps.
                        getChildData();
                        // Any class with both a card number and an academic code is enough to open
                        // the detail screen. If none has one, a class with a card but no code
                        // gives the "binding not finished" toast.
                        if (academicCodes > 0) {
                            Intent intent = new Intent(MoreActivity.this, ConsumptionDetailActivity.class);
                            startActivity(intent);
                        } else {
                            if (noAcademicCodes > 0) {
                                canOpen = true;
                                CommonTools.showToast(MoreActivity.this, "绑卡尚未完成，暂不能查看");
                            } else {
                                canOpen = true;
                                CommonTools.showToast(MoreActivity.this, "您的孩子还没有绑定一卡通,不能查看此功能");
                            }
                        }
                    } else if (type == 2 || type == 4 || UserPreference.getInstance(this).getClassOwner().equals("1")) {
                        canOpen = true;
                        CommonTools.showToast(MoreActivity.this, "您还没有孩子信息，不能查看此功能");
                    } else {
                        canOpen = true;
                        CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                    }
                } else if (serviceItem.getAppName().equals(getString(R.string.heaven_course))) {//跳转到课程界面
                    int type = UserPreference.getInstance(this).getType();
                    // Same visitor rule as the school entry: refused only for type 0 users who own
                    // neither a school nor a class.
                    if (type == 0 && !UserPreference.getInstance(this).getSchoolOwner().equals("1") && !UserPreference.getInstance(this).getClassOwner().equals("1")) {
                        //游客没有班级权限
                        canOpen = true;
                        CommonTools.showToast(MoreActivity.this, "您的身份是游客，暂不支持此功能");
                    } else {
                        Intent intent = new Intent(MoreActivity.this, AllCourseActivity.class);
                        startActivity(intent);
                    }
                    // Slot 11 and the badge are cleared whether or not the course screen opened.
                    // No notification is cancelled for this entry.
                    updateNewFuctionNum(11);
                    if (serviceItem.getIsHasNew() > 0) {
                        userAdapter.hideNewsIcon(serviceItem.getAppName());
                    }
                }
            }
        } else {
            // Reached when the position is past the end of otherAppList.
            canOpen = true;
        }
    }
    /**
     * Filled in by getChildData just before the one-card branch reads them.
     */
    private int academicCodes = 0;                       //cardNumber和academicCode都不为空的条数
    private int noAcademicCodes = 0;                           //cardNUmber不为空，但是academicCodes为空
    private ArrayList<Clazz> userInfoList;
    /**
     * Counts the user's classes by card state. A class with an empty card number is not counted at
     * all. For example, classes with (card, code), (card, no code) and (no card) give
     * academicCodes 1 and noAcademicCodes 1.
     */
    private void getChildData() {
        // The class list is read once per activity instance and reused on later taps, so changes
        // made elsewhere while this screen is open are not seen.
        if (userInfoList == null){
            userInfoList = ClazzListManager.getInstance(getApplicationContext()).getAllClazzList(uid, "1");
        }
        // Both counters are reset before counting, so repeated taps do not add to earlier totals.
        academicCodes = 0;
        noAcademicCodes = 0;
        for (int i = 0; i < userInfoList.size(); i++) {
            if (!CommonTools.isEmpty(userInfoList.get(i).cardNumber)) {
                if (!CommonTools.isEmpty(userInfoList.get(i).academicCode)) {
                    academicCodes++;
                } else {
                    noAcademicCodes++;
                }
            }
        }
    }
}
