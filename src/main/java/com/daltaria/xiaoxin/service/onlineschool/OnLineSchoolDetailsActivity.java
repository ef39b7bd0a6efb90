/*
 * Shows a detail page for one online school and lets the user follow or unfollow it, toggle
 * whether its new messages are received, clear its stored articles, share it, or open its QR code,
 * news and history pages. The school arrives as an Intent extra and is then fetched from the
 * server by p_id, or shown as passed when the caller sets isLoadFromNetwork to false. initView
 * reads the onlineSchool field to fill the screen. followSchool, receiveMsg and getOnlineSchool
 * each send a request, then update that same object, the local OnlineSchoolManager and
 * OnlineSchoolArticleManager stores and the widgets. Every exit path returns result code 30 with
 * the current school and its list position so the caller can refresh its row.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.manager.OnlineSchoolArticleManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TimePreference;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.SwitchImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineSchoolDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RectImageView header;
    private ImageView renzheng_img;
    private TextView address_id;
    private TextView account_id;
    private TextView trait_id;
    private TextView school_id;
    private TextView school_name;
    private TextView introduction_id;
    private RelativeLayout qrcode_re;
    private RelativeLayout switch_re;
    private RelativeLayout history_dynamic;
    private Button set_setting_exit_btn;
    private SwitchImageView sw_unreceiving;
    /**
     * Model shared by every handler. On this screen isFollow "-1" is the followed state and "1"
     * the unfollowed one, as followSchool's success branches set them. receiveMsg -1 means new
     * messages are received.
     */
    private OnlineSchool onlineSchool;
    /**
     * First image of the school's s_img list, filled in initView. The QR code page reuses it.
     */
    private String imgUrl;
    /**
     * Page name reported to MobclickAgent in onResume and onPause, so the two calls are paired
     * under one label.
     */
    private String mPageName = "OnLineSchoolDetailsActivity";
    /**
     * Created the first time the more menu opens and reused after that.
     */
    private PopupWindow popupWindow;
    private View line;
    private TopBarBuilder topBarBuilder;
    /**
     * Index of this school in the caller's list. It defaults to -1 when the caller passes none,
     * and it is echoed back in every result Intent.
     */
    private int position = 0;
    /**
     * Set once the user confirms clearing the history. doSomethingBeforeFinish reports it to the
     * caller.
     */
    private boolean isdelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager so the activity can be tracked and closed from elsewhere.
        AppManager.getInstance().addActivity(OnLineSchoolDetailsActivity.this);
        setContentView(R.layout.activity_onlineschool_details);
        // Views must be bound before initData, because initData may call initView straight away.
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSomethingBeforeFinish();
                    }
                });
        header = (RectImageView) findViewById(R.id.header);
        renzheng_img = (ImageView) findViewById(R.id.renzheng_img);
        school_name = (TextView) findViewById(R.id.school_name);
        introduction_id = (TextView) findViewById(R.id.introduction_id);
        address_id = (TextView) findViewById(R.id.address_id);
        account_id = (TextView) findViewById(R.id.account_id);
        trait_id = (TextView) findViewById(R.id.trait_id);
        school_id = (TextView) findViewById(R.id.school_id);
        qrcode_re = (RelativeLayout) findViewById(R.id.qrcode_re);
        qrcode_re.setOnClickListener(this);
        history_dynamic = (RelativeLayout) findViewById(R.id.history_dynamic);
        history_dynamic.setOnClickListener(this);
        switch_re = (RelativeLayout) findViewById(R.id.switch_re);
        sw_unreceiving = (SwitchImageView) findViewById(R.id.sw_unreceiving);
        set_setting_exit_btn = (Button) findViewById(R.id.set_setting_exit_btn);
        set_setting_exit_btn.setOnClickListener(this);
        line = findViewById(R.id.line);
    }

    private void initData() {
        Intent intent = getIntent();
        onlineSchool = (OnlineSchool) intent.getSerializableExtra("school");
        // -1 is the default when the caller passes no position.
        position = intent.getIntExtra("position", -1);
        String p_id = intent.getStringExtra("p_id");
        // An explicit p_id wins. Without one, the passed school's own p_id is used. If neither is
        // present, getOnlineSchool still runs with the empty p_id.
        if (CommonTools.isEmpty(p_id) && onlineSchool != null) {
            // The flag defaults to true, so the school is refreshed from the server unless the
            // caller opts out.
            if (intent.getBooleanExtra("isLoadFromNetwork", true)) {
                getOnlineSchool(onlineSchool.p_id);
            } else {
                initView();
            }
        } else {
            getOnlineSchool(p_id);
        }
    }

    @Override
    protected void initView() {
        // Followed schools get the more menu, the "进入学堂" (enter school) label and the message
        // switch. Unfollowed schools hide the switch row and its divider, and the button keeps its
        // layout text.
        if (onlineSchool.isFollow.equals("-1")) {
            topBarBuilder.setRightImageBackgroundRes(R.drawable.selector_more)
                    .setRightImageClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopupWindow();
                        }
                    });
            set_setting_exit_btn.setText("进入学堂");
            // Any receiveMsg other than -1 means messages are off, so the switch is shown
            // unselected.
            if (onlineSchool.receiveMsg != -1) {
                sw_unreceiving.setSelected(false);
            }
            line.setVisibility(View.VISIBLE);
            switch_re.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
            switch_re.setVisibility(View.GONE);
        }
        if (onlineSchool.s_name != null) {
            // Titles longer than 8 characters are cut. A 10-character name shows its first 8
            // characters plus "...", so it takes 11 slots.
            if (onlineSchool.s_name.length() > 8) {
                topBarBuilder.setTitle(onlineSchool.s_name.substring(0, 8) + "...");
            } else {
                topBarBuilder.setTitle(onlineSchool.s_name);
            }
        }
        // s_img can list several images separated by ";" and only the first is used. For
        // "a.jpg;b.jpg" the index is 5, so imgUrl is "a.jpg". A string that starts with ";" (index
        // 0) or has no ";" (index -1) is used whole.
        if (onlineSchool.s_img.indexOf(";") > 0) {
            imgUrl = onlineSchool.s_img.substring(0, onlineSchool.s_img.indexOf(";"));
        } else {
            imgUrl = onlineSchool.s_img;
        }
        // An empty URL falls back to the bundled placeholder. Otherwise the image loads scaled to
        // 50×50.
        if (CommonTools.isEmpty(imgUrl)) {
            header.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayImageWithImageSize(imgUrl, header, new ImageSize(50, 50), null, false);
        }
        school_name.setText(onlineSchool.s_name);
        introduction_id.setText(onlineSchool.s_desc);
        // Whitespace-only addresses count as missing and show the "no location" text. s_addr must
        // not be null, because trim is called on it.
        address_id.setText(CommonTools.isEmpty(onlineSchool.s_addr.trim()) ? "暂无位置信息" : onlineSchool.s_addr);
        // s_type "0" or empty shows personal ("个人"). Any other value shows enterprise ("企业").
        if (TextUtils.isEmpty(onlineSchool.s_type)) account_id.setText("个人");
        else {
            if (onlineSchool.s_type.equals("0")) {
                account_id.setText("个人");
            } else {
                account_id.setText("企业");
            }
        }
        // The verification badge shows only for s_auth_status "0". It is made INVISIBLE rather
        // than GONE, so the layout keeps its space.
        if (onlineSchool.s_auth_status.equals("0")) {
            renzheng_img.setVisibility(View.VISIBLE);
        } else {
            renzheng_img.setVisibility(View.INVISIBLE);
        }
        trait_id.setText(CommonTools.isEmpty(onlineSchool.tedian.trim()) ? "暂无特点信息" : onlineSchool.tedian);
        school_id.setText(onlineSchool.s_account);
        // Each toggle sends the current receiveMsg as the flag, so the server request flips the
        // state. Clicks are blocked until receiveMsg's onFinished turns them back on, which stops
        // overlapping requests.
        sw_unreceiving.setOnChangeListener(new SwitchImageView.OnChangeListener() {
            @Override
            public void onChange(boolean state) {
                sw_unreceiving.setClickable(false);
                receiveMsg(onlineSchool.receiveMsg);
            }
        });
    }

    private void showPopupWindow() {
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_onlineschool_detail_popup, null);
            view.findViewById(R.id.recommend).setOnClickListener(this);
            view.findViewById(R.id.cancelfollow).setOnClickListener(this);
            view.findViewById(R.id.clear).setOnClickListener(this);
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable together with focusable and outsideTouchable lets taps outside
            // the popup, or the back key, close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // The popup is anchored under the top bar and shifted horizontally by the absolute
        // difference between the bar's width and the popup's width.
        popupWindow.showAsDropDown(topBarBuilder.build(), Math.abs(topBarBuilder.build().getWidth() - popupWindow.getWidth()) / 1, 0);
        popupWindow.update();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.set_setting_exit_btn:
                // canOpen is a one-shot guard against double taps. It is set false before anything
                // opens. In this file only followSchool's onError sets it back to true.
                if (canOpen) {
                    canOpen = false;
                    // An unfollowed school ("1") is followed here. A followed one opens its news
                    // page with request code 20, and onActivityResult handles the answer.
                    if (onlineSchool.isFollow.equals("1")) {
                        followSchool(1);
                        functionNames.add("关注");
                    } else {
                        intent = new Intent(this, OnlineSchoolNewsActivity.class);
                        bundle = new Bundle();
                        bundle.putSerializable("school", onlineSchool);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 20);
                    }
                }
                break;
            case R.id.qrcode_re:
                if (canOpen) {
                    canOpen = false;
                    Bundle data = new Bundle();
                    if (onlineSchool != null) {
                        data.putString("pid", onlineSchool.p_id);
                        data.putString("p_name", onlineSchool.s_name);
                    }
                    // An empty or null imgUrl is sent as an empty string, so the QR page always
                    // gets the key.
                    if (CommonTools.isEmpty(imgUrl)) {
                        data.putString("imageUrl", "");
                    } else {
                        data.putString("imageUrl", imgUrl);
                    }
                    openActivity(OnlineSchoolQRCodeActivity.class, data);
                }
                break;
            case R.id.history_dynamic:
                if (canOpen) {
                    canOpen = false;
                    bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putSerializable("onlineSchool", onlineSchool);
                    intent = new Intent(this, WebviewJavaScriptActivityS.class);
                    intent.putExtras(bundle);
                    // Request code 50 pairs with result code 60 in onActivityResult, which reloads
                    // the school.
                    startActivityForResult(intent, 50);
                }
                break;
            case R.id.recommend:
                intent = new Intent(this, ShareContactActivity.class);
                bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putSerializable("onlineSchool", onlineSchool);
                intent.putExtras(bundle);
                startActivity(intent);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // Clearing asks for confirmation first. The first listener only closes the dialog.
            case R.id.clear:
                popupWindow.dismiss();
                CustomAlertDialog.getInstance().createAlertDialog(this, "将删除该学堂的所有历史内容", "取消", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The newest article's time is stored as the school's s_create_time before
                        // the articles are deleted. If no time is found, the stored value is left
                        // alone.
                        String time = OnlineSchoolArticleManager.getInstance(getApplicationContext()).getNewestArticleTime(uid, onlineSchool.p_id);
                        if (!CommonTools.isEmpty(time)) {
                            OnlineSchoolManager.getInstance(getApplicationContext()).updateOneOnlineSchoolInfo("s_create_time", time, onlineSchool.p_id, uid);
                        }
                        OnlineSchoolArticleManager.getInstance(getApplicationContext()).deleteSchoolArticle(uid, onlineSchool.p_id);
                        // Only the local article store changes. The flag tells the caller on exit
                        // that content was removed.
                        isdelete = true;
                        CommonTools.showToast(getApplicationContext(), "删除成功");
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }).show();
                break;
            case R.id.cancelfollow:
                // Unfollow is sent at once, with no confirmation. On success followSchool finishes
                // the activity.
                followSchool(-1);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                functionNames.add("推荐给好友");
                break;
        }
    }

    /**
     * type 1 follows and -1 unfollows. The value becomes the last path segment of the subscribe
     * URL. The request carries the Uid and AccessToken map and a JSON body holding the school's
     * platId. Without a network only a toast is shown, and the loading dialog never opens.
     */
    private void followSchool(final int type) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            try {
                String url = Global.BoBoApi + "v1/subscribe/" + type;
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("platId", onlineSchool.p_id);
                NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String string) {
                        try {
                            DialogManager.getInstance().cancelDialog();
                            JSONObject jsonObject = new JSONObject(string);
                            String time = jsonObject.optString("time");
                            String notificationTime = TimePreference.getInstance(getApplicationContext()).getNotificationTime(uid);
                            // The server time replaces the stored notification time only if it is
                            // greater. The two are compared as strings, not numbers. A missing
                            // "time" gives "", which never compares greater, so nothing is stored.
                            if (time.compareTo(notificationTime) > 0) {
                                TimePreference.getInstance(getApplicationContext()).storeNotificationTime(time, uid);
                            }
                            // Unfollow succeeded. The local state is reset and the school's
                            // articles and row are removed from local storage. The activity then
                            // returns result 30 with the updated school, so the caller can drop it
                            // from its list.
                            if (type == -1) {
                                onlineSchool.isFollow = "1";
                                onlineSchool.isDoCancelFollow = true;
                                line.setVisibility(View.GONE);
                                switch_re.setVisibility(View.GONE);
                                topBarBuilder.setRightImageBackgroundRes(0);
                                topBarBuilder.setRightImageClickListener(null);
                                set_setting_exit_btn.setText("关注");
                                set_setting_exit_btn.setBackgroundResource(R.drawable.selector_recharge);
                                set_setting_exit_btn.setTextColor(getResources().getColor(R.color.white));
                                OnlineSchoolArticleManager.getInstance(getApplicationContext()).deleteSchoolArticle(uid, onlineSchool.p_id);
                                OnlineSchoolManager.getInstance(getApplicationContext()).deleteOneOnlineSchool(onlineSchool.p_id, uid);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("school", onlineSchool);
                                bundle.putInt("position", position);
                                intent.putExtras(bundle);
                                setResult(30, intent);
                                finish();
                            } else {
                                // The follow time comes from the response's "msg" field. If that
                                // is absent, the current time in milliseconds is used as a string.
                                if (!jsonObject.toString().equals("null")) {
                                    onlineSchool.s_create_time = jsonObject.optString("msg", System.currentTimeMillis() + "");
                                } else {
                                    onlineSchool.s_create_time = System.currentTimeMillis() + "";
                                }
                                onlineSchool.isFollow = "-1";
                                // A new follow starts with messages on (-1), so the switch logic
                                // in initView and receiveMsg agrees with the stored row.
                                onlineSchool.receiveMsg = -1;
                                topBarBuilder.setRightImageBackgroundRes(R.drawable.selector_more)
                                        .setRightImageClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showPopupWindow();
                                            }
                                        });
                                set_setting_exit_btn.setText("进入学堂");
                                set_setting_exit_btn.setTextColor(getResources().getColor(R.color.black_light));
                                set_setting_exit_btn.setBackgroundResource(R.drawable.white_rectangle_bg);
                                line.setVisibility(View.VISIBLE);
                                switch_re.setVisibility(View.VISIBLE);
                                // The school is inserted into local storage only after the server
                                // confirms the follow. The news page then opens with follow set to
                                // true under request code 20.
                                OnlineSchoolManager.getInstance(getApplicationContext()).insertOneOnlineSchool(onlineSchool, uid);
                                Intent intent = new Intent(OnLineSchoolDetailsActivity.this, OnlineSchoolNewsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("school", onlineSchool);
                                bundle.putInt("position", position);
                                bundle.putBoolean("follow", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 20);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Only a failed request re-arms canOpen. After a success the screen either
                        // finishes or moves on to the news page.
                        canOpen = true;
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.outputError(throwable);
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }


    /**
     * flag is the current receiveMsg. -1 asks the server to stop messages, and any other value
     * asks it to resume them. The result is written back to local storage under the receiveMsg
     * column.
     */
    private void receiveMsg(final int flag) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            String url = Global.BoBoApi + "v1/receiveMsg/" + onlineSchool.p_id + "/" + flag;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, map, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String string) {
                    try {
                        DialogManager.getInstance().cancelDialog();
                        JSONObject jsonObject = new JSONObject(string);
                        String time = jsonObject.optString("time");
                        String notificationTime = TimePreference.getInstance(getApplicationContext()).getNotificationTime(uid);
                        if (time.compareTo(notificationTime) > 0) {
                            TimePreference.getInstance(getApplicationContext()).storeNotificationTime(time, uid);
                        }
                        // Stopping sets receiveMsg to 1. Resuming sets it to -1 and also stores a
                        // fresh s_create_time, taken from "msg" or, failing that, the current time
                        // in milliseconds.
                        if (flag == -1) {
                            onlineSchool.receiveMsg = 1;
                            CommonTools.showToast(getApplicationContext(), "不再接收此学堂的新消息");
                        } else {
                            String time1 = "";
                            if (!jsonObject.toString().equals("null")) {
                                time1 = jsonObject.optString("msg", System.currentTimeMillis() + "");
                            } else {
                                time1 = System.currentTimeMillis() + "";
                            }
                            onlineSchool.receiveMsg = -1;
                            OnlineSchoolManager.getInstance(getApplicationContext()).updateOneOnlineSchoolInfo("s_create_time", time1, onlineSchool.p_id, uid);
                            CommonTools.showToast(getApplicationContext(), "接收此学堂的新消息");
                        }
                        // This runs for both branches, so the stored receiveMsg always matches the
                        // in-memory value after a successful response.
                        OnlineSchoolManager.getInstance(getApplicationContext()).updateOneOnlineSchoolInfo("receiveMsg", onlineSchool.receiveMsg, onlineSchool.p_id, uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    // On failure the switch's selection is set back from its isState value, and
                    // the dialog closes.
                    sw_unreceiving.setSelected(sw_unreceiving.isState());
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    // This runs after success or error and undoes the setClickable(false) done in
                    // the change listener.
                    sw_unreceiving.setClickable(true);
                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Fetches the full school by id. Cancelling the loading dialog, or any request error, closes
     * the whole activity, because there is nothing to show without the school.
     */
    private void getOnlineSchool(String pid) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            DialogManager.getInstance().setDialogCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.cancel();
                    } catch (Exception ignored) {
                    }
                    finish();
                }
            });
            String url = Global.BoBoApi + "v1/getAccountById/" + pid;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("AccessToken", token);
            map.put("Uid", uid);
            NetConnectTools.getInstance().getData(url, map, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String string) {
                    try {
                        DialogManager.getInstance().cancelDialog();
                        // The parsed server copy replaces onlineSchool completely. Its follow
                        // state, message flag, image and static path are copied into the local row
                        // before the screen is built.
                        onlineSchool = JsonUtil.getOneSchool(string);
                        OnlineSchoolManager.getInstance(getApplicationContext()).updateOneOnlineSchoolInfo("isFollow", onlineSchool.isFollow, onlineSchool.p_id, uid);
                        OnlineSchoolManager.getInstance(getApplicationContext()).updateOneOnlineSchoolInfo("receiveMsg", onlineSchool.receiveMsg, onlineSchool.p_id, uid);
                        OnlineSchoolManager.getInstance(getApplicationContext()).updateOneOnlineSchoolInfo("s_img", onlineSchool.s_img, onlineSchool.p_id, uid);
                        OnlineSchoolManager.getInstance(getApplicationContext()).updateOneOnlineSchoolInfo("staticPath", onlineSchool.staticPath, onlineSchool.p_id, uid);
                        initView();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    finish();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Without a network the screen stays open but is never filled.
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 30 from the news page, which was opened with code 20. If it carries follow=true,
        // the result is passed straight to this activity's caller and the screen closes.
        if (requestCode == 20 && resultCode == 30) {
            OnlineSchool school = (OnlineSchool) data.getSerializableExtra("school");
            if (data.getBooleanExtra("follow", false)) {
                setResult(30, data);
                finish();
            } else {
                if (school != null) {
                    // The UI is only touched when the news page changed the follow state. A change
                    // to "1" (unfollowed) also sends the result up and finishes. A change back to
                    // followed restores the more menu.
                    if (!school.isFollow.equals(onlineSchool.isFollow)) {
                        if (school.isFollow.equals("1")) {
                            set_setting_exit_btn.setText("关注");
                            topBarBuilder.setRightImageBackgroundRes(0).setRightImageClickListener(null);
                            setResult(30, data);
                            finish();
                        } else {
                            set_setting_exit_btn.setText("进入学堂");
                            topBarBuilder.setRightImageBackgroundRes(R.drawable.selector_more)
                                    .setRightImageClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showPopupWindow();
                                        }
                                    });
                        }
                    }
                    // The returned copy replaces the local one even when the state did not change,
                    // so later actions use the newest data.
                    onlineSchool = school;
                }
            }
        } else if (requestCode == 50 && resultCode == 60) {
            // After the history page returns 60, an unfollowed school is reloaded from the server.
            if (onlineSchool.isFollow.equals("1")) {
                getOnlineSchool(onlineSchool.p_id);
            }
        }
    }

    /**
     * Shared by the top-bar back arrow and the system back key, so both return the same result:
     * code 30 with the school, its position and isdelete.
     */
    private void doSomethingBeforeFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("school", onlineSchool);
        bundle.putInt("position", position);
        bundle.putBoolean("isdelete", isdelete);
        intent.putExtras(bundle);
        setResult(30, intent);
        // Closes any open ChatActivity before this screen finishes.
        AppManager.getInstance().killActivity(ChatActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        doSomethingBeforeFinish();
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
