package com.daltaria.xiaoxin.cricle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建圈子：名称、类型（CircleCreateCircleSelectTypeAdapter 的列表里选）、位置
 * （CircleLocationSelectActivity 返回 10 和 lat、lng、address、city）、介绍，“完成”后提交。
 * 成功后本地记录的已创建圈子数加一；已达上限时服务端回 apis.groups.groupsLimit。
 */
public class CircleCreateCircleActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_LOCATION = 10;
    /**
     * 圈子类型
     */
    private static final String[] TYPES = {"家长交流", "学习辅导", "育儿经验", "兴趣爱好", "亲子活动", "校园生活", "同城活动", "其他"};

    private EditText circle_name_edittext, circle_desc_edittext;
    private RelativeLayout circle_type_layout, circle_location_layout;
    private TextView circle_type_text, circle_location_text;
    private Dialog typeDialog;
    private ArrayList<CircleCreateTypeModel> typeList = new ArrayList<CircleCreateTypeModel>();
    private String groupKey = "";
    private String lat = "";
    private String lng = "";
    private String address = "";
    private String city = "";
    private final String mPageName = "CircleCreateCircleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_create_circle_activity);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("创建圈子")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setRightText("完成").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCircle();
            }
        });
        circle_name_edittext = (EditText) findViewById(R.id.circle_name_edittext);
        circle_desc_edittext = (EditText) findViewById(R.id.circle_desc_edittext);
        circle_type_layout = (RelativeLayout) findViewById(R.id.circle_type_layout);
        circle_location_layout = (RelativeLayout) findViewById(R.id.circle_location_layout);
        circle_type_text = (TextView) findViewById(R.id.circle_type_text);
        circle_location_text = (TextView) findViewById(R.id.circle_location_text);
        circle_type_layout.setOnClickListener(this);
        circle_location_layout.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        for (String type : TYPES) {
            CircleCreateTypeModel model = new CircleCreateTypeModel();
            model.title1 = type;
            typeList.add(model);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_type_layout:
                showTypeDialog();
                break;
            case R.id.circle_location_layout:
                if (canOpen) {
                    canOpen = false;
                    startActivityForResult(new Intent(this, CircleLocationSelectActivity.class), REQUEST_LOCATION);
                }
                break;
        }
    }

    /**
     * 选择圈子类型的对话框
     */
    private void showTypeDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_litem_layout_old, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.rootView);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        ListView listView = (ListView) v.findViewById(R.id.listView);
        tvTitle.setText("选择圈子类型");
        CircleCreateCircleSelectTypeAdapter adapter = new CircleCreateCircleSelectTypeAdapter(typeList, this);
        adapter.setItemOnClickListener(new CircleCreateCircleSelectTypeAdapter.ItemOnClickListener() {
            @Override
            public void itemClicklistener(String text, int posi) {
                for (int i = 0; i < typeList.size(); i++) {
                    typeList.get(i).flag = i == posi;
                }
                groupKey = text;
                circle_type_text.setText(text);
                typeDialog.dismiss();
            }
        });
        listView.setAdapter(adapter);
        typeDialog = new Dialog(this, R.style.commonDialog);
        typeDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        typeDialog.setCanceledOnTouchOutside(true);
        typeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 位置页面选中地点或返回时都回 10，没有定位时什么也不回
        if (requestCode == REQUEST_LOCATION && resultCode == 10 && data != null) {
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");
            address = data.getStringExtra("address");
            city = data.getStringExtra("city");
            circle_location_text.setText(address);
        }
    }

    private void createCircle() {
        String groupName = circle_name_edittext.getText().toString().trim();
        String groupDesc = circle_desc_edittext.getText().toString().trim();
        if (groupName.equals("")) {
            CommonTools.showToast(this, "请输入圈子名称");
            return;
        }
        if (groupKey.equals("")) {
            CommonTools.showToast(this, "请选择圈子类型");
            return;
        }
        if (CommonTools.isEmpty(lat) || CommonTools.isEmpty(lng)) {
            CommonTools.showToast(this, "请选择圈子位置");
            return;
        }
        if (groupDesc.equals("")) {
            CommonTools.showToast(this, "请输入圈子介绍");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                DialogManager.getInstance().createLoadingDialog(this, "正在创建...").show();
                String url = Global.UrlApi + "api/v2/groups";
                JSONObject obj = new JSONObject();
                obj.put("groupName", groupName);
                obj.put("groupKey", groupKey);
                obj.put("groupDesc", groupDesc);
                obj.put("groupArea", address == null ? "" : address);
                obj.put("city", city == null ? "" : city);
                obj.put("slat", lat);
                obj.put("slng", lng);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        int createNum = UserPreference.getInstance(CircleCreateCircleActivity.this).getCreateCircle();
                        UserPreference.getInstance(CircleCreateCircleActivity.this).storeCreateCircle(createNum + 1);
                        CommonTools.showToast(CircleCreateCircleActivity.this, "圈子创建成功");
                        finish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        if (ex.toString().contains("apis.groups.groupsLimit")) {
                            CommonTools.showToast(CircleCreateCircleActivity.this, "你创建的圈子已达上限，不能再创建");
                        } else {
                            CommonTools.showToast(CircleCreateCircleActivity.this, "圈子创建失败，请重试");
                        }
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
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
}
