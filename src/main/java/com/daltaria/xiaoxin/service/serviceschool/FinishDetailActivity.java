/*
 * Shows how one homework is being completed. It first reads the homework's details from the
 * launching Intent and shows its date and text in a list header. It then posts a request to either
 * the open-class or the class endpoint, chosen by the "open" extra. From the reply it fills the
 * student list, the two counts and an image grid built from the first student's pic field.
 * findViewById must run before initView, because initView writes into the views it finds. initView
 * must run before the request, because it sets classId and homeworkid and creates the adapter the
 * callback appends to. Leaving by the top bar or by the back key returns result code 20 with the
 * position and the latest counts.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.service.adapter.AllStudentAdapter;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.ExpandableTextView;
import com.daltaria.xiaoxin.view.ninegridview.Image;
import com.daltaria.xiaoxin.view.ninegridview.NineGridlayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * for homework finish situation
 */
public class FinishDetailActivity extends BaseActivity {
    /**
     * Inflated in findViewById and added to the list as its header. It holds the content text and
     * the image grid.
     */
    private View header;

    private CustomListView allStudentList;
    private AllStudentAdapter allStudentAdapter;
    private ArrayList<Student> students;
    private NineGridlayout iv_ngrid_layout;
    private SmileyParser smileyParser;
    /**
     * Both start empty and are overwritten from the Intent. Java string concatenation puts "null"
     * into the request URL if an extra is absent.
     */
    private String classId = "", homeworkid = "";
    /**
     * Start from the Intent extras (default 0), are replaced by the server reply, and are returned
     * to the caller on exit.
     */
    private int finishNum = 0, unfinishNum = 0;
    private String createTime, content = "";
    private ExpandableTextView tv_content;
    private TextView day;
    /**
     * Semicolon-separated relative image paths taken from the first student in the reply. The
     * whole string is also passed to the photo viewer.
     */
    private String pic = "";
    /**
     * Chooses the endpoint: true calls getOpenStudent, false calls getAllStudent.
     */
    private boolean open = false;
    private TextView finishnumber;
    private TextView unfinishnumber;
    /**
     * Echoed back unchanged in the result, so the caller can tell which of its items this screen
     * was about. It is -1 when the extra is absent.
     */
    private int position = -1;
    private final String mPageName = "FinishDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将actvity添加到appmanager
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_homeworkfinishdetail);
        smileyParser = new SmileyParser(this);
        // Handles only message code 1, and only while the activity is not finishing; any other
        // code is ignored.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 1:
                            //填充学生
                            ArrayList<Student> newStudets = (ArrayList<Student>) msg.obj;

                            // A null or empty list adds no rows, but the loading dialog is still
                            // cancelled.
                            if (newStudets != null && newStudets.size() > 0) {
                                FinishDetailActivity.this.students.addAll(newStudets);
                                allStudentAdapter.notifyDataSetChanged();
                            }
                            DialogManager.getInstance().cancelDialog();
                            break;
                    }
                }
            }
        };
        findViewById();
        initView();
        if (open) {
            getOpenStudent();
        } else {
            getAllStudent();
        }
    }


    @Override
    protected void findViewById() {
        finishnumber = (TextView) findViewById(R.id.finishnumber);
        unfinishnumber = (TextView) findViewById(R.id.unfinishnumber);
        day = (TextView) findViewById(R.id.day);
        allStudentList = (CustomListView) findViewById(R.id.allstudent);
        // Inflated with no parent, so the list view supplies its layout params when it is added as
        // a header.
        header = View.inflate(this, R.layout.homework_finish_header, null);
        tv_content = (ExpandableTextView) header.findViewById(R.id.tv_content);
        iv_ngrid_layout = (NineGridlayout) header.findViewById(R.id.iv_ngrid_layout);

        // Added here, before initView attaches the adapter, so the header sits above the student
        // rows.
        allStudentList.addHeaderView(header);
    }


    @Override
    protected void initView() {
        Intent intent = getIntent();
        classId = intent.getStringExtra("classid");
        homeworkid = intent.getStringExtra("homeworkid");
        finishNum = intent.getIntExtra("finishnum", 0);
        unfinishNum = intent.getIntExtra("unfinishnum", 0);
        createTime = intent.getStringExtra("createTime");
        content = intent.getStringExtra("content");
        open = intent.getBooleanExtra("open", false);
        position = intent.getIntExtra("position", -1);
        //解析日期
        day.setText(createTime.substring(5, 16));

        tv_content.setText(smileyParser.replace(content, tv_content.getmTv()), new SparseBooleanArray(), 0);

        // Later code appends to this same list and then calls notifyDataSetChanged on the adapter
        // built from it.
        students = new ArrayList<>();
        allStudentAdapter = new AllStudentAdapter(this, students);
        allStudentList.setAdapter(allStudentAdapter);
        allStudentList.state = 5;
        allStudentList.changeHeadViewOfState();

        TopBarBuilder builder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        builder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("finishNum", finishNum);
                intent.putExtra("unFinishNum", unfinishNum);
                // The result keys "finishNum" and "unFinishNum" differ in case from the incoming
                // "finishnum" and "unfinishnum" extras.
                setResult(20, intent);
                finish();
            }
        }).setTitle("作业详情");
    }

    private void getOpenStudent() {
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        // Open-class variant of the detail request; the credentials go in the map as AccessToken
        // and Uid.
        String url = Global.UrlApi + "api/v2/openclass/" + classId + "/getHomeworkDeail/" + homeworkid;
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("AccessToken", token);
        map.put("Uid", uid);
        // Differs from getAllStudent's call by passing null rather than "{}" as the fourth
        // argument.
        NetConnectTools.getInstance().postData(url, map, null, null, new NetConnectTools.CallBackListen() {

            @Override
            public void onSuccess(String result) {
                ArrayMap<String, Object> map = JsonUtil.getStudentsFinishStatus(result);
                ArrayList<Student> students = (ArrayList<Student>) map.get("list");
                // The server counts overwrite the values from the Intent, so the back result
                // reports the fetched numbers.
                finishNum = ((Integer) map.get("finishNum")).intValue();
                unfinishNum = ((Integer) map.get("unFinishNum")).intValue();
                finishnumber.setText(finishNum + "");
                unfinishnumber.setText(unfinishNum + "");
                if (students != null && students.size() > 0) {
                    // The image grid uses only the first student's pic. The grid is built before
                    // the rows are appended.
                    pic = students.get(0).pic;
                    //加载图片
                    initImageGridUI();
                    FinishDetailActivity.this.students.addAll(students);
                    allStudentAdapter.notifyDataSetChanged();
                }
                // The dialog is cancelled on both the success and the error path, so it does not
                // stay on screen.
                DialogManager.getInstance().cancelDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike getAllStudent's error path, this one also logs the exception before
                // cancelling the dialog.
                CommonTools.outputError(ex);
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(FinishDetailActivity.this, R.string.fail_to_request);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取所有学生作业完成情况
     */
    public void getAllStudent() {
        // Class endpoint. Apart from its path, it parses the reply and updates the screen exactly
        // as getOpenStudent does.
        String urlapi = Global.UrlApi + "api/v2/classes/" + classId + "/getHomeworkDeail/" + homeworkid;
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("AccessToken", token);
        map.put("Uid", uid);
        NetConnectTools.getInstance().postData(urlapi, map, null, "{}", new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                ArrayMap<String, Object> map = JsonUtil.getStudentsFinishStatus(result);
                ArrayList<Student> students = (ArrayList<Student>) map.get("list");
                finishNum = ((Integer) map.get("finishNum")).intValue();
                unfinishNum = ((Integer) map.get("unFinishNum")).intValue();
                finishnumber.setText(finishNum + "");
                unfinishnumber.setText(unfinishNum + "");
                if (students != null && students.size() > 0) {
                    pic = students.get(0).pic;
                    //加载图片
                    initImageGridUI();
                    FinishDetailActivity.this.students.addAll(students);
                    allStudentAdapter.notifyDataSetChanged();
                }
                DialogManager.getInstance().cancelDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(FinishDetailActivity.this, R.string.fail_to_request);

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //初始化图片九宫格
    private void initImageGridUI() {
        // String.split drops trailing empty parts. "a.jpg;b.jpg" gives two images and "a.jpg;"
        // gives one. "" or the text "null" gives a single blank entry, which hides the grid. ";"
        // gives a zero-length array, which matches neither branch and leaves the grid's visibility
        // unchanged.
        final String[] picUrlStr = pic.split(";");// 图片的路径
        if (picUrlStr != null && picUrlStr.length == 1 && (picUrlStr[0].equals("") || picUrlStr[0].equalsIgnoreCase("null"))) {
            iv_ngrid_layout.setVisibility(View.GONE); // 图片是空的话, 就隐藏图片
        } else if (picUrlStr != null && picUrlStr.length >= 1) {
            iv_ngrid_layout.setVisibility(View.VISIBLE);// 出现图片控件
            ArrayList<Image> itemList = new ArrayList<Image>();
            for (String aPicUrlStr : picUrlStr) {
                // Each relative path is prefixed with Global.baseURL and given a 100 by 100 size.
                Image image = new Image(Global.baseURL + aPicUrlStr, 100, 100);
                itemList.add(image); // 往图片控件中添加图片
            }
            iv_ngrid_layout.setImagesData(itemList);
            iv_ngrid_layout.setonNineGirdItemClickListener(new NineGridlayout.onNineGirdItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    Bundle bundle = new Bundle();
                    // Passes the tapped index and the full semicolon-separated pic string, so the
                    // viewer can open at that image.
                    bundle.putInt("ID", position);
                    bundle.putString("pics", pic);
                    Intent intent = new Intent(FinishDetailActivity.this,
                            ClazzPhotoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Builds the same result as the top-bar back button, so both ways out report position and
        // counts.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("finishNum", finishNum);
        intent.putExtra("unFinishNum", unfinishNum);
        setResult(20, intent);
        finish();
    }

    /**
     * Ends the analytics page before the session pauses, mirroring the start order in onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Starts the analytics page under mPageName each time the screen returns to the foreground.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
}
