/*
 * Hosts the circle screen: a top bar, a tab strip and a ViewPager holding three pages (hot,
 * nearby, mine) whose titles come from TITLES by index. The search icon opens a full-screen popup,
 * and submitting posts the text to the groups/search endpoint. The callback hands the parsed map
 * to a static Handler, which opens CircleSearchResultActivity. The activity, views, login values
 * and popup live in static fields so the static showSearchHead, search and handler can reach them.
 * onCreate must run before onCreateView, and both before any search, because those fields are
 * filled there.
 */
package com.daltaria.xiaoxin.cricle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.adapter.ViewPagerFragmentPagerAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "圈子"的主页面
 */
public class CircleClassFragment extends Fragment {

    /**
     * Shared across instances; initView empties and refills it each time a view is created, and
     * onDestroy empties it again.
     */
    public static List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();

    /**
     * Index i titles page i, so this order must match the order in which initView adds the
     * fragments.
     */
    private String[] TITLES = {"热门圈子", "附近圈子", "我的圈子"};
    public static ConsumingPagerSlidingTabStrip mTabs;
    public static ViewPager mViewPager;
    public static Activity mContext;
    public static View topBar;
    private View layoutView;

    private ViewPagerFragmentPagerAdapter adapter = null;
    public static int which = 0;
    private static View flag;
    /**
     * Static; rebuilt for each new fragment instance with the current mContext and views.
     */
    private static PopupWindow popupWindow;
    /**
     * Holds the last submitted search text; the handler reads it when it starts the result
     * activity.
     */
    private static String content = "";
    /**
     * Read once in onCreate and sent as the Uid and AccessToken headers of each search.
     */
    private static String uid = "";
    private static String token = "";
    private final String mPageName = "CircleClassFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showSearchHead, search and the handler use mContext to inflate views, show toasts and
        // start activities.
        mContext = getActivity();
        popupWindow = null;
        uid = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();
        AppManager.getInstance().addActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViewById must come before initView, because initView uses the mViewPager and mTabs
        // assigned there.
        layoutView = inflater.inflate(R.layout.circle_mainactivity, container,
                false);
        findViewById(layoutView);
        initView();
        return layoutView;
    }

    /**
     * 加载view
     */
    private void findViewById(View view) {
        topBar = new TopBarBuilder(view.findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).setTitle("圈子")
                .setRightImageBackgroundRes(R.mipmap.icon_add)
                .setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Creation is capped by a stored count: with 4 the create screen opens,
                        // but with 5 or more a toast shows and nothing opens.
                        if (UserPreference.getInstance(getActivity()).getCreateCircle() >= 5) {
                            CommonTools.showToast(getActivity(), "你创建的圈子已达上限，不能再创建");
                            return;
                        }
                        Intent intent3 = new Intent(getActivity(),
                                CircleCreateCircleActivity.class);
                        startActivity(intent3);
                    }
                }).setLeftRightImageBackgroundRes(R.mipmap.icon_ser)
                .setLeftRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup covers the screen, so the bar and tabs are hidden here; the
                        // popup's dismiss listener shows them again.
                        CircleClassFragment.showSearchHead();
                        topBar.setVisibility(View.GONE);
                        mTabs.setVisibility(View.GONE);
                    }
                }).build();

        // Anchor below which the search popup drops down.
        flag = view.findViewById(R.id.flag);
        mTabs = (ConsumingPagerSlidingTabStrip) view.findViewById(R.id.mtabs);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
    }

    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Clearing first keeps a second view creation from leaving six pages against three titles.
        fragments.clear();
        fragments.add(new CircleHotFragment());
        fragments.add(new CircleNearFragment());
        fragments.add(new CircleInfoFragment());

        // 4 dp converted to pixels; at density 2.0 this gives 8 px between pages.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        adapter = new ViewPagerFragmentPagerAdapter(getActivity()
                .getSupportFragmentManager(), fragments, TITLES);
        mViewPager.setAdapter(adapter);
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setIsShowLine(true);
        mTabs.setBackgroundResource(R.mipmap.white_bg);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setIndicatorHeight(dip2px(getActivity(), 3));
        mTabs.setIndicatorColorResource(R.color.main_color);
    }

    /**
     * Adds 0.5 before the cast so positive results round to the nearest pixel. For 3 dp at density
     * 1.5, 4.5 + 0.5 = 5.0, giving 5 px; at density 2.75, 8.25 + 0.5 = 8.75, which is cut to 8.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 点击搜索帮 显示界面
     */
    public static void showSearchHead() {

        // Built on first use per fragment instance; later calls only show it again, and the dismiss listener clears
        // the text.
        if (popupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_circle_search_head, null);
            final EditText et = (EditText) view.findViewById(R.id.et);
            Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
            final RelativeLayout re = (RelativeLayout) view.findViewById(R.id.search);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input is ignored and the popup stays open.
                    if (!TextUtils.isEmpty(et.getText().toString())) {
                        // The text is copied before dismiss because the dismiss listener clears
                        // the EditText, and the handler reads content later.
                        content = et.getText().toString();
                        popupWindow.dismiss();
                        search(content);
                    }
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN is checked, and a press outside the search bar's rectangle
                    // closes the popup. The bounds are strict, so a press exactly on an edge
                    // counts as outside. Returning false leaves the event unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int[] location = new int[] { 0, 0 };
                        re.getLocationInWindow(location);
                        // The bounds come from the search bar's window position plus its size. At
                        // left 0, top 100, width 1080 and height 120, the inside area runs x 0 to
                        // 1080 and y 100 to 220.
                        final int left = location[0], top = location[1], bottom = top
                                + re.getHeight(), right = left + re.getWidth();
                        if (event.getX() > left && event.getX() < right
                                && event.getY() > top && event.getY() < bottom) {

                        } else {
                            popupWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
            popupWindow = new PopupWindow(mContext);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Focusable so the EditText in the popup can take keyboard input.
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Runs on every dismissal, whether from submit, an outside press or another route. It
            // hides the keyboard if a view holds focus, restores the bar and tabs, and clears the
            // text for the next opening.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focus = mContext.getCurrentFocus();
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    topBar.setVisibility(View.VISIBLE);
                    mTabs.setVisibility(View.VISIBLE);
                    et.setText("");
                }
            });
        }
        // The popup is shown again on each call, even when it was built earlier. toggleSoftInput
        // flips the keyboard's current state, so the keyboard opens if it was hidden.
        popupWindow.showAsDropDown(flag, 0, 0);
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        popupWindow.update();
    }

    /**
     * Receives search results: what 1 carries the parsed map and opens the result activity, while
     * what 0 reports failure. Both cases close the loading dialog that search opened, and other
     * values are ignored.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj must be the map built in onSuccess; HashMap, ArrayList and the
                    // serializable model let it travel in the Bundle.
                    HashMap<String, ArrayList<CircleAndTopicModel>> map = (HashMap<String, ArrayList<CircleAndTopicModel>>) msg.obj;
                    Intent intent = new Intent(mContext, CircleSearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", map);
                    bundle.putString("content", content);
                    intent.putExtras(bundle);
                    DialogManager.getInstance().cancelDialog();
                    mContext.startActivity(intent);
                    break;
                case 0:
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(mContext, R.string.fail_to_request);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 搜索圈子和话题
     */
    public static void search(String s) {
        // Without a network only a toast is shown; no dialog opens, so nothing needs closing.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            DialogManager.getInstance().createLoadingDialog(mContext, "搜索中...").show();

            try {
                JSONObject jsonobj = new JSONObject();
                // The same text goes in as both groupName and topicName, with flag fixed at "-1",
                // so one request searches circles and topics together.
                jsonobj.put("groupName", s);
                jsonobj.put("topicName", s);
                jsonobj.put("flag", "-1");

                ArrayMap<String, String> headers = new ArrayMap<String, String>();
                headers.put("Source", "102");
                headers.put("Uid", uid);
                headers.put("AccessToken", token);

                NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/groups/search",
                        headers, null, jsonobj.toString(), new NetConnectTools.CallBackListen() {

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                handler.sendEmptyMessage(0);
                            }

                            // Left empty; the dialog is closed only through handler messages 0 and
                            // 1.
                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onSuccess(String json) {

                                // The callback does not touch views itself; it posts the parsed
                                // result to the handler, which does the UI work.
                                Message m = handler.obtainMessage();
                                m.what = 1;

                                m.obj = JsonUtil.getCircleToicSearchResult(json);

                                handler.sendMessage(m);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            CommonTools.showToast(mContext, R.string.useless_network);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Empties the shared page list and the tab strip's views; any exception raised while
            // doing so is swallowed.
            if (fragments != null) {
                fragments.clear();
            }
            if (mTabs != null) {
                mTabs.removeAllViews();
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(mPageName); //友盟统计页面开始
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName); //友盟统计页面结束
        super.onPause();
    }
}
