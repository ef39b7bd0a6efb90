/*
 * Shows the score report for one exam. initView reads the exam and its class from the intent, then
 * getExam posts the class uuid, exam time, exam type and student id to the score endpoint. A
 * successful reply is parsed into a new Exam. That builds a header with total score, rank, class
 * name and class statistics, and backs the per-subject rows with SubjectScoreAdapter.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryScoreDescActivity extends BaseActivity {

    private ListView scorelist;
    private Exam exam;
    /**
     * A single Clazz from the "clazz" extra, supplying studentId for the request and the class and
     * student names for the header.
     */
    private Clazz clazzs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.layout_scoredesc);
        findViewById();
        initView();


    }

    @Override
    protected void findViewById() {
        scorelist = (ListView) findViewById(R.id.scorelist);
    }

    @Override
    protected void initView() {
        // 标题栏
        new TopBarBuilder(findViewById(R.id.header)).setLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.score_report));
        exam = (Exam) getIntent().getSerializableExtra("exam");
        clazzs = (Clazz) getIntent().getSerializableExtra("clazz");
        // getExam reads both exam and clazzs, so they must be loaded from the intent first.
        getExam();
    }

    public void getExam() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            // The dialog is shown only when a request is sent; every reply path and the
            // JSONException path cancel it.
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();

            try {
                JSONObject obj = new JSONObject();
                obj.put("s_class_uuid", exam.s_class_uuid);
                obj.put("s_exam_time", exam.s_exam_time);
                obj.put("s_exam_type", exam.s_exam_type);
                obj.put("s_stu_id", clazzs.studentId);

                String url = Global.UrlApi + "api/v2/score/getScore";

                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("AccessToken", token);
                header.put("Uid", uid);

                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {

                        // This local shadows the field: everything shown below comes from the
                        // server reply, not from the exam passed in the intent.
                        final Exam exam = JsonUtil.getExam(result);
                        View header = View.inflate(HistoryScoreDescActivity.this, R.layout.layout_scorereportdesc_header, null);
                        TextView examname = (TextView) header.findViewById(R.id.examname);
                        TextView score = (TextView) header.findViewById(R.id.score);
                        TextView rank = (TextView) header.findViewById(R.id.rank);
                        TextView classdesc = (TextView) header.findViewById(R.id.classdesc);
                        TextView clazz = (TextView) header.findViewById(R.id.clazz);

                        score.setText(exam.s_total_score);
                        rank.setText(exam.s_rank);
                        clazz.setVisibility(View.VISIBLE);
                        clazz.setText(clazzs.className + "\t" + clazzs.studentName);
                        // The reply's exam time must have a 4-digit year at positions 0–3 and a
                        // month at 5–6. Month 7 or later is labelled second half of the year;
                        // months 1–6 are labelled first half.
                        int year = Integer.parseInt(exam.s_exam_time.substring(0, 4));
                        int month = Integer.parseInt(exam.s_exam_time.substring(5, 7));
                        if (month > 6) {
                            examname.setText(year + "年下半年" + exam.s_exam_type);
                        } else {
                            examname.setText(year + "年上半年" + exam.s_exam_type);
                        }

                        classdesc.setText("全班" + exam.stunum + "人，平均" + exam.s_ave_score + "分，最高分" + exam.s_high_score);
                        // The header is added before setAdapter, which older ListView versions
                        // require for header views.
                        scorelist.addHeaderView(header);
                        scorelist.setAdapter(new SubjectScoreAdapter(exam.list, HistoryScoreDescActivity.this));
                        DialogManager.getInstance().cancelDialog();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(HistoryScoreDescActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            // No dialog was shown on this path, so there is nothing to cancel.
            CommonTools.showToast(this, R.string.useless_network);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd must run before onPause, the reverse of the start order in onResume.
        MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
    private final String mPageName = "HistoryScoreDescActivity";
}
