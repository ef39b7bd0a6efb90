package com.daltaria.xiaoxin.service.heavencourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.myself.adapter.ViewPagerFragmentPagerAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 空中课堂的一门课：课程图片和开播状态，下面是“课程介绍”和“评论”两页，评论页下方可发表评论。
 * 课程由 "courseDetail"（CourseDetailsBean，课程列表传入）或 "courseId"（推送传入）指定，
 * 打开时向服务端取课程详情、用户的服务状态（status）和是否可设提醒（remind）。
 * 从购买服务页回来时重新取，服务状态变了（已购买）就以结果 200 让列表刷新，并重新打开本页。
 */
public class HeavenCourseActivity extends BaseActivity {

    private final String mPageName = "HeavenCourseActivity";
    /**
     * Any result for this request code, whatever its resultCode, fetches the course again.
     */
    private static final int REQUEST_BUY = 10;

    private TopBarBuilder topBarBuilder;
    private ImageView iv_course_pic;
    private TextView tv_course_state;
    private TextView tv_course_title;
    private ConsumingPagerSlidingTabStrip mTabs;
    private MyViewPager mViewPager;
    private LinearLayout ll_comment;
    private EditText et_comment;
    private Button btn_send;

    /**
     * Stays empty when neither extra is given, and the request then has no id at the end of its
     * path.
     */
    private String courseId = "";
    private HeavenCourseMode.DataBean courseData;
    private CourseIntroduceFragment introduceFragment;
    private CourseCommentFragment commentFragment;
    private List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();
    private String[] title = new String[]{"课程介绍", "评论"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heaven_course);
        AppManager.getInstance().addActivity(this);
        // "courseDetail" takes precedence over "courseId" when both are present.
        CourseDetailsBean bean = (CourseDetailsBean) getIntent().getSerializableExtra("courseDetail");
        if (bean != null) {
            courseId = bean.getId();
        } else if (getIntent().getStringExtra("courseId") != null) {
            courseId = getIntent().getStringExtra("courseId");
        }
        findViewById();
        initView();
        getCourse(true);
    }

    @Override
    protected void findViewById() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        iv_course_pic = (ImageView) findViewById(R.id.iv_course_pic);
        tv_course_state = (TextView) findViewById(R.id.tv_course_state);
        tv_course_title = (TextView) findViewById(R.id.tv_course_title);
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.mtabs);
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_send = (Button) findViewById(R.id.btn_send);
    }

    @Override
    protected void initView() {
        topBarBuilder.setTitle("空中课堂").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Turned off as in ClazzPhotoActivity, since the tabs here page sideways.
        canMove = false;
        // Hidden until the comment page is selected.
        ll_comment.setVisibility(View.GONE);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = et_comment.getText().toString().trim();
                if (CommonTools.isEmpty(comment)) {
                    CommonTools.showToast(HeavenCourseActivity.this, "请输入评论内容");
                    return;
                }
                // The comment page exists only once the course has loaded; a tap before that sends
                // nothing.
                if (commentFragment != null) {
                    commentFragment.sendComment(comment);
                }
            }
        });
    }

    /**
     * 取课程详情，成功后显示课程并建好两页
     */
    private void getCourse(boolean showDialog) {
        // showDialog is false when the course is fetched again after the purchase page.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (showDialog) {
                DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            }
            String url = Global.UrlApi + "api/v2/airClassRoom/findCourseDetail/" + courseId;
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        HeavenCourseMode mode = new Gson().fromJson(result, HeavenCourseMode.class);
                        // Success needs code "000000" and a courseDetail. Otherwise the server's
                        // errorMsg is shown, or 课程不存在 when errorMsg is empty.
                        if ("000000".equals(mode.getCode()) && mode.getData() != null && mode.getData().getCourseDetail() != null) {
                            showCourse(mode.getData());
                        } else {
                            showToast(CommonTools.isEmpty(mode.getErrorMsg()) ? "课程不存在" : mode.getErrorMsg());
                        }
                    } catch (Exception e) {
                        // A response that does not parse is only logged.
                        CommonTools.outputError(e);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    CommonTools.showToast(HeavenCourseActivity.this, R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    private void showCourse(HeavenCourseMode.DataBean data) {
        // Only the first successful fetch builds the page. Later fetches, after the purchase page,
        // only compare the service status and otherwise change nothing.
        if (courseData != null) {
            // 从购买服务页回来：服务状态变了就重新打开本页，并告诉列表课程已购买
            if (courseData.getStatus() != data.getStatus()) {
                setResult(200);
                // The intent is copied before finish, so the new page gets the same extras and
                // opens the same course.
                Intent again = new Intent(getIntent());
                finish();
                startActivity(again);
            }
            return;
        }
        courseData = data;
        HeavenCourseMode.DataBean.HavenCourseDetail detail = data.getCourseDetail();
        tv_course_title.setText(detail.getS_title());
        if (CommonTools.isEmpty(detail.getS_picture())) {
            iv_course_pic.setImageResource(R.mipmap.falseimg);
        } else {
            // The picture is a server path and gets Global.UrlApi in front.
            LoadingImgUtil.displayLongImageSize(Global.UrlApi + detail.getS_picture(), iv_course_pic, null);
        }
        tv_course_state.setText(stateText(detail));

        Bundle introduce = new Bundle();
        introduce.putSerializable("courseDetail", detail);
        // status goes to the introduce page as a String, remind as an int.
        introduce.putString("status", String.valueOf(data.getStatus()));
        introduce.putInt("remind", data.getRemind());
        Bundle comment = new Bundle();
        comment.putSerializable("courseDetail", detail);
        introduceFragment = new CourseIntroduceFragment();
        introduceFragment.setArguments(introduce);
        commentFragment = new CourseCommentFragment();
        commentFragment.setArguments(comment);
        fragments.clear();
        fragments.add(introduceFragment);
        fragments.add(commentFragment);
        // Reset so a count written into title[1] earlier does not carry over.
        title = new String[]{"课程介绍", "评论"};
        ViewPagerFragmentPagerAdapter adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 1));
        mTabs.setIndicatorColorResource(R.color.main_color);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 评论只在评论页发表
                ll_comment.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                // Index 1 is the comment page, by the order the fragments were added. Leaving it
                // clears and hides the input.
                if (position != 1) {
                    hiddenEdit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 课程状态 s_status：0 未开播，1 正在直播，2 已结束，3 已关注并设置提醒
     */
    private String stateText(HeavenCourseMode.DataBean.HavenCourseDetail detail) {
        // "1" and "2" show fixed text. Any other value, null included, shows the start time, read
        // as yyyy-MM-dd HH:mm:ss and shown as MM月dd日 HH:mm followed by 开播.
        String status = detail.getS_status();
        if ("1".equals(status)) {
            return "正在直播";
        } else if ("2".equals(status)) {
            return "已结束";
        }
        String begin = CommonTools.getFormatTime(CommonTools.string2Date(detail.getS_start_time(), "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm");
        return begin + "开播";
    }

    /**
     * 评论发出后：清空并收起输入框
     */
    public void hiddenEdit() {
        et_comment.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
        }
    }

    /**
     * 评论页的标题带上评论总数
     */
    public void changeTabTitle(int totalNumber) {
        // 12 gives "评论(12)". title is updated along with the shown tab, and the tab text is set
        // only once the strip has a second child.
        title[1] = "评论(" + totalNumber + ")";
        if (mTabs.getChildCount() > 1) {
            ((TextView) mTabs.getChildAt(1).findViewById(R.id.text)).setText(title[1]);
        }
    }

    /**
     * 购买课程：进入购买服务页，回来后重新取课程
     */
    public void goVipPayActivity() {
        // canOpen is cleared so repeated taps start only one purchase page.
        if (canOpen) {
            canOpen = false;
            Intent intent = new Intent(this, HeavenCourseServiceActivity.class);
            if (courseData != null && courseData.getCourseDetail() != null) {
                // The school id is sent only once the course has loaded.
                intent.putExtra("schoolid", courseData.getCourseDetail().getF_school_id());
            }
            startActivityForResult(intent, REQUEST_BUY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BUY) {
            getCourse(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with onResume and onPause, so MobclickAgent counts the
        // time spent on this page.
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
