package com.daltaria.xiaoxin.timmsg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.tencent.imsdk.IMStandIn;

import org.junit.Test;

/** Answering friend requests under 新的朋友. */
public class FriendshipHandleActivityTest extends ChatSteps {

    private FriendshipManageMessageActivity openNewFriends() {
        com.daltaria.xiaoxin.fragment.IndexActivity index = loginAs("13800000001", PARENT);
        IMStandIn.requestFriend(PRINCIPAL, PARENT, "我是实验小学张校长");
        // the request counts on the messages tab and on 新的朋友 in the contacts
        waitFor(() -> "1".equals(((android.widget.TextView) index.findViewById(R.id.msg_num)).getText().toString()));
        ContactActivity contacts = openContacts(index);
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) contacts.findViewById(R.id.lv_friend);
        android.support.v7.widget.RecyclerView.ViewHolder head = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(head, 0);
        assertTrue(find(head.itemView, "1") != null);
        head.itemView.findViewById(R.id.newFri).performClick();
        return follow(contacts, FriendshipManageMessageActivity.class);
    }

    @Test
    public void aRequestIsAcceptedOnItsDetails() {
        FriendshipManageMessageActivity requests = openNewFriends();
        ListView list = (ListView) requests.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        String row = viewText(list.getAdapter().getView(0, null, list));
        assertTrue(row.contains("张校长"));
        assertTrue(row.contains("附加信息:我是实验小学张校长"));

        FriendshipHandleActivity details = clickRow(requests, list, 0, FriendshipHandleActivity.class);
        assertEquals(PRINCIPAL, details.getIntent().getStringExtra("id"));
        waitFor(() -> screenText(details).contains("100004"));
        assertTrue(screenText(details).contains("我是实验小学张校长"));
        click(details, R.id.agree);
        waitFor(details::isFinishing);
        assertTrue(IMStandIn.isFriend(PARENT, PRINCIPAL));
        assertTrue(IMStandIn.isFriend(PRINCIPAL, PARENT));
    }

    @Test
    public void aRequestIsAcceptedFromTheList() {
        FriendshipManageMessageActivity requests = openNewFriends();
        ListView list = (ListView) requests.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.add).performClick();
        waitFor(() -> IMStandIn.isFriend(PARENT, PRINCIPAL));
        waitFor(() -> viewText(list.getAdapter().getView(0, null, list)).contains(requests.getString(R.string.main_newfri_accept)));
    }

    @Test
    public void aRefusedRequestMakesNoFriends() {
        FriendshipManageMessageActivity requests = openNewFriends();
        ListView list = (ListView) requests.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        FriendshipHandleActivity details = clickRow(requests, list, 0, FriendshipHandleActivity.class);
        click(details, R.id.reject);
        waitFor(details::isFinishing);
        assertFalse(IMStandIn.isFriend(PARENT, PRINCIPAL));
        // nothing is left to answer
        assertFalse(IMStandIn.answerFriendRequest(PARENT, PRINCIPAL, true));
    }
}
