/*
 * Shows a school's web portal in an in-app web view and lets the user switch between schools
 * collected from their class lists, then share, copy or open the current page. On creation,
 * findViewById builds the deduplicated school list, the top bar and a schoolId-to-index map, and
 * loadFirstUrl opens the first school unless saved web state is restored. The schools array,
 * allClazzList and currentPosition must stay in step, because one index picks the title, the URL
 * and the highlighted picker row. The page-finished callback resyncs that index from the loaded
 * URL. The more button opens a menu whose share item opens a bottom dialog of further share
 * targets.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.X5utils.X5WebView;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.PopListAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.OnPageFinishendLisenter;
import com.daltaria.xiaoxin.util.OnProgressChangeListener;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ESchoolActivity extends BaseActivity {
    private X5WebView myWebView;
    private ProgressBar progressBar;
    private TopBarBuilder topBarBuilder;
    private View mCustomView;
    /**
     * Fixed summary text set in onCreate and sent as the abstract or description by every share
     * target below.
     */
    private String description = "";
    /**
     * popupWindow is the more menu and mPopWin the school picker; each is built lazily on first
     * use and then reused.
     */
    private PopupWindow popupWindow;
    private PopupWindow mPopWin;
    /**
     * top anchors the school picker, and line anchors the more menu.
     */
    private View top;
    private View line;
    private final String mPageName = "ESchoolActivity";
    /**
     * After findViewById this holds one entry per distinct non-empty schoolId, longest school name
     * first.
     */
    private ArrayList<Clazz> allClazzList;
    private String schoolUrl = "";
    /**
     * Index into both schools and allClazzList of the school on screen; it starts at 0 to match
     * what loadFirstUrl opens.
     */
    private int currentPosition = 0;
    /**
     * Stays null when no school was found; otherwise it is parallel to allClazzList.
     */
    private String[] schools;
    /**
     * Maps schoolId to its index, stored as a decimal string, so a loaded URL can be mapped back
     * to a list position.
     */
    private ArrayMap<String, String> map = new ArrayMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_eschool);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Must run before initView and loadFirstUrl, since both use myWebView, topBarBuilder,
        // allClazzList and schools that it sets up.
        findViewById();
        initView();
        description = "最新的学校简介、学校新闻、学校通知、师资力量";

        // A restored bundle brings back the web view's page and history instead of reopening the
        // first school; with single set to true, loadFirstUrl ignores its url and title arguments.
        if (savedInstanceState != null) {
            myWebView.restoreState(savedInstanceState);
        } else {
            loadFirstUrl(true, "", "");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate so a recreated activity returns to the same page.
        myWebView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        myWebView.stopLoading();
    }

    @Override
    protected void findViewById() {
        myWebView = (X5WebView) findViewById(R.id.myWebView);
        line = findViewById(R.id.line);
        progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
        top = findViewById(R.id.top);
        // The first left button acts like the back key and steps through web history before
        // closing; the second left button always closes.
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myWebView != null && myWebView.canGoBack()) {
                            myWebView.goBack();
                        } else {
                            finish();
                        }
                    }
                }).setLeftClickListener2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setRightImageBackgroundRes(R.drawable.selector_more).setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSharePopupWindow();
                    }
                });

        // Three sources are merged, so the same school can appear many times until the loop below
        // removes duplicates.
        allClazzList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        allClazzList.addAll(ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "school"));
        allClazzList.addAll(ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "class"));

        // For each i, j scans from the end down to i+1 and removes entries that share i's schoolId
        // or have an empty one. Scanning backwards keeps the indices still to visit valid after a
        // removal. Example: ids [A, B, A, ""] with i=0 removes index 3 (empty) and then index 2
        // (A), leaving [A, B].
        for (int i = 0; i < allClazzList.size(); i++) {
            for (int j = allClazzList.size() - 1; j > i; j--) {
                if (allClazzList.get(i).schoolId.equals(allClazzList.get(j).schoolId) || TextUtils.isEmpty(allClazzList.get(j).schoolId))
                    allClazzList.remove(j);
            }
        }
        // Sorts by descending name length, so the longest name becomes index 0 and the default
        // school; Collections.sort is stable, so ties keep their merged order.
        Collections.sort(allClazzList, new Comparator<Clazz>() {
            @Override
            public int compare(Clazz lhs, Clazz rhs) {
                return rhs.schoolName.length() - lhs.schoolName.length();
            }
        });

        // With no school the more button is hidden, and loadFirstUrl later sets the fallback title
        // and shows a toast.
        if (allClazzList.isEmpty()) {
            topBarBuilder.setRightLayoutVisible(View.INVISIBLE);
        } else {
            schools = new String[allClazzList.size()];
            for (int i = 0; i < allClazzList.size(); i++) {
                schools[i] = allClazzList.get(i).schoolName;
                map.put(allClazzList.get(i).schoolId, i + "");
            }
            // Titles longer than 8 characters are cut to their first 8 plus "..."; a 10-character
            // name shows 8 characters and the ellipsis. The same rule is repeated wherever the
            // title is set.
            if (schools[0].length() > 8) {
                topBarBuilder.setTitle(schools[0].substring(0, 8) + "...");
            } else {
                topBarBuilder.setTitle(schools[0]);
            }
            // The title opens the picker only when at least one school exists, since the picker
            // lists the schools array.
            topBarBuilder.setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopWindow();
                }
            }).setTitleRightDrawable(R.mipmap.choose_arrwo_down, CommonTools.dip2px(this, 5));
        }

    }

    @Override
    protected void initView() {
        myWebView.setOnPageFinishListenter(new OnPageFinishendLisenter() {
            @Override
            public void onPageFinish(String url) {
                // Takes the text after the last '=' as a schoolId; a URL ending in "schoolId=42"
                // yields "42". If the map knows it, the title and currentPosition follow the page
                // even when it was reached by a link. A URL whose tail is not a known id leaves
                // both unchanged.
                if (!CommonTools.isEmpty(url) && url.indexOf("=") > -1) {
                    String school = url.substring(url.lastIndexOf("=") + 1);
                    String index = map.get(school);
                    if (!CommonTools.isEmpty(index) && TextUtils.isDigitsOnly(index)) {
                        if (schools[Integer.parseInt(index)].length() > 8) {
                            topBarBuilder.setTitle(schools[Integer.parseInt(index)].substring(0, 8) + "...");
                        } else {
                            topBarBuilder.setTitle(schools[Integer.parseInt(index)]);
                        }
                        currentPosition = Integer.parseInt(index);
                    }
                }

            }
        });
        myWebView.setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                // Window progress runs from 0 to 10000, so the web view's 0–100 value is scaled by
                // 100.
                getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
                progressBar.setProgress(newProgress);
                // The bar is visible while loading and hidden once progress reaches 100.
                if (progressBar != null && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public void onBackPressed() {
        // The back key first walks the web view's history and leaves the activity only when there
        // is none.
        if (myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page end and pause are paired with the start and resume calls in onResume, and
        // the web view is paused too.
        MobclickAgent.onPageEnd(this.mPageName);
        MobclickAgent.onPause(this);
        if (myWebView != null) {
            myWebView.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        if (myWebView != null) {
            myWebView.onResume();
        }
        MobclickAgent.onPageStart(this.mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        if (myWebView != null) {
            myWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * With single set to true the arguments are ignored and the first school is opened; otherwise
     * the given url is loaded under the given title.
     */
    public void loadFirstUrl(boolean single, String url, String title) {
        if (single) {
            if (allClazzList.isEmpty()) {
                topBarBuilder.setTitle("e校园");
                CommonTools.showToast(this, "暂无学校信息，请添加学校信息！");
            } else {
                if (schools[0].length() > 8) {
                    topBarBuilder.setTitle(schools[0].substring(0, 8) + "...");
                } else {
                    topBarBuilder.setTitle(schools[0]);
                }
                // A school's own eXiaoYuanUrl wins when non-empty. Otherwise the URL is
                // Global.EschoolUrl plus "schoolId=" and the id, which ends in the form the
                // page-finished callback reads back.
                String eXiaoYuanUrl = allClazzList.get(0).eXiaoYuanUrl;
                if (CommonTools.isEmpty(eXiaoYuanUrl)) {
                    schoolUrl = Global.EschoolUrl + "schoolId=" + allClazzList.get(0).schoolId;
                } else {
                    schoolUrl = eXiaoYuanUrl;
                }
                myWebView.loadUrl(schoolUrl);
            }
        } else {
            topBarBuilder.setTitle(title);
            myWebView.loadUrl(url);
        }

    }

    private void showPopWindow() {
        // The picker is built only once, so the adapter's list and the initial selection are fixed
        // at first use; later calls just show it again.
        if (mPopWin == null) {
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_list, null);
            ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
            PopListAdapter pAdapter = new PopListAdapter(this, schools);
            lv_pop.setAdapter(pAdapter);

            lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Tapping the school already shown only closes the picker, with no reload.
                    if (position == currentPosition) {
                        mPopWin.dismiss();
                    } else {
                        if (schools[position].length() > 8) {
                            topBarBuilder.setTitle(schools[position].substring(0, 8) + "...");
                        } else {
                            topBarBuilder.setTitle(schools[position]);
                        }
                        String eXiaoYuanUrl = allClazzList.get(position).eXiaoYuanUrl;
                        if (CommonTools.isEmpty(eXiaoYuanUrl)) {
                            schoolUrl = Global.EschoolUrl + "schoolId=" + allClazzList.get(position).schoolId;
                        } else {
                            schoolUrl = eXiaoYuanUrl;
                        }
                        myWebView.loadUrl(schoolUrl);
                        // currentPosition is updated only after the new URL is loaded, which keeps
                        // it matched to the title set above.
                        currentPosition = position;
                        mPopWin.dismiss();
                    }
                }
            });
            lv_pop.setSelection(currentPosition);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // With more than 5 schools the height is capped at a third of the screen height;
            // otherwise the list wraps its content.
            if (schools.length > 5) {
                height = CommonTools.getScreenHeight(this) / 3;
            }
            // Half the screen wide and focusable; the non-null background drawable lets an outside
            // touch close it.
            mPopWin = new PopupWindow(layout, CommonTools.getScreenWidth(this) / 2, height, true);
            mPopWin.setTouchable(true);
            mPopWin.setOutsideTouchable(true);
            mPopWin.setBackgroundDrawable(new BitmapDrawable());
        }
        // The x offset centres the picker under the top bar: on a 1080-pixel screen the width is
        // 540 and the offset is (1080 - 540) / 2 = 270.
        mPopWin.showAsDropDown(top, (CommonTools.getScreenWidth(this) - mPopWin.getWidth()) / 2, 0);
    }

    /**
     * Bottom share dialog, built on first use by showSharePopupWindow1 and reused after that.
     */
    private Dialog dialog = null;

    private void showSharePopupWindow1() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.chooseDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_article_share_popup, null);

            view.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two share buttons differ only in the last argument, 0 or 1. Both use the
                    // page title, or the school name when the page has no title.
                    CommonTools.shareWX(ESchoolActivity.this, myWebView.getUrl(), CommonTools.isEmpty(myWebView.getTitle()) ? schools[currentPosition] : myWebView.getTitle(), "", description, 0);
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonTools.shareWX(ESchoolActivity.this, myWebView.getUrl(), CommonTools.isEmpty(myWebView.getTitle()) ? schools[currentPosition] : myWebView.getTitle(), "", description, 1);
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.brower).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the current page URL to any app that handles ACTION_VIEW, such as an
                    // external browser.
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(myWebView.getUrl()));
                    startActivity(it);
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dynamic item shows only when the stored type is 2 or 3 or openType is 2, and
            // this check runs only when the dialog is first built.
            int type = UserPreference.getInstance(this).getType();
            int openType = UserPreference.getInstance(this).getOpenType();
            View dynamic = view.findViewById(R.id.dynamic);
            if (type != 2 && type != 3 && openType != 2) {
                dynamic.setVisibility(View.GONE);

            } else {
                dynamic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(ESchoolActivity.this, PublishClassDynamicActivity.class);
                        Bundle bundle = new Bundle();
                        // Extras sent to the publish screen: type "2", an empty image, and the
                        // literal string "null" as articleId.
                        bundle.putString("type", "2");
                        bundle.putString("desc", description);
                        bundle.putString("articleImg", "");
                        bundle.putString("articleTitle", CommonTools.isEmpty(myWebView.getTitle()) ? schools[currentPosition] : myWebView.getTitle());
                        bundle.putString("articleUrl", myWebView.getUrl());
                        bundle.putString("articleId", "null");
                        it.putExtras(bundle);
                        startActivity(it);
                        dialog.dismiss();
                    }
                });
            }

            dialog.setContentView(view);
        }
        // Attributes are set after show() so the dialog window spans the screen width and sits at
        // the bottom.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void showSharePopupWindow() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_article_desc_popup, null);
            view.findViewById(R.id.tuijian).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recommends the page as an Article whose p_id holds the URL and whose title
                    // falls back to the school name, passed with type "8" to the contact picker.
                    Intent it = new Intent(ESchoolActivity.this, ShareContactActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("type", "8");
                    Article article = new Article();
                    article.p_id = myWebView.getUrl();
                    article.s_abstract = description;
                    article.s_title = CommonTools.isEmpty(myWebView.getTitle()) ? schools[currentPosition] : myWebView.getTitle();
                    article.s_pic = "";
                    bundle1.putSerializable("article", article);
                    it.putExtras(bundle1);
                    startActivity(it);
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonTools.copy(myWebView.getUrl(), ESchoolActivity.this);
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the bottom share dialog, then closes this menu.
                    showSharePopupWindow1();
                    popupWindow.dismiss();
                }
            });
            // The collection item is hidden on this screen.
            view.findViewById(R.id.collection).setVisibility(View.GONE);
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(topBarBuilder.build(), topBarBuilder.build().getWidth() - popupWindow.getWidth(), 0);
        }
        // Every call shows the menu under the divider line, and update() then applies any changed
        // popup state to the shown window.
        popupWindow.showAsDropDown(line, Math.abs(line.getWidth() - popupWindow.getWidth()) / 1, 0);
        popupWindow.update();
    }


}
