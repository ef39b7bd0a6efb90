/*
 * Shows the user's point totals and today's scoring tasks, loaded from the account API, and lets a
 * tap on an unfinished task open the screen that earns it. onCreate binds the views, then initView
 * sets up the top bar, starts the first load through scoreRulesByUserId and attaches the adapter
 * over the shared taskList. When a publishing screen that was launched for a task returns result
 * code 200, the same load runs again, so the totals and task states refresh. The header wave
 * animation runs only between onResume and onPause.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Score;
import com.daltaria.xiaoxin.myself.adapter.TodayTaskAdapter;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassDynamicActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishClassInfoActivity;
import com.daltaria.xiaoxin.service.serviceschool.PublishHomeworkActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.waveheader.HeaderWaveHelper;
import com.daltaria.xiaoxin.view.waveheader.HeaderWaveView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayTaskActivity extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which publishing screen has returned; every one of
     * them leads to the same reload.
     */
    private static final int PUBLISHHOMEWORK = 100;
    private static final int PUBLISHNOTIFY = 101;
    private static final int PUBLISHDYNAMIC = 102;

    private ListView lv_task;
    private RectImageView icon;
    private TextView score,tv_rule,tv_todaytotal;
    private ImageView nodata;
    private RelativeLayout mRltop;
    private TodayTaskAdapter taskAdapter;
    /**
     * Backing list shared with taskAdapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same instance.
     */
    private ArrayList<Score> taskList = new ArrayList<>();
    private String todayAllPoint;
    private String allPoint;
    private Score selected;
    private HeaderWaveHelper mHeaderWaveHelper;
    private int taskScore;
    /**
     * Page name reported to the analytics agent in matching onPageStart/onPageEnd calls.
     */
    private String mPageName = "TodayTaskActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_today_task);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        lv_task = (ListView) findViewById(R.id.lv_task);
        icon = (RectImageView) findViewById(R.id.icon);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_todaytotal = (TextView) findViewById(R.id.tv_todaytotal);
        score = (TextView) findViewById(R.id.score);
        mRltop = (RelativeLayout) findViewById(R.id.rl_top);
        nodata = (ImageView) findViewById(R.id.nodata);
        HeaderWaveView waveView = (HeaderWaveView) findViewById(R.id.header_wave_view);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The helper animates the wave view between the two colors; onResume starts it and onPause
        // cancels it.
        mHeaderWaveHelper = new HeaderWaveHelper(waveView,
                                                 Color.parseColor("#f5ab8c"),
                                                 Color.parseColor("#ea7f18"),
                                                 imageView);
        tv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canOpen is an inherited flag; setting it false before launching means further
                // taps start nothing while it stays false.
                if (canOpen) {
                    canOpen = false;
                    Intent help = new Intent(TodayTaskActivity.this, DetailNewsActivity.class);
                    // The rule page opens inside DetailNewsActivity at Global.SCORERULE, with
                    // sharing off and the given title shown as is.
                    help.putExtra("url", Global.SCORERULE);
                    help.putExtra("title", "积分规则");
                    help.putExtra("desc", "积分规则");
                    help.putExtra("isShare", false);
                    help.putExtra("picurl", "");
                    help.putExtra("isShowTrueTitle", true);
                    startActivity(help);
                }
            }
        });
    }

    @Override
    protected void initView() {

        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("今日任务").build();
        // This runs before taskAdapter is created; on this first call taskList is still empty, so
        // the branch that notifies the adapter is skipped.
        scoreRulesByUserId();

        taskAdapter = new TodayTaskAdapter(this,taskList);
        lv_task.setAdapter(taskAdapter);
        taskAdapter.setmOndoTaskListener(new TodayTaskAdapter.OndoTaskListener() {
            @Override
            public void ondoTask(Score score) {
                selected = score;
                taskScore = score.point;
                // Task type picks the action: 0 closes this screen, 1 publishes homework, 2 a
                // class notice and 3 a class dynamic; other types do nothing.
                switch (score.type) {
                    case 0:
                        // When exist is true the tap does nothing, for every type.
                        if(!score.exist) {
                            finish();
                        }
                        break;
                    case 1:
                        if(!score.exist) {
                            Intent publishhomework = new Intent(TodayTaskActivity.this,
                                                                PublishHomeworkActivity.class);
                            // Launched for a result, so a successful publish can trigger a reload
                            // in onActivityResult.
                            startActivityForResult(publishhomework, PUBLISHHOMEWORK);
                        }
                        break;
                    case 2:
                        if(!score.exist) {
                            Intent publishNotify = new Intent(TodayTaskActivity.this,
                                                              PublishClassInfoActivity.class);
                            startActivityForResult(publishNotify, PUBLISHNOTIFY);
                        }
                        break;
                    case 3:
                        if(!score.exist) {
                            Intent publishDym = new Intent(TodayTaskActivity.this,
                                                           PublishClassDynamicActivity.class);
                            startActivityForResult(publishDym, PUBLISHDYNAMIC);
                        }
                        break;
                }
            }
        });

        // The avatar URL is Global.baseURL joined directly with the stored avatar path.
        LoadingImgUtil.loadimg(Global.baseURL +
                               UserPreference.getInstance(TodayTaskActivity.this).getAvatar(),
                               icon,
                               null,
                               true);

    }

    private void scoreRulesByUserId() {
        // Offline, no request is sent: a toast appears and the no-data image is shown instead.
        if(NetworkUtils.isNetworkAvailable(TodayTaskActivity.this)) {
            try {
                // The loading dialog is dismissed in onSuccess, in onError or in the catch below
                // if setting up the request throws.
                DialogManager.getInstance().createLoadingDialog(TodayTaskActivity.this,"正在加载中...").show();
                String url = Global.UrlApi + "api/v2/account/scoreRulesByUserId";
                ArrayMap<String, String> map = new ArrayMap<>();
                // uid and token are inherited from the base activity and sent as the request
                // parameters.
                map.put("Uid", uid);
                map.put("AccessToken", token);
                // The list is cleared before the request rather than on success, so a failed
                // reload leaves the list empty.
                if(!taskList.isEmpty()) {
                    taskList.clear();
                    taskAdapter.notifyDataSetChanged();
                }
                NetConnectTools.getInstance().getData(url, map, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The header block is shown only once a response arrives.
                        mRltop.setVisibility(View.VISIBLE);
                        showLog("result==" + result);
                        DialogManager.getInstance().cancelDialog();
                        try {
                            JSONObject object = new JSONObject(result);
                            // getString throws when a key is missing; the catch below then leaves
                            // the totals and the list as they were.
                            todayAllPoint = object.getString("todayAllPoint");
                            allPoint = object.getString("allPoint");
                            score.setText(allPoint);
                            // For a todayAllPoint of "15", the text reads "今日已获得：15 " followed by
                            // the R.string.ebill text.
                            tv_todaytotal.setText("今日已获得：" + todayAllPoint + " " + getString(R.string.ebill));
                            JSONArray scoreRuleDict = object.getJSONArray("scoreRuleDict");
                            // Each entry becomes one Score; the JSON field "score" fills point and
                            // "type" selects the action in ondoTask.
                            for (int i = 0; i < scoreRuleDict.length(); i++) {
                                Score score = new Score();
                                JSONObject item = (JSONObject) scoreRuleDict.get(i);
                                score.ruleName = item.getString("ruleName");
                                score.exist = item.getBoolean("exist");
                                score.point = item.getInt("score");
                                score.type = item.getInt("type");
                                taskList.add(score);
                            }
                            // If an entry fails to parse, the entries already added stay in
                            // taskList but this notification is skipped.
                            taskAdapter.notifyDataSetChanged();

                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex,
                                        boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        // A failed request shows the no-data image, and taskList stays as it was
                        // after the clear.
                        nodata.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinished() {

                    }


                });
            }catch (Exception e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        }else {
            CommonTools.showToast(TodayTaskActivity.this,R.string.useless_network);
            nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PUBLISHHOMEWORK:
                // Only result code 200 reloads the tasks; a cancel or any other code leaves the
                // list unchanged.
                if(resultCode == 200) {
                    scoreRulesByUserId();
                }
                break;
            case PUBLISHNOTIFY:
                if(resultCode == 200) {
                    scoreRulesByUserId();
                }
                break;
            case PUBLISHDYNAMIC:
                if(resultCode == 200) {
                    scoreRulesByUserId();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // Started here and cancelled in onPause, so the animation runs only while the screen is in
        // the foreground.
        mHeaderWaveHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        mHeaderWaveHelper.cancel();
    }
}
