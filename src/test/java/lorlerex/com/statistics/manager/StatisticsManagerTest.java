package lorlerex.com.statistics.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daltaria.xiaoxin.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorlerex.com.statistics.Constants;
import lorlerex.com.statistics.utils.FileUtils;

/**
 * push-4: usage records are written to files on the phone and uploaded to the statistics server
 * (the stand-in's statistics/upload), as the app's callers drive StatisticsManager: the login
 * record when the location is known (LoactionUtil), a page record when a main tab is left
 * (ServiceFragment), the page and usage-time records on logout (MyselfSetActivity).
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
    public void loginPageAndUsageRecordsReachTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = FileUtils.getCacheFile(app);

        StatisticsManager.initLoginInfo(app, "exueshuju", "u-parent-1", "北京市", "北京市", "东城区", "东华门街道", 116.41, 39.91);
        waitFor(() -> rows("u-parent-1", "USERLOGIN").size() == 1);
        JSONObject login = rows("u-parent-1", "USERLOGIN").get(0);
        assertEquals("exueshuju", login.optString("appkey"));
        assertTrue(login.optString("record").startsWith("u-parent-1,北京市,北京市,东城区,东华门街道,116.41,39.91,"));
        waitFor(() -> !new File(dir, "USERLOGIN.txt").exists());

        StatisticsManager.onPagerStart("ServiceFragment");
        StatisticsManager.functionNames.add("线上学堂广告位1");
        StatisticsManager.functionNames.add("推荐给朋友");
        StatisticsManager.onPagerPause(app, "ServiceFragment", StatisticsManager.functionNames);
        // the page record stays on the phone until the user logs out
        assertTrue(new File(dir, "USERPAGE.txt").exists());
        assertTrue(rows("u-parent-1", "USERPAGE").isEmpty());

        Constants.STARTTIME = "2024-09-06 08:00:00";
        StatisticsManager.exit(app);
        waitFor(() -> rows("u-parent-1", "USERPAGE").size() == 1 && rows("u-parent-1", "SYSTEMTIME").size() == 1);
        String[] page = rows("u-parent-1", "USERPAGE").get(0).optString("record").split(",");
        assertEquals("u-parent-1", page[0]);
        assertEquals("ServiceFragment", page[1]);
        assertEquals("线上学堂广告位1|推荐给朋友", page[2]);
        String[] usage = rows("u-parent-1", "SYSTEMTIME").get(0).optString("record").split(",");
        assertEquals("2024-09-06 08:00:00", usage[1]);
        assertTrue(Long.parseLong(usage[3]) > 0);
        waitFor(() -> !new File(dir, "USERPAGE.txt").exists() && !new File(dir, "SYSTEMTIME.txt").exists());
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
