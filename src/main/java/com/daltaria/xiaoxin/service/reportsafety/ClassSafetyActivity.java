/*
 * Shows attendance statistics for one date, for each class in which the user is a teacher, with
 * one pager page per class. onCreate asks the server for its current date, which sets both the
 * viewed date and the latest allowed date, then initData builds the class list from local storage
 * and sets up the pager. getStatisticsInfo fetches the student records for the selected class,
 * date and data source, tallies them by status, splits them into lists and hands everything to the
 * pager adapter. Arrow clicks, the date picker, the type popup, page swipes and the "com.changeui"
 * broadcast all update the shared date, type or page index and then call getStatisticsInfo again.
 */
package com.daltaria.xiaoxin.service.reportsafety;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.AttendanceInfo;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.ClassReportSafeAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSafetyActivity extends BaseActivity implements View.OnClickListener{
    private TopBarBuilder builder;
    private ImageView left_image;
    private ImageView right_image;
    /**
     * Chooses the endpoint in getStatisticsInfo: 0 requests "peace/students" and 1 requests
     * "wisdomapp/students". It is set only by the two entries of the type popup.
     */
    public  int currentType = 0;//当前类型，0默认为拍照考勤，1为智慧班牌
    private RelativeLayout choosedate;
    private TextView datetv;
    private ViewPager pager;
    /**
     * Kept in zero-padded yyyy-MM-dd form, so comparing it with today as a plain string follows
     * calendar order.
     */
    private String currentDay = "";//当前选择的日期字符串
    private DatePicker datePicker;
    private ConsumingPagerSlidingTabStrip chartTab;
    private AlertDialog dialog;
    /**
     * Keys are "classId;schoolId" and values are "className(schoolName)". The map goes to the
     * adapter and to JsonUtil.getReportClassInfo.
     */
    private HashMap<String,String> map = new HashMap<>();
    public ClassReportSafeAdapter safeAdapter;
    /**
     * The server date split on "-", giving year, month and day parts. showDatePicker uses it for
     * the picker's first month, and it is null when the server reply could not be parsed.
     */
    public String []sourceStrArray;
    /**
     * The upper bound for navigation: the right arrow and the picker refuse any date that sorts
     * after it.
     */
    private String today = "";
    /**
     * The index here matches the pager page index and clazzPosition, and names is filled in the
     * same order.
     */
    private ArrayList<String > classIds = new ArrayList<>();//所有班级id
    private ArrayList<AttendanceInfo> attendedlist = new ArrayList<>();//已到
    private ArrayList<AttendanceInfo> undolist= new ArrayList<>();//未绑卡
    private ArrayList<AttendanceInfo> exceptionlist= new ArrayList<>();//异常
    private ArrayList<AttendanceInfo> resolvedlist= new ArrayList<>();//已处理
    /**
     * Holds every "实到" record, including repeats of the same id, while attendedlist keeps only the
     * first record per id. The adapter receives this list.
     */
    private ArrayList<AttendanceInfo> attendedrepeatlist = new ArrayList<>();//已到（含重复）
    private int mStudentCount = 0;//班级学生总数
    /**
     * These counters are filled from one response in getStatisticsInfo, passed to
     * JsonUtil.getReportClassInfo, and reset to zero before and after each request.
     */
    private int undo = 0;
    private int exception = 0;
    private int resolved = 0 ;
    private int attended = 0;
    private ArrayList<String> schoolIds = new ArrayList<>();//所有学校id
    private HashMap<String,String> classSchool = new HashMap<>();//班级对应的学校id map
    private ArrayList<String> names = new ArrayList<>();//学校名;班级名
    private int clazzPosition = 0;//当前页面对应班级位置
    private PopupWindow mPopWin;
    private final String mPageName = "ClassSafetyActivity";
    /**
     * On "com.changeui" it stores the requested detail category in castposition and reloads the
     * current class. The next successful response then opens that category, using the adapter
     * stored in safeAdapter.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.changeui")) {
                castposition = intent.getIntExtra("position",0);
                getStatisticsInfo(clazzPosition);
                safeAdapter= (ClassReportSafeAdapter) pager.getAdapter();
            }
        }
    };
    /**
     * -1 means no jump is pending. The values 0 to 4 choose which details list the success handler
     * copies into safeAdapter.infos.
     */
    public int castposition = -1;//viewpage item 内部跳转类型

    /**
     * 筛选类型选择窗口
     */
    private void showChooseTypeWindow(){
        // Reads the display metrics on each call, but only a newly created popup uses the width.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;

        // The popup is built once and then reused. Each entry sets currentType, reloads the
        // current class and renames the title to match.
        if (mPopWin == null) {
            // 加载popupWindow的布局文件
            View contentView = LayoutInflater.from(ClassSafetyActivity.this).inflate(R.layout.class_attendance_type, null);
            final TextView tv_attendance = (TextView) contentView.findViewById(R.id.tv_attendance);
            final TextView tv_banpai = (TextView) contentView.findViewById(R.id.tv_banpai);
            tv_attendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentType = 0;
                    getStatisticsInfo(clazzPosition);
                    mPopWin.dismiss();
                    builder.setTitle("拍照考勤");
                }
            });
            tv_banpai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentType = 1;
                    getStatisticsInfo(clazzPosition);
                    mPopWin.dismiss();
                    builder.setTitle("智慧班牌");
                }
            });
            // Uses one third of the screen width; for example 1080 px gives 360 px. The final true
            // makes the popup focusable.
            mPopWin = new PopupWindow(contentView, width * 1 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 点击外部区域可关闭
            mPopWin.setTouchable(true);
            mPopWin.setOutsideTouchable(true);
            // Gives the popup a background so that touching outside it can close it on platform
            // versions that need one for this.
            mPopWin.setBackgroundDrawable(new BitmapDrawable());
        }

        // 在标题栏下方居中显示
        mPopWin.showAsDropDown(builder.build(), (CommonTools.getScreenWidth(this) - mPopWin.getWidth()) / 2, 0);
        mPopWin.update();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_attendance);
        // Starts the server-time request. Its callbacks write to datetv and call initData, which
        // uses the pager and tab views that findViewById looks up.
        getCurrentDate();
        findViewById();
        initView();
        canMove = false;
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.changeui");
        //注册receiver
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 获取服务器当前标准时间
     */
    private void getCurrentDate(){
        // With no network only a toast is shown. initData never runs, so no class pages appear.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // This loading dialog stays open until getStatisticsInfo's callbacks close it, or
            // until initData finds no classes.
            DialogManager.getInstance().createLoadingDialog(this,getString(R.string.onloading)).show();
            try {
                String url = Global.UrlApi + "api/v2/peace/getCurrentTime";
                ArrayMap<String, String > map = new ArrayMap<>();
                map.put("Uid",uid);
                map.put("AccessToken",token);
                // The request body is the empty JSON object "{}"; only the Uid and AccessToken
                // headers identify the caller.
                JSONObject param = new JSONObject();

                NetConnectTools.getInstance().postData(url, map, null, param.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        showLog("时间："+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // The value is expected in yyyy-MM-dd form, because it is split on "-"
                            // and compared as a string with dates formatted in that pattern.
                            currentDay = dataObject.getString("currentTime");
                            sourceStrArray = currentDay.split("-");
                            // today keeps the starting date as the upper bound while currentDay
                            // changes with navigation.
                            today = new String(currentDay);
                            datetv.setText(currentDay);
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(getApplicationContext(),R.string.fail_to_request);
                            sourceStrArray = null;
                            currentDay = CommonTools.getFormatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
                            today = currentDay;
                            datetv.setText(currentDay);
                            initData();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(),R.string.fail_to_request);
                        currentDay = CommonTools.getFormatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
                        today = currentDay;
                        datetv.setText(currentDay);
                        initData();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }

        } else {
            CommonTools.showToast(this,R.string.useless_network);
        }
    }

    /**
     * 获取本地存储班级列表信息
     */
    private void initData() {
        // Reads the class list from local storage; no network call is made here.
        ArrayList<Clazz> clazzs = ClazzListManager.getInstance(this).getAllClazzList(uid,"1");
        try {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                //只有老师才进行拍照考勤
                //剔除班级id为空的情况
                if(clazz.role.equals("教师") && !CommonTools.isEmpty(clazz.classId)){
                    // Removes duplicates by classId alone: a class that appears twice keeps its
                    // first school and name in classSchool and names. The map below removes
                    // duplicates by the class-and-school pair instead.
                    if(!classIds.contains(clazz.classId)) {
                        classIds.add(clazz.classId);
                        classSchool.put(clazz.classId,clazz.schoolId);
                        names.add(clazz.schoolName+";"+clazz.className);
                    }
                    if(!map.containsKey(clazz.classId+";"+clazz.schoolId)){
                        map.put(clazz.classId+";"+clazz.schoolId,clazz.className+"("+clazz.schoolName+")");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no teacher classes the loading dialog is closed and the pager gets no adapter.
        if (classIds != null && classIds.size() != 0) {
            // names gives one page per class, in the same order as classIds.
            pager.setAdapter(new ClassReportSafeAdapter(this,
                    names,null,map, currentDay));
            // Attaches the tab strip only once, even if initData runs again.
            if (chartTab.getViewPager() == null) {
                chartTab.setViewPager(pager);
            }
            chartTab.setBackgroundResource(R.mipmap.white_bg);
            chartTab.setDividerColorResource(R.color.light_grey);
            chartTab.setIndicatorHeight(CommonTools.dip2px(getApplicationContext(), 1));
            chartTab.setIndicatorColorResource(R.color.main_color);
            pager.setCurrentItem(0);
            chartTab.setColor(0);
            // Selecting a page records its index, so date and type changes reload the class on
            // screen, and fetches that class's data.
            chartTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    clazzPosition = position;
                    getStatisticsInfo(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            //获取当前第一个班级的班级信息
            getStatisticsInfo(0);
        } else {
            DialogManager.getInstance().cancelDialog();
        }
    }

    @Override
    protected void findViewById() {
        // The starting title matches currentType 0. Clicking the title opens the type popup.
        builder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("拍照考勤").setTitleRightDrawable(R.mipmap.choose_arrwo_down,CommonTools.dip2px(getBaseContext(),5)).setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseTypeWindow();
            }
        });
        left_image = (ImageView) findViewById(R.id.left_image);
        left_image.setOnClickListener(this);
        right_image = (ImageView) findViewById(R.id.right_image);
        right_image.setOnClickListener(this);
        choosedate = (RelativeLayout) findViewById(R.id.choosedate);
        choosedate.setOnClickListener(this);
        datetv = (TextView) findViewById(R.id.date);
        pager = (MyViewPager) findViewById(R.id.pager);
        chartTab = (ConsumingPagerSlidingTabStrip) findViewById(R.id.tab);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.left_image:
                //日期减少一天
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(CommonTools.string2Date(currentDay,"yyyy-MM-dd"));
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                String date = CommonTools.getFormatTime(calendar.getTime(),"yyyy-MM-dd");
                currentDay = date;
                datetv.setText(date);
                getStatisticsInfo(clazzPosition);
                break;
            case R.id.choosedate:
                showDatePicker();
                break;
            case R.id.right_image:
                //日期增加一天
                final Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(CommonTools.string2Date(currentDay,"yyyy-MM-dd"));
                calendar1.add(Calendar.DAY_OF_MONTH,1);
                String date1 = CommonTools.getFormatTime(calendar1.getTime(),"yyyy-MM-dd");
                if(date1.compareTo(today)>0){
                    // When the limit is reached this re-enables the left arrow only; the right
                    // arrow keeps its current state.
                    left_image.setClickable(true);
                    left_image.setEnabled(true);
                    CommonTools.showToast(this,"那天还没到呢");
                }else {
                    currentDay = date1;
                    datetv.setText(date1);
                    getStatisticsInfo(clazzPosition);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 获取当前班级的考勤人数分类
     */
    private  void getStatisticsInfo(int classIndex) {
        // An index outside classIds sends no request; it only closes any loading dialog.
        if (classIndex >= 0 && classIndex < classIds.size()) {
            final int position = classIndex;
            // Clears the counters and every list, including attendedrepeatlist, so that results
            // from an earlier date or class do not mix into this one.
            undo = 0;//未绑卡
            attended = 0;//已到
            exception = 0;//异常
            resolved = 0;//已处理
            attendedlist.clear();
            undolist.clear();
            exceptionlist.clear();
            resolvedlist.clear();
            attendedrepeatlist.clear();
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Avoids opening a second dialog while the one from getCurrentDate is still
                // showing.
                if (!DialogManager.getInstance().isShow()) {
                    DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                }
                try {
                    // Both arrows stay disabled until onFinished, so the date cannot change while
                    // a request is running.
                    right_image.setClickable(false);
                    right_image.setEnabled(false);
                    left_image.setClickable(false);
                    left_image.setEnabled(false);
                    String url;
                    if(currentType == 0){
                        url = Global.UrlApi + "api/v2/peace/students";
                    }else{
                        url = Global.UrlApi + "api/v2/wisdomapp/students";
                    }
                    ArrayMap<String, String> map1 = new ArrayMap<>();
                    map1.put("Uid", uid);
                    map1.put("AccessToken", token);
                    JSONObject param = new JSONObject();
                    // The body is {"time": currentDay, "id": the selected classId}.
                    param.put("time", currentDay);
                    param.put("id", classIds.get(position));


                    NetConnectTools.getInstance().postData(url, map1, null, param.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            DialogManager.getInstance().cancelDialog();
                            try {
                                JSONObject classeObject = new JSONObject(result);
                                // Holds one entry per student record; its length becomes
                                // mStudentCount and the total passed to JsonUtil.
                                JSONArray totalsArray = classeObject.getJSONArray("totals");
                                if(totalsArray != null && totalsArray.length() != 0) {
                                    mStudentCount = totalsArray.length();
                                    for (int i1 = 0; i1 < totalsArray.length(); i1++) {
                                        JSONObject jo = totalsArray.getJSONObject(i1);
                                        // "未绑卡" counts as undo, "正常" as attended, "未处理" as
                                        // exception, and any other value as resolved. For example
                                        // normal, normal, unbound and an unknown value give
                                        // attended 2, undo 1, resolved 1.
                                        String state = jo.getString("result");
                                        if ("未绑卡".equals(state)) {
                                            undo++;
                                        } else if ("正常".equals(state)) {
                                            attended++;
                                        } else if ("未处理".equals(state)) {
                                            exception++;
                                        } else {
                                            resolved++;
                                        }
                                    }
                                    //获取当前班级 按人数分类 统计
                                    ArrayList<AttendanceInfo> reportClassInfo = JsonUtil.getReportClassInfo(classIds.get(position),map,
                                            Utils.getContext(),classSchool,totalsArray.length(),undo,exception,resolved,attended);
                                    ClassReportSafeAdapter adapter = (ClassReportSafeAdapter) pager.getAdapter();
                                    //获取当前班级 所有成员考勤信息
                                    ArrayList<AttendanceInfo> attendanceStuDetail = JsonUtil.getAttendanceStuDetail(totalsArray);
                                    //按 实到 未绑卡 异常 已处理 分类
                                    for(int i1 =0; i1< attendanceStuDetail.size(); i1++){
                                        boolean flag = false;
                                        AttendanceInfo info = attendanceStuDetail.get(i1);
                                        switch(info.type){
                                            case "实到":
                                                // Scans attendedlist for the same id, so a student
                                                // with several "实到" records is kept once there.
                                                for (int j = 0; j < attendedlist.size(); j++) {
                                                    if(attendedlist.get(j).id.equals(info.id)){
                                                        flag = true;
                                                    }
                                                }
                                                if(!flag) {
                                                    attendedlist.add(info);
                                                }
                                                attendedrepeatlist.add(info);
                                                break;
                                            case "未绑卡":
                                                undolist.add(info);
                                                break;
                                            case "异常":
                                                exceptionlist.add(info);
                                                break;
                                            case "已处理":
                                                resolvedlist.add(info);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // Passes attendedrepeatlist, which includes repeats, as the
                                    // attended list together with the class summary and this page
                                    // index.
                                    adapter.initData(currentDay,attendanceStuDetail,attendedrepeatlist,undolist,
                                            exceptionlist,resolvedlist,reportClassInfo,position);
                                    //重置初始查询变量值
                                    undo = 0;//未绑卡
                                    attended = 0;//已到
                                    exception = 0;//异常
                                    resolved = 0;//已处理
                                    attendedlist.clear();
                                    undolist.clear();
                                    exceptionlist.clear();
                                    resolvedlist.clear();
                                    // Opens the detail category asked for by the broadcast. It
                                    // highlights that tab, moves the underline, and fills infos
                                    // from details[position]: 0 all, 1 valid, 2 notfind, 3 late, 4
                                    // tardy. Any other value leaves infos empty.
                                    if(castposition!=-1){//跳转到考勤详情
                                        safeAdapter.tvs[castposition].setTextColor(getResources().getColor(R.color.account_orange));
                                        safeAdapter.underline.setCurrentItemWithoutAnim(castposition);
                                        safeAdapter.indicator.setVisibility(View.VISIBLE);
                                        safeAdapter.infos.clear();
                                        switch (castposition) {
                                            case 0:
                                                safeAdapter.infos.addAll(safeAdapter.details[position].all);
                                                break;
                                            case 1:
                                                safeAdapter.infos.addAll(safeAdapter.details[position].valid);
                                                break;
                                            case 2:
                                                safeAdapter.infos.addAll(safeAdapter.details[position].notfind);
                                                break;
                                            case 3:
                                                safeAdapter.infos.addAll(safeAdapter.details[position].late);
                                                break;
                                            case 4:
                                                safeAdapter.infos.addAll(safeAdapter.details[position].tardy);
                                                break;
                                        }
                                        // Marks the current sub-tab of this page as loaded before
                                        // curPosition for the page is set to 2 below.
                                        safeAdapter.details[position].hasGetData[safeAdapter.curPosition[position]] = true;
                                        safeAdapter.adapter.setType(castposition);
                                        safeAdapter.adapter.setIsShow(true);
                                        safeAdapter.adapter.notifyDataSetChanged();
                                        safeAdapter.tvs[0].setTextColor(getResources().getColor(R.color.black));
                                        safeAdapter.tvflag = true;
                                        safeAdapter.look_desc.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.nearbyedu_arrow_up,0);
                                        safeAdapter.curPosition[position] = 2;
                                        // Clearing castposition means later reloads show the
                                        // normal view again.
                                        castposition = -1;
                                    }
                                }else{
                                    // An empty totals array gives a summary with all counts at
                                    // zero and empty lists.
                                    ArrayList<AttendanceInfo> reportClassInfo = JsonUtil.getReportClassInfo(classIds.get(position),map,
                                            Utils.getContext(),classSchool,0,0,0,0,0);
                                    ClassReportSafeAdapter adapter = (ClassReportSafeAdapter) pager.getAdapter();
                                    adapter.initData(currentDay,JsonUtil.getAttendanceStuDetail(totalsArray),
                                            attendedlist,undolist,exceptionlist,resolvedlist,reportClassInfo,position);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {
                            right_image.setClickable(true);
                            right_image.setEnabled(true);
                            left_image.setClickable(true);
                            left_image.setEnabled(true);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogManager.getInstance().cancelDialog();
                }
            } else {
                // Without a network the lists are already cleared, but the adapter is not updated,
                // so the old page content stays on screen.
                CommonTools.showToast(this, R.string.useless_network);
            }
        }else{
            DialogManager.getInstance().cancelDialog();
        }
    }


    /**
     * 打开日期选择dialog
     */
    private void showDatePicker() {
        // The dialog and picker are built once and reused. The picker's first month comes from the
        // server date parts, or else from the device calendar, which counts months from 0 and so
        // needs the +1.
        if (datePicker == null) {
            dialog = new AlertDialog.Builder(this).create();
            datePicker = new DatePicker(this);
            Calendar calendar = Calendar.getInstance();
            if(sourceStrArray==null||sourceStrArray.length==0){
                datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            }else {
                datePicker.setDate(Integer.parseInt(sourceStrArray[0]), Integer.parseInt(sourceStrArray[1]));
            }
            datePicker.setFestivalDisplay(true);
            datePicker.setTodayDisplay(true);
            datePicker.setMode(DPMode.SINGLE);
            datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String date) {
                    //将选择日期转为格式化日期
                    String date1 = CommonTools.getFormatTime(CommonTools.string2Date(date,"yyyy-M-d"),"yyyy-MM-dd");
                    //日期大于现在时间
                    if(date1.compareTo(today)>0){
                        CommonTools.showToast(getApplicationContext(),"那天还没到呢");
                        dialog.dismiss();
                    }else if (date1.equals(currentDay)) {
                        dialog.dismiss();
                    } else {
                        datetv.setText(date1);
                        currentDay = date1;
                        dialog.dismiss();
                        getStatisticsInfo(clazzPosition);
                    }
                }
            });
        }
        dialog.show();
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The picker is set as the window content after every show, and it fills the width of the
        // dialog.
        dialog.getWindow().setContentView(datePicker,params);
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
