package com.daltaria.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.TheThirdAuthorization.AuthorizationActivity;
import com.daltaria.xiaoxin.loaction.LoactionUtil;
import com.daltaria.xiaoxin.msg.main.MsgCenterActivity;
import com.daltaria.xiaoxin.timmsg.adapters.ConversationAdapter;
import com.daltaria.xiaoxin.timmsg.model.Conversation;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.timmsg.ui.ContactActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.OnActivityFragmentInteractiveListener;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.VersionUpgrade;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 主界面：服务、消息（会话列表）、我 三个页签，页签上的角标由 Global 的计数和广播更新
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener, Observer, OnActivityFragmentInteractiveListener {

    private static final int TAB_SERVICE = 0;
    private static final int TAB_MSG = 1;
    private static final int TAB_MYSELF = 2;

    private ServiceFragment serviceFragment;
    private MySelfFragment mySelfFragment;
    private View layout_msg;
    private ListView lv_conversation;
    private TextView tv_service, tv_msg, tv_myself;
    private TextView msg_num;
    private View service_red, msg_red, myself_red;
    private int currentTab = -1;

    private final List<Conversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;
    private IndexBroadcast receiver;
    private boolean isGetOfflineMessage = false;
    private final String mPageName = "IndexActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_index);
        if (CommonTools.isEmpty(Global.userId)) {
            Global.userId = uid;
        }
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("消息").setLeftTitle("消息中心").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同通知：进入后隐藏 消息 页签上消息中心的小红点
                startActivity(new Intent(IndexActivity.this, MsgCenterActivity.class).putExtra("hideMsgRedPoint", true));
            }
        }).setRightText("通讯录").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ContactActivity.class);
            }
        }).build();
        layout_msg = findViewById(R.id.layout_msg);
        lv_conversation = (ListView) findViewById(R.id.lv_conversation);
        lv_conversation.setEmptyView(findViewById(R.id.tv_noconversation));
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_myself = (TextView) findViewById(R.id.tv_myself);
        msg_num = (TextView) findViewById(R.id.msg_num);
        service_red = findViewById(R.id.service_red);
        msg_red = findViewById(R.id.msg_red);
        myself_red = findViewById(R.id.myself_red);
        findViewById(R.id.tab_service).setOnClickListener(this);
        findViewById(R.id.tab_msg).setOnClickListener(this);
        findViewById(R.id.tab_myself).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        adapter = new ConversationAdapter(this, R.layout.item_conversation, conversations, 0, new ArrayMap<String, String>());
        lv_conversation.setAdapter(adapter);
        lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                ChatActivity.navToChat(IndexActivity.this, conversation.getIdentify(), conversation.getType());
            }
        });
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);

        receiver = new IndexBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.exiaoxin.service.loginsuccess");
        filter.addAction("com.exiaoxin.service.msggroup");
        filter.addAction("com.exiaoxin.service.middleredpoint");
        filter.addAction("com.daltaria.xiaoxin.hidemsgcenterredpoint");
        filter.addAction("com.exiaoxin.service.onlinenum");
        filter.addAction("com.juzi.exiaoxin.clicknewinfo");
        filter.addAction("com.juzi.exiaoxin.shownewinfo");
        filter.addAction("com.juzi.exiaoxin.allred");
        filter.addAction("com.daltaria.xiaoxin.getOnlineSchoolAfterSetTags");
        registerReceiver(receiver, filter);

        // 极光推送：注册后上传RegistrationId、设置别名和标签（JPushNotificatioinReceiver），关注的网校存好后取离线时的通知；定位一次，记录登录统计
        PushTools.getInstance(this).initPush();
        LoactionUtil.init().startLocation(LoactionUtil.init().mLocationListener);
        // 检查新版本：有新版本时提示升级、我 显示红点，没有时显示活动弹窗
        new VersionUpgrade(this).getVersion(0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                updateBadges();
            }
        });

        showTab(getIntent().getIntExtra("id", TAB_SERVICE));

        // 另一个应用请求用本应用的账号登录或付款（启动页保存的 appname 等），登录后到授权界面
        if (!CommonTools.isEmpty(PrefUtils.getString(this, "appname", ""))) {
            openActivity(AuthorizationActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_service:
                showTab(TAB_SERVICE);
                break;
            case R.id.tab_msg:
                showTab(TAB_MSG);
                break;
            case R.id.tab_myself:
                showTab(TAB_MYSELF);
                break;
            default:
                break;
        }
    }

    /**
     * 切换页签：服务和我是Fragment（隐藏/显示），消息是会话列表
     */
    private void showTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (serviceFragment != null) {
            ft.hide(serviceFragment);
        }
        if (mySelfFragment != null) {
            ft.hide(mySelfFragment);
        }
        layout_msg.setVisibility(tab == TAB_MSG ? View.VISIBLE : View.GONE);
        if (tab == TAB_SERVICE) {
            if (serviceFragment == null) {
                serviceFragment = new ServiceFragment();
                ft.add(R.id.content, serviceFragment);
            } else {
                ft.show(serviceFragment);
            }
        } else if (tab == TAB_MYSELF) {
            if (mySelfFragment == null) {
                mySelfFragment = new MySelfFragment();
                ft.add(R.id.content, mySelfFragment);
            } else {
                ft.show(mySelfFragment);
            }
        } else {
            refreshConversations();
        }
        ft.commit();
        currentTab = tab;
        int selected = getResources().getColor(R.color.blue1);
        int normal = getResources().getColor(R.color.color_gray);
        tv_service.setTextColor(tab == TAB_SERVICE ? selected : normal);
        tv_msg.setTextColor(tab == TAB_MSG ? selected : normal);
        tv_myself.setTextColor(tab == TAB_MYSELF ? selected : normal);
    }

    /**
     * 读取会话列表，聊天未读数记入 Global.msg_Count
     */
    private void refreshConversations() {
        conversations.clear();
        long unread = 0;
        for (TIMConversation timConversation : TIMManagerExt.getInstance().getConversationList()) {
            Conversation conversation = new Conversation(timConversation);
            conversations.add(conversation);
            unread += conversation.getUnreadNum();
        }
        adapter.notifyDataSetChanged();
        Global.msg_Count = (int) unread;
        updateBadges();
    }

    /**
     * 消息：聊天未读数 + 好友申请数，没有数字时显示消息中心的红点；服务：有新功能消息或网校消息；我：有新版本
     */
    private void updateBadges() {
        int count = Global.msg_Count + Global.count;
        if (count > 0) {
            msg_num.setText(count > 99 ? "99+" : String.valueOf(count));
            msg_num.setVisibility(View.VISIBLE);
            msg_red.setVisibility(View.GONE);
        } else {
            msg_num.setVisibility(View.GONE);
            msg_red.setVisibility("true".equals(UserPreference.getInstance(this).getMiddleRed(uid)) ? View.VISIBLE : View.GONE);
        }
        service_red.setVisibility(hasNewFunction() || Global.onlinecount > 0 ? View.VISIBLE : View.GONE);
        myself_red.setVisibility(Global.hasRedPoint ? View.VISIBLE : View.GONE);
    }

    /**
     * 功能新消息数（UserPreference.getFunctionId，逗号分隔）有一项不为0
     */
    private boolean hasNewFunction() {
        for (String num : UserPreference.getInstance(this).getFunctionId().split(",")) {
            if (!CommonTools.isEmpty(num.trim()) && !"0".equals(num.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 新消息（MessageEvent）或会话需要刷新（RefreshEvent）
     */
    @Override
    public void update(Observable observable, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    refreshConversations();
                }
            }
        });
    }

    /**
     * MySelfFragment 每次显示时通知
     */
    @Override
    public void onActivityFragmentInteractive() {
        updateBadges();
    }

    class IndexBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.exiaoxin.service.loginsuccess".equals(action) || "com.exiaoxin.service.msggroup".equals(action)) {
                refreshConversations();
            } else if ("com.daltaria.xiaoxin.getOnlineSchoolAfterSetTags".equals(action)) {
                // 标签设置好后，读取好友和关注的网校（ModifyInfosBroadcastReceiver）
                sendBroadcast(new Intent("com.ModifyInfosBroadcastReceiver"));
            } else {
                if ("com.daltaria.xiaoxin.hidemsgcenterredpoint".equals(action)) {
                    UserPreference.getInstance(IndexActivity.this).storeMiddleRed("false", uid);
                } else if ("com.juzi.exiaoxin.allred".equals(action) && !isGetOfflineMessage) {
                    isGetOfflineMessage = true;
                    PushTools.getInstance(IndexActivity.this).getOfflineMessage(false, null);
                }
                updateBadges();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        refreshConversations();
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
        unregisterReceiver(receiver);
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        AppManager.getInstance().killActivity(this);
    }
}
