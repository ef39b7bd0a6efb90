package com.daltaria.xiaoxin.service.topedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.service.LearnSteps;
import com.daltaria.xiaoxin.service.onlineschool.NewOnlinesSchoolActivity;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.view.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.server.Store;

/** Top education by category, the recommended and followed articles, pictures, files. */
public class TopEduTest extends LearnSteps {

    /** The parent opens 顶级教育 (the services grid opens it without extras). */
    private TopEduActivity openTopEdu() {
        login(PARENT);
        TopEduActivity top = launch(TopEduActivity.class);
        waitForText(top, "教育部：中小学作业总量要减下来");
        return top;
    }

    @Test
    public void theArticlesShowByCategory() {
        TopEduActivity top = openTopEdu();
        waitForText(top, "新学期校园开放日掠影");
        String text = screenText(top);
        assertTrue(text, text.contains("推荐"));
        assertTrue(text.contains("家庭教育"));
        assertTrue(text.contains("升学"));
        assertTrue(text.contains("新学期校园开放日掠影"));
        assertFalse(text.contains("家庭教育指导手册（下载）"));

        clickText(top, "家庭教育");
        waitForText(top, "家庭教育指导手册（下载）");
        assertEquals(1, ((MyViewPager) top.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aFileOfAnArticleIsDownloaded() throws Exception {
        File pdf = new File(Store.cosDir(), "seed/edu/guide.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 guide".getBytes("UTF-8"));
        TopEduActivity top = openTopEdu();
        clickText(top, "家庭教育");
        waitForText(top, "家庭教育指导手册（下载）");
        clickListItem(top, "家庭教育指导手册（下载）");
        WebviewJavaScriptActivityS page = follow(top, WebviewJavaScriptActivityS.class);
        WebView web = (WebView) page.findViewById(R.id.myWebView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/onlineschool/en-3.html"));

        // the page's download link hands the file to the app
        Object js = shadowOf(web).getJavascriptInterface("myInterfaceName");
        assertNotNull(js);
        String url = System.getProperty("xiaoxin.server") + "files/cos/seed/edu/guide.pdf";
        js.getClass().getMethod("turntodownload", String.class, String.class, String.class)
                .invoke(js, url, "家庭教育指导手册.pdf", "14");
        FileActivity file = follow(page, FileActivity.class);
        assertTrue(screenText(file).contains("家庭教育指导手册.pdf"));
        click(file, R.id.btn_download);
        waitForToast("下载完成");
        File saved = new File(Global.filePath + "files/" + uid() + "/家庭教育指导手册guide.pdf");
        assertTrue(saved.exists());
        assertEquals("%PDF-1.4 guide", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(screenText(file).contains("打开文件"));
    }

    @Test
    public void aMissingFileIsNotSavedAsDownloaded() throws Exception {
        login(PARENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class);
        intent.putExtra("downUrl", "/files/cos/seed/edu/missing.pdf");
        intent.putExtra("fileName", "没有的文件.pdf");
        FileActivity file = launch(FileActivity.class, intent);
        click(file, R.id.btn_download);
        waitForToast("下载失败，请重试");
        assertFalse(new File(Global.filePath + "files/" + uid() + "/没有的文件missing.pdf").exists());
        assertEquals("下载", ((android.widget.Button) file.findViewById(R.id.btn_download)).getText().toString());
    }

    @Test
    public void theRecommendedAndFollowedArticlesShow() {
        login(PARENT);
        NewOnlinesSchoolActivity school = Robolectric.buildActivity(NewOnlinesSchoolActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewOnlinesSchoolActivity.class)).setup().get();
        waitForText(school, "和孩子沟通的五个小技巧");
        String all = screenText(school);
        assertTrue(all, all.contains("秋季运动会报名开始了"));

        // the followed page holds the articles of the followed school only: 实验小学网校's show
        // on both pages, 阳光家庭教育学堂's on the recommended page alone
        clickText(school, "关注");
        waitFor(() -> ((MyViewPager) school.findViewById(R.id.pager)).getCurrentItem() == 1);
        waitFor(() -> count(screenText(school), "秋季运动会报名开始了") == 2);
        assertEquals(1, count(screenText(school), "和孩子沟通的五个小技巧"));
    }

    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
