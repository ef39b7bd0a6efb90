package com.daltaria.xiaoxin.timmsg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.msg.adapter.AddFriendListAdapter;
import com.daltaria.xiaoxin.timmsg.adapters.FriendManageMessageAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendFuture;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.SwipeListView2;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.imsdk.ext.sns.TIMFutureFriendType;
import com.tencent.qcloud.presentation.event.FriendshipEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 新朋友：收到的、发出的好友申请和已通过的。收到的申请可以直接接受，点击打开申请详情
 * （接受或拒绝）；左滑可以从列表里删掉一项。进入后好友申请的未读数（Global.count）清零
 */
public class FriendshipManageMessageActivity extends BaseActivity implements Observer {

    /**
     * Request code for the detail page; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int REQUEST_HANDLE = 100;

    private SwipeListView2 listView;
    private TextView noData;
    private FriendManageMessageAdapter adapter;
    /**
     * Final because the adapter is given this same instance, so reloads replace its contents in
     * place instead of assigning a new list.
     */
    private final List<FriendFuture> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_timmsg_activity_friendship_manage);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("新的朋友");
        listView = (SwipeListView2) findViewById(R.id.list);
        noData = (TextView) findViewById(R.id.no_data);
    }

    @Override
    protected void initView() {
        // Entering the page clears the unread count. onSuccess clears it again, so requests that
        // arrive while the page is open are also counted as read.
        Global.count = 0;
        adapter = new FriendManageMessageAdapter(this, R.layout.main_timmsg_item_friend_future, list,
                listView.getRightViewWidth());
        adapter.setOnRightItemClickListener(new AddFriendListAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // Removes the row from this list only. The next getFutureFriends rebuilds the list
                // from the server and drops this change.
                listView.deleteItem(listView.getCurrentView());
                list.remove(position);
                adapter.notifyDataSetChanged();
                noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only received requests open the detail page, and accepted ones open the profile.
                // Any other type, such as a sent request, does nothing on click.
                FriendFuture future = list.get(position);
                if (future.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE) {
                    Intent intent = new Intent(FriendshipManageMessageActivity.this, FriendshipHandleActivity.class);
                    intent.putExtra("id", future.getIdentify());
                    intent.putExtra("word", future.getMessage());
                    startActivityForResult(intent, REQUEST_HANDLE);
                } else if (future.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_DECIDE_TYPE) {
                    ProfileActivity.navToProfile(FriendshipManageMessageActivity.this, future.getIdentify());
                }
            }
        });
        // Paired with deleteObserver in onDestroy. Without that, the FriendshipEvent singleton
        // keeps notifying, and keeps a reference to, this activity after it is destroyed.
        FriendshipEvent.getInstance().addObserver(this);
        getFutureFriends();
    }

    private void getFutureFriends() {
        TIMFriendshipManagerExt.getInstance().getFutureFriends(new TIMValueCallBack<List<TIMFriendFutureItem>>() {
            @Override
            public void onError(int code, String desc) {
                CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
            }

            @Override
            public void onSuccess(List<TIMFriendFutureItem> items) {
                Global.count = 0;
                // Clearing first keeps repeated reloads, from update or onActivityResult, from
                // adding duplicate items.
                list.clear();
                for (TIMFriendFutureItem item : items) {
                    list.add(new FriendFuture(item));
                }
                adapter.notifyDataSetChanged();
                noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 详情页接受或拒绝后重新读出列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HANDLE && resultCode == RESULT_OK) {
            getFutureFriends();
        }
    }

    /**
     * 有新的好友申请或好友变化时重新读出
     */
    @Override
    public void update(Observable observable, Object data) {
        // The observer is removed only in onDestroy, so events can still arrive after finish().
        // This skips a request whose result would no longer be shown.
        if (!isFinishing()) {
            getFutureFriends();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FriendshipEvent.getInstance().deleteObserver(this);
    }
}
