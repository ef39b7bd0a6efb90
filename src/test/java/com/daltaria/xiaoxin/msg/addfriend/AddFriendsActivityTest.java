package com.daltaria.xiaoxin.msg.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ContactActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.tencent.imsdk.IMStandIn;

import org.junit.Test;

/** Adding a friend found by phone number or by scanning his card. */
public class AddFriendsActivityTest extends ChatSteps {

    private AddFriendsActivity openAddFriends() {
        ContactActivity contacts = openContacts(loginAs("13800000001", PARENT));
        contacts.findViewById(R.id.topbar_right_img).performClick();
        return follow(contacts, AddFriendsActivity.class);
    }

    @Test
    public void aUserFoundByPhoneIsAskedToBeAFriend() {
        AddFriendsActivity add = openAddFriends();
        type(add, R.id.et_num, "13800000004");
        click(add, R.id.btn_search_friends);
        AddFriendActivity person = follow(add, AddFriendActivity.class);
        assertEquals(PRINCIPAL, person.getIntent().getStringExtra("id"));
        waitFor(() -> screenText(person).contains("张校长"));
        assertTrue(screenText(person).contains("100004"));
        assertEquals("我是王芳", ((android.widget.EditText) person.findViewById(R.id.editMessage)).getText().toString());

        click(person, R.id.btn_sendMsg);
        waitFor(person::isFinishing);
        // the principal has the request, and accepting it makes them friends
        assertTrue(IMStandIn.answerFriendRequest(PRINCIPAL, PARENT, true));
        assertTrue(IMStandIn.isFriend(PARENT, PRINCIPAL));
    }

    @Test
    public void aFriendFoundByPhoneOpensHisProfile() {
        AddFriendsActivity add = openAddFriends();
        type(add, R.id.et_num, "13800000002");
        click(add, R.id.btn_search_friends);
        ProfileActivity profile = follow(add, ProfileActivity.class);
        assertEquals(TEACHER, profile.getIntent().getStringExtra("identify"));
    }

    @Test
    public void aScannedCardOfAFriendOpensHisProfile() {
        AddFriendsActivity add = openAddFriends();
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.rl_scan);
        // the camera reads 李明's card as MyQRActivity draws it
        Intent scan = nextStarted(add).putExtra("SCAN_RESULT", "{\"type\":\"1\",\"id\":\"13800000002\"}");
        ProfileActivity profile = follow(launch(CaptureActivity.class, scan), ProfileActivity.class);
        assertEquals(TEACHER, profile.getIntent().getStringExtra("identify"));
    }

    @Test
    public void anUnknownNumberIsRefused() {
        AddFriendsActivity add = openAddFriends();
        type(add, R.id.et_num, "13900000000");
        click(add, R.id.btn_search_friends);
        waitForToast("该账号不存在");
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void aScannedCardOfAnUnknownNumberIsRefusedAsTyped() {
        AddFriendsActivity add = openAddFriends();
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.rl_scan);
        Intent scan = nextStarted(add).putExtra("SCAN_RESULT", "{\"type\":\"1\",\"id\":\"13900000000\"}");
        launch(CaptureActivity.class, scan);
        waitForToast("该账号不存在");
    }

    @Test
    public void oneselfAndNothingAreNotSearched() {
        AddFriendsActivity add = openAddFriends();
        type(add, R.id.et_num, "13800000001");
        click(add, R.id.btn_search_friends);
        waitForToast("您当前输入的是自己的账号");
        type(add, R.id.et_num, "");
        click(add, R.id.btn_search_friends);
        waitForToast("请输入您想要添加的账号");
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(server.store().posts().stream().noneMatch(p -> p.optString("path").contains("/friends/")));
    }
}
