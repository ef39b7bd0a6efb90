/*
 * Shows one day's card check-in attendance for the signed-in user's students and for the user as a
 * teacher, one row per person and school, with previous/next day arrows and a calendar picker. On
 * start it asks the server for the current date, falling back to the device clock on a request
 * error, and stores that date as both the shown day and the latest selectable day. It then builds,
 * from the cached class list, the school-to-person ID maps and the row labels, binds the adapter
 * and loads that day. Every later day change rewrites currentDay and calls getAttendance, which
 * posts the maps with the day and refills the list the adapter shows. The arrows are disabled
 * while a request is in flight.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.daltaria.xiaoxin.service.adapter.AttendanceAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the arrows, the date bar and the popup entries all
 * route through onClick by view ID.
 */
public class AttendanceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView left_image;
    private RelativeLayout choosedate;
    private TextView datetv;
    private ImageView right_image;
    private ListView listview;
    private View header;
    private PopupWindow popupWindow;

    private JSONObject schStuObj = new JSONObject();           //学校ID对应的学生ID
    private JSONObject schTeaObj = new JSONObject();           //学校ID对应的老师ID
    /**
     * Maps "personId;schoolId" to the row label "name(schoolName):"; initData fills it, and it is
     * passed both to the adapter and to JsonUtil when results are parsed.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * The single list instance handed to the adapter; results replace its contents in place rather
     * than replacing the list, so notifyDataSetChanged shows the new rows.
     */
    private ArrayList<AttendanceInfo> infos = new ArrayList<>();

    private boolean isTeacher = false;

    /**
     * Page name reported to the Umeng page start and end calls in onResume and onPause.
     */
    private final String mPageName = "AttendanceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_attendance_new);
        // Views must be bound before initView, since its request callbacks write to datetv and the
        // list view.
        findViewById();

        hideMainNew();

        initView();

    }


    /**
     * 通知首页隐藏新消息提示
     */
    private void hideMainNew() {
        Intent intent1 = getIntent();
        // The broadcast is sent only when the caller set "hideNew"; all incoming extras are copied
        // onto it, so receivers get the same data this screen was started with.
        boolean hideNew = intent1.getBooleanExtra("hideNew", false);
        if (hideNew) {
            Intent intent = new Intent("com.daltaria.xiaoxin.cancel_main_new");
            intent.putExtras(intent1.getExtras());
            sendBroadcast(intent);
        }
    }

    @Override
    protected void findViewById() {
        TopBarBuilder topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttendanceActivity.this.finish();
                    }
                })
                .setTitle("考勤");

        // Only user types of 2 or more, except 4, get the class attendance button in the top bar.
        int type = UserPreference.getInstance(this).getType();
        if (type >= 2 && type != 4) {
            topBarBuilder.setRightText("班级考勤")
                    .setRightButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // canOpen is cleared before opening, so further taps do nothing until
                            // the flag is set true again; a double tap cannot open two screens.
                            if (canOpen) {
                                canOpen = false;
                                openActivity(ClassAttendanceActivity.class);
                            }
                        }
                    });
        }
        // The built top bar is kept as header, the anchor for showPopup.
        header = topBarBuilder.build();


        left_image = (ImageView) findViewById(R.id.left_image);
        right_image = (ImageView) findViewById(R.id.right_image);
        choosedate = (RelativeLayout) findViewById(R.id.choosedate);

        left_image.setOnClickListener(this);
        right_image.setOnClickListener(this);
        choosedate.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        datetv = (TextView) findViewById(R.id.date);
    }

    public void onResume() {
        super.onResume();

        //统计页面
        MobclickAgent.onPageStart(mPageName);
        //统计时长
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void initView() {
        getCurrentDate();
    }

    /**
     * Day currently shown, as yyyy-MM-dd; it is sent as the request's time and is the base for
     * arrow stepping.
     */
    private String currentDay = "";

    /**
     * 显示每天每个学生或老师的考勤情况
     */
    public void getAttendance() {
        // Without network only a toast is shown, and the list keeps its previous rows.
        if (NetworkUtils.isNetworkAvailable(this)) {

            // Avoids stacking a second loading dialog when one is already up.
            if (!DialogManager.getInstance().isShow()) {
                DialogManager.getInstance().createLoadingDialog(this, this.getString(R.string.onloading)).show();
            }

            try {
                // Both arrows stay disabled until onFinished, so a second day change cannot start
                // an overlapping request whose reply might arrive later and overwrite the newer
                // day's rows.
                right_image.setClickable(false);
                right_image.setEnabled(false);
                left_image.setClickable(false);
                left_image.setEnabled(false);

                String requestUrl = Global.UrlApi + "api/v2/users/" + uid + "/searchCardCheckInfo";
                ArrayMap<String, String> headerMap = new ArrayMap<>();
                headerMap.put("Uid", uid);
                headerMap.put("AccessToken", token);

                // schoolStuMap maps each school ID to its student IDs, schoolTeacherMap maps each
                // school ID to an array holding the user's own ID, and time is the shown day.
                JSONObject object = new JSONObject();
                object.put("schoolStuMap", this.schStuObj);
                object.put("schoolTeacherMap", this.schTeaObj);
                object.put("time", currentDay);

                NetConnectTools.getInstance().postData(requestUrl, headerMap, null,
                        object.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    DialogManager.getInstance().cancelDialog();
                                    // JsonUtil builds the rows and uses map for their labels;
                                    // infos is cleared only after parsing has returned.
                                    ArrayList<AttendanceInfo> attendanceInfos = JsonUtil.getAttendanceInfo(result, map);
                                    infos.clear();
                                    infos.addAll(attendanceInfos);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    CommonTools.outputError(e);
                                    // If parsing throws, the list is emptied so no rows from an
                                    // earlier day stay under the new date.
                                    infos.clear();
                                    adapter.notifyDataSetChanged();
                                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                DialogManager.getInstance().cancelDialog();
                                //失败

                                CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                            }

                            @Override
                            public void onFinished() {
                                // Runs after success or error and re-enables the arrows disabled
                                // before the request.
                                right_image.setClickable(true);
                                right_image.setEnabled(true);
                                left_image.setClickable(true);
                                left_image.setEnabled(true);
                                DialogManager.getInstance().cancelDialog();
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }

        } else {
            //没网络
            CommonTools.showToast(this, R.string.useless_network);
        }


    }


    /**
     * Fetches the server's current date so the shown day and the upper bound don't depend on the
     * device clock; initData, and through it the first getAttendance, runs only from this method's
     * callbacks.
     */
    private void getCurrentDate() {
        if (NetworkUtils.isNetworkAvailable(AttendanceActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(this, this.getString(R.string.onloading)).show();

            try {
                String requestUrl = Global.UrlApi + "api/v2/peace/getCurrentTime";

                ArrayMap<String, String> headerMap = new ArrayMap<>();
                headerMap.put("Uid", uid);
                headerMap.put("AccessToken", token);

                JSONObject object = new JSONObject();

                NetConnectTools.getInstance().postData(requestUrl, headerMap, null,
                        object.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                showLog("时间：" + result);
                                DialogManager.getInstance().cancelDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // currentTime is read as a yyyy-MM-dd string, the format the
                                    // arrows and the picker parse.
                                    currentDay = data.getString("currentTime");

                                    // sourceStrArray gets year, month and day as strings; it is
                                    // used only to open the date picker on the server's month.
                                    sourceStrArray = currentDay.split("-");
                                    // today is set only here and in onError, so the upper bound
                                    // stays fixed for the life of the screen.
                                    today = currentDay;
                                    datetv.setText(currentDay);
                                    initData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                DialogManager.getInstance().cancelDialog();
                                //失败

                                CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                                // On a request error the device's date is used instead, and
                                // sourceStrArray stays null, so the picker falls back to the
                                // device month.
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
            //没网络
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    private AttendanceAdapter adapter;

    private void initData() {
        // Each class entry carries the role, school and student data used to build the request
        // maps and labels.
        ArrayList<Clazz> allClazzList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        try {
            ArrayList<Clazz> clazzs = allClazzList;
            String username = UserPreference.getInstance(this).getUserName();
            // Names longer than 8 characters are cut to their first 8 characters plus "...", so a
            // 10-character name shows 8 characters and then "..."; student names below use the
            // same rule.
            if (username.length() > 8) {
                username = username.substring(0, 8) + "...";
            }
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                // A class where the user's role is 教师 adds the user's own ID once per school;
                // later teacher classes in the same school are skipped, so each school's array
                // holds only uid.
                if (clazz.role.equals("教师")) {
                    if (!this.schTeaObj.has(clazz.schoolId)) {
                        JSONArray array = new JSONArray();
                        array.put(uid);
                        this.schTeaObj.put(clazz.schoolId, array);
                        this.map.put(uid + ";" + clazz.schoolId, username + "(" + clazz.schoolName + "):");
                    }

                    if (!isTeacher) {
                        isTeacher = true;
                    }
                } else {
                    // Any other class adds its student. The first student in a school creates the
                    // array, and later ones are appended only when not already listed, so a
                    // student ID seen in several classes of one school is sent once.
                    if (!this.schStuObj.has(clazz.schoolId)) {
                        JSONArray arr = new JSONArray();
                        arr.put(clazz.studentId);
                        this.schStuObj.put(clazz.schoolId, arr);
                    } else {
                        JSONArray arr = this.schStuObj.getJSONArray(clazz.schoolId);
                        // Membership is tested by comparing each listed ID with this student's ID
                        // exactly.
                        boolean listed = false;
                        for (int j = 0; j < arr.length(); j++) {
                            if (String.valueOf(clazz.studentId).equals(arr.optString(j))) {
                                listed = true;
                                break;
                            }
                        }
                        if (!listed) {
                            arr.put(clazz.studentId);
                            this.schStuObj.put(clazz.schoolId, arr);
                        }
                    }

                    // The first class seen for a student and school pair decides the label; name N
                    // in school S gives "N(S):".
                    if (!this.map.containsKey((clazz.studentId + ";" + clazz.schoolId))) {
                        map.put(clazz.studentId + ";" + clazz.schoolId, ((clazz.studentName.length() > 8 ? (clazz.studentName.substring(0, 8) + "...") : clazz.studentName) + "(" + clazz.schoolName +
                                ")" + ":"));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop early; the adapter is still created and the request is
            // still sent with whatever maps were built so far.
            e.printStackTrace();
        }

        // The adapter is created only here, after the maps exist, and receives the same infos list
        // and map that getAttendance later updates.
        adapter = new AttendanceAdapter(infos, this, map);
        listview.setAdapter(adapter);
        getAttendance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                Calendar calendar1 = Calendar.getInstance();
                // Steps one calendar day back; Calendar rolls over month and year, so the first of
                // a month becomes the last day of the previous month, and there is no lower bound.
                calendar1.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                calendar1.add(Calendar.DAY_OF_MONTH, -1);
                String s = CommonTools.getFormatTime(calendar1.getTime(), "yyyy-MM-dd");
                currentDay = s;
                datetv.setText(currentDay);
                getAttendance();
                break;
            case R.id.right_image:
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                String s2 = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                // Both strings are zero-padded yyyy-MM-dd, so string order matches date order; a
                // day after today is refused.
                if (s2.compareTo(today) > 0) {
                    // The left arrow is re-enabled and the method returns before any request,
                    // leaving currentDay unchanged.
                    left_image.setClickable(true);
                    left_image.setEnabled(true);
                    CommonTools.showToast(this, "那天还没到呢");
                    return;
                }
                currentDay = s2;
                datetv.setText(currentDay);
                getAttendance();
                break;
            case R.id.choosedate:
                showDatePicker();
                break;
            // These two IDs belong to the popup built in showPopup, whose entries use this same
            // listener; each opens its screen and then closes the popup.
            case R.id.class_attendance:
                openActivity(ClassAttendanceActivity.class);
                popupWindow.dismiss();
                break;
            case R.id.askforleave:
                openActivity(AskForLeaveActivity.class);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Server date split on "-" into year, month and day strings; null until the server time
     * request succeeds.
     */
    public String[] sourceStrArray;

    /**
     * Latest day the user may select, as yyyy-MM-dd, taken from the server or, on a request error,
     * from the device.
     */
    private String today = "";

    private void showDatePicker() {
        // The dialog and picker are built once and reused, so the month they open on is fixed by
        // the first opening.
        if (null == datePicker) {
            dialog = new AlertDialog.Builder(this).create();
            datePicker = new DatePicker(this);
            Calendar calendar = Calendar.getInstance();
            if (sourceStrArray == null || sourceStrArray.length == 0) {
                // Calendar.MONTH counts from 0, hence the +1 to give the picker a 1-based month.
                datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            } else {
                // Otherwise the picker opens on the server date's year and month; Integer.parseInt
                // drops a leading zero, so "03" becomes 3.
                datePicker.setDate(Integer.parseInt(sourceStrArray[0]), Integer.parseInt(sourceStrArray[1]));
            }
            datePicker.setFestivalDisplay(true);
            datePicker.setTodayDisplay(true);
            datePicker.setMode(DPMode.SINGLE);
            datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String date) {
                    // The picker reports dates as yyyy-M-d without padding. Reformatting to
                    // yyyy-MM-dd, so month 3 becomes 03, is needed before the string comparisons
                    // with today and currentDay, which would otherwise not follow date order.
                    String format = CommonTools.getFormatTime(CommonTools.string2Date(date, "yyyy-M-d"), "yyyy-MM-dd");
                    if (format.compareTo(today) > 0) {
                        CommonTools.showToast(getApplicationContext(), "那天还没到呢");
                        dialog.dismiss();
                        return;
                    }

                    // Picking the day already shown closes the dialog without a new request.
                    if (format.equals(currentDay)) {
                        dialog.dismiss();
                        return;
                    }
                    datetv.setText(format);
                    currentDay = format;
                    dialog.dismiss();
                    getAttendance();
                }
            });
        }
        dialog.show();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The picker becomes the window's content after show(), and this is done again each time
        // the dialog opens.
        dialog.getWindow().setContentView(datePicker, params);
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    private AlertDialog dialog;
    private DatePicker datePicker;

    /**
     * Builds the popup on first use and drops it below the top bar, with an x offset of the header
     * width minus the popup's width to push it toward the right edge.
     */
    private void showPopup() {
        if (null == popupWindow) {
            View pop = getLayoutInflater().inflate(R.layout.layout_askforleave_popup, null);
            pop.findViewById(R.id.askforleave).setOnClickListener(this);
            pop.findViewById(R.id.class_attendance).setOnClickListener(this);
            popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with focusable and outside-touchable lets a touch
            // outside the popup, or the back key, dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAsDropDown(header, header.getWidth() - popupWindow.getWidth(), 0);
    }
}
