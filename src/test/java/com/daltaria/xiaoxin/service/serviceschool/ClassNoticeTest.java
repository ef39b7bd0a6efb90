package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Class notices: a teacher publishes one to a class, its parents read it and comment,
 * the teacher sees who has not read it, the notice's detail with its comments.
 */
public class ClassNoticeTest extends SchoolSteps {


    private static ListView notices(ClassInfoActivity activity) {
        return (ListView) activity.findViewById(R.id.class_info_list);
    }

    @Test
    public void aTeacherPublishesANoticeAndAParentReadsAndCommentsOnIt() {
        loginAs(TEACHER_PHONE);
        PublishClassInfoActivity publish = open(PublishClassInfoActivity.class);
        click(publish, R.id.select_class);
        SelectNoticClassActivity select = followForResult(publish, SelectNoticClassActivity.class);
        ListView classes = (ListView) select.findViewById(R.id.list);
        assertEquals(2, classes.getAdapter().getCount());
        clickRow(classes, 0);
        clickTopRight(select);
        returnTo(publish, select);
        assertTrue(screenText(publish).contains("一年级1班"));
        type(publish, R.id.content, "下周一请穿校服参加升旗仪式");
        clickTopRight(publish);
        waitForToast("发布成功");
        JSONObject notice = lastRow("notices");
        assertEquals("k-1", notice.optString("classId"));
        assertEquals("下周一请穿校服参加升旗仪式", notice.optString("content"));
        String noticeId = notice.optString("noticeId");

        loginAs(PARENT_PHONE);
        ClassInfoActivity list = open(ClassInfoActivity.class);
        waitFor(() -> rowsText(notices(list)).contains("下周一请穿校服参加升旗仪式"));
        View first = row(notices(list), 0);
        assertTrue(rowText(notices(list), 0).contains("点击已读"));
        first.findViewById(R.id.tv_choose_hasread).performClick();
        waitFor(() -> store().find("notices", "noticeId", noticeId).optJSONArray("reads").toString().contains(PARENT));

        first.findViewById(R.id.tv_review_count).performClick();
        typeInto(list, R.id.et_content, "收到，谢谢老师");
        click(list, R.id.btn_send);
        waitFor(() -> rows("noticeComments", "f_id", noticeId).size() == 1);
        assertEquals(PARENT, rows("noticeComments", "f_id", noticeId).get(0).optString("s_critic_id"));

        loginAs(TEACHER_PHONE);
        ClassInfoActivity mine = open(ClassInfoActivity.class);
        waitFor(() -> rowsText(notices(mine)).contains("1人已读通知"));
        assertTrue(rowText(notices(mine), 0), rowText(notices(mine), 0).contains("收到，谢谢老师"));
        row(notices(mine), 0).findViewById(R.id.rl_notice_student).performClick();
        NoticeStudentActivity unread = follow(mine, NoticeStudentActivity.class);
        waitForText(unread, "未读名单(1)");
        String names = rowsText((ListView) unread.findViewById(R.id.list));
        assertTrue(names, names.contains("陈晨家长(陈静)"));
        assertTrue(names, names.contains("13800000005"));
    }

    @Test
    public void aNoticeOpensWithItsComments() {
        loginAs(PARENT_PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassNoticeDescActivity.class);
        intent.putExtra("noticeId", "nt-1");
        intent.putExtra("noticeType", "0");
        ClassNoticeDescActivity desc = launch(ClassNoticeDescActivity.class, intent);
        waitForText(desc, "本周五下午三点召开家长会，请家长准时参加。");
        assertTrue(screenText(desc).contains("一年级1班"));
        assertTrue(screenText(desc).contains("语文(李明)"));
        waitForRow(desc, R.id.listview, "收到，会准时参加");
    }

    @Test
    public void aNoticeNeedsAClassAndText() {
        loginAs(TEACHER_PHONE);
        PublishClassInfoActivity publish = open(PublishClassInfoActivity.class);
        int before = count("notices");
        type(publish, R.id.content, "没有选择班级的通知");
        clickTopRight(publish);
        waitForToast("请选择要通知的班级");
        assertEquals(before, count("notices"));
    }
}
