/*
 * Shows a confirmation screen after a purchase. onCreate registers the activity with AppManager,
 * inflates the layout, binds the views in findViewById and then fills them in initView from the
 * Product carried by the launching intent. Either button opens FirstPagerActivity with a different
 * "flag" extra and closes this screen, while onResume and onPause report page start and end to
 * MobclickAgent under mPageName.
 */
package com.daltaria.xiaoxin.myself.indiana;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Product;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

public class PaySucceedActivity extends BaseActivity implements View.OnClickListener {
    private final String mPageName = "PaySucceedActivity";

    private TopBarBuilder topBarBuilder;
    private View topbar;
    private TextView name;
    private TextView issue;
    private TextView price;
    private TextView number;
    private Button result;
    private Button go_duobao;
    private Product product;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_succeed);
        // findViewById must run before initView, because initView calls setText on the TextView
        // fields that are assigned here; in the other order those fields are still null.
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        // Both left-side listeners on the top bar only call finish().
        topBarBuilder=new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setLeftClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("参与夺宝");
        topbar=topBarBuilder.build();
        name=(TextView)findViewById(R.id.goods_name);
        issue=(TextView)findViewById(R.id.goods_code);
        price=(TextView)findViewById(R.id.goods_price);
        number=(TextView)findViewById(R.id.goods_number);
        result= (Button) findViewById(R.id.check_result);
        result.setOnClickListener(this);
        go_duobao=(Button)findViewById(R.id.go);
        go_duobao.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        // The launching intent must carry a serializable Product under "product"; without it,
        // product is null and the setText calls below fail.
        product= (Product) getIntent().getSerializableExtra("product");
        name.setText(product.name);
        issue.setText(product.qihao);
        // Unit suffixes are appended for display; for example, money 10 shows "10元" and num 3
        // shows "3份".
        price.setText(product.money+"元");
        number.setText(product.num+"份");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_result:
                Intent intent = new Intent(this, FirstPagerActivity.class);
                // The two branches differ only in this extra, 1 here and 2 below, and both call
                // finish() so this screen is closed.
                intent.putExtra("flag", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.go:
                Intent intent1 = new Intent(this, FirstPagerActivity.class);
                intent1.putExtra("flag", 2);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onPageEnd in onPause uses the same mPageName, so each page start is matched by an end.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
