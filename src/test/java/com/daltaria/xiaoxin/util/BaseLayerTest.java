package com.daltaria.xiaoxin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bigkoo.pickerview.model.City;
import com.bigkoo.pickerview.model.District;
import com.bigkoo.pickerview.model.Province;
import com.daltaria.xiaoxin.AppTestCase;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.model.User;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.ex.HttpException;

/** The rules the base layer's jobs rest on: requests and their parsing, errors, the local database. */
public class BaseLayerTest extends AppTestCase {

    /**
     * One-element holders that the callback writes and the test reads.
     */
    private final String[] result = new String[1];
    private final Throwable[] error = new Throwable[1];

    private void login(String phone, String password) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("phoneNumber", phone);
        obj.put("password", password);
        // Both holders are cleared before each request, so a second login cannot see the first
        // login's answer.
        result[0] = null;
        error[0] = null;
        NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/users/tokens", null, null, obj.toString(),
                new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String r) {
                        result[0] = r;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        error[0] = ex;
                    }

                    @Override
                    public void onFinished() {
                    }
                });
        // The request is asynchronous, and either callback ends the wait.
        waitFor(() -> result[0] != null || error[0] != null);
    }

    @Test
    public void loginAnswerIsParsedAndAWrongPasswordIsRefused() throws Exception {
        login("13800000001", "123456");
        User user = JsonUtil.getLoginJson(result[0]);
        assertEquals("u-parent-1", user.userId);

        // A wrong password yields no result and an HttpException with code 404.
        login("13800000001", "654321");
        assertNull(result[0]);
        assertTrue(error[0] instanceof HttpException);
        assertEquals(404, ((HttpException) error[0]).getCode());
    }

    /**
     * A city whose district list is empty must survive the round trip through the local database
     * alongside a city that has districts.
     */
    @Test
    public void provincesKeepACityWithoutDistricts() {
        Context context = RuntimeEnvironment.getApplication();
        Province p = new Province();
        p.id = "p1";
        p.name = "北京";
        p.city = new ArrayList<>();
        City withDistricts = new City();
        withDistricts.id = "c1";
        withDistricts.name = "北京市";
        withDistricts.area = new ArrayList<>();
        District d = new District();
        d.id = "d1";
        d.name = "东城区";
        withDistricts.area.add(d);
        City bare = new City();
        bare.id = "c2";
        bare.name = "延庆";
        bare.area = new ArrayList<>();
        p.city.add(withDistricts);
        p.city.add(bare);
        ArrayList<Province> list = new ArrayList<>();
        list.add(p);

        assertTrue(ProvinceManager.getInstance(context).insertProvince(list));
        ArrayList<Province> back = ProvinceManager.getInstance(context).getProvinces();
        assertEquals(1, back.size());
        // Both cities come back, including the one with no districts.
        assertEquals(2, back.get(0).city.size());
        // Each district stays attached to its own city, and the first city keeps its first
        // district.
        assertEquals("东城区", back.get(0).city.get(0).area.get(0).name);
    }
}
