/*
 * Shows the signed-in user's own topics in a list and keeps their counters current. onCreate
 * installs the message handler, then findViewById binds the views, and initView builds the adapter
 * and posts flag "0" to api/v2/topics/my. The network callback sends the parsed topics to the
 * handler as message 0, and the handler appends them to datalist, which the adapter renders
 * directly. One receiver, registered for two actions, raises a row's reply or share count by index
 * and is unregistered in onDestroy. Tapping a row opens the topic detail screen with that row's
 * index and this screen's action string.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我发表的话题
 *
 */
public class CircleMyCreateTopicActivity extends BaseActivity {
    /**
     * Page name given to MobclickAgent in onResume and onPause, so analytics time is counted
     * against this screen.
     */
    private final String mPageName = "CircleMyCreateTopicActivity";

    private CustomListView customListView;
    private CircleTopicListviewAdapter adapter;
    /**
     * datalist is the list the adapter renders; nextdatalist holds the latest batch received by
     * the handler before it is appended.
     */
    private ArrayList<CircleAndTopicModel> datalist,nextdatalist;
    /**
     * Created and registered once in initView; set back to null after unregistering in onDestroy.
     */
    MyBroadcast  receiver;
    private TextView no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_my_topic_activity);
        AppManager.getInstance().addActivity(this);
        // Built before initView starts the request, so the network callback always has a handler
        // to post to. Non-empty batches are appended rather than replacing the list, so repeated
        // loads accumulate rows.
        mHandler=new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        nextdatalist= (ArrayList<CircleAndTopicModel>) msg.obj;
                        if(nextdatalist!=null && nextdatalist.size()>0) {
                            datalist.addAll(nextdatalist);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
        // findViewById must run first, because initView uses customListView and the no_data view
        // it binds.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle("我发表的话题")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        // Returns result code 30 with an empty Intent to whatever started this
                        // screen for a result.
                        setResult(30, data);
                        finish();
                    }
                });
        no_data=(TextView)findViewById(R.id.no_data);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度;

        customListView=(CustomListView)findViewById(R.id.listview_my_topic);
    }

    @Override
    protected void initView() {
        // The adapter wraps this same list instance, so appending to datalist and calling
        // notifyDataSetChanged is enough to refresh the rows.
        datalist=new ArrayList<CircleAndTopicModel>();
        adapter=new CircleTopicListviewAdapter(datalist,this, true);
        adapter.setInterfaceOnItemClickListener(new CircleTopicListviewAdapter.OnInterfaceItemClickListener() {
            @Override
            public void itemClickListener(int topicPosition) {
                Intent intent5=new Intent(CircleMyCreateTopicActivity.this,CricleTopicInfoActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("data", datalist.get(topicPosition));
                // Always true on this screen; the liked-topics screen reads isCreate from each
                // model instead.
                intent5.putExtra("groupisCrate", true);
                intent5.putExtra("position", topicPosition);
                // This action string matches the filter registered below, and the row index is
                // sent as "position" so updates can name the same row.
                intent5.putExtra("broadcastStrtopic", "com.csbjstx.service.circlemycreatetopic");
                intent5.putExtras(bundle);
                startActivity(intent5);
            }
        });
        customListView.setAdapter(adapter);
        customListView.state=5;
        customListView.changeHeadViewOfState();
        // Flag "0" is sent to api/v2/topics/my; the liked-topics screen uses the same endpoint
        // with flag "4".
        getHotCircleList("0");
        //通知刷新
        IntentFilter filter = new IntentFilter("com.csbjstx.service.circlemycreatetopic");
        IntentFilter filter1 = new IntentFilter("com.csbjstx.service.circletopic");
        // The null check keeps the receiver from being registered twice; one instance is
        // registered for both filters.
        if (receiver == null) {
            receiver = new MyBroadcast();
            registerReceiver(receiver, filter);
            registerReceiver(receiver,filter1);
        }
    }

    //获取我的话题列表
    private void getHotCircleList(String flag) {
        // Without a network connection no request is made and no dialog is shown, only a toast.
        if (NetworkUtils.isNetworkAvailable(CircleMyCreateTopicActivity.this)) {
            try {
                // The loading dialog is cancelled in both onSuccess and onError; onFinished does
                // nothing.
                DialogManager.getInstance().createLoadingDialog(CircleMyCreateTopicActivity.this, "正在加载中...").show();

                String url = Global.UrlApi+"api/v2/topics/my";
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                // Every request carries the user's token and uid together with the fixed Source
                // value "102".
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        // An empty body gives the "cannot get data" toast; a parsed list that is
                        // null or empty shows the no_data view and a toast instead.
                        if (!result.equals("")) {
                            ArrayList<CircleAndTopicModel> arrayListTask = JsonUtil.getCircleAndTopicModelList(result);
                            if (arrayListTask != null && arrayListTask.size() > 0) {
                                no_data.setVisibility(View.GONE);
                                // Appending goes through mHandler, so datalist is changed and
                                // notifyDataSetChanged is called on the handler's thread.
                                Message msg=mHandler.obtainMessage();
                                msg.what=0;
                                msg.obj=JsonUtil.getCircleAndTopicModelList(result);
                                mHandler.sendMessage(msg);
                            } else {
                                no_data.setVisibility(View.VISIBLE);
                                CommonTools.showToast(CircleMyCreateTopicActivity.this, "暂时没有话题!");
                            }
                        } else {
                            CommonTools.showToast(CircleMyCreateTopicActivity.this, "亲，无法获取数据");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }catch (JSONException e){
                // Failures building the JSON body or starting the request are only printed; the
                // user sees no message.
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(CircleMyCreateTopicActivity.this, "网络连接不可用!");
        }
    }


    /**
     * Updates counters in place by row index; an index outside 0 to size minus 1, including the
     * default -1 for a missing extra, is ignored.
     */
    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();
            if(action.equals("com.csbjstx.service.circlemycreatetopic")){
                int topicposition=intent.getIntExtra("topicposition", -1);
                if(topicposition>=0 && topicposition<datalist.size()){
                    // Counts are stored as strings, so the value is parsed, incremented and turned
                    // back into text, e.g. "7" becomes "8".
                    datalist.get(topicposition).responseNum=""+(Integer.parseInt(datalist.get(topicposition).responseNum)+1);
                    adapter.notifyDataSetChanged();
                }

            }else if(action.equals("com.csbjstx.service.circletopic")){
                // Share updates use the extra key "sharepositionmycreate", so a share broadcast
                // changes this list only when that key holds an index in range.
                int share_position = intent.getIntExtra("sharepositionmycreate",-1);
                if (share_position >= 0 && share_position < datalist.size()){
                    datalist.get(share_position).shareNum=""+(Integer.parseInt(datalist.get(share_position).shareNum)+1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing the field here pairs with the null check in initView.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);  //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
