/*
 * Shows a grid of a teacher's media taken from the Serializable "teacher" extra, with the
 * teacher's name as the title. findViewById must run before initView because it reads the teacher
 * that initView passes to the adapter. Tapping an item whose address does not contain "youku"
 * opens ClazzPhotoActivity at that position, but only while canOpen is true; the click sets it
 * false so further taps do nothing until it is set back.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.service.adapter.NearbyEduVideoPhotoAdapter;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

public class NearbyEduVideoPhotoActivity extends BaseActivity {
    private final String mPageName = "NearbyEduVideoPhotoActivity";
    private GridView gridview;
    private NearbyEduVideoPhotoAdapter adapter;

    private Teacher teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_nearbyeduvideophoto);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        // Read here rather than in initView so the title can use teacher.name; a missing extra
        // would make the name lookup throw.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(teacher.name);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void initView() {
        // The adapter gets both the teacher's url string and videoImgs, and getItem returns the
        // address string checked on click.
        adapter = new NearbyEduVideoPhotoAdapter(this, teacher.url, teacher.videoImgs);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!adapter.getItem(position).contains("youku") && canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    // "ID" is the tapped position used as the start index, "pics" the teacher's
                    // url string, and "question" is always true.
                    bundle.putInt("ID", position);
                    bundle.putString("pics", teacher.url);
                    bundle.putBoolean("question", true);
                    openActivity(ClazzPhotoActivity.class, bundle);
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Umeng page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
