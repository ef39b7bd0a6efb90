/*
 * Shows how many points each activity earns and, for some user types, offers buttons to publish
 * homework, class posts and class notices. onCreate shows a loading dialog and requests the score
 * rules with uid and token headers. The JSON rules are copied into a map keyed by rule type, and
 * labels are then filled from it. initView hides the publishing section for any user type other
 * than 2 or 3, and onClick repeats that check before opening a publish screen. Page analytics
 * start in onResume and end in onPause under one fixed page name.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassDynamicActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassInfoActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishHomeworkActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Handles clicks for all three publish buttons through one switch on the view id.
 */
public class GetScoreActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout rl_top;
    /**
     * The same name is passed to the page start and page end calls so the analytics pair matches.
     */
    private final String mPageName = "GetScoreActivity";
    private Button fazuoye;
    private Button fadongtai;
    private Button fatongzhi;
    private TextView t8;
    private TextView t11;
    /**
     * Holds rule type to score (Integer values) for each rule from the server. Keys 100 and 101
     * hold the type-0 rule's continueDays and continueScore as strings. Rule types of 100 or 101
     * would overwrite those entries.
     */
    private HashMap<Integer, Object> map = new HashMap<>();
    /**
     * The five streak reward labels, filled in order from the comma-separated continueScore
     * entries.
     */
    private TextView[] tv = new TextView[5];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_getscore);
        findViewById();
        initView();
        // The loading dialog is cancelled on successful parsing, on a request failure or when there
        // is no network. A JSON error leaves it showing.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        getScoreRule();
    }

    @Override
    protected void findViewById() {
        fazuoye = (Button) findViewById(R.id.fazuoye);
        fadongtai = (Button) findViewById(R.id.fadongtai);
        fatongzhi = (Button) findViewById(R.id.fatongzhi);
        rl_top = (LinearLayout) findViewById(R.id.rl_top);
        t8 = (TextView) findViewById(R.id.t8);
        t11 = (TextView) findViewById(R.id.t11);
        // Array slots 0 to 4 map to these five layout labels in this order, which is the order in
        // which the streak scores are shown.
        tv[0] = (TextView) findViewById(R.id.t5);
        tv[1] = (TextView) findViewById(R.id.tv5);
        tv[2] = (TextView) findViewById(R.id.tv51);
        tv[3] = (TextView) findViewById(R.id.tv53);
        tv[4] = (TextView) findViewById(R.id.tv54);

        fazuoye.setOnClickListener(this);
        fadongtai.setOnClickListener(this);
        fatongzhi.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).
                setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(getString(R.string.get_integral)).build();
        // Only types 2 and 3 keep the publishing section visible; onClick applies the same test.
        int identity_mes = UserPreference.getInstance(getApplicationContext()).getType();
        if (identity_mes != 2&&identity_mes != 3){
            rl_top.setVisibility(View.GONE);
        }
    }

    /**
     * A type and score pair, both set to zero by the constructor.
     */
    class ScoreRule{
        public int type;
        public int score;

        public ScoreRule() {
            this.type = 0;
            this.score = 0;
        }
    }

    public void getScoreRule(){
        if(NetworkUtils.isNetworkAvailable(this)){
            String url = Global.UrlApi + "api/v2/account/scoreRules";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            ArrayMap<String,String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            // The headers carry the uid and token read from UserPreference, which must be set for
            // the request to be authorised.
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray arr = jsonObject.getJSONArray("scoreRuleDict");
                        for(int i = 0;i<arr.length(); i++){
                            JSONObject obj = arr.getJSONObject(i);
                            // getInt on "type" and "score" throws if either is missing, which
                            // stops the loop and leaves the dialog open.
                            map.put(obj.getInt("type"),obj.getInt("score"));
                            if(obj.getInt("type")==0){
                                map.put(100,obj.getString("continueDays"));
                                map.put(101,obj.getString("continueScore"));
                            }
                        }
                        if(map.containsKey(0)){
                            // The type-0 rule must supply continueScore with at least five
                            // comma-separated parts. For example "1,2,3,4,5" sets the labels to
                            // "+1" through "+5". Fewer parts throw ArrayIndexOutOfBoundsException,
                            // which the JSONException catch does not handle.
                            String[] score = ((String)map.get(101)).split(",");
                            for(int j=0;j<5;j++){
                                tv[j].setText("+"+score[j]);
                            }
                        }
                        // Type 1's score goes to t8 and type 3's to t11. A type that is absent
                        // leaves its label as laid out.
                        if(map.containsKey(1)){
                            t8.setText("+"+String.valueOf(map.get(1)));
                        }
                        if(map.containsKey(3)){
                            t11.setText("+"+String.valueOf(map.get(3)));
                        }
                        // The dialog is cancelled only after every label is set, so any exception
                        // before this point leaves it showing.
                        DialogManager.getInstance().cancelDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Both branches do the same thing: any failure cancels the dialog and shows
                    // the same toast.
                    if(ex instanceof HttpException){
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(GetScoreActivity.this, R.string.fail_to_request);
                    }else{
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(GetScoreActivity.this, R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }else{
            // With no network no request is made, so the dialog shown in onCreate is cancelled
            // here.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this,R.string.useless_network);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // The user type is read again on each click, so a type change stored in preferences is
        // picked up without reopening the screen.
        int identity_mes = UserPreference.getInstance(getApplicationContext()).getType();
        switch (v.getId()){
            case R.id.fazuoye:
                // canOpen is inherited from BaseActivity. It is cleared on any click that passes
                // this check, including when only the teacher-only toast is shown.
                if(canOpen) {
                    canOpen = false;
                    if (identity_mes == 2 || identity_mes == 3) {
                        openActivity(PublishHomeworkActivity.class);
                    } else {
                        CommonTools.showToast(this, "只有教师能够发布作业");
                    }
                }
                break;
            case R.id.fadongtai:
                if (canOpen) {
                    canOpen = false;
                    if (identity_mes == 2 || identity_mes == 3) {
                        openActivity(PublishClassDynamicActivity.class);
                    } else {
                        CommonTools.showToast(this, "只有教师能够发布动态");
                    }
                }
                break;
            case R.id.fatongzhi:
                if(canOpen) {
                    canOpen = false;
                    if (identity_mes == 2 || identity_mes == 3) {
                        openActivity(PublishClassInfoActivity.class);
                    } else {
                        CommonTools.showToast(this, "只有教师能够发布班级通知");
                    }
                }
                break;
        }
    }
}
