package com.daltaria.xiaoxin.service.topedu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.pay.Pay;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 赞赏网校文章：选一个金额，用支付宝付给发文的网校（api/v2/preReward，opt "articleReward"）。
 * 传入 "articleId"、"articleTitle"、"platImg"、"platName"。
 */
public class RewardDetailActivity extends BaseActivity {

    private final String mPageName = "RewardDetailActivity";
    /**
     * Amounts in yuan offered in the grid. A grid position indexes this array directly.
     */
    private static final int[] MONEYS = {2, 5, 10, 20, 50, 100};

    private ImageView iv_plat;
    private TextView tv_plat_name;
    private TextView tv_article_title;
    private GridView gv_money;
    private Button btn_reward;

    private String articleId = "";
    private String articleTitle = "";
    private String platName = "";
    /**
     * Grid position of the chosen amount. It stays -1 until the user taps a cell, and the button
     * will not pay while it is -1.
     */
    private int selected = -1;
    private MoneyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_article);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("赞赏").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_plat = (ImageView) findViewById(R.id.iv_plat);
        tv_plat_name = (TextView) findViewById(R.id.tv_plat_name);
        tv_article_title = (TextView) findViewById(R.id.tv_article_title);
        gv_money = (GridView) findViewById(R.id.gv_money);
        btn_reward = (Button) findViewById(R.id.btn_reward);
    }

    @Override
    protected void initView() {
        // A missing extra leaves null here. JSONObject.put with a null value drops the key from
        // the request.
        articleId = getIntent().getStringExtra("articleId");
        articleTitle = getIntent().getStringExtra("articleTitle");
        platName = getIntent().getStringExtra("platName");
        String platImg = getIntent().getStringExtra("platImg");
        tv_plat_name.setText(platName);
        tv_article_title.setText(articleTitle);
        if (CommonTools.isEmpty(platImg)) {
            iv_plat.setImageResource(R.mipmap.default_head);
        } else {
            // Relative image paths get the server address prefixed; addresses starting with "http"
            // are used as given.
            LoadingImgUtil.loadimg(platImg.startsWith("http") ? platImg : Global.baseURL + platImg, iv_plat, null, true);
        }
        adapter = new MoneyAdapter();
        gv_money.setAdapter(adapter);
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell only moves the selection. Payment waits for the button.
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        btn_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected < 0) {
                    CommonTools.showToast(RewardDetailActivity.this, "请选择赞赏金额");
                    return;
                }
                reward(MONEYS[selected]);
            }
        });
    }

    private void reward(int money) {
        try {
            JSONObject json = new JSONObject();
            json.put("payType", "alipay");
            // The whole-yuan value from MONEYS, e.g. the third cell sends 10.
            json.put("money", money);
            json.put("opt", "articleReward");
            json.put("articleId", articleId);
            // The order name is "赞赏" plus the platform name, or just "赞赏" when the name is empty.
            json.put("name", "赞赏" + (CommonTools.isEmpty(platName) ? "" : platName));
            json.put("desc", CommonTools.isEmpty(articleTitle) ? "赞赏文章" : articleTitle);
            functionNames.add("赞赏");
            Pay.Builder builder = new Pay.Builder().context(this).json(json.toString())
                    .payType(Pay.ALIPAY)
                    .url(Global.UrlApi + "api/v2/preReward")
                    .OnPayListener(new Pay.OnPayListener() {
                        @Override
                        public void paySuccess() {
                            // The application context is used because the screen finishes right
                            // after the toast is shown.
                            CommonTools.showToast(getApplicationContext(), "赞赏成功");
                            finish();
                        }

                        @Override
                        public void payFailure(int code, String msg) {
                            CommonTools.showToast(getApplicationContext(), CommonTools.isEmpty(msg) ? "支付失败" : msg);
                        }

                        @Override
                        public void beforePay() {
                        }

                        @Override
                        public void payInterfaceFailure() {
                        }
                    });
            Pay.getInstance().pay(builder);
        } catch (Exception e) {
            CommonTools.outputError(e);
        }
    }

    class MoneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MONEYS.length;
        }

        @Override
        public Object getItem(int position) {
            return MONEYS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(RewardDetailActivity.this, R.layout.item_reward_money, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_money);
            tv.setText(MONEYS[position] + "元");
            // Selection and colour are set on every bind because convertView may be a recycled
            // cell from another position.
            tv.setSelected(position == selected);
            tv.setTextColor(getResources().getColor(position == selected ? R.color.main_color : R.color.black_light));
            return convertView;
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
}
