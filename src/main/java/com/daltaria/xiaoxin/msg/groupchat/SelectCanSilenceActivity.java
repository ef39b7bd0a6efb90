/*
 * Lets the user pick group members to mute from a list that an earlier screen left in a static
 * canSilenceList, shown sorted by pinyin with letter header rows and a side index bar. Each picked
 * member appears as an avatar chip in a horizontal strip beside the search field. showCheckImage
 * adds a chip and deleteImage removes one, and both keep the total counter, the strip width and
 * the confirm-button count in step. Typing in the search field filters the list by full name.
 * Pressing delete at an empty cursor position removes the last chip in two presses. Confirming
 * posts the chosen user IDs to the server, marks those users muted, returns result code 110 and
 * finishes.
 */
package com.daltaria.xiaoxin.msg.groupchat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.AddSilenceAdapter;
import com.daltaria.xiaoxin.timmsg.ui.GroupProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinyinComparatorList;
import com.daltaria.xiaoxin.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择可禁言成员页面
 *
 */
public class SelectCanSilenceActivity extends BaseActivity {

    /**
     * Shows either the sectioned list (letter headers plus users) or, while searching, the
     * filtered users alone.
     */
    private ListView listView;
    // 右侧快速检索条
    private SideBar sideBar;
    // 显示右侧快速检索条中某个字母的文本
    private TextView mDialogText;
    private ImageView iv_search;

    /**
     * Maps each section letter (or "#") to the index of its header row in adapterData, which the
     * adapter receives together with the rows.
     */
    public ArrayMap<String, Integer> map;
    private AddSilenceAdapter adapter;
    private HorizontalScrollView scrollView;
    private EditText et_search;
    /**
     * All selectable members, sorted by pinyin; search filters read from this list and never
     * shrink it.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Mixed list of String header rows and User rows, in display order.
     */
    private List adapterData;
    private TopBarBuilder topBarBuilder;
    private LinearLayout menuLinerLayout;
    private String classId = "";
    /**
     * Number of chips currently in the strip; showCheckImage increments it and deleteImage
     * decrements it.
     */
    int total = 0;
    /**
     * Horizontal pixels one chip takes, including its margins.
     */
    private int imgWidth = 0;
    /**
     * Static, so the members confirmed in the last mute request stay readable after this activity
     * finishes.
     */
    public static ArrayList<User> selectUsers;
    // 为true时再按删除键会移除最后一个已选联系人
    public boolean deletePending = false;
    /**
     * Cursor position in the search field at the latest delete key press.
     */
    private int selectIndex = -1;
    /**
     * Number of chips that fit across the usable screen width.
     */
    private int canContainCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_selectcontact);
        mHandler = new MyHandler(this);
        initData();
        findViewById();
        initView();
        // 36dp avatar plus 12px for the 6px left and right margins that showCheckImage gives each
        // chip.
        imgWidth = CommonTools.dip2px(this, 36) + 12;
        int screenWidth = CommonTools.getScreenWidth(this);
        // 20 / 2 is integer division, giving 10, so 10dp is removed from each side of the screen.
        screenWidth = screenWidth - CommonTools.dip2px(this, 20 / 2) * 2;
        // Example: a 1080px screen at density 3 gives 1080 - 60 = 1020, and imgWidth is 108 + 12 =
        // 120, so ceil(8.5) = 9 chips.
        canContainCount = (int) Math.ceil((screenWidth * 1.0) / imgWidth);// 即可容纳项数
    }

    private void initData() {
        adapterData = new ArrayList();
        map = new ArrayMap<>();
        // classId goes into the mute request URL.
        classId = getIntent().getStringExtra("classID");
        if (users == null) {
            users = new ArrayList<>();
        }
        users.clear();
        // The "flag" extra chooses which screen's static candidate list to copy. Any other value,
        // or no flag at all, uses GroupProfileActivity's list.
        if ("SilenceActivity".equals(getIntent().getStringExtra("flag"))) {
            users.addAll(SilenceActivity.canSilenceList);
        } else {
            users.addAll(GroupProfileActivity.canSilenceList);
        }
        // Sorting keeps users with the same initial next to each other, which the loop below
        // relies on: it adds a header only when the initial differs from the previous user's.
        Collections.sort(users, new PinyinComparatorList());
        // Example for users Ann, Amy, Bob: header "A" maps to 0, then Ann at 1 and Amy at 2.
        // Header "B" maps to map.size() + i = 1 + 2 = 3, then Bob at 4. Headers so far plus users
        // so far always gives the header's own index.
        for (int i = 0; i < users.size(); i++) {
            if (i == 0) {
                // Any first pinyin character that is not a Latin letter is grouped under "#".
                // Every user's pinyin must be non-null and non-empty, because substring(0, 1) is
                // taken.
                adapterData.add(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1));
                map.put(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1), map.size() + i);
                adapterData.add(users.get(i));
            } else {
                String ss = !users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1);
                String s1 = !users.get(i - 1).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i - 1).pinyin.substring(0, 1);
                if (!ss.equals(s1)) {
                    adapterData.add(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1));
                    map.put(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1), map.size() + i);
                    adapterData.add(users.get(i));
                } else {
                    adapterData.add(users.get(i));
                }
            }
        }
        // The adapter is created here, before initView attaches it to listView, which is why
        // onCreate calls initData first.
        adapter = new AddSilenceAdapter(this, adapterData, map);
    }

    @Override
    protected void findViewById() {
        initTopBar();
        listView = (ListView) findViewById(R.id.list);
        sideBar = (SideBar) findViewById(R.id.sideBar_creategroup);
        scrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        mDialogText = (TextView) findViewById(R.id.dialog_textview);
    }

    private void initTopBar() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("选择联系人").setRightText("确定").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection count below is read from this freshly built adapter over the
                // current adapterData and map, not from the adapter that was on screen.
                adapter = new AddSilenceAdapter(SelectCanSilenceActivity.this, adapterData, map);
                listView.setAdapter(adapter);

                // With nothing selected, only a toast is shown and no dialog opens.
                if (adapter.getSelectUsers().size()<1) {
                    CommonTools.showToast(SelectCanSilenceActivity.this, "至少选择一位联系人");
                } else {
                    CustomAlertDialog.getInstance().createAlertDialog(SelectCanSilenceActivity.this,"确定对选中人禁言吗？"
                            , "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The confirm dialog is closed before the loading dialog
                                    // opens, so only one dialog is on screen during the request.
                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                    DialogManager.getInstance().createLoadingDialog(SelectCanSilenceActivity.this, "正在禁言中...").show();
                                    ArrayMap<String, String> header = new ArrayMap<>();
                                    header.put("Uid", uid);
                                    header.put("AccessToken", token);
                                    // Kept in the static field so the success callback, and later
                                    // readers, see the same list that was sent.
                                    selectUsers = adapter.getSelectUsers();
                                    // The same -1 from this path is written into each user's
                                    // isChat when the request succeeds.
                                    final String url = Global.UrlApi + "api/v2/user/isChat/" + classId + "/-1";
                                    JSONArray array = new JSONArray();
                                    JSONObject obj = new JSONObject();
                                    // Builds a body such as {"uids":["u1","u2"]} from the selected
                                    // users' IDs, in selection order.
                                    for (int i = 0; i < selectUsers.size(); i++) {
                                        array.put(selectUsers.get(i).userId);
                                    }
                                    try {
                                        obj.put("uids", array);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Headers carry Uid and AccessToken; the JSON body is sent
                                        // as a string.
                                        NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                                            @Override
                                            public void onSuccess(String result) {
                                                DialogManager.getInstance().cancelDialog();
                                                // Clears the check marks and records the new isChat
                                                // value on the User objects themselves, so any list
                                                // sharing these objects shows the change.
                                                for (int i = 0; i < selectUsers.size(); i++) {
                                                    selectUsers.get(i).isChat = -1;
                                                    selectUsers.get(i).ischecked = false;
                                                }
                                                adapter.notifyDataSetChanged();
                                                // Result code 110 tells the calling screen that a
                                                // mute request succeeded.
                                                setResult(110);
                                                finish();
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                // On failure the screen stays open with the
                                                // selection intact, so the user can confirm again.
                                                DialogManager.getInstance().cancelDialog();
                                                ex.printStackTrace();
                                                CommonTools.showToast(SelectCanSilenceActivity.this, R.string.fail_to_request);
                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });
                                    } catch (Exception e) {
                                        // Catches exceptions thrown synchronously by postData
                                        // itself, which would otherwise leave the loading dialog
                                        // showing.
                                        DialogManager.getInstance().cancelDialog();
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                }

            }
        });

    }


    /**
     * 为ListView填充数据
     *
     */
    @Override
    protected void initView() {
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Text made only of spaces still enters this branch. After trim the query is "",
                // which every name contains, so all users are listed, but without headers or the
                // side bar.
                if (s.length() > 0) {
                    String str_s = et_search.getText().toString().trim();
                    ArrayList<User> users_temp = new ArrayList<User>();
                    User biz;
                    for (Iterator iterator = users.iterator(); iterator.hasNext(); ) {
                        biz = (User) iterator.next();
                        String usernick = biz.fullName;
                        // Matching is a case-sensitive substring test on fullName, which must be
                        // non-null.
                        if (usernick.contains(str_s)) {
                            users_temp.add(biz);
                        }
                    }

                    // map and adapterData are cleared and rebuilt from the filtered users, using
                    // the same header rule as initData.
                    map.clear();
                    adapterData.clear();
                    for (int i = 0; i < users_temp.size(); i++) {
                        if (i == 0) {
                            adapterData.add(!users_temp.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users_temp.get(i).pinyin.substring(0, 1));
                            map.put(!users_temp.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users_temp.get(i).pinyin.substring(0, 1), map.size() + i);
                            adapterData.add(users_temp.get(i));
                        } else {
                            String ss = !users_temp.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users_temp.get(i).pinyin.substring(0, 1);
                            String s1 = !users_temp.get(i - 1).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users_temp.get(i - 1).pinyin.substring(0, 1);
                            if (!ss.equals(s1)) {
                                adapterData.add(!users_temp.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users_temp.get(i).pinyin.substring(0, 1));
                                map.put(!users_temp.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users_temp.get(i).pinyin.substring(0, 1), map.size() + i);
                                adapterData.add(users_temp.get(i));
                            } else {
                                adapterData.add(users_temp.get(i));
                            }
                        }
                    }
                    sideBar.setVisibility(View.GONE);
                    // This adapter is built over users_temp, the header-free filtered list, so
                    // search results show no section rows; the side bar is hidden to match.
                    adapter = new AddSilenceAdapter(SelectCanSilenceActivity.this, users_temp, map);
                    if (menuLinerLayout.getChildCount() > 0) {
                        // Undoes the 0.5 dimming from a first delete press, since typing cancels
                        // the pending removal.
                        menuLinerLayout.getChildAt(menuLinerLayout.getChildCount()-1).setAlpha(1);//重置透明度
                    }
                    listView.setAdapter(adapter);
                } else {
                    // Empty text restores the full sectioned list built from users.
                    map.clear();
                    adapterData.clear();
                    for (int i = 0; i < users.size(); i++) {
                        if (i == 0) {
                            adapterData.add(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1));
                            map.put(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1), map.size() + i);
                            adapterData.add(users.get(i));
                        } else {
                            String ss = !users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1);
                            String s1 = !users.get(i - 1).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i - 1).pinyin.substring(0, 1);
                            if (!ss.equals(s1)) {
                                adapterData.add(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1));
                                map.put(!users.get(i).pinyin.substring(0, 1).matches("([A-Z]+)|([a-z]+)") ? "#" : users.get(i).pinyin.substring(0, 1), map.size() + i);
                                adapterData.add(users.get(i));
                            } else {
                                adapterData.add(users.get(i));
                            }
                        }
                    }
                    if (menuLinerLayout.getChildCount() > 0) {
                        menuLinerLayout.getChildAt(menuLinerLayout.getChildCount()-1).setAlpha(1);//重置透明度
                    }
                    sideBar.setVisibility(View.VISIBLE);
                    adapter = new AddSilenceAdapter(SelectCanSilenceActivity.this, adapterData, map);
                    listView.setAdapter(adapter);
                    // Showing and then immediately hiding the soft keyboard leaves it hidden once
                    // the search is cleared.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(listView, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);

                }
                // Any text change cancels a pending chip removal, so the next delete at position 0
                // only dims again.
                deletePending = false;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a delete key-down is handled here; key-up and other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                    selectIndex = et_search.getSelectionStart();
                    // Acts only when the cursor is at the very start of the search field and at
                    // least one chip exists.
                    if (selectIndex == 0&&menuLinerLayout.getChildCount()>=1) {
                        // Second press: removes the dimmed last chip, unchecks the matching user
                        // by userId and passes the user to the adapter.
                        if(deletePending){
                            User user_ = (User) menuLinerLayout.getChildAt(menuLinerLayout.getChildCount()-1).getTag();
                            if (user_!=null) {
                                deleteImage(user_);
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).userId.equals(user_.userId)) {
                                        users.get(i).ischecked = false;
                                    }
                                }
                                adapter.setUser(user_);
                                // Resets deletePending to false, so a further press starts a new
                                // dim-then-remove cycle on the new last chip.
                                deletePending = !deletePending;
                            }
                        }else {
                            // First press: dims the last chip and arms removal. A chip with no
                            // User tag is ignored.
                            User user_ = (User) menuLinerLayout.getChildAt(menuLinerLayout.getChildCount()-1).getTag();
                            if (user_!=null) {
                                menuLinerLayout.getChildAt(menuLinerLayout.getChildCount()-1).setAlpha((float) 0.5);//设置透明度
                                deletePending = deletePending ? false : true;//设置当前为删除状态true
                            }
                        }

                    }
                }
                // Returning false lets the EditText still process the key normally.
                return false;
            }
        });

        listView.setAdapter(adapter);
        sideBar.setListView(listView);
        sideBar.setTextView(mDialogText);

    }

    /**
     * Adds a chip for a newly selected user, resizes the strip, scrolls it to the new chip and
     * updates the button count.
     */
    public void showCheckImage(final User user) {
        total++;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView
                .getLayoutParams();
        // The strip grows with its content up to canContainCount - 3 chips, then stays at that
        // fixed width and scrolls. Example: with 9 fitting chips, the 7th chip fixes the width at
        // 6 * 120 = 720px.
        if (total > canContainCount - 3) {
            lp.width = imgWidth * (canContainCount - 3);
        } else {
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(lp);
        LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(this).inflate(
                R.layout.item_chatroom_header_item, null);
        ImageView images = (ImageView) view.findViewById(R.id.iv_avatar);
        menuLinerLayoutParames.setMargins(6, 6, 6, 6);

        // Tapping a chip deselects that user the same way as the delete-key path: it removes the
        // chip, clears ischecked on the user and on every entry in users with the same userId, and
        // calls adapter.setUser.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteImage(user);
                user.ischecked = false;
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).userId.equals(user.userId)) {
                        users.get(i).ischecked = false;
                    }
                }
                adapter.setUser(user);
            }
        });
        // The tag links the chip to its user. deleteImage finds chips by it, and the delete-key
        // handler reads it back from the last chip.
        view.setTag(user);
        if (CommonTools.isEmpty(user.userImageUrl)) {
            images.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl, images, null, true);
        }

        menuLinerLayout.addView(view, menuLinerLayoutParames);

        // Posted rather than called directly, so the scroll runs after the new chip has been laid
        // out and the rightmost position includes it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });

        // The confirm button shows the running count, for example "确定(3)".
        topBarBuilder.setRightText("确定" + "(" + total + ")");
        // With at least one chip present, the search icon is hidden.
        if (total > 0) {
            if (iv_search.getVisibility() == View.VISIBLE) {
                iv_search.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the chip whose tag equals the given user, decrements total, and reverses the width,
     * button-text and icon changes of showCheckImage.
     */
    public void deleteImage(User user) {
        View view = menuLinerLayout.findViewWithTag(user);
        menuLinerLayout.removeView(view);
        // total drops by one even if no chip carried this user's tag.
        total--;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView
                .getLayoutParams();
        if (total > canContainCount - 3) {
            lp.width = imgWidth * (canContainCount - 3);
        } else {
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(lp);

        // At zero the button text goes back to plain "确定" with no count.
        if (total <= 0) {
            topBarBuilder.setRightText("确定");
        } else {
            topBarBuilder.setRightText("确定" + "(" + total + ")");
        }

        // The search icon comes back only when no chips remain.
        if (total < 1) {
            if (iv_search.getVisibility() == View.GONE) {
                iv_search.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes every chip fully opaque again, clearing any dimming set by a first delete press.
     */
    public void setMenuLinerLayoutAlpha() {
        for (int i = 0; i < menuLinerLayout.getChildCount(); i++) {
            menuLinerLayout.getChildAt(i).setAlpha(1);
        }
    }
}
