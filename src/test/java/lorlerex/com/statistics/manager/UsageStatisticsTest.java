package lorlerex.com.statistics.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.main.MyselfSetActivity;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.main.SplashActivity;
import com.daltaria.xiaoxin.util.CustomAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorlerex.com.statistics.Constants;
import lorlerex.com.statistics.utils.FileUtils;

/**
 * Usage statistics in the app: the remembered parent starts the app, the main screen locates the phone (the
 * app's location listener records the login), and logging out in the settings uploads the page
 * records and the usage time of the session.
 */
public class UsageStatisticsTest extends StartSteps {
    private static final String[] PLACE = {"xiaoxin.lat", "39.91", "xiaoxin.lng", "116.41", "xiaoxin.province", "北京市",
            "xiaoxin.city", "北京市", "xiaoxin.district", "西城区", "xiaoxin.street", "西长安街"};

    @Before
    public void placed() {
        for (int i = 0; i < PLACE.length; i += 2) {
            System.setProperty(PLACE[i], PLACE[i + 1]);
        }
        Constants.uid = "";
        Constants.appkey = "";
        Constants.loginSuccess = false;
    }

    @After
    public void unplaced() {
        for (int i = 0; i < PLACE.length; i += 2) {
            System.clearProperty(PLACE[i]);
        }
    }

    private static List<String> records(String type) {
        List<String> list = new ArrayList<>();
        JSONArray table = server.store().table("statistics");
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.optJSONObject(i);
            if (type.equals(row.optString("type")) && "exueshuju".equals(row.optString("appkey"))) {
                list.add(row.optString("record"));
            }
        }
        return list;
    }

    @Test
    public void theLocatedLoginAndTheSessionAtLogoutReachTheServer() {
        int logins = records("USERLOGIN").size();
        int sessions = records("SYSTEMTIME").size();
        int pages = records("USERPAGE").size();

        remember("13800000001", "123456");
        SplashActivity splash = launch(SplashActivity.class);
        View skip = splash.findViewById(R.id.rl_time);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        IndexActivity index = follow(splash, IndexActivity.class);
        waitFor(() -> records("USERLOGIN").size() == logins + 1);
        String login = records("USERLOGIN").get(logins);
        assertTrue(login, login.contains(",北京市,北京市,西城区,西长安街,116.41,39.91,"));
        waitFor(() -> !new File(FileUtils.getCacheFile(app), "USERLOGIN.txt").exists());

        Constants.STARTTIME = lorlerex.com.statistics.utils.CommonTools.getCurrentTime();
        click(index, R.id.tab_myself);
        waitFor(() -> index.findViewById(R.id.layout_set) != null);
        click(index, R.id.layout_set);
        ActivityController<MyselfSetActivity> settings = Robolectric.buildActivity(MyselfSetActivity.class, nextStarted(index)).setup();
        Activity activity = settings.get();
        activity.findViewById(R.id.set_setting_exit_btn).performClick();
        CustomAlertDialog.getInstance().getBtnSure().performClick();
        settings.pause();
        waitFor(() -> records("SYSTEMTIME").size() == sessions + 1);
        String[] session = records("SYSTEMTIME").get(sessions).split(",");
        assertEquals(Constants.STARTTIME, session[1]);
        // the pages, recorded when they were left (the services tab, the settings page), go up with it
        waitFor(() -> records("USERPAGE").size() > pages);
        String left = records("USERPAGE").subList(pages, records("USERPAGE").size()).toString();
        assertTrue(left, left.contains(",ServiceFragment,") && left.contains(",MyselfSetActivity,"));
    }
}
