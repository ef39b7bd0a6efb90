/*
 * Runs the last registration step: it collects a password and posts it to the server. Users whose
 * stored isIn value is "false" also give a name and a province-city-district area. onCreate binds
 * the views, runs initView and then installs a handler whose message 1 means the POST succeeded
 * and whose message 0 means the form may become active. On the "false" path, initView shows a
 * loading dialog, loads the province list on a pool thread and starts a one-shot AMap location
 * request. onLocationChanged then preselects picker indexes and sends message 0, and only then are
 * the text watchers, click listeners and intent extras (phone, verification code) wired in by
 * initListener. On any other path initListener runs at once and no location is requested.
 */
package com.daltaria.xiaoxin.splash.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class RegisterThreeActivity extends BaseActivity implements View.OnClickListener, AreaPickerView.OnOptionsSelectListener, AMapLocationListener {
    private Button btn_pass, btn_submit;
    private RelativeLayout area;
    private ImageView close_one, close_two, close_three;
    private EditText pswone, pswtwo, username_bg;
    /**
     * phone and codeNum stay empty until initListener copies them from the launching intent's
     * extras; both are sent in every registration body.
     */
    private String phone = "", codeNum = "", username = "";
    /**
     * Toggled by btn_pass; verify refuses to submit while it is true, and it starts false.
     */
    private Boolean flag = false;
    /**
     * Filled from the two password fields on each submit; twopsw is also what the success handler
     * stores and passes to the login screen.
     */
    private String onepsw = "", twopsw = "", state = "";
    private TextView xxclause, usenametitle, tutoring_scope_edittext;
    /**
     * puuid, cuuid and quuid stay empty until onOptionsSelect accepts a pick. isin starts as "-1"
     * and is replaced from preferences in initView; only the exact string "false" enables the name
     * and area path.
     */
    private String selarea = "", puuid = "", cuuid = "", quuid = "", name = "", isin = "-1";
    private final String mPageName = "RegisterThreeActivity";
    /**
     * One header map is reused by both requests and is cleared before each fill, so keys from one
     * branch never leak into the other.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    private LinearLayout username_ll;
    private RelativeLayout rl_username;
    /**
     * Replaced by the list loaded on the pool thread in initView; until then it is empty, and the
     * picker and location lookup see no provinces.
     */
    private ArrayList<Province> provinces = new ArrayList<>();
    private AreaPickerView pickerView;
    /**
     * Picker start positions, written by onLocationChanged; they only take effect when
     * showAreaSelectDialog first builds the picker.
     */
    private int defaultProIndex = 0, defaultCityIndex = 0, defaultDistIndex = 0;
    private AMapLocationClient mapLocationClient = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加Activity到堆栈
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_psw);
        // 初始化控件
        findViewById();
        // 初始化控件,给控件赋值
        initView();
        // Network callbacks and the location callback post here, so every UI change after them
        // runs on the main thread.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops the message if the activity is already closing, so no screen is started
                // and no dialog is touched after finish.
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 1:
                            DialogManager.getInstance().cancelDialog();
                            // Saves the phone, the confirmed password and a blank avatar before
                            // the login screen opens, so login can read them.
                            UserPreference.getInstance(RegisterThreeActivity.this).storePhoneNo(
                                    RegisterThreeActivity.this.phone);
                            UserPreference.getInstance(RegisterThreeActivity.this)
                                    .storePassword(RegisterThreeActivity.this.twopsw);
                            UserPreference.getInstance(RegisterThreeActivity.this).storeAvatar("");
                            Intent intent = new Intent(RegisterThreeActivity.this, LoginActivity.class);
                            intent.putExtra("passWord", twopsw);
                            intent.putExtra("first", true);
                            startActivity(intent);
                            // Closes the two earlier registration steps as well, so Back from
                            // login does not return into the finished flow.
                            AppManager.getInstance().killActivity(RegisterOneActivity.class);
                            AppManager.getInstance().killActivity(RegisterTwoActivity.class);
                            finish();
                            CommonTools.showToast(RegisterThreeActivity.this, "注册成功");
                            break;
                        case 0:
                            // Message 0 comes from onLocationChanged; wiring the listeners here
                            // keeps the form inert until the location attempt has ended.
                            initListener();
                            DialogManager.getInstance().cancelDialog();
                            break;
                    }
                }
            }
        };
    }

    @Override
    protected void findViewById() {
        xxclause = (TextView) this.findViewById(R.id.xxclause);
        btn_pass = (Button) this.findViewById(R.id.btn_pass);
        btn_submit = (Button) this.findViewById(R.id.btn_submit);
        pswone = (EditText) this.findViewById(R.id.pswone);
        pswtwo = (EditText) this.findViewById(R.id.pswtwo);
        username_bg = (EditText) this.findViewById(R.id.username);
        usenametitle = (TextView) this.findViewById(R.id.usernametitle);
        rl_username = (RelativeLayout) this.findViewById(R.id.username_bg);
        close_one = (ImageView) this.findViewById(R.id.close_one);
        close_two = (ImageView) this.findViewById(R.id.close_two);
        close_three = (ImageView) this.findViewById(R.id.close_three);
        area = (RelativeLayout) this.findViewById(R.id.area);
        username_ll = (LinearLayout) this.findViewById(R.id.username_ll);
        tutoring_scope_edittext = (TextView) this.findViewById(R.id.tutoring_scope_edittext);
        // The top bar's back arrow simply closes this step; the earlier steps stay on the stack.
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("设置密码").setLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    @Override
    protected void initView() {
        isin = UserPreference.getInstance(RegisterThreeActivity.this).getIsIn();
        // Only the exact string "false" shows the area row, the area text and the name field;
        // every other value, including the default "-1", takes the short path.
        if (isin.equals("false")) {
            area.setVisibility(View.VISIBLE);
            tutoring_scope_edittext.setVisibility(View.VISIBLE);
            username_bg.setVisibility(View.VISIBLE);
            usenametitle.setVisibility(View.VISIBLE);
            rl_username.setVisibility(View.VISIBLE);
            area.setOnClickListener(this);
            // This dialog stays up until message 0 cancels it after the location callback.
            DialogManager.getInstance().createLoadingDialog(RegisterThreeActivity.this, getString(R.string.onloading)).show();
            // The client is built with the application context and gets its listener here, before
            // the options are set on the pool thread.
            mapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
            mapLocationClient.setLocationListener(this);
            ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    // The province list is loaded before the location request starts, so it is
                    // already filled when onLocationChanged searches it by name.
                    provinces = ProvinceManager.getInstance(getApplicationContext()).getProvinces();
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
                    option.setNeedAddress(true); //获取地址信息
                    // One-shot mode delivers a single fix and then stops; setOnceLocationLatest
                    // asks for the most recent one rather than the first.
                    option.setOnceLocation(true);
                    option.setOnceLocationLatest(true);
                    RegisterThreeActivity.this.mapLocationClient.setLocationOption(option);
                    RegisterThreeActivity.this.mapLocationClient.startLocation();
                }
            });
        } else {
            // Existing users skip the name and area entirely, so listeners are attached without
            // waiting for a location.
            username_ll.setVisibility(View.GONE);
            initListener();
        }
    }


    /**
     * Each watcher shows its field's clear icon while the field has text and hides it when empty.
     * The method then attaches the click listeners and reads the intent extras. On the "false"
     * path it runs once per message 0.
     */
    private void initListener() {
        pswone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        close_one.setVisibility(View.GONE);
                    } else {
                        close_one.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        pswtwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        close_two.setVisibility(View.GONE);
                    } else {
                        close_two.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        username_bg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        close_three.setVisibility(View.GONE);
                    } else {
                        close_three.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        btn_pass.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        xxclause.setOnClickListener(this);
        /*使用Bundle传递Activity之间的数据*/
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        codeNum = bundle.getString("codeNum");
        close_three.setOnClickListener(this);
        close_two.setOnClickListener(this);
        close_one.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Both passwords are trimmed, so leading or trailing spaces never count toward the
                // 6-16 length check in verify.
                onepsw = pswone.getText().toString().trim();
                twopsw = pswtwo.getText().toString().trim();
                selarea = tutoring_scope_edittext.getText().toString().trim();
                // Every space is removed from the name, not only the ends: " Li  Ming " becomes
                // "LiMing".
                username = username_bg.getText().toString().trim().replace(" ", "");
                if (verify()) {
                    if (isin.equals("false")) {
                        // If the name is made only of emoji, filtering leaves an empty string and
                        // the request is refused with a toast.
                        String usernamecom = CommonTools.filterEmoji(username).trim();
                        if (usernamecom.length() == 0) {
                            CommonTools.showToast(RegisterThreeActivity.this, "暂不支持表情输入");
                        } else {
                            if (NetworkUtils.isNetworkAvailable(RegisterThreeActivity.this)) {
                                DialogManager.getInstance().createLoadingDialog(this, "正在注册中...").show();
                                // New-user endpoint: the body carries the name and the three area
                                // ids chosen in the picker, which stay empty strings if none was
                                // picked.
                                String url = Global.UrlApi + "api/v2/users";
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("userId", UserPreference.getInstance(RegisterThreeActivity.this).getUid());
                                    obj.put("fullName", username);
                                    obj.put("password", onepsw);
                                    obj.put("verifyCode", codeNum);
                                    obj.put("phoneNumber", phone);
                                    obj.put("provinceId", puuid);
                                    obj.put("cityId", cuuid);
                                    obj.put("districtId", quuid);
                                    if (!header.isEmpty()) {
                                        header.clear();
                                    }
                                    // New users are identified by the Source and Uid headers; the
                                    // existing-user branch sends AccessToken instead of Source.
                                    header.put("Source", "102");
                                    header.put("Uid", UserPreference.getInstance(RegisterThreeActivity.this).getUid());
                                    NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                                        @Override
                                        public void onSuccess(String result) {
                                            System.out.println("==result==" + result);
                                            // The success message is sent before the body is
                                            // parsed, so a body without "data" still leads to the
                                            // login screen; a parse failure is only printed.
                                            RegisterThreeActivity.this.mHandler.sendEmptyMessage(1);
                                            try {
                                                JSONObject jresult = new JSONObject(result);
                                                JSONObject jsdata = jresult.getJSONObject("data");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {
                                            CommonTools.outputError(ex);
                                            DialogManager.getInstance().cancelDialog();
                                            if (ex instanceof HttpException) {
                                                HttpException httpException = (HttpException) ex;
                                                String result = httpException.getResult();
                                                if (!CommonTools.isEmpty(result)) {
                                                    if (result.contains("apis.user.phonenumexisted")) {
                                                        CommonTools.showToast(getApplicationContext(), "该账号信息已在后台录入，请重新注册");
                                                        AppManager.getInstance().killActivity(RegisterTwoActivity.class);
                                                        finish();
                                                    } else if (result.contains("apis.user.createimaccountfailed")) {
                                                        CommonTools.showToast(getApplicationContext(), "创建账号失败，请联系客服");
                                                    } else if (result.contains("apis.user.userNameisillega")) {
                                                        CommonTools.showToast(getApplicationContext(), "用户名包含非法字符，请重新输入");
                                                    } else {
                                                        CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册");
                                                    }
                                                } else {
                                                    CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册");
                                                }
                                            } else {
                                                CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册");
                                            }
                                        }

                                        @Override
                                        public void onFinished() {

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CommonTools.showToast(RegisterThreeActivity.this, R.string.useless_network);
                            }
                        }
                    } else {
                        // Existing-user branch: posts only the uid, password, code and phone to
                        // the existedusers endpoint, authenticated with the stored access token.
                        if (NetworkUtils.isNetworkAvailable(RegisterThreeActivity.this)) {
                            DialogManager.getInstance().createLoadingDialog(this, "正在注册中...").show();
                            String url = Global.UrlApi + "api/v2/existedusers";
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("userId", UserPreference.getInstance(RegisterThreeActivity.this).getUid());
                                obj.put("password", onepsw);
                                obj.put("verifyCode", codeNum);
                                obj.put("phoneNumber", phone);
                                if (!header.isEmpty()) {
                                    header.clear();
                                }
                                header.put("AccessToken", UserPreference.getInstance(RegisterThreeActivity.this).getToken());
                                header.put("Uid", UserPreference.getInstance(RegisterThreeActivity.this).getUid());
                                // The same message 1 path follows success here, so both branches
                                // store credentials and open login the same way.
                                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                                    @Override
                                    public void onSuccess(String result) {
                                        RegisterThreeActivity.this.mHandler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        CommonTools.outputError(ex);
                                        DialogManager.getInstance().cancelDialog();
                                        // Same key-to-toast mapping as the new-user branch,
                                        // including closing step two when the phone already
                                        // exists.
                                        if (ex instanceof HttpException) {
                                            HttpException httpException = (HttpException) ex;
                                            String result = httpException.getResult();
                                            if (!CommonTools.isEmpty(result)) {
                                                if (result.contains("apis.user.phonenumexisted")) {
                                                    CommonTools.showToast(getApplicationContext(), "该账号信息已在后台录入，请重新注册");
                                                    AppManager.getInstance().killActivity(RegisterTwoActivity.class);
                                                    finish();
                                                } else if (result.contains("apis.user.createimaccountfailed")) {
                                                    CommonTools.showToast(getApplicationContext(), "创建账号失败，请联系客服");
                                                } else if (result.contains("apis.user.userNameisillega")) {
                                                    CommonTools.showToast(getApplicationContext(), "用户名包含非法字符，请重新输入");
                                                } else {
                                                    CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册");
                                                }
                                            } else {
                                                CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册");
                                            }
                                        } else {
                                            CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册");
                                        }
                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonTools.showToast(RegisterThreeActivity.this, R.string.useless_network);
                        }
                    }
                }
                break;
            case R.id.close_one:
                pswone.setText("");
                break;
            case R.id.close_two:
                pswtwo.setText("");
                break;
            case R.id.close_three:
                username_bg.setText("");
                break;
            case R.id.area:
                // Hides the keyboard tied to the second password field so it does not cover the
                // picker.
                CommonTools.hideInput(pswtwo);
                showAreaSelectDialog();
                break;
            case R.id.btn_pass:
                // Each tap swaps the agreement image and inverts flag; verify blocks submission
                // while flag is true.
                if (flag) {
                    btn_pass.setBackgroundResource(R.mipmap.agree_down);
                    flag = false;
                } else {
                    btn_pass.setBackgroundResource(R.mipmap.agree);
                    flag = true;
                }
                break;
            case R.id.xxclause:
                // Opens the terms page in the in-app detail screen, titled and with sharing turned
                // off.
                Intent intent = new Intent(RegisterThreeActivity.this, DetailNewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "e学服务条款");
                bundle.putString("url", Global.XXClause);
                bundle.putString("desc", "e学服务条款");
                bundle.putString("picurl", "");
                bundle.putBoolean("isShowTrueTitle", true);
                bundle.putBoolean("isShare", false);//不分享
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * The picker is built only once; the default indexes and the province list are read at that
     * moment, so a location fix that arrives later does not move an existing picker.
     */
    private void showAreaSelectDialog() {
        if (pickerView == null) {
            pickerView = new AreaPickerView.Builder(RegisterThreeActivity.this, this)
                    .setDividerColor(0xFF000000)
                    .setTextColorCenter(0xFF000000)
                    .setContentTextSize(20)
                    .setTitleText("")
                    .isContainerBgDark(false)
                    .setCancelColor(this.getResources().getColor(R.color.blue1))
                    .setSubmitColor((this.getResources().getColor(R.color.blue1)))
                    .setSubmitText(this.getString(R.string.complete))
                    .setTitleBgColor(this.getResources().getColor(R.color.light_white9))
                    .setSelectOptions(defaultProIndex, defaultCityIndex, defaultDistIndex)
                    .build();
            // The province list is bound when the picker is built; if it is still empty at that
            // time, the picker stays empty.
            pickerView.setPicker(provinces);
        }
        pickerView.show();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener and releases the location client, then nulls it so a repeat call
        // does nothing.
        if (mapLocationClient != null) {
            mapLocationClient.unRegisterLocationListener(this);
            mapLocationClient.onDestroy();
            mapLocationClient = null;
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns false. For
     * example, "abc12" fails the length rule (5 < 6), and "abc123" with confirmation "abc124"
     * fails the match rule. Only the first password's length is checked, since the second must
     * equal it. The name and area are checked only on the "false" path.
     */
    public boolean verify() {
        if ("".equals(onepsw)) {
            CommonTools.showToast(RegisterThreeActivity.this, "请输入你要设置的密码");
            return false;
        } else if ("".equals(twopsw)) {
            CommonTools.showToast(RegisterThreeActivity.this, "确认密码不能为空");
            return false;
        } else if (6 > onepsw.length() || 16 < onepsw.length()) {
            CommonTools.showToast(RegisterThreeActivity.this, "密码长度只能是6-16位");
            return false;
        }
        else if (!twopsw.equals(onepsw)) {
            CommonTools.showToast(RegisterThreeActivity.this, "两次输入的密码不一致");
            return false;

        } else if (flag) {
            CommonTools.showToast(RegisterThreeActivity.this, "请确认已读e学条款服务");
            return false;
        }
        // Name and area are required only on the "false" path; selarea is the text the picker
        // wrote, so it stays empty until a valid pick.
        if (isin.equals("false")) {
            if ("".equals(username.trim())) {
                CommonTools.showToast(RegisterThreeActivity.this, "姓名不能为空");
                return false;
            } else if ("".equals(selarea)) {
                CommonTools.showToast(RegisterThreeActivity.this, "请选择所在地区");
                return false;
            }
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume are reported to MobclickAgent under this screen's name; onPause
        // reports the matching end.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); // 手动统计页面
        MobclickAgent.onPause(this); // 统计时长
    }


    @Override
    public void onOptionsSelect(int options1, int options2, int options3, View v) {
        // All three indexes are checked against the nested lists before any get call, so an
        // out-of-range pick shows a toast instead of throwing.
        if (options1 > -1 && options1 < provinces.size() && options2 > -1 && options2 < provinces.get(options1).city.size() && options3 > -1 && options3 < provinces.get(options1).city.get(options2).area.size()) {
            Province province = provinces.get(options1);
            City city = provinces.get(options1).city.get(options2);
            District district = provinces.get(options1).city.get(options2).area.get(options3);
            // The display name joins the three levels with dashes, for example "P-C-D", while the
            // three ids are kept separately for the request body.
            name = province.getName() + "-" + city.getName() + "-" + district.getName();
            puuid = province.getId();
            cuuid = city.getId();
            quuid = district.getId();
            tutoring_scope_edittext.setText(name);
        } else {
            CommonTools.showToast(RegisterThreeActivity.this, "当前选择有误，请重新选择");

        }
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            Log.e(mPageName, aMapLocation.toStr());
        }
        // A fix with no province name leaves the defaults at 0 but still falls through to message
        // 0 below.
        if (aMapLocation != null && !TextUtils.isEmpty(aMapLocation.getProvince())) {
            String province = aMapLocation.getProvince();
            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();
            showLog("Province = " + province + "\tCity = " + city + "\tDistrict = " + district);
            Log.e(mPageName, "Province = " + province + "\tCity = " + city + "\tDistrict = " + district);
            // Matching is by exact name, one level at a time. A matched province and city with an
            // unmatched district leaves the district index at its previous value (0 at first). The
            // first match at each level ends that loop.
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getName().equals(province)) {
                    defaultProIndex = i;
                    List<City> citys = provinces.get(i).city;
                    for (int j = 0; j < citys.size(); j++) {
                        if (citys.get(j).getName().equals(city)) {
                            defaultCityIndex = j;

                            List<District> areas = citys.get(j).area;
                            for (int k = 0; k < areas.size(); k++) {
                                if (areas.get(k).getName().equals(district)) {
                                    defaultDistIndex = k;
                                    break;
                                }
                            }

                            break;
                        }
                    }
                    break;
                }
            }


        }
        // Sent after every callback, even with a null or unmatched location, so the loading dialog
        // always closes and the form always becomes usable.
        mHandler.sendEmptyMessage(0);
    }
}
