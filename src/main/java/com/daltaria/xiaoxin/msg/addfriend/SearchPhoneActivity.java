package com.daltaria.xiaoxin.msg.addfriend;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;

import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.PhoneContactListAdapter;
import com.daltaria.xiaoxin.msg.contact.BaseSearchActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.UserPreference;

/**
 * 在手机联系人（PhoneContactActivity 读出的列表）里按名字或号码搜索；点击和联系人列表一样：
 * 没有账号的发短信邀请，已是好友的看资料，其他的去加好友
 */
public class SearchPhoneActivity extends BaseSearchActivity<User> {

    @Override
    protected void initView() {
        initView("搜索手机联系人", "没有找到该联系人");
        // Shows the empty results list at once, before anything is typed.
        showResults();
    }

    @Override
    protected Iterable<? extends User> candidates() {
        // Reads the static list filled by PhoneContactActivity, so the search sees only what that
        // screen loaded.
        return PhoneContactActivity.allList;
    }

    @Override
    protected boolean matches(User user, String text) {
        // Case-sensitive substring match on either field; a null field never matches.
        return (user.userName != null && user.userName.contains(text))
                || (user.phoneNumber != null && user.phoneNumber.contains(text));
    }

    @Override
    protected void showResults() {
        // A new adapter for each search, so the list always shows the current results.
        PhoneContactListAdapter adapter = new PhoneContactListAdapter(this, results);
        adapter.setOnItemClickListener(new PhoneContactListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                onResultClick(results.get(position), position);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResultClick(User user, int position) {
        // addGlag "0" gets an SMS invite, but only when the number passes isGlobalPhoneNumber;
        // otherwise the click does nothing.
        if ("0".equals(user.addGlag)) {
            if (PhoneNumberUtils.isGlobalPhoneNumber(user.phoneNumber)) {
                String name = UserPreference.getInstance(this).getUserName();
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.phoneNumber));
                intent.putExtra("sms_body", name + "邀请您加入e学，老师家长都在这;注册地址:http://signup.example/invite");
                startActivity(intent);
            }
        } else if (FriendshipInfo.getInstance().isFriend(user.userId)) {
            ProfileActivity.navToProfile(this, user.userId);
        } else {
            Intent intent = new Intent(this, AddFriendActivity.class);
            intent.putExtra("id", user.userId);
            startActivity(intent);
        }
    }
}
