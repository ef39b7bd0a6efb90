/*
 * Runs a three-page swipeable guide with a row of indicator dots, ending on a page whose login
 * button opens ChangeLoginActivity and closes the guide. While building the pages it runs a
 * permission check for external storage, and may start a background job that empties and recreates
 * the app's storage folders. The activity adds itself to AppManager in onCreate and removes itself
 * in onDestroy. Page-view analytics are started and stopped with the resume/pause lifecycle.
 */
package com.daltaria.xiaoxin.splash.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 新手指引
 */
public class LoadActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    protected ViewPager guidePages;// viewpager控件
    /**
     * Holds one indicator per guide page, in page order, so a page index can be used directly as a
     * dot index.
     */
    protected ArrayList<View> dots;// 放置小圆点的数组
    /**
     * Guide pages, inflated once and reused by the adapter.
     */
    protected ArrayList<View> views;
    protected int currentItem = 0;
    private Button login;
    /**
     * Page name passed to both the start and end analytics calls, so the two must stay equal.
     */
    private final String mPageName = "LoadActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.load);
        // Must run before initView, which reads guidePages.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        guidePages = (ViewPager) findViewById(R.id.guidePages);
    }

    @Override
    protected void initView() {

        // 初始化控件
        LayoutInflater inflater = getLayoutInflater();
        dots = new ArrayList<>();
        dots.add(findViewById(R.id.sweet_v_dot0));
        dots.add(findViewById(R.id.sweet_v_dot1));
        dots.add(findViewById(R.id.sweet_v_dot2));
        views = new ArrayList<>();
        // Inflated with no parent; the adapter attaches each page to the pager when it is shown.
        views.add(inflater.inflate(R.layout.viewpagerzero, null));
        views.add(inflater.inflate(R.layout.viewpagerone, null));
        views.add(inflater.inflate(R.layout.viewpagertwo, null));
        guidePages.setAdapter(new MyAdapter());
        guidePages.addOnPageChangeListener(new MyPageChangeListener());
        guidePages.setCurrentItem(0);

        // Request code 20 is the value onRequestPermissionsResult compares against.
        if (!CommonTools.checkPermissionCompat(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20)) {
            deleteAndCreateFile();
        }
    }

    /**
     * Static so it can run from both the permission check and the permission callback. The work
     * runs on a pool thread, so the caller returns at once.
     */
    public static void deleteAndCreateFile() {
        ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
            @Override
            public void run() {
                // A failure at any step is printed and swallowed, so later steps in this block are
                // skipped for that run.
                try {
                    CommonTools.deleteFilesInDir(Global.filePath + "files/");
                    CommonTools.deleteFilesInDir(Global.VOICEPATH);
                    CommonTools.deleteFilesInDir(FileUtils.imgPath);
                    CommonTools.deleteFilesInDir(Global.filePath + "uploadFailure/");
                    CommonTools.deleteFilesInDir(Global.filePath + "Cache/");
                    // The base folder is created before its files/ subfolder because mkdir makes
                    // only the last folder in a path.
                    File file = new File(Global.filePath);
                    if (!file.exists())
                        file.mkdir();
                    File file1 = new File(FileUtils.imgPath);
                    if (!file1.exists())
                        file1.mkdir();
                    File file3 = new File(Global.filePath + "files/");
                    if (!file3.exists())
                        file3.mkdir();
                    CommonTools.updateAlbum(EXXApplication.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request produced no answer, so nothing runs.
        if (grantResults == null || grantResults.length == 0) return;

        if (requestCode == 20 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            deleteAndCreateFile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 此类用于ViewPager的初始化数据
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Three pages, matching the three dots.
            return views.size();
        }

        // 初始化
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            // Only the last page carries the login button. Its listener is set again each time the
            // pager instantiates that page.
            if (position == 2) {
                // 登录状态控制
                login = (Button) views.get(2).findViewById(R.id.login);
                login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Tells the next screen it was opened from this guide.
                        bundle.putBoolean("isFromSplash", true);
                        openActivity(ChangeLoginActivity.class, bundle);
                        // Closing the guide means Back from the login screen does not return to
                        // it.
                        finish();
                    }
                });
            }
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return arg0 == arg1;
        }

    }

    /**
     * 指引页面改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;
        /**
         * Never changes, so dot 1 is reset to normal on every page selection.
         */
        private int oldPosition1 = 1;

        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Moving from page 0 to page 2 resets dot 0 and dot 1, focuses dot 2, and stores 2 as
            // the next old position. An index with no matching dot throws, and the catch leaves
            // the dots as they were.
            try {
                currentItem = position;
                dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
                dots.get(oldPosition1).setBackgroundResource(R.drawable.dot_normal);
                dots.get(position).setBackgroundResource(R.drawable.dot_focused);
                oldPosition = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the AppManager registration made in onCreate.
        AppManager.getInstance().killActivity(this);
    }
}
