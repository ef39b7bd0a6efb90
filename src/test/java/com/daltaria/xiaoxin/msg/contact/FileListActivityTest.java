package com.daltaria.xiaoxin.msg.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Kejian;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.view.ChatInput;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Sending a file of this phone from the chat. */
public class FileListActivityTest extends ChatSteps {

    @Test
    public void aFileOfThisPhoneIsUploadedAndSentAsCourseware() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File pdf = new File(download, "作业.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 homework".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        loginAs("13800000001", PARENT);
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", TEACHER).putExtra("timType", TIMConversationType.C2C));

        ChatInput input = (ChatInput) chat.findViewById(R.id.input_panel);
        input.findViewById(R.id.btn_add).performClick();
        input.findViewById(R.id.btn_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FileListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("李明", pick.intent.getStringExtra("name"));

        FileListActivity files = launch(FileListActivity.class, pick.intent);
        ExpandableListView list = (ExpandableListView) files.findViewById(R.id.expandableListView);
        // text, Word, Excel, PPT, PDF
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5
                && list.getExpandableListAdapter().getChildrenCount(4) == 1);
        list.expandGroup(4);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0));
        list.performItemClick(null, flat, 0);
        assertTrue(files.isFinishing());
        assertEquals(999, shadowOf(files).getResultCode());
        Intent result = shadowOf(files).getResultIntent();
        assertEquals("作业.pdf", ((Kejian) result.getSerializableExtra("kejian")).getFileName());

        shadowOf(chat).receiveResult(pick.intent, 999, result);
        clickInDialog(R.id.btnSure);
        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).size() == 1);
        TIMMessage got = IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).get(0);
        JSONObject data = new JSONObject(new String(((TIMCustomElem) got.getElement(0)).getData(), StandardCharsets.UTF_8));
        assertEquals(1, data.getJSONObject("Head").getInt("CustomTypeId"));
        JSONObject body = data.getJSONObject("Body");
        assertEquals("作业.pdf", body.getString("kIMA_P_Title"));
        assertTrue(body.getString("kIMA_P_URL").startsWith(Global.baseURL));
        ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> rowWith(messages, "作业.pdf") >= 0);
        List<JSONObject> posts = server.store().posts();
        assertTrue(posts.stream().anyMatch(p -> p.optString("path").endsWith("upload")));
    }

    @Test
    public void theFilesFoundAreHandedToTheListOnlyWhenItIsToldOfThem() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(download, "作业.pdf"))) {
            out.write("%PDF-1.4 homework".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the screen is started, and the scan of this phone ends before the UI thread goes on
        ActivityController<FileListActivity> screen = Robolectric.buildActivity(FileListActivity.class,
                new Intent(app, FileListActivity.class).putExtra("name", "李明")).create().start();
        ExpandableListView list = (ExpandableListView) screen.get().findViewById(R.id.expandableListView);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == FilelistBenjiFramgnet.class) {
                t.join();
            }
        }
        assertEquals(list.getCount(), list.getAdapter().getCount());

        screen.resume().visible();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(4));
    }
}
