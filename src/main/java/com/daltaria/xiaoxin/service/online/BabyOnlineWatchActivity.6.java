package com.daltaria.xiaoxin.service.online;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.DeviceModel;
import com.daltaria.xiaoxin.model.VideoComment;
import com.daltaria.xiaoxin.service.adapter.CommentVideoAdapter;
import com.daltaria.xiaoxin.service.adapter.VideoGridAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.videogo.ui.util.DataManager;
import com.videogo.ui.util.VerifyCodeInput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the live video devices and comment list for a child's class, choosing the layout from the
 * number of children and devices.
 */
public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Handler.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener, DialogInterface.OnKeyListener {

    private LinearLayout llBabyinfo;
    private LinearLayout llVideoViews;
    private LinearLayout llComment;

    private View mDividerOne;
    private View mDividerTwo;

    private boolean isloading = false;


    private List<Child> childData = new ArrayList<>();
    private VideoGridAdapter mVideoAdater;

    private ImageView ivdefault;
    private ImageView mIvPlay;
    private View halfoftransparent_bg;
    private ListView mScrollview;
    private RelativeLayout mRlcommentData;
    private RelativeLayout mInputBottom;
    private TextView mNoComment;
    private EditText mEtsend;

    private CommentVideoAdapter mCommentAdapter;
    private List<VideoComment> commentList = new ArrayList<VideoComment>();

    private ArrayMap<String, String> header = new ArrayMap<>();

    private List<DeviceModel> deviceList = new ArrayList<>();
    private String deviceToken = "";
    String deviceSerial = "";

    /**
     * Device lists cached by the child's position in childData.
     */
    private HashMap<Integer, List<DeviceModel>> devicesmap = new HashMap<Integer, List<DeviceModel>>();

    /**
     * These flags record which loads have finished; the loading dialog in
     * getLiveViewIsExistByClassId closes only for certain combinations of them. dialogflag4 and
     * diaglogflag5 start true.
     */
    private boolean dialogflag1;
    private boolean dialogflag2;
    private boolean dialogflag3;
    private boolean dialogflag4 = true;
    private boolean dialogflag6;
    private boolean diaglogflag5 = true;
    boolean isLoadComment;
    private boolean schoolOpen;
    private String accessTokenDaHua;
    private String currentDeviceType = "";

    /**
     * 判断某个小孩所在班级是否安装了直播设备
     */
    private void getLiveViewIsExistByClassId(final int position, String isPublicArea, String isParent, String classId) {
        // The dialog is created only when none is showing, so this request can share a dialog
        // opened by another load.
        if (!DialogManager.getInstance().isShow()) {
            DialogManager.getInstance().createLoadingDialog(BabyOnlineWatchActivity.this, getString(R.string.onloading)).show();
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Path segments are isPublicArea, isParent and classId, in that order.
            String url = Global.UrlApi + "api/v2/live/findLiveViewIsExist/" + isPublicArea + "/" + isParent + "/" + classId;
            try {
                // The header map is a shared field reused by every request, so it is cleared and
                // refilled with uid and accesstoken each time.
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("uid", uid);
                header.put("accesstoken", token);
                NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        dialogflag2 = true;

                        // This list is cleared and refilled on every call, and the same list
                        // instance is stored in devicesmap for each position, so every cached
                        // entry holds the devices of the latest response.
                        deviceList.clear();
                        // the response carries device access tokens, so it is not logged
                        showLog("是否安装直播设备");
                        try {
                            JSONObject object = new JSONObject(result);
                            String exists = object.getString("exists");

                            if (exists.equals("1")) {//未安装直播设备
                                // The dialog is cancelled here only when dialogflag2 and
                                // dialogflag6 are set together with dialogflag1 or dialogflag4.
                                // The installed branch below does not cancel the dialog itself.
                                if (dialogflag1 && dialogflag2 && dialogflag6) {
                                    DialogManager.getInstance().cancelDialog();
                                }
                                if (dialogflag2 && dialogflag3 && dialogflag4 && dialogflag6) {
                                    DialogManager.getInstance().cancelDialog();
                                }

                                if (dialogflag2 && dialogflag4 && dialogflag6) {
                                    DialogManager.getInstance().cancelDialog();
                                }

                                // With no device installed, comments are still loaded and the
                                // empty device list is cached for this position.
                                schoolOpen = false;
                                llVideoViews.setVisibility(View.GONE);

                                llComment.setVisibility(View.VISIBLE);
                                ivdefault.setVisibility(View.VISIBLE);
                                mIvPlay.setVisibility(View.VISIBLE);
                                halfoftransparent_bg.setVisibility(View.VISIBLE);
                                mInputBottom.setVisibility(View.VISIBLE);
                                mDividerTwo.setVisibility(View.VISIBLE);
                                getViewCommentsByClassId(childData.get(position).getClassId());
                                devicesmap.put(position, deviceList);

                            } else if (exists.equals("0")) {//已安装
                                mInputBottom.setVisibility(View.VISIBLE);
                                mDividerTwo.setVisibility(View.VISIBLE);
                                schoolOpen = true;
                                JSONArray devices = object.getJSONArray("device");
                                // With an empty device array, the tokens, deviceSerial and
                                // currentDeviceType keep their previous values, and devicesmap is
                                // not updated for this position.
                                if (devices.length() > 0) {
                                    deviceToken = object.getString("accessToken");
                                    accessTokenDaHua = object.getString("accessTokenDaHua");
                                    for (int i = 0; i < devices.length(); i++) {
                                        JSONObject jsonObject = devices.getJSONObject(i);
                                        DeviceModel model = new DeviceModel();
                                        // A record with an NVR number uses that number and its
                                        // channel. Otherwise the camera's s_video_number serves as
                                        // the serial and the channel comes from the manufacturer:
                                        // "1" gives channel "1" and "2" gives "0". Any other value
                                        // leaves the channel unset.
                                        if (!TextUtils.isEmpty(jsonObject.getString("s_nvr_number"))) {
                                            model.setS_nvr_number(jsonObject.getString("s_nvr_number"));
                                            model.setS_channel_number(jsonObject.getString("s_channel_number"));
                                        } else {
                                            model.setS_nvr_number(jsonObject.getString("s_video_number"));
                                            if (jsonObject.getString("s_manu_factory").equals("1")) {
                                                model.setS_channel_number("1");
                                            } else if (jsonObject.getString("s_manu_factory").equals("2")) {
                                                model.setS_channel_number("0");
                                            }
                                            model.setS_video_code(jsonObject.getString("s_video_code"));
                                            DataManager.getInstance().getDeviceSerialVerifyCode(model.getS_nvr_number());
                                        }

                                        model.setS_nvr_code(jsonObject.getString("s_nvr_code"));
                                        // Every parsed device starts with state "1".
                                        model.setS_state("1");
                                        model.setS_angle_view(jsonObject.getString("s_angle_view"));
                                        model.setS_manu_factory(jsonObject.getString("s_manu_factory"));
                                        // The first device starts as the selected one. Its serial
                                        // and manufacturer become the current ones that
                                        // getDeviceState uses to pick a request.
                                        if (i == 0) {
                                            deviceSerial = model.getS_nvr_number();
                                            currentDeviceType = model.getS_manu_factory();
                                            model.setIschecked("1");
                                        } else {
                                            model.setIschecked("0");
                                        }
                                        deviceList.add(model);

                                    }
                                    devicesmap.put(position, deviceList);
                                    // Layout depends on the counts. One device and one child hides
                                    // the child row and the device grid. Several devices and one
                                    // child hide the child row but show the grid. One device and
                                    // exactly two children show the grid. Each of these returns
                                    // early; any other count falls through to the shared calls
                                    // below.
                                    if (devices.length() == 1 && childData.size() == 1) {
                                        llBabyinfo.setVisibility(View.GONE);
                                        mDividerOne.setVisibility(View.GONE);
                                        llVideoViews.setVisibility(View.GONE);

                                        llComment.setVisibility(View.VISIBLE);
                                        checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                        getViewCommentsByClassId(childData.get(position).getClassId());
                                        return;
                                    } else if (devices.length() > 1 && childData.size() == 1) {
                                        llBabyinfo.setVisibility(View.GONE);
                                        mDividerOne.setVisibility(View.GONE);
                                        llVideoViews.setVisibility(View.VISIBLE);
                                        mVideoAdater.notifyDataSetChanged();
                                        llComment.setVisibility(View.VISIBLE);
                                        checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                        getViewCommentsByClassId(childData.get(position).getClassId());
                                        return;

                                    } else if (devices.length() == 1 && childData.size() == 2) {
                                        mVideoAdater.notifyDataSetChanged();
                                        llVideoViews.setVisibility(View.VISIBLE);
                                        llComment.setVisibility(View.VISIBLE);
                                        checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                        getViewCommentsByClassId(childData.get(position).getClassId());
                                        return;
                                    } else {
                                        mVideoAdater.notifyDataSetChanged();
                                    }


                                }
                                // Reached with an empty device array or the remaining count
                                // combinations; it repeats the calls made by the early-return
                                // branches.
                                llVideoViews.setVisibility(View.VISIBLE);
                                llComment.setVisibility(View.VISIBLE);
                                checkOnlineState(childData.get(position).getClassId(), childData.get(position).getClassType(), childData.get(position).getUserType());
                                getViewCommentsByClassId(childData.get(position).getClassId());
                            }

                        } catch (JSONException e) {
                            // A missing key or malformed body ends parsing here; the views keep
                            // whatever state was set before the failure.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any request failure closes the loading dialog regardless of the
                        // dialogflag values.
                        CommonTools.showToast(BabyOnlineWatchActivity.this.getApplicationContext(), R.string.fail_to_request);
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No request is made without a network, so the dialog opened above is closed here.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this.getApplicationContext(), R.string.useless_network);
        }
    }


    /**
     * 获取评论列表
     */
    private void getViewCommentsByClassId(String classid) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Set before the request and cleared in onSuccess, onError and onFinished; postComment
            // checks it.
            isLoadComment = true;
            String url = Global.UrlApi + "api/v2/live/getViewCommentsByClassId/" + classid;
            try {
                if (!header.isEmpty()) {
                    header.clear();
                }
                // A fresh adapter over the emptied list removes the old comments from the screen
                // while the new ones load.
                if (!commentList.isEmpty()) {
                    commentList.clear();
                    mCommentAdapter = new CommentVideoAdapter(this, commentList);
                    mScrollview.setAdapter(mCommentAdapter);
                }

                header.put("uid", uid);
                header.put("accesstoken", token);
                NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        isLoadComment = false;

                        // Cleared again so the list holds only this response.
                        if (commentList.size() != 0) {
                            commentList.clear();
                        }
                        showLog("评论result==" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray comments = object.getJSONArray("comments");
                            // With no comments, only the empty-state text and background change;
                            // the list view keeps its current visibility.
                            if (comments.length() > 0) {
                                mScrollview.setVisibility(View.VISIBLE);
                                mNoComment.setVisibility(View.GONE);
                                mRlcommentData.setBackgroundColor(getResources().getColor(R.color.white));
                                for (int i = 0; i < comments.length(); i++) {
                                    JSONObject commentitem = comments.getJSONObject(i);
                                    VideoComment videoComment = new VideoComment();
                                    videoComment.setCommentInfo(commentitem.getString("commentInfo"));
                                    videoComment.setCommentUserFullName(commentitem.getString("commentUserFullName"));
                                    videoComment.setCommentUserImage(commentitem.getString("commentUserImage"));
                                    videoComment.setCreateTime(commentitem.getString("createTime"));
                                    commentList.add(videoComment);
                                }
                                // A new adapter is attached on each load; postComment later
                                // notifies whichever adapter is current.
                                mCommentAdapter = new CommentVideoAdapter(BabyOnlineWatchActivity.this, commentList);
                                mScrollview.setAdapter(mCommentAdapter);

                            } else {
                                mNoComment.setVisibility(View.VISIBLE);
                                mRlcommentData.setBackgroundColor(getResources().getColor(R.color.light_white5));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        isLoadComment = false;

                        CommonTools.showToast(BabyOnlineWatchActivity.this.getApplicationContext(), R.string.fail_to_request);
                        CommonTools.outputError(ex);
                        dialogflag4 = true;
                    }

                    @Override
                    public void onFinished() {
                        // Marks the comment load as finished for the dialog checks in
                        // getLiveViewIsExistByClassId.
                        dialogflag4 = true;
                        isLoadComment = false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this.getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * 发送评论
     */
    private void postComment(String classid, String commentinfo) {
        // Posting is refused while comments load, because the load's success handler clears
        // commentList and would drop a comment inserted meanwhile.
        if (isLoadComment) {
            showToast("正在加载评论请稍后评论");
        } else {
            // Unlike the loads, this always creates a new loading dialog.
            DialogManager.getInstance().createLoadingDialog(BabyOnlineWatchActivity.this, getString(R.string.onloading)).show();

            if (NetworkUtils.isNetworkAvailable(this)) {
                String url = Global.UrlApi + "api/v2/live/" + classid + "/events/comments";
                try {
                    if (!header.isEmpty()) {
                        header.clear();
                    }

                    header.put("uid", uid);
                    header.put("accesstoken", token);
                    JSONObject object = new JSONObject();
                    object.put("commentInfo", commentinfo);
                    NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            diaglogflag5 = true;
                            DialogManager.getInstance().cancelDialog();
                            showLog("提交评论result==" + result);
                            try {
                                JSONObject object = new JSONObject(result);
                                String success = object.getString("success");
                                // "0" marks the comment as accepted; any other value only shows a
                                // failure toast.
                                if (success.equals("0")) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                    CommonTools.showToast(BabyOnlineWatchActivity.this, "提交评论成功");

                                    VideoComment videoComment = new VideoComment();
                                    // The text is read from the input field when the response
                                    // arrives, and the field is cleared afterwards.
                                    videoComment.setCommentInfo(mEtsend.getText().toString());
                                    videoComment.setCommentUserFullName(UserPreference.getInstance(BabyOnlineWatchActivity.this).getUserName());
                                    videoComment.setCommentUserImage(UserPreference.getInstance(BabyOnlineWatchActivity.this).getAvatar());
                                    videoComment.setCreateTime(CommonTools.getCurrentTime());
                                    // The accepted comment is inserted locally at the top with the
                                    // device's current time instead of reloading the list.
                                    commentList.add(0, videoComment);
                                    mNoComment.setVisibility(View.GONE);
                                    mCommentAdapter.notifyDataSetChanged();
                                    mEtsend.setText("");
                                    mScrollview.setSelection(1);
                                } else {
                                    CommonTools.showToast(BabyOnlineWatchActivity.this, "提交评论失败");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.showToast(BabyOnlineWatchActivity.this.getApplicationContext(), R.string.fail_to_request);
                            CommonTools.outputError(ex);
                            DialogManager.getInstance().cancelDialog();
                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(this.getApplicationContext(), R.string.useless_network);
            }

        }

    }


    /**
     * 获取设备状态
     */
    private void getDeviceState(String accessToken, final String deviceSerial, final int position) {
        // The listeners are attached only when this call creates the dialog, and they reset
        // isloading however the dialog closes.
        if (!DialogManager.getInstance().isShow()) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            DialogManager.getInstance().setDialogCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isloading = false;
                }
            });
            DialogManager.getInstance().setDialogDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isloading = false;
                }
            });
        }
        // An empty type, as before any device is loaded, is handled like type "1". Any type other
        // than "", "1" or "2" starts no request.
        if (currentDeviceType.equals("1") || currentDeviceType.equals("")) {
            getYingShiState(accessToken, deviceSerial, position);

        } else if (currentDeviceType.equals("2")) {//大华设备
            getCurrentDate();
        }
    }
}
