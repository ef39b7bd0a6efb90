package com.daltaria.xiaoxin.service.onlineschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManagerImpl;
import android.webkit.WebView;
import android.widget.EditText;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.service.LearnSteps;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The online school home, a school's page and news, follow, an article page, collect, search. */
public class OnlineSchoolTest extends LearnSteps {

    /** The parent opens 线上学堂 (the services tab opens it without extras). */
    private OnlineSchoolActivity openHome() {
        login(PARENT);
        OnlineSchoolActivity home = launch(OnlineSchoolActivity.class);
        waitForText(home, "和孩子沟通的五个小技巧");
        return home;
    }

    /** The view that shows this text in any window of the app (popups included). */
    private static View inAnyWindow(Context context, String text) {
        WindowManagerImpl wm = (WindowManagerImpl) context.getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            View v = find(root, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void theHomeShowsTheArticlesOfAllSchools() {
        OnlineSchoolActivity home = openHome();
        waitForText(home, "如何培养孩子的阅读习惯");
        String text = screenText(home);
        assertTrue(text, text.contains("秋季运动会报名开始了"));
        assertTrue(text.contains("如何培养孩子的阅读习惯"));
        assertTrue(text.contains("阳光家庭教育学堂"));
        assertTrue(text.contains("最新"));
        assertTrue(text.contains("筛选"));
    }

    @Test
    public void aParentFollowsASchoolAndReadsItsNews() {
        OnlineSchoolActivity home = openHome();
        clickText(home, "阳光家庭教育学堂");
        OnLineSchoolDetailsActivity details = follow(home, OnLineSchoolDetailsActivity.class);
        waitForText(details, "分享家庭教育的方法和经验");
        assertEquals("关注", ((android.widget.Button) details.findViewById(R.id.set_setting_exit_btn)).getText().toString());

        click(details, R.id.set_setting_exit_btn);
        waitFor(() -> store().find("onlineSchools", "p_id", "os-2").optJSONArray("followers").toString().contains(PARENT));
        OnlineSchoolNewsActivity news = follow(details, OnlineSchoolNewsActivity.class);
        waitForText(news, "和孩子沟通的五个小技巧");
        assertTrue(screenText(news).contains("阳光家庭教育学堂"));
    }

    /** A school's news holds a video whose title is shorter than its icon's four characters. */
    @Test
    public void aVideoWithAShortTitleIsListedInTheNews() throws Exception {
        JSONObject video = new JSONObject(store().find("articles", "p_id", "a-3").toString());
        video.put("p_id", "a-v1").put("s_title", "早操").put("s_type", "1").put("s_url", "v-1")
                .put("s_abstract", "每天早上的广播操").put("s_creater_time", "2024-09-11 08:00:00");
        store().table("articles").put(video);
        OnlineSchoolActivity home = openHome();
        clickText(home, "阳光家庭教育学堂");
        OnLineSchoolDetailsActivity details = follow(home, OnLineSchoolDetailsActivity.class);
        waitForText(details, "分享家庭教育的方法和经验");
        click(details, R.id.set_setting_exit_btn);
        OnlineSchoolNewsActivity news = follow(details, OnlineSchoolNewsActivity.class);
        waitForText(news, "每天早上的广播操");
        assertTrue(screenText(news).contains("和孩子沟通的五个小技巧"));
    }

    @Test
    public void aSchoolsQRCodeShows() {
        OnlineSchoolActivity home = openHome();
        clickText(home, "阳光家庭教育学堂");
        OnLineSchoolDetailsActivity details = follow(home, OnLineSchoolDetailsActivity.class);
        waitForText(details, "分享家庭教育的方法和经验");
        click(details, R.id.qrcode_re);
        OnlineSchoolQRCodeActivity qr = follow(details, OnlineSchoolQRCodeActivity.class);
        assertTrue(screenText(qr).contains("学堂二维码"));
        assertTrue(screenText(qr).contains("阳光家庭教育学堂"));
        waitFor(() -> ((android.widget.ImageView) qr.findViewById(R.id.img_QR)).getDrawable() != null);
    }

    @Test
    public void anArticleIsReadAndCollected() throws Exception {
        OnlineSchoolActivity home = openHome();
        clickText(home, "和孩子沟通的五个小技巧");
        WebviewJavaScriptActivityS page = follow(home, WebviewJavaScriptActivityS.class);
        WebView web = (WebView) page.findViewById(R.id.myWebView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/onlineschool/a-3.html"));
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("和孩子说话时蹲下来"));
        }

        // the page, once loaded, tells the app its read count and abstract: the menu appears
        Object js = shadowOf(web).getJavascriptInterface("myInterfaceName");
        assertNotNull(js);
        js.getClass().getMethod("sendReadToApp", String.class, String.class).invoke(js, "12", "蹲下来，听孩子把话说完");
        waitFor(() -> true);
        page.findViewById(R.id.topbar_right_img).performClick();
        waitFor(() -> inAnyWindow(page, "收藏") != null);
        View collect = inAnyWindow(page, "收藏");
        while (!collect.isClickable()) {
            collect = (View) collect.getParent();
        }
        collect.performClick();
        waitFor(() -> store().findAll("collections", "userId", PARENT).stream().anyMatch(c -> c.optString("id").equals("a-3")));
        JSONObject c = store().findAll("collections", "userId", PARENT).stream()
                .filter(o -> o.optString("id").equals("a-3")).findFirst().get();
        assertEquals("os-2", c.optString("platId"));
    }

    @Test
    public void anArticleIsReported() throws Exception {
        OnlineSchoolActivity home = openHome();
        clickText(home, "和孩子沟通的五个小技巧");
        WebviewJavaScriptActivityS page = follow(home, WebviewJavaScriptActivityS.class);
        WebView article = (WebView) page.findViewById(R.id.myWebView);
        waitFor(() -> shadowOf(article).getJavascriptInterface("myInterfaceName") != null); // set once the article is read
        Object js = shadowOf(article).getJavascriptInterface("myInterfaceName");
        js.getClass().getMethod("report").invoke(js); // the page's 举报
        WebviewJavaScriptReportActivity report = follow(page, WebviewJavaScriptReportActivity.class);
        WebView web = (WebView) report.findViewById(R.id.myWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("谣言欺诈") && html.contains("myInterfaceName.returnback()"));
        }
        // what the page's form sends, with the user and article the app handed it (andoridTojs)
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Uid", uid());
        c.setRequestProperty("AccessToken", com.daltaria.xiaoxin.util.UserPreference.getInstance(app).getToken());
        c.getOutputStream().write("{\"articleId\":\"a-3\",\"platId\":\"os-2\",\"reason\":\"谣言欺诈\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        assertEquals(PARENT, store().find("articleReports", "articleId", "a-3").optString("userId"));
        js = shadowOf(web).getJavascriptInterface("myInterfaceName");
        js.getClass().getMethod("returnback").invoke(js);
        waitForToast("举报成功");
        assertTrue(report.isFinishing());
    }

    @Test
    public void collectingTwiceIsRefused() throws Exception {
        login(PARENT);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(System.getProperty("xiaoxin.server") + "v1/operation").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Uid", uid());
        c.setRequestProperty("AccessToken", com.daltaria.xiaoxin.util.UserPreference.getInstance(app).getToken());
        c.getOutputStream().write("{\"opt\":2,\"articleId\":\"a-1\",\"platId\":\"os-1\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(400, c.getResponseCode());
        String body = new String(c.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("article.have.collect"));
    }

    /** The parent collected an article on another phone while the list was open: the list's heart then takes it out of the collection. */
    @Test
    public void anArticleCollectedElsewhereIsTakenOutFromTheList() throws Exception {
        loginAsParent();
        OnlineSchoolActivity home = launch(OnlineSchoolActivity.class);
        waitForText(home, "和孩子沟通的五个小技巧");
        collectElsewhere("a-3", "os-2");

        View row = find(home.getWindow().getDecorView(), "和孩子沟通的五个小技巧");
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        int reads = readsOf("a-3");
        row.findViewById(R.id.like).performClick();
        waitForToast("该文章已经收藏了");
        waitForTheArticleRead("a-3", reads);
        row.findViewById(R.id.like).performClick();
        waitForToast("取消成功");
        assertTrue(store().findAll("collections", "userId", PARENT).stream().noneMatch(o -> o.optString("id").equals("a-3")));
    }

    private static int readsOf(String articleId) {
        synchronized (store()) {
            return store().find("articles", "p_id", articleId).optInt("s_read_num");
        }
    }

    /** The server has answered the app's read of the article (it counts the read), and the answer has reached the screen. */
    private static void waitForTheArticleRead(String articleId, int reads) {
        waitFor(() -> readsOf(articleId) > reads);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The parent collects the article on another phone. */
    private void collectElsewhere(String articleId, String platId) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(System.getProperty("xiaoxin.server") + "v1/operation").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Uid", uid());
        c.setRequestProperty("AccessToken", com.daltaria.xiaoxin.util.UserPreference.getInstance(app).getToken());
        c.getOutputStream().write(("{\"opt\":2,\"articleId\":\"" + articleId + "\",\"platId\":\"" + platId + "\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** The same on the recommended articles' page: its heart takes the article out of the collection. */
    @Test
    public void anArticleCollectedElsewhereIsTakenOutFromTheRecommendedList() throws Exception {
        loginAsParent();
        NewOnlinesSchoolActivity school = launch(NewOnlinesSchoolActivity.class);
        waitForText(school, "和孩子沟通的五个小技巧");
        collectElsewhere("a-3", "os-2");

        View row = find(school.getWindow().getDecorView(), "和孩子沟通的五个小技巧");
        while (row.findViewById(R.id.collect) == null) {
            row = (View) row.getParent();
        }
        int reads = readsOf("a-3");
        row.findViewById(R.id.collect).performClick();
        waitForToast("该文章已经收藏了");
        waitForTheArticleRead("a-3", reads);
        row.findViewById(R.id.collect).performClick();
        waitFor(() -> store().findAll("collections", "userId", PARENT).stream().noneMatch(o -> o.optString("id").equals("a-3")));
    }

    /** The same on the article's page: its menu's 取消收藏 takes the article out of the collection. */
    @Test
    public void anArticleCollectedElsewhereIsTakenOutFromItsPage() throws Exception {
        loginAsParent();
        OnlineSchoolActivity home = launch(OnlineSchoolActivity.class);
        waitForText(home, "和孩子沟通的五个小技巧");
        clickText(home, "和孩子沟通的五个小技巧");
        WebviewJavaScriptActivityS page = follow(home, WebviewJavaScriptActivityS.class);
        WebView web = (WebView) page.findViewById(R.id.myWebView);
        waitFor(() -> shadowOf(web).getJavascriptInterface("myInterfaceName") != null);
        Object js = shadowOf(web).getJavascriptInterface("myInterfaceName");
        js.getClass().getMethod("sendReadToApp", String.class, String.class).invoke(js, "12", "蹲下来，听孩子把话说完");
        waitFor(() -> true);
        collectElsewhere("a-3", "os-2");

        page.findViewById(R.id.topbar_right_img).performClick();
        waitFor(() -> inAnyWindow(page, "收藏") != null);
        View collect = inAnyWindow(page, "收藏");
        while (!collect.isClickable()) {
            collect = (View) collect.getParent();
        }
        int reads = readsOf("a-3");
        collect.performClick();
        waitForToast("该文章已经收藏了");
        waitForTheArticleRead("a-3", reads);
        page.findViewById(R.id.topbar_right_img).performClick();
        waitFor(() -> inAnyWindow(page, "取消收藏") != null);
        View remove = inAnyWindow(page, "取消收藏");
        while (!remove.isClickable()) {
            remove = (View) remove.getParent();
        }
        remove.performClick();
        waitForToast("取消成功");
        assertTrue(store().findAll("collections", "userId", PARENT).stream().noneMatch(o -> o.optString("id").equals("a-3")));
    }

    @Test
    public void schoolsAndArticlesAreSearched() {
        OnlineSchoolActivity home = openHome();
        home.findViewById(R.id.topbar_right_img).performClick();
        SearchOnlineSchoolActivity search = follow(home, SearchOnlineSchoolActivity.class);
        focus(search, search.findViewById(R.id.et_search));
        ((EditText) search.findViewById(R.id.et_search)).setText("孩子");
        click(search, R.id.sure);
        waitFor(() -> search.findViewById(R.id.result_container).getVisibility() == View.VISIBLE);
        shadowOf((android.widget.ListView) search.findViewById(R.id.article_listview)).populateItems();
        String text = screenText(search);
        assertTrue(text, text.contains("如何培养孩子的阅读习惯"));
        assertTrue(text.contains("和孩子沟通的五个小技巧"));
        assertTrue(text.contains("没有相关的学堂"));
    }
}
