package lorlerex.com.statistics.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.daltaria.xiaoxin.AppTestCase;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.loaction.LoactionUtil;
import com.daltaria.xiaoxin.myself.main.MyselfSetActivity;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.UserPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import lorlerex.com.statistics.Constants;

/**
 * push-4 in the app: the phone's position is known (the app's location listener records the login),
 * and logging out in the settings uploads the page records and the usage time of the session.
 */
public class UsageStatisticsTest extends AppTestCase {
    private static final String UID = "u-teacher-1";
    private static final String[] PLACE = {"xiaoxin.lat", "39.91", "xiaoxin.lng", "116.41", "xiaoxin.province", "北京市",
            "xiaoxin.city", "北京市", "xiaoxin.district", "西城区", "xiaoxin.street", "西长安街"};

    @Before
    public void loggedInAndPlaced() {
        Application app = RuntimeEnvironment.getApplication();
        UserPreference.getInstance(app).storeUid(UID);
        UserPreference.getInstance(app).storeToken(server.store().newToken(UID));
        Global.userId = UID;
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

        LoactionUtil location = LoactionUtil.init();
        location.startLocation(location.mLocationListener);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> records("USERLOGIN").size() == logins + 1);
        String login = records("USERLOGIN").get(logins);
        assertTrue(login, login.contains(",北京市,北京市,西城区,西长安街,116.41,39.91,"));

        Constants.STARTTIME = lorlerex.com.statistics.utils.CommonTools.getCurrentTime();
        ActivityController<MyselfSetActivity> settings = Robolectric.buildActivity(MyselfSetActivity.class).setup();
        Activity activity = settings.get();
        activity.findViewById(R.id.set_setting_exit_btn).performClick();
        CustomAlertDialog.getInstance().getBtnSure().performClick();
        settings.pause();
        waitFor(() -> records("SYSTEMTIME").size() == sessions + 1);
        String[] session = records("SYSTEMTIME").get(sessions).split(",");
        assertEquals(Constants.STARTTIME, session[1]);
        // the settings page itself, recorded when it was left, goes up with it
        waitFor(() -> records("USERPAGE").size() == pages + 1);
        assertEquals("MyselfSetActivity", records("USERPAGE").get(pages).split(",")[1]);
    }
}
