/*
 * Shows one course's details from the fragment arguments: school, highlights, teacher photo,
 * suitable audience, teacher introduction and courseware, plus a bottom action button.
 * onCreateView inflates and caches the layout once. onViewCreated fills it, picks the button's
 * text and visibility from serviceStatus and courseStatus, and wires the courseware and button
 * clicks. onResume repeats the courseware check so the download label follows what is on disk. The
 * button leads either to a confirmation dialog whose confirm posts a reminder request, or to the
 * host activity's payment screen; courseStatus, serviceStatus, fileIsExit and downLoadFileName are
 * shared between these callbacks.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.myself.adapter.MyGiftAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.topedu.CallOtherOpeanFile;
import com.daltaria.xiaoxin.service.topedu.FileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.xxdialog.DialogViewHolder;
import com.daltaria.xiaoxin.view.xxdialog.XXDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class CourseIntroduceFragment extends LazyLoadBaseFragment {
    private View footer;
    private View view;
    private MyGiftAdapter adapter;
    private Button btn_submit;
    private TextView tv_down_load_file;
    private TextView tv_school_name, tv_course_detail, no_data, tv_suit_people, tv_teacher_name, tv_teacher_introduce, tv_kejian, tv_download;
    private RectImageView report_image;
    private CustomListView listview;
    private ImageView iv_kejian;
    /**
     * Read from the "courseDetail" argument in onViewCreated; onResume and the click handlers
     * dereference it, so it must be set before they run.
     */
    private HeavenCourseMode.DataBean.HavenCourseDetail havenCourseDetail;
    private XXDialog xxDialog;
    /**
     * Parsed from the course's s_status. Together with serviceStatus it selects the button look in
     * onViewCreated and the action in the button's click handler, which follow the same case
     * table.
     */
    int courseStatus = 0;
    /**
     * Parsed from the "status" argument, then forced to 0 when the user has entries for the
     * course's school. Values other than 0, 1 and 2 leave the button as the layout defines it.
     */
    int serviceStatus = 0;
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private LinearLayout ll_bottom;
    private ArrayList<Gift> changeList = new ArrayList<>();
    private boolean noData = false;
    private String isAvailable = "";
    /**
     * Last parsed reply of the reminder request; a code of "000000" counts as success.
     */
    private ResponseData<String> response;
    private final String mPageName = "MyExchangeFragment";
    /**
     * Request headers reused across reminder posts; cleared and refilled with Uid and AccessToken
     * before each one.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    private final int REQUEST_EXTERNAL_STORAGE = 20;
    /**
     * Courseware path as given by the course; its last segment also ends the local file name.
     */
    private String fileUrl = "";
    private String fileName = "";
    /**
     * When true, a tap on the download label opens the local file; when false, it starts the
     * download screen. Reset each time the local file is checked.
     */
    private boolean fileIsExit = false;//文件是否存在
    /**
     * Full local path where the courseware is expected, rebuilt in onViewCreated and onResume.
     */
    private String downLoadFileName;
    private LinearLayout ll_kejian,ll_kejian_label;
    /**
     * From the "remind" argument; only 1 makes the reminder button visible for course statuses 0
     * and 3. Bundle.getInt gives 0 when the key is absent.
     */
    private int remind=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its widgets are cached, so inflation and lookups happen once per
        // fragment instance even if onCreateView runs again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course_introduce, container, false);
            tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
            tv_course_detail = (TextView) view.findViewById(R.id.tv_course_detail);
            report_image = (RectImageView) view.findViewById(R.id.report_image);
            tv_suit_people = (TextView) view.findViewById(R.id.tv_suit_people);
            tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
            tv_teacher_introduce = (TextView) view.findViewById(R.id.tv_teacher_introduce);
            tv_kejian = (TextView) view.findViewById(R.id.tv_kejian);
            iv_kejian = (ImageView) view.findViewById(R.id.iv_kejian);
            btn_submit = (Button) view.findViewById(R.id.btn_submit);
            ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
            tv_down_load_file = (TextView) view.findViewById(R.id.tv_down_load_file);
            ll_kejian = (LinearLayout) view.findViewById(R.id.ll_kejian);
            ll_kejian_label = (LinearLayout) view.findViewById(R.id.ll_kejian_label);
        }
        // A cached view may still be attached to its earlier container. Adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be present and hold "courseDetail" and a numeric "status", or the reads
        // below throw.
        Bundle bundle = getArguments();
        String name=bundle.getString("single");
        havenCourseDetail = (HeavenCourseMode.DataBean.HavenCourseDetail) bundle.getSerializable("courseDetail");
        tv_school_name.setText(havenCourseDetail.getS_school_name());
        // Integer.parseInt throws NumberFormatException when the string is not an integer, for
        // example null or "".
        courseStatus = Integer.parseInt(havenCourseDetail.getS_status());
        serviceStatus = Integer.parseInt(bundle.getString("status"));
        // If either lookup for this school and uid returns any entry, serviceStatus becomes 0. The
        // purchase branches are then skipped and the reminder branches apply.
        ArrayList<Clazz> classOwnerInfo = ClazzListManager.getInstance(getActivity()).getAllTeacherAndOwnBySchoolId(havenCourseDetail.getF_school_id(), uid);
        if (classOwnerInfo.size() > 0) {
            serviceStatus = 0;
        }
        ArrayList<Clazz> schoolOwnerInfo = ClazzListManager.getInstance(getActivity()).getAllschoolBySchoolId(havenCourseDetail.getF_school_id(), uid);
        if (schoolOwnerInfo.size() > 0) {
            serviceStatus = 0;
        }
        remind=bundle.getInt("remind");
        tv_course_detail.setText(havenCourseDetail.getS_highlights());
        LoadingImgUtil.loadimg(Global.UrlApi + havenCourseDetail.getS_teacher_picture(), report_image, null, true);
        tv_suit_people.setText(havenCourseDetail.getS_suit_people());
        tv_teacher_name.setText(havenCourseDetail.getS_teacher_name());
        tv_teacher_introduce.setText(havenCourseDetail.getS_teacher_introduction());
        //课件的处理======================================================
        fileUrl = havenCourseDetail.getS_courseware();
        // The courseware row shows only when both name and path are non-empty. Otherwise the row
        // and its label are hidden and the download label keeps its layout text.
        if (!havenCourseDetail.getS_courseware_name().isEmpty() && !fileUrl.isEmpty()) {
            tv_kejian.setText(havenCourseDetail.getS_courseware_name());
            // The icon is chosen by the text after the last dot: "notes.pdf" gives "pdf". With no
            // dot, lastIndexOf returns -1, so the whole name is passed.
            iv_kejian.setImageResource(CommonTools.getFileBigImgResource(havenCourseDetail.getS_courseware_name().substring(havenCourseDetail.getS_courseware_name().lastIndexOf(".") + 1)));
            fileUrl = havenCourseDetail.getS_courseware();
            fileName = havenCourseDetail.getS_courseware_name();
            // The local name is the display name without extension, with slashes turned into
            // underscores, followed by the URL's last segment. Example: uid "7", name "unit/1.pdf"
            // and path "upload/ab12.pdf" give Global.filePath + "files/7/unit_1ab12.pdf". The name
            // must contain a dot, since substring(0, -1) throws.
            downLoadFileName = Global.filePath + "files/" + uid + "/" + fileName.substring(0, fileName.lastIndexOf(".")).replace("/", "_") + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            File file = new File(downLoadFileName);
            // Existence is checked only here and in onResume, so the label and fileIsExit reflect
            // the disk at those moments.
            if (file.exists()) {
                tv_down_load_file.setText("查看课件");
                fileIsExit = true;
            } else {
                fileIsExit = false;
                tv_down_load_file.setText("立即下载");
            }
        }else{
            ll_kejian.setVisibility(View.GONE);
            ll_kejian_label.setVisibility(View.GONE);
        }
        tv_down_load_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the file at downLoadFileName when it exists. Otherwise FileActivity gets
                // the download URL (Global.baseURL plus the courseware path), the name, the size
                // and a title.
                if (fileIsExit) {
                    CallOtherOpeanFile call = new CallOtherOpeanFile();
                    File file = new File(downLoadFileName);
                    call.openFile(getActivity(), file);
                } else {
                    Intent fildDownActivity = new Intent(getActivity(), FileActivity.class);
                    fildDownActivity.putExtra("downUrl", Global.baseURL + havenCourseDetail.getS_courseware());
                    fildDownActivity.putExtra("fileName", havenCourseDetail.getS_courseware_name());
                    fildDownActivity.putExtra("fileSize", havenCourseDetail.getS_courseware_size());
                    fildDownActivity.putExtra("brief", "下载课件");
                    startActivity(fildDownActivity);
                }
            }
        });
        //===================================================
        switch (serviceStatus) {
            case 0:
                switch (courseStatus) {
                    case 0:
                        if(remind==1){
                            btn_submit.setVisibility(View.VISIBLE);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }else{
                            btn_submit.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.GONE);
                        }
                        btn_submit.setText("关注并提醒");
                        break;
                    case 1:
                        ll_bottom.setVisibility(View.GONE);
                        break;
                    case 2:
                        ll_bottom.setVisibility(View.GONE);
                        break;
                    case 3:
                        if(remind==1){
                            btn_submit.setVisibility(View.VISIBLE);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }else{
                            btn_submit.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.GONE);
                        }
                        btn_submit.setText("您已关注并设置了提醒");
                        btn_submit.setBackgroundResource(R.drawable.roundrect_bg_radius_200px);
                        btn_submit.setClickable(false);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                btn_submit.setText("购买课程");
                break;
            case 2:
                btn_submit.setText("购买课程");
                break;
        }
        // Follows the table above: course 0 opens the reminder dialog and course 3 shows a toast.
        // Setting a listener makes the view clickable again, so case 3 can be reached. Services 1
        // and 2 open payment through the host, which must be a HeavenCourseActivity or the cast
        // throws ClassCastException.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (serviceStatus) {
                    case 0:
                        switch (courseStatus) {
                            case 0:
                                setNotice();
                                break;
                            case 1:
                                ll_bottom.setVisibility(View.GONE);
                                break;
                            case 2:
                                ll_bottom.setVisibility(View.GONE);
                                break;
                            case 3:
                                CommonTools.showToast(getActivity(), "您已关注并设置了提醒");
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        ((HeavenCourseActivity) getActivity()).goVipPayActivity();
                        break;
                    case 2:
                        ((HeavenCourseActivity) getActivity()).goVipPayActivity();
                        break;
                }
            }
        });
    }



    /**
     * Shows a confirmation dialog 4/5 of the screen width by 200dp high, e.g. 864 px wide on a
     * 1080 px screen. Cancel closes it; confirm posts the reminder and then closes it. Touching
     * outside also dismisses it.
     */
    private void setNotice() {
        xxDialog = new XXDialog(getActivity(), R.layout.heavencoursetipdialog) {
            @Override
            public void convert(DialogViewHolder holder) {
                holder.setText(R.id.tv_content, "您将关注并设置提醒，在直播前的30分钟将会以推送的形式提醒您观看");
                holder.setText(R.id.tv_right, "确定");
                holder.setOnClick(R.id.tv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xxDialog.cancelDialog();
                    }
                }).setOnClick(R.id.tv_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postNotice();
                        xxDialog.cancelDialog();
                    }
                });
            }
        }.setWidthAndHeight((CommonTools.getScreenWidth(getActivity())) * 4 / 5, CommonTools.dip2px(getActivity(), 200)).showDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Posts the reminder sign-up for this course's p_id with the user's Uid and AccessToken
     * headers while a loading dialog is shown. Without a network connection it only shows a toast
     * and sends nothing.
     */
    private void postNotice() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/airClassRoom/addCourseSign/" + havenCourseDetail.getP_id();
            String uid = UserPreference.getInstance(getActivity()).getUid();
            String token = UserPreference.getInstance(getActivity()).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The loading dialog is cancelled in the success, error and finished callbacks
                    // alike, so it closes on any outcome.
                    DialogManager.getInstance().cancelDialog();
                    response = new Gson().fromJson(result, new TypeToken<ResponseData<String>>() {
                    }.getType());
                    // Success gives the button the same disabled, already-reminded look that
                    // course status 3 gets in onViewCreated. Any other code gives a failure toast.
                    if (response.code.equals(("000000"))) {
                        CommonTools.showToast(getActivity(), "设置提醒成功");
                        btn_submit.setText("您已关注并设置了提醒");
                        btn_submit.setBackgroundResource(R.drawable.roundrect_bg_radius_200px);
                        btn_submit.setClickable(false);
                    } else {
                        CommonTools.showToast(getActivity(), "提醒失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getActivity(), "提醒失败");
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /**
     * Uses the same dialog layout as setNotice but sets none of its texts; confirm opens payment
     * through the host HeavenCourseActivity, then closes the dialog.
     */
    private void gotoVipPay() {
        xxDialog = new XXDialog(getActivity(), R.layout.heavencoursetipdialog) {
            @Override
            public void convert(DialogViewHolder holder) {
                holder.setOnClick(R.id.tv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xxDialog.cancelDialog();
                    }
                }).setOnClick(R.id.tv_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HeavenCourseActivity) getActivity()).goVipPayActivity();
                        xxDialog.cancelDialog();
                    }
                });
            }
        }.setWidthAndHeight((CommonTools.getScreenWidth(getActivity())) * 4 / 5, CommonTools.dip2px(getActivity(), 200)).showDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    protected void lazyLoad() {

    }

    @Override
    public void stateUpdate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Page tracking starts here and ends in onPause under mPageName.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
        // Repeats the courseware check from onViewCreated, which has already run, so
        // havenCourseDetail is set. Coming back from the download screen switches the label to the
        // view text once the file exists.
        if (!havenCourseDetail.getS_courseware_name().isEmpty()&&!fileUrl.isEmpty()) {
            tv_kejian.setText(havenCourseDetail.getS_courseware_name());
            iv_kejian.setImageResource(CommonTools.getFileBigImgResource(havenCourseDetail.getS_courseware_name().substring(havenCourseDetail.getS_courseware_name().lastIndexOf(".") + 1)));
            fileUrl = havenCourseDetail.getS_courseware();
            fileName = havenCourseDetail.getS_courseware_name();
            downLoadFileName = Global.filePath + "files/" + uid + "/" + fileName.substring(0, fileName.lastIndexOf(".")).replace("/", "_") + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            File file = new File(downLoadFileName);
            if (file.exists()) {
                tv_down_load_file.setText("查看课件");
                fileIsExit = true;
            } else {
                fileIsExit = false;
                tv_down_load_file.setText("立即下载");
            }
        }else{
            ll_kejian.setVisibility(View.GONE);
            ll_kejian_label.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
