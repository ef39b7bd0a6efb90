/*
 * Hosts two file pickers in one frame and switches between them with a radio group: one lists
 * documents found on device storage, the other lists the user's course files. onCreate stores the
 * intent extras, binds the views, creates or recovers both fragments and then adds the storage
 * fragment. Each later tab change adds any fragment not yet attached and, in the same transaction,
 * hides one fragment and shows the other. Both fragments get the same extras as their arguments.
 */
package com.daltaria.xiaoxin.msg.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;

public class FileListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Intent extras, given unchanged to both fragments as arguments; must be read before initView
     * runs.
     */
    private Bundle bundle;
    private Fragment fragmentBenji;
    private Fragment fragmentKejian;
    private RadioGroup rg;
    private RadioButton benji;
    private RadioButton kejian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        setContentView(R.layout.activity_file_list);
        // Order matters: initView uses the radio views bound here, and setDefaultFragment needs
        // the fragment that initView creates.
        findViewById();
        initView();
        setDefaultFragment();
    }

    @Override
    protected void findViewById() {
        // The right-hand top bar control only closes the activity, so no result is set for the
        // caller.
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("文件").setRightText("取消").setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rg = (RadioGroup) findViewById(R.id.button);
        benji = (RadioButton) findViewById(R.id.benji);
        kejian = (RadioButton) findViewById(R.id.kejian);
    }

    @Override
    protected void initView() {
        // After the activity is recreated, the FragmentManager has already restored fragments
        // under these tags. Reusing them avoids a second copy in the frame, so the tags must match
        // the ones passed to add.
        fragmentBenji = getSupportFragmentManager().findFragmentByTag("benji");
        if (fragmentBenji == null) {
            fragmentBenji = new FilelistBenjiFramgnet();
            fragmentBenji.setArguments(bundle);
        }
        fragmentKejian = getSupportFragmentManager().findFragmentByTag("kejian");
        if (fragmentKejian == null) {
            fragmentKejian = new FilelistKejianFragment();
            fragmentKejian.setArguments(bundle);
        }
        // The default tab is checked before the listener is set, so onCheckedChanged does not fire
        // for it; setDefaultFragment adds the first fragment instead.
        rg.check(benji.getId());//默认渲染第一个
        rg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Fragments are attached lazily. The first time the second tab is picked, that fragment is
        // added and shown and the first one is hidden, all in one commit.
        if (!fragmentBenji.isAdded()) {
            ft.add(R.id.frameLayout, fragmentBenji, "benji");
        }
        if (!fragmentKejian.isAdded()) {
            ft.add(R.id.frameLayout, fragmentKejian, "kejian");
        }
        // Any other checked id leaves both fragments as they were.
        switch (checkedId) {
            case R.id.benji:
                ft.hide(fragmentKejian);
                ft.show(fragmentBenji);
                break;
            case R.id.kejian:
                ft.hide(fragmentBenji);//隐藏掉fragment1
                ft.show(fragmentKejian);//显示出fragment2
                break;
        }
        ft.commit();
    }

    private void setDefaultFragment() {
        // On recreation the restored fragment is already attached, so adding it again would
        // duplicate it.
        if (fragmentBenji.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frameLayout, fragmentBenji, "benji");
        transaction.commit();
    }
}
