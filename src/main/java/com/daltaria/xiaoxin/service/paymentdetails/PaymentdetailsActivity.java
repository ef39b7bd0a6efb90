/*
 * Shows the details of one payment bill, passed in as a serialized PayBillNotify under the extra
 * "detail", and keeps the status button and the payer or close-reason rows in step with the bill's
 * state. onCreate binds views and registers a broadcast receiver in findViewById, then fills the
 * static fields in initView. A bill still pending makes queryDetailByPid ask the server for its
 * current state. State code "0" means unpaid, "1" paid and "2" to "4" closed. checkState renders
 * codes "1" to "4" for both the server reply and the receiver.
 */
package com.daltaria.xiaoxin.service.paymentdetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.PayBillNotify;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:缴费详情
 */
public class PaymentdetailsActivity extends BaseActivity {

    //页面统计名
    private String mPageName = "PaymentdetailsActivity";
    /**
     * tv_closereason/tv_payreason and paytime/paydetailtime work as label/value pairs, reused for
     * both the paid and the closed layout.
     */
    private TextView mTvSchool, tv_child, tv_classname, tv_payname, tv_leader, tv_time,
            tv_paydesc, tv_money,paytime,paydetailtime,tv_closereason,tv_payreason;
    private ImageView iv_pay;
    private Button btn_state;
    private LinearLayout ll_closereason,ll_closetime;
    /**
     * Bill read from the launching intent; it is also handed on to PayBillActivity when the user
     * chooses to pay.
     */
    private PayBillNotify detail;
    /**
     * Payer name and pay time from the most recent server query.
     */
    private String draweeName,payTime;
    /**
     * Only broadcasts with this action are handled by mBroadcastReceiver.
     */
    private String PAYBILLSUCCESS = "com.paybillsuccess";

    /**
     * Request headers, reused across queries and refilled before each one.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    /**
     * Binds all views and registers the receiver; it must run before initView, because initView
     * and checkState write to these fields.
     */
    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("缴费详情")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        mTvSchool = (TextView) findViewById(R.id.tv_school);
        tv_child = (TextView) findViewById(R.id.tv_child);
        tv_classname = (TextView) findViewById(R.id.tv_classname);
        tv_payname = (TextView) findViewById(R.id.tv_payname);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_paydesc = (TextView) findViewById(R.id.tv_paydesc);
        iv_pay = (ImageView) findViewById(R.id.iv_pay);
        tv_money = (TextView) findViewById(R.id.tv_money);
        paytime = (TextView) findViewById(R.id.paytime);
        paydetailtime = (TextView) findViewById(R.id.paydetailtime);
        tv_closereason = (TextView) findViewById(R.id.tv_closereason);
        tv_payreason = (TextView) findViewById(R.id.tv_payreason);
        btn_state = (Button) findViewById(R.id.btn_state);
        ll_closereason = (LinearLayout) findViewById(R.id.ll_closereason);
        ll_closetime = (LinearLayout) findViewById(R.id.ll_closetime);
        // Registered here and unregistered in onDestroy, so state broadcasts reach this screen for
        // its whole lifetime, including while PayBillActivity is on top.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAYBILLSUCCESS);
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Reads the extras "draweeName", "payTime" and "state" from the broadcast and renders them
     * through checkState.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PAYBILLSUCCESS)) {
                String draweeName = intent.getStringExtra("draweeName");
                String payTime = intent.getStringExtra("payTime");
                String state = intent.getStringExtra("state");
                checkState(state,draweeName,payTime);
            }
        }
    };

    /**
     * State "1" shows the paid layout, and "2", "3" and "4" show the closed layout with a reason.
     * Any other value, including "0", leaves the views as they were. In both handled cases the
     * button is greyed and made unclickable.
     */
    public void checkState(String state,String draweeName,String payTime){
        if (state.equals("1")) {
            btn_state.setBackgroundResource(R.drawable.payclosebg);
            btn_state.setText("已缴费");
            btn_state.setClickable(false);
            ll_closereason.setVisibility(View.VISIBLE);
            ll_closetime.setVisibility(View.VISIBLE);
            tv_closereason.setText("缴费人：");
            tv_payreason.setText(draweeName);
            paytime.setText("缴费时间：");
            // A time longer than 16 characters is cut to its first 16, so "yyyy-MM-dd HH:mm:ss"
            // becomes "yyyy-MM-dd HH:mm". Null and shorter values are shown unchanged.
            paydetailtime.setText(payTime != null && payTime.length() > 16 ? payTime.substring(0,16) : payTime);
        } else {
            if (state.equals("2")||state.equals("3")||state.equals("4")){
                btn_state.setBackgroundResource(R.drawable.payclosebg);
                btn_state.setText("已关闭");
                btn_state.setClickable(false);
                ll_closereason.setVisibility(View.VISIBLE);
                ll_closetime.setVisibility(View.VISIBLE);
                tv_closereason.setText("关闭缘由：");
                // The outer check already limits state to "2" to "4", so this switch only picks
                // the reason text: cash payment, not taking part, or another method.
                switch (state){
                    case "2":
                        tv_payreason.setText("现金缴纳");
                        break;
                    case "3":
                        tv_payreason.setText("不参与");
                        break;
                    case "4":
                        tv_payreason.setText("其他方式");
                        break;
                }
                paytime.setText("关闭时间：");
                paydetailtime.setText(payTime != null && payTime.length() > 16 ? payTime.substring(0,16) : payTime);
            }
        }
    }

    /**
     * Copies the bill's header fields into the views, then sets the button and rows from the
     * bill's state label.
     */
    @Override
    protected void initView() {
        detail = (PayBillNotify) getIntent().getSerializableExtra("detail");
        mTvSchool.setText(detail.schoolName);
        tv_child.setText(detail.studentName);
        tv_classname.setText(detail.className);
        tv_payname.setText(detail.title);
        tv_leader.setText(detail.name);
        // createTime is converted to a long and formatted back to text through CommonTools.
        tv_time.setText(CommonTools.format(CommonTools.dateToLong(detail.createTime)));
        tv_paydesc.setText("详细内容:" + detail.reason);
        tv_money.setText("¥" + detail.amount);
        // For a pending bill the button is decided by the server query. Closed and paid bills are
        // rendered straight from the bill's own fields. Any other label leaves the button as laid
        // out.
        switch (detail.stateName) {
            case "待缴费":
                queryDetailByPid(detail.pid);
                break;
            case "已关闭":
                btn_state.setBackgroundResource(R.drawable.payclosebg);
                btn_state.setText(detail.stateName);
                btn_state.setClickable(false);
                ll_closereason.setVisibility(View.VISIBLE);
                ll_closetime.setVisibility(View.VISIBLE);
                tv_closereason.setText("关闭缘由：");
                tv_payreason.setText(detail.closereason);
                paytime.setText("关闭时间：");
                // The time is only set when it is longer than 16 characters; otherwise
                // paydetailtime keeps its layout text.
                if (detail.payTime.length()>16) {
                    paydetailtime.setText(detail.payTime.substring(0, 16));
                }
                break;
            case "已缴费":
                btn_state.setBackgroundResource(R.drawable.payclosebg);
                btn_state.setText(detail.stateName);
                btn_state.setClickable(false);
                ll_closereason.setVisibility(View.VISIBLE);
                ll_closetime.setVisibility(View.VISIBLE);
                tv_closereason.setText("缴费人：");
                tv_payreason.setText(detail.draweeName);
                paytime.setText("缴费时间：");
                if (detail.payTime.length()>16) {
                    paydetailtime.setText(detail.payTime.substring(0, 16));
                }
                break;
        }
        // An empty url shows the default image. Otherwise the image loads from Global.baseURL plus
        // the relative url, with the default as placeholder.
        if (CommonTools.isEmpty(detail.url)) {
            iv_pay.setImageResource(R.mipmap.payment_default);
        } else {
            LoadingImgUtil.displayImageWithSizeResIdListener(Global.baseURL + detail.url,
                    iv_pay, null, R.mipmap.payment_default,  new LoadingImgUtil.onLoadingImageListener() {
                        @Override
                        public void onLoadingFailed() {
                        }
                        @Override
                        public void onLoadingComplete(Bitmap loadedImage) {
                            // The tap-to-enlarge handler is attached only after a successful load,
                            // so an image that failed to load stays non-clickable.
                            iv_pay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle b = new Bundle();
                                    // Opens the photo viewer at index 0 with the bill's relative
                                    // image url.
                                    b.putInt("ID", 0);
                                    b.putString("pics", detail.url);
                                    CommonTools.startActivity(PaymentdetailsActivity.this, ClazzPhotoActivity.class,b);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The layout must be set before findViewById binds views, and binding must come before
     * initView fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the shared AppManager.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_paymentdetails);
        findViewById();
        initView();
    }


    /**
     * Page start and end calls are paired under mPageName in onResume and onPause for page
     * analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);//统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);  //友盟页面统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is nulled after unregistering, so a second pass through onDestroy does not
        // unregister it again.
        if (mBroadcastReceiver != null){
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }


    /**
     * Without a network connection it only shows a toast. Otherwise it shows a loading dialog and
     * sends a GET for the bill pid with the AccessToken and Uid headers. The result updates the
     * button or the state rows.
     */
    public void queryDetailByPid(String pid) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/payment/queryDetailByPid?pid=" + pid;

            // Drops the headers left from an earlier query before refilling them.
            if (!header.isEmpty()) {
                header.clear();
            }
            // token and uid are not declared in this class, so they are inherited fields.
            header.put("AccessToken", token);
            header.put("Uid", uid);

            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject order = new JSONObject(result);
                        // Only code "000000" is treated as success. Any other code, or a
                        // JSONException, leaves the button as laid out, and the dialog is already
                        // closed.
                        if (order.getString("code").equals("000000")) {
                            JSONObject data = order.getJSONObject("data");
                            String state = data.getString("state");
                            data.getString("pid");
                            draweeName = data.getString("draweeName");
                            // Kept in fields as well as passed to checkState.
                            payTime = data.getString("payTime");
                            // State "0" means still unpaid, so the button is enabled to open
                            // PayBillActivity with the bill under request code 100.
                            if (state.equals("0")){
                                btn_state.setBackgroundResource(R.drawable.selector_recharge);
                                btn_state.setText("去缴费");
                                btn_state.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent gopay = new Intent(PaymentdetailsActivity.this,PayBillActivity.class);
                                        gopay.putExtra("detail",detail);
                                        startActivityForResult(gopay,100);
                                    }
                                });
                            }else {
                                // Paid and closed states reuse the same rendering as the broadcast
                                // path.
                                checkState(state,draweeName,payTime);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(PaymentdetailsActivity.this.getApplicationContext(), R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }


}
