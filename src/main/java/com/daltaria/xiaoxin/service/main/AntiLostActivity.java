/*
 * Hosts the anti-loss section as a three-page tabbed screen by filling the hooks it overrides from
 * TopTabFragmentActivity: titles, top bar, fragment list and pager setup. The top bar's right
 * button opens a reusable chooser dialog. Picking a clue goes straight to PublishAntiClueActivity.
 * Picking a missing-person post goes through showPop, which uses the gap stored in
 * daysSincePublish and lets the notice's button start PublishAntiLostActicity only when that gap
 * is above 7. On destroy it clears static state in PictureScrollView and broadcasts a cancel
 * intent.
 */
package com.daltaria.xiaoxin.service.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.mall.TopTabFragmentActivity;
import com.daltaria.xiaoxin.service.fragment.AboutMeFragment;
import com.daltaria.xiaoxin.service.fragment.MyClueFragment;
import com.daltaria.xiaoxin.service.fragment.PictureFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.PictureScrollView;
import com.umeng.analytics.MobclickAgent;

public class AntiLostActivity extends TopTabFragmentActivity implements View.OnClickListener {
    /**
     * Both image buttons are looked up and given listeners only when the chooser dialog is first
     * built, and are then reused by every later showing.
     */
    private ImageView publish_clue;
    private ImageView publish_miss;
    /**
     * The chooser dialog is built lazily once in showChooseDialog and kept for reuse, while
     * alertDialog1 is the notice dialog that showPop recreates on each call.
     */
    private Dialog alertDialog;
    private Dialog alertDialog1;
    private String cdate, pdate;
    private final String mPageName = "AntiLostActivity";
    /**
     * Holds the result of CommonTools.compare_int on the stored and current dates; onClick treats
     * 7 or less as too soon to publish another missing-person notice.
     */
    private long daysSincePublish = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }


    @Override
    public void settabTitle() {
        // The order must match the fragments added in initFragments, since titles and pages are
        // paired by index.
        title = new String[]{"寻人", "线索", "与我有关"};
    }

    @Override
    public void initHeaderLayout() {
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("防拐防丢").setRightText("发布").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser shown here decides which publish screen follows.
                showChooseDialog();
            }
        });
    }


    @Override
    public void initFragments() {
        // Index 0 is the only page on which the listener in initmTabs sets canMove to true.
        fragments.add(new PictureFragment());
        fragments.add(new MyClueFragment());
        fragments.add(new AboutMeFragment());
    }

    @Override
    public void initmTabs() {
        mViewPager.setOffscreenPageLimit(1);
        // Callers can open a given tab through the "position" extra, so position 2 opens the third
        // tab; without the extra, the default -1 selects page 0.
        int position = getIntent().getIntExtra("position", -1);
        if (position != -1) {
            mViewPager.setCurrentItem(position);
        } else {
            mViewPager.setCurrentItem(0);
        }
        mTabs.setViewPager(mViewPager);

        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.mipmap.white_bg);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 1));
        mTabs.setIndicatorColorResource(R.color.main_color);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // canMove is true only for page 0, and any other index sets it to false.
                AntiLostActivity.this.canMove = position == 0 ? true : false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showChooseDialog() {
        // Both dates are re-read on every opening, so the gap uses the latest stored publish date.
        cdate = Utils.getCurrentDate();
        pdate = UserPreference.getInstance(getBaseContext()).getPublishDate();

        // An empty stored date falls back to a fixed early date so compare_int receives a date
        // string rather than an empty one; a stored value is cut to its first 11 characters.
        if (!pdate.equals("")) {
            pdate = pdate.substring(0, 11);
        } else {
            pdate = "1990-01-01";
        }

        // The gap computed here is kept in daysSincePublish and read later by the publish_miss
        // click, so it reflects the moment the chooser opened, not the moment of the click.
        daysSincePublish = CommonTools.compare_int(pdate, cdate);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The dialog is built only on the first call, and later calls reuse the same dialog and
        // its listeners.
        if (alertDialog == null) {
            View v = inflater.inflate(R.layout.dialog_choose, null);
            alertDialog = new Dialog(this, R.style.textDialogStyle);
            publish_clue = (ImageView) (v.findViewById(R.id.publish_clue));
            publish_miss = (ImageView) (v.findViewById(R.id.publish_miss));
            publish_clue.setOnClickListener(this);
            publish_miss.setOnClickListener(this);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }


    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause under the same page name, so the two calls
        // must stay paired.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception during this cleanup is swallowed, so System.gc and the rest of destruction
        // still run.
        try {
            // Unregisters only when the receiver exists and the flag marks it as registered, then
            // nulls it so a later destroy does not unregister it again.
            if (PictureScrollView.broadcast != null && PictureScrollView.isReceiverRegister) {
                unregisterReceiver(PictureScrollView.broadcast);
                PictureScrollView.broadcast = null;
            }
            // Resets the static fields on PictureScrollView so the next instance of this screen
            // does not start with the values left by this one.
            PictureScrollView.provinceId = "";
            PictureScrollView.cityId = "";
            PictureScrollView.areaId = "";
            PictureScrollView.first_index = "";
            PictureScrollView.index = "";
            PictureScrollView.isReceiverRegister = false;
            // Tells any receiver registered for this action that the screen is being destroyed,
            // with an empty "msg" extra.
            Intent intent = new Intent("com.csbjstx.service.antilostcancel");
            intent.putExtra("msg", "");
            sendBroadcast(intent);
        } catch (Exception e) {
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_clue:
                Intent intent1 = new Intent(this, PublishAntiClueActivity.class);
                startActivity(intent1);
                // The dialog is dismissed only if still visible; the missing-person branch below
                // dismisses it without checking.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case R.id.publish_miss:
                // For example, a gap of 7 shows the refusal notice, while a gap of 8 shows the
                // reminder whose button opens the publish form.
                if (daysSincePublish <= 7) {
                    showPop(false);
                } else {
                    showPop(true);
                }
                alertDialog.dismiss();
                break;
        }
    }

    /**
     * ok picks both the message and the button's action: true starts PublishAntiLostActicity and
     * then closes, while false only closes.
     */
    private void showPop(final boolean ok) {
        View v = LayoutInflater.from(this).inflate(R.layout.layout_show_success, null);
        TextView tv_title = (TextView) v.findViewById(R.id.words);
        Button btnCancle = (Button) v.findViewById(R.id.btnCancle_bounds);
        btnCancle.setText(R.string.know);
        LinearLayout sure_ll = (LinearLayout) v.findViewById(R.id.sure_ll);
        // Hides the second button row, leaving the single acknowledge button.
        sure_ll.setVisibility(View.GONE);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ok) {
                    Intent intent = new Intent(AntiLostActivity.this, PublishAntiLostActicity.class);
                    startActivity(intent);
                    alertDialog1.dismiss();
                } else {
                    alertDialog1.dismiss();
                }
            }
        });
        if (ok) {
            tv_title.setText("丢失信息每7天能发布一次，不要盲目发布");
        } else {
            tv_title.setText("距离前一条丢失信息发布间隔小于7天，暂时不能发布丢失信息");
        }
        // A new dialog is made on every call and replaces the reference, so the button listener
        // always dismisses the latest one.
        alertDialog1 = new Dialog(this, R.style.textDialogStyle);
        alertDialog1.setCancelable(true);
        alertDialog1.setCanceledOnTouchOutside(true);
        alertDialog1.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        alertDialog1.show();
        alertDialog1.getWindow().setGravity(Gravity.CENTER);
    }
}
