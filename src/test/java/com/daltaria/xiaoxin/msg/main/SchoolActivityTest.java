package com.daltaria.xiaoxin.msg.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.msg.contact.SearchClazzActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolNewsActivity;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.timmsg.ui.ContactActivity;
import com.daltaria.xiaoxin.timmsg.ui.GroupListActivity;
import com.tencent.imsdk.TIMConversationType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.server.Store;

/** The schools list, searching classes, a photo. */
public class SchoolActivityTest extends ChatSteps {

    /** The schools back as seeded: the parent follows the one school the seed says (other tests follow more). */
    @Before
    public void schoolsAsSeeded() throws Exception {
        java.io.InputStream in = Store.class.getResourceAsStream("seed.json");
        JSONArray seeded = new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                .getJSONArray("onlineSchools");
        in.close();
        Store store = server.store();
        synchronized (store) {
            JSONArray rows = store.table("onlineSchools");
            while (rows.length() > 0) {
                rows.remove(rows.length() - 1);
            }
            for (int i = 0; i < seeded.length(); i++) {
                rows.put(new JSONObject(seeded.getJSONObject(i).toString()));
            }
        }
    }

    @Test
    public void theFollowedSchoolsAreListedAndOpen() {
        loginAs("13800000001", PARENT);
        // the followed schools are read again once the main screen has set the push tags
        // (the app's database may still hold the schools an earlier test left: wait for the refreshed one)
        waitFor(() -> {
            java.util.List<com.daltaria.xiaoxin.model.OnlineSchool> followed =
                    OnlineSchoolManager.getInstance(app).getAllOnlineSchool(PARENT);
            return followed.size() == 1 && "os-1".equals(followed.get(0).p_id);
        });
        SchoolActivity schools = launch(SchoolActivity.class);
        ListView list = (ListView) schools.findViewById(R.id.lv_school);
        waitFor(() -> rowWith(list, "实验小学网校") >= 0);
        int row = rowWith(list, "实验小学网校");
        // the parent receives its messages (receiveMsg -1): not marked 已屏蔽
        assertTrue(!viewText(list.getAdapter().getView(row, null, list)).contains("已屏蔽"));
        assertTrue(viewText(list.getAdapter().getView(row - 1, null, list)).contains("S"));

        // a followed school (isFollow "-1") opens its news; SchoolActivity opens the detail page only for "1"
        ChatSteps.itemClick(list, row);
        Intent open = nextStarted(schools);
        assertEquals(OnlineSchoolNewsActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aClassIsFoundByNameAndItsGroupChatOpens() {
        loginAs("13800000001", PARENT);
        ContactActivity contacts = launch(ContactActivity.class);
        android.support.v7.widget.RecyclerView friends =
                (android.support.v7.widget.RecyclerView) contacts.findViewById(R.id.lv_friend);
        android.support.v7.widget.RecyclerView.ViewHolder head = friends.getAdapter().onCreateViewHolder(friends, 0);
        friends.getAdapter().onBindViewHolder(head, 0);
        head.itemView.findViewById(R.id.clazz).performClick();
        GroupListActivity groups = follow(contacts, GroupListActivity.class);
        assertTrue(screenText(groups).contains("一年级1班"));

        click(groups, R.id.rl_search);
        SearchClazzActivity search = follow(groups, SearchClazzActivity.class);
        type(search, R.id.et_search, "一年级");
        ListView results = (ListView) search.findViewById(R.id.msg_lv);
        assertEquals(1, results.getAdapter().getCount());
        ChatActivity chat = clickRow(search, results, 0, ChatActivity.class);
        assertEquals(CLASS, chat.getIntent().getStringExtra("identify"));
        assertEquals(TIMConversationType.Group, chat.getIntent().getSerializableExtra("timType"));

        type(search, R.id.et_search, "三年级");
        assertEquals(0, results.getAdapter().getCount());
    }
}
