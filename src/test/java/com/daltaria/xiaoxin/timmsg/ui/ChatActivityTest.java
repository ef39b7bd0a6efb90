package com.daltaria.xiaoxin.timmsg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.model.CustomMessage;
import com.daltaria.xiaoxin.timmsg.utils.FileUtil;
import com.daltaria.xiaoxin.view.ChatInput;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Chatting with a friend or in a class group. */
public class ChatActivityTest extends ChatSteps {

    /** The parent opens the teacher's profile from the contacts and taps 发消息. */
    private ChatActivity chatWithTeacher() {
        loginAs("13800000001", PARENT);
        ProfileActivity profile = launch(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("identify", TEACHER));
        click(profile, R.id.btn_sendMsg);
        return follow(profile, ChatActivity.class);
    }

    private static void send(ChatActivity chat, String text) {
        ChatInput input = (ChatInput) chat.findViewById(R.id.input_panel);
        input.getEditText().setText(text);
        input.findViewById(R.id.btn_send).performClick();
    }

    private static String text(TIMMessage m) {
        return ((TIMTextElem) m.getElement(0)).getText();
    }

    @Test
    public void aTextGoesToTheFriendAndHisReplyShows() {
        ChatActivity chat = chatWithTeacher();
        assertTrue(screenText(chat).contains("李明"));
        ListView list = (ListView) chat.findViewById(R.id.list);

        send(chat, "老师好[微笑]");
        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).size() == 1);
        assertEquals("老师好[微笑]", text(IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).get(0)));
        assertEquals(1, IMStandIn.unread(TEACHER, TIMConversationType.C2C, PARENT));
        waitFor(() -> rowWith(list, "老师好") >= 0);
        assertEquals("", ((ChatInput) chat.findViewById(R.id.input_panel)).getText().toString());

        IMStandIn.sendText(TEACHER, TIMConversationType.C2C, PARENT, "收到，明天见");
        waitFor(() -> rowWith(list, "收到，明天见") >= 0);
        // what is shown on the open chat is read
        assertEquals(0, IMStandIn.unread(PARENT, TIMConversationType.C2C, TEACHER));
    }

    @Test
    public void aVoiceHeldOverOneSecondIsSent() throws Exception {
        ChatActivity chat = chatWithTeacher();
        // what the phone's microphone records goes to the recorder's file
        File sound = new File(FileUtil.getCacheFilePath("tempAudio"));
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write("#!AMR\n recorded".getBytes(StandardCharsets.UTF_8));
        }
        ChatInput input = (ChatInput) chat.findViewById(R.id.input_panel);
        input.findViewById(R.id.btn_voice).performClick();
        View talk = input.getVoiceBtn();
        assertEquals(View.VISIBLE, talk.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        talk.getLocationInWindow(at);
        float x = at[0] + talk.getWidth() / 2f;
        float y = at[1] + talk.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        chat.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).size() == 1);
        TIMSoundElem got = (TIMSoundElem) IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).get(0).getElement(0);
        assertEquals(2, got.getDuration());
        assertTrue(got.getDataSize() > 0);
    }

    /** The parent records a clip with the phone's camera app in the chat, and it goes to the teacher. */
    private void sendRecordedVideo(ChatActivity chat) throws Exception {
        ChatInput input = (ChatInput) chat.findViewById(R.id.input_panel);
        input.findViewById(R.id.btn_add).performClick();
        input.findViewById(R.id.btn_video).performClick();
        // the phone's camera app records the clip where the app asked and answers OK
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "VideoCamera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        TCVideoRecordActivity record = follow(chat, TCVideoRecordActivity.class);
        Intent capture = nextStarted(record);
        File clip = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(record.getIntent(), shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());

        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).size() == 1);
    }

    @Test
    public void aRecordedVideoIsUploadedAndShows() throws Exception {
        ChatActivity chat = chatWithTeacher();
        sendRecordedVideo(chat);
        TIMCustomElem got = (TIMCustomElem) IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).get(0).getElement(0);
        JSONObject body = new JSONObject(new String(got.getData(), StandardCharsets.UTF_8)).getJSONObject("Body");
        String cos = System.getProperty("xiaoxin.server") + "files/cos/" + PARENT;
        assertTrue(body.toString(), body.getString("kIMA_P_URL").startsWith(cos + "/video/"));
        assertTrue(body.getString("kIMA_P_ImageURL").startsWith(cos + "/image/"));
        ListView list = (ListView) chat.findViewById(R.id.list);
        // the sender's chat shows it, sent
        waitFor(() -> list.getAdapter().getCount() == 1
                && ((CustomMessage) list.getAdapter().getItem(0)).getCustomInfo().customVideoStatus == 1);
    }

    @Test
    public void anOwnVideoReadBackIsSentAndCanBeForwarded() throws Exception {
        ChatActivity chat = chatWithTeacher();
        sendRecordedVideo(chat);
        chat.finish();
        ChatActivity again = launch(ChatActivity.class, chat.getIntent());
        ListView list = (ListView) again.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(row.findViewById(R.id.sending).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.rightMessage).performLongClick();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.text_zhuanfaviewlayout).getVisibility());
    }

    @Test
    public void theHistoryShowsWhenTheChatOpens() {
        loginAs("13800000001", PARENT);
        IMStandIn.sendText(TEACHER, TIMConversationType.C2C, PARENT, "家长会改到周五");
        IMStandIn.sendText(PARENT, TIMConversationType.C2C, TEACHER, "好的");
        // the news of the teacher's message reaches the phone before the chat is opened
        shadowOf(Looper.getMainLooper()).idle();
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", TEACHER).putExtra("timType", TIMConversationType.C2C));
        ListView list = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(rowWith(list, "家长会改到周五") < rowWith(list, "好的"));
    }

    @Test
    public void anUnsentTextStaysAsADraft() {
        loginAs("13800000001", PARENT);
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("identify", TEACHER).putExtra("timType", TIMConversationType.C2C);
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ((ChatInput) first.get().findViewById(R.id.input_panel)).getEditText().setText("明天请假");
        first.pause().stop().destroy();
        assertTrue(new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, TEACHER)).hasDraft());

        ChatActivity again = launch(ChatActivity.class, intent);
        waitFor(() -> "明天请假".equals(((ChatInput) again.findViewById(R.id.input_panel)).getText().toString()));
        assertTrue(IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).isEmpty());
    }

    @Test
    public void aMemberChosenAfterAtIsMentionedInTheGroup() {
        loginAs("13800000001", PARENT);
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", CLASS).putExtra("timType", TIMConversationType.Group));
        assertTrue(screenText(chat).contains("一年级1班"));
        ChatInput input = (ChatInput) chat.findViewById(R.id.input_panel);
        input.getEditText().setText("@");
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAtPersonActivity.class.getName(), choose.getComponent().getClassName());

        ChooseAtPersonActivity chooser = launch(ChooseAtPersonActivity.class, choose);
        ListView members = (ListView) chooser.findViewById(R.id.list);
        waitFor(() -> members.getAdapter().getCount() == 2);
        int teacher = rowWith(members, "李明");
        assertTrue(teacher >= 0);
        View row = members.getAdapter().getView(teacher, null, members);
        row.performClick();
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(TEACHER, result.getStringExtra(ChooseAtPersonActivity.EXTRA_USERID));

        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, result);
        input.getEditText().append("请看一下作业");
        input.findViewById(R.id.btn_send).performClick();
        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.Group, CLASS).size() == 1);
        TIMMessage got = IMStandIn.messages(TEACHER, TIMConversationType.Group, CLASS).get(0);
        assertEquals("@李明\u2005请看一下作业", text(got));
        assertEquals(TEACHER, got.getCustomStr());
    }

    @Test
    public void aMutedMemberCannotSendInTheGroup() {
        loginAs("13800000001", PARENT);
        IMStandIn.setSilence(CLASS, PARENT, 600);
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", CLASS).putExtra("timType", TIMConversationType.Group));
        send(chat, "大家好");
        waitFor(() -> {
            List<TIMMessage> mine = IMStandIn.messages(PARENT, TIMConversationType.Group, CLASS);
            return mine.size() == 1 && mine.get(0).status() == TIMMessageStatus.SendFail;
        });
        assertTrue(IMStandIn.messages(TEACHER, TIMConversationType.Group, CLASS).isEmpty());
        ListView list = (ListView) chat.findViewById(R.id.list);
        shadowOf(list).populateItems();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sendError).getVisibility());
        assertFalse(row.findViewById(R.id.sending).getVisibility() == View.VISIBLE);
    }

    /** The push service brings the class's 全部成员禁言 on or off (type 0 on, 1 off). */
    private void pushClassMute(String type) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"from\":\"7\",\"type\":\"" + type + "\",\"id\":\"" + CLASS
                        + "\",\"senderId\":\"" + TEACHER + "\",\"createTime\":\"2024-09-07 11:00:00\"}"));
    }

    /** A finger's tap on the view, as the chat screen gets it. */
    private static void tap(ChatActivity chat, View v) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTypedTextIsNotSentWhileTheClassIsMutedAndIsAfter() {
        loginAs("13800000001", PARENT);
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", CLASS).putExtra("timType", TIMConversationType.Group));
        ChatInput input = (ChatInput) chat.findViewById(R.id.input_panel);
        input.getEditText().setText("大家好");
        pushClassMute("0");
        waitFor(() -> !input.getEditText().isEnabled());
        tap(chat, input.findViewById(R.id.btn_send));
        assertTrue(IMStandIn.messages(PARENT, TIMConversationType.Group, CLASS).isEmpty());
        assertEquals("大家好", input.getText().toString());

        pushClassMute("1");
        waitFor(() -> input.getEditText().isEnabled());
        tap(chat, input.findViewById(R.id.btn_send));
        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.Group, CLASS).size() == 1);
    }
}
