/*
 * Shows the user's children that have card data, grouped by school, each with its card status and
 * balance, and lets the user recharge a card or switch school. getChildData runs inside initView,
 * before onCreate queries anything: it filters and deduplicates the class records, then fills the
 * parallel school lists and the per-school maps. getLoginSession then posts a SOAP login (FunCode
 * 1001) to the current school's server, and its success callback chains into searchAllChilid,
 * which posts a batch query (FunCode 1101). That query writes card data into defaultChild, the
 * list the adapter displays. currentSchool and defaultWorkNo pick which school is queried; the
 * popup and the recharge result both change or reuse them and then restart the same
 * login-then-query chain.
 */
package com.daltaria.xiaoxin.service.newopenpay;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.LoginBody;
import com.daltaria.xiaoxin.myself.account.AccountTopUpActivity;
import com.daltaria.xiaoxin.service.adapter.ChargeOrLostAdapter;
import com.daltaria.xiaoxin.service.adapter.ChildpopAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.Md5;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargeOrLostActivity extends BaseActivity {
    private String mPageName = "ChargeOrLostActivity";

    /**
     * Created once, on the first filter tap, and reused afterwards, so its list and adapter keep
     * the selected position between openings.
     */
    private PopupWindow popupWindow;
    private CustomListView mListView;

    //子女信息
    private List<Child> childData = new ArrayList<Child>();
    //所有子女的学生id
    private List<String> clazzids = new ArrayList<String>();
    //所有子女名字
    private ArrayList<String> childnames = new ArrayList<String>();

    private TopBarBuilder topBarBuilder;
    //学校id
    private ArrayList<String> schoolIds = new ArrayList<String>();
    //学校名字
    private ArrayList<String> schoolNames = new ArrayList<String>();
    //每个学校的 workno 拼接
    private HashMap<String, String> schoolMaps = new HashMap<String, String>();
    //孩子信息
    private HashMap<String, ArrayList<Child>> schoolChild = new HashMap<String, ArrayList<Child>>();
    /**
     * Each appended code carries a leading comma, so the text starts with "," whenever at least
     * one child exists.
     */
    private StringBuilder allWorkNo = new StringBuilder("");//workno 拼接

    /**
     * Comma-joined academic codes of the selected school, sent as the WorkNo of the batch query;
     * set in getChildData and again when the popup changes school.
     */
    private String defaultWorkNo = "";//所在位置的 workno 拼接
    private LinearLayout ll_nodata;//没有卡片
    private TextView nodata_text;//没有卡片
    /**
     * The same list instance is given to the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<Child> defaultChild = new ArrayList<Child>();//所在位置的 孩子信息
    private ChargeOrLostAdapter chargeOrLostAdapter;//适配器
    /**
     * Index into schoolIds, which the popup rows share because schoolNames is filled in the same
     * order.
     */
    private int currentSchool = 0;// 学校的位置
    private final int RECHARGE = 0x135;//充值的请求码

    @Override
    protected void findViewById() {
        mListView = (CustomListView) findViewById(R.id.listview);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        nodata_text = (TextView) findViewById(R.id.nodata_text);
    }

    @Override
    protected void initView() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        topBarBuilder.setTitle("充值/挂失").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is bound to defaultChild, which stays empty until a batch query succeeds.
        chargeOrLostAdapter = new ChargeOrLostAdapter(this, defaultChild);
        chargeOrLostAdapter.setOnRechargeListener(new ChargeOrLostAdapter.OnRechargeListener() {
            @Override
            public void onRecharge(int position, Child child) {
                // Passes the child, its row position and an origin marker; onActivityResult
                // handles the RECHARGE result.
                Intent intent = new Intent(getApplicationContext(), AccountTopUpActivity.class);
                intent.putExtra("child", child);
                intent.putExtra("rechargePosition", position);
                intent.putExtra("isFrom", "ChargeOrLost");
                startActivityForResult(intent, RECHARGE);
            }
        });
        mListView.setAdapter(chargeOrLostAdapter);
        // Must run before onCreate checks schoolIds, because it fills schoolIds, schoolChild and
        // defaultWorkNo.
        getChildData();

        // 进入界面刷新界面（5 为刷新中状态）
        mListView.state = 5;
        mListView.changeHeadViewOfState();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_charge_or_lost);
        findViewById();
        initView();
        // Each id in schoolIds came from at least one child and so has a non-empty list in
        // schoolChild, which makes get(0) valid; its server address is used for the whole school.
        if (!schoolIds.isEmpty()) {
            getLoginSession(defaultWorkNo, schoolChild.get(schoolIds.get(currentSchool)).get(0).getSchoolIPAndPort());
        } else {
            ll_nodata.setVisibility(View.VISIBLE);
            nodata_text.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful recharge, the current school is queried again so the list shows the
        // new balance. The filter button stays disabled until the batch query's onFinished, or a
        // failure path, turns it back on.
        if (requestCode == RECHARGE && resultCode == RESULT_OK) {
            //充值成功后刷新当前数据
            topBarBuilder.setRightLayoutEnable(false);
            getLoginSession(defaultWorkNo, schoolChild.get(schoolIds.get(currentSchool)).get(0).getSchoolIPAndPort());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
     * 获取子女信息，并按学校分组
     */
    private void getChildData() {
        // The returned list is changed in place below, so entries are dropped from it directly.
        ArrayList<Clazz> userInfoList = ClazzListManager.getInstance
                (this).getAllClazzList(uid, "1");
        // Walks backwards so that removing index i does not shift the indices that are still to be
        // visited.
        for (int i = userInfoList.size() - 1; i >= 0; i--) {
            // Drops records with no server address, with the bare ":" address (empty host and
            // port), or with no card number or academic code, because none of them can be queried.
            if (CommonTools.isEmpty(userInfoList.get(i).schoolIPAndPort)
                    || ":".equals(userInfoList.get(i).schoolIPAndPort) || CommonTools
                    .isEmpty(userInfoList.get(i).cardNumber)
                    || CommonTools.isEmpty(userInfoList.get(i).academicCode)) {
                userInfoList.remove(i);
            } else {
                // Compares only with earlier indices, so for repeated card numbers the
                // lowest-index record survives. For example, records 0 and 3 sharing a card leave
                // only record 0.
                for (int j = 0; j < i; j++) {
                    if (userInfoList.get(i).cardNumber.equals(userInfoList
                            .get(j).cardNumber)) {
                        userInfoList.remove(i);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < userInfoList.size(); i++) {
            Child child = new Child();
            child.setName(userInfoList.get(i).studentName);
            child.setSchoolId(userInfoList.get(i).schoolId);
            child.setStudentId(userInfoList.get(i).studentId);
            child.setSchoolName(userInfoList.get(i).schoolName);
            child.setClassName(userInfoList.get(i).className);
            child.setClassLocation(userInfoList.get(i).address);
            child.setClassId(userInfoList.get(i).classId);
            child.setCardNumber(userInfoList.get(i).cardNumber);
            child.setAcademicCode(userInfoList.get(i).academicCode);
            child.setSchoolIPAndPort(userInfoList.get(i).schoolIPAndPort);
            childData.add(child);
            clazzids.add(child.studentId);
            childnames.add(child.name);
            // schoolIds and schoolNames stay parallel, in the order each school is first seen.
            if (!schoolIds.contains(child.schoolId)) {
                schoolIds.add(child.schoolId);
                schoolNames.add(child.schoolName);
            }
            allWorkNo.append("," + child.academicCode);
        }
        // For each school, collects its children and joins their academic codes, for example
        // ",A1,A2".
        for (String schoolId : schoolIds) {
            StringBuilder buff = new StringBuilder();
            ArrayList<Child> children = new ArrayList<Child>();
            for (int i = 0; i < childData.size(); i++) {
                if (childData.get(i).getSchoolId().equals(schoolId)) {
                    buff.append("," + childData.get(i).getAcademicCode());
                    children.add(childData.get(i));
                    // The same list object is put again on every match, so the map ends up holding
                    // the full list.
                    schoolChild.put(schoolId, children);
                }
            }
            // substring(1) strips the leading comma, so ",A1,A2" becomes "A1,A2". Each school has
            // at least one child, so buff is never empty here.
            schoolMaps.put(schoolId, buff.substring(1));
        }
        // The filter button is added only when the children span more than one school.
        if (schoolMaps.size() > 1) {
            topBarBuilder.setRightTextWithImg(getApplication(), "筛选", getResources().getDrawable(R
                    .mipmap.icon_selwhite)).setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow();
                }
            });
        }
        if (!schoolIds.isEmpty()) {
            // Starts on the first school, matching currentSchool's initial 0.
            defaultWorkNo = schoolMaps.get(schoolIds.get(0));
        }
    }

    /**
     * wordkno is the comma-joined academic codes of one school and ip is that school's
     * "host:port". Both are passed unchanged to searchAllChilid once login yields a session.
     */
    private void getLoginSession(final String wordkno, final String ip) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            // The loading dialog stays open through both requests; the batch query's callbacks or
            // a failure path here close it.
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();

            // The endpoint is built from the school's own address, so each school is contacted on
            // its own server.
            String dialUrl = "http://" + ip + "/PublicServiceInterface/services/Ixkp";

            StringBuffer postBuffer = new StringBuffer();
            // The ECard request is wrapped as text inside a CDATA section of the SOAP invoke
            // element, so its tags are not parsed as part of the envelope.
            postBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                    ".xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://service" +
                    ".com\"><soapenv:Header/><soapenv:Body><ser:invoke><ser:in0><![CDATA[");
            postBuffer.append("<ECard>");
            postBuffer.append("<Head>");

            postBuffer.append("<PostId>");
            postBuffer.append("1111111111111111dh");
            postBuffer.append("</PostId>");

            postBuffer.append("<FunCode>");
            postBuffer.append("1001");
            postBuffer.append("</FunCode>");

            postBuffer.append("<Datetime>");
            postBuffer.append(CommonTools.getCurrentTime());
            postBuffer.append("</Datetime>");

            // Login sends an empty session id; the id returned here is what the batch query puts
            // in its head.
            postBuffer.append("<SessionId>");
            postBuffer.append("");
            postBuffer.append("</SessionId>");
            postBuffer.append("</Head>");

            postBuffer.append("<Body>");

            postBuffer.append("<UseName>");
            postBuffer.append("admin");
            postBuffer.append("</UseName>");

            postBuffer.append("<Password>");
            postBuffer.append(Md5.MD5(Md5.MD5("admin")));
            postBuffer.append("</Password>");

            postBuffer.append("</Body>");
            postBuffer.append("</ECard>");

            postBuffer.append("]]></ser:in0></ser:invoke></soapenv:Body>");
            postBuffer.append("</soapenv:Envelope>\n");

            NetConnectTools.getInstance().postDataWithoutDNS(dialUrl, null, null, postBuffer.toString(), new
                    NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    showLog("登录信息==" + result);
                    try {
                        StringReader read = new StringReader(result);
                        // The reply is parsed twice: the SOAP envelope yields an info string,
                        // which is itself XML holding the SessionId.
                        LoginBody loginBody = LoginBodyParse.parse(read);

                        if (null != loginBody && !CommonTools.isEmpty(loginBody.getInfo())) {

                            StringReader info = new StringReader(loginBody.getInfo());
                            LoginBody loginInfoBody = LoginBodyParse.parse(info);

                            if (null != loginInfoBody && !CommonTools.isEmpty(loginInfoBody
                                    .getSessionId())) {


                                // On success the dialog is left open and the filter button
                                // disabled; the batch query's callbacks handle both.
                                searchAllChilid(loginInfoBody.getSessionId(), wordkno, ip);

                            } else {
                                // Any missing info or session id ends the chain: the dialog
                                // closes, the filter is re-enabled and the no-data view is shown
                                // with its text.
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getApplicationContext(), "获取卡信息失败, 请检查网络");
                                topBarBuilder.setRightLayoutEnable(true);
                                ll_nodata.setVisibility(View.VISIBLE);
                                nodata_text.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }

                        } else {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(getApplicationContext(), "获取卡信息失败, 请检查网络");
                            topBarBuilder.setRightLayoutEnable(true);
                            ll_nodata.setVisibility(View.VISIBLE);
                            nodata_text.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), "获取卡信息失败, 请检查网络");
                        topBarBuilder.setRightLayoutEnable(true);
                        ll_nodata.setVisibility(View.VISIBLE);
                        nodata_text.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    ll_nodata.setVisibility(View.VISIBLE);
                    nodata_text.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    topBarBuilder.setRightLayoutEnable(true);
                }
            });
        } else {
            // No network: the dialog has not been shown yet, so only the filter is re-enabled and
            // a toast shown; the list is left as it was.
            topBarBuilder.setRightLayoutEnable(true);
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * 批量查询
     *
     * @param sessionId
     */
    private void searchAllChilid(String sessionId, String workno, String ip) {
        // The session id comes from getLoginSession's reply. The request has the same envelope as
        // the login, but with FunCode 1101 and the WorkNo list in the body.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            String dialUrl = "http://" + ip + "/PublicServiceInterface/services/Ixkp";
            StringBuffer postBuffer = new StringBuffer();
            postBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                    ".xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://service" +
                    ".com\"><soapenv:Header/><soapenv:Body><ser:invoke><ser:in0><![CDATA[");
            postBuffer.append("<ECard>");
            postBuffer.append("<Head>");

            postBuffer.append("<PostId>");
            postBuffer.append("1111111111111111dh");
            postBuffer.append("</PostId>");

            postBuffer.append("<FunCode>");
            postBuffer.append("1101");
            postBuffer.append("</FunCode>");

            postBuffer.append("<Datetime>");
            postBuffer.append(CommonTools.getCurrentTime());
            postBuffer.append("</Datetime>");

            postBuffer.append("<SessionId>");
            postBuffer.append(sessionId);
            postBuffer.append("</SessionId>");
            postBuffer.append("</Head>");

            postBuffer.append("<Body>");
            postBuffer.append("<WorkNo>");
            postBuffer.append(workno);
            postBuffer.append("</WorkNo>");

            postBuffer.append("</Body>");
            postBuffer.append("</ECard>");

            postBuffer.append("]]></ser:in0></ser:invoke></soapenv:Body>");
            postBuffer.append("</soapenv:Envelope>\n");

            NetConnectTools.getInstance().postDataWithoutDNS(dialUrl, null, null, postBuffer.toString(), new
                    NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The dialog opened by getLoginSession is closed first, whatever the parse
                    // result.
                    DialogManager.getInstance().cancelDialog();
                    showLog("批量查询==" + result);
                    try {
                        StringReader infos = new StringReader(result);
                        LoginBody loginBody = LoginBodyParse.parse(infos);
                        if (null != loginBody && !CommonTools.isEmpty(loginBody.getInfo())) {

                            StringReader info = new StringReader(loginBody.getInfo());
                            // The info string holds one record per card, read into a list.
                            ArrayList<LoginBody> loginBodyInfos = LoginBodyParse.parseList(info);

                            if (null != loginBodyInfos && loginBodyInfos.size() > 0) {
                                defaultChild.clear();
                                // Each returned record is matched to the current school's children
                                // by academic code equal to WorkNo. The matched Child objects are
                                // updated in place and added to the displayed list, so a child
                                // with no record does not appear.
                                for (LoginBody loginitem : loginBodyInfos) {
                                    for (Child item : schoolChild.get(schoolIds.get(currentSchool))) {
                                        if (item.academicCode.equals(loginitem.WorkNo)) {
                                            item.setCardStatus(loginitem.cardStatus);
                                            item.setWalletFare(loginitem.WalletFare);
                                            // CustomerCard is read as hexadecimal and stored as
                                            // its decimal string, for example "1F" becomes "31". A
                                            // value that is not hex throws, and the catch below
                                            // shows the no-data view.
                                            item.setCardNumber(Long.valueOf(loginitem.CustomerCard, 16).toString());
                                            defaultChild.add(item);
                                        }
                                    }
                                }

                                // A reply with no matching child shows the no-data view with its
                                // text hidden, unlike the network error case, which shows the
                                // text.
                                if (defaultChild.isEmpty()) {
                                    mListView.setVisibility(View.GONE);
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    nodata_text.setVisibility(View.GONE);
                                } else {
                                    mListView.setVisibility(View.VISIBLE);
                                    ll_nodata.setVisibility(View.GONE);
                                    chargeOrLostAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ll_nodata.setVisibility(View.VISIBLE);
                                nodata_text.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            }

                        } else {
                            ll_nodata.setVisibility(View.VISIBLE);
                            nodata_text.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ll_nodata.setVisibility(View.VISIBLE);
                        nodata_text.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinished() {
                    // Re-enables the filter after the query completes, which also ends the disable
                    // set in onActivityResult.
                    topBarBuilder.setRightLayoutEnable(true);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ll_nodata.setVisibility(View.VISIBLE);
                    nodata_text.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    CommonTools.showToast(ChargeOrLostActivity.this, R.string.fail_to_request);
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                }
            });

        } else {
            // Login already opened the loading dialog, so this branch must close it.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            topBarBuilder.setRightLayoutEnable(true);
        }
    }

    /**
     * 显示弹出菜单
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout
                    .layout_childchargeorlost, null);
            ListView listView = (ListView) contentView
                    .findViewById(R.id.lv_childname);
            final ChildpopAdapter childpopAdapter = new ChildpopAdapter
                    (getApplicationContext(), schoolNames, 0);
            listView.setAdapter(childpopAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The popup closes on every tap. Without a network the selection and
                    // currentSchool stay unchanged.
                    popupWindow.dismiss();
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        CommonTools.showToast(getApplicationContext(), R.string
                                .useless_network);
                    } else {
                        // Tapping the school already shown does nothing. Otherwise currentSchool,
                        // the highlighted row and defaultWorkNo are updated before the new
                        // school's login and query start.
                        if (position != childpopAdapter.getCurrentPosition()) {
                            currentSchool = position;
                            childpopAdapter.setSelected(position);
                            defaultWorkNo = schoolMaps.get(schoolIds.get(position));
                            getLoginSession(defaultWorkNo, schoolChild.get(schoolIds.get(position)).get(0).getSchoolIPAndPort());
                        }
                    }
                }

            });

            int popheight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The height is capped at a third of the screen when there are more than four
            // children; otherwise the popup wraps its content.
            if (childnames.size() > 4) {
                popheight = CommonTools.getScreenHeight(this) / 3;
            }

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    popheight);

            // 需要设置一下此参数，点击外边可消失
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置此参数获得焦点，否则无法点击
            popupWindow.setFocusable(true);
            // 设置点击窗口外边窗口消失
            popupWindow.setOutsideTouchable(true);
        }

        // 设置好参数之后再show
        popupWindow.showAsDropDown(topBarBuilder.build(),
                Math.abs(topBarBuilder.build().getWidth() - popupWindow.getWidth()), 0);
        popupWindow.update();
    }

}
