/*
 * Lists the paid online services ("user increments") that the server returns for the current
 * user's children, and lets the user pay for one. On create, initView builds childData from the
 * cached class records, merging children who share a class, then a loading dialog is shown and the
 * user's school, teacher-class and parent-class IDs are posted to the server. Each response row
 * becomes a Child in childList, which the adapter shares, with its school name taken from
 * childData. The adapter's pay callback opens VipPayActivity, and a result code of 2 from it
 * repeats the request to refresh the list.
 */
package com.daltaria.xiaoxin.service.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.BabyServiceAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝的在线服务
 */
public class BabyOnlineServiceActivity extends BaseActivity implements BabyServiceAdapter.OnpaySucccessListener {

    private ListView mListView;

    private BabyServiceAdapter mAdapter;


    private final String mPageName = "BabyOnlineServiceActivity";
    private ImageView nodata;
    /**
     * Last userIncrement array from the server; replaced on each successful response.
     */
    public JSONArray userIncrement = null;
    private ArrayMap<String, String> header = new ArrayMap<String, String>();
    /**
     * The same list object is handed to the adapter, so onSuccess must clear and refill it in
     * place rather than assign a new list, or the adapter would keep showing the old rows.
     */
    public List<Child> childList = new ArrayList<Child>();
    /**
     * Local children built from cached class records, one entry per class after merging; used to
     * look up a school name and a fallback student ID by schoolId.
     */
    private List<Child> childData = new ArrayList<Child>();
    /**
     * Class IDs of childData in the same order, filled at the end of getChildData.
     */
    private List<String> clazzids = new ArrayList<String>();
    private ArrayList<Clazz> userInfoList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_baby_online_service);
        findViewById();
        // initView ends by calling getChildData, so childData is ready before the request below;
        // onSuccess and onpaySuccess both read it.
        initView();

        // The dialog is closed in onSuccess, onError or the no-network branch of
        // getLiveUserIncrements.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        getLiveUserIncrements();
    }

    @Override
    protected void findViewById() {
        mListView = (ListView) findViewById(R.id.lv_babyservice);
        nodata = (ImageView)findViewById(R.id.nodata_child);
    }

    @Override
    protected void initView() {

        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.babyonlineservice));
        mAdapter = new BabyServiceAdapter(childList, this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnpaySucccessListener(this);
        getChildData();
    }

    /**
     * Builds childData from getAllClazzList(uid, "1"), one Child per class record, then merges
     * records with the same classId into the earlier entry. The merged entry keeps the first
     * child's student ID, school and checked flag; only the names are joined.
     */
    private void getChildData() {
        userInfoList =  ClazzListManager.getInstance(this).getAllClazzList(uid,"1");
        for (int i = 0; i < userInfoList.size(); i++) {
            Child child = new Child();
            child.setName(userInfoList.get(i).studentName);
            child.setSchoolId(userInfoList.get(i).schoolId);
            child.setStudentId(userInfoList.get(i).studentId);
            child.setSchoolName(userInfoList.get(i).schoolName);
            child.setClassName(userInfoList.get(i).className);
            child.setClassLocation(userInfoList.get(i).address);
            child.setClassId(userInfoList.get(i).classId);
            // Only the first record is marked checked ("1"); all others get "0".
            if (i == 0) {
                child.setIschecked("1");
            } else {
                child.setIschecked("0");
            }
            childData.add(child);
        }

        // 同一班级的孩子合并为一项，名字以 & 连接
        for(int k = 0 ; k < childData.size(); k ++)
        {
            // Example: A in class 10, B in class 20, C in class 10 become "A&C" for class 10 and B
            // for class 20.
            String s = childData.get(k).getClassId();
            for(int t = k + 1 ; t < childData.size(); t ++)
            {
                if (s.equals(childData.get(t).getClassId())) {
                    childData.get(k).setName(childData.get(k).getName() + "&" + childData.get(t).getName());
                    childData.remove(t);
                    // remove(t) shifts the next element into slot t, so t is stepped back to test
                    // it; without this, one of two adjacent duplicates would be skipped.
                    t--;
                }
            }
        }
        for(int i = 0; i < childData.size() ; i ++)
        {
            clazzids.add(childData.get(i).getClassId());
        }


    }

    /**
     * 增值更新
     */
    private void getLiveUserIncrements() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/live/findLiveUserIncrements";
            try {
                // header is a field reused on every refresh, so old entries are cleared before uid
                // and token are added again.
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("uid", uid);
                header.put("accesstoken", token);
                JSONObject object = new JSONObject();

                ArrayList<Clazz> classOwnerInfo = ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "class");
                ArrayList<Clazz> schoolOwnerInfo = ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "school");

                ArrayList<Clazz> allClassinfo = ClazzListManager.getInstance(this).getAllClazzList(uid,"1");

                // teacherClazz holds records whose role is exactly "教师"; parentlist holds records
                // with any other non-empty role except "open".
                ArrayList<Clazz> teacherClazz = getClassTeacherIds(allClassinfo, "教师");
                ArrayList<Clazz> parentlist = getClassParent(allClassinfo);



                // The filters change their second list in place, and their return values are not
                // used. The order matters: teacher classes already owned are dropped first, then
                // any class-owner, teacher or parent record whose school is in schoolOwnerInfo,
                // then parent records whose class is in the owner or teacher lists. A class is
                // therefore not sent as both a teacher and a parent class, and classes under a
                // listed school are not sent on their own.
                filterOwnerClazzInfo(classOwnerInfo,teacherClazz);

                filterClazzInfo(schoolOwnerInfo,classOwnerInfo);
                filterClazzInfo(schoolOwnerInfo,teacherClazz);
                filterClazzInfo(schoolOwnerInfo,parentlist);

                filterOwnerClazzInfo(classOwnerInfo,parentlist);
                filterOwnerClazzInfo(teacherClazz,parentlist);

                JSONArray schoolIds = new JSONArray(getSchoolIds(schoolOwnerInfo));


                ArrayList<String> teacherIds = getClassIds(teacherClazz);

                // Owned class IDs are appended to the teacher IDs, so classTeacherIds carries both
                // groups.
                if(classOwnerInfo != null && classOwnerInfo.size() > 0)
                {
                    ArrayList<String> Ids = getClassIds(classOwnerInfo);
                    teacherIds.addAll(Ids);
                }


                ArrayList<String> parentIds = getClassIds(parentlist);

                JSONArray classTeacherIds = new JSONArray(teacherIds);

                JSONArray classParentIds = new JSONArray(parentIds);


                // Body shape: {"schoolIds":[...],"classTeacherIds":[...],"classParentIds":[...]};
                // any list may be empty.
                object.put("schoolIds", schoolIds);
                object.put("classTeacherIds", classTeacherIds);
                object.put("classParentIds", classParentIds);
                NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The dialog is closed before parsing, so it goes away whatever the
                        // response contains.
                        DialogManager.getInstance().cancelDialog();
                        try {
                            JSONObject object = new JSONObject(result);
                            // getJSONArray throws JSONException if the key is missing, which
                            // reaches the catch below and shows the no-data image.
                            userIncrement = object.getJSONArray("userIncrement");


                            if (userIncrement != null && userIncrement.length() > 0) {
                                // Clearing first makes a refresh after payment replace the rows
                                // instead of appending to them.
                                if(!childList.isEmpty()) {
                                    childList.clear();
                                }
                                for (int i = 0; i < userIncrement.length(); i++) {
                                    JSONObject child = userIncrement.getJSONObject(i);
                                    child.getInt("s_status");
                                    Child childinfo = new Child();
                                    childinfo.setClassName(child.getString("className"));
                                    childinfo.setRemainTime(child.getString("remainTime"));
                                    childinfo.setOpenStartTimeFirst(child.getString("openStartTimeFirst"));
                                    childinfo.setOpenEndTimeFirst(child.getString("openEndTimeFirst"));
                                    childinfo.setOpenStartTimeSecond(child.getString("openStartTimeSecond"));
                                    childinfo.setOpenEndTimeSecond(child.getString("openEndTimeSecond"));
                                    childinfo.setOpenStartTimeThird(child.getString("openStartTimeThird"));
                                    childinfo.setOpenEndTimeThird(child.getString("openEndTimeThird"));
                                    childinfo.setS_status(child.getInt("s_status"));
                                    childinfo.setPayType(child.getString("payType"));
                                    // classType uses optString, so a missing value becomes an
                                    // empty string; every other field uses getString or getInt and
                                    // throws when absent.
                                    childinfo.setClassType(child.optString("classType"));
                                    childinfo.payTypeName = child.getString("payTypeName");
                                    String money = child.getString("money");
                                    // 只有一位小数时补齐为两位
                                    if(money.contains("."))
                                    {
                                        int h = money.indexOf(".");
                                        String moneyslpit = money.substring(h+1);
                                        if(moneyslpit.length() == 1)
                                        {
                                            // Concatenating the int 0 to a String appends the
                                            // character "0".
                                            moneyslpit = moneyslpit + 0;
                                            money = money.substring(0,h+1) + moneyslpit;
                                        }

                                    }
                                    childinfo.setMoney(money);
                                    childinfo.setStudentId(child.getString("studentId"));
                                    childinfo.setIncrementerviceId(child.getString("incrementerviceId"));
                                    childinfo.setClassId(child.getString("classId"));
                                    childinfo.setFirstTerm(child.getString("firstTerm"));
                                    childinfo.setSecondTerm(child.getString("secondTerm"));
                                    childinfo.setEndTime(child.getString("endTime"));
                                    childinfo.setRenew(child.getString("renew"));
                                    childinfo.setIscustom(child.getString("iscustom"));
                                    childinfo.setTimenum(child.getString("timenum"));
                                    childinfo.setSchoolId(child.getString("schoolId"));

                                    // The school name comes from the first local child in the same
                                    // school; if none matches, it stays unset.
                                    for (Child stu : childData)
                                    {
                                        if (childinfo.getSchoolId().equals(stu.getSchoolId())) {
                                            childinfo.setSchoolName(stu.getSchoolName());
                                            break;
                                        }

                                    }

                                    childList.add(childinfo);


                                }
                                // The adapter is refreshed only when at least one row was parsed.
                                mAdapter.notifyDataSetChanged();
                            }else{
                                nodata.setVisibility(View.VISIBLE);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            nodata.setVisibility(View.VISIBLE);
                        }


                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The request failed, so the user gets a toast and the error is logged
                        // before the dialog closes.
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }


    }

    @Override
    public void onpaySuccess(Child child) {
        Intent intent = new Intent(this, VipPayActivity.class);
        intent.putExtra("opentype", child.getPayType());
        intent.putExtra("money", child.getMoney());
        if (CommonTools.isEmpty(child.getStudentId())) {
            String stuid = "";
            for (Child stu : childData)
            {
                if (child.getSchoolId().equals(stu.getSchoolId())) {
                    stuid = stu.getStudentId();
                    break;
                }

            }
            intent.putExtra("childid", stuid);
        } else {
            intent.putExtra("childid", child.getStudentId());
        }
        intent.putExtra("incrementerviceId", child.getIncrementerviceId());
        // The class ID is sent under the extra name "invitedCode".
        intent.putExtra("invitedCode", child.getClassId());

        intent.putExtra("firstTerm", child.getFirstTerm());
        intent.putExtra("secondTerm", child.getSecondTerm());
        intent.putExtra("endTime", child.getEndTime());
        intent.putExtra("iscustom", child.getIscustom());
        intent.putExtra("timenum", child.getTimenum());
        intent.putExtra("schoolid", child.getSchoolId());


        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for request 1 triggers a reload; other results leave the list as it
        // is.
        if (requestCode == 1 && resultCode == 2) {
            getLiveUserIncrements();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired between onResume and onPause under mPageName for Umeng
        // statistics.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    /**
     * Returns the records whose role exactly equals the given role, keeping their order; a null or
     * empty input gives an empty list.
     */
    public ArrayList<Clazz> getClassTeacherIds(ArrayList<Clazz> clazzs, String role) {
        ArrayList<Clazz> classteacher = new ArrayList<>();;
        if(clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                if (clazz.role.equals(role)) {
                    classteacher.add(clazz);
                }
            }

        }
        return classteacher;
    }


    public ArrayList<Clazz> getClassParent(ArrayList<Clazz> clazzs) {
        ArrayList<Clazz> ids = new ArrayList<>();
        if(clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                // A record counts as a parent entry when its role is neither "open" nor "教师" and
                // is not empty.
                if (!clazz.role.equals("open") && !clazz.role.equals("教师") && !CommonTools.isEmpty(clazz.role)) {
                    ids.add(clazz);
                }
            }

        }
        return ids;
    }

    /**
     * Maps each record to its schoolId in order, keeping duplicates; a null or empty input gives
     * an empty list.
     */
    public ArrayList<String> getSchoolIds(ArrayList<Clazz> clazzs) {
        ArrayList<String> ids = new ArrayList<>();
        if(clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                ids.add(clazz.schoolId);
            }

        }
        return ids;
    }


    /**
     * Maps each record to its classId in order, keeping duplicates; a null or empty input gives an
     * empty list.
     */
    public ArrayList<String> getClassIds(ArrayList<Clazz> clazzs) {
        ArrayList<String> ids = new ArrayList<>();
        if(clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                ids.add(clazz.classId);
            }

        }
        return ids;
    }


    //学校和班级去重
    public ArrayList<Clazz> filterClazzInfo(ArrayList<Clazz> school, ArrayList<Clazz> clazz) {

        // Removes from clazz every record whose schoolId matches any record in school. The list is
        // changed in place and also returned. Nothing is removed when school is null or empty.
        if (school != null && school.size() > 0) {
            for (int i = 0; i < school.size(); i++) {
                Clazz clazzSchool = school.get(i);
                for (int j = 0; j < clazz.size(); j++) {
                    Clazz clazzowner = clazz.get(j);
                    if (clazzowner.schoolId.equals(clazzSchool.schoolId)) {
                        clazz.remove(j);
                        // Steps back after remove(j) so the element that moved into slot j is
                        // tested too.
                        j--;
                    }
                }
            }
        }
        return clazz;
    }

    //班级和班级去重
    public ArrayList<Clazz> filterOwnerClazzInfo(ArrayList<Clazz> school, ArrayList<Clazz> clazz) {
        // Removes from clazz every record whose classId matches a record in school, and also any
        // record with an empty classId. This happens only when school is non-empty; otherwise
        // clazz is returned unchanged.
        if (school != null && school.size() > 0) {
            for (int i = 0; i < school.size(); i++) {
                Clazz clazzSchool = school.get(i);
                for (int j = 0; j < clazz.size(); j++) {
                    Clazz clazzowner = clazz.get(j);
                    if(clazzowner.classId.equals(""))
                    {
                        clazz.remove(clazzowner);
                        // Empty class IDs are dropped on the first pass over school, so later
                        // passes never see them.
                        j--;
                    }else {
                        if (clazzowner.classId.equals(clazzSchool.classId)) {
                            clazz.remove(clazzowner);
                            j--;
                        }
                    }
                }
            }
        }

        return clazz;

    }


}
