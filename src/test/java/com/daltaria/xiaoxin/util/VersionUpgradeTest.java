package com.daltaria.xiaoxin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.Button;

import com.daltaria.xiaoxin.AppTestCase;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.myself.main.MyselfSetActivity;
import com.daltaria.xiaoxin.splash.login.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.Store;

/**
 * The settings screen asks the server for the latest version, offers a newer one in a
 * dialog, and downloads it to this phone's folder; when the download is done the installer is
 * opened on the kept file. A version below the server's minimum is forced at the login screen.
 */
public class VersionUpgradeTest extends AppTestCase {
    private static final String UID = "u-parent-1";
    private static final byte[] APK = "the 1.1.0 package".getBytes(StandardCharsets.UTF_8);
    private Application app;
    private String savedVersion;

    @Before
    public void loggedInAndNewVersionPublished() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserPreference.getInstance(app).storeUid(UID);
        UserPreference.getInstance(app).storeToken(server.store().newToken(UID));
        Global.userId = UID;
        // the app's folder (Global.filePath) was set on the run's first phone: this phone's storage is there
        ShadowEnvironment.setExternalStorageDirectory(new File(Global.filePath).getParentFile().toPath());
        File apk = new File(Store.cosDir(), "release/e-xiaoxin-1.1.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), APK);
        JSONObject version = server.store().object("version");
        savedVersion = version.toString();
        publish("1.1.0", "", "1. 新增班级相册\n2. 修复已知问题");
    }

    @After
    public void restoreVersion() throws Exception {
        JSONObject saved = new JSONObject(savedVersion);
        for (String key : new String[]{"versionNumber", "versionUrl", "minVersion", "desc"}) {
            Store.put(server.store().object("version"), key, saved.optString(key));
        }
        CustomAlertDialog.getInstance().cancelAlertDialog();
        UpdateAlertDialog.getInstance().dialogDismiss();
    }

    private static void publish(String number, String minVersion, String desc) {
        JSONObject version = server.store().object("version");
        synchronized (server.store()) {
            Store.put(version, "versionNumber", number);
            Store.put(version, "minVersion", minVersion);
            Store.put(version, "desc", desc);
            Store.put(version, "versionUrl", "/files/cos/release/e-xiaoxin-1.1.0.apk");
        }
    }

    /** What the phone's download service does with an enqueued request: fetch it into its destination. */
    private static void downloadLikeThePhone(Uri from, File to) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(from.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            to.getParentFile().mkdirs();
            Files.write(to.toPath(), in.readAllBytes());
        }
    }

    private static DownloadManager.Request onlyRequest(ShadowDownloadManager downloads) {
        for (long id = 0; id < 4; id++) {
            if (downloads.getRequest(id) != null) {
                return downloads.getRequest(id);
            }
        }
        throw new AssertionError("no download enqueued");
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Activity settings = Robolectric.buildActivity(MyselfSetActivity.class).setup().get();
        settings.findViewById(R.id.set_setting_version_update).performClick();
        waitFor(() -> CustomAlertDialog.getInstance().isShowAlertDialog());
        assertEquals("最新版本1.1.0特征：", CustomAlertDialog.getInstance().getTv_title().getText().toString());
        assertEquals("1. 新增班级相册\n2. 修复已知问题", CustomAlertDialog.getInstance().getTv_content().getText().toString());

        Button upgrade = CustomAlertDialog.getInstance().getBtnSure();
        assertEquals("现在升级", upgrade.getText().toString());
        upgrade.performClick();
        assertFalse(CustomAlertDialog.getInstance().isShowAlertDialog());

        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = onlyRequest(downloads);
        Uri url = shadowOf(request).getUri();
        File kept = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(Global.filePath, "exue.apk"), kept);

        downloadLikeThePhone(url, kept);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName()));
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream opened = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, opened.readAllBytes());
        }
        assertArrayEquals(APK, Files.readAllBytes(kept.toPath()));
    }

    /**
     * What the phone does with an intent that leaves the app, for an app that targets Android 7 or
     * newer: a file:// URI in it throws FileUriExposedException.
     */
    private void leaveTheApp(Intent intent) {
        StrictMode.enableDeathOnFileUriExposure();
        try {
            intent.prepareToLeaveProcess(app);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
    }

    @Test
    public void theInstallerIsHandedAUriThatMayLeaveTheApp() throws Exception {
        File kept = new File(Global.filePath, "exue.apk");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), APK);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName()));
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        leaveTheApp(install);
        assertEquals("content", install.getData().getScheme());
        try (InputStream opened = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, opened.readAllBytes());
        }
    }

    @Test
    public void theSameVersionSaysItIsTheLatest() {
        publish(CommonTools.getVersionName(app), "", "");
        Activity settings = Robolectric.buildActivity(MyselfSetActivity.class).setup().get();
        settings.findViewById(R.id.set_setting_version_update).performClick();
        waitFor(() -> app.getString(R.string.lastest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CustomAlertDialog.getInstance().isShowAlertDialog());
    }

    @Test
    public void versionBelowTheMinimumMustUpgradeAtLogin() {
        publish("1.1.0", "1.1.0", "必须升级后才能使用");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        });
        android.app.Dialog forced = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Button now = forced.findViewById(R.id.btnSure);
        assertEquals("马上升级", now.getText().toString());
        // it can't be put away
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        now.performClick();
        assertEquals("正在下载中...", now.getText().toString());
        assertFalse(now.isEnabled());
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void aMinimumWithATwoDigitPartIsForcedAtLogin() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.10";
        publish("1.10.0", "1.10.0", "必须升级后才能使用");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        });
        Button now = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSure);
        assertEquals("马上升级", now.getText().toString());
    }

    @Test
    public void aFailedDownloadGoesBackToLogin() {
        new File(Global.filePath, "exue.apk").delete();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName()));
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("安装包下载失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
