package com.daltaria.xiaoxin.splash.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.util.UserPreference;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/** Read a news item or advert in full. */
public class DetailNewsActivityTest extends StartSteps {

    @Test
    public void anAdvertOpensAndItsReadingIsCounted() throws Exception {
        // the parent logs in and taps an advert of the main screen's banner
        IndexActivity index = loginAsParent();
        ViewGroup pages = (ViewGroup) ((ViewGroup) index.findViewById(R.id.main_banner)).getChildAt(0);
        waitFor(() -> pages.getChildCount() > 0);
        int before = readings();
        pages.getChildAt(0).performClick();
        DetailNewsActivity detail = follow(index, DetailNewsActivity.class);
        JSONObject ad = server.store().find("ads", "newsCode", detail.newsCode);

        // the advert's page, with its title and text
        String url = shadowOf((WebView) detail.findViewById(R.id.myWebView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(ad.optString("newsTitle")) && html.contains(ad.optString("desc")));
        }
        waitFor(() -> readings() == before + 1);
        assertEquals(before + 1, readings());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheUserAndToken() throws Exception {
        loginAsParent();
        String token = UserPreference.getInstance(app).getToken();
        // an advert of another site
        DetailNewsActivity detail = launch(DetailNewsActivity.class,
                new Intent(app, DetailNewsActivity.class).putExtra("url", "http://ads.example.com/a.html"));
        WebView web = (WebView) detail.findViewById(R.id.myWebView);
        DetailNewsActivity.WebInterface page = (DetailNewsActivity.WebInterface) shadowOf(web).getJavascriptInterface("myInterfaceName");
        assertFalse(page.shareUser().contains(token));

        // a page of the app's server
        web.loadUrl(Global.ABOUTXIAOXIN);
        JSONObject user = new JSONObject(page.shareUser());
        assertEquals("u-parent-1", user.optString("Uid"));
        assertEquals(token, user.optString("accessToken"));
    }

    /** How often the adverts were read. */
    private static int readings() {
        int n = 0;
        for (int i = 0; i < server.store().table("ads").length(); i++) {
            n += server.store().table("ads").optJSONObject(i).optInt("browseTimes");
        }
        return n;
    }
}
