package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Exam;
import com.daltaria.xiaoxin.service.adapter.SubjectScoreAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 成绩报告：家长的孩子最近一次考试的成绩（总分、排名、全班情况和各科成绩）。
 * 有几个孩子时点孩子名换下一个；标题栏右边“历史成绩”打开各孩子的历次考试（HistoryScoreActivity）
 */
public class ScoreReportActivity extends BaseActivity {

    private ListView scorelist;
    private LinearLayout ll_nodata;
    private TextView tv_child;
    private View header;
    private TextView examname, score, rank, classdesc, clazz;
    private ArrayList<Clazz> clazzs = new ArrayList<>();
    private int current = 0;
    private final String mPageName = "ScoreReportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_score_report);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        scorelist = (ListView) findViewById(R.id.scorelist);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        tv_child = (TextView) findViewById(R.id.tv_child);
        header = View.inflate(this, R.layout.layout_scorereportdesc_header, null);
        examname = (TextView) header.findViewById(R.id.examname);
        score = (TextView) header.findViewById(R.id.score);
        rank = (TextView) header.findViewById(R.id.rank);
        classdesc = (TextView) header.findViewById(R.id.classdesc);
        clazz = (TextView) header.findViewById(R.id.clazz);
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.score_report)).setRightText("历史成绩").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clazzs.isEmpty()) {
                    CommonTools.showToast(ScoreReportActivity.this, "您还没有孩子信息，不能查看此功能");
                    return;
                }
                Intent intent = new Intent(ScoreReportActivity.this, HistoryScoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("clazzs", clazzs);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        // 家长的班级里带孩子的那些，同一孩子同一班级只取一次
        for (Clazz c : ClazzListManager.getInstance(this).getAllClazzList(uid, "1")) {
            if (CommonTools.isEmpty(c.studentId) || CommonTools.isEmpty(c.classId)) {
                continue;
            }
            boolean same = false;
            for (Clazz had : clazzs) {
                if (had.studentId.equals(c.studentId) && had.classId.equals(c.classId)) {
                    same = true;
                }
            }
            if (!same) {
                clazzs.add(c);
            }
        }
        scorelist.addHeaderView(header);
        scorelist.setAdapter(new SubjectScoreAdapter(new ArrayList<Exam>(), this));
        header.setVisibility(View.GONE);
        if (clazzs.isEmpty()) {
            tv_child.setVisibility(View.GONE);
            ll_nodata.setVisibility(View.VISIBLE);
            return;
        }
        tv_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clazzs.size() > 1) {
                    current = (current + 1) % clazzs.size();
                    showChild();
                }
            }
        });
        showChild();
    }

    private void showChild() {
        Clazz c = clazzs.get(current);
        tv_child.setText(c.studentName + "  " + c.className + (clazzs.size() > 1 ? "  ▼" : ""));
        header.setVisibility(View.GONE);
        ll_nodata.setVisibility(View.GONE);
        scorelist.setAdapter(new SubjectScoreAdapter(new ArrayList<Exam>(), this));
        getLatestExam(c);
    }

    private ArrayMap<String, String> header() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("AccessToken", token);
        map.put("Uid", uid);
        return map;
    }

    /**
     * 最近一次考试：历次考试的第一页（新的在前）的第一项
     */
    private void getLatestExam(final Clazz c) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        try {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            JSONObject obj = new JSONObject();
            obj.put("s_class_uuid", c.classId);
            obj.put("s_stu_id", c.studentId);
            obj.put("flag", "-1");
            NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/score/getExamHistory", header(), null, obj.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONArray arr = new JSONArray(result);
                                if (arr.length() == 0) {
                                    DialogManager.getInstance().cancelDialog();
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    return;
                                }
                                JSONObject first = arr.getJSONObject(0);
                                Exam exam = new Exam();
                                exam.s_exam_time = first.optString("s_exam_time");
                                exam.s_exam_type = first.optString("s_exam_type");
                                exam.s_class_uuid = first.optString("s_class_uuid");
                                getScore(c, exam);
                            } catch (Exception e) {
                                DialogManager.getInstance().cancelDialog();
                                ll_nodata.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(ScoreReportActivity.this, R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        } catch (Exception e) {
            DialogManager.getInstance().cancelDialog();
        }
    }

    private void getScore(final Clazz c, Exam latest) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("s_class_uuid", latest.s_class_uuid);
        obj.put("s_exam_time", latest.s_exam_time);
        obj.put("s_exam_type", latest.s_exam_type);
        obj.put("s_stu_id", c.studentId);
        NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/score/getScore", header(), null, obj.toString(),
                new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        Exam exam = JsonUtil.getExam(result);
                        if (CommonTools.isEmpty(exam.s_exam_time) || exam.s_exam_time.length() < 10) {
                            ll_nodata.setVisibility(View.VISIBLE);
                            return;
                        }
                        int year = Integer.parseInt(exam.s_exam_time.substring(0, 4));
                        int month = Integer.parseInt(exam.s_exam_time.substring(5, 7));
                        int day = Integer.parseInt(exam.s_exam_time.substring(8, 10));
                        examname.setText(year + "年" + month + "月" + day + "日" + JsonUtil.getExamType(exam.s_exam_type));
                        score.setText(exam.s_total_score);
                        rank.setText(exam.s_rank);
                        clazz.setVisibility(View.VISIBLE);
                        clazz.setText(c.className + "\t" + c.studentName);
                        classdesc.setText("全班" + exam.stunum + "人，平均" + exam.s_ave_score + "分，最高分" + exam.s_high_score);
                        header.setVisibility(View.VISIBLE);
                        scorelist.setAdapter(new SubjectScoreAdapter(exam.list, ScoreReportActivity.this));
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(ScoreReportActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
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
}
