/*
 * Shows one circle as a two-tab screen, topics then members, by filling the hooks of
 * TopTabFragmentActivity: tab titles, header, fragment list and tab strip. The circle model comes
 * from the intent extra "datamodel" and is shared through the static datamodela, which the header,
 * the tab setup and the broadcast handler all read or change. Setting up the tabs also posts a
 * request for the user's created and followed circle counts and saves them in UserPreference.
 * Every touch is passed to the registered listeners before normal dispatch, and broadcasts from
 * the introduce screen update the model's join state and member count.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.mall.TopTabFragmentActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleTopicFragmentActivity extends TopTabFragmentActivity {

    /**
     * 上个页面传递过来的数据
     */
    public static CircleAndTopicModel datamodela;

    /**
     * 拦截手势接口
     */
    public interface MyTouchListener{
        public boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Listeners are kept in order of registration; one registered twice gets each event twice
     * until it is removed twice.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList();
    // 是为了注册监听接口
    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }
    // 不用时必须注销
    public void unRegisterMyTouchListener(MyTouchListener listener){
        myTouchListeners.remove(listener);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listeners' return values are ignored, so they can watch events but never consume
        // them; dispatch always goes on to super.
        for (MyTouchListener listener : myTouchListeners){
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private int position;
    private String  broadcastStr="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // Stays -1 when the caller gave no position; it is only passed on to
        // CircleIntroduceActivity.
        position= getIntent().getIntExtra("position",-1);
        // May become null if the extra is missing, replacing the "" default; it is passed on
        // unchanged.
        broadcastStr=getIntent().getStringExtra("broadcastStr");
        // uid and token are sent as the Uid and AccessToken headers in getHotCircleList.
        uid= UserPreference.getInstance(this).getUid();
        token=UserPreference.getInstance(this).getToken();
    }

    @Override
    public void settabTitle() {
        // Order must match the fragments added in initFragments: index 0 topics, index 1 members.
        title = new String[]{"话题", "成员"};
    }

    @Override
    public void initHeaderLayout() {
        // The intent must carry "datamodel", because groupName is read from it straight away for
        // the title.
        datamodela = (CircleAndTopicModel) getIntent().getSerializableExtra("datamodel");
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(datamodela.groupName)
                .setRightImageBackgroundRes(R.drawable.selector_more).setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the same model object, position and broadcastStr to the introduce screen,
                // which reports back through the actions listed in setBroadcastAction.
                Intent accountIntent = new Intent(CircleTopicFragmentActivity.this, CircleIntroduceActivity.class);
                accountIntent.putExtra("CircleAndTopicModel", datamodela);
                accountIntent.putExtra("position",position);
                accountIntent.putExtra("broadcastStr",broadcastStr);
                startActivity(accountIntent);
            }
        });
    }

    @Override
    public void initFragments() {
        // Throws away any earlier list so a repeated call does not add the two fragments a second
        // time.
        if(fragments != null ){
            fragments.clear();
            fragments = null;
        }
        fragments = new ArrayList<>();
        fragments.add(new CircleTopicFragment());
        fragments.add(new CircleGroupMembersFragment());
    }

    @Override
    public void initmTabs() {
        String curitem = getIntent().getStringExtra("curitem");
        // Only curitem "2" opens the members tab and marks the model as created; any other value,
        // or none, opens the topics tab.
        if(curitem!=null&&"2".equals(curitem)){
            mViewPager.setCurrentItem(1);
            datamodela.isCreate=true;
        }else{
            mViewPager.setCurrentItem(0);
        }
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.main_color);
        // The indicator height comes from the tab count: with two titles it is dip2px(this, 2),
        // two dp in pixels.
        mTabs.setIndicatorHeight(dip2px(this, title.length));
        mTabs.setIndicatorColorResource(R.color.main_color);

        getHotCircleList();
    }

    /**
     * 获取创建和关注的圈子数量
     */
    private void getHotCircleList(){
        if (NetworkUtils.isNetworkAvailable(CircleTopicFragmentActivity.this)) {
            // POSTs an empty JSON object "{}" as the body; the user is identified only through the
            // headers.
            String url = Global.UrlApi+"api/v2/groups/groupNumber";
            ArrayMap<String, String> headers = new ArrayMap<String, String>();
            headers.put("Source", "102");
            headers.put("AccessToken", token);
            headers.put("Uid", uid);
            JSONObject bodyJO = new JSONObject();
            NetConnectTools.getInstance().postData(url, headers, null, bodyJO.toString(), new NetConnectTools.CallBackListen() {
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject object = new JSONObject(result);
                        // getInt throws if either key is missing, and then neither count is saved,
                        // because both saves come after both reads.
                        int createNum = object.getInt("createNum");
                        int attentNum = object.getInt("attentNum");
                        UserPreference.getInstance(CircleTopicFragmentActivity.this).storeCreateCircle(createNum);
                        UserPreference.getInstance(CircleTopicFragmentActivity.this).storeAttentCircle(attentNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(CircleTopicFragmentActivity.this.getApplication(), R.string.fail_to_request);
                }
                @Override
                public void onFinished() {

                }
            });
        } else {
            // Without a network only a toast is shown, and the counts saved earlier stay as they
            // were.
            CommonTools.showToast(this,"网络连接不可用!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired across onPause and onResume.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The shared model is the circle of the screen in front, also when it comes back over another circle's screen.
        datamodela = (CircleAndTopicModel) getIntent().getSerializableExtra("datamodel");
    }

    @Override
    public ArrayList<String> setBroadcastAction(){
        // The two actions the base class listens for; dealWithBroadcastAction gets each one it
        // receives.
        ArrayList<String> arrayList=new ArrayList<>();
        arrayList.add("fromintroduceactivitytrue");
        arrayList.add("fromintroduceactivityfalse");
        return  arrayList;
    }

    @Override
    public void dealWithBroadcastAction(String action){
        // A circle screen left behind another one also gets these; only the screen in front counts the change.
        if (datamodela != getIntent().getSerializableExtra("datamodel")) {
            return;
        }
        // "true" sets both flags and adds one member, so "12" becomes "13"; "false" clears them
        // and subtracts one. groupNum must hold an integer or parseInt throws. Other actions
        // change nothing.
        switch (action) {
            case "fromintroduceactivitytrue":
                datamodela.isCreate=true;
                datamodela.create=true;
                datamodela.groupNum= String.valueOf(Integer.parseInt(datamodela.groupNum) + 1);
                break;
            case "fromintroduceactivityfalse":
                datamodela.isCreate=false;
                datamodela.create=false;
                datamodela.groupNum= String.valueOf(Integer.parseInt(datamodela.groupNum) - 1);
                break;
        }
    }
}
