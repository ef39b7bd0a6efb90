/*
 * Shows the user's card coupons in a paged list, lets them pick one coupon or add a new one by
 * entering its code, and hands the pick back to the calling activity. onCreate reads the intent
 * extras, builds the child list, binds the views and then loads the first page. Later pages load
 * when the list's footer loading listener fires, each request asking for 10 items starting at
 * mstart. Page loads append to, and code checks prepend to, the shared cardinfoList, which
 * whichever adapter the "from" extra selected displays. Item clicks set the ischoosed flags and
 * store the chosen coupon's money and code, which both back paths return with result 200, or
 * result 201 when nothing is chosen.
 */
package com.daltaria.xiaoxin.service.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.CardInfo;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.MyCardAdapter;
import com.daltaria.xiaoxin.service.adapter.MyCardUnlimitAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class MyCardActivity extends BaseActivity {
    private CustomListView mCardListView;
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private final String mPageName = "MyCardActivity";

    /**
     * Footer row that addFoot attaches and that every load outcome removes again.
     */
    private View footer;
    /**
     * Request header map shared by initData and checkCode; each call clears and refills it with
     * the uid and token fields inherited from BaseActivity.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Offset of the next page, equal to the number of cards received from paged loads so far.
     */
    private int mstart = 0;
    /**
     * Becomes false once a page comes back empty; nothing here sets it back to true, so later
     * footer pulls just close the footer.
     */
    private boolean canLoad = true;
    /**
     * Single backing list shared by both adapters, so changes must be followed by
     * notifyDataSetChanged on the adapter in use.
     */
    private ArrayList<CardInfo> cardinfoList = new ArrayList<>();
    private MyCardAdapter mCardAdapter;
    private MyCardUnlimitAdapter mCardUnlimtAdater;
    /**
     * Service id from the intent, passed to MyCardAdapter and sent as serviceId in checkCode.
     */
    private String incrementerviceId;
    private ImageView nodata;
    private ArrayList<Clazz> userInfoList;
    /**
     * Children built by getChildData, with children of the same class merged into one entry; their
     * school ids go into the checkCode request.
     */
    private List<Child> childData = new ArrayList<>();
    private int whichone;
    private String schoolid = "";
    private String invitedCode;
    private String money = "";
    /**
     * Money of the currently chosen coupon, or "" when none is chosen; the back handlers test it
     * to choose result 200 or 201.
     */
    private String mValuemoney = "";
    private String mCardCoupons = "";
    private String code = "";
    /**
     * Last code sent to checkCode, so the same code is not submitted twice in a row.
     */
    private String precode = "";
    /**
     * List position of the previous card click; it starts at 0, which no card row uses, so the
     * first card click always takes the not-same-position branch.
     */
    private int preposition;
    /**
     * Coupon code the caller passed in as already chosen; page loading marks the matching card as
     * chosen.
     */
    private String reccardCoupons = "";
    private String from = "";//判断是从哪里进入的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        incrementerviceId = getIntent().getStringExtra("incrementerviceId");
        invitedCode = getIntent().getStringExtra("invitedCode");
        money = getIntent().getStringExtra("money");
        reccardCoupons = getIntent().getStringExtra("cardCoupons");
        from = getIntent().getStringExtra("from");
        schoolid = getIntent().getStringExtra("schoolid");
        // The order matters: findViewById must set mCardListView before initView uses it, and
        // initView must create the adapter before initData's callback notifies it.
        getChildData();
        findViewById();
        initView();
        initData(mstart);
    }

    private void initData(int start) {

        // Without a network it only closes any loading dialog and shows a toast, so mstart,
        // canLoad and the footer stay unchanged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            return;
        }

        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();

        // Page URL carries the offset and a page size of 10; for example, after one full page
        // mstart is 10 and the next request ends in "/10/10".
        String url = Global.UrlApi + "api/v2/userIncrementCard/getCardCoupons/" + start + "/10";

        try {
            // The shared header map is emptied first so no entry from an earlier request is left
            // behind.
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("uid", uid);
            header.put("accesstoken", token);
            NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The response is read as a JSON array whose first object holds the
                        // "cardCoupons" array of card objects.
                        JSONArray array = new JSONArray(result);
                        JSONObject object = array.getJSONObject(0);
                        JSONArray arrayCardInfos = object.getJSONArray("cardCoupons");

                        if (arrayCardInfos.length() > 0) {

                            for (int i = 0; i < arrayCardInfos.length(); i++) {
                                JSONObject carditem = arrayCardInfos.getJSONObject(i);
                                CardInfo cardinfo = new CardInfo();
                                cardinfo.cardCoupons = carditem.getString("cardCoupons");
                                cardinfo.cardMoney = carditem.getString("cardMoney");
                                cardinfo.cardType = carditem.getString("cardType");
                                cardinfo.serviceId = carditem.getString("serviceId");
                                cardinfo.schoolId = carditem.getString("schoolId");
                                cardinfo.schoolName = carditem.getString("schoolName");
                                cardinfo.serviceName = carditem.getString("serviceName");
                                cardinfo.status = carditem.getString("status");
                                cardinfo.usefulLife = carditem.getString("usefulLife");
                                // "1" marks a card as not chosen and "0" as chosen; every loaded
                                // card starts unchosen.
                                cardinfo.ischoosed = "1";
                                // If the caller passed a chosen coupon, the matching card is
                                // marked chosen and its money and code become the current pick, so
                                // returning at once gives the same coupon back.
                                if (!CommonTools.isEmpty(reccardCoupons)) {
                                    if (reccardCoupons.equals(carditem.getString("cardCoupons"))) {
                                        cardinfo.ischoosed = "0";
                                        mValuemoney = carditem.getString("cardMoney");
                                        mCardCoupons = carditem.getString("cardCoupons");
                                    }
                                }
                                cardinfoList.add(cardinfo);
                            }

                            // Same test as in initView, so the adapter notified is the one
                            // attached to the list.
                            if (CommonTools.isEmpty(from)) {
                                mCardAdapter.notifyDataSetChanged();
                            } else {
                                mCardUnlimtAdater.notifyDataSetChanged();
                            }
                            // The offset grows by the count actually returned; a short page of 4
                            // after a full page gives mstart 14.
                            mstart += arrayCardInfos.length();

                            mCardListView.onFootLoadingComplete();

                            mCardListView.removeFooterView(footer);

                        } else {
                            // An empty page ends paging for this activity by clearing canLoad.
                            canLoad = false;
                            mCardListView.onFootLoadingComplete();
                            mCardListView.removeFooterView(footer);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mCardListView.onFootLoadingComplete();
                        mCardListView.removeFooterView(footer);
                    }
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    // Any request failure shows a generic failure toast and closes both the dialog
                    // and the footer, leaving canLoad unchanged so a later pull retries the same
                    // offset.
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);

                    CommonTools.outputError(ex);

                    DialogManager.getInstance().cancelDialog();
                    mCardListView.onFootLoadingComplete();
                    mCardListView.removeFooterView(footer);

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("我的卡券")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The top-bar back button returns the same result as onBackPressed: 200
                        // with the chosen money and coupon code, or 201 with no data.
                        if (mValuemoney != "") {
                            Intent value = new Intent();
                            value.putExtra("valuemoney", mValuemoney);
                            value.putExtra("cardCoupons", mCardCoupons);
                            setResult(200, value);
                            finish();
                        } else {
                            setResult(201);
                            finish();
                        }

                    }
                });

        mCardListView = (CustomListView) findViewById(R.id.lv_mycard);
        nodata = (ImageView) findViewById(R.id.nodata_child);
    }

    @Override
    protected void initView() {
        // Inflated header row; the click handler treats list position 1 as this row.
        View header = View.inflate(getApplicationContext(), R.layout.layout_mycardheader, null);
        footer = View.inflate(this, R.layout.footer, null);

        mCardListView.addHeaderView(header);
        // With no "from" extra the list uses MyCardAdapter, which also gets the service id, school
        // id and money; otherwise MyCardUnlimitAdapter gets only the card list.
        if (CommonTools.isEmpty(from)) {
            mCardAdapter = new MyCardAdapter(this, cardinfoList, incrementerviceId, schoolid, money);
            mCardListView.setAdapter(mCardAdapter);
        } else {
            mCardUnlimtAdater = new MyCardUnlimitAdapter(this, cardinfoList);
            mCardListView.setAdapter(mCardUnlimtAdater);
        }

        // Puts the list header into NO_REFRESH before the first load.
        mCardListView.state = CustomListView.NO_REFRESH;
        mCardListView.changeHeadViewOfState();
        // When the list asks to add a footer, it is attached only while more pages may exist;
        // otherwise the footer state is closed straight away.
        mCardListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            @Override
            public void addFoot() {
                if (canLoad) {
                    mCardListView.addFooterView(footer);
                } else {
                    mCardListView.onFootLoadingComplete();
                }

            }
        });

        //刷新监听
        mCardListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

            @Override
            public void onFootLoading() {
                // Loads the next page from the current offset, or closes and removes the footer
                // once paging has ended.
                if (canLoad) {
                    initData(mstart);
                } else {
                    mCardListView.onFootLoadingComplete();
                    mCardListView.removeFooterView(footer);
                }

            }
        });

        mCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                //当position=1时候，弹出输入框，对卡券的合法性做检验
                if (position == 1) {
                    if (!CustomAlertDialog.getInstance().isShowAlertDialog()) {
                        CustomAlertDialog.getInstance().createInputAlertDialog(
                                MyCardActivity.this,
                                "请输入卡券码", "返回", "验证",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        CustomAlertDialog.getInstance()
                                                .cancelAlertDialog();

                                    }
                                },
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The entered code is read from the dialog's title view
                                        // and trimmed, so a code of only spaces counts as empty.
                                        code = CustomAlertDialog.getInstance().getTv_title().getText().toString().trim();
                                        if (CommonTools.isEmpty(code)) {
                                            CustomAlertDialog.getInstance().getTv_content().setText("卡券码不能为空");
                                        } else if (!CommonTools.isEmpty(code) && !precode.equals(code)) {
                                            precode = code;
                                            checkCode(code, incrementerviceId);
                                        } else {
                                            CustomAlertDialog.getInstance().getTv_content().setText("两次卡券码输入相同");
                                        }

                                    }

                                }).show();
                    }
                } else {
                    //先对做项卡券是否允许被选择做判定
                    if (position - 2 < cardinfoList.size() && cardinfoList.get(position - 2).canclick) {
                        // A second click on the same position toggles: a chosen card becomes
                        // unchosen and the pick is cleared, otherwise all cards are cleared and
                        // this one becomes the only chosen card.
                        if (preposition == position) {
                            //当前点击任然为上一次点击
                            if (cardinfoList.get(position - 2).ischoosed.equals("0")) {
                                cardinfoList.get(position - 2).ischoosed = "1";
                                mCardAdapter.notifyDataSetChanged();

                                mValuemoney = "";
                                mCardCoupons = "";
                            } else {
                                for (CardInfo cardInfo : cardinfoList) {
                                    cardInfo.ischoosed = "1";
                                }
                                cardinfoList.get(position - 2).ischoosed = "0";
                                mValuemoney = cardinfoList.get(position - 2).cardMoney;
                                mCardCoupons = cardinfoList.get(position - 2).cardCoupons;
                                mCardAdapter.notifyDataSetChanged();
                            }
                        } else {
                            //以及判断之前是不是已经选择过卡券，通过清空所有的选中状态
                            if (reccardCoupons.equals("")) {
                                preposition = position;
                                for (CardInfo cardInfo : cardinfoList) {
                                    cardInfo.ischoosed = "1";
                                }
                                mValuemoney = cardinfoList.get(position - 2).cardMoney;
                                mCardCoupons = cardinfoList.get(position - 2).cardCoupons;
                                cardinfoList.get(position - 2).ischoosed = "0";
                                mCardAdapter.notifyDataSetChanged();
                            } else {

                                //判断此次点击是不是跟之前一样
                                if (reccardCoupons.equals(cardinfoList.get(position - 2).cardCoupons)) {
                                    preposition = position;
                                    for (CardInfo cardInfo : cardinfoList) {
                                        cardInfo.ischoosed = "1";
                                    }
                                    mCardAdapter.notifyDataSetChanged();

                                    mValuemoney = "";
                                    mCardCoupons = "";
                                } else {
                                    // Clicking any other card makes it the only chosen card and
                                    // stores its money and code.
                                    preposition = position;
                                    for (CardInfo cardInfo : cardinfoList) {
                                        cardInfo.ischoosed = "1";
                                    }
                                    mValuemoney = cardinfoList.get(position - 2).cardMoney;
                                    mCardCoupons = cardinfoList.get(position - 2).cardCoupons;
                                    cardinfoList.get(position - 2).ischoosed = "0";
                                    mCardAdapter.notifyDataSetChanged();
                                }

                            }

                        }


                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page start and the resume to the analytics agent; onPause reports the
        // matching end.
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
     * 获取所有孩子基本信息
     */
    private void getChildData() {
        // Loads the class entries for the current uid; entries with an empty studentId are not
        // children and are skipped.
        userInfoList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");

        for (int i = 0; i < userInfoList.size(); i++) {
            if (userInfoList.get(i).studentId.equals("")) {
                //不算孩子
            } else {
                //是孩子
                Child data = new Child();
                data.setName(userInfoList.get(i).studentName);
                data.setSchoolId(userInfoList.get(i).schoolId);
                data.setStudentId(userInfoList.get(i).studentId);
                data.setSchoolName(userInfoList.get(i).schoolName);
                data.setClassName(userInfoList.get(i).className);
                data.setClassLocation(userInfoList.get(i).address);
                data.setClassId(userInfoList.get(i).classId);
                // Only the entry at index 0 of the full list is marked checked, so when that entry
                // is skipped no child is marked "1".
                if (i == 0) {
                    data.setIschecked("1");
                } else {
                    data.setIschecked("0");
                }
                childData.add(data);
            }
        }

        //对childData做处理，将相同班级的名字进行相应的整合
        for (int i = 0; i < childData.size(); i++) {
            String classid = childData.get(i).getClassId();
            for (int j = i + 1; j < childData.size(); j++) {
                if (classid.equals(childData.get(j).getClassId())) {
                    childData.get(i).setName(childData.get(i).getName() + "&" + childData.get(j).getName());
                    childData.remove(j);
                    // Stepping j back after the remove makes the loop look at the element that
                    // shifted into the removed slot.
                    j = j - 1;
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Returns 200 with the chosen coupon's money and code when a coupon is chosen, otherwise
        // 201 with no data.
        if (mValuemoney != "") {
            Intent value = new Intent();
            value.putExtra("valuemoney", mValuemoney);
            value.putExtra("cardCoupons", mCardCoupons);
            setResult(200, value);
            finish();
        } else {
            setResult(201);
            finish();
        }
    }

    /**
     * 本方法，用于输入的code和本次购买的统计信息，验证具体是否合法
     */
    private void checkCode(String code, String serviceId) {
        // Without a network it closes the loading dialog and shows a toast; no request is sent,
        // and precode keeps the new code, so the same code cannot be sent again until a different
        // one is entered.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            return;
        }

        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();

        String url = Global.UrlApi + "api/v2/userIncrementCard/checkCode";

        // The dialog's confirm button shows a verifying label while the request is running;
        // onError sets it back to the normal label.
        CustomAlertDialog.getInstance().getBtnSure().setText("验证中...");

        try {
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("uid", uid);
            header.put("accesstoken", token);
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("serviceId", serviceId);
            // School ids come from the merged childData, one per merged class entry, so the same
            // school id can appear more than once.
            JSONArray schoolarray = new JSONArray();
            for (Child child : childData) {
                schoolarray.put(child.getSchoolId());
            }
            obj.put("schoolIds", schoolarray);
            // Body sent: code, serviceId and the schoolIds array, as a JSON string.
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The success message is set before the response is parsed, so it is set even
                    // if parsing then fails.
                    CustomAlertDialog.getInstance().getTv_content().setText("验证成功");
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject carditem = object.getJSONObject("success");
                        CardInfo cardinfo = new CardInfo();
                        cardinfo.cardCoupons = carditem.getString("cardCoupons");
                        cardinfo.cardMoney = carditem.getString("cardMoney");
                        cardinfo.cardType = carditem.getString("cardType");
                        cardinfo.serviceId = carditem.getString("serviceId");
                        cardinfo.schoolId = carditem.getString("schoolId");
                        cardinfo.schoolName = carditem.getString("schoolName");
                        cardinfo.serviceName = carditem.getString("serviceName");
                        cardinfo.status = carditem.getString("status");
                        cardinfo.usefulLife = carditem.getString("usefulLife");
                        cardinfo.ischoosed = "1";
                        // The checked card is inserted at index 0, so it shows as the first card
                        // row at position 2, unchosen.
                        cardinfoList.add(0, cardinfo);
                        if (CommonTools.isEmpty(from)) {
                            mCardAdapter.notifyDataSetChanged();
                        } else {
                            mCardUnlimtAdater.notifyDataSetChanged();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The input dialog and loading dialog are closed whether or not parsing
                    // worked.
                    CustomAlertDialog.getInstance().cancelAlertDialog();
                    DialogManager.getInstance().cancelDialog();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    CustomAlertDialog.getInstance().getBtnSure().setText("验证");
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();

                    // For HTTP 400 the response text is searched for known error keys, and the
                    // matching message is shown in the input dialog, which stays open so another
                    // code can be entered.
                    if (ex instanceof HttpException) {
                        HttpException exception = (HttpException) ex;
                        if (exception.getCode() == 400 && exception.getResult() != null
                                && exception.getResult().contains("apis.user.card.coupon.efficacy")) {
                            CommonTools.showToast(getApplicationContext(), "该卡券已失效");
                            CustomAlertDialog.getInstance().getTv_content().setText("该卡券已失效");
                        } else if (exception.getCode() == 400 && exception.getResult() != null
                                && exception.getResult().contains("apis.user.card.coupon.no.exist")) {
                            CustomAlertDialog.getInstance().getTv_content().setText("该卡券不存在");
                        } else if (exception.getCode() == 400 && exception.getResult() != null
                                && exception.getResult().contains("apis.user.card.coupon.has.used")) {
                            CustomAlertDialog.getInstance().getTv_content().setText("该卡券已被使用");
                        } else if (exception.getCode() == 400 && exception.getResult() != null
                                && exception.getResult().contains("apis.user.card.coupon.no.equals.userId")) {
                            CustomAlertDialog.getInstance().getTv_content().setText("该卡券已经被领取");
                        } else if (exception.getCode() == 400 && exception.getResult() != null
                                && exception.getResult().contains("apis.user.card.coupon.no.equals.school")) {
                            CustomAlertDialog.getInstance().getTv_content().setText("该卡券与所在的学校不匹配");
                        } else if (exception.getCode() == 400 && exception.getResult() != null
                                && exception.getResult().contains("apis.user.card.coupon.equals.userId")) {
                            CustomAlertDialog.getInstance().getTv_content().setText("该卡券您已领取");
                        } else {
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }

                    } else {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
