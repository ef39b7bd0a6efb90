/*
 * Shows a group's members as an alphabetical list with section headers, a side index bar and a
 * floating letter popup. initView finds the viewer's role for the class id from the intent, copies
 * GroupProfileActivity.members and calls showData. showData gives each member a pinyin section
 * letter, sorts them, and builds adapterData, which mixes header strings with User rows. It also
 * builds map, from each letter to the index of its first member in mems. A tap opens a profile or
 * an add-friend screen. For a teacher, a long press offers a phone call, which goes through the
 * CALL_PHONE permission flow with request code 20. The letter popup is added to the WindowManager
 * and removed in onDestroy.
 */
package com.daltaria.xiaoxin.msg.groupchat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.GroupMemsAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.GroupProfileActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.timmsg.utils.PinYin;
import com.daltaria.xiaoxin.timmsg.utils.PinyinComparatorListGroupMem;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class GroupMemsActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_groupmems;
    private SideBar sideBar;
    private TextView indexBar_dialog;
    private View topbar;
    private GroupMemsAdapter groupMemsAdapter;
    private WindowManager mWindowManager;
    /**
     * Row list for the adapter and both click listeners. A header is a String and a member is a
     * User, so a position must be type-checked before it is cast.
     */
    private ArrayList adapterData;
    /**
     * Maps a section letter to the index in sorted mems, not in adapterData, of the first member
     * with that letter.
     */
    private ArrayMap<String, Integer> map;
    private final String mPageName = "GroupMemsActivity";
    private ArrayList<User> mems = new ArrayList<>();
    /**
     * Holds the number chosen in the long-press dialog until the permission result arrives, so the
     * call can be retried from onRequestPermissionsResult.
     */
    private String telNum;
    private String classId = "";
    private String type = "";
    private String role = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_groupmems);
        // Obtained before initView, because showData adds the letter popup through this manager.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        lv_groupmems = (ListView) findViewById(R.id.lv_groupmems);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                }).setTitle("群成员").build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Code 20 matches both the request in callPhone and the CommonTools.checkPermission
            // call. A grant retries the call with the stored telNum, and a denial shows one
            // explanatory dialog at most. Any exception here is caught and ignored.
            if (requestCode == 20) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(telNum);
                } else {
                    if (!CustomSureDialog.getInstance().isAlertDialog()) {
                        CustomSureDialog.getInstance().createAlertDialog(this,
                                getString(R.string.open_call_phone), "知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CustomSureDialog.getInstance().cancelAlertDialog();
                                    }
                                }).show();
                    }

                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 真正实现拨打电话
     *
     * @param telNum 电话号码
     */
    private void callPhone(String telNum) {
        // The intent is built first but is started only when CALL_PHONE is already granted.
        // Otherwise the permission is requested and the call is redone on the permission result.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + telNum));
        //申请CALL_PHONE权限
        if (ActivityCompat.checkSelfPermission(GroupMemsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 20);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void initView() {

        adapterData = new ArrayList();
        map = new ArrayMap<>();
        classId = getIntent().getStringExtra("id");
        ArrayList<Clazz> clazzs = ClazzListManager.getInstance(this).getAllClazzByClazz(uid, classId);
        // The role becomes "教师" as soon as any returned entry has that role, and "家长" if entries
        // exist but none does. With no entries, role stays "", so the long-press call is never
        // offered.
        for (int i = 0; i < clazzs.size(); i++) {
            if ("教师".equals(clazzs.get(i).role)) {
                role = "教师";
                break;
            } else {
                role = "家长";
            }
        }

        type = getIntent().getStringExtra("type");
        // mems is appended to, so it is a snapshot of the shared static list at creation, not a
        // live view.
        mems.addAll(GroupProfileActivity.members);

        showData();
    }


    @Override
    public void onResume() {
        super.onResume();
        /**PageStart统计时长*/
        MobclickAgent.onPageStart(mPageName);
        /**友盟统计*/
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();

                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Guarded because removal fails if the popup was never added to the window.
            mWindowManager.removeViewImmediate(indexBar_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showData() {

        for (User friend : mems) {

            // The first character of the trimmed full name decides the section. An empty or blank
            // name goes under "#".
            String trimmedName = friend.fullName.trim();
            String cahr = PinYin.getPinYin(trimmedName.isEmpty() ? "#" : trimmedName.substring(0, 1));
            friend.firstChar = cahr;

        }

        // The loop below emits a header only the first time a letter appears, so one letter's
        // members must be adjacent after this sort. Otherwise they would be split across repeated
        // positions under the first header.
        Collections.sort(mems, new PinyinComparatorListGroupMem());

        // Example with sorted letters A, A, B: adapterData becomes ["A", m0, m1, "B", m2], and map
        // becomes {A: 0, B: 2}.
        for (int i = 0; i < mems.size(); i++) {
            if (!map.containsKey(mems.get(i).firstChar)) {
                map.put(mems.get(i).firstChar, i);
                adapterData.add(mems.get(i).firstChar);
                adapterData.add(mems.get(i));
            } else {
                adapterData.add(mems.get(i));
            }
        }
        // The adapter receives the role and map as well as the rows.
        groupMemsAdapter = new GroupMemsAdapter(adapterData, this, role, map);
        lv_groupmems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if ("教师".equals(role)) {
                        // On a header row this cast throws; the catch prints it and the handler
                        // returns false.
                        final User member = (User) adapterData.get(i);
                        CustomAlertDialog.getInstance().createAlertDialog(GroupMemsActivity.this,
                                "确认拨打电话？", "取消", "拨打", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                        // remembered for the call after the permission is granted
                                        telNum = member.phoneNumber;
                                        // If checkPermission returns true, the permission result
                                        // handler places the call later, using the telNum stored
                                        // above.
                                        if (!CommonTools.checkPermission(GroupMemsActivity.this, null,
                                                new String[]{Manifest.permission.CALL_PHONE}, 20)) {
                                            callPhone(member.phoneNumber);
                                        }
                                    }
                                }).show();
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
        lv_groupmems.setAdapter(groupMemsAdapter);
        sideBar.setListView(lv_groupmems);
        // The popup is inflated without a parent and starts invisible; it is added as its own
        // window. The not-touchable and not-focusable flags let touches pass through to the list.
        // It is then handed to sideBar.
        indexBar_dialog = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        indexBar_dialog.setVisibility(View.INVISIBLE);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(indexBar_dialog, lp);
        sideBar.setTextView(indexBar_dialog);

        lv_groupmems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores positions outside adapterData, and the check below skips header rows.
                if (i < 0 || i >= adapterData.size())
                    return;
                if (!(adapterData.get(i) instanceof String)) {

                    User groupMemberProfile = (User) adapterData.get(i);
                    // Tapping your own entry only shows a toast.
                    if (uid.equals(groupMemberProfile.userId)) {
                        CommonTools.showToast(getApplicationContext(), "这是你自己");
                    } else {
                        // A member whose registered value is "0" gets a toast instead of
                        // navigation.
                        if (groupMemberProfile.registered.equals("0")) {
                            CommonTools.showToast(GroupMemsActivity.this, "该用户尚未注册");
                        } else {
                            // A friend opens ProfileActivity with "identify". Anyone else opens
                            // AddFriendActivity with the member's id and full name.
                            boolean isfriend = FriendshipInfo.getInstance().isFriend(groupMemberProfile.userId);
                            if (isfriend) {
                                Intent intent = new Intent(GroupMemsActivity.this, ProfileActivity.class);
                                intent.putExtra("identify", groupMemberProfile.userId);
                                startActivity(intent);
                            } else {
                                Intent person = new Intent(GroupMemsActivity.this, AddFriendActivity.class);
                                person.putExtra("id", groupMemberProfile.userId);
                                person.putExtra("name", groupMemberProfile.fullName);
                                startActivity(person);
                            }
                        }
                    }
                }
            }
        });
    }
}
