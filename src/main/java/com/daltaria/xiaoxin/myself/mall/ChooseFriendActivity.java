/*
 * Shows the user's friends in an alphabetical list with a side index bar, lets the user pick one,
 * and sends a score-shop gift to that friend. onCreate reads the goods, count, extra and type from
 * the intent. getList turns friend profiles into User rows, and a tap on a row records its index
 * in which. The top bar's right button then runs one of two paths. For type 1 it posts an exchange
 * request and, on success, a send request with the returned id. For type 2 it posts the send
 * request directly with the goods id. Network callbacks report back through mHandler message
 * codes, which close the loading dialog and either show a toast or return the goods to the caller
 * with result code 60.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.myself.adapter.ChooseFriendAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.utils.PinYin;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinyinComparatorList;
import com.daltaria.xiaoxin.view.SideBar;
import com.tencent.imsdk.TIMManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFriendActivity extends BaseActivity implements Observer {
    
    private SideBar sideBar;
    private TextView mDialogText;
    private ListView listview;
    private ArrayList<User> list = new ArrayList<>();
    private ChooseFriendAdapter adapter;
    /**
     * Index into list of the chosen friend; -1 means none, and the send button refuses to act
     * while it stays -1.
     */
    private int which = -1;
    private PopupWindow successPopup;
    /**
     * Quantity sent in both the exchange and the send request bodies; it is 0 when the intent
     * carries no "count".
     */
    private int count = 0;
    private String extra = "";
    private List<FriendProfile> friends;
    private Goods goods;
    /**
     * 1 means exchange then send, 2 means send directly; any other value, including the default 0,
     * makes the send button do nothing after a friend is chosen.
     */
    private int type = 0;



    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private final String mPageName = "ChooseFriendActivity";
    /**
     * Shared by both requests; it is cleared and refilled with Uid and AccessToken before each
     * post.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_mall_choose_friend);

        // 获取商品
        Intent intent = getIntent();
        goods = (Goods) intent.getSerializableExtra("goods");
        count = intent.getIntExtra("count", 0);
        extra = intent.getStringExtra("extra");
        type = intent.getIntExtra("type",0);
        // TextUtils.isEmpty also catches null, so extra is never null and the send body always
        // carries a string.
        if(TextUtils.isEmpty(extra)){
            extra = "";
        }

        // Message codes: 1 means the friend list is ready, 3 means a request failed, 4 carries the
        // send status string in obj, and 6 means the exchange step failed.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops late network replies once the screen is gone or closing, so no dialog or
                // toast is touched after that.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        DialogManager.getInstance().cancelDialog();
                        break;
                    case 3:
                        // 请求失败
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(ChooseFriendActivity.this, R.string.fail_to_request);
                        break;
                    case 4:
                        // 服务器返回赠送结果
                        DialogManager.getInstance().cancelDialog();
                        String status = (String) msg.obj;
                        // Only the exact string "success" counts; any other status shows the
                        // failure toast and keeps the screen open.
                        if (status.equals("success")) {
                            // 送出成功
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // 通知上一页面更新
                            if(type == 1){
                                // On the exchange-and-send path, the goods handed back carries the
                                // recipient's full name in tagTxt.
                                goods.tagTxt = list.get(which).fullName;
                            }
                            bundle.putSerializable("goods", goods);
                            intent.putExtras(bundle);
                            // The caller receives result code 60 together with the goods in the
                            // result intent.
                            setResult(60, intent);
                            finish();
                        } else {
                            CommonTools.showToast(ChooseFriendActivity.this,"赠送失败");
                        }
                        break;
                    case 6:
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(ChooseFriendActivity.this,"赠送失败");
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered here and removed in onDestroy, so update is only called while this screen
        // exists.
        FriendshipInfo.getInstance().addObserver(this);
        findViewById();
        initView();
        // Must run after initView, because getList fills the list the adapter already holds and
        // then sends message 1, which calls adapter.notifyDataSetChanged.
        getList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FriendshipInfo.getInstance().deleteObserver(this);
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("选择接收人")
                .setRightText("赠送")
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (which == -1) {
                            CommonTools.showToast(ChooseFriendActivity.this, "请选择接收人");
                        } else {
                            if(type == 1){
                                //兑换并赠送
                                exchange_give();
                            }else if(type == 2){
                                give(goods.id);
                            }
                        }
                    }
                });
        listview = (ListView) findViewById(R.id.list);
        sideBar = (SideBar) findViewById(R.id.sideBar_creategroup);
    }

    //赠送给指定好友
    private void give(String userGiftId) {
        try {
            String url = Global.UrlApi + "api/v2/scoreshop/doSendGift";
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            JSONObject obj = new JSONObject();
            obj.put("accessUser", list.get(which).userId);
            obj.put("userGiftId", userGiftId);
            obj.put("count", count);
            obj.put("extra", extra);
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String result1 = json.getString("status");

                        Message msg = mHandler.obtainMessage();
                        msg.what = 4;
                        // The status string travels to the handler, which decides between
                        // finishing with a result and showing a failure toast.
                        msg.obj = result1;
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    // Message 3 closes any open loading dialog and shows the generic
                    // request-failed toast.
                    mHandler.sendEmptyMessage(3);
                }

                @Override
                public void onFinished() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(3);
        }
    }

    //兑换并赠送
    private void exchange_give(){
        // Offline, only a toast is shown and no dialog is opened, so nothing needs cancelling.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // This dialog stays open across both requests; the handler, or the offline branch
            // inside the callback, cancels it.
            DialogManager.getInstance().createLoadingDialog(this, "正在赠送...").show();
            try {
                String url = Global.UrlApi + "api/v2/scoreshop/exchange";
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);

                JSONObject obj1 = new JSONObject();
                // The exchange body holds only the product id and the quantity; the recipient is
                // sent later, in the give step.
                obj1.put("productId",goods.id);
                obj1.put("count",count);
                NetConnectTools.getInstance().postData(url, header, null, obj1.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String result1 = json.getString("status");
                            // Read before the status is checked, so a failed reply without an "id"
                            // throws here. In that case the dialog is dismissed and the gift is
                            // reported as failed.
                            String id = json.getString("id");
                               // On success the exchange id is passed straight into give, chaining
                               // the second request; any other status goes to message 6.
                               if (result1.equals("success")) {
                               // 兑换成功,去赠送
                               if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                   // 赠送
                                   give(id);
                               } else {
                                   // The second request is skipped when the network drops between
                                   // the calls, so the dialog is closed here instead of by the
                                   // handler.
                                   DialogManager.getInstance().cancelDialog();
                                   CommonTools.showToast(getApplicationContext(), R.string.useless_network);
                               }
                               }else{
                                   // Message 6 closes the dialog and shows the gift-failed toast.
                                   mHandler.sendEmptyMessage(6);
                               }
                            } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        mHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(3);
            }

        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    @Override
    protected void initView() {
        // The adapter wraps this same list instance, so rows added later by getList appear after
        // notifyDataSetChanged without a new adapter.
        adapter = new ChooseFriendAdapter(list, this);
        listview.setAdapter(adapter);
        sideBar.setListView(listview);
        sideBar.setHasHeader(false);

        mDialogText = (TextView) findViewById(R.id.dialog_textview);
        // The letter view starts hidden and is handed to the side bar.
        mDialogText.setVisibility(View.INVISIBLE);
        sideBar.setTextView(mDialogText);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added to the list, so the click position indexes list directly
                // and can later be used in list.get(which).
                which = position;
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getList() {
        friends = FriendshipInfo.getInstance().getFriendsNoGroup();
        ArrayList<User> arrayList = new ArrayList<>();
        for (FriendProfile friend : friends) {
            User user = new User();
            user.userId = friend.getIdentify();
            // Each friend name needs at least one non-space character, since its first character
            // is taken after trim. For example, " 张三" becomes "张三", and "张" goes to
            // PinYin.getPinYin.
            String cahr = PinYin.getPinYin(friend.getName().trim().substring(0, 1));
            user.pinyin = cahr;
            // The full name keeps the untrimmed text; only the pinyin key is taken from the
            // trimmed name.
            user.fullName = friend.getName();
            user.userImageUrl = friend.getAvatarUrl();
            arrayList.add(user);
        }
        // Rows are appended, not replaced. getList runs once from onCreate, when list is still
        // empty.
        list.addAll(arrayList);
        Collections.sort(list, new PinyinComparatorList() {
        });
        // Message 1 refreshes the adapter and cancels any loading dialog.
        mHandler.sendEmptyMessage(1);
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
    public void update(Observable o, Object observable) {
        TIMManager.getInstance().getEnv();
        // Only the friends field is refreshed here; the rows already shown in list stay as getList
        // built them.
        if (observable instanceof FriendshipInfo) {
            friends = FriendshipInfo.getInstance().getFriendsNoGroup();
        }
    }

}
