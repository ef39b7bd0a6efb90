/*
 * Hosts a three-tab screen (reward questions, my answers, my questions) on top of
 * TopTabFragmentActivity. onCreate requests the question types, registers a receiver and reads the
 * back-broadcast flag. A successful response fills the type list and static name map, then tells
 * the first fragment which type to load. Red dots on tabs 1 and 2 follow slots 8 and 6 of a
 * comma-separated counter string kept in UserPreference. Those slots are cleared by
 * updateNewFuctionNum on a tab's first visit or on a broadcast. Tapping the first tab while it is
 * showing opens a popup grid of types, and the chosen type id goes to the registered listener.
 */
package com.daltaria.xiaoxin.service.ask;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.config.PushConfig;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.RewardAnswerType;
import com.daltaria.xiaoxin.myself.mall.TopTabFragmentActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AskAndAnswerActivity extends TopTabFragmentActivity {

    /**
     * Page name reported to MobclickAgent, started in onResume and ended in onPause.
     */
    private final String mPageName = "AskAndAnswerActivity";
    /**
     * Index order here is shared by the popup grid and its click handler: grid position n selects
     * entry n, and entry 0 is treated as the all-types choice.
     */
    private List<RewardAnswerType> rewardanswertypelist = new ArrayList<>();
    /**
     * Built on the first showPop call and reused afterwards, so its adapter and listeners are
     * created once.
     */
    private PopupWindow pop;
    /**
     * Read from the launching intent in onCreate (default false); when true, onBackPressed
     * broadcasts before finishing.
     */
    private boolean needSendBroadcast = false;
    /**
     * Static map from type id to type name, shared by every instance; this class only adds to it,
     * so a reload overwrites the same ids.
     */
    public static HashMap<String,String> typeHashMap=new HashMap<>();
    public String alltype="";

    /**
     * Callback that receives the id of the type picked in the popup.
     */
    public interface SelectInfoFromPopListener {
        public void getSelectInfoFromPop(String listString);
    }

    /**
     * May stay null; the popup click checks it before calling.
     */
    public SelectInfoFromPopListener listener;

    public SelectInfoFromPopListener getListener() {
        return listener;
    }

    public void setListener(SelectInfoFromPopListener listener) {
        this.listener = listener;
    }
    /**
     * Assigned in initFragments and read by the type request's success callback, so it must be set
     * before that response arrives.
     */
    RewardAnswerFragment fragment1;
    /**
     * Rebuilds the stored counter string with slot functionId set to 0 and every other slot
     * copied, while summing slots 6 and 8 unless one of them is being cleared. Example:
     * "0,0,0,0,0,0,3,0,2" with functionId 8 becomes "0,0,0,0,0,0,3,0,0," and remainingCount is 3.
     * String.split drops the trailing empty piece on the next read. A non-numeric value in slot 6
     * or 8 makes parseInt throw NumberFormatException.
     */
    private void updateNewFuctionNum(int functionId) {
        int remainingCount = 0;
        String[] fid = UserPreference.getInstance(getApplicationContext()).getFunctionId().split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fid.length; i++) {
            if (i == functionId) {
                sb.append("0,");
            } else if (i == 6 || i == 8) {
                remainingCount = remainingCount + Integer.parseInt(fid[i]);
                sb.append(fid[i] + ",");
            } else if (i != 6 && i != 8) {
                sb.append(fid[i] + ",");
            }
        }

        UserPreference.getInstance(getApplicationContext()).storeFunctionId(sb.toString());
        // Only when both remaining counters are zero is the "clicknewinfo" broadcast sent. For
        // example, with slot 6 at 3 and slot 8 being cleared, remainingCount is 3 and no broadcast
        // goes out.
        if (remainingCount == 0) {
            Intent intent = new Intent("com.juzi.exiaoxin.clicknewinfo");
            sendBroadcast(intent);
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This cancels the ask-and-answer notification every time a counter is cleared, whatever
        // the counts are.
        nm.cancel(PushConfig.ASK_AND_ANSWER_NOTIFICATIONID);
    }

    /**
     * The receiver registered here for three actions is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The request is asynchronous, so its callback can run after the receiver below is
        // registered.
        initAnswers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.juzi.exiaoxin.shownewinfo");
        filter.addAction("com.juzi.exiaoxin.askhideredpoint");
        filter.addAction("AskAndAnswerActivityChange");
        registerReceiver(broadcastReceiver, filter);
        needSendBroadcast = getIntent().getBooleanExtra("needSendBroadcast", false);

    }

    /**
     * Posts the token and uid in a map with an empty JSON body ("{}"). Without a network it only
     * shows a toast, so the first fragment gets no type and nothing loads.
     */
    private void initAnswers(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String,String> reqstMap =new ArrayMap<String, String>();
            reqstMap.put("AccessToken", token);
            reqstMap.put("Uid", uid);
            JSONObject jsonObject=new JSONObject();
            NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllRewardAnswerType", reqstMap,null,jsonObject.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String s) {
                    // Replaces the whole list, which the grid adapter then reads directly.
                    rewardanswertypelist = JsonUtil.getRewardAnswerType(s);
                    for(int i=0;i<rewardanswertypelist.size();i++){
                        typeHashMap.put(rewardanswertypelist.get(i).getQueId(),rewardanswertypelist.get(i).getQueName());
                    }
                    // The response must hold at least one type, because entry 0 is read without a
                    // size check and becomes the default type for the first tab.
                    alltype=rewardanswertypelist.get(0).getQueId();
                    fragment1.type=alltype;
                    // The loading dialog is shown just before the first fragment fetches page 1
                    // for the chosen type.
                    DialogManager.getInstance().createLoadingDialog(AskAndAnswerActivity.this, getString(R.string.onloading)).show();
                    fragment1.getDataFromServer(1, false);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    CommonTools.outputError(throwable);
                    CommonTools.showToast(AskAndAnswerActivity.this, R.string.fail_to_request);
                    // Resets the search-button guard so the search screen can be opened again
                    // after a failed request.
                    canOpen = true;
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            CommonTools.showToast(AskAndAnswerActivity.this, R.string.useless_network);
        }

    }

    @Override
    public void settabTitle() {
        // Title order must match the fragment order added in initFragments.
        title = new String[]{
                "悬赏答题",
                "我的答题",
                "我的提问"};
    }

    @Override
    public void initHeaderLayout() {
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }).setTitle("你问我答").setRightImageBackgroundRes(R.mipmap.nearbyedu_search).setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canOpen keeps repeated taps from starting the search screen twice. It is cleared
                // here and set back to true in the request's error path.
                if (canOpen) {
                    canOpen = false;
                    Intent sear = new Intent(AskAndAnswerActivity.this, SearchQuestionActivity.class);
                    int curr = mViewPager.getCurrentItem();
                    // With three pages the current page index is passed on; with any other page
                    // count the search screen is told page 2.
                    if (mViewPager.getAdapter().getCount() == 3) {
                        sear.putExtra("currentItem", curr);
                    } else {
                        sear.putExtra("currentItem", 2);
                    }
                    startActivity(sear);
                }

            }
        });
    }

    @Override
    public void initFragments() {
        // The launching extras go to the first two fragments only; MyQuestionsFragment gets no
        // arguments.
        Bundle bundle = getIntent().getExtras();

        fragment1 = new RewardAnswerFragment();
        fragment1 .setArguments(bundle);
        fragments.add(fragment1);
        MyAnswerFragment startFragment = new MyAnswerFragment();
        startFragment .setArguments(bundle);
        fragments.add(startFragment);
        MyQuestionsFragment myQuestionsFragment = new MyQuestionsFragment();
        fragments.add(myQuestionsFragment);

    }


    /**
     * Make sure each tab's counter and red dot are cleared on its first visit only, once per
     * activity instance.
     */
    private boolean hideMyAnswer = true;
    private boolean hideMyQuestion = true;

    @Override
    public void initmTabs() {
        mViewPager.setOffscreenPageLimit(1);
        // -1 means no position extra, and page 0 is shown.
        int position = this.getIntent().getIntExtra("position", -1);

        if (position != -1) {
            mViewPager.setCurrentItem(position);
        } else {
            mViewPager.setCurrentItem(0);
        }
        mTabs.setIconShowDirection(1);
        // Only tab 0 gets the dropdown arrow icon.
        mTabs.setPositions(new int[]{0});
        mTabs.setIconIds(new int[]{R.mipmap.arrow_bottom});
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.mipmap.white_bg);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 1));
        mTabs.setIndicatorColorResource(R.color.main_color);

        // Slot 6 drives the dot on tab 2 (my questions) and slot 8 the dot on tab 1 (my answers).
        // A length of at least 8 makes index 6 valid, and index 8 needs length above 8. With
        // exactly 8 entries, only slot 6 is checked.
        String[] functionId = UserPreference.getInstance(getApplicationContext()).getFunctionId().split(",");
        showLog("functionId==" + UserPreference.getInstance(getApplicationContext()).getFunctionId());

        if (functionId.length >= 8) {
            if (Integer.parseInt(functionId[6]) > 0) {
                mTabs.showOrHideRedPoint(true, 2);
            }

            if (functionId.length > 8 && Integer.parseInt(functionId[8]) > 0) {
                mTabs.showOrHideRedPoint(true, 1);
            }

        }
        ((TextView) mTabs.getChildAt(0).findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nwwd_nav_icon_nor, 0);
        // The popup opens only when tab 0 is tapped while page 0 is already showing; tapping it
        // from another page just switches pages.
        mTabs.setOnTabClickListener(new ConsumingPagerSlidingTabStrip.OnTabClickListener() {

            @Override
            public void onTabclick(View view, int position) {
                boolean isQuestion = position == 0;
                boolean isFirstPage = mViewPager.getCurrentItem() == 0;
                boolean canShowPop = isQuestion & isFirstPage;
                if (canShowPop) {
                    showPop(position);
                    ((TextView) mTabs.getChildAt(position).findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nwwd_nav_icon_hig, 0);

                }

            }
        });
        // Swaps tab 0's icon on each page change and clears a tab's counter the first time its
        // page is selected.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {

                if (pos == 0) {
                    canMove = true;
                } else {
                    canMove = false;
                    ((TextView) mTabs.getChildAt(0).findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nwwd_nav_icon2_nor, 0);
                }
                // Page 1 clears slot 8 and page 2 clears slot 6, matching the dot mapping set up
                // above.
                if (pos == 1) {
                    if (hideMyAnswer) {
                        mTabs.showOrHideRedPoint(false, pos);
                        updateNewFuctionNum(8);
                        hideMyAnswer = false;
                    }
                } else if (pos == 2) {
                    if (hideMyQuestion) {
                        mTabs.showOrHideRedPoint(false, pos);
                        updateNewFuctionNum(6);
                        hideMyQuestion = false;
                    }

                }
                if (pos == 0) {
                    ((TextView) mTabs.getChildAt(0).findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nwwd_nav_icon_nor, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * The popup is built only on the first call, so the dismiss listener keeps that first
     * position; the tab click allows only position 0.
     */
    private void showPop(final int position) {

        if (pop == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_select, null);
            GridView gridview = (GridView) view.findViewById(R.id.select_interest);
            gridview.setSelector(new ColorDrawable(0));
            final GridAdapter adapter = new GridAdapter();
            gridview.setAdapter(adapter);
            // Index 0 (all types) starts out highlighted.
            adapter.setSeclection(0);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setSeclection(position);
                    adapter.notifyDataSetChanged();
                    // Index 0 restores the default tab title; any other index shows that type's
                    // name on tab 0.
                    if(position!=0){
                        ((TextView) mTabs.getChildAt(0).findViewById(R.id.text)).setText(rewardanswertypelist.get(position).getQueName());
                    }else{
                        ((TextView) mTabs.getChildAt(0).findViewById(R.id.text)).setText("悬赏答题");
                    }

                    // The listener receives the type id at the clicked index, which is also the
                    // grid position.
                    if (listener != null) {
                        listener.getSelectInfoFromPop(rewardanswertypelist.get(position).getQueId());
                    }
                    pop.dismiss();
                }
            });
            // Outside-touchable and focusable, together with a background drawable, let a tap
            // outside or Back dismiss the window.
            pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setOutsideTouchable(true);
            pop.setFocusable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((TextView) mTabs.getChildAt(position).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.main_color));
                    ((TextView) mTabs.getChildAt(position).findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nwwd_nav_icon_nor, 0);

                }
            });
        }
        // Anchored below the tab strip on every call, including reuse of an existing popup.
        pop.showAsDropDown(mTabs);
        pop.update();


    }

    /**
     * Type "1" lights tab 2 and type "2" lights tab 1. A hide request for position 1 or 2 clears
     * slot 8 or 6, while position 0 only hides the dot. The change action jumps to tab 2 without
     * animation.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.juzi.exiaoxin.shownewinfo")) {
                String resultType = intent.getStringExtra("type");
                showLog(resultType);
                if (resultType != null) {
                    if (resultType.equals("1")) {
                        mTabs.showOrHideRedPoint(true, 2);
                    } else if (resultType.equals("2")) {
                        mTabs.showOrHideRedPoint(true, 1);
                    }
                }
            } else if (intent.getAction().equals("com.juzi.exiaoxin.askhideredpoint")) {
                int p = intent.getIntExtra("position", -1);
                // Rejects a missing position (-1) and any index past the three tabs.
                if (p != -1 && p < 3) {
                    if (p == 1) {
                        updateNewFuctionNum(8);
                    } else if (p == 2) {
                        updateNewFuctionNum(6);
                    }
                    mTabs.showOrHideRedPoint(false, p);
                }
            } else if (intent.getAction().equals("AskAndAnswerActivityChange")) {
                mViewPager.setCurrentItem(2, false);
            }

        }
    };

    /**
     * The result code is 30 whether or not the broadcast is sent.
     */
    @Override
    public void onBackPressed() {
        if (needSendBroadcast) {
            Intent intent = new Intent("com.daltaria.xiaoxin.askAnswerBackToServicePage");
            sendBroadcast(intent);
        }
        setResult(30);
        finish();
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Reads rewardanswertypelist directly, so the list must be filled before the popup is first
     * shown. clickTemp holds the highlighted position, with -1 meaning none.
     */
    class GridAdapter extends BaseAdapter {


        private int clickTemp = -1;

        public GridAdapter() {
        }

        @Override
        public int getCount() {
            return rewardanswertypelist.size();
        }

        @Override
        public Object getItem(int position) {
            return rewardanswertypelist.get(position);
        }

        /**
         * Item ids are not used, so every item returns 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells reuse their ViewHolder from the tag instead of inflating and looking
            // up the TextView again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.layout_textview_grid, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(rewardanswertypelist.get(position).getQueName());
            // The selected state is set on every bind, so a recycled cell never keeps an old
            // highlight.
            if (clickTemp == position) {
                holder.tv_name.setSelected(true);
            } else {
                holder.tv_name.setSelected(false);
            }


            return convertView;
        }

        /**
         * Only records the position; the caller must call notifyDataSetChanged to redraw.
         */
        public void setSeclection(int position) {
            this.clickTemp = position;
        }

        class ViewHolder {
            TextView tv_name;
        }
    }
}
