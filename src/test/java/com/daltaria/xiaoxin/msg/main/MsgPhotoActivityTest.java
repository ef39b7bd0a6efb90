package com.daltaria.xiaoxin.msg.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.ChatSteps;
import com.daltaria.xiaoxin.timmsg.ui.ChatActivity;
import com.daltaria.xiaoxin.view.ChatInput;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

/** A picture from the album is sent in the chat, and tapping it shows it full size. */
public class MsgPhotoActivityTest extends ChatSteps {

    /** A 1x1 PNG. */
    private static final byte[] PNG = {
            (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1,
            8, 6, 0, 0, 0, 0x1F, 0x15, (byte) 0xC4, (byte) 0x89, 0, 0, 0, 0x0D, 'I', 'D', 'A', 'T', 0x78, (byte) 0x9C,
            0x63, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, (byte) 0xF0, 0x1F, 0, 0x05, 0x00, 0x01, (byte) 0xFF, (byte) 0x89,
            (byte) 0x99, 0x3D, 0x1D, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B', 0x60, (byte) 0x82};

    @Test
    public void aPictureFromTheAlbumIsSentAndOpensFullSize() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/class.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(PNG);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13800000001", PARENT);
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("identify", TEACHER).putExtra("timType", TIMConversationType.C2C));
        ChatInput input = (ChatInput) chat.findViewById(R.id.input_panel);
        input.findViewById(R.id.btn_add).performClick();
        input.findViewById(R.id.btn_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the phone's user picks the picture in the gallery
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        Intent handed = new Intent(pick.intent).putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked);
        PhotoPickerActivity picker = launch(PhotoPickerActivity.class, handed);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        waitFor(() -> IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).size() == 1);
        TIMMessage got = IMStandIn.messages(TEACHER, TIMConversationType.C2C, PARENT).get(0);
        String large = null;
        for (TIMImage image : ((TIMImageElem) got.getElement(0)).getImageList()) {
            if (image.getType() == TIMImageType.Large) {
                large = image.getUrl();
            }
        }
        assertTrue(large != null && large.contains("/files/cos/im/"));

        ListView list = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        list.getAdapter().getView(0, null, list).findViewById(R.id.rightMessage).performClick();
        MsgPhotoActivity photo = follow(chat, MsgPhotoActivity.class);
        assertEquals(large, photo.getIntent().getStringExtra("pics"));
        assertEquals(large, MsgPhotoActivity.currentImageUrl);
    }
}
