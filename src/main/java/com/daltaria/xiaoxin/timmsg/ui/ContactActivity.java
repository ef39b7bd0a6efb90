/*
 * Lists the user's friends sorted by the pinyin of each name's first character, with a side letter
 * bar that jumps to the first friend under the chosen letter. onCreate binds the views first and
 * then builds the data, so the list view exists before setData gives it an adapter. setData reads
 * friends from the FriendshipInfo singleton, gives each one a first character, sorts them and
 * records where each letter starts. It then attaches a fresh adapter whose header rows open the
 * new-friend, group and search screens. The activity observes FriendshipInfo so that changes
 * rebuild the list, and it stops observing in onDestroy.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.msg.addfriend.AddFriendsActivity;
import com.daltaria.xiaoxin.msg.contact.SearchFriendActivity;
import com.daltaria.xiaoxin.timmsg.adapters.ContactAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.utils.PinYin;
import com.daltaria.xiaoxin.timmsg.utils.PinyinComparatorList;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.ui.OnChooseLetterChangedListener;
import com.tencent.qcloud.ui.SideBar;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 通信录页
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener, Observer {

    private RecyclerView lv_friend;
    private SideBar sideBar;
    private TextView tv_hint;
    /**
     * First letter to the index of the first friend with that letter in the sorted list; filled in
     * setData and read by selectRecyclerView.
     */
    private ArrayMap<String,Integer> lettes;
    private View topbar;
    private ContactAdapter contactadapter;
    private List<FriendProfile> friends;
    /**
     * Counts onResume calls so that the first resume, which follows the fresh build in onCreate,
     * skips the refresh.
     */
    private int frequency=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_timmsg_fragment_contact);

        findViewById();
        initView();
    }


    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_title_headerbar))
                .setLeftClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightImageBackgroundRes(R.drawable.selector_addfri)
                .setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // canOpen is cleared before the add-friend screen starts, so while it
                        // stays false, further taps on the add button do nothing.
                        if(canOpen) {
                            canOpen = false;
                            Intent intentadd = new Intent(ContactActivity.this, AddFriendsActivity.class);
                            startActivity(intentadd);
                        }
                    }
                })
                .setTitle("通讯录").build();

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        lv_friend = (RecyclerView) findViewById(R.id.lv_friend);
        sideBar.setOnTouchingLetterChangedListener(new OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetter(String s) {
                // Shows the chosen letter in the overlay hint and scrolls the list.
                // onNoChooseLetter hides the hint again.
                if (!tv_hint.isShown()) {
                    tv_hint.setVisibility(View.VISIBLE);
                }
                tv_hint.setText(s);
                selectRecyclerView(s);
            }

            @Override
            public void onNoChooseLetter() {
                tv_hint.setVisibility(View.GONE);
            }
        });
        lv_friend.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initView() {
        setData();
        //注册好友关系变化监听
        FriendshipInfo.getInstance().addObserver(this);
    }

    private void setData() {

        lettes = new ArrayMap<>();
        friends= FriendshipInfo.getInstance().getFriendsNoGroup();

        for(FriendProfile frendprofile : friends){
            // Each name must be non-empty after trimming, because substring(0, 1) throws on an
            // empty string.
            String cahr = PinYin.getPinYin(frendprofile.getName().trim().substring(0, 1));
            frendprofile.setFirstChar(cahr);
        }
        // Sorting has to come before the loop below, because the head indexes and the letter
        // positions refer to the sorted order.
        Collections.sort(friends,new PinyinComparatorList());
        for (int i = 0; i < friends.size(); i++) {
            friends.get(i).setHeadIndex(i);
            // Only the first occurrence of a letter is kept. For sorted first characters A, A, B,
            // the map becomes A to 0 and B to 2, and the head indexes become 0, 1, 2.
            if (!lettes.containsKey(friends.get(i).getFirstChar())) {
                lettes.put(friends.get(i).getFirstChar(), i);
            }
        }
        contactadapter = new ContactAdapter(friends,this,lettes);
        contactadapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opening a friend is left to the profile's own onClick, called with this
                // activity.
                friends.get(position).onClick(ContactActivity.this);
            }
        });

        contactadapter.setOnNewFriendClickListener(new ContactAdapter.OnNewFriendClickListener() {
            @Override
            public void onItemClick(View view) {
                Intent intent = new Intent(ContactActivity.this,FriendshipManageMessageActivity.class);
                startActivity(intent);
            }
        });
        contactadapter.setOnClazzClickListener(new ContactAdapter.OnClazzClickListener() {
            @Override
            public void onItemClick(View view) {
                Intent intent = new Intent(ContactActivity.this,GroupListActivity.class);
                intent.putExtra("type","Public");
                startActivity(intent);
            }
        });
        //搜索
        contactadapter.setOnSearchClickListener(new ContactAdapter.OnSearchClickListener() {
            @Override
            public void onItemClick(View view) {
                Intent intent = new Intent(ContactActivity.this,SearchFriendActivity.class);
                intent.putExtra("type","Public");
                startActivity(intent);
            }
        });


        lv_friend.setAdapter(contactadapter);

    }

    /**
     * Letters with no friend are ignored. Otherwise the list scrolls to the stored index plus one:
     * with B at index 2, it scrolls to adapter position 3.
     */
    private void selectRecyclerView(String s) {
        if (lettes.containsKey(s)) {
            int pos = lettes.get(s);
            lv_friend.scrollToPosition(pos+1);//滑动到指定位置
        }
    }

    @Override
    public void onResume() {
        System.out.println("===frequency==="+frequency);
        // Later resumes rebind the existing adapter to the current state of the friend list.
        if (frequency != 0) {
            contactadapter.notifyDataSetChanged();
        }
        frequency++;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        TIMManager.getInstance().getEnv();
        // Only notifications from FriendshipInfo rebuild the list and adapter.
        if(observable instanceof FriendshipInfo) {
            setData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the singleton's observers, so a destroyed activity stops
        // getting rebuild calls.
        FriendshipInfo.getInstance().deleteObserver(this);
    }

}
