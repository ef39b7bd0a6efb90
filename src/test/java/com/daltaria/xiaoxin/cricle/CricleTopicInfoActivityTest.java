package com.daltaria.xiaoxin.cricle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.msg.main.MsgCenterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.utils.ImagePreference;

import org.json.JSONObject;
import org.junit.Test;

/** A circle's topics; post a topic with photos; read a topic, comment, like, share, delete. */
public class CricleTopicInfoActivityTest extends CircleSteps {

    private CircleTopicFragmentActivity openCircle(String name) {
        CircleMainActivity main = launch(CircleMainActivity.class);
        View hot = main.fragments.get(0).getView();
        clickText(hot, name);
        return follow(main, CircleTopicFragmentActivity.class);
    }

    private CricleTopicInfoActivity openTopic(String circle, String topic) {
        CircleTopicFragmentActivity c = openCircle(circle);
        View topics = c.fragments.get(0).getView();
        clickText(topics, topic);
        return follow(c, CricleTopicInfoActivity.class);
    }

    private static List<JSONObject> comments(String topicId) {
        return server.store().findAll("circleComments", "topicID", topicId);
    }

    @Test
    public void aMemberPostsATopicWithAPhoto() throws Exception {
        login("u-parent-1");
        CircleTopicFragmentActivity circle = openCircle("实验小学一年级家长圈");
        View topics = circle.fragments.get(0).getView();
        waitFor(() -> text(topics).contains("开学第一周的感受"));
        String shown = text(topics);
        assertTrue(shown, shown.indexOf("如何帮孩子养成阅读习惯") < shown.indexOf("开学第一周的感受"));

        topics.findViewById(R.id.create_topic_layout).performClick();
        Intent asked = nextStarted(circle);
        CircleCreateTopicActivity create = launch(CircleCreateTopicActivity.class, asked);
        // the photo picker hands over the picture the user picked
        File photo = new File(app.getCacheDir(), "park.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        ImagePreference.getInstance(app).saveImagesList("drr", Arrays.asList(photo.getPath()));
        ImagePreference.getInstance(app).saveImagesList("uploadDir", Arrays.asList(photo.getPath()));

        type(root(create), R.id.topic_title_edittext, "周末去哪儿玩");
        type(root(create), R.id.topic_content_edittext, "推荐几个适合孩子的公园。");
        click(root(create), R.id.topbar_right_text);
        waitForToast("话题创建成功");
        assertTrue(create.isFinishing());
        JSONObject posted = server.store().find("circleTopics", "topicName", "周末去哪儿玩");
        assertEquals("g-1", posted.optString("groupID"));
        assertEquals("u-parent-1", posted.optString("creator"));
        assertTrue(posted.optString("topicPic"), posted.optString("topicPic").startsWith("/files/cos/upload/"));
        assertTrue(ImagePreference.getInstance(app).getImagesList("uploadDir").isEmpty());

        // back in the circle, the list is loaded again with the new topic on top
        org.robolectric.Shadows.shadowOf(circle).receiveResult(asked, 31,
                delivered(org.robolectric.Shadows.shadowOf(create).getResultIntent()));
        waitFor(() -> text(topics).contains("周末去哪儿玩"));
    }

    @Test
    public void aTopicNeedsANameAndAText() {
        login("u-parent-1");
        Intent intent = new Intent(app, CircleCreateTopicActivity.class);
        CircleAndTopicModel g1 = new CircleAndTopicModel();
        g1.id = "g-1";
        intent.putExtra("datamodel", g1);
        CircleCreateTopicActivity create = launch(CircleCreateTopicActivity.class, intent);
        click(root(create), R.id.topbar_right_text);
        waitForToast("请输入话题名称");
        type(root(create), R.id.topic_title_edittext, "只有名称");
        click(root(create), R.id.topbar_right_text);
        waitForToast("请输入话题内容");
        assertNull(server.store().find("circleTopics", "topicName", "只有名称"));
    }

    @Test
    public void aMemberReadsATopicAndCommentsOnIt() {
        login("u-parent-1");
        CricleTopicInfoActivity topic = openTopic("实验小学一年级家长圈", "开学第一周的感受");
        waitFor(() -> screenText(topic).contains("孩子们适应得很快"));
        String shown = screenText(topic);
        assertTrue(shown, shown.contains("孩子第一次上小学，每天回家都很开心。"));
        assertTrue(shown, shown.contains("王芳回复李明：谢谢老师"));

        click(root(topic), R.id.poster_imageview);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.priltn_edittext_layout).getVisibility());
        type(root(topic), R.id.cricle_topic_edittext, "老师辛苦了");
        click(root(topic), R.id.comment_details_send);
        waitFor(() -> screenText(topic).contains("老师辛苦了"));
        JSONObject mine = null;
        for (JSONObject c : comments("t-1")) {
            if (c.optString("commentDesc").equals("老师辛苦了")) {
                mine = c;
            }
        }
        assertEquals("u-parent-1", mine.optString("creator"));
        assertEquals("", mine.optString("parentID"));
    }

    @Test
    public void aCommentThatFailsStaysInTheBoxAndSaysSo() {
        login("u-parent-1");
        CricleTopicInfoActivity topic = openTopic("实验小学一年级家长圈", "开学第一周的感受");
        waitFor(() -> screenText(topic).contains("孩子们适应得很快"));
        // meanwhile its author deletes the topic: the server refuses the comment
        org.json.JSONArray topics = server.store().table("circleTopics");
        synchronized (server.store()) {
            for (int i = topics.length() - 1; i >= 0; i--) {
                if ("t-1".equals(topics.optJSONObject(i).optString("id"))) {
                    topics.remove(i);
                }
            }
        }
        click(root(topic), R.id.poster_imageview);
        type(root(topic), R.id.cricle_topic_edittext, "老师辛苦了");
        click(root(topic), R.id.comment_details_send);
        waitForToast("请求失败，请稍后重试");
        assertEquals("老师辛苦了", ((TextView) topic.findViewById(R.id.cricle_topic_edittext)).getText().toString());
    }

    @Test
    public void aCommentComesToTheAuthorsMessageCentre() {
        login("u-teacher-1");
        CricleTopicInfoActivity topic = openTopic("实验小学一年级家长圈", "开学第一周的感受");
        waitFor(() -> screenText(topic).contains("孩子们适应得很快"));
        click(root(topic), R.id.poster_imageview);
        type(root(topic), R.id.cricle_topic_edittext, "照片拍得真好");
        click(root(topic), R.id.comment_details_send);
        waitFor(() -> screenText(topic).contains("照片拍得真好"));

        login("u-parent-1");
        MsgCenterActivity centre = launch(MsgCenterActivity.class);
        waitFor(() -> screenText(centre).contains("照片拍得真好"));
        assertTrue(screenText(centre).indexOf("照片拍得真好") < screenText(centre).indexOf("孩子们适应得很快"));
    }

    @Test
    public void aMemberTakesBackAPraiseAndDeletesHerReply() {
        login("u-parent-1");
        CricleTopicInfoActivity topic = openTopic("实验小学一年级家长圈", "开学第一周的感受");
        View list = topic.findViewById(R.id.listview_topic_info);
        waitFor(() -> findText(list, "孩子们适应得很快") != null);

        // 王芳 praised 李明's comment; a tap takes the praise back
        View row = (View) findText(list, "孩子们适应得很快").getParent();
        assertEquals("1", ((TextView) row.findViewById(R.id.praise_textview)).getText().toString());
        row.findViewById(R.id.layout_zan).performClick();
        waitFor(() -> !server.store().find("circleComments", "commentID", "c-1").optJSONArray("praises").toString().contains("u-parent-1"));
        waitFor(() -> "0".equals(((TextView) row.findViewById(R.id.praise_textview)).getText().toString()));

        // her own reply: copy or delete
        findText(list, "王芳回复李明：谢谢老师").performClick();
        Dialog menu = dialogWith(R.id.item_popupwindows_delete);
        menu.findViewById(R.id.item_popupwindows_delete).performClick();
        waitFor(() -> server.store().find("circleComments", "commentID", "c-2") == null);
        waitFor(() -> findText(list, "王芳回复李明：谢谢老师") == null);
    }

    @Test
    public void aMemberLikesAndSharesATopic() {
        login("u-parent-1");
        CricleTopicInfoActivity topic = openTopic("实验小学一年级家长圈", "开学第一周的感受");
        waitFor(() -> screenText(topic).contains("孩子们适应得很快"));

        click(root(topic), R.id.topbar_right_img);
        Dialog more = dialogWith(R.id.item_popupwindows_like);
        assertEquals("设为喜欢", ((TextView) more.findViewById(R.id.item_popupwindows_like)).getText().toString());
        more.findViewById(R.id.item_popupwindows_like).performClick();
        waitForToast("喜欢添加成功");
        assertTrue(server.store().find("circleTopics", "id", "t-1").optJSONArray("likes").toString().contains("u-parent-1"));

        click(root(topic), R.id.topbar_right_img);
        more = dialogWith(R.id.item_popupwindows_share);
        assertEquals("取消喜欢", ((TextView) more.findViewById(R.id.item_popupwindows_like)).getText().toString());
        more.findViewById(R.id.item_popupwindows_share).performClick();
        Dialog share = dialogWith(R.id.wx_tv);
        share.findViewById(R.id.wx_tv).performClick();
        waitFor(() -> server.store().find("circleTopics", "id", "t-1").optInt("shareNum") == 2);
    }

    @Test
    public void aGuestMustFollowTheCircleBeforeCommenting() {
        login("u-guest-1");
        int before = comments("t-1").size();
        CricleTopicInfoActivity topic = openTopic("实验小学一年级家长圈", "开学第一周的感受");
        waitFor(() -> screenText(topic).contains("孩子们适应得很快"));
        click(root(topic), R.id.poster_imageview);
        Dialog ask = dialogWith(R.id.dialog_button_submit);
        assertEquals(View.GONE, topic.findViewById(R.id.priltn_edittext_layout).getVisibility());
        assertEquals(before, comments("t-1").size());
        ask.findViewById(R.id.dialog_button_submit).performClick();
        waitForToast("关注成功!");
        assertTrue(members("g-1").contains("u-guest-1"));
        click(root(topic), R.id.poster_imageview);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.priltn_edittext_layout).getVisibility());
    }

    /** The intent of the message center's circle message (MsgCenterActivity, type 14). */
    private Intent fromMessageCenter(String groupId, String topicId) {
        Intent intent = new Intent(app, CricleTopicInfoActivity.class);
        intent.putExtra("groupisCrate", true);
        intent.putExtra("position", -1);
        intent.putExtra("groupPosition", -1);
        intent.putExtra("broadcastStr", "");
        intent.putExtra("broadcastStrtopic", "com.csbjstx.service.circletopic");
        intent.putExtra("comeFrom", "MsgCenter");
        intent.putExtra("topicId", topicId);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    @Test
    public void aTopicOpensFromTheMessageCenter() {
        login("u-teacher-1");
        CricleTopicInfoActivity topic = launch(CricleTopicInfoActivity.class, fromMessageCenter("g-1", "t-1"));
        waitFor(() -> screenText(topic).contains("王芳回复李明：谢谢老师"));
        assertTrue(screenText(topic).contains("开学第一周的感受"));
        // the topic's picture, once measured, shows, and not as a bitmap already recycled (drawing one throws)
        ImageView picture = (ImageView) topic.findViewById(R.id.iv_oneimage);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void aDeletedTopicSaysSo() {
        login("u-teacher-1");
        CricleTopicInfoActivity topic = launch(CricleTopicInfoActivity.class, fromMessageCenter("g-1", "t-gone"));
        waitFor(() -> screenText(topic).contains("该话题已被删除"));
        assertEquals(View.GONE, topic.findViewById(R.id.listview_topic_info).getVisibility());
    }
}
