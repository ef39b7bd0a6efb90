package com.daltaria.xiaoxin.timmsg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.msg.groupchat.GroupMemsActivity;
import com.daltaria.xiaoxin.msg.groupchat.SelectCanSilenceActivity;
import com.daltaria.xiaoxin.msg.groupchat.SilenceActivity;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A class group's profile, its members, muting members, my nickname in it. */
public class GroupProfileActivityTest extends ChatSteps {

    /** The member logs in, opens the class group's chat and its 群聊信息. */
    private GroupProfileActivity openGroupProfile(String phone, String uid) {
        loginAs(phone, uid);
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", CLASS).putExtra("timType", TIMConversationType.Group));
        chat.findViewById(R.id.topbar_right_img).performClick();
        GroupProfileActivity profile = follow(chat, GroupProfileActivity.class);
        waitFor(() -> screenText(profile).contains("全部群成员(3人)"));
        return profile;
    }

    private static JSONObject member(JSONObject clazz, String uid) {
        JSONArray members = clazz.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (uid.equals(members.optJSONObject(i).optString("userId"))) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    @After
    public void everyoneMayChatAgain() {
        JSONObject clazz = server.store().find("classes", "classId", CLASS);
        JSONArray members = clazz.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            members.optJSONObject(i).remove("isChat");
        }
    }

    @Test
    public void theTeacherMutesAParent() {
        GroupProfileActivity profile = openGroupProfile("13800000002", TEACHER);
        String shown = screenText(profile);
        assertTrue(shown.contains("一年级1班"));
        assertTrue(shown.contains("语文"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_silence).getVisibility());

        click(profile, R.id.tv_silence);
        SelectCanSilenceActivity select = follow(profile, SelectCanSilenceActivity.class);
        ListView list = (ListView) select.findViewById(R.id.list);
        int parent = rowWith(list, "王芳");
        assertTrue(parent >= 0);
        list.getAdapter().getView(parent, null, list).performClick();
        select.findViewById(R.id.topbar_right_text).performClick();
        clickInDialog(R.id.btnSure);
        waitFor(select::isFinishing);

        JSONObject clazz = server.store().find("classes", "classId", CLASS);
        assertEquals(-1, member(clazz, PARENT).optInt("isChat"));
        assertEquals(1, member(clazz, "u-entered-1").optInt("isChat", 1));
        try {
            IMStandIn.sendText(PARENT, TIMConversationType.Group, CLASS, "大家好");
            fail("a muted parent's message went out");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("10017"));
        }
    }

    @Test
    public void theTeacherSearchesTheMembersToMute() {
        GroupProfileActivity profile = openGroupProfile("13800000002", TEACHER);
        click(profile, R.id.tv_silence);
        SelectCanSilenceActivity select = follow(profile, SelectCanSilenceActivity.class);
        ListView list = (ListView) select.findViewById(R.id.list);
        // no one picked yet
        type(select, R.id.et_search, "王");
        assertTrue(rowWith(list, "王芳") >= 0);
        assertEquals(-1, rowWith(list, "陈静"));
    }

    @Test
    public void theTeacherLiftsAMute() {
        // the parent was muted earlier
        standin.server.Store.put(member(server.store().find("classes", "classId", CLASS), PARENT), "isChat", -1);
        GroupProfileActivity profile = openGroupProfile("13800000002", TEACHER);
        IMStandIn.setSilence(CLASS, PARENT, 600);
        click(profile, R.id.tv_silence);
        SilenceActivity silenced = follow(profile, SilenceActivity.class);
        ListView list = (ListView) silenced.findViewById(R.id.silence_lv);
        // W, 王芳
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(viewText(row).contains("王芳"));
        row.findViewById(R.id.item_right).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);

        assertEquals(1, member(server.store().find("classes", "classId", CLASS), PARENT).optInt("isChat"));
        IMStandIn.sendText(PARENT, TIMConversationType.Group, CLASS, "谢谢老师");
        assertEquals(1, IMStandIn.messages(TEACHER, TIMConversationType.Group, CLASS).size());
    }

    @Test
    public void aMutedMemberIsSwipedOpen() {
        standin.server.Store.put(member(server.store().find("classes", "classId", CLASS), PARENT), "isChat", -1);
        GroupProfileActivity profile = openGroupProfile("13800000002", TEACHER);
        click(profile, R.id.tv_silence);
        SilenceActivity silenced = follow(profile, SilenceActivity.class);
        ListView list = (ListView) silenced.findViewById(R.id.silence_lv);
        waitFor(() -> list.getChildCount() == 2);
        // the teacher swipes 王芳's row (under W) to the left: 解除禁言 shows
        View row = list.getChildAt(1);
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 150, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(row.findViewById(R.id.item_right).getWidth(), row.getScrollX());
        assertFalse(row.isPressed());
    }

    @Test
    public void theMembersAreListedByLetter() {
        GroupProfileActivity profile = openGroupProfile("13800000001", PARENT);
        assertEquals(View.GONE, profile.findViewById(R.id.tv_silence).getVisibility());
        click(profile, R.id.rl_membs);
        GroupMemsActivity members = follow(profile, GroupMemsActivity.class);
        ListView list = (ListView) members.findViewById(R.id.lv_groupmems);
        // C 陈静, L 李明, W 王芳, each under its letter
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(rowWith(list, "李明") < rowWith(list, "王芳"));
        // the teacher by the subject taught, a parent by the child
        assertTrue(viewText(list.getAdapter().getView(rowWith(list, "李明"), null, list)).contains("语文老师"));
        assertTrue(viewText(list.getAdapter().getView(rowWith(list, "王芳"), null, list)).contains("王小明的家长"));
    }

    @Test
    public void aMemberWithoutANameIsListedUnderHash() {
        JSONObject entered = server.store().user("u-entered-1");
        String name = entered.optString("fullName");
        standin.server.Store.put(entered, "fullName", "");
        try {
            GroupProfileActivity profile = openGroupProfile("13800000001", PARENT);
            click(profile, R.id.rl_membs);
            GroupMemsActivity members = follow(profile, GroupMemsActivity.class);
            ListView list = (ListView) members.findViewById(R.id.lv_groupmems);
            // L 李明, W 王芳, and the member with no name under #
            assertEquals(6, list.getAdapter().getCount());
            assertTrue(rowWith(list, "王芳") >= 0);
            assertTrue(rowWith(list, "#") >= 0);
        } finally {
            standin.server.Store.put(entered, "fullName", name);
        }
    }

    @Test
    public void myNicknameInTheGroupIsSaved() {
        GroupProfileActivity profile = openGroupProfile("13800000001", PARENT);
        click(profile, R.id.layout_set_nickname);
        SetNickNameActivity set = follow(profile, SetNickNameActivity.class);
        type(set, R.id.et_nickname, "  ");
        set.findViewById(R.id.topbar_right_text).performClick();
        waitForToast("昵称不能为空");

        type(set, R.id.et_nickname, "小明妈妈");
        set.findViewById(R.id.topbar_right_text).performClick();
        waitFor(set::isFinishing);
        final String[] card = new String[1];
        TIMGroupManagerExt.getInstance().getSelfInfo(CLASS, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int code, String desc) {
                card[0] = "error " + code;
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo info) {
                card[0] = info.getNameCard();
            }
        });
        waitFor(() -> card[0] != null);
        assertEquals("小明妈妈", card[0]);
    }

    @Test
    public void aParentMayNotMuteAnyone() throws Exception {
        loginAs("13800000001", PARENT);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("xiaoxin.server")
                + "api/v2/user/isChat/" + CLASS + "/-1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Uid", PARENT);
        c.setRequestProperty("AccessToken", UserPreference.getInstance(app).getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"uids\":[\"u-entered-1\"]}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(403, c.getResponseCode());
        assertEquals(1, member(server.store().find("classes", "classId", CLASS), "u-entered-1").optInt("isChat", 1));
    }
}
