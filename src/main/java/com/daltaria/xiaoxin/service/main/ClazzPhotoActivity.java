package com.daltaria.xiaoxin.service.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.daltaria.xiaoxin.view.photoview.PhotoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图: the pictures full screen on black, one page each, zoomable; a tap closes the viewer.
 * Extras: "pics", the pictures separated by ";" (paths on the server, which get Global.baseURL in
 * front, or whole urls); "ID", the index of the one to show first; "default" 1 for an avatar
 * (the default head shows until it has loaded). "1/3" at the bottom tells which one is shown.
 */
public class ClazzPhotoActivity extends BaseActivity {
    private final String mPageName = "ClazzPhotoActivity";
    private MyViewPager pager;
    private TextView indicator;
    private final List<String> pics = new ArrayList<>();
    private int placeholder = R.mipmap.falseimg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before any content is set, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The pictures page sideways, so a sideways swipe must not close the screen.
        canMove = false;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new MyViewPager(this);
        // The ViewPager needs an id to save and restore its state.
        pager.setId(R.id.pager);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = CommonTools.dip2px(this, 30);
        root.addView(indicator, lp);
        setContentView(root);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, the first picture is shown.
        int id = 0;
        if (bundle != null) {
            id = bundle.getInt("ID", 0);
            if (bundle.getInt("default", 0) == 1) {
                placeholder = R.mipmap.default_head;
            }
            String picsStr = bundle.getString("pics");
            if (picsStr != null) {
                // Blank entries and the text "null" are dropped, so "a.jpg; ;null;b.jpg;" gives
                // two pictures. String.split also drops a trailing empty entry.
                for (String p : picsStr.split(";")) {
                    p = p.trim();
                    if (!CommonTools.isEmpty(p) && !"null".equalsIgnoreCase(p)) {
                        pics.add(fullUrl(p));
                    }
                }
            }
        }
        pager.setAdapter(new PhotoPagerAdapter());
        // An index outside the list falls back to 0, and so does any index when there are no
        // pictures.
        if (id < 0 || id >= pics.size()) {
            id = 0;
        }
        pager.setCurrentItem(id);
        showIndicator(id);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    /** A server path gets the server's base url in front; a url stays as it is. */
    private String fullUrl(String pic) {
        // "img/1.jpg" and "/img/1.jpg" both become Global.baseURL + "/img/1.jpg".
        if (pic.startsWith("http://") || pic.startsWith("https://")) {
            return pic;
        }
        return Global.baseURL + (pic.startsWith("/") ? pic : "/" + pic);
    }

    private void showIndicator(int position) {
        // Hidden for zero or one picture; the third of five reads "3/5".
        if (pics.size() > 1) {
            indicator.setText((position + 1) + "/" + pics.size());
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setBackgroundColor(Color.BLACK);
            // The placeholder shows until the picture, requested at 480 by 800, has loaded.
            photoView.setImageResource(placeholder);
            LoadingImgUtil.displayImageWithImageSize(pics.get(position), photoView, new ImageSize(480, 800), null, false);
            // A tap anywhere on a picture closes the viewer.
            photoView.setonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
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
