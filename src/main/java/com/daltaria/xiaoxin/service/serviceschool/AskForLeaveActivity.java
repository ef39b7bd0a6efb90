/*
 * Shows a leave-request screen with a back-only top bar and two text fields for the start and end
 * time. initView fills both fields with the current time in "yyyy-MM-dd HH:mm" format. The public
 * onClick dispatches by view id to open a start or end TimeSelectDialog. Each dialog is created on
 * first use and reused after that. Confirming writes the chosen time string into the matching
 * field and dismisses the dialog.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.TimeSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 请假
 */
public class AskForLeaveActivity extends BaseActivity {
    private TextView start_time_tv , end_time_tv;
    private TimeSelectDialog startDialog , endDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforleave);
        // findViewById must run first so the text views exist when initView sets their text.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                })
                .setTitle("请假");
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);
    }

    @Override
    protected void initView() {
        String time = CommonTools.getFormatTime(new Date() , "yyyy-MM-dd HH:mm");
        start_time_tv.setText(time);
        end_time_tv.setText(time);
    }

    /**
     * Clicks on start_time or end_time open the matching dialog; any other id matches no case and
     * does nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.start_time:
                showStartDialog();
                break;
            case R.id.end_time:
                showEndDialog();
                break;
        }
    }

    private void showEndDialog() {
        // The dialog and its listener are built only once; later taps show the same instance
        // again.
        if(endDialog == null){
            endDialog = new TimeSelectDialog(this);
            endDialog.setOnDialogButtonClickListener(new TimeSelectDialog.onDialogButtonClickListener() {
                @Override
                public void cancel() {
                    endDialog.dismiss();
                }

                @Override
                public void makeSure(String time) {
                    // Only a confirm updates the field; cancel dismisses the dialog and leaves the
                    // previous text in place.
                    end_time_tv.setText(time);
                    endDialog.dismiss();
                }
            });
        }
        endDialog.show();
    }

    private void showStartDialog() {
        if(startDialog == null){
            startDialog = new TimeSelectDialog(this);
            startDialog.setOnDialogButtonClickListener(new TimeSelectDialog.onDialogButtonClickListener() {
                @Override
                public void cancel() {
                    startDialog.dismiss();
                }

                @Override
                public void makeSure(String time) {
                    start_time_tv.setText(time);
                    startDialog.dismiss();
                }
            });
        }
        startDialog.show();
    }

    private final String mPageName = "AskForLeaveActivity";
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics library can
        // time this screen.
        MobclickAgent.onPageStart(mPageName);  //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
