package lorlerex.com.statistics.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.daltaria.xiaoxin.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lorlerex.com.statistics.Constants;
import lorlerex.com.statistics.utils.FileUtils;

/**
 * The rules of the usage statistics (UsageStatisticsTest runs them in the app, from its start): no
 * user, no page record; records that could not be uploaded stay on the phone for the next upload.
 */
@Config(application = Application.class)
public class StatisticsManagerTest extends AppTestCase {

    @Before
    public void clean() {
        Constants.uid = "";
        Constants.appkey = "";
        Constants.loginSuccess = false;
        StatisticsManager.pageStartTimes.clear();
        StatisticsManager.functionNames.clear();
    }

    private static List<JSONObject> rows(String uid, String type) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray table = server.store().table("statistics");
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.optJSONObject(i);
            if (uid.equals(row.optString("uid")) && type.equals(row.optString("type"))) {
                list.add(row);
            }
        }
        return list;
    }

    @Test
    public void withoutUserNothingIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        StatisticsManager.onPagerStart("MySelfFragment");
        StatisticsManager.onPagerPause(app, "MySelfFragment", StatisticsManager.functionNames);
        assertFalse(new File(FileUtils.getCacheFile(app), "USERPAGE.txt").exists());
        // a pause with no start writes nothing either
        Constants.uid = "u-teacher-1";
        StatisticsManager.onPagerPause(app, "MySelfFragment", StatisticsManager.functionNames);
        assertFalse(new File(FileUtils.getCacheFile(app), "USERPAGE.txt").exists());
    }

    @Test
    public void eachReturnFromTheBackgroundEndsInASessionRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constants.uid = "u-teacher-1";
        StatisticsManager.init(app);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // to the background, back to the same screen (restarted, not created again), to the background
        screen.pause().stop();
        screen.restart().resume();
        screen.pause().stop();
        File sessions = new File(FileUtils.getCacheFile(app), "SYSTEMTIME.txt");
        assertEquals(2, Files.readAllLines(sessions.toPath()).size());
    }

    @Test
    public void failedUploadKeepsTheRecordsForLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constants.uid = "u-teacher-1";
        String saved = com.daltaria.xiaoxin.config.Global.UrlApi;
        com.daltaria.xiaoxin.config.Global.UrlApi = "http://127.0.0.1:1/";
        try {
            StatisticsManager.startWriteAndUpload(app, "SYSTEMTIME", "u-teacher-1,a,b,1,0,0");
            Thread.sleep(500);
            assertTrue(new File(FileUtils.getCacheFile(app), "SYSTEMTIME.txt").exists());
        } finally {
            com.daltaria.xiaoxin.config.Global.UrlApi = saved;
        }
        StatisticsManager.startUpLoadAll(FileUtils.getCacheFile(app).getAbsolutePath());
        waitFor(() -> rows("u-teacher-1", "SYSTEMTIME").size() == 1);
    }
}
