/*
 * Confirms a finished payment by showing the pay method and amount from the starting intent, then
 * counting down on screen and closing itself together with AccountTopUpActivity. A Timer thread
 * posts message 2 to the UI handler every second. The handler updates the countdown text and
 * decides when to finish. onDestroy cancels the timer so no more ticks are queued.
 */
package com.daltaria.xiaoxin.myself.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 支付后成功的UI
 */
public class AccountPaySuccess extends BaseActivity {


    private TextView time,et_pay_way,et_money;

    private View topbar;

    private String pay_way,pay_money;

    private final String mPageName = "AccountPaySuccess";

    /**
     * The handler shows this value and then decrements it, so the screen reads 3s, 2s, 1s, 0s.
     */
    private int count = 3;
    public Timer timer = new Timer();
    public TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_account_pay_success);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {

        time = ((TextView) findViewById(R.id.time));
        et_pay_way = ((TextView) findViewById(R.id.et_pay_way));
        et_money = ((TextView) findViewById(R.id.et_money));
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back arrow also closes the top-up screen, so the user skips past
                // the whole payment flow.
                AppManager.getInstance().killActivity(AccountTopUpActivity.class);
                finish();
            }
        }).setTitle("充值").build();

    }

    @Override
    protected void initView() {
        pay_way = getIntent().getStringExtra("pay_way");
        pay_money = getIntent().getStringExtra("pay_money");

        // If either extra is missing, that view keeps the text set in the layout.
        if (!TextUtils.isEmpty(pay_way)){
            et_pay_way.setText(pay_way);
        }
        if (!TextUtils.isEmpty(pay_money)){
            et_money.setText(pay_money);
        }

        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ticks already queued can arrive while the activity is finishing; they are
                // dropped here so finish is not repeated.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 2:

                        time.setText(count+"s");
                        count--;
                        // Traced from count 3: the fourth tick, about three seconds in, shows 0s,
                        // moves count to -1 and closes both screens.
                        if (count == -1){
                            AppManager.getInstance().killActivity(AccountTopUpActivity.class);
                            finish();
                        }

                        break;
                }
            }
        };

        task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(2);
            }
        };


        // Zero delay makes the first tick show 3s at once; the rest follow every 1000 ms.
        timer.schedule( task, 0, 1000);


    }


    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }


    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
