/*
 * Builds a list of the device's phone contacts, each marked by whether its number belongs to a
 * registered user who is or is not already a friend. onCreate wires up the views, then initView
 * shows a loading dialog and reads every contact number on a worker thread into phonecontact. That
 * thread posts message 2, and the handler calls getList on the main thread. getList posts all
 * numbers to the server, and on success showList merges the returned users with the local contacts
 * into allList, sorts it by pinyin and refreshes the adapter. Tapping a row sends an SMS invite,
 * opens a profile or opens the add-friend screen, depending on the row's addGlag.
 */
package com.daltaria.xiaoxin.msg.addfriend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.util.ArrayMap;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.PhoneContactListAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PingYinUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PinyinComparatorList;
import com.daltaria.xiaoxin.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 手机联系人
 */
public class PhoneContactActivity extends BaseActivity implements View.OnClickListener {

    private View header;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private SideBar indexBar;
    private ListView lv_friend;
    private EditText et_search;
    private PhoneContactListAdapter phoneContactListAdapter;
    /**
     * Static, so every instance shares it. The same list object is handed to the adapter, so
     * showList clears and refills it in place and the adapter shows the change after
     * notifyDataSetChanged.
     */
    public static final ArrayList<User> allList = new ArrayList<>();
    /**
     * Filled by testReadAllContacts on the worker thread with one entry per phone number. getList
     * reads it on the main thread only after message 2 arrives, and that message is what orders
     * the two.
     */
    private final ArrayList<User> phonecontact = new ArrayList<>();
    /**
     * Registered users returned by the phonebook request. Each successful response replaces it
     * before showList merges it.
     */
    private ArrayList<User> friendList = new ArrayList<>();
    private final String mPageName = "PhoneContactActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        AppManager.getInstance().addActivity(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Message 1 only cancels the loading dialog, and message 2, sent by the loader thread in
        // initView, starts the server lookup. Both are ignored once the activity is finishing.
        mHandler = new MyHandler(this) {

            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 1:
                            DialogManager.getInstance().cancelDialog();
                            break;
                        case 2:
                            getList();
                            break;
                        default:
                            break;
                    }
                }
            }

            ;
        };

        // Views and the adapter must exist before initView, because the loader ends in getList and
        // showList, which use the adapter.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneContactActivity.this.finish();
            }
        }).setTitle("手机联系人").build();
        // The search box is a list header, so ListView positions are shifted by one against
        // allList. The header was added with no data item, so getItemAtPosition returns null for
        // it, which the null check in the row listener below skips.
        header = this.getLayoutInflater().inflate(R.layout.phonecontacthead, null);
        et_search = (EditText) header.findViewById(R.id.et_search);
        lv_friend = (ListView) findViewById(R.id.lv_friend);
        lv_friend.addHeaderView(header);
        phoneContactListAdapter = new PhoneContactListAdapter(this, allList);
        lv_friend.setAdapter(phoneContactListAdapter);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        indexBar.setListView(lv_friend);
        indexBar.setHasHeader(true);
        // The floating letter label is added straight to the window. FLAG_NOT_TOUCHABLE and
        // FLAG_NOT_FOCUSABLE let touches and key input reach the list underneath. If adding fails,
        // the exception is ignored and the side bar is still given the view.
        try {
            mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
            mDialogText.setVisibility(View.INVISIBLE);
            //用于显示在中间的TextView布局属性
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            mWindowManager.addView(mDialogText, lp); //实例添加到窗口中
        } catch (Exception e) {
        }
        //添加文本显示监听
        indexBar.setTextView(mDialogText);
        // 搜索框监听
        et_search.setOnClickListener(this);
        //添加好友
        phoneContactListAdapter.setOnItemClickListener(new PhoneContactListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Position indexes allList directly, without the header offset that the ListView
                // listener goes through.
                User user = allList.get(position);
                // "0" marks a number with no matching registered user, so an SMS invite is sent
                // with the signed-in user's name in the text. For "2" the friendship is checked
                // again: if the person has become a friend since the list was built, the profile
                // opens instead of the add-friend screen. Rows marked "1" do nothing in this
                // callback.
                if ("0".equals(user.addGlag)) {
                    String name = UserPreference.getInstance(PhoneContactActivity.this).getUserName();
                    doSendSMSTo(user.phoneNumber, name + "邀请您加入e学，老师家长都在这;注册地址:http://signup.example/invite");
                } else if ("2".equals(user.addGlag)) {
                    boolean isfriend = FriendshipInfo.getInstance().isFriend(user.userId);
                    if (isfriend) {
                        Intent aintent = new Intent(PhoneContactActivity.this, ProfileActivity.class);
                        aintent.putExtra("identify", user.userId);
                        startActivity(aintent);
                    } else {
                        Intent person = new Intent(PhoneContactActivity.this,
                                AddFriendActivity.class);
                        person.putExtra("id", user.userId);
                        startActivity(person);
                    }
                }
            }
        });

        lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    User user = (User) parent.getItemAtPosition(position);
                    if (user != null) {
                        if ("0".equals(user.addGlag)) {
                            String name = UserPreference.getInstance(PhoneContactActivity.this).getUserName();
                            doSendSMSTo(user.phoneNumber, name + "邀请您加入e学，老师家长都在这;注册地址:http://signup.example/invite");
                        } else if ("1".equals(user.addGlag)) {
                            ProfileActivity.navToProfile(PhoneContactActivity.this, user.userId);
                        } else if ("2".equals(user.addGlag)) {
                            Intent person = new Intent(PhoneContactActivity.this,
                                    AddFriendActivity.class);
                            person.putExtra("id", user.userId);
                            startActivity(person);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Dismissed later by showList, by getList's empty, error and no-network paths, or by
        // message 1.
        DialogManager.getInstance().createLoadingDialog(PhoneContactActivity.this, "正在加载中...").show();
        // Contacts are read off the main thread because the read runs one phone-table query per
        // contact. Message 2 then hands control back to the handler for the network call.
        new MyThread(this) {
            public void run() {
                super.run();
                if (activity != null && !activity.isFinishing()) {
                    testReadAllContacts();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    private void doSendSMSTo(String phoneNumber, String message) {
        // Numbers that fail isGlobalPhoneNumber, such as ones containing letters, are skipped and
        // no SMS screen opens.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, and
            // sms_body prefills the text.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }

    private void showList() {
        try {
            if (allList.size() != 0) {
                allList.clear();
            }
            // Each local number is compared with every returned user's number. On the first match,
            // the returned user is relabelled "1" (friend) or "2" (registered, not a friend) and
            // takes the contact's local name and pinyin, and the contact itself is not added.
            // Example: with contacts A 111 and B 222, and a returned friend X with 222, A is added
            // as "0" and X becomes "1" named B. allList ends as A and X, sorted by pinyin.
            for (int i = 0; i < phonecontact.size(); i++) {
                boolean flag = false;
                for (int j = 0; j < friendList.size(); j++) {
                    if (phonecontact.get(i).phoneNumber.equals(friendList.get(j).phoneNumber)) {
                        flag = true;
                        //判断是否为好友，是则改变属性
                        boolean isfriend = FriendshipInfo.getInstance().isFriend(friendList.get(j).userId);
                        if (isfriend) {
                            friendList.get(j).addGlag = "1";
                        } else {
                            friendList.get(j).addGlag = "2";
                        }
                        friendList.get(j).userName = phonecontact.get(i).userName;
                        friendList.get(j).pinyin = phonecontact.get(i).pinyin;
                        break;
                    }
                }
                if (flag == false) {
                    phonecontact.get(i).addGlag = "0";
                    allList.add(phonecontact.get(i));
                }
            }
            // Every returned user is appended, including any that matched no local number; those
            // keep the addGlag that JsonUtil gave them. If two local entries share a number, both
            // match the same user, and that user is still appended once.
            allList.addAll(friendList);
            if (allList != null) {
                // The sort compares the pinyin field, which is why matched users copy the
                // contact's pinyin above.
                Collections.sort(allList, new PinyinComparatorList());
            }
            phoneContactListAdapter.notifyDataSetChanged();
            DialogManager.getInstance().cancelDialog();
        } catch (Exception e) {
            // The dialog is also dismissed on the exception path, so a failed merge does not leave
            // the loading dialog up.
            DialogManager.getInstance().cancelDialog();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                Intent intentsearch = new Intent(this, SearchPhoneActivity.class);
                startActivity(intentsearch);
                break;
        }
    }

    /**
     * Walks the contacts table, then queries the phone table for each contact by CONTACT_ID. It
     * creates one User per number, carrying the contact's name and pinyin.
     */
    private void testReadAllContacts() {
        Cursor cursor = null;
        try {
            //查询联系人的uri
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            //从联系人uri中查询联系人姓名，id
            cursor = getContentResolver().query(uri, null, null, null, null);

            // 判定游标是否为空
            int id = 0;
            int name = 0;
            // Column indices are looked up only when rows exist. With zero rows they stay 0, but
            // moveToNext returns false at once, so they are never read.
            if (cursor.getCount() > 0) {
                // 遍历查询结果，获取系统中所有联系人名字，id,然后去查询电话号
                id = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                name = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            }

            while (cursor.moveToNext()) {
                User contacts = new User();
                String contactId = cursor.getString(id);
                String nameId = cursor.getString(name);
                contacts.userName = nameId;
                contacts.pinyin = PingYinUtil.getPingYin(nameId);
                //根据联系人id , 从联系人电话表中查询出此联系人的电话号码
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                int phoneNumIndedx = 0;
                if (phones.getCount() > 0) {
                    phoneNumIndedx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                }

                // 遍历一个联系人的所有电话号码，每个号码一条记录
                while (phones.moveToNext()) {
                    String phoneNum = phones.getString(phoneNumIndedx);
                    User numberContact = new User();
                    numberContact.userName = contacts.userName;
                    numberContact.pinyin = contacts.pinyin;
                    // Trims the number and strips every space, so "139 1234 5678" becomes
                    // "13912345678". This is the form compared with server numbers in showList.
                    numberContact.phoneNumber = phoneNum.trim().replaceAll(" ", "");
                    // The signed-in user's own number, as stored in UserPreference, is left out of
                    // the list.
                    if (!numberContact.phoneNumber.equals(UserPreference.getInstance(PhoneContactActivity.this).getPhoneNo())) {
                        numberContact.addGlag = "0";
                        phonecontact.add(numberContact);
                    }
                }
                // Each per-contact cursor is closed before the next contact is read, and the outer
                // cursor is closed in finally.
                phones.close();
            }
        } catch (Exception e) {
            // A failed query, including a null cursor, is printed, and phonecontact keeps whatever
            // was read before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @desc 判断通讯录有没有已经是好友的
     */
    private void getList() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // With no numbers read, no request is sent and the dialog is dismissed here.
            if (phonecontact.size() == 0) {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(PhoneContactActivity.this, "你的通讯录暂无联系人");
            } else {
                String url = Global.UrlApi + "api/v2/users/phonebook";
                JSONObject obj = new JSONObject();
                JSONArray locationArr = new JSONArray();
                // The body carries the phone numbers as a JSON array under friendIds, for example
                // {"friendIds":["111","222"]}.
                for (int i = 0; i < phonecontact.size(); i++) {
                    locationArr.put(phonecontact.get(i).phoneNumber);
                }
                try {
                    obj.put("friendIds", locationArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // token and uid are not declared in this class; they come from the inherited
                // members.
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            // A response made only of digits is treated as a failure code rather
                            // than as JSON.
                            if (TextUtils.isDigitsOnly(result)) {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(PhoneContactActivity.this, R.string.fail_to_request);
                            } else {
                                try {
                                    friendList = JsonUtil.getPhoneContactJson(result);
                                    if (friendList != null && friendList.size() != 0 && "".equals(friendList.get(0).userId)) {
                                        friendList.remove(0);//去掉userId为空的首项
                                    }
                                    // showList runs inside the callback, after friendList has been
                                    // replaced with the parsed response.
                                    showList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A request error dismisses the loading dialog and reports the failure,
                        // leaving the list empty.
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PhoneContactActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        } else {
            // Without a network the loading dialog shown in initView is cancelled on this path.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(PhoneContactActivity.this, R.string.useless_network);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses the fixed mPageName. onPause ends the page before calling super, the
        // reverse of this order.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes the floating letter label added in findViewById. If it was never added, the
            // exception is ignored.
            mWindowManager.removeViewImmediate(mDialogText);
        } catch (Exception e) {
        }
    }
}
