/*
 * Binds the signed-in user to JPush through one process-wide instance, and collects offline
 * messages from the server into a shared map. setAliasAndTags sets the user's number as the alias
 * (sequence 123). It also splits hashed class, school and region tags into stacked groups and
 * sends the top group (sequence 234). The app hands JPush results to onAliasOperatorResult and
 * onTagOperatorResult, which retry timeouts after five seconds on the main thread or move on to
 * the next stacked group through handleMultiTags and addTags (678), then call the stored
 * listeners. Clearing runs deleteAlias (345) and then cleanTags (456), and uploadRegistrationId
 * reports the registration ID to the server after tagging. getOfflineMessage posts the user's
 * school, class and platform IDs, then folds the reply into messageArrayMap by category and
 * broadcasts that it is ready.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.OfflineMessage;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class PushTools {
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so no thread sees
     * a partly built instance.
     */
    private static volatile PushTools instance;
    /**
     * Static and public, so it outlives the instance. Keys are category labels, and each key holds
     * the first message of that category. dealWithOfflineMessages only adds entries or merges
     * later IDs into them; it never removes any.
     */
    public static ArrayMap<String, OfflineMessage> messageArrayMap = new ArrayMap<>();
    private boolean hasSetQianMing = false;
    private Context mContext;
    /**
     * Only one operation holds this at a time: a later setAliasAndTags or clearAliasAndTags
     * replaces a listener that has not fired yet.
     */
    private OnTagsAliasSetupStatusListener successListener = null;//设置成功回调的监听，void onSuccess()和void onFailure()。可以在外边实现这两个方法执行后续动作
    /**
     * Gets setSuccess when the last stacked tag group is applied and setFailure when the
     * registration upload fails for the third time. It is nulled only after setSuccess.
     */
    private GetStateStatusListener getStateStatusListener = null;
    /**
     * Reused on every upload attempt; Uid and AccessToken are read again from UserPreference each
     * time, so a refreshed token is picked up on retry.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Reset to 0 by initPush, stopPush, a successful upload and the third failure, so each new
     * upload sequence starts counting from zero.
     */
    private int uploadRegistrationIDRetryCount = 0;//upload_regisID接口的的重试次数
    private Stack<Set<String>> tagsStack = new Stack<>();//用stack存储多次设置所需要的标签，从stack顶部向下执行

    private boolean isSetTags = false;//标记是否已经已经开始或成功设置了标签，若为false且当前的registrationID不为空时，设置一次标签；
// 若为true则不进行设置标签，所以用此值来限制多次设置标签。但当执行过退出登录清除标签，则将此值在设置为false;
    private Gson gson = new Gson();
    /**
     * Counts how many times a timed-out alias call was reissued. First 6002: 0 becomes 1 and a
     * retry is posted. After the third retry also times out, the count is 3, so the call gives up
     * and resets. That makes four attempts in all.
     */
    private int setAliasCount = 0;//设置别名超时会返回 6002 错误码，要重试几次
    private int setTagsCount = 0;//同上
    /**
     * Bound to the main looper, so every delayed JPush retry runs on the main thread whatever
     * thread delivered the result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared at the start of setAliasAndTags. The alias flag turns true on a successful
     * sequence-123 result; the tag flag turns true only when every stacked group has been applied.
     */
    boolean hasAliasCreate = false;
    boolean hasTagCreate = false;
    /**
     * Non-null only between deleteThenAddTags and the end of its sequence-678 add. While it is
     * set, a 678 success is taken as the end of a replacement.
     */
    private Set<String> addTags = null;//在删除tags时使用

    private PushTools(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold whichever
        // Activity or Service first called getInstance.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and get the
     * existing instance.
     */
    public static PushTools getInstance(Context context) {
        if (instance == null) {
            synchronized (PushTools.class) {
                if (instance == null) {
                    instance = new PushTools(context);
                }
            }
        }
        return instance;
    }

    public boolean isHasTagCreate() {
        return hasTagCreate;
    }

    public boolean isHasAliasCreate() {
        return hasAliasCreate;
    }

    public void setGetStateStatusListener(GetStateStatusListener getStateStatusListener) {
        this.getStateStatusListener = getStateStatusListener;
    }

    /**
     * Routes alias results by error code, then by sequence. 345 marks the deleteAlias from
     * clearAliasAndTags, and 123 marks the setAlias from setAliasAndTags.
     */
    public void onAliasOperatorResult(final JPushMessage jPushMessage) {
        LogUtil.d("[JIGUANG] " + jPushMessage);
        if (jPushMessage.getErrorCode() == 0) {//0:设置成功; 6002超时
            setAliasCount = 0;
            if (jPushMessage.getSequence() == 345) {
                LogUtil.d("[JIGUANG] delete success");
                // A finished alias delete goes on to clear all tags. The cleanTags result (456)
                // then reaches onTagOperatorResult, which calls the clear listener.
                JPushInterface.cleanTags(mContext, 456);
            } else {
                LogUtil.d("[JIGUANG] setAlias success");
                hasAliasCreate = true;
            }
        } else if (jPushMessage.getErrorCode() == 6002) {
            // Give-up check for timeouts: a result that arrives with the counter already at 3 ends
            // retrying and resets the counter for the next operation.
            if (setAliasCount == 3) {
                CommonTools.showToast(mContext, "设置别名失败，请检查网络");
                setAliasCount = 0;
                if (jPushMessage.getSequence() == 345) {
                    LogUtil.d("[JIGUANG] delete failure");
                    JPushInterface.cleanTags(mContext,456);//清除Alias失败，也要尝试清空Tags
                }
                return;
            }
            // The retry reissues the same operation under the same sequence number, so its result
            // comes back through this method and is counted again. setAlias reuses the alias
            // carried in the failed result.
            setAliasCount++;
            //超时后重新提交
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (jPushMessage.getSequence() == 345) {//代表该次为清空Alias
                        JPushInterface.deleteAlias(mContext, 345);
                    } else if (jPushMessage.getSequence() == 123) {
                        JPushInterface.setAlias(mContext, 123, jPushMessage.getAlias());
                    }
                }
            }, 5000);
        } else {
            // Any other error code still lets a clear go on to cleanTags, so the clear listener
            // can be reached. A failed setAlias is only logged, and no listener hears about it.
            if (jPushMessage.getSequence() == 345) {
                JPushInterface.cleanTags(mContext, 456);
            }
            setAliasCount = 0;
            LogUtil.d((jPushMessage.getSequence() == 345 ? "清除" : "设置") + "别名失败，请联系客服, 错误码：" + jPushMessage.getErrorCode());
        }
    }

    /**
     * Routes tag results by sequence. 234 is the first group from setAliasAndTags, 678 is any
     * later addTags (another stacked group or the second half of a replacement), 567 is the delete
     * in deleteThenAddTags, and 456 is the cleanTags of a clear.
     */
    public void onTagOperatorResult(final JPushMessage jPushMessage) {
        LogUtil.d("[JIGUANG] " + jPushMessage);
        if (jPushMessage != null) {
            if (jPushMessage.getErrorCode() == 0) {//0:设置成功; 6002超时
                setTagsCount = 0;
                // Nulling the listener after onSuccess makes a finished clear report only once.
                if (jPushMessage.getSequence() == 456) {//清空tag完成
                    if (successListener != null) {
                        successListener.onSuccess();
                        successListener = null;
                    }
                } else if (jPushMessage.getSequence() == 567) {//将原有的节点删除，删除成功后，如果addTags不为空，则执行添加节点。
                    if (addTags != null) {
                        JPushInterface.addTags(mContext, 678,  addTags);
                    }
                } else if (jPushMessage.getSequence() == 678) {
                    // Stacked groups and replacement adds share sequence 678, so a non-null
                    // addTags is what marks this result as the end of a replacement rather than a
                    // stack group.
                    if (addTags != null) {//删除并添加成功，此次更换标签操作完毕
                        addTags.clear();
                        addTags = null;
                    }else if (!tagsStack.empty()) {
                        handleMultiTags();
                    }
                } else if (jPushMessage.getSequence() == 234) {
                    //设置节点 tags是多条记录Stack
                    if (!tagsStack.empty()) {
                        // The first group was sent with setTags; its success lets handleMultiTags
                        // pop it and send any group below it.
                        handleMultiTags();
                    }
                }
            } else if (jPushMessage.getErrorCode() == 6002) {
                // Same limit as the alias counter: up to three reissues after the first timeout. A
                // clear (456) that gives up still reports onSuccess, so the flow waiting on the
                // clear goes on.
                if (setTagsCount == 3) {
                    if (jPushMessage.getSequence() == 456) {//清空tag的操作无论成功或失败都回调
                        if (successListener != null) {
                            successListener.onSuccess();
                        }
                    }
                    CommonTools.showToast(mContext, "设置节点失败，请检查网络");
                    setTagsCount = 0;
                    return;
                }
                setTagsCount++;
                //超时后重新提交
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries resend the tag set carried in the failed result, so the same
                        // group is applied again.
                        if (jPushMessage.getSequence() == 234) {
                            JPushInterface.setTags(mContext, 234, jPushMessage.getTags());
                        } else if (jPushMessage.getSequence() == 456) {
                            JPushInterface.cleanTags(mContext, 456);
                        }else if (jPushMessage.getSequence() == 567) {
                            JPushInterface.deleteTags(mContext, 567, jPushMessage.getTags());
                        } else if (jPushMessage.getSequence() == 678) {
                            JPushInterface.addTags(mContext, 678, jPushMessage.getTags());
                        }
                    }
                }, 5000);
            } else {
                // For errors other than a timeout, only a clear calls back; other tag failures are
                // only logged, and the stack stays as it was.
                if (jPushMessage.getSequence() == 456) {//清空tag的操作无论成功或失败都回调
                    if (successListener != null) {
                        successListener.onSuccess();
                    }
                }
                setTagsCount = 0;
                LogUtil.d(String.format(Locale.getDefault(), "设置节点失败，请联系客服, 操作码：%d，错误码：%d", jPushMessage.getSequence(), jPushMessage.getErrorCode()));
            }
        }
    }

    /**
     * Callers check that the stack is not empty first. The top set is the group whose success was
     * just reported. Example with two groups: A is pushed, then the last set B. setTags sends B.
     * On success B is popped and A is sent by addTags. On A's success A is popped, the stack is
     * empty, and the listeners fire.
     */
    private void handleMultiTags() {
        tagsStack.pop();//执行pop代表之前的节点已经设置成功
        if (tagsStack.empty()) {//设置完成
            // Marks tagging done, so uploadRegistrationIDAndSetTagsTogether will not start again
            // until something resets the flag.
            isSetTags = true;
            hasTagCreate = true;
            if (successListener != null) {
                successListener.onSuccess();
                successListener = null;
            }
            if (getStateStatusListener != null) {
                getStateStatusListener.setSuccess();
                getStateStatusListener = null;
            }
        } else {//继续设置下一组标签
            // Later groups use addTags rather than setTags, so they are added to the first group
            // instead of replacing it.
            addTags(tagsStack.peek());
        }
    }

    /**
     * Can be empty before JPush has registered the device; every caller in this class checks for
     * that before using it.
     */
    public String getRegistrationId() {
        return JPushInterface.getRegistrationID(mContext);
    }

    /**
     * 设置reigistrationId标签
     */
    public void setAliasAndTags(OnTagsAliasSetupStatusListener onTagsAliasSetupStatusListener) {
        hasAliasCreate = false;
        hasTagCreate = false;
        // If the registration ID or exueNo is empty, nothing is sent, and the listener is neither
        // stored nor called.
        String registrationID = getRegistrationId();
        String exueNo = UserPreference.getInstance(mContext).getExueNo();
        LogUtil.e("[JIGUANG] registrationID = " + registrationID);

        if (!CommonTools.isEmpty(registrationID) && !CommonTools.isEmpty(exueNo)) {
            String userId = UserPreference.getInstance(mContext).getUid();
            ArrayList<Clazz> allClazzs = ClazzListManager.getInstance(mContext).getAllClazz(userId);
            Set<String> set = new HashSet<>();
            // Drops groups left over from an earlier run that never finished, so only this user's
            // current tags are sent.
            tagsStack.clear();//每次设置时，先清空栈

            for (Clazz clazz : allClazzs) {
                // Classes for which isClassOwnerOrSchoolOwner returns true add no tags.
                if (!CommonTools.isClassOwnerOrSchoolOwner(clazz.owner)) {
                    if (!TextUtils.isEmpty(clazz.classId)) {//班级
                        // Each class ID is hashed and gets four suffixed tags. The _c_101 tag is
                        // used as the marker that all four are already in the current set.
                        String classIdMD5 = Md5.MD5(clazz.classId);
                        if (!set.contains(classIdMD5 + "_c_101")) {
                            set.add(classIdMD5 + "_c_101");
                            set.add(classIdMD5 + "_c_2");
                            set.add(classIdMD5 + "_c_10");
                            set.add(classIdMD5 + "_c_100");
                        }
                    }
                    if (!TextUtils.isEmpty(clazz.schoolId)) {//学校
                        String schoolIdMD5 = Md5.MD5(clazz.schoolId);
                        if (!set.contains(schoolIdMD5 + "_s_9")) {
                            set.add(schoolIdMD5 + "_s_9");
                        }
                    }

                    // The check runs after each class, and one class adds at most five tags, so a
                    // group holds 160 to 164 tags. For example, 159 tags plus four class tags
                    // makes 163 before the split. Duplicate checks only look inside the current
                    // set, so a repeated class after a split is tagged again in the new set.
                    if (set.size() >= 160) {//每组标签达到160个时分组
                        tagsStack.push(set);
                        set = new HashSet<>();
                    }
                }
            }
            // Region tags and the two fixed all_ tags always go into the last set. That set is
            // pushed last, so it is on top and is sent first.
            User user = UserInfoManager.getInstance(mContext).getSingleUser(userId, userId, "1");
            set.add(Md5.MD5(user.provinceId) + "_P_1");//省
            set.add(Md5.MD5(user.cityId) + "_C_1");//城市
            set.add(Md5.MD5(user.districtId) + "_A_1");//地区
            set.add("all_1");
            set.add("all_7");

            tagsStack.push(set);
            // Stored before the JPush calls so the result callbacks can find it.
            successListener = onTagsAliasSetupStatusListener;
            //JPush别名设置
            JPushInterface.setAlias(mContext, 123, exueNo);
            // setTags replaces every tag the device had. Sending the top group this way drops old
            // tags, and the remaining groups are then added one by one by handleMultiTags.
            JPushInterface.setTags(mContext, 234, tagsStack.peek());//先设置栈顶的一组标签
        }
    }

    //清空 RegistrationID标签
    public void clearAliasAndTags(OnTagsAliasSetupStatusListener onTagsAliasSetupStatusListener) {
        // Starts the chain deleteAlias (345), then cleanTags (456), then the listener's onSuccess.
        // With an empty registration ID, nothing is sent and the listener is never called.
        String registrationID = JPushInterface.getRegistrationID(mContext);
        LogUtil.e("[JIGUANG] registrationID = " + registrationID);
        if (!CommonTools.isEmpty(registrationID)) {
            successListener = onTagsAliasSetupStatusListener;
            JPushInterface.deleteAlias(mContext, 345);
        }
    }

    /**
     * 初始化推送服务
     */
    public void initPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(mContext);
        JPushInterface.resumePush(mContext);
        // Clears the one-time tagging guard and any leftover groups, so the next
        // uploadRegistrationIDAndSetTagsTogether sets alias and tags again.
        isSetTags = false;
        tagsStack.clear();
        uploadRegistrationIDRetryCount = 0;
    }

    /**
     * 停止推送服务
     */
    public void stopPush() {
        JPushInterface.clearAllNotifications(mContext);
        JPushInterface.stopPush(mContext);
        JPushInterface.onKillProcess(mContext);
        // Same state reset as initPush, so a later restart starts tagging and upload retries
        // fresh.
        tagsStack.clear();
        isSetTags = false;
        uploadRegistrationIDRetryCount = 0;
    }

    /**
     * Sends the registration ID in the URL path with an empty JSON body. If there is no network or
     * no registration ID, it shows a toast and returns without calling either listener.
     */
    public void uploadRegistrationId(final OnTagsAliasSetupStatusListener successListener) {
        String registrationId = JPushInterface.getRegistrationID(mContext);
        if (!NetworkUtils.isNetworkAvailable(mContext) || CommonTools.isEmpty(registrationId)) {
            CommonTools.showToast(mContext, R.string.useless_network);
            return;
        }

        header.put("Uid", UserPreference.getInstance(mContext).getUid());
        header.put("AccessToken", UserPreference.getInstance(mContext).getToken());

        String url = Global.UrlApi + "api/v2/users/updateRegistrationId/" + registrationId;
        LogUtil.e("[JIGUANG] uploadRegistrationId");
        NetConnectTools.getInstance().postData(url, header, null, "{}", new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("[JIGUANG] uploadRegistrationId success");
                uploadRegistrationIDRetryCount = 0;
                // Clearing the guard after a successful upload lets a later
                // uploadRegistrationIDAndSetTagsTogether run the whole alias, tags and upload
                // sequence again.
                isSetTags = false;
                if (successListener != null) {
                    successListener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("[JIGUANG] uploadRegistrationId failure");
                // Failure 1 makes the count 1 and failure 2 makes it 2, and each schedules a retry
                // after five seconds. Failure 3 makes it 3 and gives up. That is three attempts in
                // all, one fewer than the JPush retries allow.
                uploadRegistrationIDRetryCount++;
                if (uploadRegistrationIDRetryCount == 3) {
                    CommonTools.showToast(mContext, "上传RegistrationId失败，请重新登录");
                    uploadRegistrationIDRetryCount = 0;
                    isSetTags = false;
                    if (successListener != null) {
                        successListener.onFailure();
                    }

                    if (getStateStatusListener != null) {
                        getStateStatusListener.setFailure();
                    }
                } else {
                    // The retry calls the whole method again, so the network and registration ID
                    // checks run again before each new attempt.
                    UIHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadRegistrationId(successListener);
                        }
                    }, 5000);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 上传RegistrationID和标签一起
     */
    public void uploadRegistrationIDAndSetTagsTogether(final OnTagsAliasSetupStatusListener successListener) {
        // Runs only once until isSetTags is cleared by initPush, stopPush or an upload result, and
        // only after JPush has issued a registration ID.
        if (!isSetTags && !CommonTools.isEmpty(getRegistrationId())) {//未设置过标签时才设置
            isSetTags = true;//用标签值来控制只设置一次，此值有可能被设置为false
            // The upload starts only after setAliasAndTags calls its listener. onFailure takes the
            // same path as onSuccess, so a failure still leads to the upload.
            setAliasAndTags(new OnTagsAliasSetupStatusListener() {
                @Override
                public void onSuccess() {
                    uploadRegistrationId(successListener);
                }

                @Override
                public void onFailure() {
                    onSuccess();
                }
            });
        }
    }

    /**
     * 将服务端记录的RegistrationId置空
     */
    public void updateRegistrationIdToNull(final OnOperationCompleteListener completeListener) {
        // With no network, OnFinish(null) is called just as on success, so the caller goes on
        // without knowing the request was skipped.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            if (completeListener != null) {
                completeListener.OnFinish(null);
            }
            return;
        }

        String url = Global.UrlApi + "api/v2/users/updateRegistrationIdToNull";
        // A local header map, kept apart from the shared field that upload retries use.
        ArrayMap<String, String> header = new ArrayMap<>();
        UserPreference instance = UserPreference.getInstance(mContext);
        header.put("Uid", instance.getUid());
        header.put("AccessToken", instance.getToken());
        NetConnectTools.getInstance().postData(url, header, null, "{}", new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                if (completeListener != null) {
                    completeListener.OnFinish(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CommonTools.outputError(ex);
                if (completeListener != null) {
                    completeListener.OnFinish(ex);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void addTags(Set<String> strings) {
        // Uses sequence 678, so the result is handled by the 678 branch of onTagOperatorResult.
        JPushInterface.addTags(mContext, 678, strings);
    }

    /**
     * Saves the set to add before starting the delete. A 567 success then adds it under 678, and a
     * 678 success clears it.
     */
    public void deleteThenAddTags(Set<String> deleteTags, Set<String> addTags) {
        this.addTags = addTags;
        JPushInterface.deleteTags(mContext, 567, deleteTags);
    }

    /**
     * Every exit calls finishListener.doNext if it is set: at once with no network, from the error
     * callback, or on the pool thread after parsing on success.
     */
    public void getOfflineMessage(final boolean isNeedIdentityChangeNotification, final OnOfflineMessageFinishListener finishListener) {
        // With no network, finishListener is still called, as on the error path below, so the
        // caller can carry on.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            if (finishListener != null) {
                finishListener.doNext();
            }
            return;
        }

        String url = Global.UrlApi + "api/v2/getOfficeMessage";
        ArrayMap<String, String> header = new ArrayMap<>();
        // Identity comes from Global.userId here, while the registration methods read the uid from
        // UserPreference.
        header.put("uid", Global.userId);
        header.put("accesstoken", UserPreference.getInstance(mContext).getToken());
        ArrayList<Clazz> allClazzs = ClazzListManager.getInstance(mContext).getAllClazz(Global.userId);
        JSONObject jsonObject = new JSONObject();
        // If any put throws, the request is still sent with whatever fields were added before the
        // exception.
        try {
            JSONArray[] idArry = getSchoolClassIds(allClazzs);
            jsonObject.put("schoolId", idArry[0]);
            jsonObject.put("classId", idArry[1]);
            jsonObject.put("platIds", idArry[2]);
            // saveTime is the last stored notification time for this user, which the success
            // handler can move forward.
            jsonObject.put("saveTime", TimePreference.getInstance(mContext).getNotificationTime(Global.userId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(final String result) {
                // Parsing and merging run on a pool thread, so dealWithOfflineMessages and doNext
                // run off the callback thread on this path.
                ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        List<OfflineMessage> officeMessages = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject sendObject = jsonArray.getJSONObject(i);
                                // Each element's sendContent is itself a JSON string. Its message
                                // field is then parsed by Gson into an OfflineMessage.
                                String sendContent = sendObject.getString("sendContent");
                                JSONObject contentJson = new JSONObject(sendContent);
                                String message = contentJson.optString("message");
                                OfflineMessage offlineMessage = gson.fromJson(message, OfflineMessage.class);
                                officeMessages.add(offlineMessage);
                            }

                            if (!officeMessages.isEmpty()) {//更新保存的时间
                                String newSaveTime = TimePreference.getInstance(mContext).getNotificationTime(Global.userId);
                                // Only the first message's createTime is checked. The comparison
                                // is a string compare, so the time moves forward only when that
                                // string sorts after the stored one.
                                if (officeMessages.get(0).extras.createTime.compareTo(newSaveTime) > 0) {
                                    TimePreference.getInstance(mContext).storeNotificationTime(officeMessages.get(0).extras.createTime, Global.userId);
                                }
                                dealWithOfflineMessages(isNeedIdentityChangeNotification, officeMessages);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (finishListener != null) {
                            finishListener.doNext();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //出错也继续后续操作
                if (finishListener != null) {
                    finishListener.doNext();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sorts each message by extras.from, then extras.type, into a category key. The first message
     * of a category is stored and changed for display, and later ones are dropped or have their
     * IDs merged through addString. The broadcast at the end goes out even if no entry was added.
     */
    private void dealWithOfflineMessages(final boolean isNeedIdentityChangeNotification, List<OfflineMessage> officeMessages) {
        for (OfflineMessage offlineMessage : officeMessages) {
            // Messages whose senderId is the current Global.userId are skipped.
            if(Global.userId.equals(offlineMessage.extras.senderId))
                continue;
            if ("10".equals(offlineMessage.extras.from)) {//班级动态
                OfflineMessage message = messageArrayMap.get("班级动态");
                if (message == null) {
                    // The first class-dynamics message gets notification ID 104. Type "0" is
                    // treated as a removal, so its classId moves to deleteIds and the content is
                    // blanked; any other type puts its classId in the bundle.
                    offlineMessage.notificationId = 104;
                    if ("0".equals(offlineMessage.extras.type)) {
                        offlineMessage.deleteIds = offlineMessage.extras.classId;
                        offlineMessage.extras.classId = "";
                        offlineMessage.msg_content = "";
                    } else {
                        offlineMessage.bundle.putString("classId", offlineMessage.extras.classId);
                    }
                    messageArrayMap.put("班级动态", offlineMessage);
                } else {
                    // For later messages, type "1" merges into classId and every other type merges
                    // into deleteIds. For example, type 1 for class A followed by type 0 for class
                    // B gives classId "A" and deleteIds "B".
                    if ("1".equals(offlineMessage.extras.type)) {
                        message.extras.classId = addString(message.extras.classId, offlineMessage.extras.classId);
                    } else {
                        message.deleteIds = addString(message.deleteIds, offlineMessage.extras.classId);
                    }
                }
            } else if ("6".equals(offlineMessage.extras.from)) {//学校通知
                OfflineMessage message = messageArrayMap.get("学校通知");
                if (message == null) {
                    // Only type "1" school notices are stored, and only the first one. The entry
                    // shares notification ID 106 and the total-info title with class notices.
                    if ("1".equals(offlineMessage.extras.type)) {
                        offlineMessage.notificationId = 106;
                        offlineMessage.bundle.putBoolean("hideNew", true);//进入后隐藏小红点
                        offlineMessage.bundle.putIntArray("position", new int[]{1,2});//进入后隐藏小红点 的标记位
                        offlineMessage.bundle.putString("serviceName", mContext.getString(R.string.totalinfo));
                        offlineMessage.title = mContext.getString(R.string.totalinfo);
                        messageArrayMap.put("学校通知", offlineMessage);
                    }
                }
            } else if ("9".equals(offlineMessage.extras.from)) {//班级通知
                if ("1".equals(offlineMessage.extras.type)) {
                    OfflineMessage message = messageArrayMap.get("班级通知");
                    if (message == null) {
                        offlineMessage.notificationId = 106;
                        offlineMessage.bundle.putBoolean("hideNew", true);//进入后隐藏小红点
                        offlineMessage.bundle.putIntArray("position", new int[]{1,2});//进入后隐藏小红点 的标记位
                        offlineMessage.bundle.putString("serviceName", mContext.getString(R.string.totalinfo));
                        offlineMessage.title = mContext.getString(R.string.totalinfo);
                        messageArrayMap.put("班级通知", offlineMessage);
                    }
                } else if ("112".equals(offlineMessage.extras.type)) {//缴费通知
                    OfflineMessage message = messageArrayMap.get("缴费");
                    if (message == null) {
                        offlineMessage.notificationId = 118;
                        offlineMessage.title = mContext.getString(R.string.payment);
                        offlineMessage.bundle.putBoolean("hideNew", true);//进入后隐藏小红点
                        offlineMessage.bundle.putIntArray("position", new int[]{9});//进入后隐藏小红点 的标记位
                        offlineMessage.bundle.putString("serviceName", mContext.getString(R.string.payment));
                        messageArrayMap.put("缴费", offlineMessage);
                    }
                } else if ("208".equals(offlineMessage.extras.type)) {
                    //等同于消息中心的推送
                    offlineMessage.bundle.putBoolean("hideMsgRedPoint", true);//进入后隐藏右上角 消息中心 的小红点
                    offlineMessage.notificationId = 110;
                    OfflineMessage message = messageArrayMap.get("消息中心推送");
                    OfflineMessage silentMessage = messageArrayMap.get("消息中心静默");
                    if ("208".equals(offlineMessage.extras.type)) {
                        setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.myself_card));
                    }
                }
            } else if ("8".equals(offlineMessage.extras.from)) {//班级作业
                // Homework messages of any type except "0" are kept, and only the first is stored.
                if (!"0".equals(offlineMessage.extras.type)) {
                    if (messageArrayMap.get("班级作业") == null) {
                        offlineMessage.notificationId = 102;
                        offlineMessage.bundle.putBoolean("hideNew", true);//进入后隐藏小红点
                        offlineMessage.bundle.putIntArray("position", new int[]{3});//进入后隐藏小红点 的标记位
                        offlineMessage.bundle.putString("serviceName", mContext.getString(R.string.class_homework));
                        messageArrayMap.put("班级作业", offlineMessage);
                    }
                }
            } else if ("5".equals(offlineMessage.extras.from)) {//e学资讯
                OfflineMessage message = messageArrayMap.get("e学资讯");
                if (message == null) {
                    offlineMessage.notificationId = 105;
                    offlineMessage.bundle.putBoolean("hideNew", true);//进入后隐藏小红点
                    offlineMessage.bundle.putIntArray("position", new int[]{0});//进入后隐藏小红点 的标记位
                    offlineMessage.bundle.putString("serviceName", mContext.getString(R.string.school_news));
                    // The first news message can itself be a type "0" removal. Later removals are
                    // merged into deleteIds, while any other type replaces the stored id with the
                    // newest one.
                    if ("0".equals(offlineMessage.extras.type)) {
                        offlineMessage.deleteIds = offlineMessage.extras.id;
                        offlineMessage.extras.id = "";
                        offlineMessage.msg_content = "";
                    }
                    offlineMessage.title = mContext.getString(R.string.school_news);
                    messageArrayMap.put("e学资讯", offlineMessage);
                } else {
                    if ("0".equals(offlineMessage.extras.type)) {
                        message.deleteIds = addString(message.deleteIds, offlineMessage.extras.id);
                    } else {
                        message.extras.id = offlineMessage.extras.id;
                    }
                }
            } else if ("4".equals(offlineMessage.extras.from)) {
                //此来源的消息不处理
            } else if ("103".equals(offlineMessage.extras.from)) {//学堂文章
                if ("1".equals(offlineMessage.extras.type)) {
                    OfflineMessage message = messageArrayMap.get("学堂新文章");
                    if (message == null) {
                        offlineMessage.notificationId = 111;
                        // The first new-article message starts a count map with its own article id
                        // set to 1.
                        offlineMessage.arrayMap = new ArrayMap<>();
                        offlineMessage.arrayMap.put(offlineMessage.extras.id, 1);
                        offlineMessage.title = "学堂消息";
                        messageArrayMap.put("学堂新文章", offlineMessage);
                    } else {
                        Integer integer = message.arrayMap.get(message.extras.id);
                        if (integer == null) {
                            integer = 1;
                        } else {
                            integer++;
                        }
                        message.arrayMap.put(message.extras.id, integer);
                    }
                }
            } else if ("12".equals(offlineMessage.extras.from)) {//积分商城
                if ("102".equals(offlineMessage.extras.type)) {
                    OfflineMessage message = messageArrayMap.get("积分商城礼物");
                    if (message == null) {
                        offlineMessage.notificationId = 110;
                        offlineMessage.bundle.putBoolean("hideMsgRedPoint", true);//进入后隐藏右上角 消息中心 的小红点
                        messageArrayMap.put("积分商城礼物", offlineMessage);
                    }
                }
            } else if ("218".equals(offlineMessage.extras.type)) {//空中课堂
                OfflineMessage message = messageArrayMap.get("空中课堂");
                if (message == null) {
                    offlineMessage.bundle.putBoolean("hideMsgRedPoint", true);//进入后隐藏右上角 消息中心 的小红点
                    offlineMessage.title = "空中课堂";
                    messageArrayMap.put("空中课堂", offlineMessage);
                }
            } else {
                // Fallback for every other source. hideMsgRedPoint and notification ID 110 are set
                // before the type checks, including for types that go to their own category, some
                // of which then replace the ID.
                offlineMessage.bundle.putBoolean("hideMsgRedPoint", true);//进入后隐藏右上角 消息中心 的小红点
                offlineMessage.notificationId = 110;
                OfflineMessage message = messageArrayMap.get("消息中心推送");
                OfflineMessage silentMessage = messageArrayMap.get("消息中心静默");
                if ("201".equals(offlineMessage.extras.type) || "202".equals(offlineMessage.extras.type)) {
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.class_dynamics));
                } else if ("204".equals(offlineMessage.extras.type)) {//班级作业
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.class_homework));//班级作业
                } else if ("207".equals(offlineMessage.extras.type)) {//问答
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.ask_answer));
                } else if ("208".equals(offlineMessage.extras.type)) {
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.myself_card));
                } else if ("216".equals(offlineMessage.extras.type)) {//空中课堂
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.heaven_course));
                } else if ("209".equals(offlineMessage.extras.type)) {//给分
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.give_score));
                } else if ("219".equals(offlineMessage.extras.type)) {
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.my_count));
                } else if ("210".equals(offlineMessage.extras.type)) {//圈子新话题
                    OfflineMessage circleMessage = messageArrayMap.get("圈子有新话题");
                    if (circleMessage == null) {
                        offlineMessage.title = mContext.getString(R.string.circle);
                        offlineMessage.notificationId = 119;
                        messageArrayMap.put("圈子有新话题", offlineMessage);
                    } else {
                        // Later new-topic messages only add their groupId to the stored entry's
                        // comma-separated list.
                        circleMessage.extras.data.groupId = addString(circleMessage.extras.data.groupId, offlineMessage.extras.data.groupId);
                    }
                } else if ("211".equals(offlineMessage.extras.type)) {//话题
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.topic));
                } else if ("112".equals(offlineMessage.extras.type)) {//缴费通知
                    OfflineMessage msgMessage = messageArrayMap.get("缴费通知");
                    if (msgMessage == null) {
                        offlineMessage.title = mContext.getString(R.string.payment);
                        offlineMessage.notificationId = 118;
                        messageArrayMap.put("缴费通知", offlineMessage);
                    }
                } else if ("111".equals(offlineMessage.extras.type)) {//不处理
                } else if ("105".equals(offlineMessage.extras.type)) {//报平安
                    OfflineMessage msgMessage = messageArrayMap.get("报平安");
                    if (msgMessage == null) {
                        offlineMessage.bundle.putBoolean("hideNew", true);//进入后隐藏小红点
                        offlineMessage.bundle.putIntArray("position", new int[]{7});//进入后隐藏小红点 的标记位
                        offlineMessage.bundle.putString("serviceName", mContext.getString(R.string.report_safety));//报平安
                        offlineMessage.title = mContext.getString(R.string.report_safety);
                        offlineMessage.notificationId = 108;
                        messageArrayMap.put("报平安", offlineMessage);
                    }
                } else if ("101".equals(offlineMessage.extras.type)) {//考勤
                    OfflineMessage msgMessage = messageArrayMap.get("考勤");
                    if (msgMessage == null) {
                        offlineMessage.bundle.putBoolean("hideNew", true);//进入后隐藏小红点
                        offlineMessage.bundle.putIntArray("position", new int[]{5});//进入后隐藏小红点 的标记位
                        offlineMessage.bundle.putString("serviceName", mContext.getString(R.string.attendance));//考勤
                        offlineMessage.title = mContext.getString(R.string.attendance);
                        offlineMessage.notificationId = 101;
                        messageArrayMap.put("考勤", offlineMessage);
                    }
                } else if ("106".equals(offlineMessage.extras.type)) {//问题新回答
                    OfflineMessage msgMessage = messageArrayMap.get("问题新回答");
                    if (msgMessage == null) {
                        offlineMessage.bundle.putBoolean("needSendBroadcast", true);
                        offlineMessage.title = mContext.getString(R.string.ask_answer);
                        offlineMessage.notificationId = 107;
                        messageArrayMap.put("问题新回答", offlineMessage);
                    }
                } else if ("106".equals(offlineMessage.extras.type)) {//回答被采纳
                    OfflineMessage msgMessage = messageArrayMap.get("回答被采纳");
                    if (msgMessage == null) {
                        offlineMessage.bundle.putBoolean("needSendBroadcast", true);
                        offlineMessage.title = mContext.getString(R.string.ask_answer);
                        offlineMessage.notificationId = 107;
                        messageArrayMap.put("回答被采纳", offlineMessage);
                    }
                } else if ("1".equals(offlineMessage.extras.type)) {//身份变动 ,若不需要身份变动的通知，则不再处理此条
                    // Identity-change messages are kept only when the caller asked for them; later
                    // ones add their classId to the first entry.
                    if (isNeedIdentityChangeNotification) {
                        OfflineMessage indentityMessage = messageArrayMap.get("身份变动");
                        if (indentityMessage == null) {
                            messageArrayMap.put("身份变动", offlineMessage);
                        } else {
                            indentityMessage.extras.classId = addString(indentityMessage.extras.classId, offlineMessage.extras.classId);
                        }
                    }
                } else if ("203".equals(offlineMessage.extras.type)
                        || "205".equals(offlineMessage.extras.type)
                        || "206".equals(offlineMessage.extras.type)
                        || "212".equals(offlineMessage.extras.type)
                        || "213".equals(offlineMessage.extras.type)
                        || "214".equals(offlineMessage.extras.type)) {
                    setMsgCenterOfflineMessage(offlineMessage, message, silentMessage, mContext.getString(R.string.msg_center));
                }
            }
        }
        // Sent from the pool thread once the loop ends, whatever was added to messageArrayMap.
        mContext.sendBroadcast(new Intent("com.daltaria.xiaoxin.showofflinenotification"));//通知主界面显示通知
    }

    /**
     * Sorts into two message-centre slots by data.isSilent, keeping only the first message in
     * each. isSilent "1" goes to the 消息中心推送 slot and takes msg as its title. Any other value goes
     * to the 消息中心静默 slot with its title unchanged.
     */
    private void setMsgCenterOfflineMessage(OfflineMessage offlineMessage, OfflineMessage message, OfflineMessage silentMessage, String msg) {
        if ("1".equals(offlineMessage.extras.data.isSilent)) {
            if (message == null) {
                offlineMessage.title = msg;
                messageArrayMap.put("消息中心推送", offlineMessage);
            }
        } else {
            if (silentMessage == null) {
                messageArrayMap.put("消息中心静默", offlineMessage);
            }
        }
    }

    /**
     * Returns {schoolIds, classIds, platIds} in that order, matching the keys getOfflineMessage
     * puts in the body. School and class IDs are removed from duplicates in first-seen order.
     */
    private JSONArray[] getSchoolClassIds(ArrayList<Clazz> allClazzs) {
        JSONArray[] jsonArrays = new JSONArray[3];
        StringBuilder repeatBuilder = new StringBuilder("");
        JSONArray schoolIds = new JSONArray();
        JSONArray classIds = new JSONArray();
        JSONArray onlineSchoolIds = new JSONArray();
        Set<String> schoolIdSet = new HashSet<>();
        Set<String> classIdSet = new HashSet<>();

        for (Clazz clazz : allClazzs) {
            // School and class IDs are each checked for exact repeats, so an ID is skipped only
            // when the same ID was already added.
            if (schoolIdSet.add(clazz.schoolId)) {
                schoolIds.put(clazz.schoolId);
                repeatBuilder.append(",").append(clazz.schoolId);
            }
            if (classIdSet.add(clazz.classId)) {
                classIds.put(clazz.classId);
                repeatBuilder.append(",").append(clazz.classId);
            }
        }

        ArrayList<OnlineSchool> onlineSchools = OnlineSchoolManager.getInstance(mContext).getAllOnlineSchool(Global.userId);
        // Online-school IDs are added as listed, with no duplicate check.
        for (OnlineSchool onlineSchool : onlineSchools) {
            onlineSchoolIds.put(onlineSchool.p_id);
        }
        jsonArrays[0] = schoolIds;
        jsonArrays[1] = classIds;
        jsonArrays[2] = onlineSchoolIds;
        return jsonArrays;
    }

    /**
     * An empty front returns back unchanged. Otherwise back is added only when it is not already
     * one of the comma-separated entries: "3,12" plus "12" stays "3,12", and "3,12" plus "5" gives
     * "3,12,5".
     */
    private String addString(String front, String back) {//以逗号拼接id，已包含则不重复添加
        if (TextUtils.isEmpty(front)) {
            front = back;
        } else {
            // The containment check compares whole comma-separated IDs, so "1" is appended to "12".
            if (!Arrays.asList(front.split(",")).contains(back)) {
                front += "," + back;
            }
        }
        return front;
    }

    /**
     * In this class, onSuccess comes when tagging or a clear finishes, or an upload succeeds.
     * onFailure comes only when uploadRegistrationId fails for the third time.
     */
    public interface OnTagsAliasSetupStatusListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * setSuccess fires once when the tag stack is empty and then the listener is dropped.
     * setFailure fires on the third upload failure, and the listener is kept.
     */
    public interface GetStateStatusListener {
        void setSuccess();

        void setFailure();
    }

    public interface OnOfflineMessageFinishListener {
        void doNext();
    }

    /**
     * Gets null on success or when the request is skipped for lack of network, and the thrown
     * error when the request fails.
     */
    public interface OnOperationCompleteListener {
        void OnFinish(Throwable ex);
    }
}
