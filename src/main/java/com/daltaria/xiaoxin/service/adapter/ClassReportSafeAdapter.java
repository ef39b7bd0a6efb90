/*
 * Drives a ViewPager with one attendance page per entry in names, each page showing a list whose
 * header holds an AttendanceView chart and five filter tabs. instantiateItem inflates and caches
 * each page view. The caller must then call initData for that position, which fills
 * details[position] with the category lists, builds a fresh header and detail adapter, and wires
 * the tab and expand listeners. Clicks only rearrange data already held in details, refilling the
 * shared infos list and refreshing the detail adapter. Each initData call overwrites infos,
 * adapter, tvs, indicator, underline, look_desc and tvflag, so these hold the page set up most
 * recently.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.AttendanceInfo;
import com.daltaria.xiaoxin.model.ClassAttendanceDetail;
import com.daltaria.xiaoxin.service.reportsafety.ClassSafetyActivity;
import com.daltaria.xiaoxin.view.AttendanceView;
import com.daltaria.xiaoxin.view.UnderlineIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassReportSafeAdapter extends PagerAdapter {
    private ArrayList<String> names;
    private ArrayList<AttendanceInfo> lists;
    /**
     * Page views cached by position; destroyItem does not clear this, so a page that comes back
     * reuses the same View.
     */
    private View[] views;
    /**
     * 0 means the page's list has never had a header added; initData sets it to 1 after the first
     * add.
     */
    private int[] flags;
    HashMap<String, String> map;
    public ClassAttendanceDetail[] details;
    private Context context;
    public ArrayList<AttendanceInfo> reportClassInfo;
    private int undo = 0;
    private int exception = 0;
    private int resolved = 0;
    private int attended = 0;
    private int clazzSize = 0;
    public LinearLayout indicator;
    public UnderlineIndicatorView underline;
    public UnderlineIndicatorView underline4;
    /**
     * Selected tab index for each page, 0 to 4; it indexes tvs, the header tabs and hasGetData.
     */
    public int[] curPosition = null;
    private String currentDay = "";
    public ArrayList<AttendanceInfo> infos;
    public ClassReportSafeDetailAdapter adapter;
    /**
     * The header added to each page's list is kept so the next initData can remove it before
     * adding a new one.
     */
    View[] header = null;
    public ClassSafetyActivity activity;
    public TextView look_desc;
    public LinearLayout lldetail;
    public TextView[] tvs;
    /**
     * True while the detail section is expanded; lldetail's listener toggles it.
     */
    public boolean tvflag = false;

    public ClassReportSafeAdapter(Context context, ArrayList<String> names, ArrayList<AttendanceInfo> lists, HashMap<String, String> map, String currentDay) {
        this.context = context;
        this.activity = (ClassSafetyActivity) context;
        this.names = names;
        this.lists = new ArrayList<>();
        this.map = map;
        // The length of names fixes every per-page array, so the pager must never report more
        // pages than it had at construction.
        views = new View[names.size()];
        flags = new int[names.size()];
        details = new ClassAttendanceDetail[names.size()];
        this.currentDay = currentDay;
        curPosition = new int[names.size()];
        header = new View[names.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own View, which instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated once per position; later calls reattach the cached view to the container.
        if (views[position] == null) {
            views[position] = View.inflate(context, R.layout.layout_classattendance_pager, null);
        }
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return names.get(position);
    }

    /**
     * Must be called only after instantiateItem has created views[position]; before that it is
     * null. reportClassInfo must hold at least one element, since its first entry supplies
     * totalPerson, schoolId and classId.
     */
    public void initData(final String currenttime, ArrayList<AttendanceInfo> userinfo, ArrayList<AttendanceInfo> attendedlist, ArrayList<AttendanceInfo> undolist, ArrayList<AttendanceInfo> exceptionlist, ArrayList<AttendanceInfo> resolvedlist, ArrayList<AttendanceInfo> reportClassInfo, final int position) {
        // Only this page's cached detail is dropped; other pages keep theirs so their tab and
        // detail listeners still find a details entry.
        for (int i = 0; i < details.length; i++) {
            if (i == position) {
                details[i] = null;
            }
        }
        this.currentDay = currenttime;
        this.lists = userinfo;
        this.reportClassInfo = reportClassInfo;
        // Each re-initialisation starts the page on tab 0, "all".
        this.curPosition[position] = 0;
        ListView listView = (ListView) views[position].findViewById(R.id.listview);
        // On the first call the header is only added; after that the old header is removed first,
        // so headers never pile up in the list.
        if (flags[position] == 0) {
            header[position] = View.inflate(context, R.layout.layout_classsafeattendance_detail_header, null);
            listView.addHeaderView(header[position]);
            flags[position] = 1;
        } else {
            listView.removeHeaderView(header[position]);
            header[position] = View.inflate(context, R.layout.layout_classsafeattendance_detail_header, null);
            listView.addHeaderView(header[position]);
        }
        // Tab order maps onto the categories: 0 all, 1 attended, 2 exception, 3 resolved, 4 undo.
        // getRelativeData reads them back in that order.
        details[position] = new ClassAttendanceDetail();
        details[position].all.addAll(lists);
        details[position].valid.addAll(attendedlist);
        details[position].notfind.addAll(exceptionlist);
        details[position].late.addAll(resolvedlist);
        details[position].tardy.addAll(undolist);
        // A new list and adapter are made on every call. The listeners below read these fields
        // when clicked, not when created.
        infos = new ArrayList<>();
        adapter = new ClassReportSafeDetailAdapter(context, infos, false, currentDay, activity);
        adapter.setViewType(0);
        listView.setAdapter(adapter);

        AttendanceView attendanceView = (AttendanceView) header[position].findViewById(R.id.attendance);
        look_desc = (TextView) header[position].findViewById(R.id.look_desc);
        lldetail = (LinearLayout) header[position].findViewById(R.id.ll_safedetail);
        // The chart's total comes from the first reportClassInfo entry.
        attendanceView.setAttendanceInfos(reportClassInfo, reportClassInfo.get(0).totalPerson, activity.currentType);
        look_desc.setText("拍照考勤详情");
        tvflag = false;
        look_desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_arrow_down, 0);
        indicator = (LinearLayout) header[position].findViewById(R.id.indicator);
        LinearLayout tv_container = (LinearLayout) header[position].findViewById(R.id.tv_container);
        underline = (UnderlineIndicatorView) header[position].findViewById(R.id.underline);
        underline4 = (UnderlineIndicatorView) header[position].findViewById(R.id.underline4);
        // Type 0 uses underline, which covers all five tabs. Other types use underline4, because
        // the "已处理" tab is hidden for them.
        if (activity.currentType == 0) {
            underline.setVisibility(View.VISIBLE);
            underline4.setVisibility(View.GONE);
            underline.setCurrentItemWithoutAnim(0);
        } else {
            underline.setVisibility(View.GONE);
            underline4.setVisibility(View.VISIBLE);
            underline4.setCurrentItemWithoutAnim(0);
        }
        // The tab row stays hidden until lldetail expands the detail section.
        indicator.setVisibility(View.GONE);
        tvs = new TextView[5];
        for (int i = 0; i < tvs.length; i++) {
            final int now = i;
            // Tabs sit at the even child indices 0, 2, 4, 6 and 8 of tv_container.
            tvs[i] = (TextView) tv_container.getChildAt(i * 2);
            if (i == 0) {
                tvs[i].setText("查看全部");
            } else if (i == 1) {
                tvs[i].setText("实到");
            } else if (i == 2) {
                tvs[i].setText("异常");
            } else if (i == 3) {
                tvs[i].setText("已处理");
                if (activity.currentType == 0) {
                    tvs[i].setVisibility(View.VISIBLE);
                } else {
                    tvs[i].setVisibility(View.GONE);
                }
            } else if (i == 4) {
                tvs[i].setText("未绑卡");
            }
            tvs[i].setTextColor(context.getResources().getColor(R.color.black));
            tvs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tab is reset to black before only the tapped one turns orange.
                    for (TextView textView : tvs) {
                        textView.setTextColor(context.getResources().getColor(R.color.black));
                    }
                    tvs[curPosition[position]].setTextColor(context.getResources().getColor(R.color.black));
                    tvs[now].setTextColor(context.getResources().getColor(R.color.account_orange));
                    curPosition[position] = now;
                    if (activity.currentType == 0) {
                        underline.setCurrentItem(now);
                        // The unbound-card tab, index 4, switches the detail adapter to view type
                        // 1. Every other tab uses type 0.
                        if (now == 4) {
                            adapter.setViewType(1);
                        } else {
                            adapter.setViewType(0);
                        }
                    } else {
                        if (now == 4) {
                            // With tab 3 hidden, tab 4 is the fourth visible tab, so tapping index
                            // 4 moves underline4 to slot 3.
                            underline4.setCurrentItem(now - 1);
                        } else {
                            underline4.setCurrentItem(now);
                        }
                        if (now == 4) {
                            adapter.setViewType(1);
                        } else {
                            adapter.setViewType(0);
                        }
                    }
                    // Once a tab has been filled, later taps refill infos straight from details.
                    // The first tap goes through getDetailData, which also sets the flag.
                    if (details[position].hasGetData[curPosition[position]]) {
                        infos.clear();
                        infos.addAll(getRelativeData(details[position], curPosition[position]));
                        adapter.setType(curPosition[position]);
                        adapter.setIsShow(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        getDetailData(reportClassInfo.get(0).schoolId, reportClassInfo.get(0).classId, curPosition[position], position, infos, adapter, getRelativeData(details[position], curPosition[position]), indicator, look_desc);
                    }
                }
            });
        }
        // Tab 0 starts highlighted, matching curPosition reset to 0 above.
        tvs[0].setTextColor(context.getResources().getColor(R.color.account_orange));
        lldetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows the tab row and loads the current tab's entries. Collapsing
                // hides the row and empties the list below.
                if (!tvflag) {
                    look_desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_arrow_up, 0);
                    adapter.setIsShow(true);
                    indicator.setVisibility(View.VISIBLE);
                    tvflag = true;
                    if (details[position].hasGetData[curPosition[position]]) {
                        infos.clear();
                        infos.addAll(getRelativeData(details[position], curPosition[position]));
                        adapter.setType(curPosition[position]);
                        adapter.notifyDataSetChanged();
                    } else {
                        getDetailData(reportClassInfo.get(0).schoolId, reportClassInfo.get(0).classId, curPosition[position], position, infos, adapter, getRelativeData(details[position], curPosition[position]), indicator, look_desc);
                    }
                } else {
                    indicator.setVisibility(View.GONE);
                    look_desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.nearbyedu_arrow_down, 0);
                    infos.clear();
                    adapter.setIsShow(false);
                    adapter.notifyDataSetChanged();
                    tvflag = false;
                }

            }
        });

    }

    /**
     * The list comes from the relativeData argument. The flag that is set is indexed by
     * curPosition[position], which equals type at both call sites. Later taps on the same tab then
     * skip this method.
     */
    private void getDetailData(String schoolId, String classId, final int type, final int position, ArrayList<AttendanceInfo> infos, ClassReportSafeDetailAdapter adapter, ArrayList<AttendanceInfo> relativeData, final LinearLayout indicator, final TextView look_desc) {
        // infos is cleared before the copy, so entries from the previous tab never carry over.
        infos.clear();
        infos.addAll(relativeData);
        details[position].hasGetData[curPosition[position]] = true;
        adapter.setType(type);
        adapter.setIsShow(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the list stored in the detail object itself, so clearing it would also empty
     * details. Any index outside 0 to 4 yields a new empty list. For example, index 2 returns
     * notfind, which initData filled from exceptionlist.
     */
    private ArrayList<AttendanceInfo> getRelativeData(ClassAttendanceDetail datail, int position) {
        ArrayList<AttendanceInfo> all = null;
        switch (position) {
            case 0:
                all = datail.all;
                break;
            case 1:
                all = datail.valid;
                break;
            case 2:
                all = datail.notfind;
                break;
            case 3:
                all = datail.late;
                break;
            case 4:
                all = datail.tardy;
                break;
            default:
                all = new ArrayList<>();
                break;
        }
        return all;
    }

}
