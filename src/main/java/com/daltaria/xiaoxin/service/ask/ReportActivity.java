/*
 * Report screen with a title bar whose back button finishes the activity, and six reason rows that
 * each reveal their own check image when tapped. onCreate binds the views, runs the empty
 * initView, then registers this activity as the click listener for the rows and the next button.
 */
package com.daltaria.xiaoxin.service.ask;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;

/**
 * @Description 举报页面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private View topbar;
    /**
     * Rows pair with the check images by order: betray with one, sexy with two, rumor with three,
     * market with four, tort with five, other with six.
     */
    private LinearLayout mBetrayLayout,  mSexyLayout, mRumorLayout,mMarketLaout,mTortLayout,mOtherLayout;
    private ImageView mYesOne,mYesTwo,mYesThree,mYesFour,mYesFive,mYesSix;
    private Button next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The no-argument findViewById override fills the fields that initListener uses, so it
        // must run first or setting the listeners would throw a NullPointerException.
        findViewById();
        initView();
        initListener();
    }

    private void initListener() {
        mBetrayLayout.setOnClickListener(this);
        mSexyLayout.setOnClickListener(this);
        mRumorLayout.setOnClickListener(this);
        mMarketLaout.setOnClickListener(this);
        mTortLayout.setOnClickListener(this);
        mOtherLayout.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    protected void findViewById() {
        // The built top bar keeps the back listener and title; the returned view is stored in
        // topbar.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("举报")
                .build();
        mBetrayLayout = (LinearLayout) findViewById(R.id.ll_betray);
        mSexyLayout = (LinearLayout) findViewById(R.id.ll_sexy);
        mRumorLayout = (LinearLayout) findViewById(R.id.ll_rumor);
        mMarketLaout = (LinearLayout) findViewById(R.id.ll_market);
        mTortLayout = (LinearLayout) findViewById(R.id.ll_tort);
        mOtherLayout = (LinearLayout) findViewById(R.id.ll_other);
        mYesOne = (ImageView) findViewById(R.id.yes_one);
        mYesTwo = (ImageView) findViewById(R.id.yes_two);
        mYesThree = (ImageView) findViewById(R.id.yes_three);
        mYesFour = (ImageView) findViewById(R.id.yes_four);
        mYesFive = (ImageView) findViewById(R.id.yes_five);
        mYesSix = (ImageView) findViewById(R.id.yes_six);
        next = (Button) findViewById(R.id.btn_next_step);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {
        // Each reason row shows its check mark; a click on next falls
        // through. A check mark is never hidden again, so several can be shown at once.
        switch (v.getId()){
            case R.id.ll_betray:
                mYesOne.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_sexy:
                mYesTwo.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_rumor:
                mYesThree.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_market:
                mYesFour.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_tort:
                mYesFive.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_other:
                mYesSix.setVisibility(View.VISIBLE);
                break;
        }
    }
}
