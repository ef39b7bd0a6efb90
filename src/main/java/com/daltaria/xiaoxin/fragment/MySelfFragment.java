/*
 * Shows the signed-in user's profile page: it inflates the layout, fills the name, ID and avatar
 * from locally stored user data, and sends taps on each row to the matching screen. onCreateView
 * calls findView before initView, because initView writes to the views that findView assigns.
 * onResume reloads the user and matches the update badge to Global.hasRedPoint. A receiver
 * registered in initView and unregistered in onDestroy reloads the avatar when the header-update
 * broadcast arrives. Every row tap is gated by canOpen and by the pull state of the DampView.
 */
package com.daltaria.xiaoxin.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.X5utils.UdeskWebViewActivity;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.myself.account.MyAccountActivity;
import com.daltaria.xiaoxin.myself.info.MyInformationActivity;
import com.daltaria.xiaoxin.myself.main.MineClassActivity;
import com.daltaria.xiaoxin.myself.main.MyCollectionActivity;
import com.daltaria.xiaoxin.myself.main.MyCourseFileActivity;
import com.daltaria.xiaoxin.myself.main.MyselfSetActivity;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.myself.redpackage.RedPackageActivity;
import com.daltaria.xiaoxin.service.heavencourse.AllCourseActivity;
import com.daltaria.xiaoxin.service.online.MyCardActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.OnActivityFragmentInteractiveListener;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.DampView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import lorlerex.com.statistics.manager.StatisticsManager;

/**
 * lazyLoad and stateUpdate are left empty, so all loading happens in onCreateView and onResume.
 * The fragment is the click listener for every row.
 */
public class MySelfFragment extends LazyLoadBaseFragment implements View.OnClickListener {

    private View layoutView;
    private LinearLayout layout_top;
    /**
     * Clickable rows; each id is handled by one case in onClick.
     */
    private RelativeLayout layout_save, layout_set, layout_msgback, layout_course, top_relative, layout_class, layout_card, layout_account, layout_redpackage, layout_heavencourse;
    private RectImageView header;
    private TextView user_name, xx_code;
    /**
     * Pull-to-stretch container for the background image; while it reports a pull, row taps open
     * nothing.
     */
    private DampView dampView;
    private ImageView background;
    /**
     * Update badge, shown or hidden on each resume from Global.hasRedPoint.
     */
    private View redPoint;

    /**
     * User loaded from UserInfoManager, possibly null. When it is null the labels keep their
     * layout text, and null is still passed on to MyInformationActivity.
     */
    private User user;

    /**
     * The same name goes to onPageStart in onResume, onPageEnd in onPause and onPagerPause when
     * the fragment is hidden.
     */
    private final String mPageName = "MySelfFragment";
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null and onResume skips the callback.
     */
    private OnActivityFragmentInteractiveListener onActivityFragmentInteractiveListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the host activity, not the fragment, with AppManager.
        AppManager.getInstance().addActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        layoutView = inflater.inflate(R.layout.myself_fragment, container, false);

        // Order matters: initView writes to the views that findView assigns.
        findView(layoutView);
        initView();

        return layoutView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void stateUpdate() {

    }

    /**
     * Created and registered only once, in initView. The null check there keeps a rebuilt view
     * from registering a second receiver while this one is held.
     */
    MyBroadcast receiver;

    public void initView() {
        // Overwrites the empty default so getSingleUser is queried with the current uid.
        userid = UserPreference.getInstance(getActivity()).getUid();
        user = UserInfoManager.getInstance(getActivity()).getSingleUser(userid, userid, "1");
        if (user != null && !"".equals(user)) {
            user_name.setText(user.fullName);
            xx_code.setText("e学ID号:" + user.xxCode);
        }

        // Hands the background image to the DampView so the pull gesture acts on it.
        dampView.setImageView(background);

        // The avatar is stored as a path relative to Global.baseURL, and header and background
        // show the same image. An empty path falls back to default_head in both views; any other
        // path is loaded as baseURL plus the path.
        String imgUrl = UserPreference.getInstance(getActivity()).getAvatar();
        showLog("Avatar == " + Global.baseURL + imgUrl);
        if (CommonTools.isEmpty(imgUrl)) {
            header.setImageResource(R.mipmap.default_head);
            background.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + imgUrl, header, null, true);
            LoadingImgUtil.loadimg(Global.baseURL + imgUrl, background, null, true);
        }
        // The filter is built on every call but used only when the receiver is first registered.
        IntentFilter filter = new IntentFilter();
        if (receiver == null) {
            receiver = new MyBroadcast();
            filter.addAction("com.csbjstx.service.updateheader");
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * 页面控件关联
     *
     * @param view
     */
    public void findView(View view) {
        top_relative = (RelativeLayout) view.findViewById(R.id.top_relative);
        header = (RectImageView) view.findViewById(R.id.header);
        background = (ImageView) view.findViewById(R.id.background);
        user_name = (TextView) view.findViewById(R.id.user_name);
        xx_code = (TextView) view.findViewById(R.id.xx_code);
        layout_class = (RelativeLayout) view.findViewById(R.id.layout_class);
        layout_account = (RelativeLayout) view.findViewById(R.id.layout_account);
        layout_top = (LinearLayout) view.findViewById(R.id.layout_top);
        layout_save = (RelativeLayout) view.findViewById(R.id.layout_save);
        layout_set = (RelativeLayout) view.findViewById(R.id.layout_set);
        layout_msgback = (RelativeLayout) view.findViewById(R.id.layout_msgback);
        layout_course = (RelativeLayout) view.findViewById(R.id.layout_course);
        layout_redpackage = (RelativeLayout) view.findViewById(R.id.layout_redpackage);
        dampView = (DampView) view.findViewById(R.id.dampview);
        redPoint = view.findViewById(R.id.set_setting_version_update_weidu);
        layout_card = (RelativeLayout) view.findViewById(R.id.layout_card);
        layout_heavencourse = (RelativeLayout) view.findViewById(R.id.layout_heavencourse);

        // Every row and the top header send taps to this fragment's onClick; a row left without a
        // listener here would do nothing when tapped.
        layout_class.setOnClickListener(this);
        layout_account.setOnClickListener(this);
        layout_top.setOnClickListener(this);
        layout_save.setOnClickListener(this);
        layout_set.setOnClickListener(this);
        layout_msgback.setOnClickListener(this);
        layout_course.setOnClickListener(this);
        layout_redpackage.setOnClickListener(this);
        layout_card.setOnClickListener(this);
        layout_heavencourse.setOnClickListener(this);
    }

    /**
     * A host that does not implement the listener is allowed and simply gets no callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnActivityFragmentInteractiveListener) {
            onActivityFragmentInteractiveListener = (OnActivityFragmentInteractiveListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume started under the same name.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);

        // The user is reloaded on every resume, so name changes made in other screens show up on
        // return. As in initView, the name label keeps its current text when no user is found.
        userid = UserPreference.getInstance(getActivity()).getUid();
        user = UserInfoManager.getInstance(getActivity()).getSingleUser(userid, userid, "1");

        if (user != null) {
            user_name.setText(user.fullName);
        }

        // The badge follows the global flag on each resume, so a change made on another screen
        // shows when the user comes back.
        if (Global.hasRedPoint) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }
        // Tells the host on every resume, after the user and the badge have been refreshed.
        if (onActivityFragmentInteractiveListener != null) {
            onActivityFragmentInteractiveListener.onActivityFragmentInteractive();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity it was registered with; clearing the field lets a later
        // initView register a new receiver.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Uid of the signed-in user, read again from UserPreference in initView and in onResume.
     */
    private String userid = "";

    @Override
    public void onClick(View v) {
        // Only the feedback case uses this variable; the other cases build their own local Intent.
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_top:// 个人信息
                // Every case uses the same gate. A tap is ignored while canOpen is false.
                // Otherwise canOpen is cleared so that a second tap cannot open the screen twice.
                // If the DampView is mid-pull, canOpen is restored and nothing opens, so a tap
                // that ends a pull does not navigate. For example, a fast double tap opens one
                // MyInformationActivity, because the second tap finds canOpen false.
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent intentall = new Intent(getActivity(), MyInformationActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the user from the last initView or onResume, which may be null.
                    bundle.putSerializable("user", user);
                    intentall.putExtras(bundle);
                    startActivity(intentall);
                }
                break;
            case R.id.layout_class://我的班级
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent intent_class = new Intent(getActivity(), MineClassActivity.class);
                    startActivity(intent_class);
                }
                break;
            case R.id.layout_account://我的账户
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent intent_account = new Intent(getActivity(), MyAccountActivity.class);
                    startActivity(intent_account);
                }
                break;
            case R.id.layout_redpackage://我的红包
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent intentred = new Intent(getActivity(), RedPackageActivity.class);
                    startActivity(intentred);
                }
                break;
            case R.id.layout_save://我的收藏
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent intent_save = new Intent(getActivity(), MyCollectionActivity.class);
                    startActivity(intent_save);
                }
                break;
            case R.id.layout_heavencourse://天外天课程
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent gotoheaven = new Intent(getActivity(),
                            AllCourseActivity.class);
                    gotoheaven.putExtra("comeFrom", "myself");// 标明所目录所属模块的不用
                    startActivity(gotoheaven);
                }
                break;
            case R.id.layout_course://我的课程包
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent intentcourse = new Intent(getActivity(), MyCourseFileActivity.class);
                    startActivity(intentcourse);
                }
                break;
            case R.id.layout_card:// 学习卡
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent it = new Intent(getActivity(), MyCardActivity.class);
                    it.putExtra("from", "myself");
                    startActivity(it);
                }
                break;
            case R.id.layout_set://设置
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    Intent intent_set = new Intent(getActivity(), MyselfSetActivity.class);
                    startActivity(intent_set);
                }
                break;
            case R.id.layout_msgback:// 意见反馈
                if (canOpen) {
                    canOpen = false;
                    if (dampView.isPullState()) {
                        canOpen = true;
                        break;
                    }
                    intent = new Intent(getActivity(), UdeskWebViewActivity.class);
                    // Opens Global.FEEDBACK in the web view with the feedback string as both title
                    // and description, no picture URL and sharing turned off.
                    intent.putExtra("url", Global.FEEDBACK);
                    intent.putExtra("title",getString(R.string.myself_msg_back));
                    intent.putExtra("desc",getString(R.string.myself_msg_back));
                    intent.putExtra("picurl","");
                    intent.putExtra("isShowTrueTitle",true);
                    intent.putExtra("isShare",false);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Statistics calls run only when Global.CANSTATISTIC is set, and hideflag records the
        // hidden state. Hiding pauses the pager with mPageName and functionName, while showing
        // starts it with TAG.
        if (hidden) {
            if (Global.CANSTATISTIC) {
                hideflag = true;
                StatisticsManager.onPagerPause(Utils.getContext(),
                        mPageName, functionName);
            }
        } else {
            if (Global.CANSTATISTIC) {
                hideflag = false;
                StatisticsManager.onPagerStart(TAG);
            }
        }

    }

    /**
     * Reads the new avatar path from UserPreference rather than from the intent, so the sender
     * must save the path before broadcasting.
     */
    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check repeats it on the
            // receiving side.
            if (intent.getAction().equals("com.csbjstx.service.updateheader")) {
                String url = UserPreference.getInstance(getActivity()).getAvatar();
                LoadingImgUtil.loadimg(Global.baseURL + url, header, null, true);
                LoadingImgUtil.loadimg(Global.baseURL + url, background, null, true);
            }
        }
    }
}
