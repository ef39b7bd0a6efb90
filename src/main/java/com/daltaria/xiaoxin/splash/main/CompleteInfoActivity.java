/*
 * Lets a user pick a province, city and district and submit them to complete their profile before
 * entering the main screen. onCreate shows a loading dialog, then on a pool thread loads the
 * province tree and starts a single high-accuracy location. onLocationChanged matches the located
 * names against that tree to preselect the picker, then posts message 0 to close the dialog. A
 * picker selection fills the id and name fields that verify checks and updateAddress sends. The
 * flag field, set only after a successful submit, decides in onDestroy whether leaving this screen
 * logs out and ends the process.
 */
package com.daltaria.xiaoxin.splash.main;

import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.AreaPickerView;
import com.bigkoo.pickerview.model.City;
import com.bigkoo.pickerview.model.District;
import com.bigkoo.pickerview.model.Province;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompleteInfoActivity extends BaseActivity implements View.OnClickListener, AreaPickerView.OnOptionsSelectListener, AMapLocationListener {

    /**
     * The p, c and q prefixes hold the province, city and district ids and names of the last valid
     * picker selection; they stay empty until one is made, which is what verify rejects.
     */
    private String puuid = "", cuuid = "", quuid = "", puuname = "", cuuname = "", quuname = "";
    private User user;
    private Button submit;
    private AreaPickerView pickerView;
    private TextView address;
    private final String mPageName = "CompleteInfoActivity";
    /**
     * Becomes true only when the server accepts the address; onDestroy reads it to tell a
     * completed profile from an abandoned one.
     */
    private boolean flag = false;
    private ArrayList<Province> provinces = new ArrayList<Province>();
    /**
     * Initial picker selection as indexes into provinces; the location callback may overwrite
     * them, but they only reach the picker if set before showAreaSelectDialog first builds it.
     */
    private int defaultProIndex = 0;// 默认省份索引
    private int defaultCityIndex = 0;
    private int defaultDistIndex = 0;
    private AMapLocationClient aMapLocationClient = null;


    /********************************
     * 基础方法
     ********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_areainformation);
        findViewById();
        initView();
        // Message 0 closes the loading dialog once location has answered; message 1, sent from
        // onDestroy, reports the kill to analytics, exits through AppManager and kills this
        // process. Both are dropped when the handler's activity is null or finishing.
        mHandler = new MyHandler(this) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if ((activity == null) || (activity.isFinishing())) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        DialogManager.getInstance().cancelDialog();
                        break;
                    case 1:
                        MobclickAgent.onKillProcess(CompleteInfoActivity.this);
                        AppManager.getInstance().AppExit(getApplication());
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                }
            }

        };

        // Only message 0 closes this dialog, and onLocationChanged is the sender of that message.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        aMapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        aMapLocationClient.setLocationListener(this);

        ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
            @Override
            public void run() {
                // Loading the provinces before starting location on the same thread means the name
                // matching in onLocationChanged searches the loaded list rather than the empty
                // initial one.
                provinces = ProvinceManager.getInstance(getApplicationContext()).getProvinces();

                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setNeedAddress(true);//设置是否返回地址信息
                option.setOnceLocation(true);//设置是否只定位一次
                option.setOnceLocationLatest(true);
                aMapLocationClient.setLocationOption(option);
                aMapLocationClient.startLocation();
            }
        });

    }

    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("地区选择").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        address = (TextView) findViewById(R.id.address);
        findViewById(R.id.address_ll).setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        // Back opens the login screen; because flag is still false unless a submit succeeded, the
        // onDestroy that follows the finish also logs out and kills the process.
        openActivity(LoginActivity.class);
        super.onBackPressed();
    }


    protected void initView() {
        // The caller's user supplies userId for the request URL and fullName for the body;
        // updateAddress relies on it being present.
        user = (User) getIntent().getSerializableExtra("user");
        submit.setOnClickListener(this);
    }

    /********************************
     * 私有方法
     ********************************/
    private void updateAddress() {
        // Nothing is sent until all three ids are set and the network is available; each failed
        // check only shows a toast.
        if (verify()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                DialogManager.getInstance().createLoadingDialog(this, "正在提交中...").show();
                // Example: a user id of 42 gives Global.UrlApi + "api/v2/users/42". The body
                // carries the three ids plus the unchanged fullName, and the inherited token and
                // uid fields go out as headers.
                String url = Global.UrlApi + "api/v2/users/" + user.userId;
                JSONObject obj = new JSONObject();
                try {
                    obj.put("provinceId", puuid);
                    obj.put("cityId", cuuid);
                    obj.put("districtId", quuid);
                    obj.put("fullName", user.fullName);
                    ArrayMap<String, String> header = new ArrayMap<String, String>();
                    header.put("AccessToken", token);
                    header.put("Uid", uid);
                    NetConnectTools.getInstance().requestData(url, header, obj.toString(), 0, new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(CompleteInfoActivity.this, R.string.updatesucess);
                            // Success updates the locally stored address with both names and ids,
                            // enables auto-login, sets flag so onDestroy skips the logout, and
                            // replaces this screen with the main one.
                            UserInfoManager.getInstance(CompleteInfoActivity.this).updateUserAddress(user.userId, puuname, puuid, cuuname, cuuid, quuname, quuid, "1");
                            flag = true;
                            UserPreference.getInstance(CompleteInfoActivity.this).storeAutoLogin(1);
                            openActivity(IndexActivity.class);
                            finish();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(CompleteInfoActivity.this, R.string.updatefail);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CommonTools.showToast(this, R.string.useless_network);
            }
        }
    }

    public boolean verify() {
        // Only the ids are checked; the names are written in the same onOptionsSelect call, so
        // they are set together.
        if (TextUtils.isEmpty(puuid) || TextUtils.isEmpty(cuuid) || TextUtils.isEmpty(quuid)) {
            CommonTools.showToast(this, "请选择省市区");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing without a successful submit logs the user out. It clears notifications, disables
        // auto-login, resets the message count, stops the message service, then posts message 1 to
        // exit and kill the process. A configuration change such as a rotation is no closing: the
        // screen comes back at once.
        if (!flag && !isChangingConfigurations()) {
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mgr.cancelAll();
            UserPreference.getInstance(this).storeAutoLogin(0);
            Global.msg_Count = 0;
            stopService(EXXApplication.getInstance().getMsgService());
            new MyThread(this) {
                public void run() {
                    super.run();
                    if ((activity == null) || (activity.isFinishing())) {
                        return;
                    }
                    try {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();

        }

        // The location client is released whether or not the logout branch ran, so a late location
        // result no longer reaches this activity.
        if (aMapLocationClient != null) {
            aMapLocationClient.unRegisterLocationListener(this);
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }

    }

    /********************************
     * 事件监听
     ********************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_ll:
                showAreaSelectDialog();
                break;
            case R.id.submit:
                updateAddress();
                break;
            default:
                break;
        }
    }

    /**
     * 地区选择
     */
    private void showAreaSelectDialog() {
        // The picker is built once and reused, so the province list and default indexes are taken
        // at first opening; a location fix that arrives later does not move the selection.
        if (pickerView == null) {
            pickerView = new AreaPickerView.Builder(this, this)
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .setTitleText("")
                    .isContainerBgDark(false)
                    .setCancelColor(getResources().getColor(R.color.blue1))
                    .setSubmitColor(getResources().getColor(R.color.blue1))
                    .setSubmitText(getString(R.string.complete))
                    .setTitleBgColor(getResources().getColor(R.color.light_white9))
                    .setSelectOptions(defaultProIndex, defaultCityIndex, defaultDistIndex)
                    .build();
            pickerView.setPicker(provinces);
        }
        pickerView.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);

    }

    @Override
    public void onOptionsSelect(int options1, int options2, int options3, View v) {
        // All three indexes are checked against the current tree. Example: options (2, 0, 5) pass
        // only if provinces has at least 3 entries, the third has at least one city, and that city
        // has at least 6 districts; otherwise a toast asks for a new choice and the previous
        // selection stays.
        if (options1 > -1 && options1 < provinces.size()
                && options2 > -1 && options2 < provinces.get(options1).city.size()
                && options3 > -1 && options3 < provinces.get(options1).city.get(options2).area.size()) {
            Province province = provinces.get(options1);

            City city = provinces.get(options1).city.get(options2);

            District district = provinces.get(options1).city.get(options2).area.get(options3);
            puuid = province.getId();
            puuname = province.getName();
            cuuid = city.getId();
            cuuname = city.getName();
            quuid = district.getId();
            quuname = district.getName();
            // Shown as the three names joined by hyphens, such as province-city-district.
            address.setText(puuname + "-" + cuuname + "-" + quuname);
        } else {
            CommonTools.showToast(this, "当前选择有误，请重新选择");
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Without a province name the matching is skipped, yet message 0 below is still sent, so
        // the dialog also closes when location fails.
        if (aMapLocation != null && !TextUtils.isEmpty(aMapLocation.getProvince())) {
            String loc_province = aMapLocation.getProvince();
            String loc_city = aMapLocation.getCity();
            String loc_district = aMapLocation.getDistrict();

            Log.e("CompleteInfoActivity", "Province = " + loc_province + "\tCity = " + loc_city + "\tDistrict = " + loc_district);

            // Matching is exact name equality, level by level: a city is searched only inside the
            // matched province and a district only inside the matched city. Where a level finds no
            // match, the deeper indexes keep their earlier values, 0 by default. Example: province
            // at index 3 and city at 1 match but no district does, so the picker opens at (3, 1,
            // 0).
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getName().equals(loc_province)) {
                    defaultProIndex = i;

                    List<City> citys = provinces.get(i).city;

                    for (int j = 0; j < citys.size(); j++) {
                        if (citys.get(j).getName().equals(loc_city)) {
                            defaultCityIndex = j;

                            List<District> areas = citys.get(j).area;

                            for (int k = 0; k < areas.size(); k++) {
                                if (areas.get(k).getName().equals(loc_district)) {
                                    defaultDistIndex = k;
                                    break;
                                }
                            }
                            // Stops at the first city with the matching name, whether or not a
                            // district matched inside it.
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // Sent on every callback, matched or not, ending the loading state that onCreate began.
        mHandler.sendEmptyMessage(0);

    }

}
