package com.daltaria.xiaoxin.splash.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.util.UserPreference;

import org.json.JSONObject;
import org.junit.Test;

/** start-9: read a news item or advert in full. */
public class DetailNewsActivityTest extends StartSteps {

    @Test
    public void anAdvertOpensAndItsReadingIsCounted() {
        // a logged-in parent (the token is what the login gave)
        UserPreference.getInstance(app).storeUid("u-parent-1");
        UserPreference.getInstance(app).storeToken(server.store().newToken("u-parent-1"));
        JSONObject ad = server.store().find("ads", "newsCode", "ad-1");
        int before = ad.optInt("browseTimes");

        Intent intent = new Intent(app, DetailNewsActivity.class);
        intent.putExtra("newsCode", "ad-1");
        intent.putExtra("url", com.daltaria.xiaoxin.config.Global.baseURL + "/html/about.html");
        intent.putExtra("picurl", "");
        intent.putExtra("title", "新学期家校共育讲座");
        intent.putExtra("desc", "新学期家校共育讲座");
        intent.putExtra("isShowTrueTitle", true);
        DetailNewsActivity detail = launch(DetailNewsActivity.class, intent);
        assertTrue(screenText(detail).contains("新学期家校共育讲..."));
        waitFor(() -> ad.optInt("browseTimes") == before + 1);
        assertEquals(before + 1, ad.optInt("browseTimes"));
    }
}
