/*
 * Shows which certifications a teacher has completed, using the Teacher passed in the intent extra
 * "teacher". onCreate reads that extra before calling findViewById and initView, and both of those
 * dereference it. findViewById binds the views and sets the title from the teacher's name.
 * initView then fills the summary text and marks the completed certification cards.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

public class AuthenticationActivity extends BaseActivity {

    private String mPageName = "AuthenticationActivity";

    private ImageView shenfen_img, jiaoshi_img, xueli_img, zhuanye_img, yirenzheng, yirenzheng2, yirenzheng3,
            yirenzheng4;

    private TextView shenfen_tv2, jiaoshi_tv2, xueli_tv2, zhuanye_tv2, total_rz;

    private Teacher teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_authentication);

        // Must be a non-null Teacher with a non-null name, because nothing below checks it before
        // use.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");

        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        // The back arrow finishes the page. Names longer than 8 characters are cut to fit the
        // title: a 10-character name shows its first 8 characters followed by "...".
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthenticationActivity.this.finish();
                    }
                })
                .setTitle(teacher.name.length() > 8 ? teacher.name.substring(0, 8) + "..." : teacher.name);
        shenfen_img = (ImageView) findViewById(R.id.shenfen_img);
        jiaoshi_img = (ImageView) findViewById(R.id.jiaoshi_img);
        xueli_img = (ImageView) findViewById(R.id.xueli_img);
        zhuanye_img = (ImageView) findViewById(R.id.zhuanye_img);
        yirenzheng = (ImageView) findViewById(R.id.yirenzheng);
        yirenzheng2 = (ImageView) findViewById(R.id.yirenzheng2);
        yirenzheng3 = (ImageView) findViewById(R.id.yirenzheng3);
        yirenzheng4 = (ImageView) findViewById(R.id.yirenzheng4);
        shenfen_tv2 = (TextView) findViewById(R.id.shenfen_tv2);
        jiaoshi_tv2 = (TextView) findViewById(R.id.jiaoshi_tv2);
        xueli_tv2 = (TextView) findViewById(R.id.xueli_tv2);
        zhuanye_tv2 = (TextView) findViewById(R.id.zhuanye_tv2);
        total_rz = (TextView) findViewById(R.id.total_rz);
    }

    @Override
    protected void initView() {

        // The summary depends only on uploadCount and not on the URLs checked below. Counts other
        // than 0, 1 or 2 leave str empty, which clears total_rz.
        String str = "";
        if (teacher.uploadCount == 0) {
            str = "此教师还没有在e学平台认证";
        } else if (teacher.uploadCount == 1) {
            str = "此教师已完成一项认证";
        } else if (teacher.uploadCount == 2) {
            str = "此教师已完成二项认证";
        }
        total_rz.setText(str);

        // A card is marked done only when its URL is non-empty: the image is selected, a caption
        // is set and the badge is shown. An empty URL leaves the views in their layout state.
        if (!CommonTools.isEmpty(teacher.idcardUrl)) {
            shenfen_img.setSelected(true);
            shenfen_tv2.setText("已在e学备案完成实名认证");
            yirenzheng.setVisibility(View.VISIBLE);
        }
        if (!CommonTools.isEmpty(teacher.certUrl)) {
            jiaoshi_img.setSelected(true);
            jiaoshi_tv2.setText("已在e学提供教师资格证书");
            yirenzheng2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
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
