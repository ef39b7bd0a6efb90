package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import standin.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

/** A teacher publishes a class dynamic with photos; the class's parents see it. */
public class PublishClassDynamicTest extends SchoolSteps {

    @Before
    public void aPhoneWithCameraAndCard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** On the publish screen the teacher picks the class at this row of the class picker. */
    protected PublishClassDynamicActivity openPublishFor(int classRow) {
        PublishClassDynamicActivity publish = open(PublishClassDynamicActivity.class);
        click(publish, R.id.selectgrade);
        ClassDynamicSelectClassActivity select = followForResult(publish, ClassDynamicSelectClassActivity.class);
        clickRow((ListView) select.findViewById(R.id.list), classRow);
        clickTopRight(select);
        returnTo(publish, select);
        return publish;
    }

    /** Taps the "+" cell under the text (the first cell while nothing is picked). */
    protected static void tapAdd(PublishClassDynamicActivity publish) {
        ViewGroup result = (ViewGroup) publish.findViewById(R.id.recyclerView);
        layout(result);
        ViewGroup grid = (ViewGroup) result.getChildAt(0);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
    }

    /** Drawn as the README's start draws, so that picking decodes the photos for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTeacherPublishesPhotosAndTheParentSeesThem() {
        loginAs(TEACHER_PHONE);
        PublishClassDynamicActivity publish = openPublishFor(0);
        assertTrue(screenText(publish).contains("一年级1班"));

        tapAdd(publish);
        clickInDialog("照片");
        Intent pick = nextStarted(publish);
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        photos.add(pictureFile("sports1.png"));
        photos.add(pictureFile("sports2.png"));
        pick.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        PhotoPickerActivity picker = launch(PhotoPickerActivity.class, pick);
        returnTo(publish, picker);

        type(publish, R.id.et_content, "秋季运动会，同学们奋勇争先！");
        int before = count("classEvents");
        clickTopRight(publish);
        waitForToast("发布成功");
        assertEquals(before + 1, count("classEvents"));
        JSONObject event = lastRow("classEvents");
        assertEquals("k-1", event.optString("classId"));
        assertEquals(TEACHER, event.optString("userId"));
        assertEquals("秋季运动会，同学们奋勇争先！", event.optString("eventInfo"));
        String[] pics = event.optString("eventImage").split(";");
        assertEquals(2, pics.length);
        assertTrue(pics[0], pics[0].startsWith("/files/cos/upload/"));

        loginAs(PARENT_PHONE);
        ClassDynamicActivity list = open(ClassDynamicActivity.class);
        waitForRow(list, R.id.listview_topic, "秋季运动会，同学们奋勇争先！");
    }

    @Test
    public void aTeacherRecordsAShortVideoAndTheParentPlaysIt() throws Exception {
        loginAs(TEACHER_PHONE);
        PublishClassDynamicActivity publish = openPublishFor(0);
        tapAdd(publish);
        clickInDialog("小视频");
        ChooseVideoActivity choose = followForResult(publish, ChooseVideoActivity.class);
        GridView grid = (GridView) choose.findViewById(R.id.allVideo);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        View tile = grid.getAdapter().getView(0, null, grid);
        assertTrue(rowTexts(grid).get(0).contains("拍摄小视频"));
        tile.findViewById(R.id.img).performClick();

        // the camera records: it writes the clip where the app asked and answers OK
        RecordVideoActivity record = followForResult(choose, RecordVideoActivity.class);
        Intent capture = nextStarted(record);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File clip = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        for (long t : new long[]{-1, 0, 1}) {
            ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), t, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        }
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, null);

        VideoPreviewActivity preview = followForResult(record, VideoPreviewActivity.class);
        clickTopRight(preview);
        returnTo(record, preview);
        returnTo(choose, record);
        returnTo(publish, choose);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.rl_video_pic).getVisibility());

        // the teacher looks at the clip again, deletes it, and records it once more
        click(publish, R.id.play_icon);
        VideoPreviewActivity again = followForResult(publish, VideoPreviewActivity.class);
        assertTrue(screenText(again).contains("删除"));
        clickTopRight(again);
        clickInDialog("确定");
        returnTo(publish, again);
        assertEquals(View.GONE, publish.findViewById(R.id.rl_video_pic).getVisibility());
        Intent videoBack = new Intent();
        videoBack.putExtra("path", clip.getAbsolutePath());
        shadowOf(publish).receiveResult(new Intent(publish, ChooseVideoActivity.class), 12, videoBack);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.rl_video_pic).getVisibility());

        type(publish, R.id.et_content, "升旗仪式小视频");
        clickTopRight(publish);
        waitForToast("发布成功");
        JSONObject event = lastRow("classEvents");
        assertEquals("升旗仪式小视频", event.optString("eventInfo"));
        String videoUrl = event.optString("videoUrl");
        assertTrue(videoUrl, videoUrl.startsWith(System.getProperty("xiaoxin.server") + "files/cos/" + TEACHER + "/video/"));
        assertTrue(event.optString("videoPicUrl"), event.optString("videoPicUrl").endsWith(".jpg"));
        assertTrue(new File(Store.cosDir(), TEACHER + "/video/" + clip.getName()).isFile());

        loginAs(PARENT_PHONE);
        ClassDynamicActivity list = open(ClassDynamicActivity.class);
        waitForRow(list, R.id.listview_topic, "升旗仪式小视频");
        ListView topics = (ListView) list.findViewById(R.id.listview_topic);
        android.widget.ListAdapter adapter = ((android.widget.HeaderViewListAdapter) topics.getAdapter()).getWrappedAdapter();
        adapter.getView(0, null, topics).findViewById(R.id.iv_video_pic).performClick();
        VideoPlayerActivity player = follow(list, VideoPlayerActivity.class);
        assertEquals(videoUrl, VideoPlayerActivity.videoUrl);
        player.finish();
    }

    @Test
    public void aTeacherDeletesOwnDynamicAndOneDeletedElsewhereIsReported() {
        loginAs(TEACHER_PHONE);
        for (String text : new String[]{"明天带好跳绳", "周三下午提前放学"}) {
            PublishClassDynamicActivity publish = openPublishFor(0);
            type(publish, R.id.et_content, text);
            clickTopRight(publish);
            waitForToast("发布成功");
            // the second toast reads as the first: the stored row tells them apart
            waitFor(() -> !rows("classEvents", "eventInfo", text).isEmpty());
        }
        String gone = rows("classEvents", "eventInfo", "周三下午提前放学").get(0).optString("eventId");

        ClassDynamicActivity list = open(ClassDynamicActivity.class);
        ListView topics = (ListView) list.findViewById(R.id.listview_topic);
        // the teacher's classes come by name (二年级2班 first): switch to 一年级1班 in the title
        list.findViewById(R.id.topbar_title).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView classes = (ListView) popup.getContentView().findViewById(R.id.lv_pop);
        clickRow(classes, rowWith(classes, "一年级1班"));
        waitForRow(list, R.id.listview_topic, "明天带好跳绳");
        row(topics, rowWith(topics, "明天带好跳绳")).findViewById(R.id.delete).performClick();
        clickInDialog("确定");
        waitFor(() -> !rowsText(topics).contains("明天带好跳绳"));
        assertTrue(rows("classEvents", "eventInfo", "明天带好跳绳").get(0).optBoolean("deleted"));

        // deleted from the teacher's other phone meanwhile: the server refuses
        synchronized (store()) {
            Store.put(store().find("classEvents", "eventId", gone), "deleted", true);
        }
        row(topics, rowWith(topics, "周三下午提前放学")).findViewById(R.id.delete).performClick();
        clickInDialog("确定");
        waitForToast("该动态已经被删除，请前往设置页面清除存储空间");
    }

    @Test
    public void withoutAClassNothingIsPublished() {
        loginAs(TEACHER_PHONE);
        PublishClassDynamicActivity publish = open(PublishClassDynamicActivity.class);
        type(publish, R.id.et_content, "没有选班级");
        int before = count("classEvents");
        clickTopRight(publish);
        waitForToast("请先选择班级");
        assertEquals(before, count("classEvents"));
    }

    @Test
    public void emptyTextIsRefused() {
        loginAs(TEACHER_PHONE);
        PublishClassDynamicActivity publish = openPublishFor(0);
        clickTopRight(publish);
        waitForToast(publish.getString(R.string.not_null));
    }
}
