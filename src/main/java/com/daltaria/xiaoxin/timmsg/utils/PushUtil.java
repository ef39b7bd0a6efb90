package com.daltaria.xiaoxin.timmsg.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.timmsg.model.CustomMessage;
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.timmsg.model.Message;
import com.daltaria.xiaoxin.timmsg.model.MessageFactory;
import com.daltaria.xiaoxin.util.CommonTools;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * 聊天消息的通知栏提醒：应用在后台时，收到的新消息显示在通知栏（设为“接收不提醒”的群除外），
 * 点击进入主界面的消息页
 */
public class PushUtil implements Observer {

    /**
     * A fixed id, so each new notification replaces the previous one: at most one chat
     * notification is shown.
     */
    private static final int PUSH_ID = 1;

    private static final PushUtil instance = new PushUtil();

    private PushUtil() {
    }

    /**
     * 每次登录后调用：开始接收新消息
     */
    public static PushUtil getInstance() {
        // Registers on every call, so it must run after each login before messages arrive.
        MessageEvent.getInstance().addObserver(instance);
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent && data instanceof TIMMessage) {
            pushNotify((TIMMessage) data);
        }
    }

    private void pushNotify(TIMMessage msg) {
        // Own messages, such as those sent from another device, are skipped. Nothing is shown
        // before Foreground.init has run or while any activity is started.
        if (msg.isSelf() || Foreground.get() == null || Foreground.get().isForeground()) {
            return;
        }
        boolean group = msg.getConversation() != null && msg.getConversation().getType() == TIMConversationType.Group;
        // A group notifies only when it is set to ReceiveAndNotify; every other option is silent.
        if (group && GroupInfo.getInstance().getMessageOpt(msg.getConversation().getPeer())
                != TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
            return;
        }
        Message message = MessageFactory.getMessage(msg);
        // Typing-status custom messages and messages MessageFactory can't build produce no
        // notification.
        if (message == null || (message instanceof CustomMessage && ((CustomMessage) message).getType() == CustomMessage.TYPE_INPUTING)) {
            return;
        }
        Context context = EXXApplication.getmContext();
        String title = group ? GroupInfo.getInstance().getGroupName(msg.getConversation().getPeer()) : message.getSenderName();
        String content = group ? message.getSenderName() + ":" + message.getSummary() : message.getSummary();

        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra("id", 1);
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its extras
        // updated. FLAG_IMMUTABLE is required on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icont)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();
        CommonTools.setAlarmParams(notification, context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(PUSH_ID, notification);
    }
}
