package com.daltaria.xiaoxin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Sharing an article or forwarding a message to a contact or a class group. */
public class ShareContactActivityTest extends ChatSteps {

    @Test
    public void anArticleIsSharedToAFriendsChat() throws Exception {
        loginAs("13800000001", PARENT);
        Article article = new Article();
        article.p_id = "a-1";
        article.s_title = "如何培养孩子的阅读习惯";
        article.s_abstract = "每天二十分钟亲子阅读";
        article.s_pic = "/files/cos/seed/a1.png";
        article.s_html = "";
        article.s_type = "0";
        ShareContactActivity share = launch(ShareContactActivity.class, new Intent(app, ShareContactActivity.class)
                .putExtra("type", "2").putExtra("article", article));
        assertTrue(screenText(share).contains("选择联系人"));
        ListView list = (ListView) share.findViewById(R.id.list);
        // on its first open after the login: the class groups first, then the friends
        assertTrue(rowWith(list, "一年级1班") >= 0 && rowWith(list, "一年级1班") < rowWith(list, "李明"));

        ChatActivity chat = clickRow(share, list, rowWith(list, "李明"), ChatActivity.class);
        assertEquals(TEACHER, chat.getIntent().getStringExtra("identify"));
        assertTrue(viewText(dialog().getWindow().getDecorView()).contains("每天二十分钟亲子阅读"));
        clickInDialog(R.id.btnSure);
        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).size() == 1);
        TIMMessage got = IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).get(0);
        JSONObject data = new JSONObject(new String(((TIMCustomElem) got.getElement(0)).getData(), StandardCharsets.UTF_8));
        assertEquals(2, data.getJSONObject("Head").getInt("CustomTypeId"));
        assertEquals("a-1", data.getJSONObject("Body").getString("kIMA_P_ID"));
        assertEquals("如何培养孩子的阅读习惯", data.getJSONObject("Body").getString("kIMA_P_Title"));
    }

    @Test
    public void aTextIsForwardedToTheClassGroup() {
        loginAs("13800000001", PARENT);
        IMStandIn.sendText(TEACHER, TIMConversationType.C2C, PARENT, "周五下午开家长会");
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", TEACHER).putExtra("timType", TIMConversationType.C2C));
        ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> rowWith(messages, "周五下午开家长会") >= 0);
        View row = messages.getAdapter().getView(rowWith(messages, "周五下午开家长会"), null, messages);
        row.findViewById(R.id.leftMessage).performLongClick();
        ((LinearLayout) dialog().findViewById(R.id.text_zhuanfaviewlayout)).performClick();
        ShareContactActivity share = follow(chat, ShareContactActivity.class);

        ListView list = (ListView) share.findViewById(R.id.list);
        itemClick(list, rowWith(list, "一年级1班"));
        clickInDialog(R.id.btnSure);
        waitFor(share::isFinishing);
        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.Group, CLASS).size() == 1);
        TIMMessage got = IMStandIn.messages(TEACHER, TIMConversationType.Group, CLASS).get(0);
        assertEquals("周五下午开家长会", ((TIMTextElem) got.getElement(0)).getText());
        assertEquals(PARENT, got.getSender());
    }

    @Test
    public void aGroupMadeWhileTheScreenIsOpenIsListedAndSharedToAsAGroup() {
        loginAs("13800000001", PARENT);
        Article article = new Article();
        article.p_id = "a-1";
        article.s_title = "如何培养孩子的阅读习惯";
        ShareContactActivity share = launch(ShareContactActivity.class, new Intent(app, ShareContactActivity.class)
                .putExtra("type", "2").putExtra("article", article));
        IMStandIn.createGroup("g-talk", "家长讨论组", "Private", TEACHER, PARENT);
        ListView list = (ListView) share.findViewById(R.id.list);
        waitFor(() -> rowWith(list, "家长讨论组") == 0);

        ChatActivity chat = clickRow(share, list, 0, ChatActivity.class);
        assertEquals("g-talk", chat.getIntent().getStringExtra("identify"));
        assertEquals(TIMConversationType.Group, chat.getIntent().getSerializableExtra("timType"));
    }
}
