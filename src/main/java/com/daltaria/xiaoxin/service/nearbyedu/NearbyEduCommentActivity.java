/*
 * Screen where the user writes a comment of at most 100 characters about a nearby-education
 * platform and, for a new comment, picks a good, middle or bad rating. onCreate runs findViewById,
 * which builds the top bar, the input and the three rating toggles, and then initView, which reads
 * platId and commontId from the intent. Tapping submit sends the text and the current step to the
 * addNearComment endpoint through commitComment. On success the screen finishes with result code
 * 30 and a commontId extra. The step and proPosition fields are shared by the rating toggles and
 * the request.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyEduCommentActivity extends BaseActivity {


    private EditText content;
    private TextView count;
    private LinearLayout linear;
    private String mPageName = "NearbyEduCommentActivity";
    /**
     * Platform being rated, read from the intent extra "platId" in initView.
     */
    private String platId = "";
    /**
     * When the launching intent supplies this id, the rating choice is hidden; it is also returned
     * to the caller after a successful submit.
     */
    private String commontId;
    /**
     * These three arrays run in parallel, with index 0 for good, 1 for middle and 2 for bad.
     */
    private LinearLayout[] linears = new LinearLayout[3];
    private ImageView[] imageViews = new ImageView[3];
    private TextView[] textViews = new TextView[3];
    /**
     * Rating sent as "step": index+1 (1 to 3) from the toggles, or 0 when a commontId was passed
     * in. It starts at 1 to match the preselected good option.
     */
    private int step = 1;
    /**
     * Index of the currently selected rating, so the previous choice can be deselected.
     */
    private int proPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_nearbyeducomment);
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("评价").setRightText("提交")
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String comment = content.getText().toString();
                        // Only a completely empty comment is rejected; text made only of spaces is
                        // still submitted.
                        if (TextUtils.isEmpty(comment)){
                            CommonTools.showToast(getApplicationContext(),"评价不能为空");
                        }else {
                            commitComment(comment);
                        }
                    }
                })
                .build();
        content = (EditText) findViewById(R.id.content);
        // Blocks emoji and caps input at 100 characters, which is the limit the counter displays.
        content.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(100)});//添加，不支持表情
        count = (TextView) findViewById(R.id.count);
        linear = (LinearLayout) findViewById(R.id.linear);
        linears[0] = (LinearLayout) findViewById(R.id.good_ll);
        linears[1] = (LinearLayout) findViewById(R.id.middle_ll);
        linears[2] = (LinearLayout) findViewById(R.id.bad_ll);
        imageViews [0] = (ImageView) findViewById(R.id.img_good);
        imageViews [1] = (ImageView) findViewById(R.id.img_middle);
        imageViews [2] = (ImageView) findViewById(R.id.img_bad);
        textViews[0]=(TextView) findViewById(R.id.tv_good);
        textViews[1]=(TextView) findViewById(R.id.tv_middle);
        textViews[2]=(TextView) findViewById(R.id.tv_bad);

        // Preselects good so the UI agrees with the initial step of 1.
        imageViews[0].setSelected(true);
        textViews[0].setSelected(true);

        for (int i = 0; i < linears.length; i++) {
            final int position = i;
            linears[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current option does nothing. For example, tapping bad while good
                    // is selected selects index 2, deselects index 0, sets proPosition to 2 and
                    // sets step to 3.
                    if (position!= proPosition){
                        imageViews[position].setSelected(true);
                        textViews[position].setSelected(true);
                        imageViews[proPosition].setSelected(false);
                        textViews[proPosition].setSelected(false);
                        proPosition = position;
                        step = proPosition+1;
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        platId = intent.getStringExtra("platId");
        commontId = intent.getStringExtra("commontId");

        // A supplied comment id hides the rating row and forces step to 0.
        if (!CommonTools.isEmpty(commontId)){
            linear.setVisibility(View.GONE);
            step = 0;
        }
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter on each edit; for example, 37 characters shows "37/100".
                if (s != null){
                    if (TextUtils.isEmpty(s.toString())){
                        NearbyEduCommentActivity.this.count.setText("0/100");
                    }else {
                        NearbyEduCommentActivity.this.count.setText(s.toString().length()+"/"+"100");
                    }

                }
            }

        });


    }
    /**
     * Without a network only a toast is shown. Otherwise a loading dialog opens, and every path
     * afterwards must dismiss it: success, error, or a JSON build failure.
     */
    private  void commitComment(String comment){
        if (NetworkUtils.isNetworkAvailable(this)){
            DialogManager.getInstance().createLoadingDialog(this,getString(R.string.onloading)).show();
            try {
                String url = Global.BoBoApi + "v1/addNearComment";
                ArrayMap<String, String> header = new ArrayMap<>();
                    // Authenticates the request with the session's uid and token.
                    header.put("Uid", uid);
                    header.put("AccessToken", token);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("comment", CommonTools.replaceEnter(comment));
                jsonObject.put("platId",platId);
                jsonObject.put("type",1);
                jsonObject.put("fid",0);
                jsonObject.put("step",step);
                NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        // When no id came in, the literal "commontId" is stored, so the caller
                        // always receives a non-empty extra after a first comment.
                        if (CommonTools.isEmpty(commontId)){
                            commontId = "commontId";
                        }
                        try {

                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getApplicationContext(),"评价成功");
                                Intent intent = new Intent();
                                intent.putExtra("commontId",commontId);
                                // Result code 30 carries the commontId back to the launching
                                // activity before this screen closes.
                                setResult(30,intent);
                                finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(),"提交失败，请重试");
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }
        }else{
            CommonTools.showToast(this,R.string.useless_network);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The Umeng page start and end calls are paired across onResume and onPause under the same
        // page name.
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
