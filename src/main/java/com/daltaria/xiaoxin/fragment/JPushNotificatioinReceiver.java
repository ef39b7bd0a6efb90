/*
 * Turns push broadcasts from the JPush SDK into local data changes, red-point counters, broadcasts
 * to other screens and system notifications. onReceive dispatches on the intent action. A
 * registration id is uploaded through PushTools. A custom message is parsed by chooseJump on a
 * pool thread. The app-defined offline action drains the shared PushTools.messageArrayMap through
 * handleOfflineNotification. Both message paths pick a target activity, update managers and
 * databases, and bump per-feature counters kept as one comma-separated integer string in
 * UserPreference through the showRedPoint overloads, then post through showNotification. Each
 * counter lives at a fixed position in that string, so the position and function-id pairs used by
 * the online and offline paths match each other.
 */
package com.daltaria.xiaoxin.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.config.PushConfig;
import com.daltaria.xiaoxin.cricle.CircleMainActivity;
import com.daltaria.xiaoxin.manager.ClassDynamicInfoManager;
import com.daltaria.xiaoxin.manager.ClassDynamicManager;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.NewsManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.model.ClassDynInfo;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.OfflineMessage;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.PushData;
import com.daltaria.xiaoxin.msg.main.MsgCenterActivity;
import com.daltaria.xiaoxin.msg.main.SchoolActivity;
import com.daltaria.xiaoxin.service.ask.AskAndAnswerActivity;
import com.daltaria.xiaoxin.service.heavencourse.HeavenCourseActivity;
import com.daltaria.xiaoxin.service.paymentdetails.PayBillNofityActivity;
import com.daltaria.xiaoxin.service.reportsafety.NewReportSafetyActivity;
import com.daltaria.xiaoxin.service.serviceschool.AttendanceActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassHomeworkActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassInfoActivity;
import com.daltaria.xiaoxin.service.serviceschool.SchoolNewsActivity;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.util.ACache;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.TimePreference;
import com.daltaria.xiaoxin.util.UserPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 极光推出的自定义消息，类似于APP通知系统
 */
public class JPushNotificatioinReceiver extends BroadcastReceiver {
    /**
     * 极光离线消息
     */
    public static final String SHOWOFFLINENOTIFICATION = "com.daltaria.xiaoxin.showofflinenotification";
    /**
     * Created on the first onReceive call and reused afterwards. showNotification dereferences it,
     * so it is only reached through work started from onReceive, after this field has been set.
     */
    private NotificationManager pushNotificatiomanager = null;
    /**
     * A single Gson instance that chooseJump uses to map the message's extra JSON onto PushData.
     */
    private Gson gson = new Gson();

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (pushNotificatiomanager == null) {
            pushNotificatiomanager = (NotificationManager) context
                    .getSystemService(context.NOTIFICATION_SERVICE);
        }

        // Restores the user id from saved preferences when the shared global is empty. chooseJump,
        // handleOfflineNotification and the red-point helpers key their databases, caches and
        // preferences by Global.userId.
        if (CommonTools.isEmpty(Global.userId))
            Global.userId = UserPreference.getInstance(context).getUid();

        // Failures in the synchronous part, such as a null bundle for an action that reads extras,
        // are printed and swallowed, so the receiver does not throw.
        try {
            Bundle bundle = intent.getExtras();
            LogUtil.d("[JIGUANG] onReceive - " + intent.getAction()
                    + ", extras: " + printBundle(bundle));

            // A new registration id is uploaded together with the tag setup. The listener then
            // announces completion with a broadcast so the online-school data can be fetched after
            // the tags exist.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle
                        .getString(JPushInterface.EXTRA_REGISTRATION_ID);
                LogUtil.d("[JIGUANG] 接收Registration Id : " + regId);
                PushTools.getInstance(context.getApplicationContext()).uploadRegistrationIDAndSetTagsTogether(new PushTools.OnTagsAliasSetupStatusListener() {
                    @Override
                    public void onSuccess() {
                        context.sendBroadcast(new Intent("com.daltaria.xiaoxin.getOnlineSchoolAfterSetTags"));
                    }

                    @Override
                    public void onFailure() {
                        // The failure path delegates to onSuccess, so the follow-up broadcast goes
                        // out whether or not the upload and tag setup succeeded.
                        onSuccess();
                    }
                });//上传RegistrationId
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Custom messages are handled on the pool so that onReceive returns at once. The
                // handler touches databases and preferences and may start network calls. Its
                // exceptions are caught inside the Runnable, because by then the outer try block
                // has already exited.
                ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chooseJump(context, bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (SHOWOFFLINENOTIFICATION.equals(intent.getAction())) {

                // Offline messages are read from the static map in PushTools rather than from this
                // intent. handleOfflineNotification clears that map when it finishes.
                ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleOfflineNotification(context, PushTools.messageArrayMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // The received, opened, rich-push and connection-change actions only log. They
                // change no state and show nothing.
                LogUtil.d("[JIGUANG] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                LogUtil.d("[JIGUANG] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LogUtil.d("[JIGUANG] 用户点击打开了通知");

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                LogUtil.d("[JIGUANG] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // If the extra is absent, the connection state defaults to false.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtil.d("[JIGUANG]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtil.d("[JIGUANG] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks every category in the offline map. For each category it picks a target activity and
     * updates local data, then decides separately whether to set the middle red point and whether
     * to post a notification. Counter bumps are queued in sparseArray and applied once, together,
     * after the loop.
     */
    private void handleOfflineNotification(Context context, ArrayMap<String, OfflineMessage> messageArrayMap) {
        // Maps counter position to function id. Putting the same position twice keeps a single
        // entry, so each counter rises by at most one per batch. For example, school-notice and
        // homework messages give {1:"6", 3:"8"}, and the final broadcast carries "6,8".
        SparseArray<String> sparseArray = new SparseArray<>();
        for (String key : messageArrayMap.keySet()) {

            // Each key gets a fresh intent and fresh flags. By default a notification is shown and
            // no middle red point is set, and the branches below override these.
            Intent intent = new Intent();
            boolean isShowRedPoint = false;
            boolean isShowNotification = true;

            OfflineMessage offlineMessage = messageArrayMap.get(key);
            if (offlineMessage == null) return;

            if ("班级动态".equals(key)) {
                // A class-dynamics message carries either new entries for one or more class ids,
                // or ids to delete. A delete-only message updates the database without notifying,
                // and a message with neither does nothing.
                if (!TextUtils.isEmpty(offlineMessage.extras.classId)) {
                    intent.setClass(context, ClassDynamicActivity.class);

                    intent.putExtras(offlineMessage.bundle);

                    // The class ids arrive comma-separated, so "a,b" records new dynamic info for
                    // two classes for this user.
                    ClassDynamicInfoManager.getInstance(context).insertMultiInfo(offlineMessage.extras.classId.split(","), Global.userId);
                    sparseArray.put(4, "10");
                } else if (!TextUtils.isEmpty(offlineMessage.deleteIds)) {
                    isShowNotification = false;
                    ClassDynamicManager.getInstance(context).deleteMultiClassDynamic(offlineMessage.deleteIds.split(","), Global.userId);
                } else {
                    isShowNotification = false;
                    isShowRedPoint = false;
                }
            } else if ("学校通知".equals(key)) {

                intent.setClass(context, ClassInfoActivity.class);

                intent.putExtras(offlineMessage.bundle);
                sparseArray.put(1, "6");
            } else if ("班级通知".equals(key)) {
                intent.setClass(context, ClassInfoActivity.class);

                intent.putExtras(offlineMessage.bundle);
                sparseArray.put(2, "9");
            } else if ("班级作业".equals(key)) {
                intent.setClass(context, ClassHomeworkActivity.class);

                intent.putExtras(offlineMessage.bundle);
                sparseArray.put(3, "8");
            } else if ("e学资讯".equals(key)) {
                // Deletions are handled first and switch the notification off. If the same message
                // also carries a new article id, the next block switches it back on, so a message
                // with both deletes and notifies.
                if (!TextUtils.isEmpty(offlineMessage.deleteIds)) {
                    isShowNotification = false;
                    NewsManager.getInstance(context).deleteXXNewsByIds(offlineMessage.deleteIds.split(","),
                            Global.userId, "2");
                }
                if (!TextUtils.isEmpty(offlineMessage.extras.id)) {
                    isShowNotification = true;

                    intent.setClass(context, SchoolNewsActivity.class);
                    intent.putExtras(offlineMessage.bundle);
                    sparseArray.put(0, "5");
                }

            } else if ("空中课堂".equals(key)) {
                // Course messages notify only when an id is present. That id is also passed as the
                // "courseId" extra, and the title is replaced by the course resource string.
                if (!TextUtils.isEmpty(offlineMessage.extras.id)) {
                    isShowNotification = true;
                    intent.setClass(context, HeavenCourseActivity.class);
                    intent.putExtras(offlineMessage.bundle);
                    intent.putExtra("courseId", offlineMessage.extras.id);
                    offlineMessage.title = context.getString(R.string.heaven_course);
                    sparseArray.put(11, "22");
                } else {
                    isShowNotification = false;
                }
            } else if ("学堂新文章".equals(key)) {
                // arrayMap holds a count of new articles per school id. Schools whose receiveMsg
                // is 1 are skipped, the same rule the online "103" path uses. Each other school
                // has its count added, and one such school is enough to show the notification.
                OnlineSchoolManager onlineSchoolManager = OnlineSchoolManager.getInstance(context);
                boolean isNeedShowNotification = false;
                for (String pid : offlineMessage.arrayMap.keySet()) {
                    OnlineSchool onlineSchool = onlineSchoolManager.getOneSchool(Global.userId, pid);
                    if (onlineSchool.receiveMsg != 1) {
                        isNeedShowNotification = true;
                        addOnlineNum(context, pid, offlineMessage.arrayMap.get(pid).intValue());
                    }
                }

                // A single count broadcast is sent after the loop, because the three-argument
                // addOnlineNum does not broadcast.
                context.sendBroadcast(new Intent("com.exiaoxin.service.onlinenum"));
                if (isNeedShowNotification) {
                    isShowNotification = true;
                    intent.setClass(context, SchoolActivity.class);
                } else {
                    isShowNotification = false;
                }
            } else if ("积分商城礼物".equals(key)) {
                // Gift messages open the message center with its own title string. sendMsgMiddle
                // is called here directly, while isShowRedPoint stays false, so the check below
                // does not send it a second time.
                intent.setClass(context, MsgCenterActivity.class);

                intent.putExtras(offlineMessage.bundle);
                offlineMessage.title = context.getString(R.string.scoremall_gift);

                sendMsgMiddle(context);
            } else if ("报平安".equals(key)) {
                intent.setClass(context, NewReportSafetyActivity.class);

                intent.putExtras(offlineMessage.bundle);

                sparseArray.put(7, "19");
            } else if ("考勤".equals(key)) {
                intent.setClass(context, AttendanceActivity.class);
                intent.putExtras(offlineMessage.bundle);

                sparseArray.put(5, "3");
            } else if ("问题新回答".equals(key)) {
                intent.setClass(context, AskAndAnswerActivity.class);
                intent.putExtras(offlineMessage.bundle);

                // Ask-and-answer bumps its counter at once instead of queuing it. It needs a
                // "type" extra, and positions 6 and 8 share function id "12", which the batch
                // broadcast of ids alone could not tell apart.
                showRedPoint(context, 6, "12", Pair.create("type", "1"));
            } else if ("回答被采纳".equals(key)) {
                intent.setClass(context, AskAndAnswerActivity.class);
                intent.putExtras(offlineMessage.bundle);

                showRedPoint(context, 8, "12", Pair.create("type", "2"));
            } else if ("圈子有新话题".equals(key)) {
                // Circle messages may name several groups, comma-separated. The array overload
                // records the groups without bumping a counter, and position 10 is queued below
                // instead.
                intent.setClass(context, CircleMainActivity.class);

                showCircleRedPoint(context, offlineMessage.extras.data.groupId.split(","));

                sparseArray.put(10, "21");
            } else if ("缴费".equals(key)) {
                intent.setClass(context, PayBillNofityActivity.class);

                intent.putExtras(offlineMessage.bundle);

                sparseArray.put(9, "20");
            } else if ("消息中心推送".equals(key)) {
                // Message-center pushes set the middle red point and open the message center. No
                // feature counter changes.
                isShowRedPoint = true;
                intent.setClass(context, MsgCenterActivity.class);

            } else if ("消息中心静默".equals(key)) {
                // The silent message-center variant sets the red point without a notification.
                isShowRedPoint = true;
                isShowNotification = false;
            } else {
                isShowRedPoint = false;
                isShowNotification = false;
            }
            if (isShowRedPoint) {
                sendMsgMiddle(context);
            }

            if (isShowNotification) {
                // Each category posts with its own stored title, content and notification id.
                // Categories therefore appear as separate notifications, and a repeat of one
                // category replaces its earlier one.
                showNotification(context, offlineMessage.title, offlineMessage.msg_content, offlineMessage.notificationId, intent);
            }

        }

        // Counters are applied once after every key has been handled. Clearing the shared map
        // afterwards means the next offline broadcast only sees messages added after this point.
        showRedPoint(context, sparseArray);
        PushTools.messageArrayMap.clear();
    }

    /**
     * 离线通知后标记为红点
     *
     * @param context
     * @param sparseArray 存在多个的红点，只调用一次
     */
    private void showRedPoint(Context context, SparseArray<String> sparseArray) {
        // The stored value is a comma-separated list of integer counters, indexed by the
        // sparseArray keys.
        String functionId = UserPreference.getInstance(context).getFunctionId();
        String[] fid = functionId.split(",");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < sparseArray.size(); i++) {
            int key = sparseArray.keyAt(i);
            // Keys beyond the stored list are neither counted nor announced. With ten stored
            // entries, for example, key 10 is skipped and key 9 is kept.
            if (key < fid.length) {
                // Each counter must parse as an integer. A non-numeric entry throws
                // NumberFormatException, which ends the caller's Runnable.
                fid[key] = "" + (Integer.parseInt(fid[key]) + 1);
                stringBuilder.append(",").append(sparseArray.get(key));
            }
        }

        // The preference is only rewritten, and the broadcast only sent, when at least one key
        // fitted the list.
        if (stringBuilder.length() > 0) {
            UserPreference.getInstance(context).storeFunctionId(TextUtils.join(",", fid));
            Intent intent = new Intent("com.juzi.exiaoxin.shownewinfo");
            // The builder starts each id with a comma, so the first character is dropped: ",6,8"
            // becomes "6,8".
            intent.putExtra("functionIds", stringBuilder.substring(1));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Handles one custom message. It records the newest notification time, then routes on
     * pushData.from and pushData.type to update data, bump counters and choose the target
     * activity, title and notification id. A branch that returns skips the notification, but by
     * then the time has already been stored.
     */
    private void chooseJump(Context context, Bundle bundle) throws Exception {

        // EXTRA_EXTRA is JSON. The fields read below are from, type, senderId, createTime,
        // classId, id, data, channelNumber and videoNumber.
        PushData pushData = gson.fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA), PushData.class);

        // Messages sent by the current user are ignored. When no user id is known, every message
        // is processed.
        if (Global.userId == null || !Global.userId.equals(pushData.senderId)) {
            //收到的推送时间跟系统保存的时间对比，如果比系统保存的时间大就取收到的新时间并保存
            String nowTime = TimePreference.getInstance(context).getNotificationTime(Global.userId);
            // The comparison is lexical, so it orders times correctly only when both strings use
            // the same fixed-width format.
            if (pushData.createTime.compareTo(nowTime) > 0) {
                TimePreference.getInstance(context).storeNotificationTime(pushData.createTime, Global.userId);
            }

            // The defaults are notification id 0 plus the title and body from the JPush bundle.
            // Branches replace the title and id, and can turn the notification off.
            Intent intent = new Intent();
            int notificationId = 0;
            String title;
            boolean isShowRedPoint = false;
            boolean isShowNotification = true;

            title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

            if ("10".equals(pushData.from)) {

                // Type "1" bumps the class-dynamics counter at once through the single-position
                // showRedPoint. The offline path queues the same position and id instead.
                if ("1".equals(pushData.type)) {
                    intent.setClass(context, ClassDynamicActivity.class);

                    intent.putExtra("classId", pushData.classId);

                    notificationId = PushConfig.CLASSDYNAMIC_NITIFICATIONID;
                    isShowRedPoint = false;
                    showRedPoint(context, 4, "10", null);

                    // The class is recorded as having new dynamics for this user, keyed by the
                    // class id from the message.
                    ClassDynInfo classDynInfo = new ClassDynInfo();
                    classDynInfo.setId(pushData.classId);
                    classDynInfo.setMid(Global.userId);
                    ClassDynamicInfoManager.getInstance(context).insert(classDynInfo, Global.userId);
                } else if ("0".equals(pushData.type)) {
                    // Type "0" removes the class dynamic locally and shows nothing.
                    isShowNotification = false;
                    ClassDynamicManager.getInstance(context).deleteClassDynamic(pushData.classId, Global.userId);
                }
            } else if ("6".equals(pushData.from)) {
                if ("1".equals(pushData.type)) {
                    intent.setClass(context, ClassInfoActivity.class);

                    intent.putExtra("hideNew", true);
                    // The "position" extra lists the counter positions the opened screen uses. {1,
                    // 2} covers the school-notice and class-notice positions, which share this
                    // screen and notification id.
                    intent.putExtra("position", new int[]{1, 2});
                    intent.putExtra("serviceName", context.getString(R.string.totalinfo));

                    notificationId = PushConfig.NOTIFICATION_NITIFICATIONID;
                    title = context.getString(R.string.totalinfo);
                    isShowRedPoint = false;
                    showRedPoint(context, 1, "6", null);
                } else if ("0".equals(pushData.type)) {
                    isShowNotification = false;
                    isShowRedPoint = false;
                }
            } else if ("9".equals(pushData.from)) {
                if ("1".equals(pushData.type)) {
                    intent.setClass(context, ClassInfoActivity.class);

                    intent.putExtra("hideNew", true);
                    intent.putExtra("position", new int[]{1, 2});
                    intent.putExtra("serviceName", context.getString(R.string.totalinfo));

                    notificationId = PushConfig.NOTIFICATION_NITIFICATIONID;
                    title = context.getString(R.string.totalinfo);
                    isShowRedPoint = false;
                    showRedPoint(context, 2, "9", null);
                } else if ("112".equals(pushData.type)) {//缴费
                    // Payment bills reuse the counter at position 9 with function id "20", as the
                    // offline payment branch does.
                    intent.setClass(context, PayBillNofityActivity.class);

                    intent.putExtra("hideNew", true);
                    intent.putExtra("position", new int[]{9});
                    intent.putExtra("serviceName", context.getString(R.string.payment));

                    title = context.getString(R.string.payment);
                    notificationId = PushConfig.PAY_NOTIFICATIONID;
                    isShowRedPoint = false;

                    showRedPoint(context, 9, "20", null);
                } else if ("208".equals(pushData.type)) {
                    intent.setClass(context, MsgCenterActivity.class);

                    intent.putExtra("hideMsgRedPoint", true);
                    notificationId = PushConfig.MSGCENTER_NOTIFICATIONID;

                    // With no data, isSilent stays empty, so the notification is suppressed while
                    // the red point is still set.
                    String isSilent = "";
                    if (!CommonTools.isEmpty(pushData.data))
                        isSilent = new JSONObject(pushData.data).optString("isSilent");

                    isShowRedPoint = true;
                    if ("1".equals(isSilent)) {
                        title = context.getString(R.string.myself_card);
                    } else {
                        isShowNotification = false;
                    }

                    if (isShowRedPoint) {
                        sendMsgMiddle(context);
                    }
                } else {
                    // Any other type from this source stops processing here, with no notification
                    // and no red point.
                    return;
                }
            } else if ("8".equals(pushData.from)) {
                // Homework type "0" is dropped. Every other homework type bumps position 3 and
                // notifies.
                if ("0".equals(pushData.type)) {
                    return;
                }

                intent.setClass(context, ClassHomeworkActivity.class);
                intent.putExtra("hideNew", true);
                intent.putExtra("position", new int[]{3});
                intent.putExtra("serviceName", context.getString(R.string.class_homework));

                notificationId = PushConfig.HOMEWORK_NITIFICATIONID;
                isShowRedPoint = false;
                showRedPoint(context, 3, "8", null);
            } else if ("7".equals(pushData.from)) {
                // Class blocking never notifies. Type "1" stores blocked as "false", and any other
                // type stores "true".
                isShowNotification = false;

                if ("1".equals(pushData.type)) {
                    ClazzListManager.getInstance(context).updateClassBlocked(pushData.id, "false", UserPreference.getInstance(context).getUid());
                } else {
                    ClazzListManager.getInstance(context).updateClassBlocked(pushData.id, "true", UserPreference.getInstance(context).getUid());
                }

                // The chat screen is told only when ChatActivity.fidd is a non-empty string. The
                // flag sent matches the value just stored.
                if (!"".equals(ChatActivity.fidd)) {
                    Intent intent1 = new Intent("com.exiaoxin.service.clazzstopmsg");
                    intent1.putExtra("flag", "1".equals(pushData.type) ? "false" : "true");
                    context.sendBroadcast(intent1);
                }
            } else if ("5".equals(pushData.from)) {
                // News type "0" deletes the article locally. Type "1" opens school news and bumps
                // position 0. Other types keep the default title and show it.
                if ("0".equals(pushData.type)) {
                    isShowNotification = false;
                    NewsManager.getInstance(context).deleteIdXXNews(pushData.id, Global.userId, "2");
                } else if ("1".equals(pushData.type)) {
                    intent.setClass(context, SchoolNewsActivity.class);
                    intent.putExtra("hideNew", true);
                    intent.putExtra("position", new int[]{0});
                    intent.putExtra("serviceName", context.getString(R.string.school_news));

                    notificationId = PushConfig.EXUENEWS_NOTIFICATIONID;
                    title = context.getString(R.string.school_news);
                    isShowRedPoint = false;
                    showRedPoint(context, 0, "5", null);
                }
            } else if ("4".equals(pushData.from)) {
                // This source only triggers a broadcast for other components and shows nothing.
                isShowNotification = false;
                Intent intent1 = new Intent("com.juzi.exiaoxin.xx_id");
                context.sendBroadcast(intent1);
            } else if ("103".equals(pushData.from)) {
                if ("1".equals(pushData.type)) {

                    OnlineSchool onlineSchool = OnlineSchoolManager.getInstance(context).getOneSchool(Global.userId, pushData.id);
                    // A school with receiveMsg set to 1 gets no notification and no count
                    // increase.
                    if (onlineSchool.receiveMsg == 1) {
                        isShowNotification = false;
                    } else {
                        addOnlineNum(context, pushData.id);
                        intent.setClass(context, SchoolActivity.class);

                        notificationId = PushConfig.ONLINESCHOOLNEWS_NOTIFICATIONID;
                        title = "学堂消息";
                    }
                }
            } else if ("12".equals(pushData.from)) {
                // Only gift type "102" notifies. It opens the message center with the middle red
                // point and uses the gift title.
                if ("102".equals(pushData.type)) {
                    intent.setClass(context, MsgCenterActivity.class);

                    intent.putExtra("hideMsgRedPoint", true);

                    title = context.getString(R.string.scoremall_gift);
                    isShowRedPoint = true;
                    notificationId = PushConfig.MSGCENTER_NOTIFICATIONID;

                    sendMsgMiddle(context);
                } else {
                    isShowNotification = false;
                }
            } else if ("-100".equals(pushData.from)) {
                // This source starts the log upload in the background and shows nothing.
                uploadLogs();
                isShowNotification = false;
            } else if ("218".equals(pushData.type)) {
                String isSilent = "";
                if (!CommonTools.isEmpty(pushData.data))
                    isSilent = new JSONObject(pushData.data).optString("isSilent");

                if ("1".equals(isSilent)) {
                    intent.setClass(context, HeavenCourseActivity.class);
                    intent.putExtra("courseId", pushData.id);
                    title = context.getString(R.string.heaven_course);
                } else {
                    isShowNotification = false;
                }

                // The single-position showRedPoint indexes without a bounds check, so position 11
                // is bumped only when the stored list has at least twelve entries.
                if (UserPreference.getInstance(context).getFunctionId().split(",").length > 11)
                    showRedPoint(context, 11, "22", null);
            } else {
                // Every remaining source falls back to the message center with the middle red
                // point on. Individual types below may switch the red point off or pick another
                // screen.
                intent.setClass(context, MsgCenterActivity.class);

                intent.putExtra("hideMsgRedPoint", true);
                isShowRedPoint = true;
                notificationId = PushConfig.MSGCENTER_NOTIFICATIONID;

                String isSilent = "";
                if (!CommonTools.isEmpty(pushData.data))
                    isSilent = new JSONObject(pushData.data).optString("isSilent");

                // a missing type falls through to the default branch
                switch (pushData.type == null ? "" : pushData.type) {
                    // For these silence-controlled types, only the title differs. The notification
                    // appears when isSilent is "1", and the red point stays on in both cases.
                    case "201":
                    case "202":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.class_dynamics);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    case "204":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.class_homework);
                        } else {
                            isShowNotification = false;
                        }

                        break;
                    case "216":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.class_heavencourse);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    case "219":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.my_count);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    case "207":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.ask_answer);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    case "208":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.myself_card);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    case "209":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.give_score);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    case "210":
                        // Circle topics use their own notification id and mark the circle red
                        // point for the group instead of the middle red point.
                        intent.setClass(context, CircleMainActivity.class);
                        notificationId = PushConfig.CIRCLE_NOTIFICATIONID;

                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.circle);
                        } else {
                            isShowNotification = false;
                        }

                        // When data is absent, an empty group id is still added to the cached list
                        // of groups with red points.
                        String groupId = "";
                        if (!CommonTools.isEmpty(pushData.data))
                            groupId = new JSONObject(pushData.data).optString("groupId");

                        isShowRedPoint = false;
                        showCircleRedPoint(context, groupId);
                        break;
                    case "211":
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.topic);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    case "111":
                        // The deleted-video notice always notifies under the message title. The
                        // receiving screen gets channel and video numbers plus the original
                        // message body.
                        title = context.getString(R.string.msg);
                        notificationId = PushConfig.CAMERA_DELETED_NOTIFICATIONID;

                        Intent intent1 = new Intent("com.juzi.exiaoxin.babydelete");
                        intent1.putExtra("channelNumber", pushData.channelNumber);
                        intent1.putExtra("videoNumber", pushData.videoNumber);
                        intent1.putExtra("contenttip", message);
                        context.sendBroadcast(intent1);
                        isShowRedPoint = false;
                        break;
                    case "217":
                        // A finished course is only broadcast with its video number. Nothing is
                        // posted.
                        title = context.getString(R.string.heaven_course);
                        notificationId = PushConfig.CAMERA_FINISH_NOTIFICATIONID;

                        Intent intent2 = new Intent("com.juzi.exiaoxin.heavencoursefinish");
                        intent2.putExtra("videoNumber", pushData.videoNumber);
                        context.sendBroadcast(intent2);
                        isShowRedPoint = false;
                        isShowNotification = false;
                        break;
                    case "105":
                        // Report-safety uses position 7 with function id "19", matching the
                        // offline branch.
                        intent.setClass(context, NewReportSafetyActivity.class);

                        intent.putExtra("hideNew", true);
                        intent.putExtra("position", new int[]{7});
                        intent.putExtra("serviceName", context.getString(R.string.report_safety));

                        title = context.getString(R.string.report_safety);
                        notificationId = PushConfig.REPORTSAFETY_NOTIFICATIONID;
                        isShowRedPoint = false;
                        showRedPoint(context, 7, "19", null);
                        break;
                    case "101":
                        // Attendance uses position 5 with function id "3", matching the offline
                        // branch.
                        intent.setClass(context, AttendanceActivity.class);

                        intent.putExtra("hideNew", true);
                        intent.putExtra("position", new int[]{5});
                        intent.putExtra("serviceName", context.getString(R.string.attendance));

                        title = context.getString(R.string.attendance);
                        notificationId = PushConfig.ATTENDANCE_NOTIFICATIONID;
                        isShowRedPoint = false;
                        showRedPoint(context, 5, "3", null);
                        break;
                    case "107":
                        // Types "107" and "106" share one notification id, so a second message
                        // replaces the first on screen. They pass a different "type" extra with
                        // the counter broadcast.
                        intent.setClass(context, AskAndAnswerActivity.class);

                        intent.putExtra("needSendBroadcast", true);

                        title = context.getString(R.string.ask_answer);
                        notificationId = PushConfig.ASK_AND_ANSWER_NOTIFICATIONID;
                        isShowRedPoint = false;
                        showRedPoint(context, 6, "12", Pair.create("type", "1"));
                        break;
                    case "106":
                        intent.setClass(context, AskAndAnswerActivity.class);

                        intent.putExtra("needSendBroadcast", true);

                        title = context.getString(R.string.ask_answer);
                        notificationId = PushConfig.ASK_AND_ANSWER_NOTIFICATIONID;
                        isShowRedPoint = false;
                        showRedPoint(context, 8, "12", Pair.create("type", "2"));
                        break;
                    case "215":
                        intent.setClass(context, HeavenCourseActivity.class);

                        intent.putExtra("needSendBroadcast", true);
                        intent.putExtra("courseId", pushData.id);

                        title = context.getString(R.string.heaven_course);
                        notificationId = PushConfig.HEAVEN_COURSE_NOTICE_FINISH_NOTIFICATIONID;
                        isShowRedPoint = false;
                        showRedPoint(context, 8, "12", Pair.create("type", "2"));
                        break;
                    case "1":
                        // Type "1" refreshes one class over the network. Any notification comes
                        // later from that request's callback, not from this method.
                        isShowNotification = false;
                        isShowRedPoint = false;
                        getLuRuClazzInfo(context, pushData.classId, message);
                        break;
                    case "203":
                    case "205":
                    case "206":
                    case "212":
                    case "213":
                    case "214":
                        // These types show the generic message-center title when isSilent is "1".
                        if ("1".equals(isSilent)) {
                            title = context.getString(R.string.msg_center);
                        } else {
                            isShowNotification = false;
                        }
                        break;
                    default:
                        // Unknown or missing types set neither the notification nor the red point.
                        isShowNotification = false;
                        isShowRedPoint = false;
                        break;
                }

                // The middle red point is set once, after the switch, for every type that left the
                // flag on.
                if (isShowRedPoint) {
                    sendMsgMiddle(context);
                }
            }

            if (isShowNotification) {
                // Posts the result, opening the activity chosen above, or an intent with no target
                // where no branch set one.
                showNotification(context, title, message, notificationId, intent);
            }
        }

    }

    /**
     * Fetches one class by id and rebuilds its local record. Without network nothing happens, and
     * the message produces no notification.
     */
    private void getLuRuClazzInfo(final Context context, final String clazzId, final String message) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            String url = Global.UrlApi + "api/v2/openclass/findclassByGUID/" + clazzId;
            final String uid = UserPreference.getInstance(context).getUid();
            JSONObject obj = new JSONObject();
            ArrayMap<String, String> headers = new ArrayMap<>();
            headers.put("Source", "102");
            headers.put("AccessToken", UserPreference.getInstance(context).getToken());
            headers.put("Uid", uid);
            // The request is a POST with an empty JSON object body and the source, token and user
            // id headers.
            NetConnectTools.getInstance().postData(url, headers, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    Clazz clazz = new Clazz();
                    String title = context.getString(R.string.msg);
                    String jumpType = "";
                    try {
                        // The local row is deleted before parsing. A JSONException after this
                        // point leaves it deleted and skips both the notification and the
                        // broadcast.
                        ClazzListManager.getInstance(context).deleteOneClazz(uid, clazzId);
                        JSONArray jsonArr = new JSONArray(result);
                        if (jsonArr.length() > 0) {
                            // Each array element overwrites the fields of the same Clazz object,
                            // which is then inserted. getString throws on a missing required
                            // field, while optString gives "" for the optional ones.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                //以数组的形式获取数据
                                JSONObject json = jsonArr.getJSONObject(i);
                                clazz.classId = clazzId;
                                clazz.className = json.getString("className");
                                clazz.subjectId = json.getString("subjectId");
                                clazz.subjectName = json.getString("subjectName");
                                clazz.schoolId = json.getString("schoolId");
                                clazz.schoolName = json.getString("schoolName");
                                clazz.studentId = json.getString("studentId");
                                clazz.studentName = json.getString("studentName");
                                clazz.role = json.getString("role");
                                clazz.classBlocked = json.getString("blocked");
                                clazz.shiflag = json.getString("chatFun");
                                clazz.disflag = json.getString("sendFun");
                                clazz.academicCode = json.optString("academicCode");
                                clazz.cardNumber = json.optString("cardNumber");
                                clazz.schoolIPAndPort = json.optString("schoolIPAndPort");

                                ClazzListManager.getInstance(context).insertOneClazz(clazz, uid, "1");

                                // The in-memory class map is only updated when it has been
                                // created.
                                if (Global.cHashMap != null)
                                    Global.cHashMap.put(clazzId, clazz);
                            }
                        } else {
                            // An empty array means the class is gone for this user. It is dropped
                            // from the in-memory map and from the class-dynamics records.
                            if (Global.cHashMap != null) {
                                Global.cHashMap.remove(clazzId);
                            }
                            ClassDynamicInfoManager.getInstance(context).deleteOne(clazzId, Global.userId);
                            List<ClassDynInfo> arrayList = ClassDynamicInfoManager.getInstance(context).getList(Global.userId);
                            // When no class keeps dynamic info, the position-4 counter is reset to
                            // "0". jumpType carries the class id only when that counter actually
                            // changed. The list needs at least five entries for fid[4].
                            if (arrayList.isEmpty()) {
                                String functionId = UserPreference.getInstance(context).getFunctionId();
                                String[] fid = functionId.split(",");
                                if (!"0".equals(fid[4])) {
                                    fid[4] = "0";
                                    UserPreference.getInstance(context).storeFunctionId(TextUtils.join(",", fid));
                                    jumpType = clazzId;
                                }
                            }
                        }
                        // The identity-change notification always opens IndexActivity, whatever
                        // the response contained.
                        Intent intent = new Intent(context, IndexActivity.class);
                        showNotification(context, title, message, PushConfig.IDENTITY_CHANGE_NOTIFICATIONID, intent);
                        // Receivers get the class id, or an empty string when no counter was
                        // reset.
                        sendService(context, jumpType, "com.juzi.exiaoxin.service");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 统一发送方法
     * @param action
     */
    private void sendService(Context context, String classId, String action){
        // The classId extra may be an empty string; see getLuRuClazzInfo.
        Intent intent = new Intent(action);
        intent.putExtra("classId",classId );
        context.sendBroadcast(intent);
    }

    /**
     * Used by the online path for one new article. It adds one to the global total, raises the
     * school's stored count and broadcasts at once.
     */
    public void addOnlineNum(Context context, String id) {
        Global.onlinecount = Global.onlinecount + 1;
        OnlineSchoolManager.getInstance(context).updateMsgNum(id, Global.userId);

        context.sendBroadcast(new Intent("com.exiaoxin.service.onlinenum"));
    }

    /**
     * Batch variant: adding a count of 3, for example, raises the global total by 3. It does not
     * broadcast, and handleOfflineNotification sends one broadcast after its loop.
     */
    public void addOnlineNum(Context context, String id, int count) {
        Global.onlinecount = Global.onlinecount + count;
        OnlineSchoolManager.getInstance(context).updateMsgNum(id, Global.userId, count);
    }

    private void showCircleRedPoint(Context context, String groupId) {
        String cId = Global.userId + "circle";
        ACache aCache = ACache.get(context);
        // The list of groups with red points is cached per user under the user id plus "circle".
        // It is null until first stored.
        ArrayList<String> hasRedLists = (ArrayList<String>) aCache.getAsObject(cId);
        if (hasRedLists == null)
            hasRedLists = new ArrayList<>();

        // Adding the same group id twice leaves one entry.
        if (!hasRedLists.contains(groupId))
            hasRedLists.add(groupId);

        aCache.put(cId, hasRedLists);

        String functionId = UserPreference.getInstance(context).getFunctionId();
        String[] fid = functionId.split(",");

        // Pads the counter list with six zeros when it is short. For example, ten entries become
        // sixteen, so position 10 exists for the showRedPoint call below. A trailing comma avoids
        // doubling it.
        if (fid.length < 16) {
            if (functionId.endsWith(",")) {
                UserPreference.getInstance(context).storeFunctionId(functionId + "0,0,0,0,0,0");
            } else {
                UserPreference.getInstance(context).storeFunctionId(functionId + ",0,0,0,0,0,0");
            }
        }

        // The counter is bumped only after the padded list is stored, because showRedPoint reads
        // the list back from preferences.
        showRedPoint(context, 10, "21", null);

        Intent intent2 = new Intent("com.juzi.exiaoxin.updateAdapter");
        context.sendBroadcast(intent2);
    }

    /**
     * 如果有一次更新多个动态的群 id 调用该方法
     *
     * @param context
     * @param groupIds 更新该动态流的多个 id
     */
    private void showCircleRedPoint(Context context, String[] groupIds) {
        // Same group recording and padding as the single-id version, but without bumping position
        // 10. Its caller queues that position in the batch instead.
        String cId = Global.userId + "circle";
        ArrayList<String> hasRedLists = (ArrayList<String>) ACache.get(context).getAsObject(cId);

        for (String groupId : groupIds) {

            if (hasRedLists == null)
                hasRedLists = new ArrayList<>();

            if (!hasRedLists.contains(groupId))
                hasRedLists.add(groupId);

        }

        ACache.get(context).put(cId, hasRedLists);

        String functionId = UserPreference.getInstance(context).getFunctionId();
        String[] fid = functionId.split(",");

        if (fid.length < 16) {
            if (functionId.endsWith(",")) {
                UserPreference.getInstance(context).storeFunctionId(functionId + "0,0,0,0,0,0");
            } else {
                UserPreference.getInstance(context).storeFunctionId(functionId + ",0,0,0,0,0,0");
            }
        }

        Intent intent2 = new Intent("com.juzi.exiaoxin.updateAdapter");
        context.sendBroadcast(intent2);
    }

    private void sendMsgMiddle(Context context) {
        // The middle red point is stored per user as the string "true" and announced right away.
        UserPreference.getInstance(context).storeMiddleRed("true", Global.userId);
        Intent intent = new Intent("com.exiaoxin.service.middleredpoint");
        intent.putExtra("isshow", "true");
        context.sendBroadcast(intent);
    }

    /**
     * Precondition: the stored list has more than position entries that parse as integers.
     * Otherwise the indexing or parsing throws, and the exception ends the caller's Runnable
     * before a notification is posted.
     */
    private void showRedPoint(Context context, int position, String functionId, Pair<String, String> intentExtra) {
        String[] fid = UserPreference.getInstance(context).getFunctionId().split(",");

        // Example: stored "0,2,0" with position 1 becomes "0,3,0".
        fid[position] = "" + (Integer.parseInt(fid[position]) + 1);
        UserPreference.getInstance(context).storeFunctionId(TextUtils.join(",", fid));

        Intent intent = new Intent("com.juzi.exiaoxin.shownewinfo");
        // The single-bump broadcast uses the "functionId" extra. The batch overload sends
        // "functionIds" with a comma-separated list.
        intent.putExtra("functionId", functionId);
        if (intentExtra != null)
            intent.putExtra(intentExtra.first, intentExtra.second);
        context.sendBroadcast(intent);
    }

    private void showNotification(Context context, String title, String content, int id, Intent pushIntent) {

        // With request code 0 and FLAG_UPDATE_CURRENT, intents that Intent.filterEquals treats as
        // equal share one PendingIntent, because extras are not compared. The newest extras
        // replace older ones, so an earlier notification for the same activity opens with the
        // latest extras.
        PendingIntent pushPendingintent = PendingIntent.getActivity(context, 0,
                pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icont)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pushPendingintent);
        Notification notification;
        // API 16 and above use build(). Older levels use getNotification, which those levels
        // provide.
        if(Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        CommonTools.setAlarmParams(notification, context);
        // Posting with an id already on screen replaces that notification. Branches that set no id
        // all share id 0.
        pushNotificatiomanager.notify(id, notification);
    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one log line per extra. A missing bundle gives an empty string.
        if (bundle == null)
            return "";

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys hold an int and a boolean, so they are read with typed getters rather
            // than getString.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra payload is logged and left out of the result.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    LogUtil.d("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    // Each top-level key of the extra JSON is printed on its own line, with its
                    // value as a string.
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtil.d("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Copies recent SDK log files from external storage, uploads the copies, and deletes them
     * afterwards, all on the pool.
     */
    private void uploadLogs() {
        ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
            @Override
            public void run() {
                File logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/imsdklogs/com/daltaria/xiaoxin");
                File[] files = logDir.listFiles();
                if (!logDir.exists() || files == null) return;

                // Orders files by name in reverse lexical order, so names a, c, b become c, b, a.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return -o1.getName().compareTo(o2.getName());
                    }
                });

                // At most the first five files after sorting are uploaded.
                if (files.length > 5) {
                    files = Arrays.copyOfRange(files, 0, 5);
                }

                final File[] newFiles = new File[files.length];
                for (int i = 0; i < files.length; i++) {
                    // Each file is copied next to itself with ".log" replaced by ".txt". Every
                    // occurrence in the name is replaced.
                    newFiles[i] = new File(files[i].getParentFile(), files[i].getName().replace(".log", ".txt"));
                    FileUtils.fileCopy(files[i].getAbsolutePath(), newFiles[i].getAbsolutePath());
                }

                final ArrayMap<String, String> headers = new ArrayMap<>(2);
                headers.put("Uid", "uid");
                headers.put("AccessToken", "AccessToken");

                NetConnectTools.getInstance().uploadSdkLogs(Global.UrlApi + "v1/uploadNoLimit", headers, Arrays.asList(newFiles), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtil.e(CommonTools.outputError(ex));
                    }

                    @Override
                    public void onFinished() {
                        // The copies are deleted when the upload finishes, whatever its outcome.
                        // The original log files stay in place.
                        for (File newFile : newFiles) {
                            newFile.delete();
                        }
                    }
                });
            }
        });
    }

}
