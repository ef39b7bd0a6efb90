package com.daltaria.xiaoxin.splash.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.bigkoo.pickerview.model.Province;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.TheThirdAuthorization.AuthorizationActivity;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.UserPreference;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launch, and the login that another app asks for. */
public class SplashActivityTest extends StartSteps {

    @Test
    public void aNewPhoneLandsOnLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        Intent next = nextStarted(splash);
        assertEquals(ChangeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromSplash", false));
        ChangeLoginActivity login = launch(ChangeLoginActivity.class, next);
        assertTrue(screenText(login).contains("登录"));
    }

    @Test
    public void aRememberedUserLogsInShowsTheAdvertAndLandsOnTheMainScreen() {
        remember("13800000001", "123456");
        SplashActivity splash = launch(SplashActivity.class);
        // the advert from the startup info, with the countdown to skip it
        View skip = splash.findViewById(R.id.rl_time);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals("u-parent-1", UserPreference.getInstance(app).getUid());
        assertEquals("王芳", UserPreference.getInstance(app).getUserName());
        skip.performClick();
        IndexActivity index = follow(splash, IndexActivity.class);
        assertTrue(screenText(index).contains("服务"));
    }

    @Test
    public void theAdvertOpensItsPage() throws Exception {
        remember("13800000001", "123456");
        SplashActivity splash = launch(SplashActivity.class);
        waitFor(() -> splash.findViewById(R.id.rl_time).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.loading).performClick();
        Intent detail = nextStarted(splash);
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        try (InputStream in = new URL(detail.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("新学期家校共育讲座"));
        }
    }

    @Test
    public void theProvincesGoIntoTheDatabaseOnce() {
        SplashActivity splash = launch(SplashActivity.class);
        nextStarted(splash);
        waitFor(() -> UserPreference.getInstance(app).getIsInsertProvinceInfo());
        ArrayList<Province> provinces = ProvinceManager.getInstance(app).getProvinces();
        assertFalse(provinces.isEmpty());
        assertEquals("北京市", provinces.get(0).getName());
        assertEquals("东城区", provinces.get(0).city.get(0).area.get(0).getName());
    }

    @Test
    public void aRememberedPasswordThatNoLongerWorksLandsOnLogin() {
        remember("13800000001", "wrong-password");
        SplashActivity splash = launch(SplashActivity.class);
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theGuideEndsOnLogin() {
        LoadActivity guide = launch(LoadActivity.class);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guidePages);
        pages.setCurrentItem(2);
        waitFor(() -> guide.findViewById(R.id.login) != null);
        guide.findViewById(R.id.login).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ChangeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromSplash", false));
    }

    @Test
    public void anotherAppAsksToLogInWithThisAccount() {
        // the other app is installed with a launcher screen
        ComponentName watch = new ComponentName("com.juzi.firstwatch", "com.juzi.firstwatch.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(watch);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(watch, filter);

        remember("13800000001", "123456");
        Intent ask = new Intent(app, SplashActivity.class);
        ask.putExtra("appname", "儿童手表");
        ask.putExtra("packageName", "com.juzi.firstwatch");
        ask.putExtra("type", "1");
        SplashActivity splash = launch(SplashActivity.class, ask);
        assertEquals("儿童手表", PrefUtils.getString(app, "appname", ""));
        View skip = splash.findViewById(R.id.rl_time);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        IndexActivity index = follow(splash, IndexActivity.class);
        AuthorizationActivity authorize = follow(index, AuthorizationActivity.class);
        assertTrue(screenText(authorize).contains("e学登录"));
        assertTrue(screenText(authorize).contains("儿童手表"));

        authorize.findViewById(R.id.btn_confirmlogin).performClick();
        Intent toWatch = shadowOf(authorize).getNextStartedActivity();
        assertEquals("com.juzi.firstwatch", toWatch.getComponent().getPackageName());
        assertEquals("13800000001", toWatch.getStringExtra("username"));
        assertEquals("123456", toWatch.getStringExtra("password"));
        assertEquals("u-parent-1", toWatch.getStringExtra("uid"));
    }

    @Test
    public void anotherAppThatIsNotInstalledIsRefused() {
        PrefUtils.setString(app, "appname", "儿童手表");
        PrefUtils.setString(app, "packageName", "com.juzi.secondwatch");
        PrefUtils.setString(app, "type", "1");
        AuthorizationActivity authorize = launch(AuthorizationActivity.class);
        authorize.findViewById(R.id.btn_confirmlogin).performClick();
        assertEquals("你暂时没有安装此软件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAskingAppStaysWhenTheScreenTurns() {
        PrefUtils.setString(app, "appname", "儿童手表");
        PrefUtils.setString(app, "packageName", "com.juzi.firstwatch");
        PrefUtils.setString(app, "type", "1");
        ActivityController<AuthorizationActivity> authorize = Robolectric.buildActivity(AuthorizationActivity.class).setup();
        authorize.recreate();
        assertTrue(screenText(authorize.get()).contains("儿童手表"));
        ActivityController<com.daltaria.xiaoxin.splash.main.AuthorizationActivity> older =
                Robolectric.buildActivity(com.daltaria.xiaoxin.splash.main.AuthorizationActivity.class).setup();
        older.recreate();
        assertTrue(screenText(older.get()).contains("儿童手表"));
        assertEquals("com.juzi.firstwatch", PrefUtils.getString(app, "packageName", ""));
        assertEquals("1", PrefUtils.getString(app, "type", ""));
    }
}
