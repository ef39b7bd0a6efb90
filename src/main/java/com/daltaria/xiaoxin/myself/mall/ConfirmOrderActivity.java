/*
 * Confirms a points-shop exchange for one goods item and submits it to the server. onCreate reads
 * the goods object and count from the launching intent and fills the summary views. It then loads
 * the province list on a pool thread and starts a one-shot location fix there. The location result
 * fills the region text and stores the province, city and district indices that the area picker
 * uses as its starting selection. A picker choice replaces that region text. The confirm button
 * validates the form, posts the order as JSON, and on success opens the result screen and closes
 * the product screens behind it.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EditTextFilterUtils;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Receives both area-picker selections and location results, and both write the same region text
 * view, so whichever arrives last is what gets submitted.
 */
public class ConfirmOrderActivity extends BaseActivity implements AreaPickerView.OnOptionsSelectListener,AMapLocationListener {

    public  static final String PRODUCTID = "productid";
    public static final String COUNT = "count";
    /**
     * Number of units being exchanged, read once from the intent extra under COUNT; it drives the
     * summary labels, the total and the request body.
     */
    public int count;
    /**
     * Starts empty and is replaced on a pool thread in onCreate. Until then the picker and the
     * location lookup see no provinces.
     */
    private ArrayList<Province> provinces=new ArrayList<>();

    ImageView iv_pic;
    private AreaPickerView  pickerView;
    public String productid;
    EditText et_name;
    EditText et_phone_number;
    EditText et_jie_dao;
    EditText et_bei_zhu;
    RelativeLayout rl_choose_address;
    TextView tv_confirm;
    TextView tv_name;
    TextView tv_score;
    TextView tv_shengshiqu;

    TextView tv_number;

    private Goods currentGood;
    private AMapLocationClient mapLocationClient=null;
    /**
     * Starting selection for the picker, in province, city and district list positions. These
     * indices are only read when the picker is first built, so a location result that arrives
     * after the first open does not move an existing picker.
     */
    private int defaultProIndex = 0;
    private int defaultCityIndex = 0;
    private int defaultDistIndex = 0;
    TextView tv_product_number_label;
    TextView iv_total_money;

    public final static String CURRENTGOOD="currentgood";

    /**
     * Last region picked in the dialog, joined as province-city-district.
     */
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_confirm_order);
        // getExtras() must be non-null here. A missing COUNT key gives Bundle's default of 0,
        // which then shows as ×0 with a total of 0.
        count = getIntent().getExtras().getInt(COUNT);
        // currentGood must be present, because initView dereferences it straight away.
        currentGood = (Goods) getIntent().getSerializableExtra(CURRENTGOOD);
        // Views must be looked up before initView, which writes into them.
        findViewById();
        initView();
        // The client uses the application context, so it is not tied to this activity's lifetime.
        mapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        mapLocationClient.setLocationListener(this);
        ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
            @Override
            public void run() {
                // The province list is assigned before startLocation is called in this same
                // runnable, so the list is in place before the location request begins.
                provinces = ProvinceManager.getInstance(getApplicationContext()).getProvinces();
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setNeedAddress(true);
                // Asks for a single fix with address fields, using the most recent result, so
                // onLocationChanged is expected to run once per screen.
                option.setOnceLocation(true);
                option.setOnceLocationLatest(true);
                mapLocationClient.setLocationOption(option);
                mapLocationClient.startLocation();
            }
        });
    }

    @Override
    protected void findViewById() {
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_shengshiqu = (TextView) findViewById(R.id.tv_shengshiqu);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_product_number_label = (TextView) findViewById(R.id.tv_product_number_label);
        iv_total_money = (TextView) findViewById(R.id.iv_total_money);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_jie_dao = (EditText) findViewById(R.id.et_jie_dao);
        et_bei_zhu = (EditText) findViewById(R.id.et_bei_zhu);
        rl_choose_address = (RelativeLayout) findViewById(R.id.rl_choose_address);
        // Each input gets its own filter setting from the shared helper: name, phone, street and
        // note use different values.
        EditTextFilterUtils.setEtFilter(et_name, 6);
        EditTextFilterUtils.setEtFilter(et_phone_number, 11);
        EditTextFilterUtils.setEtFilter(et_jie_dao, 20);
        EditTextFilterUtils.setEtFilter(et_bei_zhu, 14);
        rl_choose_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the picker dialog opens so the dialog is not covered.
                CommonTools.hideInput(et_phone_number);
                showAreaSelectDialog();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every form check passes, and the network check comes
                // second, so a form error is reported even when offline.
                if (verify()) {
                    if(NetworkUtils.isNetworkAvailable(ConfirmOrderActivity.this)){
                        try {
                            ArrayMap<String, String> header = new ArrayMap<>();
                            // uid and token are inherited from BaseActivity and sent as auth
                            // headers.
                            header.put("Uid", uid);
                            header.put("AccessToken", token);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("productId", currentGood.id);
                                // The count and the text fields are sent as strings; the
                                // empty-string prefix forces the Editable values to String.
                                json.put("count", "" + count);
                                json.put("userAccessName", "" + et_name.getText().toString());
                                json.put("userAccessPhone", "" + et_phone_number.getText());
                                // The region text and the street are joined with no separator. For
                                // example "A-B-C" plus "No. 5" is sent as "A-B-CNo. 5". Whichever
                                // source set the region last (location or picker) is what goes
                                // here.
                                json.put("userAddr", tv_shengshiqu.getText()+et_jie_dao.getText().toString());
                                json.put("buyers_note", "" + et_bei_zhu.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The loading dialog is dismissed again in onSuccess, onError and
                            // onFinished, so it closes whichever callback runs.
                            DialogManager.getInstance().createLoadingDialog(ConfirmOrderActivity.this, "正在加载中...").show();
                            NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/exchange", header, null, json.toString(), new NetConnectTools.CallBackListen() {
                                @Override
                                public void onSuccess(String result) {
                                    DialogManager.getInstance().dialogDismiss();
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            // Only a status of exactly "success" counts; any other
                                            // status shows a failure toast. A malformed body is
                                            // only printed.
                                            if ("success".equals(json.getString("status"))) {
                                                Intent intent=new Intent(ConfirmOrderActivity.this,ProductPaySuccessActivity.class);
                                                // The server's "id" field is passed to the success
                                                // screen under "pid".
                                                intent.putExtra("pid",json.getString("id"));
                                                startActivity(intent);
                                                // Removes the product detail and list screens so
                                                // going back from the success screen skips them.
                                                AppManager.getInstance().killActivity(ProductDetailActivity.class);
                                                AppManager.getInstance().killActivity(MoreProductActivity.class);
                                                finish();
                                            } else {
                                                CommonTools.showToast(ConfirmOrderActivity.this, "兑换失败");
                                                DialogManager.getInstance().cancelDialog();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // An empty body is reported as wrong data, not as a failed
                                        // exchange.
                                        CommonTools.showToast(ConfirmOrderActivity.this, R.string.wrong_data);
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    CommonTools.outputError(ex);
                                    DialogManager.getInstance().dialogDismiss();
                                    // Only HTTP 500 responses whose body contains one of the two
                                    // product error keys get a message: out of stock or product
                                    // offline. Every other failure is only logged, with no toast.
                                    if (ex instanceof HttpException) {
                                        HttpException exception = (HttpException) ex;
                                        if (exception.getCode() == 500 && exception.getResult() != null && exception.getResult().contains("api.product.noEnoughProduct")) {
                                            CommonTools.showToast(getApplicationContext(), "库存不足");
                                        } else if(exception.getCode() == 500 && exception.getResult() != null && exception.getResult().contains("api.product.novalue")){
                                            CommonTools.showToast(getApplicationContext(), "商品已下线");
                                        }
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    DialogManager.getInstance().dialogDismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        CommonTools.showToast(ConfirmOrderActivity.this,R.string.useless_network);
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).
                setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle("确认订单");
        // The image URL is the base URL followed by the goods' image path, with nothing inserted
        // between them.
        LoadingImgUtil.loadimg(Global.baseURL + currentGood.imgs,iv_pic,null,false);
        tv_name.setText(currentGood.name);
        tv_score.setText(currentGood.price+"");
        tv_number.setText("×"+count);
        tv_product_number_label.setText("共"+count+"件商品");
        // Total cost in points is count times unit price; for example count 3 at price 50 shows
        // "150积分".
        iv_total_money.setText((count*currentGood.price)+"积分");
    }



    /**
     * Runs the checks in order and shows a toast for the first failing one: empty name, empty
     * phone, phone rejected by CommonTools.isEmailOrPhone, then empty street. It returns true only
     * when all pass.
     */
    private boolean verify() {
        boolean flag = false;
        if (et_name.getText().toString().trim().isEmpty()) {
            showToast("收件人姓名不能为空");
        } else if (et_phone_number.getText().toString().trim().isEmpty()) {
            showToast("手机号码不能为空");
        } else if (!CommonTools.isEmailOrPhone(et_phone_number.getText().toString())) {
            showToast("请输入正确的手机号");
        } else if (et_jie_dao.getText().toString().trim().isEmpty()) {
            showToast("详细地址不能为空");
        }else {
            flag = true;
        }
        return flag;
    }

    private void showAreaSelectDialog() {
        // The picker is built once and reused. Its province data and starting indices are fixed at
        // first open, so a list that is still empty then stays empty in this picker.
        if (pickerView==null) {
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

            // Provinces must already be loaded; the picker takes whatever list this field holds at
            // build time.
            pickerView.setPicker(provinces);
        }
        pickerView.show();
    }

    @Override
    public void onOptionsSelect(int options1, int options2, int options3, View v) {
        // Each index is checked against its own level, in order, before any get() call, so an
        // out-of-range pick shows a toast instead of throwing. A failed check leaves the region
        // text unchanged.
        if(options1 <=-1 || options1 >= provinces.size()){
            CommonTools.showToast(this,"当前选择有误，请重新选择");
            return;
        }
        if(options2 <=-1 || options2>= provinces.get(options1).city.size()){
            CommonTools.showToast(this,"当前选择有误，请重新选择");
            return;
        }
        if(options3 <=-1 || options3>= provinces.get(options1).city.get(options2).area.size()){
            CommonTools.showToast(this,"当前选择有误，请重新选择");
            return;
        }
        Province province = provinces.get(options1);
        City city = provinces.get(options1).city.get(options2);
        District district = provinces.get(options1).city.get(options2).area.get(options3);

        // Uses the same province-city-district format as onLocationChanged, so the submitted
        // address looks the same whichever source set it.
        name = province.getName() + "-" + city.getName() + "-" + district.getName();
        tv_shengshiqu.setText(name);
    }
    /**
     * Accepts exactly 11 digits: a three-digit prefix from the listed ranges followed by 8 digits.
     * For example "13812345678" matches via 13[0-9]. "15412345678" fails because 15[^4] excludes a
     * third digit of 4.
     */
    public boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // ^ 匹配输入字符串开始的位置
        // \d 匹配一个数字，其中 \ 要转义，所以是 \\d
        // $ 匹配输入字符串结尾的位置
        String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(aMapLocation!=null){
            Log.e("RegisterThreeActivity",aMapLocation.toStr());
        }
        // Results without a province name are ignored, so a failed fix leaves both the region text
        // and the picker defaults alone.
        if(aMapLocation!=null && !TextUtils.isEmpty(aMapLocation.getProvince())){
            String province = aMapLocation.getProvince();
            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();
            // This overwrites any region already chosen in the picker.
            tv_shengshiqu.setText(province+"-"+city+"-"+district);
            showLog("Province = "+province+"\tCity = "+city+"\tDistrict = "+district);
            Log.e("RegisterThreeActivity", "Province = " + province + "\tCity = " + city + "\tDistrict = " + district);
            // Names are matched exactly, level by level, and each level returns as soon as its
            // name matches. If the province matches but the city does not, only defaultProIndex
            // changes and the city and district indices keep their previous values (0 at first).
            for (int i = 0; i < provinces.size(); i++) {
                if(provinces.get(i).getName().equals(province)){
                    defaultProIndex = i;
                    List<City> citys = provinces.get(i).city;
                    for (int ci = 0; ci < citys.size(); ci++) {
                        if(citys.get(ci).getName().equals(city)){
                            defaultCityIndex = ci;
                            List<District> areas = citys.get(ci).area;
                            for (int dis=0; dis< areas.size();dis++){
                                if(areas.get(dis).getName().equals(district)){
                                    defaultDistIndex = dis;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }
}
