// Stand-in for cn.aigestudio.datepicker.views.DatePicker (DatePicker library): a month calendar with
// "<" / ">" to change month; in SINGLE mode a tap on a day reports it to onDatePicked as "yyyy-M-d".
// Today is marked when setTodayDisplay(true). Lunar days and festivals are not drawn here.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final TextView mTitle;
    private final LinearLayout mDays;
    private int mYear;
    private int mMonth; // 1..12
    private boolean mTodayDisplay = true;
    private DPMode mMode = DPMode.SINGLE;
    private OnDatePickedListener mListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = cell("<");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        mTitle = cell("");
        TextView next = cell(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        header.addView(prev, new LayoutParams(dp(48), LayoutParams.WRAP_CONTENT));
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(48), LayoutParams.WRAP_CONTENT));
        addView(header);

        LinearLayout week = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = cell(w);
            tv.setTextColor(Color.GRAY);
            week.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(week);

        mDays = new LinearLayout(context);
        mDays.setOrientation(VERTICAL);
        addView(mDays);

        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setPadding(0, dp(8), 0, dp(8));
        return tv;
    }

    /** Shows the month (1 to 12) of the year. */
    public void setDate(int year, int month) {
        mYear = year;
        mMonth = month;
        buildMonth();
    }

    public void setFestivalDisplay(boolean display) {
    }

    public void setTodayDisplay(boolean display) {
        mTodayDisplay = display;
        buildMonth();
    }

    public void setMode(DPMode mode) {
        mMode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        mListener = listener;
    }

    private void moveMonth(int delta) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, 1);
        c.add(Calendar.MONTH, delta);
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    private void buildMonth() {
        mTitle.setText(mYear + "年" + mMonth + "月");
        mDays.removeAllViews();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, 1);
        int firstWeekday = c.get(Calendar.DAY_OF_WEEK) - 1; // 0 = Sunday
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) + 1 == mMonth;
        LinearLayout row = null;
        for (int i = 0; i < 42; i++) {
            if (i % 7 == 0) {
                if (i >= firstWeekday + days) {
                    break;
                }
                row = new LinearLayout(getContext());
                mDays.addView(row);
            }
            final int day = i - firstWeekday + 1;
            TextView tv = cell(day >= 1 && day <= days ? String.valueOf(day) : "");
            if (day >= 1 && day <= days) {
                if (mTodayDisplay && thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(Color.parseColor("#3F9FE0"));
                }
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMode == DPMode.SINGLE && mListener != null) {
                            mListener.onDatePicked(mYear + "-" + mMonth + "-" + day);
                        }
                    }
                });
            }
            row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
