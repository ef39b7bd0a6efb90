/*
 * Shows one points-mall order. onCreate reads the order id from the PRODUCTID extra, binds the
 * views, sets up the top bar and then requests that order. The reply is parsed with Gson into a
 * ProductOrder and written into the views; the status text, a masked phone number and the point
 * totals are derived from its fields. A loading dialog covers the request and is dismissed on
 * success, on error and when the request finishes.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ProductOrder;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;

public class ScoreOrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_score_order_detail);
        // If the extra is absent, id is null and the request path ends in the text "null".
        String id = getIntent().getStringExtra(PRODUCTID);
        findViewById();
        initView();
        // Runs last because its callbacks write into the views bound by findViewById.
        getDataById(id);
    }

    /**
     * Intent extra key for the order id; ScoreMallOrderListActivity fills it with the order's
     * p_id.
     */
    public static final String PRODUCTID = "productid";

    public TextView order_state;
    public TextView tv_receive_name;
    public TextView tv_phone_number;
    public TextView tv_address;
    public TextView tv_product_name;
    public TextView tv_score;
    public TextView tv_number;
    public TextView tv_pei_song_style;
    public TextView tv_score_need;
    public TextView tv_bei_zhu;
    public TextView tv_danhao;
    public TextView tv_xiao_ji;
    ImageView iv_pic;

    private void getDataById(String p_id) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", uid);
                header.put("AccessToken", token);

                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
                NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/orderPhysical/findOrderById/" + p_id, header, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().dialogDismiss();
                        Gson gson = new Gson();
                        // The whole response body is parsed as a single order object.
                        ProductOrder order = gson.fromJson(result, ProductOrder.class);
                        tv_product_name.setText(order.s_product_name);
                        LoadingImgUtil.loadimg(Global.baseURL + order.s_product_pic, iv_pic, null, false);
                        // Status 1 shows "not shipped" (未发货); any other value shows "shipped"
                        // (已发货).
                        if (order.s_status == 1) {
                            order_state.setText("未发货");
                        } else {
                            order_state.setText("已发货");
                        }
                        tv_receive_name.setText("收件人：" + order.s_user_access_name);

                        String newPhoneNumber = order.s_user_access_phone;
                        // Only an 11-character number is masked, keeping the first 3 and last 4
                        // characters, so 12345678901 becomes 123****8901; numbers of other lengths
                        // are shown as they are.
                        if (newPhoneNumber.length() == 11) {
                            newPhoneNumber = order.s_user_access_phone.substring(0, 3) + "****" + order.s_user_access_phone.substring(7, 11);
                        }

                        tv_phone_number.setText(newPhoneNumber);
                        tv_address.setText(order.s_user_addr);
                        tv_score.setText(order.s_price + "");
                        tv_number.setText("×" + order.s_count);
                        // Both the points deducted and the subtotal are price times count: a price
                        // of 50 and a count of 2 show -100 and 100积分.
                        tv_score_need.setText("-" + order.s_price * order.s_count);
                        tv_bei_zhu.setText(order.s_buyers_note);

                        tv_xiao_ji.setText(order.s_count * order.s_price + "积分");
                        tv_danhao.setText(order.s_express_no + "");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Logs the error, closes the dialog and shows a wrong-data toast; the
                        // views keep their layout defaults.
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().dialogDismiss();
                        CommonTools.showToast(ScoreOrderDetailActivity.this, R.string.wrong_data);
                    }

                    @Override
                    public void onFinished() {
                        // Dismissed here as well as in onSuccess and onError, so the dialog is
                        // closed whichever way the request ends.
                        DialogManager.getInstance().dialogDismiss();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }

    }

    @Override
    protected void findViewById() {
        order_state = (TextView) findViewById(R.id.order_state);
        tv_receive_name = (TextView) findViewById(R.id.tv_receive_name);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_pei_song_style = (TextView) findViewById(R.id.tv_pei_song_style);
        tv_score_need = (TextView) findViewById(R.id.tv_score_need);
        tv_bei_zhu = (TextView) findViewById(R.id.tv_bei_zhu);
        tv_danhao = (TextView) findViewById(R.id.tv_danhao);
        tv_xiao_ji = (TextView) findViewById(R.id.tv_xiao_ji);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
    }

    @Override
    protected void initView() {
        // The top bar's back button closes the screen.
        TopBarBuilder topBarBuilder = new TopBarBuilder(this.findViewById(R.id.top_layout_header));
        topBarBuilder.setTitle("订单详情");
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
