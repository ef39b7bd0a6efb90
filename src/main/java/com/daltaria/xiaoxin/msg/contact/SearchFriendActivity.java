package com.daltaria.xiaoxin.msg.contact;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.adapters.ProfileSummaryAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.ProfileSummary;

/**
 * 搜索好友：按名字（备注、昵称）包含输入的文字找好友，点击打开好友资料
 */
public class SearchFriendActivity extends BaseSearchActivity<ProfileSummary> {

    private ProfileSummaryAdapter adapter;

    @Override
    protected void initView() {
        initView("搜索好友", "没有找到该好友");
        // The adapter is built on results itself, so showResults only has to call
        // notifyDataSetChanged.
        adapter = new ProfileSummaryAdapter(this, R.layout.main_timmsg_item_profile_summary, results);
        listView.setAdapter(adapter);
    }

    @Override
    protected Iterable<? extends ProfileSummary> candidates() {
        return FriendshipInfo.getInstance().getFriendsNoGroup();
    }

    @Override
    protected boolean matches(ProfileSummary friend, String text) {
        // Case-sensitive substring match on the name shown for the friend.
        return friend.getName().contains(text);
    }

    @Override
    protected void showResults() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResultClick(ProfileSummary friend, int position) {
        friend.onClick(this);
    }
}
