// Server stand-in: stands in for the app's own servers. The learn part: questions and answers
// (悬赏问答, the daily digest), the online schools and their articles (follow, collect, like, the
// article pages), the top-education articles by category, and the sky classroom (courses, their
// comments and reminders, the course service). Tables of seed.json: questionTypes, questions,
// answers, dailyInfos, onlineSchools, articles, onlineSchoolPage, eduCategorys, eduNews, courses,
// courseComments, courseServices, reportReasons (the report page's; articleReports keeps the
// reports); collections are the "me" part's table (v1/getCollects).
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static standin.server.HandlerHelpers.now;
import static standin.server.HandlerHelpers.rows;
import static standin.server.StartHandlers.contains;
import static standin.server.Store.put;

public class LearnHandlers implements StandInServer.Part {

    /** The question type that stands for all types (the first of questionTypes). */
    static final String ALL_TYPES = "1010011";

    @Override
    public void register(StandInServer.Routes r) {
        // questions and answers
        r.post("v1/getAllRewardAnswerType", true, req -> Reply.data(req.store.table("questionTypes")));
        r.post("v1/getAllQueInfo", true, this::allQuestions);
        r.post("v1/MyQuestionList", true, this::myQuestions);
        r.post("v1/MyAnswersList", true, this::myAnswers);
        r.post("v1/getAskAllAnswerInfo", true, this::oneQuestion);
        r.post("v1/getAllOtherAnswerInfo", true, this::answersOf);
        r.post("v1/submitAnswer", true, req -> answer(req, false));
        r.post("v1/reversion", true, req -> answer(req, true));
        r.post("v1/deleteMyAnswer", true, this::deleteAnswer);
        r.post("v1/acceptedAnswer", true, this::acceptAnswer);
        r.post("v1/getViewDialog", true, this::dialog);
        r.post("v1/getAllDailyInfo", true, this::dailyInfos);
        r.post("v1/queryQue", true, this::searchQuestions);
        r.post("v1/getHotQuery", true, this::hotQuestions);
        r.post("v1/questions", true, this::questionsForParent);
        r.post("v1/addQuestion", true, this::addQuestion);

        // online schools and articles
        r.get("v1/onlineSchoolPage/initPage", true, this::schoolPageInit);
        r.post("v1/onlineSchoolPage", true, this::schoolPageArticles);
        r.get("v1/getAccountById/{pid}", true, this::school);
        r.post("v1/subscribe/{type}", true, this::subscribe);
        r.get("v1/receiveMsg/{pid}/{flag}", true, this::receiveMsg);
        r.post("v1/getOldArticles/{pid}", true, this::oldArticles);
        r.post("v1/operation", true, this::operation);
        r.post("v1/delLike/{likeId}/{articleId}/{platId}", true, this::deleteLike);
        r.get("v1/getArticle/{pid}", true, this::article);
        r.post("v1/queryAllSendHistory/{start}/{limit}", true, req -> sendHistory(req, false));
        r.post("v1/querySendHistoryByAccountId/{start}/{limit}", true, req -> sendHistory(req, true));
        r.get("onlineschool/school/{id}", false, this::schoolPage);
        r.get("onlineschool/{id}", false, this::articlePage);
        r.get("html/articledelete.html", false, req -> html("文章已删除", "<p>该文章已被删除</p>"));
        r.get("html/report.html", false, this::reportPage);
        r.post("html/report.html", true, this::report);

        // top education
        r.post("v1/getArticlesByCid/{cid}", true, this::eduArticles);

        // sky classroom
        r.post("api/v2/airClassRoom/findCourseDetailList", true, req -> courseList(req, false));
        r.post("api/v2/airClassRoom/findMyCourseDetailList", true, req -> courseList(req, true));
        r.get("api/v2/airClassRoom/findCourseDetail/{id}", true, this::course);
        r.post("api/v2/airClassRoom/addCourseSign/{id}", true, this::signCourse);
        r.post("api/v2/airClassRoom/addCourseComment", true, this::addCourseComment);
        r.post("api/v2/airClassRoom/findCourseCommentsByCourseId/{type}/{limit}/{id}/{last}", true, this::courseComments);
        r.post("api/v2/airClassRoom/findMyCourseService", true, this::courseServices);
    }

    /********************************
     * Common
     ********************************/

    private static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        put(o, "code", "SUCCESS");
        put(o, "errorMsg", "");
        put(o, "data", data == null ? JSONObject.NULL : data);
        return o;
    }

    private static JSONObject fail(String errorMsg, Object data) {
        JSONObject o = new JSONObject();
        put(o, "code", "FAIL");
        put(o, "errorMsg", errorMsg);
        put(o, "data", data == null ? "" : data);
        return o;
    }

    /** {"code":"000000","errorMsg":"","data":...}: the sky classroom's answers. */
    private static Reply code0(Object data) {
        JSONObject o = new JSONObject();
        put(o, "code", "000000");
        put(o, "errorMsg", "");
        put(o, "data", data == null ? "" : data);
        return Reply.json(o);
    }

    private static String name(Store store, String userId) {
        JSONObject u = store.user(userId);
        return u == null ? "" : u.optString("fullName");
    }

    private static String img(Store store, String userId) {
        JSONObject u = store.user(userId);
        return u == null ? "" : u.optString("userImageUrl");
    }

    /** A path on this server as a full address (pictures the app shows as they come). */
    private static String full(Store store, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return "http://" + store.host() + (path.startsWith("/") ? "" : "/") + path;
    }

    private static void remove(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == value || String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                array.remove(i);
                return;
            }
        }
    }

    private static int intOf(Object value, int dflt) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** A page size; none or 0 (some screens send 0) is the usual page. */
    private static int limitOf(Object value, int dflt) {
        int n = intOf(value, dflt);
        return n <= 0 ? dflt : n;
    }

    private static JSONArray slice(List<JSONObject> list, int start, int limit) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < list.size() && out.length() < limit; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    static Reply html(String title, String body) {
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + "<h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /********************************
     * Questions and answers
     ********************************/

    private static List<JSONObject> answersOfQuestion(Store store, String qid) {
        return store.findAll("answers", "f_question_id", qid);
    }

    /** The question as the app's QuestionBean reads it, for the asking user uid. */
    private static JSONObject questionJson(Store store, JSONObject q, String uid) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"p_id", "s_pic", "s_subject", "s_update_time", "s_create_time", "s_grade",
                "s_content", "s_queType", "s_creator", "gradetName", "subjectName"}) {
            put(o, key, q.optString(key));
        }
        put(o, "s_updator", q.optString("s_creator"));
        put(o, "s_state", q.optInt("s_state"));
        put(o, "s_point", q.optInt("s_point"));
        String creator = q.optString("s_creator");
        JSONObject user = store.user(creator);
        put(o, "userId", creator);
        put(o, "userName", name(store, creator));
        put(o, "userImg", img(store, creator));
        put(o, "userType", user != null && user.optInt("type") == 2 ? "Y" : "N");
        List<JSONObject> answers = answersOfQuestion(store, q.optString("p_id"));
        int mine = 0;
        String myLast = "";
        for (JSONObject a : answers) {
            if (a.optString("s_creator").equals(uid)) {
                mine++;
                if (a.optString("s_create_time").compareTo(myLast) > 0) {
                    myLast = a.optString("s_create_time");
                }
            }
        }
        put(o, "answerNum", String.valueOf(mine));
        put(o, "answerCount", answers.size());
        put(o, "totleCommentNum", String.valueOf(answers.size()));
        put(o, "answerId", q.optString("acceptedAnswerId"));
        put(o, "clickFlag", "");
        put(o, "createTime2", myLast.isEmpty() ? q.optString("s_create_time") : myLast);
        return o;
    }

    /** One answer as AnswersBean / AnswerListBean read it. */
    private static JSONObject answerJson(Store store, JSONObject a) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"p_id", "f_question_id", "s_creator", "s_content", "s_pic", "s_create_time",
                "f_target_user_id"}) {
            put(o, key, a.optString(key));
        }
        put(o, "f_answer_id", a.optString("parentAnswerId"));
        put(o, "s_state", a.optInt("s_state", 3));
        put(o, "s_update_time", a.optString("s_create_time"));
        put(o, "s_updator", a.optString("s_creator"));
        put(o, "s_del", "1"); // a deleted answer leaves the store; MoreConversationAdapter reads "...0" as deleted
        put(o, "userId", a.optString("s_creator"));
        put(o, "userName", name(store, a.optString("s_creator")));
        put(o, "userImg", img(store, a.optString("s_creator")));
        put(o, "f_target_user_name", a.optString("f_target_user_id").isEmpty() ? "" : name(store, a.optString("f_target_user_id")));
        return o;
    }

    /** Accepted answer first, then newest first. */
    private static List<JSONObject> sortedAnswers(Store store, String qid) {
        List<JSONObject> list = answersOfQuestion(store, qid);
        list.sort(Comparator.comparing((JSONObject a) -> a.optInt("s_state", 3) == 0 ? 0 : 1)
                .thenComparing(a -> a.optString("s_create_time"), Comparator.reverseOrder()));
        return list;
    }

    /** A question with its first three answers, as QuetionDataBean reads it. */
    private static JSONObject questionData(Store store, JSONObject q, String uid) {
        JSONObject question = questionJson(store, q, uid);
        List<JSONObject> answers = sortedAnswers(store, q.optString("p_id"));
        JSONArray three = new JSONArray();
        String last = q.optString("s_create_time");
        for (JSONObject a : answers) {
            if (three.length() < 3) {
                three.put(answerJson(store, a));
            }
            if (a.optString("s_create_time").compareTo(last) > 0) {
                last = a.optString("s_create_time");
            }
        }
        JSONObject o = new JSONObject();
        put(o, "question", question);
        put(o, "answerList", three);
        put(o, "newCommentNum", "0");
        put(o, "lastCommentNum", "0");
        put(o, "nextCommentNum", String.valueOf(Math.max(0, answers.size() - 3)));
        put(o, "answerTime", last);
        put(o, "questionStatus", String.valueOf(q.optInt("s_state")));
        return o;
    }

    private static List<JSONObject> newestQuestions(Store store) {
        List<JSONObject> list = rows(store, "questions");
        list.sort(Comparator.comparing((JSONObject q) -> q.optString("s_create_time")).reversed());
        return list;
    }

    /** {start,limit,state,time}: the rewarded questions of a type (state), newest first, older than time. */
    private Reply allQuestions(Req req) {
        String state = req.json().optString("state", ALL_TYPES);
        return questions(req, q -> state.isEmpty() || state.equals(ALL_TYPES) || state.equals(q.optString("s_queType")));
    }

    /** The user's own questions, newest first, older than time. */
    private Reply myQuestions(Req req) {
        return questions(req, q -> q.optString("s_creator").equals(req.uid));
    }

    /** {limit,time}: the questions that keep takes, newest first, older than time. */
    private static Reply questions(Req req, java.util.function.Predicate<JSONObject> keep) {
        JSONObject body = req.json();
        String time = body.optString("time");
        int limit = limitOf(body.opt("limit"), 10);
        JSONArray out = new JSONArray();
        for (JSONObject q : newestQuestions(req.store)) {
            if (!keep.test(q)) {
                continue;
            }
            if (!time.isEmpty() && q.optString("s_create_time").compareTo(time) >= 0) {
                continue;
            }
            if (out.length() < limit) {
                out.put(questionData(req.store, q, req.uid));
            }
        }
        return Reply.json(ok(out));
    }

    /** The questions the user answered, by the time of the user's last answer (createTime2), newest first. */
    private Reply myAnswers(Req req) {
        JSONObject body = req.json();
        String time = body.optString("time");
        int limit = limitOf(body.opt("limit"), 10);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject q : rows(req.store, "questions")) {
            JSONObject data = questionData(req.store, q, req.uid);
            if (intOf(data.optJSONObject("question").optString("answerNum"), 0) > 0) {
                mine.add(data);
            }
        }
        mine.sort(Comparator.comparing((JSONObject d) -> d.optJSONObject("question").optString("createTime2")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject d : mine) {
            if (!time.isEmpty() && d.optJSONObject("question").optString("createTime2").compareTo(time) >= 0) {
                continue;
            }
            if (out.length() < limit) {
                out.put(d);
            }
        }
        return Reply.json(ok(out));
    }

    /** {id}: one question (the message centre opens it by id); "FAIL" when it is gone. */
    private Reply oneQuestion(Req req) {
        JSONObject q = req.store.find("questions", "p_id", req.json().optString("id"));
        if (q == null) {
            return Reply.json(fail("问题已删除", ""));
        }
        return Reply.json(ok(new JSONArray().put(questionData(req.store, q, req.uid))));
    }

    /** {id,time,start,limit}: a question's answers, accepted first then newest; older than time when paging. */
    private Reply answersOf(Req req) {
        JSONObject body = req.json();
        String qid = body.optString("id");
        String time = body.optString("time");
        int limit = limitOf(body.opt("limit"), 10);
        List<JSONObject> all = sortedAnswers(req.store, qid);
        JSONArray out = new JSONArray();
        for (JSONObject a : all) {
            if (!time.isEmpty() && (a.optInt("s_state", 3) == 0 || a.optString("s_create_time").compareTo(time) >= 0)) {
                continue;
            }
            if (out.length() < limit) {
                out.put(answerJson(req.store, a));
            }
        }
        JSONObject data = new JSONObject();
        put(data, "allAnswersNum", String.valueOf(all.size()));
        put(data, "allAnswersList", out);
        return Reply.json(ok(data));
    }

    /** {qid,content,pic,state[,targetUserId,parentAnswerId]} -> data "answerId;time". */
    private Reply answer(Req req, boolean reply) {
        JSONObject body = req.json();
        JSONObject q = req.store.find("questions", "p_id", body.optString("qid"));
        if (q == null) {
            return Reply.error(400, "answer.error", "问题不存在");
        }
        String content = body.optString("content").trim();
        if (content.isEmpty()) {
            return Reply.error(400, "answer.content.empty", "回答内容为空");
        }
        JSONObject a = new JSONObject();
        String id = req.store.newId("answer");
        String time = now();
        put(a, "p_id", id);
        put(a, "f_question_id", q.optString("p_id"));
        put(a, "s_creator", req.uid);
        put(a, "s_content", content);
        put(a, "s_pic", body.optString("pic"));
        put(a, "s_state", 3);
        put(a, "s_create_time", time);
        put(a, "f_target_user_id", reply ? body.optString("targetUserId") : "");
        put(a, "parentAnswerId", reply ? body.optString("parentAnswerId") : "");
        req.store.table("answers").put(a);
        HandlerHelpers.msgCentre(req.store, reply ? body.optString("targetUserId") : q.optString("s_creator"), req.uid, "1", content, "classid", body.optString("pic"), "questionId", q.optString("p_id"));
        put(q, "s_update_time", time);
        return Reply.json(ok(id + ";" + time));
    }

    /** {answerId}: the user's own answer, unless it was accepted ("10011"); "10010" when it is gone. */
    private Reply deleteAnswer(Req req) {
        JSONObject a = req.store.find("answers", "p_id", req.json().optString("answerId"));
        if (a == null) {
            return Reply.json(fail("该评论不存在", "10010"));
        }
        if (!a.optString("s_creator").equals(req.uid)) {
            return Reply.error(403, "answer.not.yours", "不能删除别人的回答");
        }
        if (a.optInt("s_state", 3) == 0) {
            return Reply.json(fail("回答已被采纳，不能删除", "10011"));
        }
        remove(req.store.table("answers"), a);
        return Reply.json(ok(""));
    }

    /**
     * {queId,answerId}: the asker accepts an answer; the question is solved and the reward points
     * go to the one who answered.
     */
    private Reply acceptAnswer(Req req) {
        JSONObject body = req.json();
        JSONObject q = req.store.find("questions", "p_id", body.optString("queId"));
        JSONObject a = req.store.find("answers", "p_id", body.optString("answerId"));
        if (q == null || a == null || !a.optString("f_question_id").equals(q.optString("p_id"))) {
            return Reply.json(fail("该评论已被删除", ""));
        }
        if (!q.optString("s_creator").equals(req.uid)) {
            return Reply.error(403, "question.not.yours", "只有提问者可以采纳");
        }
        if (q.optInt("s_state") == 1) {
            return Reply.error(400, "question.solved", "问题已解决");
        }
        put(q, "s_state", 1);
        put(q, "acceptedAnswerId", a.optString("p_id"));
        put(a, "s_state", 0);
        int point = q.optInt("s_point");
        if (point > 0) {
            MyselfHandlers.giveScore(req.store, a.optString("s_creator"), point, 12, "悬赏答题");
        }
        return Reply.json(ok(""));
    }

    /** {qid,targetUserId,parentAnswerId,s_creator}: an answer and the replies under it, oldest first. */
    private Reply dialog(Req req) {
        JSONObject body = req.json();
        String parent = body.optString("parentAnswerId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : answersOfQuestion(req.store, body.optString("qid"))) {
            if (a.optString("p_id").equals(parent) || a.optString("parentAnswerId").equals(parent)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((JSONObject a) -> a.optString("s_create_time")));
        JSONArray out = new JSONArray();
        for (JSONObject a : list) {
            out.put(answerJson(req.store, a));
        }
        JSONObject data = new JSONObject();
        put(data, "allAnswersNum", String.valueOf(out.length()));
        put(data, "allAnswersList", out);
        return Reply.json(ok(data));
    }

    /**
     * {beginTime}: the daily digest by day, newest day first, days before beginTime (a group's
     * lastTime); a group's time is the day as "MM月dd日".
     */
    private Reply dailyInfos(Req req) {
        String begin = req.json().optString("beginTime");
        List<JSONObject> all = rows(req.store, "dailyInfos");
        all.sort(Comparator.comparing((JSONObject d) -> d.optString("s_createtime")).reversed());
        JSONArray groups = new JSONArray();
        JSONObject group = null;
        for (JSONObject d : all) {
            String day = d.optString("s_createtime").length() >= 10 ? d.optString("s_createtime").substring(0, 10) : d.optString("s_createtime");
            if (!begin.isEmpty() && day.compareTo(begin.length() >= 10 ? begin.substring(0, 10) : begin) >= 0) {
                continue;
            }
            if (group == null || !group.optString("lastTime").equals(day)) {
                if (groups.length() >= 7) {
                    break;
                }
                group = new JSONObject();
                // the day as the app shows it ("MM月dd日"), and as the cursor of the next page
                put(group, "time", day.length() >= 10 ? day.substring(5, 7) + "月" + day.substring(8, 10) + "日" : day);
                put(group, "lastTime", day);
                put(group, "dailyList", new JSONArray());
                groups.put(group);
            }
            group.optJSONArray("dailyList").put(d);
        }
        return Reply.json(ok(groups));
    }

    private static JSONObject searchBean(Store store, JSONObject q, String uid) {
        JSONObject o = questionJson(store, q, uid);
        o.remove("clickFlag");
        o.remove("createTime2");
        return o;
    }

    /** {start,parm,limit}: the questions whose text holds parm, newest first. */
    private Reply searchQuestions(Req req) {
        JSONObject body = req.json();
        String parm = body.optString("parm").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject q : newestQuestions(req.store)) {
            if (!parm.isEmpty() && q.optString("s_content").contains(parm)) {
                found.add(searchBean(req.store, q, req.uid));
            }
        }
        return Reply.json(ok(slice(found, intOf(body.opt("start"), 0), limitOf(body.opt("limit"), 15))));
    }

    /** {start,limit}: the questions with the most answers first. */
    private Reply hotQuestions(Req req) {
        JSONObject body = req.json();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : newestQuestions(req.store)) {
            list.add(searchBean(req.store, q, req.uid));
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.optInt("answerCount")).reversed());
        return Reply.json(ok(slice(list, intOf(body.opt("start"), 0), limitOf(body.opt("limit"), 15))));
    }

    /** {uid,key,id,type,time,parm}: the questions page for parents, "ques"; type 1 newer than time, -1 older. */
    private Reply questionsForParent(Req req) {
        JSONObject body = req.json();
        int type = body.optInt("type", 0);
        String time = body.optString("time");
        JSONArray ques = new JSONArray();
        for (JSONObject q : newestQuestions(req.store)) {
            String t = q.optString("s_create_time");
            if (type == 1 && t.compareTo(time) <= 0 || type == -1 && t.compareTo(time) >= 0) {
                continue;
            }
            if (ques.length() >= 10) {
                break;
            }
            JSONObject o = new JSONObject();
            put(o, "id", q.optString("p_id"));
            put(o, "userId", q.optString("s_creator"));
            put(o, "userName", name(req.store, q.optString("s_creator")));
            put(o, "userImg", img(req.store, q.optString("s_creator")));
            put(o, "content", q.optString("s_content"));
            put(o, "pic", q.optString("s_pic"));
            put(o, "createTime", t);
            put(o, "gradetName", q.optString("gradetName"));
            put(o, "subjectName", q.optString("subjectName"));
            put(o, "point", String.valueOf(q.optInt("s_point")));
            put(o, "answerCount", answersOfQuestion(req.store, q.optString("p_id")).size());
            put(o, "state", q.optInt("s_state"));
            ques.put(o);
        }
        JSONObject o = new JSONObject();
        put(o, "code", "SUCCESS");
        put(o, "errorMsg", "");
        put(o, "ques", ques);
        return Reply.json(o);
    }

    /**
     * {content,pic,queType,point}: a new rewarded question. The reward points come out of the
     * asker's score; more than the asker has is refused (point.not.enough).
     */
    private Reply addQuestion(Req req) {
        JSONObject body = req.json();
        String content = body.optString("content").trim();
        if (content.isEmpty()) {
            return Reply.error(400, "question.content.empty", "问题内容为空");
        }
        String type = body.optString("queType");
        if (type.isEmpty() || type.equals(ALL_TYPES) || req.store.find("questionTypes", "queId", type) == null) {
            return Reply.error(400, "question.type.error", "问题分类有误");
        }
        int point = Math.max(0, body.optInt("point", 0));
        if (point > 0) {
            if (MyselfHandlers.score(req.store, req.uid) < point) {
                return Reply.error(400, "point.not.enough", "积分不足");
            }
            MyselfHandlers.giveScore(req.store, req.uid, -point, 13, "悬赏提问");
        }
        JSONObject q = new JSONObject();
        String id = req.store.newId("question");
        String time = now();
        put(q, "p_id", id);
        put(q, "s_creator", req.uid);
        put(q, "s_content", content);
        put(q, "s_pic", body.optString("pic"));
        put(q, "s_queType", type);
        put(q, "s_point", point);
        put(q, "s_state", 0);
        put(q, "s_create_time", time);
        put(q, "s_update_time", time);
        put(q, "s_grade", "");
        put(q, "s_subject", "");
        put(q, "gradetName", "");
        put(q, "subjectName", "");
        req.store.table("questions").put(q);
        return Reply.json(ok(id + ";" + time));
    }

    /********************************
     * Online schools and articles
     ********************************/

    /** Followed is "-1", not followed "1" (as OnLineSchoolDetailsActivity reads isFollow). */
    static String isFollow(JSONObject school, String uid) {
        return contains(school.optJSONArray("followers"), uid) ? "-1" : "1";
    }

    private static String articlePageUrl(Store store, JSONObject a) {
        return "http://" + store.host() + "/onlineschool/" + a.optString("p_id") + ".html";
    }

    /** An online school as the app reads it, for the user uid. */
    static JSONObject schoolJson(Store store, JSONObject school, String uid) {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = school.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("followers") && !key.equals("mutedBy") && !key.equals("reads")) {
                put(o, key, school.opt(key));
            }
        }
        put(o, "s_img", full(store, school.optString("s_img")));
        put(o, "isFollow", isFollow(school, uid));
        put(o, "receiveMsg", contains(school.optJSONArray("mutedBy"), uid) ? 1 : -1);
        put(o, "msgNum", unread(store, school, uid));
        put(o, "staticPath", "http://" + store.host() + "/onlineschool/school/" + school.optString("p_id") + ".html");
        return o;
    }

    /** The school's articles the user has not fetched yet (all of them before the first fetch). */
    private static int unread(Store store, JSONObject school, String uid) {
        JSONObject reads = school.optJSONObject("reads");
        String since = reads == null ? "" : reads.optString(uid);
        int n = 0;
        for (JSONObject a : liveArticles(store)) {
            if (a.optString("platId").equals(school.optString("p_id")) && a.optString("s_creater_time").compareTo(since) > 0) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject collectionOf(Store store, String uid, String articleId) {
        for (JSONObject c : store.findAll("collections", "userId", uid)) {
            if (c.optString("id").equals(articleId)) {
                return c;
            }
        }
        return null;
    }

    private static int collectCount(Store store, String articleId) {
        return store.findAll("collections", "id", articleId).size();
    }

    private static String likeIdOf(JSONObject article, String uid) {
        JSONArray likes = article.optJSONArray("likes");
        for (int i = 0; likes != null && i < likes.length(); i++) {
            if (uid.equals(likes.optJSONObject(i).optString("userId"))) {
                return likes.optJSONObject(i).optString("likeId");
            }
        }
        return "";
    }

    /** An article as the app reads it (both spellings of the creation time), for the user uid. */
    static JSONObject articleJson(Store store, JSONObject a, String uid) {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = a.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("likes") && !key.equals("rewards")) {
                put(o, key, a.opt(key));
            }
        }
        put(o, "s_create_time", a.optString("s_creater_time"));
        put(o, "s_pic", full(store, a.optString("s_pic")));
        put(o, "platImg", full(store, a.optString("platImg")));
        if (a.optString("s_html").isEmpty()) {
            put(o, "s_html", articlePageUrl(store, a));
        }
        JSONObject c = collectionOf(store, uid, a.optString("p_id"));
        put(o, "collectId", c == null ? "" : c.optString("collectId"));
        put(o, "s_collect_num", collectCount(store, a.optString("p_id")));
        JSONArray likes = a.optJSONArray("likes");
        put(o, "s_like_num", likes == null ? 0 : likes.length());
        put(o, "likeId", likeIdOf(a, uid));
        put(o, "readId", "");
        put(o, "commentId", "");
        put(o, "s_comment_num", a.optInt("s_comment_num"));
        JSONObject school = store.find("onlineSchools", "p_id", a.optString("platId"));
        put(o, "isFollow", school == null ? "1" : isFollow(school, uid));
        put(o, "fileName", a.optString("fileName"));
        return o;
    }

    private static List<JSONObject> liveArticles(Store store) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : rows(store, "articles")) {
            if (!"0".equals(a.optString("s_isdel"))) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((JSONObject a) -> a.optString("s_creater_time")).reversed());
        return list;
    }

    /** The online school home: the filter tags, the sort names, promoted articles and the banner. */
    private Reply schoolPageInit(Req req) {
        JSONObject page = req.store.object("onlineSchoolPage");
        JSONObject o = new JSONObject();
        put(o, "tagMap", page.optJSONObject("tagMap") == null ? new JSONObject() : page.optJSONObject("tagMap"));
        put(o, "orderMap", page.optJSONArray("orderMap") == null ? new JSONArray() : page.optJSONArray("orderMap"));
        put(o, "extensionMap", new JSONObject());
        JSONArray banner = new JSONArray();
        for (JSONObject a : liveArticles(req.store)) {
            if (!a.optString("s_pic").isEmpty() && banner.length() < 3) {
                banner.put(articleJson(req.store, a, req.uid));
            }
        }
        put(o, "articles", banner);
        return Reply.json(o);
    }

    /** {start (page from 1),limit,sortField,key,parm}: the articles of all schools, {"page":{"data":[...]}}. */
    private Reply schoolPageArticles(Req req) {
        JSONObject body = req.json();
        int page = Math.max(1, intOf(body.opt("start"), 1));
        int limit = limitOf(body.opt("limit"), 10);
        String sort = body.optString("sortField");
        String key = body.optString("key");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : liveArticles(req.store)) {
            if (key.isEmpty() || key.equals(a.optString("s_tag"))) {
                list.add(articleJson(req.store, a, req.uid));
            }
        }
        String field = sort.equals("点赞") ? "s_like_num" : sort.equals("打赏") ? "s_reward_num" : sort.equals("阅读") ? "s_read_num" : "";
        if (!field.isEmpty()) {
            list.sort(Comparator.comparing((JSONObject a) -> a.optInt(field)).reversed());
        }
        JSONObject o = new JSONObject();
        put(o, "page", put(new JSONObject(), "data", slice(list, (page - 1) * limit, limit)));
        return Reply.json(o);
    }

    private Reply school(Req req) {
        JSONObject s = req.store.find("onlineSchools", "p_id", req.var("pid"));
        if (s == null) {
            return Reply.error(404, "account.not.exist", "学堂不存在");
        }
        return Reply.data(schoolJson(req.store, s, req.uid));
    }

    /** {platId}: type 1 follows the school, -1 stops following it. */
    private Reply subscribe(Req req) {
        JSONObject s = req.store.find("onlineSchools", "p_id", req.json().optString("platId"));
        if (s == null) {
            return Reply.error(404, "account.not.exist", "学堂不存在");
        }
        JSONArray followers = s.optJSONArray("followers");
        if (followers == null) {
            followers = new JSONArray();
            put(s, "followers", followers);
        }
        boolean follow = "1".equals(req.var("type"));
        if (follow && !contains(followers, req.uid)) {
            followers.put(req.uid);
        } else if (!follow) {
            remove(followers, req.uid);
        }
        // "msg": the time from which the app fetches the school's news (all of them after a follow)
        JSONObject o = new JSONObject();
        put(o, "time", now());
        put(o, "msg", follow ? s.optString("s_create_time") : now());
        return Reply.json(o);
    }

    /** flag -1: stop receiving the school's news; else receive them again. */
    private Reply receiveMsg(Req req) {
        JSONObject s = req.store.find("onlineSchools", "p_id", req.var("pid"));
        if (s == null) {
            return Reply.error(404, "account.not.exist", "学堂不存在");
        }
        JSONArray muted = s.optJSONArray("mutedBy");
        if (muted == null) {
            muted = new JSONArray();
            put(s, "mutedBy", muted);
        }
        if ("-1".equals(req.var("flag"))) {
            if (!contains(muted, req.uid)) {
                muted.put(req.uid);
            }
        } else {
            remove(muted, req.uid);
        }
        JSONObject o = new JSONObject();
        put(o, "time", now());
        put(o, "msg", now());
        return Reply.json(o);
    }

    /** {time,type,start,limit}: a school's articles, newest first; type 1 newer than time, else older. */
    private Reply oldArticles(Req req) {
        JSONObject body = req.json();
        String time = body.optString("time");
        int type = body.has("type") ? body.optInt("type") : -1;
        int limit = limitOf(body.opt("limit"), 10);
        JSONObject school = req.store.find("onlineSchools", "p_id", req.var("pid"));
        if (school != null) {
            JSONObject reads = school.optJSONObject("reads");
            if (reads == null) {
                reads = new JSONObject();
                put(school, "reads", reads);
            }
            put(reads, req.uid, now());
        }
        JSONArray out = new JSONArray();
        for (JSONObject a : liveArticles(req.store)) {
            if (!a.optString("platId").equals(req.var("pid"))) {
                continue;
            }
            String t = a.optString("s_creater_time");
            if (!time.isEmpty() && (type == 1 ? t.compareTo(time) <= 0 : t.compareTo(time) >= 0)) {
                continue;
            }
            if (out.length() < limit) {
                out.put(articleJson(req.store, a, req.uid));
            }
        }
        return Reply.data(out);
    }

    /** {opt,articleId[,platId]}: 2 collects the article, 3 likes it, else it is read; {"hkey": id}. */
    private Reply operation(Req req) {
        JSONObject body = req.json();
        if (body.optInt("opt") == 6 || body.optInt("opt") == 7) {
            return SafetyHandlers.collectNear(req); // a teacher or institution of nearby education
        }
        JSONObject a = req.store.find("articles", "p_id", body.optString("articleId"));
        if (a == null) {
            return Reply.error(404, "article.not.exist", "文章不存在");
        }
        int opt = body.optInt("opt");
        if (opt == 2) {
            if (collectionOf(req.store, req.uid, a.optString("p_id")) != null) {
                return Reply.error(400, "article.have.collect", "该文章已经收藏了");
            }
            JSONObject school = req.store.find("onlineSchools", "p_id", a.optString("platId"));
            JSONObject c = new JSONObject();
            String id = req.store.newId("col");
            put(c, "userId", req.uid);
            put(c, "id", a.optString("p_id"));
            put(c, "collectId", id);
            put(c, "title", a.optString("s_title"));
            put(c, "desc", a.optString("s_abstract"));
            put(c, "createTime", now());
            put(c, "pic", a.optString("s_pic"));
            put(c, "html", "/onlineschool/" + a.optString("p_id") + ".html");
            put(c, "nearType", "");
            put(c, "platId", a.optString("platId"));
            put(c, "paltTitle", school == null ? a.optString("platName") : school.optString("s_name"));
            put(c, "paltPic", school == null ? "" : school.optString("s_img"));
            put(c, "videoUrl", "1".equals(a.optString("s_type")) ? a.optString("s_url") : "");
            put(c, "fileType", a.optString("s_type"));
            put(c, "fileName", a.optString("fileName"));
            req.store.table("collections").put(c);
            return Reply.json(put(new JSONObject(), "hkey", id));
        }
        if (opt == 3) {
            String likeId = likeIdOf(a, req.uid);
            if (likeId.isEmpty()) {
                likeId = req.store.newId("like");
                JSONArray likes = a.optJSONArray("likes");
                if (likes == null) {
                    likes = new JSONArray();
                    put(a, "likes", likes);
                }
                JSONObject like = new JSONObject();
                put(like, "userId", req.uid);
                put(like, "likeId", likeId);
                likes.put(like);
            }
            return Reply.json(put(new JSONObject(), "hkey", likeId));
        }
        put(a, "s_read_num", a.optInt("s_read_num") + 1);
        return Reply.json(put(new JSONObject(), "hkey", req.store.newId("read")));
    }

    private Reply deleteLike(Req req) {
        JSONObject a = req.store.find("articles", "p_id", req.var("articleId"));
        JSONArray likes = a == null ? null : a.optJSONArray("likes");
        for (int i = 0; likes != null && i < likes.length(); i++) {
            JSONObject like = likes.optJSONObject(i);
            if (like.optString("likeId").equals(req.var("likeId")) && like.optString("userId").equals(req.uid)) {
                likes.remove(i);
                return Reply.json(put(new JSONObject(), "hkey", "success"));
            }
        }
        return Reply.error(404, "like.not.exist", "没有点赞");
    }

    /** One article, bare (not under "data"); {} when it is gone, which the app shows as deleted. */
    private Reply article(Req req) {
        JSONObject a = req.store.find("articles", "p_id", req.var("pid"));
        if (a == null || "0".equals(a.optString("s_isdel"))) {
            return Reply.json(new JSONObject());
        }
        put(a, "s_read_num", a.optInt("s_read_num") + 1);
        return Reply.json(articleJson(req.store, a, req.uid));
    }

    /** [{"list":[...]}] of all schools' (followed only: the schools the user follows) articles; "[{}]" past the end. */
    private Reply sendHistory(Req req, boolean followedOnly) {
        int start = intOf(req.var("start"), 0);
        int limit = limitOf(req.var("limit"), 10);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : liveArticles(req.store)) {
            JSONObject school = req.store.find("onlineSchools", "p_id", a.optString("platId"));
            if (followedOnly && (school == null || !contains(school.optJSONArray("followers"), req.uid))) {
                continue;
            }
            JSONObject o = articleJson(req.store, a, req.uid);
            put(o, "s_collect_num", String.valueOf(o.optInt("s_collect_num")));
            list.add(o);
        }
        JSONArray page = slice(list, start, limit);
        if (page.length() == 0) {
            return Reply.text(200, "application/json; charset=utf-8", "[{}]");
        }
        return Reply.json(new JSONArray().put(put(new JSONObject(), "list", page)));
    }

    private Reply articlePage(Req req) {
        String id = req.var("id").replace(".html", "");
        JSONObject a = req.store.find("articles", "p_id", id);
        if (a == null) {
            a = req.store.find("eduNews", "p_id", id);
        }
        if (a == null || "0".equals(a.optString("s_isdel"))) {
            return html("文章已删除", "<p>该文章已被删除</p>");
        }
        String pic = a.optString("s_pic");
        String firstPic = pic.isEmpty() ? "" : full(req.store, pic.split(";")[0]);
        String img = firstPic.isEmpty() ? "" : "<p><img style=\"max-width:100%\" src=\"" + esc(firstPic) + "\"></p>";
        String text = a.optString("s_content", a.optString("s_abstract"));
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(esc(a.optString("platName", a.optString("s_author")))).append(" ")
                .append(esc(a.optString("s_creater_time", a.optString("s_create_time")))).append("</p>")
                .append(img).append("<p>").append(esc(text)).append("</p>");
        if ("2".equals(a.optString("s_type")) && !a.optString("s_url").isEmpty()) {
            body.append("<p><a href=\"javascript:app('turntodownload','").append(js(full(req.store, a.optString("s_url"))))
                    .append("','").append(js(a.optString("fileName"))).append("','0')\">下载 ")
                    .append(esc(a.optString("fileName"))).append("</a></p>");
        }
        body.append("<p><a href=\"javascript:app('useAppReward','')\">赞赏</a> ")
                .append("<a href=\"javascript:app('report')\">举报</a></p>");
        // The app calls andoridTojs(province, city, district, uid, token, articleId, platId) when
        // the page has loaded; the page answers with what the app's menu and sharing need.
        body.append("<script>function app(m){var i=window.myInterfaceName;if(i&&i[m]){i[m].apply(i,")
                .append("Array.prototype.slice.call(arguments,1));}}")
                .append("function andoridTojs(p,c,d,uid,token,id,plat){")
                .append("app('sendIdToAppa','").append(js(a.optString("p_id"))).append("');")
                .append("app('sendIdToAppb','").append(js(a.optString("s_title"))).append("');")
                .append("app('sendIdToAppc','").append(js(firstPic)).append("');")
                .append("app('sendIdToAppd','").append(js(a.optString("s_type"))).append("');")
                .append("app('sendReadToApp','").append(a.optInt("s_read_num")).append("','")
                .append(js(a.optString("s_abstract"))).append("');}</script>");
        return html(a.optString("s_title"), body.toString());
    }

    private static String js(String s) {
        return s == null ? "" : esc(s).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * The report page (Global.reportHTML): WebviewJavaScriptReportActivity calls andoridTojs(uid,
     * token, articleId, platId) once it has loaded; the form sends a reason of reportReasons with
     * them, and once the report is kept hands back to the app (myInterfaceName.returnback()).
     */
    private Reply reportPage(Req req) {
        StringBuilder form = new StringBuilder("<form onsubmit=\"return send(this)\">");
        JSONArray reasons = req.store.table("reportReasons");
        for (int i = 0; i < reasons.length(); i++) {
            form.append("<p><label><input type=\"radio\" name=\"reason\" value=\"").append(esc(reasons.optString(i)))
                    .append("\">").append(esc(reasons.optString(i))).append("</label></p>");
        }
        form.append("<p><button type=\"submit\">提交</button></p></form><script>var a={};")
                .append("function andoridTojs(uid,token,id,plat){a={uid:uid,token:token,articleId:id,platId:plat};}")
                .append("function send(f){var x=new XMLHttpRequest();x.open('POST','report.html');")
                .append("x.setRequestHeader('Uid',a.uid);x.setRequestHeader('AccessToken',a.token);")
                .append("x.onload=function(){if(x.status==200){window.myInterfaceName.returnback();}};")
                .append("x.send(JSON.stringify({articleId:a.articleId,platId:a.platId,reason:f.reason.value}));return false;}</script>");
        return html("举报", form.toString());
    }

    /** {articleId, platId, reason}: the user reports an article; kept in "articleReports". */
    private Reply report(Req req) {
        JSONObject body = req.json();
        String id = body.optString("articleId");
        if (req.store.find("articles", "p_id", id) == null && req.store.find("eduNews", "p_id", id) == null) {
            return Reply.error(404, "article.not.exist", "文章不存在");
        }
        if (!contains(req.store.table("reportReasons"), body.optString("reason"))) {
            return Reply.error(400, "report.reason.invalid", "请选择举报原因");
        }
        JSONObject r = new JSONObject();
        put(r, "userId", req.uid);
        put(r, "articleId", id);
        put(r, "platId", body.optString("platId"));
        put(r, "reason", body.optString("reason"));
        put(r, "createTime", now());
        req.store.table("articleReports").put(r);
        return Reply.json(ok(""));
    }

    private Reply schoolPage(Req req) {
        JSONObject s = req.store.find("onlineSchools", "p_id", req.var("id").replace(".html", ""));
        if (s == null) {
            return html("学堂不存在", "");
        }
        StringBuilder sb = new StringBuilder("<p>" + esc(s.optString("s_desc")) + "</p><ul>");
        for (JSONObject a : liveArticles(req.store)) {
            if (a.optString("platId").equals(s.optString("p_id"))) {
                sb.append("<li><a href=\"").append(esc(articlePageUrl(req.store, a))).append("\">")
                        .append(esc(a.optString("s_title"))).append("</a></li>");
            }
        }
        return html(s.optString("s_name"), sb.append("</ul>").toString());
    }

    /********************************
     * Top education
     ********************************/

    /**
     * {start,limit,type,time,id} for category cid (its place among eduCategorys):
     * {"categorys":[...],"articles":[...]}, newest first; type 1 newer than time, -1 older.
     */
    private Reply eduArticles(Req req) {
        JSONObject body = req.json();
        int cid = intOf(req.var("cid"), 0);
        int type = body.optInt("type", 0);
        String time = body.optString("time");
        int limit = limitOf(body.opt("limit"), 10);
        JSONArray categorys = req.store.table("eduCategorys");
        String hkey = cid < categorys.length() ? categorys.optJSONObject(cid).optString("hkey") : "";
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : rows(req.store, "eduNews")) {
            if (n.optString("s_category").equals(hkey)) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((JSONObject n) -> n.optString("s_update_time")).reversed());
        JSONArray articles = new JSONArray();
        for (JSONObject n : list) {
            String t = n.optString("s_update_time");
            if (!time.isEmpty() && (type == 1 && t.compareTo(time) <= 0 || type == -1 && t.compareTo(time) >= 0)) {
                continue;
            }
            if (articles.length() >= limit) {
                break;
            }
            JSONObject o = new JSONObject();
            for (Iterator<String> it = n.keys(); it.hasNext(); ) {
                String key = it.next();
                put(o, key, n.opt(key));
            }
            StringBuilder pics = new StringBuilder();
            for (String p : n.optString("s_pic").split(";")) {
                if (!p.isEmpty()) {
                    pics.append(pics.length() > 0 ? ";" : "").append(full(req.store, p));
                }
            }
            put(o, "s_pic", pics.toString());
            put(o, "platImg", full(req.store, n.optString("platImg")));
            if (n.optString("s_html").isEmpty()) {
                put(o, "s_html", "http://" + req.store.host() + "/onlineschool/" + n.optString("p_id") + ".html");
            }
            JSONObject c = collectionOf(req.store, req.uid, n.optString("p_id"));
            put(o, "collectId", c == null ? "" : c.optString("collectId"));
            articles.put(o);
        }
        JSONObject o = new JSONObject();
        put(o, "categorys", categorys);
        put(o, "articles", articles);
        return Reply.json(o);
    }

    /********************************
     * Sky classroom
     ********************************/

    /** The user's course service at a school: "0" has it, "1" never bought, "2" ran out. */
    static int serviceStatus(Store store, String uid, String schoolId) {
        int status = 1;
        for (JSONObject s : store.findAll("courseServices", "userId", uid)) {
            if (s.optString("schoolId").equals(schoolId)) {
                if (s.optString("endTime").compareTo(now()) > 0) {
                    return 0;
                }
                status = 2;
            }
        }
        return status;
    }

    private static boolean signed(JSONObject course, String uid) {
        return contains(course.optJSONArray("signs"), uid);
    }

    private static int minutesSince(String time) {
        try {
            long start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            return (int) Math.max(0, (System.currentTimeMillis() - start) / 60000);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A course of the list: statusType 1 live, 2 ended, else 3 bought or 0 to buy. */
    private static JSONObject courseBean(Store store, JSONObject c, String uid) {
        JSONObject o = new JSONObject();
        String status = c.optString("s_status");
        String statusType;
        if (status.equals("1") || status.equals("2")) {
            statusType = status;
        } else {
            statusType = serviceStatus(store, uid, c.optString("f_school_id")) == 0 ? "3" : "0";
        }
        put(o, "id", c.optString("p_id"));
        put(o, "title", c.optString("s_title"));
        put(o, "picture", c.optString("s_picture"));
        put(o, "schoolId", c.optString("f_school_id"));
        put(o, "schoolName", c.optString("s_school_name"));
        put(o, "statusType", statusType);
        put(o, "numbers", String.valueOf(c.optInt("numbers")));
        put(o, "startTime", c.optString("s_start_time"));
        put(o, "broadcastTime", String.valueOf(minutesSince(c.optString("s_start_time"))));
        put(o, "watchTimes", c.optString("s_watch_times", "0"));
        return o;
    }

    /** {schoolIds,start,limit}: the courses of these schools (mine: only the ones the user follows), newest start first. */
    private Reply courseList(Req req, boolean mine) {
        JSONObject body = req.json();
        JSONArray schoolIds = body.optJSONArray("schoolIds");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : rows(req.store, "courses")) {
            if (!contains(schoolIds, c.optString("f_school_id")) || mine && !signed(c, req.uid)) {
                continue;
            }
            list.add(c);
        }
        list.sort(Comparator.comparing((JSONObject c) -> c.optString("s_start_time")).reversed());
        JSONArray out = new JSONArray();
        int start = intOf(body.opt("start"), 0);
        int limit = limitOf(body.opt("limit"), 10);
        for (int i = start; i < list.size() && out.length() < limit; i++) {
            out.put(courseBean(req.store, list.get(i), req.uid));
        }
        return code0(put(new JSONObject(), "courseDetails", out));
    }

    /**
     * One course for the user: courseDetail (s_status 3 once the user follows a course that has
     * not started), the user's service status at its school, and remind 1 while the course has
     * not started.
     */
    private Reply course(Req req) {
        JSONObject c = req.store.find("courses", "p_id", req.var("id"));
        if (c == null) {
            JSONObject o = new JSONObject();
            put(o, "code", "100001");
            put(o, "errorMsg", "课程不存在");
            return Reply.json(o);
        }
        JSONObject detail = new JSONObject();
        for (Iterator<String> it = c.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("signs") && !key.equals("numbers")) {
                put(detail, key, c.opt(key));
            }
        }
        boolean notStarted = c.optString("s_status").equals("0");
        if (notStarted && signed(c, req.uid)) {
            put(detail, "s_status", "3");
        }
        JSONObject data = new JSONObject();
        put(data, "courseDetail", detail);
        put(data, "status", serviceStatus(req.store, req.uid, c.optString("f_school_id")));
        put(data, "remind", notStarted ? 1 : 0);
        put(data, "remainTime", 0);
        return code0(data);
    }

    /** The user follows the course and is reminded before it starts. */
    private Reply signCourse(Req req) {
        JSONObject c = req.store.find("courses", "p_id", req.var("id"));
        if (c == null) {
            JSONObject o = new JSONObject();
            put(o, "code", "100001");
            put(o, "errorMsg", "课程不存在");
            return Reply.json(o);
        }
        JSONArray signs = c.optJSONArray("signs");
        if (signs == null) {
            signs = new JSONArray();
            put(c, "signs", signs);
        }
        if (!contains(signs, req.uid)) {
            signs.put(req.uid);
        }
        return code0("");
    }

    /** {f_course_id,s_comment_content}: a comment on the course. */
    private Reply addCourseComment(Req req) {
        JSONObject body = req.json();
        JSONObject c = req.store.find("courses", "p_id", body.optString("f_course_id"));
        String text = body.optString("s_comment_content").trim();
        if (c == null || text.isEmpty()) {
            JSONObject o = new JSONObject();
            put(o, "code", "100002");
            put(o, "errorMsg", c == null ? "课程不存在" : "评论内容为空");
            return Reply.json(o);
        }
        JSONObject comment = new JSONObject();
        put(comment, "p_id", req.store.newId("ccomment"));
        put(comment, "f_course_id", c.optString("p_id"));
        put(comment, "f_user_id", req.uid);
        put(comment, "s_comment_content", text);
        put(comment, "s_create_time", now());
        put(comment, "s_reply_content", "");
        put(comment, "s_reply_name", "");
        put(comment, "s_reply_time", "");
        put(comment, "s_is_hide", "0");
        req.store.table("courseComments").put(comment);
        return code0("");
    }

    /** type 0 the newest, 1 those after the comment last (older); {"total","comments"}. */
    private Reply courseComments(Req req) {
        String courseId = req.var("id");
        int limit = limitOf(req.var("limit"), 10);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : req.store.findAll("courseComments", "f_course_id", courseId)) {
            if (!"1".equals(c.optString("s_is_hide"))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing((JSONObject c) -> c.optString("s_create_time")).reversed());
        int from = 0;
        if ("1".equals(req.var("type"))) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).optString("p_id").equals(req.var("last"))) {
                    from = i + 1;
                }
            }
        }
        JSONArray out = new JSONArray();
        for (int i = from; i < list.size() && out.length() < limit; i++) {
            JSONObject c = list.get(i);
            JSONObject o = new JSONObject();
            for (Iterator<String> it = c.keys(); it.hasNext(); ) {
                String key = it.next();
                put(o, key, c.opt(key));
            }
            put(o, "userName", name(req.store, c.optString("f_user_id")));
            put(o, "url", img(req.store, c.optString("f_user_id")));
            JSONObject u = req.store.user(c.optString("f_user_id"));
            put(o, "s_xiaoxin_code", u == null ? "" : u.optString("xxCode"));
            out.put(o);
        }
        JSONObject data = new JSONObject();
        put(data, "total", list.size());
        put(data, "comments", out);
        return code0(data);
    }

    /**
     * {forParents,forTeachers}: the sky classroom service of each school, one row a child at the
     * parents' schools and one row a school for teachers, with its price and the user's state
     * (s_status 1 never bought, 2 ran out, 0 in use).
     */
    private Reply courseServices(Req req) {
        JSONObject body = req.json();
        JSONObject price = req.store.object("courseServicePrice");
        JSONArray services = new JSONArray();
        JSONArray forParents = body.optJSONArray("forParents");
        JSONArray forTeachers = body.optJSONArray("forTeachers");
        for (JSONObject child : rows(req.store, "children")) {
            if (contains(child.optJSONArray("parentIds"), req.uid) && contains(forParents, child.optString("schoolId"))) {
                services.put(serviceBean(req.store, req.uid, price, child.optString("schoolId"), child.optString("schoolName"),
                        child.optString("studentId"), child.optString("name"), child.optString("classId"), child.optString("className")));
            }
        }
        for (int i = 0; forTeachers != null && i < forTeachers.length(); i++) {
            JSONObject school = req.store.find("schools", "schoolId", forTeachers.optString(i));
            if (school != null) {
                services.put(serviceBean(req.store, req.uid, price, school.optString("schoolId"), school.optString("schoolName"),
                        "", "", "", school.optString("schoolName")));
            }
        }
        return code0(put(new JSONObject(), "services", services));
    }

    private static JSONObject serviceBean(Store store, String uid, JSONObject price, String schoolId, String schoolName,
                                          String studentId, String studentName, String classId, String className) {
        JSONObject o = new JSONObject();
        int status = serviceStatus(store, uid, schoolId);
        String end = "";
        for (JSONObject s : store.findAll("courseServices", "userId", uid)) {
            if (s.optString("schoolId").equals(schoolId) && s.optString("endTime").compareTo(end) > 0) {
                end = s.optString("endTime");
            }
        }
        put(o, "id", "svc-" + schoolId + "-" + (studentId.isEmpty() ? uid : studentId));
        put(o, "incrementerviceId", price.optString("incrementerviceId", "svc-heaven"));
        put(o, "incrementerviceName", price.optString("incrementerviceName", "空中课堂"));
        put(o, "money", price.optString("money", "30"));
        put(o, "payType", price.optString("payType", "1"));
        put(o, "payTypeName", price.optString("payTypeName", "月收"));
        put(o, "iscustom", "0");
        put(o, "timenum", price.optString("timenum"));
        put(o, "firstTerm", "");
        put(o, "secondTerm", "");
        put(o, "endTime", end);
        put(o, "s_status", status == 0 ? 0 : status);
        put(o, "s_use_flag", status == 0 ? 1 : 0);
        put(o, "remainTime", status == 0 ? String.valueOf(daysUntil(end)) : "0");
        put(o, "schooName", schoolName);
        put(o, "schoolId", schoolId);
        put(o, "studentId", studentId);
        put(o, "studentName", studentName);
        put(o, "parentId", studentId.isEmpty() ? "" : uid);
        put(o, "className", className);
        put(o, "classId", classId);
        put(o, "classType", "0");
        put(o, "renew", 1);
        put(o, "gender", 0);
        return o;
    }

    private static long daysUntil(String time) {
        try {
            long end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            return Math.max(0, (end - System.currentTimeMillis()) / 86400000L);
        } catch (Exception e) {
            return 0;
        }
    }
}
