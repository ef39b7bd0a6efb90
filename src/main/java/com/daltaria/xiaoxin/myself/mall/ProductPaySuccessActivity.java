/*
 * Confirms a finished purchase. It reads the product id from the "pid" extra and broadcasts
 * "updaterealproduct" on creation. Its button opens ScoreOrderDetailActivity with that id and
 * closes this screen. The top bar's back arrow just finishes; "返回首页" also closes
 * ConfirmOrderActivity and ProductDetailActivity through AppManager.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;

public class ProductPaySuccessActivity extends BaseActivity {


    public final static String PID = "pid";

    Button btn_goto_order_detail;

    String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pay_success);

        AppManager.getInstance().addActivity(this);

        // The starting Intent must carry extras; getExtras() returns null otherwise.
        pid = getIntent().getExtras().getString(PID);

        findViewById();
        initView();
        // Sent on every creation of this activity, including recreation.
        sendBroadcast(new Intent("updaterealproduct"));

    }

    @Override
    protected void findViewById() {
        btn_goto_order_detail = (Button) findViewById(R.id.btn_goto_order_detail);
        btn_goto_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductPaySuccessActivity.this, ScoreOrderDetailActivity.class);
                // The id is passed on under the key "productid", not "pid".
                intent.putExtra("productid", pid);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("支付成功").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setRightText("返回首页").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().killActivity(ConfirmOrderActivity.class);
                AppManager.getInstance().killActivity(ProductDetailActivity.class);
                finish();
            }
        });
    }
}
