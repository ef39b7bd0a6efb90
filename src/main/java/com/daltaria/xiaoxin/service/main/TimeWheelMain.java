/*
 * Drives five wheel views inside a supplied layout to pick a date and time and formats the choice.
 * initDateTimePicker must run first: it looks up the year, month, day, hour and minute wheels,
 * fills each with a numeric range, sizes the day wheel to 28–31 by month and leap year, and
 * attaches listeners that rebuild the day range when the year or month wheel changes. getTime then
 * reads the wheel positions back into a "year-MM-dd HH:mm:00" string. START_YEAR and END_YEAR are
 * static, so changing them affects every instance, and every year wheel index is offset by
 * START_YEAR.
 */
package com.daltaria.xiaoxin.service.main;

import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.service.adapter.NumericWheelAdapter;
import com.daltaria.xiaoxin.view.CourseCountWheelView;

import java.util.Arrays;
import java.util.List;

/**
 * wheel控件获取时间
 *
 */
public class TimeWheelMain {

    public View view;
    public CourseCountWheelView wv_year;
    public CourseCountWheelView wv_month;
    public CourseCountWheelView wv_day;
    public CourseCountWheelView wv_hour;
    public CourseCountWheelView wv_minute;
    /**
     * Year wheel item i stands for START_YEAR + i, so these bounds must not change between
     * initDateTimePicker and getTime.
     */
    public static int START_YEAR = 1990, END_YEAR = 2100;
    /**
     * Read by initDateTimePicker to size the wheel text; it must be assigned before that call,
     * since at 0 the text size is 0.
     */
    public int screenheight;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public static int getSTART_YEAR() {
        return START_YEAR;
    }

    public static void setSTART_YEAR(int sTART_YEAR) {
        START_YEAR = sTART_YEAR;
    }

    public static int getEND_YEAR() {
        return END_YEAR;
    }

    public static void setEND_YEAR(int eND_YEAR) {
        END_YEAR = eND_YEAR;
    }

    /**
     * The view must contain the years, month, day, hour and minute ids; nothing is looked up until
     * initDateTimePicker runs.
     */
    public TimeWheelMain(View view) {
        super();
        this.view = view;
        setView(view);
    }

    /**
     * year is absolute, month is zero-based (0 is January, matching item 0 of the 1–12 wheel), day
     * is one-based, and h and m are used directly as items because their wheels start at 0.
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };

        // List views let contains test a month given as a string, e.g. month index 2 becomes "3",
        // which is in neither list and so falls to the February branch.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 年
        wv_year = (CourseCountWheelView) view.findViewById(R.id.years);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR, END_YEAR);
        wv_year.setAdapter(numericWheelAdapter1);//设置"年"的显示数据
        wv_year.setCyclic(true);//是否可循环滑动
        wv_year.setLabel("年");//添加文字
        // For example 2024 with START_YEAR 1990 selects item 34.
        wv_year.setCurrentItem(year - START_YEAR);//初始化时显示的数据

        // 月
        wv_month = (CourseCountWheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        wv_month.setAdapter(numericWheelAdapter2);
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        wv_month.setCurrentItem(month);

        // 日
        wv_day = (CourseCountWheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 31);
            wv_day.setAdapter(numericWheelAdapter3);
        } else if (list_little.contains(String.valueOf(month + 1))) {
            NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(1, 30);
            wv_day.setAdapter(numericWheelAdapter4);
        } else {
            // Gregorian leap rule: 2024 and 2000 give 29 days, 1900 and 2023 give 28.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(1, 29);
                wv_day.setAdapter(numericWheelAdapter5);
            } else {
                NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(1, 28);
                wv_day.setAdapter(numericWheelAdapter6);
            }
        }
        wv_day.setLabel("日");
        // Day items are zero-based, so day 15 is item 14.
        wv_day.setCurrentItem(day - 1);

        // 时
        wv_hour = (CourseCountWheelView) view.findViewById(R.id.hour);
        NumericWheelAdapter numericWheelAdapter7 = new NumericWheelAdapter(0, 23);
        wv_hour.setAdapter(numericWheelAdapter7);
        wv_hour.setCyclic(true);
        wv_hour.setLabel("时");
        wv_hour.setCurrentItem(h);

        // 分
        wv_minute = (CourseCountWheelView) view.findViewById(R.id.minute);
        NumericWheelAdapter numericWheelAdapter8 = new NumericWheelAdapter(0, 59);
        wv_minute.setAdapter(numericWheelAdapter8);
        wv_minute.setCyclic(true);
        wv_minute.setLabel("分");
        wv_minute.setCurrentItem(m);

        // 添加"年"监听
        OnCourseCountWheelChangedListener wheelListener_year = new OnCourseCountWheelChangedListener() {
            @Override
            public void onChanged(CourseCountWheelView wheel, int oldValue, int newValue) {
                // For example newValue 34 with START_YEAR 1990 gives 2024.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else {
                        // The current item is pulled back before the shorter adapter is set, e.g.
                        // item 28 (day 29) becomes item 27 (day 28).
                        if (wv_day.getCurrentItem() >= 28) {
                            wv_day.setCurrentItem(28 - 1);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        // 添加"月"监听
        OnCourseCountWheelChangedListener wheelListener_month = new OnCourseCountWheelChangedListener() {
            @Override
            public void onChanged(CourseCountWheelView wheel, int oldValue, int newValue) {
                // newValue is the zero-based item, so item 3 means April.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    // Moving to a 30-day month pulls item 30 (day 31) back to item 29 (day 30)
                    // before the range shrinks.
                    if (wv_day.getCurrentItem() == 30) {
                        wv_day.setCurrentItem(30 - 1);
                    }
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                            && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                        // In a leap February, days 30 and 31 (items 29 and 30) fall back to day
                        // 29; the year comes from the year wheel's current item.
                        if (wv_day.getCurrentItem() == 30 || wv_day.getCurrentItem() == 29) {
                            wv_day.setCurrentItem(29 - 1);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        // In a common February, days 29 to 31 all fall back to day 28.
                        if (wv_day.getCurrentItem() == 30 || wv_day.getCurrentItem() == 29 || wv_day.getCurrentItem() == 28) {
                            wv_day.setCurrentItem(28 - 1);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        // Listeners are added only after the initial positions are set; the hour and minute wheels
        // get none because their ranges never depend on another wheel.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        // Integer division comes first, e.g. screenheight 1920 gives 19 * 3 = 57.
        int textSize = (screenheight / 100) * 3;
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_minute.TEXT_SIZE = textSize;
    }

    /**
     * Builds the result by padding month, day, hour and minute to two digits, e.g. year item 34,
     * month item 2, day item 4, hour 9, minute 5 gives "2024-03-05 09:05:00"; seconds are always
     * "00".
     */
    public String getTime() {
        String mo = ""+ (wv_month.getCurrentItem() + 1);
        String da = ""+ (wv_day.getCurrentItem() + 1);
        String hour = ""+wv_hour.getCurrentItem();
        String minute = ""+ wv_minute.getCurrentItem();
        final StringBuilder sb = new StringBuilder();
        if ((wv_month.getCurrentItem() + 1) < 10) {
            mo = "0" + (wv_month.getCurrentItem() + 1);
        }
        if ((wv_day.getCurrentItem() + 1) < 10) {
            da = "0" + (wv_day.getCurrentItem() + 1);
        }
        if (wv_hour.getCurrentItem() < 10) {
            hour = "0" + wv_hour.getCurrentItem();
        }
        if (wv_minute.getCurrentItem() < 10) {
            minute = "0" + wv_minute.getCurrentItem();
        }
        // The year is unpadded and taken as START_YEAR plus the wheel item.
        sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
                .append(mo).append("-")
                .append(da).append(" ")
                .append(hour).append(":")
                .append(minute)
                .append(":").append("00");
        return sb.toString();
    }
}
