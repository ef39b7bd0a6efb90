package com.daltaria.xiaoxin.msg.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ContactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Friends found among the phone's contacts. */
public class PhoneContactActivityTest extends ChatSteps {

    /** The phone's address book: 张校长 with the principal's number (as a person types it), 刘阿姨 without an account. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{selection.endsWith("=1") ? "138 0000 0004" : "13900000009"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{"1", "张校长"});
            contacts.addRow(new Object[]{"2", "刘阿姨"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aContactWithAnAccountIsAddedAndOneWithoutIsInvited() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactActivity contacts = openContacts(loginAs("13800000001", PARENT));
        contacts.findViewById(R.id.topbar_right_img).performClick();
        AddFriendsActivity add = follow(contacts, AddFriendsActivity.class);
        click(add, R.id.rl_phonebook);
        PhoneContactActivity phone = follow(add, PhoneContactActivity.class);
        ListView list = (ListView) phone.findViewById(R.id.lv_friend);
        waitFor(() -> PhoneContactActivity.allList.size() == 2);
        assertTrue(server.store().posts().stream().anyMatch(p -> p.optString("path").equals("api/v2/users/phonebook")
                && p.optString("body").contains("13800000004")));

        // 刘阿姨 (liu) then 张校长 (zhang), under the search head
        assertEquals("0", PhoneContactActivity.allList.get(0).addGlag);
        assertEquals("2", PhoneContactActivity.allList.get(1).addGlag);
        assertEquals(PRINCIPAL, PhoneContactActivity.allList.get(1).userId);
        itemClick(list, 2);
        AddFriendActivity person = follow(phone, AddFriendActivity.class);
        assertEquals(PRINCIPAL, person.getIntent().getStringExtra("id"));

        itemClick(list, 1);
        Intent sms = nextStarted(phone);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("王芳邀请您加入e学"));
    }
}
