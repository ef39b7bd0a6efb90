package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The school menu of the day, with its comments; the parent comments on it. */
public class MenuActivityTest extends ServiceMainSteps {

    @Test
    public void theParentReadsTodaysMenuAndComments() {
        IndexActivity index = loginAs(PARENT_PHONE);
        MenuActivity menu = openService(index, string(R.string.menu), MenuActivity.class);
        waitForText(menu, "红烧鸡块");
        String text = screenText(menu);
        assertTrue(text, text.contains("小米粥"));
        assertTrue(text.contains("今日菜品荤素搭配，营养均衡"));
        assertTrue(text.contains("评论列表(1)"));
        assertTrue(text.contains("孩子们都很喜欢今天的鸡块"));
        assertTrue(text.contains("谢谢老师的反馈"));

        ((EditText) menu.findViewById(R.id.et_content)).setText("今天的汤很好喝");
        menu.findViewById(R.id.btn_send).performClick();
        waitForToast("评论成功");
        List<JSONObject> comments = rows("menuComments", "mid", "menu-1");
        JSONObject mine = comments.get(comments.size() - 1);
        assertEquals(PARENT, mine.optString("uid"));
        assertEquals("今天的汤很好喝", mine.optString("content"));
        waitForText(menu, "评论列表(2)");
        assertTrue(screenText(menu).contains("今天的汤很好喝"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndADayWithoutMenuSaysSo() {
        IndexActivity index = loginAs(PARENT_PHONE);
        MenuActivity menu = openService(index, string(R.string.menu), MenuActivity.class);
        waitForText(menu, "红烧鸡块");
        int posts = store().posts().size();
        ((EditText) menu.findViewById(R.id.et_content)).setText("   ");
        menu.findViewById(R.id.btn_send).performClick();
        waitForToast("请输入评论内容!");
        assertEquals(posts, store().posts().size());

        // 上一周: its Monday has no menu, and there is nothing to comment on
        menu.findViewById(R.id.last_week).performClick();
        waitFor(() -> menu.findViewById(R.id.bg_send).getVisibility() == android.view.View.GONE);
        assertTrue(screenText(menu).contains("暂无菜谱"));
    }
}
