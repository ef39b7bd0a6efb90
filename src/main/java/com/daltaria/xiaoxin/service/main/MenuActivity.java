/*
 * Shows a three-week menu as 21 pager pages: seven day pages each for last, this and next week,
 * with a class picker and a comment box that has an emoji panel. onCreate sets up a Handler, reads
 * the uid and token, and calls findViewById and then initView. findViewById builds the parallel id
 * and stName class lists. initView creates the fragments and tabs and calls getCurrentDate, which
 * fills the three week date lists and moves the pager to today. After that, a page change, a class
 * pick or a posted comment leads to SelectTabOrViewpager and/or a Handler message 0. That message
 * makes the current fragment reload with id.get(idNumber) and the date text shown in data.
 */
package com.daltaria.xiaoxin.service.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.myself.adapter.ViewPagerFragmentPagerAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.EmojiGridViewAdapter;
import com.daltaria.xiaoxin.service.fragment.MenuFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.MsgDelete;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnActivityUseFragmentMethodListener so that fragments can call inputCancle, disInput
 * and showInput on it, while the activity itself calls onActivityUseFragmentMethod on its
 * fragments.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnActivityUseFragmentMethodListener {

    /**
     * Page name passed to MobclickAgent in onResume and onPause so that page start and page end
     * are paired under the same key.
     */
    private final String mPageName = "MenuActivity";
    private RelativeLayout relative_comment, week, time, view;
    private TextView data, className, last_week, this_week, next_week;
    private EditText content;
    private ExpressionView emojipager;
    public String[] title;
    public TabLayout tab;
    public AppBarLayout appbar;
    /**
     * Which week block is shown: 1 is last week (pages 0–6), 2 is this week (pages 7–13), 3 is
     * next week (pages 14–20); it starts at 2 to match the this_week highlight set in
     * findViewById.
     */
    private int shownWeek = 2;
    public Button send;
    private CoordinatorLayout coordinator;
    public ViewPagerFragmentPagerAdapter adapter1 = null;
    private RelativeLayout select_class;
    private PopupWindow pop;
    private String[] smileyTexts = null;
    private LinearLayout bg_send;
    /**
     * Emoji texts that getFaceID pairs with mipmap resources by position; while it is empty,
     * getFaceID returns an empty map.
     */
    private String[] sarray = {};
    private int curPosition = 0;
    /**
     * fanceflag is true while the emoji panel is visible; onClick toggles it, and cancleInput and
     * a successful post reset it.
     */
    private boolean fanceflag = false, flag = false; //判断是否显示表情
    private MyViewPager viewpager;
    /**
     * Dates of the current week as filled by getCurrentDate; SelectTabOrViewpager reads indexes 0
     * to 6, one per day page.
     */
    ArrayList<String> thisWeekAllTime = new ArrayList<String>();
    ArrayList<String> lastWeek = new ArrayList<String>();
    ArrayList<String> nextWeek = new ArrayList<String>();
    /**
     * id and stName are parallel lists: entry i of stName is the label shown for class id i, and
     * both are indexed by idNumber.
     */
    ArrayList<String> id = new ArrayList<>();
    ArrayList<String> stName = new ArrayList<>();
    /**
     * Index into id of the class picked in the popup; it starts at 0, which matches the first
     * entry shown in className.
     */
    private int idNumber = 0;
    private String uid;
    private String token;
    /**
     * Menu id sent as "mid" by postSubmitComment; while it is empty, pressing send posts nothing.
     */
    public String menuId = "";
    private ListView left_listview;
    private ImageButton cricle_face_btn;
    private String[] times = new String[7];
    private String currentData;
    /**
     * Set to id.get(0) when the class list is not empty, and it stays empty otherwise.
     */
    private String fragmentClassId = "";
    private Intent intent;
    private int type;
    private ArrayList<LazyLoadBaseFragment> fragments1;
    private ClassAdapter adapter;
    private Handler handler;
    /**
     * Mirrors shownWeek when a week label is clicked; SelectTabOrViewpager does not update it.
     */
    private int selectWeek = 0;
    private ArrayMap<String, Integer> map;
    private boolean isScrolling;
    private String classId;
    private View line;
    private ImageView select_img;
    private ArrayList<Clazz> allClazzList;
    private View fance_layout_line;
    private String className1;
    private String studentName;
    private int weekOfDate;
    /**
     * Day index from CommonTools.getWeekOfDate; the this-week page for a date is weekOfDate + 6,
     * for example 3 gives page 9.
     */
    private View topbar;
    private OnActivityUseFragmentMethodListener onActivityUseFragmentMethodListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将Activity添加到AppManager
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_menu);

        // Message 0 is the single refresh signal, sent by page changes, by class picks in the
        // popup and by a successful comment post.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 获取当前的fragment，强转然后刷新数据
                if (msg.what == 0) {
                    // fragments1 was passed to the pager adapter in the same order, so the pager
                    // index is also the fragment index.
                    int currentItem = viewpager.getCurrentItem();
                    LazyLoadBaseFragment fragment = fragments1.get(currentItem);
                    // Passes the selected class id and the date currently shown in data, with
                    // false as the flag.
                    if (fragment != null && fragment instanceof OnActivityUseFragmentMethodListener) {
                        ((OnActivityUseFragmentMethodListener) fragment).onActivityUseFragmentMethod(id.get(idNumber),
                                data.getText().toString(), false);
                    }

                }
            }
        };

        // uid and token must be read before findViewById, which loads the class list by uid, and
        // before any request, which sends both as headers.
        uid = UserPreference.getInstance(this).getUid();
        token = UserPreference.getInstance(this).getToken();
        intent = new Intent("fromMenuActivity");

        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        // The back button on the top bar only finishes this activity.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity.this.finish();
            }
        }).setTitle(getString(R.string.menu)).build();

        week = (RelativeLayout) findViewById(R.id.week);
        time = (RelativeLayout) findViewById(R.id.time);
        view = (RelativeLayout) findViewById(R.id.top);
        line = findViewById(R.id.line);
        //顶部的下拉listview
        select_class = (RelativeLayout) findViewById(R.id.select_class);
        select_class.setOnClickListener(this);
        select_img = (ImageView) findViewById(R.id.select_img);

        className = (TextView) findViewById(R.id.className);

        tab = (TabLayout) findViewById(R.id.tab);
        last_week = (TextView) findViewById(R.id.last_week);
        last_week.setOnClickListener(this);
        this_week = (TextView) findViewById(R.id.this_week);
        // Highlights "this week" at start, in line with shownWeek = 2.
        this_week.setTextColor(getResources().getColor(R.color.account_orange));
        this_week.setOnClickListener(this);
        next_week = (TextView) findViewById(R.id.next_week);
        next_week.setOnClickListener(this);
        viewpager = (MyViewPager) findViewById(R.id.viewpager);
        data = (TextView) findViewById(R.id.date);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        bg_send = (LinearLayout) findViewById(R.id.bg_send);

        send = (Button) findViewById(R.id.btn_send);
        content = (EditText) findViewById(R.id.et_content);
        type = UserPreference.getInstance(this).getType();
        // Class entries for this user; how they are turned into id and stName depends on the user
        // type below.
        allClazzList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        // Empties both lists, only when both already hold entries, so that a repeated call does
        // not append duplicates.
        if (id.size() != 0 && stName.size() != 0) {
            id.clear();
            stName.clear();
        }
        // Type 1: each entry with a non-empty class id is added without a duplicate check, so a
        // class shows once per student; the label is the class name without spaces, then two
        // spaces, then the student name.
        if (type == 1) {
            for (int i = 0; i < allClazzList.size(); i++) {
                classId = allClazzList.get(i).classId;
                className1 = allClazzList.get(i).className;
                studentName = allClazzList.get(i).studentName;
                if (!classId.equals("")) {//防止id为空

                    String replace = className1.replace(" ", "");//去空格
                    id.add(classId);
                    stName.add(replace + "  " + studentName);
                }
            }
        } else if (type == 2) {
            for (int i = 0; i < allClazzList.size(); i++) {
                classId = allClazzList.get(i).classId;
                className1 = allClazzList.get(i).className;
                if (!classId.equals("")) {//防止id为空
                    if (!id.contains(classId)) {
                        String replace = className1.replace(" ", "");//去空格
                        id.add(classId);
                        stName.add(replace);
                    }
                }
            }
        } else if (type == 3) {
            for (int i = 0; i < allClazzList.size(); i++) {
                classId = allClazzList.get(i).classId;
                className1 = allClazzList.get(i).className;
                studentName = allClazzList.get(i).studentName;
                String studentId = allClazzList.get(i).studentId;
                // In this first pass a class is listed only when it has both a class id and a
                // student id. The student name is appended only when it is non-empty.
                if (!classId.equals("") && !studentId.equals("")) {//防止id为空
                    String replace = className1.replace(" ", "");//去空格
                    id.add(classId);
                    if (!studentName.equals("")) {
                        stName.add(replace + "  " + studentName);
                    } else {
                        stName.add(replace);
                    }
                }
            }

            // Second pass: classes whose id was not added by the first pass are appended with the
            // raw class name, spaces kept.
            for (int i = 0; i < allClazzList.size(); i++) {
                classId = allClazzList.get(i).classId;
                className1 = allClazzList.get(i).className;
                if (!classId.equals("")) {//防止id为空
                    if (!id.contains(classId)) {
                        id.add(classId);
                        stName.add(className1);
                    }
                }
            }
        }
        // Any other type leaves both lists empty, so className keeps its layout text and
        // fragmentClassId stays empty.
        if (id != null && id.size() != 0) {
            fragmentClassId = id.get(0);//班级Id
        }
        if (stName != null && stName.size() != 0) {
            // Labels longer than 13 characters are cut to their first 13 plus "..."; for example,
            // a 16-character label shows 13 characters and the dots.
            if (stName.get(0).length() > 13) {
                String s = stName.get(0);
                className.setText(s.substring(0, 13) + "...");
            } else {
                className.setText(stName.get(0));//班级名称
            }
        }

        // The picker is hidden only when there is exactly one entry; with zero or several it stays
        // visible.
        if (stName.size() == 1) {
            select_class.setVisibility(View.GONE);
        }

        //-------------菜谱详情评论------------------
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Send is enabled only while the field holds at least one character; clearing
                    // the text after a post therefore disables it again.
                    if ((MenuActivity.this.content.getText().toString()).length() >= 1) {
                        MenuActivity.this.send.setEnabled(true);
                        MenuActivity.this.send.setBackgroundResource(R.mipmap.send_down);
                    } else {
                        MenuActivity.this.send.setBackgroundResource(R.mipmap.send_up);
                        MenuActivity.this.send.setEnabled(false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cricle_face_btn = (ImageButton) findViewById(R.id.cricle_face_btn);
        cricle_face_btn.setOnClickListener(this);
        send.setOnClickListener(this);
        content.setOnClickListener(this);
        // EmojiFilter runs first, then input is capped at 100 characters.
        content.setFilters(new InputFilter[]{new EmojiFilter(this), new InputFilter.LengthFilter(100)});
        // Backspace removes a whole emoji text when the characters before the cursor end in one;
        // otherwise the normal one-character delete runs.
        content.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of DEL is handled; the key-up and all other keys fall through
                // to return false.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        String s = content.getText().toString();
                        boolean isFaceText = false;
                        // Cursor is not at the end: only the part before the cursor, s2, is
                        // checked for a trailing bracketed emoji text.
                        if (content.getSelectionStart() != s.length()) {
                            String s2 = s.substring(0, content.getSelectionStart());
                            if (s2.endsWith("]")) {
                                if (s2.contains("[")) {
                                    // k is the last "[" before the cursor; s3 is the text before
                                    // it and s4 is the text after the cursor, and text runs from k
                                    // to the cursor.
                                    int k = s2.lastIndexOf("[");
                                    String s3 = s2.substring(0, k);
                                    String s4 = s.substring(s2.length(), s.length());
                                    String text = s2.substring(k, s2.length());
                                    String[] arr = getResources().getStringArray(R.array.default_smiley_texts);
                                    for (int i = 0; i < arr.length; i++) {
                                        // The candidate counts as an emoji only if it equals an
                                        // entry of default_smiley_texts exactly.
                                        if (text.equals(arr[i])) {
                                            isFaceText = true;
                                            break;
                                        }
                                    }
                                    // Returning true consumes the key so the EditText does not
                                    // also delete the character left of the new cursor at k.
                                    if (isFaceText) {
                                        content.setText(s3 + s4);
                                        content.setSelection(k);
                                        return true;
                                    } else {
                                        return false;
                                    }

                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }

                        } else {
                            // Cursor at the end: the same check on the whole text; for example,
                            // with a 7-character text whose last "[" is at 2 and a known emoji
                            // from there, the text becomes its first 2 characters and the cursor
                            // goes to 2.
                            if (s.length() > 0) {
                                if (!s.substring(s.length() - 1).equals("]")) {
                                    return false;
                                }
                                if (!s.contains("[")) {
                                    return false;
                                }
                                int k = s.lastIndexOf("[");
                                String text = s.substring(k, s.length());
                                String[] arr = getResources().getStringArray(R.array.default_smiley_texts);
                                for (int i = 0; i < arr.length; i++) {
                                    if (text.equals(arr[i])) {
                                        isFaceText = true;
                                        break;
                                    }
                                }
                                if (isFaceText) {
                                    String s3 = s.substring(0, k);
                                    content.setText(s3);
                                    content.setSelection(k);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                            // Reached only with empty text, where the key is consumed and nothing
                            // changes.
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        fance_layout_line = findViewById(R.id.fance_layout_line);
        emojipager = (ExpressionView) findViewById(R.id.emoji_relative);
        // The emoji panel is bound to the same content field, so its picks go into the comment
        // text.
        emojipager.initEmojiView(this, content, 100);

    }


    /**
     * 获取当前时间
     */
    public void getCurrentDate() {
        // The loading dialog is cancelled in onFinished when online, or at the end of the offline
        // branch.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        String url = Global.UrlApi + "api/v2/menu/getCurrentDate";
        final ArrayMap<String, String> header = new ArrayMap<String, String>();
        header.put("Uid", uid);
        // The request sends uid and token as headers and an empty JSON object as the body.
        header.put("Accesstoken", token);
        JSONObject obj = new JSONObject();
        if (NetworkUtils.isNetworkAvailable(this)) {
            NetConnectTools.getInstance().postData(url, header, null,
                    obj.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                //以JSONObject的形式返回所有的内容
                                JSONObject obj = new JSONObject(result);
                                // The server's "date" field becomes both the shown date and the
                                // base for the page index and the week lists.
                                currentData = obj.getString("date");
                                data.setText(currentData);
                                weekOfDate = CommonTools.getWeekOfDate(currentData);
                                // Jumps without animation to today's page in the middle block; for
                                // example, weekOfDate 5 gives page 11.
                                viewpager.setCurrentItem(weekOfDate + 7 - 1, false);
                                if (thisWeekAllTime.size() != 0)
                                    thisWeekAllTime.clear();
                                // When getWeekOfDate returns 7, all three weeks are taken one step
                                // earlier: this week from dateToLastWeek(-1), last week from -2
                                // and next week from 0.
                                if (CommonTools.getWeekOfDate(currentData) != 7) {
                                    thisWeekAllTime = CommonTools.dateToLastWeek(0);
                                    lastWeek = CommonTools.dateToLastWeek(-1);
                                    nextWeek = CommonTools.dateToLastWeek(1);
                                } else {
                                    thisWeekAllTime = CommonTools.dateToLastWeek(-1);
                                    lastWeek = CommonTools.dateToLastWeek(-2);
                                    nextWeek = CommonTools.dateToLastWeek(0);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                            // On a failed request the device date is used instead, with the same
                            // week selection as on success; the only change is that this page
                            // change is animated.
                            if (thisWeekAllTime.size() != 0)
                                thisWeekAllTime.clear();
                            currentData = CommonTools.getCurrentTimeForDaily();
                            data.setText(currentData);
                            weekOfDate = CommonTools.getWeekOfDate(currentData);
                            viewpager.setCurrentItem(weekOfDate + 7 - 1);
                            if (CommonTools.getWeekOfDate(currentData) != 7) {
                                thisWeekAllTime = CommonTools.dateToLastWeek(0);
                                lastWeek = CommonTools.dateToLastWeek(-1);
                                nextWeek = CommonTools.dateToLastWeek(1);
                            } else {
                                thisWeekAllTime = CommonTools.dateToLastWeek(-1);
                                lastWeek = CommonTools.dateToLastWeek(-2);
                                nextWeek = CommonTools.dateToLastWeek(0);
                            }


                        }

                        @Override
                        public void onFinished() {
                            // Runs after success or error, so the dialog closes either way.
                            DialogManager.getInstance().cancelDialog();
                        }
                    });
        } else {
            // When offline, the device date is used and no request is sent. This week is built
            // from the date itself, and the other two weeks come from dateToLastWeek with -1 and
            // 1.
            if (thisWeekAllTime.size() != 0)
                thisWeekAllTime.clear();
            currentData = CommonTools.getCurrentTimeForDaily();
            data.setText(currentData);
            weekOfDate = CommonTools.getWeekOfDate(currentData);
            viewpager.setCurrentItem(weekOfDate + 7 - 1);
            thisWeekAllTime = CommonTools.dateToWeek(currentData);
            lastWeek = CommonTools.dateToLastWeek(-1);
            nextWeek = CommonTools.dateToLastWeek(1);
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    protected void initView() {
        // Fragments must exist before the adapter is built from them.
        initFragments();
        // 21 tab labels, the same seven repeated three times, one per fragment page.
        title = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日", "周一", "周二", "周三", "周四", "周五", "周六", "周日", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        adapter1 = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments1, title);
        viewpager.setAdapter(adapter1);
        // Ties each tab to the page with the same index, so tabs and pages stay in step.
        tab.setupWithViewPager(viewpager);
        // The date request starts after the adapter is set, so the current page it chooses is
        // applied on every path.
        getCurrentDate();
        //获取表情
        smileyTexts = getResources().getStringArray(R.array.default_smiley_texts);

        // A touch on the date, week, tab or top area closes the keyboard and the emoji panel;
        // returning false lets the touch continue to the view's normal handling.
        time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancleInput();
                return false;
            }
        });

        week.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancleInput();
                return false;
            }
        });


        tab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancleInput();
                return false;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancleInput();
                return false;
            }
        });
        //viewpager的翻页事件
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Updates the week labels and date text for the new page, then asks the new page's
                // fragment to reload.
                SelectTabOrViewpager(position);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 设置点击事件，1秒内的重复选中不处理
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Time of the last tab selection that was acted on; it starts at 0, so the first
            // selection always passes.
            private long lastclickTime = 0;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                long curTime = System.currentTimeMillis();
                // A selection less than 1000 ms after the last handled one is ignored; for
                // example, one handled at t and another at t+400 ms is dropped, while one at
                // t+1200 ms is handled.
                if (curTime - lastclickTime > 1000) {
                    lastclickTime = curTime;
                    cancleInput();
                    int position = tab.getPosition();
                    SelectTabOrViewpager(position);
                    viewpager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 抽离一个Fragment添加的方法
     */
    private void initFragments() {
        // Builds 21 MenuFragment instances, each given its page index 0 to 20 under the "fragment"
        // key.
        fragments1 = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            LazyLoadBaseFragment fragment = new MenuFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("fragment", i);
            fragment.setArguments(bundle);
            fragments1.add(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cricle_face_btn:
                try {
                    //点击表情后将键盘关闭
                    if (!fanceflag) {
                        cricle_face_btn.setBackgroundResource(R.mipmap.pencile_up);
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        fanceflag = true;//表情是否显示标识符
                        emojipager.setVisibility(View.VISIBLE);
                        fance_layout_line.setVisibility(View.VISIBLE);
                    } else {
                        cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                        fanceflag = false;
                        emojipager.setVisibility(View.GONE);
                        fance_layout_line.setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                }

                break;
            case R.id.et_content:
                // Tapping the text field closes the emoji panel so the keyboard can take its
                // place.
                fanceflag = false;
                cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                emojipager.setVisibility(View.GONE);
                fance_layout_line.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                String con = this.content.getText().toString().trim();
                // Text that is empty after trimming shows a toast; otherwise postSubmitComment
                // runs, which still posts nothing while menuId is empty.
                if (con == null || "".equals(con)) {
                    CommonTools.showToast(this, "请输入评论内容!");
                } else {
                    postSubmitComment(menuId);//提交评论
                }
                break;

            case R.id.select_class:
                select_img.setImageResource(R.mipmap.arrow_up);//切换按钮向上
                cancleInput();
                showPopup();
                break;

            case R.id.last_week:
                cancleInput();
                // shownWeek and selectWeek take 1, 2 or 3 for last, this and next week, and
                // SelectTabOrViewpager uses the same codes.
                shownWeek = 1;
                selectWeek = shownWeek;//上个星期
                if (lastWeek.size() != 0) {
                    data.setText(lastWeek.get(0));
                }
                // If the page changes, onPageSelected then runs SelectTabOrViewpager and sends the
                // refresh message for the new page.
                viewpager.setCurrentItem(0);
                last_week.setTextColor(getResources().getColor(R.color.account_orange));
                this_week.setTextColor(getResources().getColor(R.color.black));
                next_week.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.this_week:
                cancleInput();
                shownWeek = 2;
                selectWeek = shownWeek;//本星期
                // This week goes back to today's date and page weekOfDate + 6, the same page
                // getCurrentDate picked.
                data.setText(currentData);
                viewpager.setCurrentItem(weekOfDate + 6);

                last_week.setTextColor(getResources().getColor(R.color.black));
                this_week.setTextColor(getResources().getColor(R.color.account_orange));
                next_week.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.next_week:
                cancleInput();
                shownWeek = 3;
                selectWeek = shownWeek;//下个星期
                // Next week shows its first date and goes to page 14, the first page of the last
                // block.
                if (nextWeek.size() != 0) {
                    data.setText(nextWeek.get(0));
                }
                viewpager.setCurrentItem(14);
                last_week.setTextColor(getResources().getColor(R.color.black));
                this_week.setTextColor(getResources().getColor(R.color.black));
                next_week.setTextColor(getResources().getColor(R.color.account_orange));
                break;
        }
    }

    /**
     * 提交评论
     *
     * @param menuId 菜谱id
     */
    public void postSubmitComment(String menuId) {
        // An empty menu id ends the call with no request and no message.
        if (menuId.equals(""))
            return;
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/menu/addMenuComment";
            final ArrayMap<String, String> map = new ArrayMap<String, String>();

            // Send stays disabled while the request runs; only the error path enables it again,
            // and after success the cleared text keeps it disabled through the TextWatcher.
            send.setEnabled(false);

            // The headers carry uid and token; the body carries the menu id as "mid" and the
            // trimmed comment as "content".
            map.put("Uid", uid);
            map.put("AccessToken", token);
            JSONObject obj = new JSONObject();

            try {
                obj.put("mid", menuId);
                obj.put("content", MenuActivity.this.content.getText().toString().trim());

                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        CommonTools.showToast(MenuActivity.this, "评论成功");
                        // Refreshes the current fragment after a successful post.
                        handler.sendEmptyMessage(0);
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) MenuActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Clearing the text also makes the TextWatcher set the idle send
                        // background.
                        content.setText("");
                        fanceflag = false;//表情是否显示标识符
                        emojipager.setVisibility(View.GONE);
                        fance_layout_line.setVisibility(View.GONE);
                        cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        send.setEnabled(true);
                        CommonTools.showToast(MenuActivity.this, "评论失败，请重试");
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, only a toast is shown and the field keeps its text.
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with page end and pause in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 取消输入
     */
    private void cancleInput() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard for the comment field, then closes the emoji panel if it exists;
            // any exception is swallowed.
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
            if (emojipager != null) {
                emojipager.setVisibility(View.GONE);
                fance_layout_line.setVisibility(View.GONE);
                fanceflag = false;
                cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 点击班级弹出班级框
     */

    private void showPopup() {
        // The popup and its adapter are built once on first use; later calls reuse them, so the
        // highlighted row stays on the last pick.
        if (pop == null) {
            View convertView = getLayoutInflater().inflate(R.layout.class_select_listview, null);
            left_listview = (ListView) convertView.findViewById(R.id.left_listview);
            //  id, stName ArrayList集合
            // ClassAdapter自定义的Adapter
            adapter = new MenuActivity.ClassAdapter(this, stName);
            adapter.setSeclection(0);
            left_listview.setAdapter(adapter);
            left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuActivity.this.adapter.setSeclection(position);
                    // Switches the class used by the next refresh, updates the label with the same
                    // 13-character rule and then sends the refresh message.
                    idNumber = position;
                    MenuActivity.this.adapter.notifyDataSetChanged();
                    if (stName != null && stName.size() != 0) {
                        if (stName.get(position).length() > 13) {
                            String s = stName.get(position);
                            className.setText(s.substring(0, 13) + "...");
                        } else {
                            className.setText(stName.get(position));
                        }
                    }
                    pop.dismiss();
                    handler.sendEmptyMessage(0);//每次点击刷新fragment
                }
            });
            // A tap on the popup's root view outside the list rows dismisses it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pop.dismiss();
                }
            });
            int top = CommonTools.getStatusBarHeight(this);
            //为pop赋值
            pop = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, CommonTools.getScreenHeight(this) - CommonTools.dip2px(this, 85) - top);

        }
        pop.setOutsideTouchable(true);
        //初始化弹窗的时候，让弹窗能够获得焦点
        pop.setFocusable(true);
        // A background drawable is set together with the outside-touch and focus settings.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // On API level 24 the popup is placed with showAtLocation at the screen y of line plus 5
        // px; other levels use showAsDropDown below line.
        if (Build.VERSION.SDK_INT == 24) {
            int[] array = new int[2];
            line.getLocationOnScreen(array);
            pop.showAtLocation(getWindow().getDecorView(), 0, 0, array[1] + 5);
            pop.update();
        } else {
            pop.showAsDropDown(line);

        }
        // Dismissing the popup flips the arrow back down; this listener is set again on each call.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                select_img.setImageResource(R.mipmap.arrow_down);
            }
        });
    }

    /**
     * 创建表情网格
     */
    private GridView createGridView(int width, int hvs, int ucHeight, ArrayList<String> arrayList, int itemWidth) {
        // 创建GridView
        GridView gv = new GridView(this);
        // A seven-column grid in which hvs is both the spacing and the padding, sized width by
        // ucHeight; cell clicks go to this activity's onItemClick.
        gv.setNumColumns(7);
        gv.setSelector(android.R.color.transparent); // 去除GridView边框
        gv.setHorizontalSpacing(hvs);
        gv.setVerticalSpacing(hvs);
        gv.setPadding(hvs, hvs, hvs, hvs);
        gv.setLayoutParams(new ViewGroup.LayoutParams(width, ucHeight));

        // set grid view adapter
        EmojiGridViewAdapter adapter = new EmojiGridViewAdapter(this, itemWidth, arrayList, map);
        gv.setAdapter(adapter);

        // set item listener
        gv.setOnItemClickListener(this);
        return gv;
    }


    /**
     * 返回表情ID
     */
    public ArrayMap<String, Integer> getFaceID() {
        DecimalFormat df = new DecimalFormat("000");
        Field field;
        ArrayMap<String, Integer> faceid = new ArrayMap<>(100);
        for (int i = 0; i < sarray.length; i++) {
            // The resource name is "f" plus i + 1 as three digits; for example, i = 0 gives "f001"
            // and i = 11 gives "f012".
            String getid = "f" + df.format(i + 1);
            try {
                // 得到对应表情名对应的资源ID
                field = R.mipmap.class.getDeclaredField(getid);
                // R.mipmap fields are static, so the object passed to getInt is ignored; a missing
                // field is logged and that entry is left out of the map.
                int id = field.getInt(this);
                faceid.put(sarray[i], id);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
        return faceid;
    }

    /**
     * 表情按钮监听
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof EmojiGridViewAdapter) {
            EmojiGridViewAdapter ea = (EmojiGridViewAdapter) adapter;
            // The last cell of an emoji grid acts as delete and goes to MsgDelete instead of
            // inserting text.
            if (ea.getCount() - 1 == position) {
                MsgDelete delete = MsgDelete.getInstance(this);
                delete.delete(content, true);
            } else {
                String str = ea.getItem(position); //获得表情文件名
                // The emoji text is inserted at the cursor only if the total stays at or under
                // 200; for example, 95 characters plus a 4-character emoji gives 99, and the
                // cursor ends after the inserted text.
                if (content.getText().toString().length() + str.length() <= 200) {
                    int index = content.getSelectionStart();// 获取光标位置
                    StringBuilder sb = new StringBuilder(this.content.getText().toString());// 原comment内容
                    sb.insert(index, str);// 在光标位置加上表情
                    this.content.setText(sb.toString());// 将组合后的StringBuilder转换成String放到comment中
                    this.content.setSelection(str.length() + index);// 将光标放到新的位置
                }
            }
        }
    }




    @Override
    public void inputCancle() {
        cancleInput();
    }

    @Override
    public void disInput() {
        // disInput and showInput hide and show the bottom send bar.
        bg_send.setVisibility(View.GONE);
    }

    @Override
    public void showInput() {
        bg_send.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityUseFragmentMethod(String classId, String date, boolean flag) {

    }

    /**
     * Renders the class labels in the popup and marks the row whose position equals clickTemp.
     */
    class ClassAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> list;
        /**
         * -1 means no row is marked; showPopup sets it to 0 when the adapter is built.
         */
        private int clickTemp = -1;

        public ClassAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; callers go by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_popup_listview_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.textview);
                holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Color and size are reset on each bind because recycled rows may still carry the
            // selected color.
            holder.tv.setTextColor(getResources().getColor(R.color.onlinetitler));
            holder.tv.setTextSize(15);
            holder.tv.setText(list.get(position));
            if (clickTemp == position) {
                holder.img_select.setVisibility(View.VISIBLE);
                holder.tv.setTextColor(getResources().getColor(R.color.message_sel));
            } else {
                holder.img_select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public void setSeclection(int position) {
            clickTemp = position;
        }

        class ViewHolder {
            TextView tv;
            ImageView img_select;
        }
    }

    /**
     * 联动点击事件
     *
     * @param position
     */
    private void SelectTabOrViewpager(int position) {
        // Does nothing until all three week lists hold entries, for example before getCurrentDate
        // has filled them.
        if (thisWeekAllTime.size() != 0 && lastWeek.size() != 0 && nextWeek.size() != 0) {
            //判断翻页处于第几页---上一周，这周，下一周
            if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4
                    || position == 5 || position == 6) {
                shownWeek = 1;
                last_week.setTextColor(getResources().getColor(R.color.account_orange));
                this_week.setTextColor(getResources().getColor(R.color.black));
                next_week.setTextColor(getResources().getColor(R.color.black));
            } else if (position == 7 || position == 8 || position == 9 || position == 10 || position == 11
                    || position == 12 || position == 13) {
                shownWeek = 2;
                last_week.setTextColor(getResources().getColor(R.color.black));
                this_week.setTextColor(getResources().getColor(R.color.account_orange));
                next_week.setTextColor(getResources().getColor(R.color.black));
            } else {
                shownWeek = 3;
                last_week.setTextColor(getResources().getColor(R.color.black));
                this_week.setTextColor(getResources().getColor(R.color.black));
                next_week.setTextColor(getResources().getColor(R.color.account_orange));
            }

            // The date shown is the list entry at the page index minus the block start; for
            // example, page 16 shows nextWeek.get(2) and page 9 shows thisWeekAllTime.get(2).
            if (shownWeek == 2) {
                if (position == 7) {
                    data.setText(thisWeekAllTime.get(0));
                } else if (position == 8) {
                    data.setText(thisWeekAllTime.get(1));

                } else if (position == 9) {
                    data.setText(thisWeekAllTime.get(2));

                } else if (position == 10) {
                    data.setText(thisWeekAllTime.get(3));
                } else if (position == 11) {
                    data.setText(thisWeekAllTime.get(4));
                } else if (position == 12) {
                    data.setText(thisWeekAllTime.get(5));
                } else if (position == 13) {
                    data.setText(thisWeekAllTime.get(6));
                }
            } else if (shownWeek == 1) {
                if (position == 0) {
                    data.setText(lastWeek.get(0));
                } else if (position == 1) {
                    data.setText(lastWeek.get(1));

                } else if (position == 2) {
                    data.setText(lastWeek.get(2));

                } else if (position == 3) {
                    data.setText(lastWeek.get(3));
                } else if (position == 4) {
                    data.setText(lastWeek.get(4));
                } else if (position == 5) {
                    data.setText(lastWeek.get(5));
                } else if (position == 6) {
                    data.setText(lastWeek.get(6));
                }
            } else if (shownWeek == 3) {
                if (position == 14) {
                    data.setText(nextWeek.get(0));
                } else if (position == 15) {
                    data.setText(nextWeek.get(1));

                } else if (position == 16) {
                    data.setText(nextWeek.get(2));

                } else if (position == 17) {
                    data.setText(nextWeek.get(3));
                } else if (position == 18) {
                    data.setText(nextWeek.get(4));
                } else if (position == 19) {
                    data.setText(nextWeek.get(5));
                } else if (position == 20) {
                    data.setText(nextWeek.get(6));
                }
            }


        }
    }
}
