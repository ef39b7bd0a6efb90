/*
 * Lists the group members whose isChat is -1, each under a pinyin first-letter header, and lets
 * the user silence more members or lift a silence. initData copies GroupProfileActivity.members
 * into allList, keeps only qualifying students, and refills the static canSilenceList with the
 * rest. initTab then inserts String headers into allList, so the adapter shows a mix of Strings
 * and Users. A swipe action posts an unsilence request and returns the member to canSilenceList.
 * The top-right button opens SelectCanSilenceActivity, and its picks are merged in on return.
 * Leaving reports NEEDUPDATE once any unsilence has succeeded.
 */
package com.daltaria.xiaoxin.msg.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.SilenceAdapter;
import com.daltaria.xiaoxin.timmsg.ui.GroupProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinyinComparatorList;
import com.daltaria.xiaoxin.view.SwipeListView2;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SilenceActivity extends BaseActivity {


    private TopBarBuilder topBarBuilder;
    private SwipeListView2 silence_lv;
    private SilenceAdapter silenceAdapter;
    /**
     * Rows for the adapter: User objects interleaved with one-character String headers, with "#"
     * for anything that is not a letter. The list is handed to the adapter in initView, and each
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<Object> allList = new ArrayList<Object>();

    /**
     * Static, so it outlives this screen. initData recreates it if it is null and clears it before
     * refilling it. It gains members when they are unsilenced here and loses them when they are
     * picked for silencing.
     */
    public static ArrayList<User> canSilenceList = new ArrayList<User>();
    /**
     * Scratch list used only in onActivityResult to collect the Users without their headers and
     * sort them.
     */
    private ArrayList<User> silencedList;

    /**
     * Group id from the "classID" extra. It is forwarded to the picker and placed in the unsilence
     * URL.
     */
    private String classID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_silence);
        // initData must run first, because the adapter built in initView reads allList.
        // findViewById must come before initView because initView uses silence_lv.
        initData();
        findViewById();
        initView();
    }

    private void initData() {
        silencedList = new ArrayList<>();
        allList.addAll(GroupProfileActivity.members);
        classID = getIntent().getStringExtra("classID");

        if(canSilenceList == null){
            canSilenceList = new ArrayList<User>();
        }
        canSilenceList.clear();
        // Walks backwards so that removing index i never shifts an element still to be visited. A
        // member stays in allList only when isChat is -1, it is not a teacher and its userId is
        // not uid. A non-teacher other than uid with any other isChat value goes to canSilenceList
        // instead. Teachers and the current user are dropped from both lists.
        for (int i = allList.size()-1; i >=0 ; i--) {
            User user = (User)allList.get(i);
            if(user.isChat != -1 || user.isTeacher == true || user.userId.equals(uid)){
                if(user.isChat != -1 && !user.isTeacher && !user.userId.equals(uid)){
                    canSilenceList.add(user);
                }
                allList.remove(i);
            }
        }
        initTab();
    }


    /**
     * 在列表中插入拼音首字母分组标题
     */
    private void initTab() {

        try {

            // Inserting a header at i shifts that user to i+1, so the next pass meets it with a
            // String before it and adds nothing. Example with pinyin "an", "ai", "bo": i=0 inserts
            // "a"; "ai" shares the letter of "an" and gets no header; "bo" differs and gets "b".
            // The result is ["a", an, ai, "b", bo]. Letters are compared as written, so "A" and
            // "a" get separate headers.
            for (int i = 0; i < allList.size(); i++) {
                if(allList.get(i) instanceof User){
                    //得到首字母
                    User user = (User)allList.get(i);
                    String pinyin = "";
                    if (TextUtils.isEmpty(user.pinyin)) {
                        pinyin = "#";
                    } else {
                       pinyin = user.pinyin.substring(0, 1);
                    }
                    // Any first character that is not an ASCII letter, such as a digit, is grouped
                    // under "#". An empty pinyin also ends up there.
                    if(!pinyin.matches("([A-Z]+)|([a-z]+)")){
                        pinyin = "#";
                    }

                    if(i==0){
                        //第一个必须添加
                        allList.add(i, pinyin);
                    }else if(allList.get(i-1) instanceof User){
                        //前一个位置不是字母，判断相邻两个元素拼音首字母是否一样
                        User prevuser = (User)allList.get(i-1);
                        // When the previous user has no fullName the comparison is skipped, so the
                        // current user gets no header of its own.
                        if(prevuser.fullName == null || prevuser.fullName.equals("")){
                            continue;
                        }
                        String pinyin_Before = "";
                        if (TextUtils.isEmpty(prevuser.pinyin)) {
                            pinyin_Before = "#";
                        } else {
                            pinyin_Before = getItemFirst(i-1);
                        }
                        if(!pinyin_Before.matches("([A-Z]+)|([a-z]+)")){
                            pinyin_Before = "#";
                        }

                        if(!pinyin.equals(pinyin_Before)){
                            allList.add(i, pinyin);
                        }
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //拼音索引
    public String getItemFirst(int postions) {
        String section = "";


        // Returns the first character of the pinyin of the User at that index. It returns "" when
        // the index is negative, when the index points at a header, or when the pinyin is null or
        // empty, because the exception is caught.
        if(postions >= 0 && allList.get(postions) instanceof User){
            try {
                section = ((User)allList.get(postions)).pinyin.substring(0, 1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            section = "";
        }
        return section;
    }



    @Override
    protected void findViewById() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_relative))
                .setRightImageBackgroundRes(R.drawable.selector_addfri)
                .setRightImageClickListener(new View.OnClickListener() {//添加禁言成员
                    @Override
                    public void onClick(View v) {
                        // Clearing canOpen keeps further taps from opening another picker until it
                        // is set again. Request code 110 is the one onActivityResult checks,
                        // together with result code 110.
                        if(canOpen) {
                            canOpen = false;
                            Intent intent = new Intent(SilenceActivity.this, SelectCanSilenceActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("classID", classID);
                            bundle.putString("flag", "SilenceActivity");
                            intent.putExtras(bundle);
                            SilenceActivity.this.startActivityForResult(intent, 110);
                        }
                    }
                })

                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(needUpdate){
                            // NEEDUPDATE tells the caller that at least one member was unsilenced
                            // on this screen.
                            setResult(GroupProfileActivity.NEEDUPDATE);
                        }
                        finish();
                    }
                }).setTitle("禁言成员");

        silence_lv = (SwipeListView2) findViewById(R.id.silence_lv);
    }

    @Override
    protected void initView() {
        silenceAdapter = new SilenceAdapter(this, allList,silence_lv.getRightViewWidth());
        silenceAdapter.setOnRightItemClickListener(new SilenceAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, final int position) {


                //取消禁言请求
                DialogManager.getInstance().createLoadingDialog(SilenceActivity.this, "取消禁言中...").show();

                ArrayMap<String,String> headMap = new ArrayMap<>();
                headMap.put("Uid",uid);
                headMap.put("AccessToken",token);
                // Example: classID "c1" gives Global.UrlApi + "api/v2/user/isChat/c1/1". The
                // trailing 1 matches the isChat value given to the user on success.
                String url = Global.UrlApi +"api/v2/user/isChat";
                url += "/"+classID;
                url += "/"+1;
                JSONArray userArray = new JSONArray();
                // Captured so the callback can mark this member unsilenced and return it to
                // canSilenceList.
                final User user = (User)allList.get(position);
                userArray.put(user.userId);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uids",userArray);
                } catch (JSONException e) {
                    DialogManager.getInstance().cancelDialog();
                    e.printStackTrace();
                }


                try {
                    NetConnectTools.getInstance().postData(url,headMap,null,jsonObject.toString(),new NetConnectTools.CallBackListen(){
                        @Override
                        public void onSuccess(String data) {
                            // Set before the UI work, so NEEDUPDATE is still reported if the list
                            // update below throws.
                            needUpdate = true;
                            try {
                                DialogManager.getInstance().cancelDialog();
                                silence_lv.deleteItem(silence_lv.getCurrentView());
                                allList.remove(position);
                                //前一项是字母标题时一并移除
                                if(silenceAdapter.getItemViewType(position - 1)==0){
                                    allList.remove(position - 1);
                                }
                                user.isChat = 1;
                                initTab();
                                silenceAdapter.notifyDataSetChanged();
                                //解禁的成员放回可禁言列表，并去掉重复项
                                canSilenceList.add(user);
                                // Counts the entries that share this userId and removes every one
                                // after the first, so a member already present is not listed
                                // twice.
                                int repeatSize = 0;
                                for (int i = 0; i <canSilenceList.size() ; i++) {
                                    if(canSilenceList.get(i).userId.equals(user.userId)){
                                        repeatSize++;
                                        if(repeatSize >1){
                                            canSilenceList.remove(i);
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            // The loading dialog is closed on both paths. After a failed request
                            // the row stays where it was.
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(SilenceActivity.this, R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    DialogManager.getInstance().cancelDialog();
                    e.printStackTrace();
                }
            }
        });
        silence_lv.setAdapter(silenceAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110 && resultCode == 110) {
            //成员选择的回调
            ArrayList<User> selectUserss = new ArrayList<User>();
            selectUserss.addAll(SelectCanSilenceActivity.selectUsers);
            allList.addAll(selectUserss);

            // Each picked user is removed from canSilenceList at its first userId match.
            for (int j = 0; j < selectUserss.size(); j++) {
                User user = selectUserss.get(j);
                for (int k = 0; k < canSilenceList.size(); k++) {
                    if(canSilenceList.get(k).userId.equals(user.userId)){
                        canSilenceList.remove(k);
                        break;
                    }
                }
            }

            //排序重新赋值
            silencedList.clear();
            // Headers are dropped by keeping only the Users, and the result is sorted with
            // PinyinComparatorList. initTab then rebuilds the headers over the sorted order.
            for (int k = 0; k < allList.size(); k++) {
                if(allList.get(k) instanceof User){
                    silencedList.add((User)allList.get(k));
                }
            }
            Collections.sort(silencedList, new PinyinComparatorList());

            allList.clear();
            allList.addAll(silencedList);

            // Cleared so that a later return from the picker does not add the same users again.
            SelectCanSilenceActivity.selectUsers.clear();

            initTab();
            silenceAdapter.notifyDataSetChanged();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Refreshes the list when a message with what 0 arrives on the main thread, where this Handler
     * was created. Other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    silenceAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set once any unsilence succeeds. Read when leaving to decide on result NEEDUPDATE.
     */
    boolean needUpdate = false;

    @Override
    public void onBackPressed() {
        // Uses the same result rule as the top-left back button, so both ways out report
        // unsilences.
        if(needUpdate){
            setResult(GroupProfileActivity.NEEDUPDATE);
        }
        super.onBackPressed();
    }
}
