package com.daltaria.xiaoxin.timmsg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.msg.adapter.GroupListAdapter;
import com.daltaria.xiaoxin.msg.contact.SearchFriendActivity;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.tencent.imsdk.IMStandIn;

import org.junit.Test;

import java.util.ArrayList;

/** The contacts and a contact's profile. */
public class ContactActivityTest extends ChatSteps {

    private ContactActivity openContacts() {
        return openContacts(loginAs("13800000001", PARENT));
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void aFriendIsListedUnderHisLetterAndOpensHisProfile() {
        ContactActivity contacts = openContacts();
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.lv_friend);
        // the search, new friends and classes head, then the friend
        assertEquals(2, list.getAdapter().getItemCount());
        View friend = row(list, 1);
        String text = viewText(friend);
        assertTrue(text.contains("李明"));
        assertTrue(text.contains("L"));
        assertTrue(text.contains("1位联系人"));

        friend.performClick();
        ProfileActivity profile = follow(contacts, ProfileActivity.class);
        assertEquals(TEACHER, profile.getIntent().getStringExtra("identify"));
        waitFor(() -> screenText(profile).contains("100002"));
        String shown = screenText(profile);
        assertTrue(shown.contains("李明"));
        assertTrue(shown.contains("北京市北京市西城区"));
    }

    @Test
    public void aFriendCanBeFoundByName() {
        ContactActivity contacts = openContacts();
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.lv_friend);
        row(list, 0).findViewById(R.id.et_search).performClick();
        SearchFriendActivity search = follow(contacts, SearchFriendActivity.class);
        type(search, R.id.et_search, "李");
        android.widget.ListView results = (android.widget.ListView) search.findViewById(R.id.msg_lv);
        assertEquals(1, results.getAdapter().getCount());
        type(search, R.id.et_search, "张");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void deletingAFriendRemovesHimFromBothSides() {
        loginAs("13800000001", PARENT);
        ProfileActivity profile = launch(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("identify", TEACHER));
        profile.findViewById(R.id.topbar_right_img).performClick();
        clickInDialog(R.id.btn_delfriend);
        waitFor(profile::isFinishing);
        assertTrue(!IMStandIn.isFriend(PARENT, TEACHER) && !IMStandIn.isFriend(TEACHER, PARENT));
        java.util.List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        Intent gone = sent.get(sent.size() - 1);
        assertEquals("com.exiaoxin.service.msgc2c", gone.getAction());
        assertEquals(TEACHER, gone.getStringExtra("id"));
    }

    @Test
    public void theClassGroupListShowsEachClassAndUnderTheLastHowManyThereAre() {
        ArrayList<Clazz> classes = new ArrayList<>();
        for (String name : new String[]{"一年级1班", "一年级2班"}) {
            Clazz clazz = new Clazz();
            clazz.className = name;
            clazz.role = "parent";
            classes.add(clazz);
        }
        ListView list = new ListView(app);
        GroupListAdapter adapter = new GroupListAdapter(classes, app);
        list.setAdapter(adapter);
        assertEquals("一年级1班\n", viewText(adapter.getView(0, null, list)));
        assertEquals("一年级2班\n2个班级群聊\n", viewText(adapter.getView(1, null, list)));
    }
}
