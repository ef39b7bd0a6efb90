/*
 * Shows per-day card attendance statistics for the classes in which the signed-in user's role is
 * 教师, with one pager tab per list the response parser returns. Startup first fetches the server's
 * current date. It then groups the teacher classes by school and posts that grouping, with the
 * chosen day, to the statistics endpoint; every response builds a new pager adapter. The
 * previous/next arrows and a calendar dialog change currentDay and repeat only the statistics
 * request, and today caps how far forward the user may go. The fields object and map are filled
 * once and reused by every later request and by each adapter.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.AttendanceInfo;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.ClassAttendancePagerAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级考勤
 */
public class ClassAttendanceActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager pager;
    private ConsumingPagerSlidingTabStrip chartTab;
    private ClassAttendancePagerAdapter adapter;
    private ImageView left_image, right_image;
    private RelativeLayout choosedate;
    private TextView datetv;
    /**
     * Day whose statistics are shown, in zero-padded yyyy-MM-dd form; every date move rewrites it,
     * and it is sent as the request's time value.
     */
    private String currentDay = "";
    /**
     * Request payload: each school id maps to a JSON array of that school's teacher class ids, and
     * the whole object is sent as schoolClassMap.
     */
    private JSONObject object = new JSONObject();
    /**
     * Keys are classId;schoolId and values are className(schoolName); this map is handed to both
     * the response parser and the pager adapter.
     */
    private HashMap<String,String> map = new HashMap<>();
    /**
     * Created on the first call to showDatePicker and reused afterwards, so the calendar's
     * starting month is set only once.
     */
    private DatePicker datePicker;
    private AlertDialog dialog;
    /**
     * The server date split on '-', giving the year at index 0 and the month at index 1; it is set
     * only when the time request succeeds, and the calendar reads it for its starting month.
     */
    public String[] sourceStrArray ;

    /**
     * Upper bound for navigation; candidate days are compared with it as strings, which orders
     * correctly because both are zero-padded yyyy-MM-dd.
     */
    private String today = "";//当前日期

    private final String mPageName = "ClassAttendanceActivity";
    private boolean flag1 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_class_attendance);
        // Views must be bound before initView, because the time request's callbacks write to
        // datetv and the statistics callbacks use the arrows, pager and tab strip.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("班级考勤");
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
        // All further loading starts from the time request's callbacks, so nothing loads when the
        // network is unavailable at this point.
        getCurrentDate();
    }

    /**
     * 收集教师所在的班级，按学校分组，并记录班级显示名称
     */
    private void initData() {
        ArrayList<Clazz> clazzs = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        try {
            for (int i = 0; i < clazzs.size(); i++){
                Clazz clazz = clazzs.get(i);
                // Only entries whose role is 教师 and that have a non-empty class id are grouped;
                // all others are skipped.
                if (clazz.role.equals("教师") && !CommonTools.isEmpty(clazz.classId)) {
                    // The first class seen for a school creates that school's array; later classes
                    // of the same school are appended to it.
                    if (object.has(clazz.schoolId)) {
                        JSONArray array = object.getJSONArray(clazz.schoolId);
                        if (!containsId(array, clazz.classId)) {
                            // Each class id is compared with the listed ids as a whole value;
                            // this keeps each school's array free of duplicates.
                            array.put(clazz.classId);
                            object.put(clazz.schoolId, array);
                        }
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(clazz.classId);
                        object.put(clazz.schoolId, array);
                    }
                    // The composite key separates the same class id appearing under two schools;
                    // the first name recorded for a key is kept.
                    if (!map.containsKey(clazz.classId+";"+clazz.schoolId)){
                        map.put(clazz.classId+";"+clazz.schoolId, clazz.className + "(" + clazz.schoolName + ")");
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops grouping midway, but statistics are still requested with
            // whatever was collected so far.
            e.printStackTrace();
        }
        getStatisticsInfo();
    }

    /**
     * Linear scan that returns true at the first element whose string form equals id, and false
     * for an empty array.
     */
    private boolean containsId(JSONArray array, String id) {
        for (int i = 0; i < array.length(); i++) {
            if (id.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the server's current date, which becomes both the first shown day and the upper bound
     * today; if the request fails, the device's local date is used instead.
     */
    private void getCurrentDate(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            try {
                // Uid and AccessToken go in the map argument, and the body is an empty JSON
                // object.
                String oldUrl = Global.UrlApi + "api/v2/peace/getCurrentTime";
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                JSONObject object = new JSONObject();
                NetConnectTools.getInstance().postData(oldUrl, map, null, object.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        showLog("时间：" + result);
                        DialogManager.getInstance().cancelDialog();
                        try {
                            JSONObject object1 = new JSONObject(result);
                            JSONObject data = object1.getJSONObject("data");
                            currentDay = data.getString("currentTime");
                            // currentTime is expected as yyyy-MM-dd, so splitting on '-' gives the
                            // year, month and day parts the date picker reads.
                            sourceStrArray = currentDay.split("-");
                            today = currentDay;
                            datetv.setText(currentDay);
                            // initData runs only after the date is known, because
                            // getStatisticsInfo sends currentDay.
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        // Fallback to the device's local date; sourceStrArray stays unset here, so
                        // the calendar later opens on the device's month.
                        currentDay = CommonTools.getFormatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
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
            // No retry is scheduled here, so the screen stays without data.
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Posts time=currentDay and schoolClassMap=object, then rebuilds the pager from the response;
     * it runs at startup and after every date change.
     */
    private void getStatisticsInfo() {
        if (NetworkUtils.isNetworkAvailable(this)){
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            // The arrows stay disabled while the request runs, so repeated taps cannot start
            // overlapping requests; onFinished enables them again.
            right_image.setClickable(false);
            right_image.setEnabled(false);
            left_image.setEnabled(false);
            left_image.setClickable(false);
            try {
                String oldUrl = Global.UrlApi + "api/v2/users/searchCardTotals";
                ArrayMap<String, String> map1 = new ArrayMap<>();
                map1.put("Uid", uid);
                map1.put("AccessToken", token);
                final JSONObject json = new JSONObject();
                json.put("time", currentDay);
                json.put("schoolClassMap", object);
                NetConnectTools.getInstance().postData(oldUrl, map1, null, json.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        // The parser turns the response into one list of records per tab, with map
                        // passed along.
                        ArrayList<ArrayList<AttendanceInfo>> lists = JsonUtil.getStatisticsInfoJson(result, map, ClassAttendanceActivity.this);
                        // A new adapter is built for every response and is given currentDay as the
                        // day it shows.
                        adapter = new ClassAttendancePagerAdapter(ClassAttendanceActivity.this, lists, map, currentDay);
                        pager.setAdapter(adapter);
                        // The tab strip is attached to the pager only once; later responses only
                        // replace the pager's adapter.
                        if(chartTab.getViewPager() == null) {
                            chartTab.setViewPager(pager);
                        }
                        chartTab.setBackgroundResource(R.mipmap.white_bg);
                        chartTab.setDividerColorResource(R.color.light_grey);
                        chartTab.setIndicatorHeight(CommonTools.dip2px(getApplicationContext(), 1));
                        chartTab.setIndicatorColorResource(R.color.main_color);
                        // Each load returns the pager and the tab strip colouring to the first
                        // tab.
                        pager.setCurrentItem(0);
                        chartTab.setColor(0);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {
                        // Enables the arrows again and dismisses the loading dialog a second time.
                        right_image.setClickable(true);
                        right_image.setEnabled(true);
                        left_image.setEnabled(true);
                        left_image.setClickable(true);
                        DialogManager.getInstance().cancelDialog();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }
        }else{
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Previous day: there is no lower bound, and each tap moves one day back and reloads.
            case R.id.left_image:
                Calendar calendar1 = Calendar.getInstance();
                Date date = CommonTools.string2Date(currentDay, "yyyy-MM-dd");
                calendar1.setTime(date);
                // Calendar.add rolls across months and years; for example, the 1st of a month
                // becomes the last day of the month before.
                calendar1.add(Calendar.DATE, -1);//减1天
                String str1 = CommonTools.getFormatTime(calendar1.getTime(), "yyyy-MM-dd");
                currentDay = str1;
                datetv.setText(str1);
                getStatisticsInfo();
                break;
            case R.id.right_image:
                Calendar calendar = Calendar.getInstance();
                String str = "";
                Date date1 = CommonTools.string2Date(currentDay, "yyyy-MM-dd");
                calendar.setTime(date1);
                calendar.add(Calendar.DATE, 1);
                str = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                // The string comparison orders dates correctly only because both values are
                // zero-padded: month 09 sorts before 10, while an unpadded 9 would sort after 10.
                // A day after today is refused and currentDay stays unchanged.
                if (str.compareTo(today)>0) {
                    left_image.setClickable(true);
                    left_image.setEnabled(true);
                    CommonTools.showToast(this, "那天还没到呢");
                } else {
                    currentDay = str;
                    datetv.setText(str);
                    getStatisticsInfo();
                }
                break;
            case R.id.choosedate:
                showDatePicker();
                break;
            default:
        }
    }

    /**
     * Builds the calendar dialog once and shows it on every call.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            dialog = new AlertDialog.Builder(ClassAttendanceActivity.this).create();
            datePicker = new DatePicker(ClassAttendanceActivity.this);
            Calendar calendar = Calendar.getInstance();//获取系统的日期
            int year = calendar.get(Calendar.YEAR);//年
            // Calendar.MONTH is zero-based, hence the +1 for the picker's 1-based month.
            int month = calendar.get(Calendar.MONTH) + 1;//月
            // Opens on the server date's year and month when they are known, otherwise on the
            // device's; parseInt turns a padded part such as 09 into 9.
            if (sourceStrArray != null && sourceStrArray.length != 0) {
                datePicker.setDate(Integer.parseInt(sourceStrArray[0]), Integer.parseInt(sourceStrArray[1]));
            } else {
                datePicker.setDate(year, month);
            }

            datePicker.setFestivalDisplay(true);
            datePicker.setTodayDisplay(true);
            datePicker.setMode(DPMode.SINGLE);
            datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String dateString) {
                    // The picker reports an unpadded yyyy-M-d string; reformatting it to
                    // yyyy-MM-dd makes the string comparisons with today and currentDay below
                    // valid.
                    String date = CommonTools.getFormatTime(CommonTools.string2Date(dateString, "yyyy-M-d"), "yyyy-MM-dd");
                    // A future day, or the day already shown, only closes the dialog; only a
                    // different day up to today updates the date and reloads.
                    if (date.compareTo(today) > 0) {
                        CommonTools.showToast(getApplicationContext(), "那天还没到呢");
                        dialog.dismiss();
                    } else if (date.equals(currentDay)) {
                        dialog.dismiss();
                    } else {
                        datetv.setText(date);
                        currentDay = date;
                        dialog.dismiss();
                        getStatisticsInfo();
                    }
                }
            });
        }
        dialog.show();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On every call, after show(), the picker view becomes the dialog window's content at full
        // width and wrapped height.
        dialog.getWindow().setContentView(datePicker, params);
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
}
