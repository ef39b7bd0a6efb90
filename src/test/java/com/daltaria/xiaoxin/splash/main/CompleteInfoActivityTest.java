package com.daltaria.xiaoxin.splash.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.model.Province;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.Store;

/** Complete the profile's region after the first login. */
public class CompleteInfoActivityTest extends StartSteps {

    private static final String GUEST = "13800000003";

    @Before
    public void provinces() throws Exception {
        if (ProvinceManager.getInstance(app).getProvinces().isEmpty()) {
            ArrayList<Province> provinces = new Gson().fromJson(new InputStreamReader(app.getAssets().open("fullareajson.txt")),
                    new TypeToken<ArrayList<Province>>() {
                    }.getType());
            ProvinceManager.getInstance(app).insertProvince(provinces);
        }
    }

    @After
    public void noRegionAgain() {
        JSONObject guest = server.store().userByPhone(GUEST);
        for (String key : new String[]{"provinceId", "provinceName", "cityId", "cityName", "districtId", "districtName"}) {
            Store.put(guest, key, "");
        }
    }

    private CompleteInfoActivity firstLogin() {
        UserPreference.getInstance(app).storePhoneNo(GUEST);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        return follow(login, CompleteInfoActivity.class);
    }

    @Test
    public void chooseTheRegionAndGoOn() {
        CompleteInfoActivity complete = firstLogin();
        // the picker's choice: 广东省 深圳市 福田区
        waitFor(() -> {
            complete.onOptionsSelect(2, 1, 1, null);
            return ((TextView) complete.findViewById(R.id.address)).getText().length() > 0;
        });
        assertEquals("广东省-深圳市-福田区", ((TextView) complete.findViewById(R.id.address)).getText().toString());
        click(complete, R.id.submit);
        follow(complete, IndexActivity.class);
        JSONObject guest = server.store().userByPhone(GUEST);
        assertEquals("p-44", guest.optString("provinceId"));
        assertEquals("深圳市", guest.optString("cityName"));
        assertEquals("福田区", guest.optString("districtName"));
        assertEquals(1, UserPreference.getInstance(app).getAutoLogin());
    }

    @Test
    public void aRotationKeepsTheUserOnTheScreen() {
        UserPreference.getInstance(app).storePhoneNo(GUEST);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        ActivityController<CompleteInfoActivity> complete = Robolectric.buildActivity(CompleteInfoActivity.class, nextStarted(login)).setup();
        complete.recreate();
        assertEquals(2, UserPreference.getInstance(app).getAutoLogin());
        waitFor(() -> {
            complete.get().onOptionsSelect(2, 1, 1, null);
            return ((TextView) complete.get().findViewById(R.id.address)).getText().length() > 0;
        });
        assertFalse(complete.get().isFinishing());
        click(complete.get(), R.id.submit);
        follow(complete.get(), IndexActivity.class);
        assertEquals("p-44", server.store().userByPhone(GUEST).optString("provinceId"));
    }

    @Test
    public void noRegionChosenIsRefused() {
        CompleteInfoActivity complete = firstLogin();
        click(complete, R.id.submit);
        waitForToast("请选择省市区");
        assertEquals("", server.store().userByPhone(GUEST).optString("provinceId"));
    }

    @Test
    public void provincesCitiesAndDistrictsFromTheServer() {
        RegAreaActivity provinces = launch(RegAreaActivity.class);
        ListView list = (ListView) provinces.findViewById(R.id.lv_area);
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(2);
        RegAreaCityActivity cities = follow(provinces, RegAreaCityActivity.class);
        ListView cityList = (ListView) cities.findViewById(R.id.lv_area);
        waitFor(() -> cityList.getAdapter().getCount() == 2);
        assertEquals("广州市", ((com.daltaria.xiaoxin.model.Area) cityList.getAdapter().getItem(0)).provinceName);
        shadowOf(cityList).performItemClick(1);
        RegAreaQuActivity districts = follow(cities, RegAreaQuActivity.class);
        ListView districtList = (ListView) districts.findViewById(R.id.lv_area);
        waitFor(() -> districtList.getAdapter().getCount() == 2);

        final Intent[] chosen = new Intent[1];
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                chosen[0] = intent;
            }
        }, new android.content.IntentFilter(RegAreaQuActivity.ACTION_INTENT_TEST));
        shadowOf(districtList).performItemClick(1);
        waitFor(() -> chosen[0] != null);
        assertEquals("广东省-深圳市-福田区", chosen[0].getStringExtra("name"));
        assertEquals("d-440304", chosen[0].getStringExtra("quuid"));
    }
}
