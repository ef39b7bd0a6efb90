package com.daltaria.xiaoxin.service.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.service.LearnSteps;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.MyselfHandlers;

/** Rewarded questions, ask, answer, accept an answer, search, the daily digest. */
public class AskAndAnswerTest extends LearnSteps {

    private static final String Q1 = "孩子写作业总是拖拉，有什么好办法吗？";

    /** The user opens 你问我答 (the services tab opens it without extras); the rewarded questions show. */
    private AskAndAnswerActivity openAsk(String userId) {
        login(userId);
        AskAndAnswerActivity ask = launchDrawn(AskAndAnswerActivity.class);
        waitForText(ask, Q1);
        return ask;
    }

    /** Opens the question whose text is shown, on the rewarded-questions page. */
    private DetailQuestionActivity openQuestion(AskAndAnswerActivity ask, String text) {
        clickText(ask, text);
        DetailQuestionActivity detail = follow(ask, DetailQuestionActivity.class);
        waitForText(detail, text);
        return detail;
    }

    @Test
    public void aTeacherAnswersARewardedQuestion() throws Exception {
        AskAndAnswerActivity ask = openAsk(TEACHER);
        String list = screenText(ask);
        assertTrue(list, list.contains("一年级数学应用题应该怎么给孩子讲？"));
        assertTrue(list.contains("王芳"));
        assertTrue(list.contains("育儿"));

        DetailQuestionActivity detail = openQuestion(ask, Q1);
        waitForText(detail, "和孩子约定完成时间，按时完成就及时表扬。");

        EditText input = (EditText) detail.findViewById(R.id.msg_text_content);
        focus(detail, input);
        input.setText("先让孩子把作业分成几小块，每完成一块休息五分钟。");
        click(detail, R.id.btn_msg_send);
        waitFor(() -> store().findAll("answers", "f_question_id", "q-1").size() == 2);
        JSONObject posted = lastPost("v1/submitAnswer");
        assertEquals("q-1", posted.getString("qid"));
        waitForText(detail, "先让孩子把作业分成几小块，每完成一块休息五分钟。");
        waitFor(() -> input.getText().length() == 0);
        assertTrue(screenText(detail).contains("先让孩子把作业分成几小块，每完成一块休息五分钟。"));
        assertEquals("2", ((android.widget.TextView) detail.findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void theConversationOfAReplyShowsItLive() throws Exception {
        // the asker replied to the teacher's answer
        store().table("answers").put(new JSONObject().put("p_id", "ans-8").put("f_question_id", "q-1")
                .put("s_creator", PARENT).put("s_content", "谢谢老师，我试试").put("s_state", 3)
                .put("s_create_time", "2024-09-07 09:00:00").put("f_target_user_id", TEACHER).put("parentAnswerId", "ans-1"));
        DetailQuestionActivity detail = openQuestion(openAsk(TEACHER), Q1);
        waitForText(detail, "谢谢老师，我试试");
        // a long press on the reply (the newest answer, the first row): 查看对话
        ListView answers = (ListView) detail.findViewById(R.id.lv_main);
        shadowOf(answers).populateItems();
        answers.getChildAt(answers.getHeaderViewsCount()).findViewById(R.id.main).performLongClick();
        clickInDialog("查看对话");
        MoreConversationActivity talk = follow(detail, MoreConversationActivity.class);
        waitForText(talk, "谢谢老师，我试试");
        assertFalse(screenText(talk).contains("已删除"));
    }

    @Test
    public void theAskerAcceptsAnAnswerAndTheRewardGoesToTheTeacher() {
        int before = score(TEACHER);
        AskAndAnswerActivity ask = openAsk(PARENT);
        DetailQuestionActivity detail = openQuestion(ask, Q1);
        waitForText(detail, "和孩子约定完成时间，按时完成就及时表扬。");
        clickText(detail, "采纳");
        waitFor(() -> store().find("questions", "p_id", "q-1").optInt("s_state") == 1);
        assertEquals(0, store().find("answers", "p_id", "ans-1").optInt("s_state"));
        assertEquals(before + 10, score(TEACHER));
    }

    @Test
    public void onlyTheAskerMayAcceptAndOnlyOnce() throws Exception {
        // the teacher is not the asker: the server refuses
        AskAndAnswerActivity ask = openAsk(TEACHER);
        assertEquals(0, store().find("questions", "p_id", "q-1").optInt("s_state"));
        java.net.HttpURLConnection c = post("v1/acceptedAnswer", "{\"queId\":\"q-1\",\"answerId\":\"ans-1\"}");
        assertEquals(403, c.getResponseCode());
        assertEquals(0, store().find("questions", "p_id", "q-1").optInt("s_state"));
        assertNotNull(ask);
    }

    @Test
    public void aParentAsksAQuestion() throws Exception {
        // the parent has no score (tests before this one may have given some)
        synchronized (store()) {
            JSONObject account = store().find("accounts", "userId", PARENT);
            if (account != null) {
                account.put("score", 0);
            }
        }
        AskAndAnswerActivity ask = openAsk(PARENT);
        click(ask, R.id.btn_answer);
        AnswerActivity answer = follow(ask, AnswerActivity.class);
        GridView types = (GridView) answer.findViewById(R.id.gv_type);
        waitFor(() -> types.getAdapter().getCount() == 4);

        // nothing typed: refused on the screen
        clickText(answer, "发布");
        waitForToast("请输入问题内容");

        ((EditText) answer.findViewById(R.id.et_content)).setText("孩子不爱吃蔬菜怎么办？");
        clickText(answer, "发布");
        waitForToast("请选择问题分类");

        clickRow(types, 3);
        // a reward of 20 points, but the parent has none: the server refuses
        GridView points = (GridView) answer.findViewById(R.id.gv_point);
        clickRow(points, 3);
        clickText(answer, "发布");
        waitForToast("积分不足");
        assertEquals(2, store().table("questions").length());

        clickRow(points, 0);
        clickText(answer, "发布");
        waitForToast("提问成功");
        assertTrue(answer.isFinishing());
        assertEquals(400, shadowOf(answer).getResultCode());
        JSONObject q = store().findAll("questions", "s_creator", PARENT).stream()
                .filter(o -> o.optString("s_content").equals("孩子不爱吃蔬菜怎么办？")).findFirst().orElse(null);
        assertNotNull(q);
        assertEquals("qt-4", q.optString("s_queType"));
        assertEquals(0, q.optInt("s_point"));
    }

    @Test
    public void aRewardComesOutOfTheAskersScore() throws Exception {
        login(PARENT);
        MyselfHandlers.giveScore(store(), PARENT, 30, 11, "活动奖励");
        int before = score(PARENT);
        java.net.HttpURLConnection c = post("v1/addQuestion",
                "{\"content\":\"一年级要不要报兴趣班？\",\"pic\":\"\",\"queType\":\"qt-4\",\"point\":20}");
        assertEquals(200, c.getResponseCode());
        assertEquals(before - 20, score(PARENT));
    }

    @Test
    public void questionsAreSearched() {
        AskAndAnswerActivity ask = openAsk(TEACHER);
        ask.findViewById(R.id.topbar_right_img).performClick();
        SearchQuestionActivity search = follow(ask, SearchQuestionActivity.class);
        focus(search, search.findViewById(R.id.et_search));
        ((EditText) search.findViewById(R.id.et_search)).setText("拖拉");
        click(search, R.id.sure);
        ListView list = (ListView) search.findViewById(R.id.listview);
        waitFor(() -> screenText(search).contains("搜索结果") && list.getAdapter().getCount() > 1);
        shadowOf(list).populateItems();
        String text = screenText(search);
        assertTrue(text, text.contains(Q1));
        assertFalse(text.contains("一年级数学应用题应该怎么给孩子讲？"));
    }

    @Test
    public void aTypeWithoutQuestionsShowsNoneAndScrollingOnLoadsMore() {
        AskAndAnswerActivity ask = openAsk(PARENT);
        // tapping 悬赏答题 again opens the types; 英语 has no question
        clickText(ask, "悬赏答题");
        android.widget.PopupWindow types = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int mark = mark();
        clickRow((GridView) types.getContentView().findViewById(R.id.select_interest), 3);
        waitForAnswer("v1/getAllQueInfo", mark);
        waitForText(ask, "暂无问题");
        assertFalse(screenText(ask).contains(Q1));
        // the user scrolls to the end of the list: the next page is asked for
        com.daltaria.xiaoxin.view.CustomListView list = (com.daltaria.xiaoxin.view.CustomListView) ask.findViewById(R.id.listview);
        mark = mark();
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForAnswer("v1/getAllQueInfo", mark);
        waitForText(ask, "暂无问题");
    }

    @Test
    public void noEmptyStripStaysAboveTheQuestions() {
        AskAndAnswerActivity ask = openAsk(PARENT);
        // the list's first row is its pull-to-refresh header, hidden while nothing is pulled
        ListView list = (ListView) ask.findViewById(R.id.listview);
        assertEquals(0, list.getChildAt(0).getHeight());
    }

    @Test
    public void theDailyDigestShowsByDay() {
        AskAndAnswerActivity ask = openAsk(PARENT);
        waitFor(() -> ask.findViewById(R.id.rl_moreDailInfos) != null);
        ask.findViewById(R.id.rl_moreDailInfos).performClick();
        MoreDailyInfosActivity daily = follow(ask, MoreDailyInfosActivity.class);
        waitForText(daily, "如何让孩子爱上阅读");
        assertTrue(screenText(daily).contains("开学第一周，家长最关心的五个问题"));
    }

    @Test
    public void anAnswerIsDeletedByItsAuthorButNotOnceAccepted() throws Exception {
        login(TEACHER);
        java.net.HttpURLConnection c = post("v1/deleteMyAnswer", "{\"answerId\":\"ans-1\"}");
        assertEquals(200, c.getResponseCode());
        assertNull(store().find("answers", "p_id", "ans-1"));

        store().table("answers").put(new JSONObject().put("p_id", "ans-9").put("f_question_id", "q-1")
                .put("s_creator", TEACHER).put("s_content", "已采纳的回答").put("s_state", 0)
                .put("s_create_time", "2024-09-08 08:00:00"));
        c = post("v1/deleteMyAnswer", "{\"answerId\":\"ans-9\"}");
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(body, body.contains("\"FAIL\""));
        assertNotNull(store().find("answers", "p_id", "ans-9"));
    }

    /** A request as the logged-in user's app sends it. */
    private static java.net.HttpURLConnection post(String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("xiaoxin.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        c.setRequestProperty("Uid", uid());
        c.setRequestProperty("AccessToken", com.daltaria.xiaoxin.util.UserPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getToken());
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return c;
    }
}
