package com.daltaria.xiaoxin.service.online;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.DeviceModel;
import com.daltaria.xiaoxin.service.adapter.BabyRecyclerViewAdapter;
import com.daltaria.xiaoxin.service.adapter.VideoGridAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UpdateAlertDialog;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.common.ScreenOrientationHelper;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.LogUtil;
import com.videogo.widget.CheckTextButton;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lorlerex.com.statistics.manager.StatisticsManager;

/**
 * Live-view screen: the title bar, the send-comment button, the text filters,
 * the child and device lists with their click handling, the payment and trial
 * prompts, and the touch and zoom callbacks for the real-play surface.
 */
public class BabyOnlineWatchActivity extends BaseActivity implements
        View.OnClickListener, SurfaceHolder.Callback, Handler.Callback,
        View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener
{
    /**
     * 判断是否处于加载中
     */
    private boolean isloading = false;

    private GridView mGridview;
    private RelativeLayout mRlopenService;
    private ImageView mIvPlay;
    private BabyRecyclerViewAdapter mAdapter;
    private TextView mTvClassName;
    private TextView mLocation;
    private TextView mBabyName;
    private List<Child> childData = new ArrayList<Child>();
    private List<DeviceModel> deviceList = new ArrayList<>();
    private VideoGridAdapter mVideoAdater;
    private EditText mEtsend;
    private Button btnsend;
    public String currentDay;
    public String now;
    private String classid = "";
    private String deviceToken = "";
    private ImageView ivdefault;
    String deviceSerial = "";
    /**
     * Index into deviceList of the selected device. It is reset to 0 on every class change.
     */
    int curposition = 0;
    private View halfoftransparent_bg;

    /**
     * "0" plays directly, "1" runs the trial flow and "2" runs the renewal flow. The empty default
     * matches none of them.
     */
    private String isClassOpen = "";
    /**
     * Keyed by class id. Lookups use classid, or the class id of the selected row.
     */
    private HashMap<String, Child> childMap = new HashMap<String, Child>();

    private LinearLayout mLLvideoLevel;

    /**
     * Index into childData of the selected class row.
     */
    private int chooseChild = 0;
    private int count = 0;

    private boolean mIsOnStop = false;

    // 播放器方面的主要成员变量
    private SurfaceView mRealPlaySv = null;
    private SurfaceHolder mRealPlaySh = null;
    private CheckTextButton mFullscreenButton;
    private CustomTouchListener mRealPlayTouchListener = null; // 单击放大等touch事件监听器
    private ScreenOrientationHelper mScreenOrientationHelper;
    private CheckTextButton mFullScreenTitleBarBackBtn;

    // 播放器指针对象（萤石播放器）
    private EZPlayer mEZPlayer = null;
    private EZDeviceInfo mDeviceInfo = null;

    private boolean iswatch = false;//是否处于播放状态，默认为否
    /**
     * Starts at 0, which is neither playing nor stopped, so gestures are refused until playback
     * starts.
     */
    private int mStatus = 0; // 播放状态
    // 播放器的播放状态
    private static final int REALPLAY_PLAYING = 3; // 标识正在直播
    private static final int REALPLAY_STOP = 4; // 标识停止直播

    private String currentDeviceType = ""; // 当前选中设备的厂商类型

    /**
     * Sets up the title bar, loads the child list and live-user data, and wires every click, text
     * and touch listener. The views and adapters used here must already be bound, because all of
     * them are dereferenced.
     */
    @Override
    protected void initView()
    {
        TopBarBuilder builder = new TopBarBuilder(findViewById(R
                .id.top_layout_header));
        // 设置导航界面中的左侧事件
        builder.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                })
                .setTitle(getString(R.string.babyonlinewatch))
                .setRightImageBackgroundRes(R.mipmap.videomore)
                // 设置右侧按钮的背景
                .setRightImageClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(BabyOnlineWatchActivity.this,
                                BabyOnlineServiceActivity.class);
                        startActivity(intent);
                        // mIsOnStop is set before stopping, so the stop is marked as caused by
                        // leaving for the service page.
                        mIsOnStop = true;
                        // 停止播放
                        stopRealPlay();
                        // The status is set to stopped, so canZoom and canDrag refuse gestures on
                        // the stopped stream.
                        mStatus = REALPLAY_STOP; // 停止播放
                    }
                });

        initTitleBar();
        getChildData();

        getLiveUserIncrements();

        // 添加点击发表事件
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //直接直播评论
                String editString = mEtsend.getText().toString().trim();
                // The text is trimmed first, so input that is only whitespace is rejected with a
                // prompt.
                if (editString.length() > 0)
                {
                    // The comment goes to the currently selected class id.
                    postComment(classid,editString);
                }
                else
                {
                    CommonTools.showToast(BabyOnlineWatchActivity.this,"请输入内容后再提交");
                }
            }
        });

        //字数限制，以及特殊字符限制
        mEtsend.setFilters(new InputFilter[]{new EmojiFilter(this),
                new InputFilter.LengthFilter(150)});

        mEtsend.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // The toast fires on every change that leaves exactly 150 characters, including
                // deletions that end at the cap.
                if (mEtsend.getText().toString().length() == 150)
                {
                    CommonTools.showToast(BabyOnlineWatchActivity.this, "字数已达上限");
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        mIvPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // isloading blocks repeat taps while a check or prompt is in progress. Every
                // branch that ends the flow must set it back to false, or the play button stops
                // responding.
                if(isloading==false){
                    isloading = true;
                    if (NetworkUtils.isNetworkAvailable(BabyOnlineWatchActivity.this))
                    {
                        try
                        {
                            if(TextUtils.isEmpty(deviceToken) || TextUtils.isEmpty(deviceSerial)){
                                UpdateAlertDialog.getInstance().createAlertUndoDialog(BabyOnlineWatchActivity.this,
                                        "该班级暂未安装直播设备\n", "敬请期待", "返回",
                                        new View.OnClickListener() {     //知道了点击事件
                                            @Override
                                            public void onClick(View v) {
                                                isloading = false;
                                                UpdateAlertDialog.getInstance().dialogDismiss();
                                            }
                                        }).show();
                            }else {
                                // childMap is keyed by class id. A missing entry makes child null,
                                // and the getRenew call throws into the outer catch, which resets
                                // isloading.
                                final Child child = childMap.get(classid);
                                if(child.getRenew().equals("0")){   //业务状态：0未开通(提示该学校尚未开通直播服务)  1正常  2未到开通时间(该学校直播服务尚未到开通时间)
                                    CommonTools.showToast(getApplicationContext(),"该学校尚未开通直播服务");
                                    isloading = false;
                                }else if(child.getRenew().equals("2")){
                                    CommonTools.showToast(getApplicationContext(),"该学校直播服务尚未到开通时间");
                                    isloading = false;
                                    //该直播服务未到开通时间
                                }else if("0".equals(child.payType)&&"1".equals(child.classType)&&"0".equals(child.remainTime)){
                                    //公共区域、免费且剩余时间为0
                                    CommonTools.showToast(getApplicationContext(),"开通该校其它任意班级后可免费观看");
                                    isloading = false;
                                }else{
                                    // "0" goes straight to the device state check with no prompt.
                                    // "1" goes through the trial prompts and "2" through the
                                    // renewal prompt. Any other value does nothing, and isloading
                                    // stays set.
                                    if(isClassOpen.equals("0")){
                                        getDeviceState(deviceToken, deviceSerial, curposition);
                                    }else if(isClassOpen.equals("1")){ //0未开通  1试看   2过期
                                        // isloading is cleared before the dialog opens, so tapping
                                        // play again while it is up opens the flow a second time.
                                        isloading = false;
                                        // The class type comes from the selected list row, while
                                        // the pay type comes from the map entry for classid. Both
                                        // must describe the same class.
                                        if(childData.get(chooseChild).getClassType().equals("1")&&child.getPayType().equals("0")){
                                            //0是免费，1是收费
                                            CommonTools.showToast(getApplicationContext(),"开通该校其它任意班级后可免费观看");
                                            return;
                                        }
                                        // The trial count is stored per user id and defaults to 0.
                                        // 0, 1 and 2 pick the remaining-trials text. 3 shows the
                                        // purchase prompt instead.
                                        previous = PrefUtils.getInt(BabyOnlineWatchActivity.this, UserPreference.getInstance(BabyOnlineWatchActivity.this).getUid(), 0);
                                        String tip = "";
                                        final String isPublic = childData.get(chooseChild).getClassType();   // (isPublic  0代表班级   1代表公共区域)
                                        // A stored count outside 0 to 3 leaves tip empty, and the
                                        // trial dialog below opens with no message.
                                        if (previous == 0) {
                                            if(isPublic.equals("1"))
                                                tip = "您尚未开通该公共区域直播服务\n有3次试看机会";
                                            else
                                                tip = "您尚未开通该班级直播服务\n有3次试看机会";
                                        } else if (previous == 1) {
                                            if(isPublic.equals("1"))
                                                tip = "您尚未开通该公共区域直播服务\n还有2次试看机会";
                                            else
                                                tip = "您尚未开通该班级直播服务\n还有2次试看机会";
                                        } else if (previous == 2) {
                                            if(isPublic.equals("1"))
                                                tip = "您尚未开通该公共区域直播服务\n还有1次试看机会";
                                            else
                                                tip = "您尚未开通该班级直播服务\n还有1次试看机会";
                                        } else if (previous == 3) {
                                            CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "开通校园e直播，随时随地\n关心孩子", "稍后开通", "马上开通", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    isloading = false;
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try{
                                                        final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                                        Intent intent = new Intent(BabyOnlineWatchActivity.this,VipPayActivity.class);
                                                        intent.putExtra("opentype",child.getPayType());//类型  0免费  1收费
                                                        intent.putExtra("money",child.getMoney());    //金额
                                                        // When this class has no student id, the first child
                                                        // from the same school supplies one. If no child
                                                        // matches, an empty id is passed.
                                                        if(CommonTools.isEmpty(child.getStudentId())){
                                                            String stuid="";
                                                            for(Child d:childData){
                                                                if(child.getSchoolId().equals(d.getSchoolId())){
                                                                    stuid = d.getStudentId();
                                                                    break;
                                                                }
                                                            }
                                                            intent.putExtra("childid",stuid); //孩子的id
                                                        }else {
                                                            intent.putExtra("childid",child.getStudentId());//孩子的id
                                                        }
                                                        intent.putExtra("incrementerviceId",child.getIncrementerviceId());
                                                        intent.putExtra("invitedCode",child.getClassId());//班级的id
                                                        intent.putExtra("firstTerm",child.getFirstTerm());
                                                        intent.putExtra("secondTerm",child.getSecondTerm());
                                                        intent.putExtra("endTime",child.getEndTime());
                                                        intent.putExtra("iscustom",child.getIscustom());
                                                        intent.putExtra("timenum",child.getTimenum());
                                                        intent.putExtra("schoolid",child.getSchoolId());
                                                        // Request code 1 is shared by every payment launch
                                                        // on this screen, so the result cannot tell which
                                                        // button started it.
                                                        startActivityForResult(intent, 1);

                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                        isloading = false;
                                                    }catch (Exception e){
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                        isloading = false;
                                                    }
                                                }
                                            }).show();
                                            // Returning here keeps the trial dialog from opening
                                            // on top of the purchase prompt.
                                            return;
                                        }
                                        CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, tip, "取消", "马上试看", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                CustomAlertDialog.getInstance().cancelAlertDialog();
                                                isloading = false;
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                isloading = false;
                                                CustomAlertDialog.getInstance().cancelAlertDialog();
                                                getDeviceState(deviceToken, deviceSerial, curposition);
                                            }
                                        }).show();
                                    }else if(isClassOpen.equals("2")){   //过期
                                        isloading = false;
                                        if(childData.get(chooseChild).getClassType().equals("1")&&child.getPayType().equals("0")){
                                            //0是免费，1是收费
                                            CommonTools.showToast(getApplicationContext(),"开通该校其它任意班级后可免费观看");
                                        }else {
                                            CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "您开通的直播服务已过期\n请续费后观看", "取消", "马上续费", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    isloading = false;
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                                        Intent intent = new Intent(BabyOnlineWatchActivity.this, VipPayActivity.class);
                                                        intent.putExtra("opentype", child.getPayType());//类型  0免费  1收费
                                                        intent.putExtra("money", child.getMoney());    //金额
                                                        if (CommonTools.isEmpty(child.getStudentId())) {
                                                            String stuid = "";
                                                            for (Child d : childData) {
                                                                if (child.getSchoolId().equals(d.getSchoolId())) {
                                                                    stuid = d.getStudentId();
                                                                    break;
                                                                }
                                                            }
                                                            intent.putExtra("childid", stuid); //孩子的id
                                                        } else {
                                                            intent.putExtra("childid", child.getStudentId());//孩子的id
                                                        }
                                                        intent.putExtra("incrementerviceId", child.getIncrementerviceId());
                                                        intent.putExtra("invitedCode", child.getClassId());//班级的id
                                                        intent.putExtra("firstTerm", child.getFirstTerm());
                                                        intent.putExtra("secondTerm", child.getSecondTerm());
                                                        intent.putExtra("endTime", child.getEndTime());
                                                        intent.putExtra("iscustom", child.getIscustom());
                                                        intent.putExtra("timenum", child.getTimenum());
                                                        intent.putExtra("schoolid", child.getSchoolId());
                                                        startActivityForResult(intent, 1);
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                        isloading = false;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        isloading = false;
                                                    }
                                                }
                                            }).show();
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            isloading = false;
                        }
                    }else{
                        isloading = false;
                        CommonTools.showToast(BabyOnlineWatchActivity.this, R.string.useless_network);
                    }
                }
            }
        });

        // 选择班级点击事件
        mAdapter.setOnItemClickLitener(new BabyRecyclerViewAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view,int position)
            {
                // Tapping the class that is already selected does nothing, so playback keeps
                // running.
                if (chooseChild != position)
                {

                    isloading = false;
                    reverseTime();

                    // iswatch is cleared here, so a later device tap only selects the device and
                    // does not restart the checks.
                    iswatch = false; // 停止播放
                    stopRealPlay();

                    //播放器不为空时释放，并写入观看时长统计
                    if (mEZPlayer != null)
                    {
                        mEZPlayer.release();
                        mEZPlayer = null;

                        // Watch time is rebuilt as currentDay plus count*2 seconds. For example,
                        // count 30 gives an end time 60 seconds after currentDay, so diffs is 60.
                        Calendar calendar = Calendar.getInstance();
                        Date date = CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss");
                        calendar.setTime(date);
                        // Calendar is lenient here, so seconds past 59 roll into minutes and
                        // hours. For example, second 50 plus count 40 (80 seconds) gives 2 minutes
                        // 10 seconds past the start minute.
                        calendar.set(Calendar.SECOND,calendar.get(Calendar.SECOND)+count*2);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattime = sdf.format(calendar.getTime());

                        try {
                            // The end time is formatted and parsed back so both ends have
                            // whole-second precision. diffs is then exact seconds: count*2, or 0
                            // when count is 0.
                            Date d = sdf.parse(formattime);
                            Date t1 = sdf.parse(currentDay);

                            long diffs = (d.getTime() - t1.getTime())/1000;
                            long diffMinutes = diffs/60;
                            // A record is written only when every field is non-empty and diffs is
                            // positive. A zero count, or a class or device already cleared, writes
                            // nothing.
                            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid) && !TextUtils.isEmpty(deviceSerial) && !TextUtils.isEmpty(currentDay) && !TextUtils.isEmpty(formattime) && diffs > 0)
                            {
                                // The record is comma-joined: uid, class id, device serial, start
                                // time, end time, seconds watched. A comma inside any field shifts
                                // the columns.
                                StatisticsManager.startWriter(Utils.getContext(),"STREAMINGDATA",uid + "," + classid +"," + deviceSerial + "," + currentDay + "," + formattime + "," + diffs);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                    ivdefault.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                    halfoftransparent_bg.setVisibility(View.VISIBLE);
                    chooseChild = position;
                    classid = childData.get(position).getClassId();

                    mTvClassName.setText(""+childData.get(position).getClassName());

                    if(CommonTools.isEmpty(childData.get(position).getName())){
                        mBabyName.setText("");
                    }else {
                        // Names joined with "&" are shown unchanged. The literal public-area name
                        // is hidden, and any other name is shown as is.
                        if(childData.get(position).getName().contains("&")){
                            mBabyName.setText(childData.get(position).getName());
                        }else if(childData.get(position).getName().equals("公共区域")){
                            mBabyName.setText("");
                        }else {
                            mBabyName.setText(""+childData.get(position).getName());
                        }
                    }
                    mLocation.setText(childData.get(position).getSchoolName());
                    mRlopenService.setVisibility(View.INVISIBLE);
                    //遍历集合，将标志置0
                    for (int i = 0; i < childData.size(); i++)
                    {
                        // Exactly one row carries "1" after this loop, and the adapter highlights
                        // that row.
                        childData.get(i).setIschecked("0");
                    }
                    //点击哪一项，哪一项标志置1
                    childData.get(position).setIschecked("1");
                    mAdapter.notifyDataSetChanged();

                    // deviceSerial becomes null, which TextUtils.isEmpty treats as empty. Until
                    // new device data arrives, the play button shows the no-device dialog.
                    if(!TextUtils.isEmpty(deviceSerial))
                    {
                        deviceSerial = null;
                    }
                    // The device index goes back to the first entry, because the device list is
                    // about to be reloaded for the new class.
                    curposition = 0;
                    // Clearing all three flags lets the recharge, expiry and trial-end prompts
                    // appear again for the new selection.
                    dialogflag1 = false; //保证切换班级后，充值成功弹框可以正常进行
                    dialogflag2 = false;
                    dialogflag3 = false;
                    //获取所选班级的直播设备信息
                    getLiveViewIsExistByClassId(position, childData.get(position).getClassType(), childData.get(position).getUserType(),
                            childData.get(position).getClassId());
                }
            }


        });

        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only an unselected device reacts. Tapping the current device is ignored.
                if (deviceList.get(position).getIschecked().equals("0"))
                {

                    ivdefault.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                    halfoftransparent_bg.setVisibility(View.VISIBLE);

                    reverseTime();

                    stopRealPlay();
                    // This block must run before deviceSerial is reassigned below, so the record
                    // names the device that was actually playing.
                    if (mEZPlayer != null)
                    {
                        mEZPlayer.release();
                        mEZPlayer = null;

                        Calendar calendar = Calendar.getInstance();
                        Date date = CommonTools.string2Date(currentDay, "yyyy-MM-dd HH:mm:ss");
                        calendar.setTime(date);
                        calendar.set(Calendar.SECOND,calendar.get(Calendar.SECOND)+count*2);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattime = sdf.format(calendar.getTime());

                        try {
                            Date d = sdf.parse(formattime);
                            Date t1 = sdf.parse(currentDay);

                            long diffs = (d.getTime() - t1.getTime())/1000;
                            long diffMinutes = diffs/60;
                            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(classid) && !TextUtils.isEmpty(deviceSerial) && !TextUtils.isEmpty(currentDay) && !TextUtils.isEmpty(formattime) && diffs > 0)
                            {
                                StatisticsManager.startWriter(Utils.getContext(),"STREAMINGDATA",uid + "," + classid +"," + deviceSerial + "," + currentDay + "," + formattime + "," + diffs);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    curposition = position;
                    dialogflag1 = false; //保证选择不同设备的情况下，之前的提示框能够正常弹出
                    dialogflag2 = false;
                    dialogflag3 = false;


                    //遍历集合，将标志置0
                    for (DeviceModel d : deviceList)
                    {
                        d.setIschecked("0");
                    }
                    //点击哪一项，哪一项标志置1
                    deviceList.get(position).setIschecked("1");
                    mVideoAdater.notifyDataSetChanged();
                    // deviceSerial and currentDeviceType must be set before the checks below,
                    // because getDeviceState reads the newly chosen serial.
                    deviceSerial = deviceList.get(position).getS_nvr_number();    //当用户选中哪一个设备 再次赋值

                    currentDeviceType = deviceList.get(position).getS_manu_factory();

                    //处于播放状态时，切换设备后重新检查服务状态并播放
                    if (iswatch)
                    {
                        //保证网络请求异常不会进入具体的操作
                        if(!TextUtils.isEmpty(deviceToken)&&!TextUtils.isEmpty(deviceSerial)) {
                            try {
                                Child child = childMap.get(classid);
                                if (child.getRenew().equals("0")) {     //业务状态：0未开通(提示该学校尚未开通直播服务)  1正常  2未到开通时间(该学校直播服务尚未到开通时间)
                                    CommonTools.showToast(getApplicationContext(), "该学校尚未开通直播服务");
                                    isloading = false;
                                    return;
                                } else if (child.getRenew().equals("2")) {
                                    CommonTools.showToast(getApplicationContext(), "该学校直播服务尚未到开通时间");
                                    isloading = false;
                                    return;
                                    //该直播服务未到开通时间
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                isloading = false;
                            }
                            // The same open-state branches as the play button run here, so changes
                            // to the prompts or trial rules need to be made in both places.
                            if (isClassOpen.equals("0")) {
                                getDeviceState(deviceToken, deviceSerial, curposition);
                            } else if (isClassOpen.equals("1")) {        //0未开通  1试看   2过期
                                if (childData.get(chooseChild).getClassType().equals("1") && childMap.get(classid).getPayType().equals("0")) {    //0是免费，1是收费
                                    CommonTools.showToast(getApplicationContext(), "开通该校其它任意班级后可免费观看");
                                    return;
                                }
                                isloading = false;
                                previous = PrefUtils.getInt(BabyOnlineWatchActivity.this, UserPreference.getInstance(BabyOnlineWatchActivity.this).getUid(), 0);
                                String tip = "";
                                final String isPublic = childData.get(chooseChild).getClassType(); //  0普通班级   1公共区域
                                if (previous == 0) {
                                    if (isPublic.equals("1"))
                                        tip = "您尚未开通该公共区域直播服务\n有3次试看机会";
                                    else
                                        tip = "您尚未开通该班级直播服务\n有3次试看机会";
                                } else if (previous == 1) {
                                    if (isPublic.equals("1"))
                                        tip = "您尚未开通该公共区域直播服务\n有2次试看机会";
                                    else
                                        tip = "您尚未开通该班级直播服务\n有2次试看机会";
                                } else if (previous == 2) {
                                    if (isPublic.equals("1"))
                                        tip = "您尚未开通该公共区域直播服务\n有1次试看机会";
                                    else
                                        tip = "您尚未开通该班级直播服务\n有1次试看机会";
                                } else if (previous == 3) {
                                    CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "开通校园e直播，随时随地\n关心孩子", "稍后开通", "马上开通", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isloading = false;
                                            CustomAlertDialog.getInstance().cancelAlertDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                            Intent intent = new Intent(BabyOnlineWatchActivity.this, VipPayActivity.class);
                                            intent.putExtra("opentype", child.getPayType());//类型  0免费  1收费
                                            intent.putExtra("money", child.getMoney());    //金额
                                            if (CommonTools.isEmpty(child.getStudentId())) {
                                                String stuid = "";
                                                for (Child d : childData) {
                                                    if (child.getSchoolId().equals(d.getSchoolId())) {
                                                        stuid = d.getStudentId();
                                                        break;
                                                    }
                                                }
                                                intent.putExtra("childid", stuid); //孩子的id
                                            } else {
                                                intent.putExtra("childid", child.getStudentId());//孩子的id
                                            }
                                            intent.putExtra("incrementerviceId", child.getIncrementerviceId());
                                            intent.putExtra("invitedCode", child.getClassId());//班级的id
                                            intent.putExtra("firstTerm", child.getFirstTerm());
                                            intent.putExtra("secondTerm", child.getSecondTerm());
                                            intent.putExtra("endTime", child.getEndTime());
                                            intent.putExtra("iscustom", child.getIscustom());
                                            intent.putExtra("timenum", child.getTimenum());
                                            intent.putExtra("schoolid", child.getSchoolId());
                                            startActivityForResult(intent, 1);
                                            CustomAlertDialog.getInstance().cancelAlertDialog();
                                            isloading = false;
                                        }
                                    }).show();
                                    return;
                                }
                                CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, tip, "取消", "马上试看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        isloading = false;
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        isloading = false;
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                        getDeviceState(deviceToken, deviceSerial, curposition);
                                    }
                                }).show();
                            } else if (isClassOpen.equals("2")) {   //过期
                                isloading = false;
                                if (childData.get(chooseChild).getClassType().equals("1") && childMap.get(classid).getPayType().equals("0")) {    //0是免费，1是收费
                                    CommonTools.showToast(getApplicationContext(), "开通该校其它任意班级后可免费观看");
                                } else {
                                    CustomAlertDialog.getInstance().createtryWatchAlertDialog(BabyOnlineWatchActivity.this, "你的直播服务已过期\n请续费后观看", "取消", "马上续费", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CustomAlertDialog.getInstance().cancelAlertDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                                                Intent intent = new Intent(BabyOnlineWatchActivity.this, VipPayActivity.class);
                                                intent.putExtra("opentype", child.getPayType());//类型  0免费  1收费
                                                intent.putExtra("money", child.getMoney());    //金额
                                                if (CommonTools.isEmpty(child.getStudentId())) {
                                                    String stuid = "";
                                                    for (Child d : childData) {
                                                        if (child.getSchoolId().equals(d.getSchoolId())) {
                                                            stuid = d.getStudentId();
                                                            break;
                                                        }
                                                    }
                                                    intent.putExtra("childid", stuid); //孩子的id
                                                } else {
                                                    intent.putExtra("childid", child.getStudentId());//孩子的id
                                                }
                                                intent.putExtra("incrementerviceId", child.getIncrementerviceId());
                                                intent.putExtra("invitedCode", child.getClassId());//班级的id
                                                intent.putExtra("firstTerm", child.getFirstTerm());
                                                intent.putExtra("secondTerm", child.getSecondTerm());
                                                intent.putExtra("endTime", child.getEndTime());
                                                intent.putExtra("iscustom", child.getIscustom());
                                                intent.putExtra("timenum", child.getTimenum());
                                                intent.putExtra("schoolid", child.getSchoolId());
                                                startActivityForResult(intent, 1);
                                                CustomAlertDialog.getInstance().cancelAlertDialog();
                                                isloading = false;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                isloading = false;
                                            }
                                        }
                                    }).show();
                                }
                            }
                        }
                    }
                    else
                    {
                        isloading = false;
                        showLog("不处于播放状态");
                    }
                }
            }
        });

        mRlopenService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The school must be open ("renew" not "0" or "2") before the payment screen
                    // opens. Any exception, such as a missing map entry, is logged and the tap is
                    // dropped.
                    if(childMap.get(classid).getRenew().equals("0")){
                        CommonTools.showToast(getApplicationContext(),"该学校尚未开通直播服务");
                    }else if(childMap.get(classid).getRenew().equals("2")){
                        CommonTools.showToast(getApplicationContext(),"该学校直播服务尚未到开通时间");
                        //该直播服务未到开通时间
                    }else {
                        final Child child = childMap.get(childData.get(chooseChild).getClassId()); //获取当前的班级id
                        Intent intent = new Intent(BabyOnlineWatchActivity.this,VipPayActivity.class);
                        intent.putExtra("opentype",child.getPayType());//类型  0免费  1收费
                        intent.putExtra("money",child.getMoney());    //金额
                        if(CommonTools.isEmpty(child.getStudentId())){
                            String stuid="";
                            for(Child d:childData){
                                if(child.getSchoolId().equals(d.getSchoolId())){
                                    stuid = d.getStudentId();
                                    break;
                                }
                            }
                            intent.putExtra("childid",stuid); //孩子的id
                        }else {
                            intent.putExtra("childid",child.getStudentId());//孩子的id
                        }
                        intent.putExtra("incrementerviceId",child.getIncrementerviceId());
                        intent.putExtra("invitedCode",child.getClassId());//班级的id
                        intent.putExtra("firstTerm",child.getFirstTerm());
                        intent.putExtra("secondTerm",child.getSecondTerm());
                        intent.putExtra("endTime",child.getEndTime());
                        intent.putExtra("iscustom",child.getIscustom());
                        intent.putExtra("timenum",child.getTimenum());
                        intent.putExtra("schoolid",child.getSchoolId());
                        startActivityForResult(intent,1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // An empty click listener still makes the view clickable, so taps on the quality bar are
        // consumed and do not reach the views beneath it.
        mLLvideoLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mRealPlaySh = mRealPlaySv.getHolder();
        // This activity receives the surface created, changed and destroyed callbacks for the play
        // surface.
        mRealPlaySh.addCallback(this);
        mRealPlayTouchListener = new CustomTouchListener() {
            @Override
            public boolean canZoom(float scale) {
                //该监听即是判断是否处于直播状态
                return (mStatus == REALPLAY_PLAYING);
            }

            @Override
            public boolean canDrag(int direction) {
                //判断是否可以拖动，是否有云台功能
                boolean ret = false;
                // Dragging is allowed only while playing, and only with a player and device info
                // loaded. Directions 0 to 3 all depend on pan-tilt support, and any other
                // direction is refused.
                if(mStatus == REALPLAY_PLAYING && mEZPlayer!=null && mDeviceInfo!=null){
                    if (0 == direction ||
                            1 == direction){
                        ret = mDeviceInfo.isSupportPTZ();
                    }else if (2 == direction ||
                            3 == direction){
                        ret = mDeviceInfo.isSupportPTZ();
                    }
                }
                return ret;
            }

            @Override
            public void onSingleClick() {
                //单击画面
                onRealPlaySvClick();
            }

            @Override
            public void onDoubleClick(MotionEvent e) {
            }

            @Override
            public void onZoom(float scale) {
                //video放大
                LogUtil.debugLog("BabyonLinewatch", "onZoom:" + scale);
                // Zoom is sent to the device only when it supports zoom. Otherwise onZoomChange
                // scales the picture locally.
                if (mEZPlayer!=null && mDeviceInfo!=null && mDeviceInfo.isSupportZoom()) {
                    startZoom(scale);
                }
            }

            @Override
            public void onDrag(int direction, float distance, float rate) {
                //拖拽事件
                LogUtil.debugLog("BabyonLinewatch", "onDrag:" + direction);
                if (mEZPlayer!=null) {
                    startDrag(direction,distance,rate);
                }
            }

            @Override
            public void onEnd(int mode) {
                LogUtil.debugLog("BabyonLinewatch", "onEnd:" + mode);
                // Drag is always stopped when a player exists. Zoom is stopped only for devices
                // that support it, matching where onZoom started it.
                if (mEZPlayer!=null) {
                    stopDrag(false);
                }

                if (mEZPlayer!=null && mDeviceInfo!=null && mDeviceInfo.isSupportZoom()) {
                    stopZoom();
                }
            }

            @Override
            public void onZoomChange(float scale, CustomRect oRect, CustomRect curRect) {
                //Video的缩放事件
                LogUtil.debugLog("BabyonLinewatch", "onZoomChange:" + scale);
                // Local scaling applies only while playing, and only when device zoom cannot be
                // used.
                if ((mEZPlayer==null || mDeviceInfo==null || !mDeviceInfo.isSupportZoom())
                        && mStatus == REALPLAY_PLAYING) {
                    // 原始图片放大到某个比率时，拖动时会有黑边，对此做处理
                    if (scale > 1.0f && scale < 1.1f) {
                        scale = 1.1f;
                    }
                    setPlayScaleUI(scale, oRect, curRect);
                }
            }
        };
        mRealPlaySv.setOnTouchListener(mRealPlayTouchListener);
        // The orientation helper is created last, after the buttons and input box it takes have
        // been bound.
        mScreenOrientationHelper = new ScreenOrientationHelper(this, mFullscreenButton,mFullScreenTitleBarBackBtn,mEtsend);
    }

    /**
     * All three flags are cleared together whenever the class or device changes.
     */
    private boolean dialogflag1;//用于判断是否弹过充值成功的弹框,弹过改为true
    private boolean dialogflag2;//用于判断是否弹过过期、试看结束等等的弹框,弹过改为true
    private boolean dialogflag3;//用于判断是否弹过过期、试看结束等等的弹框,弹过改为true

    /**
     * Trial views already used by the current user, read from preferences before each trial
     * prompt.
     */
    public int previous;
}
