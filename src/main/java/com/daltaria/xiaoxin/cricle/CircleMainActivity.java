/*
 * Shows three tabbed pages (hot, nearby and own circles) in a ViewPager with a tab strip. A red
 * dot on the third tab follows a cached list stored under uid + "circle". Hide, show and update
 * broadcasts all re-read that cache and refresh the third fragment's icon, so the fragment order
 * in initView matters. The add icon asks the server how many circles the user has created and
 * opens the create screen only below five. The search icon replaces the top bar and tabs with a
 * full-screen popup search box, whose submit opens the search results screen.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.myself.adapter.ViewPagerFragmentPagerAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.ACache;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleMainActivity extends BaseActivity {
    private final String mPageName = "CircleClassFragment";
    /**
     * Tab titles, matched by position to the fragments added in initView.
     */
    private String[] TITLES = {"热门圈子", "附近圈子", "我的圈子"};
    public List<LazyLoadBaseFragment> fragments = new ArrayList<>();
    private ViewPagerFragmentPagerAdapter adapter = null;

    public ConsumingPagerSlidingTabStrip mTabs;
    public View topBar;
    public ViewPager mViewPager;
    public int which = 0;

    /**
     * Created on the first search tap and reused afterwards.
     */
    private PopupWindow popupWindow;
    private Context scontext;
    private String content = "";

    /**
     * Anchor view that the search popup drops down from.
     */
    private View flag;


    /**
     * Both actions lead to the same refresh, because the dot's state is read from the cache rather
     * than from the broadcast.
     */
    public static final String HIDECIRCLERED = "hidecirclered";
    public static final String SHOWCIRCLERED = "showcirclered";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_main);
        findViewById();
        initView();
        scontext = this;
    }

    @Override
    public ArrayList<String> setBroadcastAction() {
        ArrayList<String> action = new ArrayList<>();
        action.add(HIDECIRCLERED);
        action.add(SHOWCIRCLERED);
        action.add("com.juzi.exiaoxin.updateAdapter");
        return action;
    }

    @Override
    public void dealWithBroadcastAction(String msg) {
        switch (msg) {
            case HIDECIRCLERED:
                updateCircleRedPoint();
                break;
            case SHOWCIRCLERED:
                updateCircleRedPoint();
                break;
            case "com.juzi.exiaoxin.updateAdapter":
                updateCircleRedPoint();
                break;
        }
    }

    /**
     * Shows the dot on tab index 2 when the cached list has at least one entry, and hides it when
     * the list is empty or missing. It then casts fragments.get(2) to CircleInfoFragment, which
     * works only while the third fragment added stays that type. uid is inherited from
     * BaseActivity.
     */
    private void updateCircleRedPoint() {
        //刷新红点
        ArrayList<String> hasRedLists = (ArrayList<String>) ACache.get(this).getAsObject(
                uid + "circle");

        if (hasRedLists != null && hasRedLists.size() > 0) {
            mTabs.showOrHideRedPoint(true, 2);
        } else {
            mTabs.showOrHideRedPoint(false, 2);
        }
        ((CircleInfoFragment) fragments.get(2)).updateRedIcon();
    }

    @Override
    protected void findViewById() {
        // The left button finishes the activity and the add icon checks the create limit. The
        // second left icon opens the search popup and hides the top bar and tabs; the popup's
        // dismiss listener shows them again.
        topBar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("圈子").setRightImageBackgroundRes(R.mipmap.icon_add).setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotCircleList();
            }
        }).setLeftRightImageBackgroundRes(R.mipmap.icon_ser).setLeftRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchHead();
                topBar.setVisibility(View.GONE);
                mTabs.setVisibility(View.GONE);

            }
        }).build();

        flag = findViewById(R.id.flag);
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.mtabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every fragment alive while swiping between tabs.
        mViewPager.setOffscreenPageLimit(3);

    }

    @Override
    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The order here fixes the indices: 0 is hot, 1 is nearby, and 2 is the fragment whose red
        // icon updateCircleRedPoint refreshes.
        fragments.add(new CircleHotFragment());
        fragments.add(new CircleNearFragment());
        fragments.add(new CircleInfoFragment());
        // Converts 4 dp to pixels for the current density, for example 8 px at density 2.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, TITLES);
        mViewPager.setAdapter(adapter);
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);

        mTabs.setIsShowLine(true);
        // Background and divider are each set twice; the later calls take effect, so the strip
        // ends up white with a light grey divider.
        mTabs.setBackgroundResource(R.mipmap.white_bg);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 3));
        mTabs.setIndicatorColorResource(R.color.main_color);
        // Same cache check as updateCircleRedPoint, but without touching the fragment.
        ArrayList<String> hasRedLists = (ArrayList<String>) ACache.get(this).getAsObject(
                uid + "circle");

        if (hasRedLists != null && hasRedLists.size() > 0) {
            mTabs.showOrHideRedPoint(true, 2);
        } else {
            mTabs.showOrHideRedPoint(false, 2);
        }

    }

    public void showSearchHead() {
        // The popup and its listeners are built once; later calls only show it again.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_circle_search_head, null);
            final EditText et = (EditText) view.findViewById(R.id.et);
            Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
            final RelativeLayout re = (RelativeLayout) view.findViewById(R.id.search);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input does nothing. canOpen stops repeated taps from opening more than
                    // one results screen, and this class never sets it back to true.
                    if (!TextUtils.isEmpty(et.getText().toString())) {

                        if (CircleMainActivity.this.canOpen) {// 防止暴走一直开启handle
                            CircleMainActivity.this.canOpen = false;
                            content = et.getText().toString();
                            // content is copied before dismiss because the dismiss listener clears
                            // the edit text and restores the bars.
                            popupWindow.dismiss();
                            search(content);
                        }
                    }
                }


            });
            // A touch down outside the search box's bounds dismisses the popup. The bounds come
            // from the box's window position: left 0, top 100, width 1080 and height 120 give a
            // box from y 100 to 220, so a tap at y 500 closes it.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            int location[] = {0, 0};
                            re.getLocationInWindow(location);

                            int left = location[0];
                            int top = location[1];
                            int bottom = top + re.getHeight();
                            int right = left + re.getWidth();
                            if (event.getX() > left && event.getX() < right
                                    && event.getY() > top && event.getY() < bottom) {
                                // 点在搜索框内时不关闭
                            } else {
                                popupWindow.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            popupWindow = new PopupWindow(this);
            // A background is set together with focusable and outside-touchable so the popup can
            // take keyboard input and close on outside touches.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);
            // 设置弹出窗体的布局
            popupWindow.setContentView(view);
            // 设置弹出窗体的宽
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // If hiding the keyboard throws, for example when getCurrentFocus() returns
                    // null, the catch still restores the top bar and tabs and clears the text, so
                    // the page is never left without them.
                    try {
                        InputMethodManager imm = (InputMethodManager) CircleMainActivity.this
                                .getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(CircleMainActivity.this
                                .getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        CircleMainActivity.this.topBar.setVisibility(View.VISIBLE);
                        CircleMainActivity.this.mTabs.setVisibility(View.VISIBLE);
                        et.setText("");
                    } catch (Exception e) {
                        CircleMainActivity.this.topBar.setVisibility(View.VISIBLE);
                        CircleMainActivity.this.mTabs.setVisibility(View.VISIBLE);
                        et.setText("");
                    }
                }
            });
        }
        // The popup shows below flag with no offset, then the soft keyboard is toggled so the user
        // can type at once.
        popupWindow.showAsDropDown(flag, 0, 0);
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // 刷新状态
        popupWindow.update();
    }

    public void search(String content) {
        // The query is passed under the key "content", and the loading dialog is cancelled before
        // the new screen starts.
        Intent intent = new Intent(CircleMainActivity.this, CircleSearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        intent.putExtras(bundle);
        DialogManager.getInstance().cancelDialog();
        CircleMainActivity.this.startActivity(intent);
    }

    @Override
    public void onResume() {
        // These page start/end and resume/pause calls form pairs for the analytics page named by
        // mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Fetches the user's created and followed circle counts; a new circle may be created only
     * while createNum is below 5.
     */
    private void getHotCircleList() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 执行连网操作
            String url = Global.UrlApi + "api/v2/groups/groupNumber";
            ArrayMap<String, String> header = new ArrayMap<>();
            // Headers carry the fixed source value "102" plus the token and uid inherited from
            // BaseActivity, and the body is an empty JSON object.
            header.put("Source", "102");
            header.put("AccessToken", token);
            header.put("Uid", uid);

            NetConnectTools.getInstance().postData(url, header, null, "{}", new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject obj = new JSONObject(result);
                        int createNum = obj.getInt("createNum");
                        int attentNum = obj.getInt("attentNum");

                        // Both counts are stored before the limit check, so they are saved even
                        // when creation is refused.
                        UserPreference.getInstance(CircleMainActivity.this).storeCreateCircle(createNum);
                        UserPreference.getInstance(CircleMainActivity.this).storeAttentCircle(attentNum);
                        // For example, createNum 4 opens the create screen, while createNum 5 or
                        // more shows the limit toast.
                        if (createNum >= 5) {
                            CommonTools.showToast(CircleMainActivity.this, "你创建的圈子已达上限，不能再创建");
                        } else {
                            if (CircleMainActivity.this.canOpen) {// 防止暴走一直开启handle
                                CircleMainActivity.this.canOpen = false;
                                Intent intent3 = new Intent(CircleMainActivity.this, CircleCreateCircleActivity.class);
                                CircleMainActivity.this.startActivity(intent3);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply missing either field throws before anything is stored, so no
                        // count is saved and no screen opens.
                        e.printStackTrace();
                    }
                }

                // On a network or server failure this logs the error, closes the dialog and shows
                // the generic request-failure text.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(CircleMainActivity.this.getApplication(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // When offline, no request is made.
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }
}
