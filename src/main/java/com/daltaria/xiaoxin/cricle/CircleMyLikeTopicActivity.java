/*
 * Shows the topics the signed-in user has liked, loaded from the same api/v2/topics/my endpoint
 * with flag "4". Loading follows the created-topics screen: the network callback posts the parsed
 * list as message 0, and the handler appends it to datalist, which the adapter renders. A single
 * receiver with two actions raises reply or share counts by row index and removes a row when its
 * like state changes. Leaving through the back button first clears the shared image-picking state,
 * then returns result code 30.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.daltaria.xiaoxin.util.Bimp;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;

import org.json.JSONObject;

/**
 * 功能：我喜欢的话题
 */
public class CircleMyLikeTopicActivity extends BaseActivity {
    /**
     * Page name given to MobclickAgent in onResume and onPause so analytics time is counted
     * against this screen.
     */
    private final String mPageName = "CircleMyLikeTopicActivity";
    private CustomListView customListView;
    private CircleTopicListviewAdapter adapter;
    /**
     * datalist is the list the adapter renders; nextdatalist keeps the latest received batch and
     * is also checked in onActivityResult.
     */
    private ArrayList<CircleAndTopicModel> datalist,nextdatalist;
    /**
     * Created and registered in initView only when null; onDestroy unregisters it whenever it is
     * set.
     */
    MyBroadcast receiver;
    private TextView no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_my_topic_activity);
        AppManager.getInstance().addActivity(this);
        // Built before initView starts the request, so the network callback has a handler to post
        // to; each non-empty batch is appended to the rows already shown.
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
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle("我喜欢的话题")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picker state is cleared before the result is set, so it is gone even
                        // though finish follows right after.
                        doSomeThingBeforeFinish();
                        Intent data = new Intent();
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
        datalist=new ArrayList<CircleAndTopicModel>();
        adapter=new CircleTopicListviewAdapter(datalist,this, true);
        adapter.setInterfaceOnItemClickListener(new CircleTopicListviewAdapter.OnInterfaceItemClickListener() {
            @Override
            public void itemClickListener(int topicPosition) {
                Intent intent5=new Intent(CircleMyLikeTopicActivity.this,CricleTopicInfoActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("data", datalist.get(topicPosition));
                // Taken from each topic's isCreate, since a liked topic may or may not belong to
                // the user.
                intent5.putExtra("groupisCrate",datalist.get(topicPosition).isCreate);
                intent5.putExtra("position", topicPosition);
                // Matches the first action in the filter below, so reply updates sent with this
                // string reach this screen's receiver.
                intent5.putExtra("broadcastStrtopic", "com.csbjstx.service.circlemycarestopic");
                intent5.putExtras(bundle);
                startActivity(intent5);
            }
        });
        customListView.setAdapter(adapter);
        customListView.state=5;
        customListView.changeHeadViewOfState();
        // Flag "4" selects the liked list from the shared endpoint; the created-topics screen
        // sends "0".
        getHotCircleList("4");
        if (receiver == null) {
            // A single IntentFilter holds both actions, so one registration covers reply, like and
            // share updates.
            IntentFilter filter = new IntentFilter("com.csbjstx.service.circlemycarestopic");
            filter.addAction("com.csbjstx.service.circletopic");
            receiver = new MyBroadcast();
            registerReceiver(receiver, filter);
        }
    }
    //获取我的话题列表
    private void getHotCircleList(String flag) {
        // Without a network connection only a toast is shown and no request or dialog is made.
        if (NetworkUtils.isNetworkAvailable(CircleMyLikeTopicActivity.this)) {
            try {
                // The loading dialog is cancelled in both onSuccess and onError; onFinished does
                // nothing.
                DialogManager.getInstance().createLoadingDialog(CircleMyLikeTopicActivity.this, "正在加载中...").show();

                String url = Global.UrlApi+"api/v2/topics/my";
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                // Every request carries the user's token and uid with the fixed Source value
                // "102".
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        // An empty body gives the "cannot get data" toast; a parsed list that is
                        // null or empty shows no_data with a "no liked topics yet" toast.
                        if (!result.equals("")) {
                            ArrayList<CircleAndTopicModel> arrayListTask = JsonUtil.getCircleAndTopicModelList(result);
                            if (arrayListTask != null && arrayListTask.size() > 0) {
                                // The list goes through mHandler, so datalist is changed and the
                                // adapter notified on the handler's thread.
                                Message msg=mHandler.obtainMessage();
                                msg.what=0;
                                msg.obj=JsonUtil.getCircleAndTopicModelList(result);
                                mHandler.sendMessage(msg);
                            } else {
                                no_data.setVisibility(View.VISIBLE);
                                CommonTools.showToast(CircleMyLikeTopicActivity.this, "还没有喜欢的话题!");
                            }
                        } else {
                            CommonTools.showToast(CircleMyLikeTopicActivity.this, "亲，无法获取数据");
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
            } catch (Exception e) {
                // Any failure building or starting the request is only printed; the user sees no
                // message.
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(CircleMyLikeTopicActivity.this, "网络连接不可用!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the rows after any returning activity, regardless of request or result code,
        // once at least one batch has arrived.
        if(nextdatalist!=null && nextdatalist.size()>0) {
            adapter.notifyDataSetChanged();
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
    /**
     * Updates or removes rows by index; an index outside 0 to size minus 1, including the default
     * -1 for a missing extra, is ignored.
     */
    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.csbjstx.service.circlemycarestopic")){
                int topicposition=intent.getIntExtra("topicposition", -1);
                if(topicposition>=0 && topicposition<datalist.size()){
                    // Counts are stored as strings, so "7" is parsed, incremented and written back
                    // as "8".
                    datalist.get(topicposition).responseNum=""+(Integer.parseInt(datalist.get(topicposition).responseNum)+1);
                    adapter.notifyDataSetChanged();
                }

            }
            if(action.equals("com.csbjstx.service.circletopic")){
                // Like changes use "position" and a non-empty "isLove"; share changes use
                // "sharepositionmyclike". One broadcast may carry both, and the like change is
                // applied first.
                int topicposition=intent.getIntExtra("position", -1);
                String isLove=intent.getStringExtra("isLove");
                int share_position = intent.getIntExtra("sharepositionmyclike", -1);
                if(topicposition>=0 && topicposition<datalist.size() && isLove!=null && !isLove.equals("")){
                    datalist.get(topicposition).isLove=isLove;
                    // The topic is dropped from this list once its like state changes, since it no
                    // longer belongs on the liked screen.
                    datalist.remove(topicposition);
                    adapter.notifyDataSetChanged();
                }
                // Because a removal above runs first, this index is checked against the shorter
                // list: in a 3-row list, removing row 0 leaves 2 rows, so a share index of 2 is
                // ignored.
                if (share_position >= 0 && share_position < datalist.size()){
                    datalist.get(share_position).shareNum=""+(Integer.parseInt(datalist.get(share_position).shareNum)+1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only registers made in initView are undone here; the field is left set.
        if(receiver!= null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Clears the static Bimp collections and resets Bimp.max to 0, clears the stored image list
     * and deletes files through BimpUtils. Any exception is printed, so the back button still
     * finishes the screen.
     */
    private void doSomeThingBeforeFinish() {
        try {

            Bimp.drr.clear();
            Bimp.uploadDir.clear();
            Bimp.max = 0;
            ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
            BimpUtils.deleteFile(this);
            // Asks the media scanner to rescan the external storage root using a file URI.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
