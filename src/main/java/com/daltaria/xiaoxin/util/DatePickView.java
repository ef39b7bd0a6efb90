/*
 * Supplies data to year, month and day PickerViews from one shared instance. initPicker binds the
 * three views and fills the year and month lists. setData then builds the day list for a given
 * year and month and, for flag 0, preselects items. initPicker must run first, because setData
 * uses the day view and, for flag 0, the year list. Months and days are zero-padded strings kept
 * in public fields.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.view.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DatePickView{



    public PickerView year;
    public PickerView month;
    public PickerView day;

    private static DatePickView datepickview;
    private int day_max_num = 0;
    private int year_num;
    private int month_num;
    private int day_num;
    /**
     * Month numbers without padding for 31-day and 30-day months. setData matches
     * String.valueOf(month_num) against these lists, so any number in neither list gets the
     * February rule.
     */
    String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    String[] months_little = { "4", "6", "9", "11" };
    List<String> list_big ;
    List<String> list_little ;
    public List<String> data = new ArrayList<>();
    public List<String> datelist = new ArrayList<>();
    public List<String> dataDay;

    private DatePickView(){

    }

    public static DatePickView getInstance(){
        if(datepickview == null){
            synchronized(NetConnectTools.class){
                if(datepickview == null){
                    datepickview = new DatePickView();
                }
            }
        }
        return datepickview;
    }

    /**
     * Years offered are 2002 through 2019, or through the current year if later. Months are zero-padded strings "01" to "12".
     */
    public void initPicker(Context context,View view){
        year = (PickerView)view.findViewById(R.id.year);          // 初始化时间
        month = (PickerView)view.findViewById(R.id.month);
        day= (PickerView)view.findViewById(R.id.day);

        // The lists belong to the shared instance, so clearing them stops a second initPicker call
        // from adding every year and month twice.
        if(datelist.size()!=0){
            datelist.clear();}
        if(data.size()!=0){
            data.clear();}
        int year_current = Calendar.getInstance().get(Calendar.YEAR);
        // The upper bound extends to the current year once it is past 2019.
        for(int i=2002;i<Math.max(2020, year_current + 1);i++){
            datelist.add(""+i);
        }
        for(int i=1;i<=12;i++){
            if(i<10){

                data.add("0"+i);
            }else{
                data.add(""+i);
            }

        }
        year.setData(datelist);
        month.setData(data);


    }
    public void setData(int years,int months , int flag){
        year_num = years;
        // flag 0 treats months as zero-based, as Calendar.MONTH gives them, so 0 becomes January;
        // any other flag expects 1 to 12.
        if (flag == 0) {
            month_num = months + 1 ;
        }else {
            month_num = months;
        }
        day_num = Calendar.getInstance().get(Calendar.DATE);
        list_big = Arrays.asList(months_big);
        list_little = Arrays.asList(months_little);

        dataDay = new ArrayList<>();
        if(dataDay.size()!=0){
            dataDay.clear();
        }
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month_num))) {
            day_max_num = 31;
        } else if (list_little.contains(String.valueOf(month_num))) {
            day_max_num = 30;
        } else {
            // 闰年
            if (((year_num % 4 == 0) && (year_num % 100 != 0))
                    || (year_num % 400) == 0) {
                // Gregorian leap rule: 2024 and 2000 give 29 days, while 1900 gives 28.
                day_max_num = 29;
            } else {
                day_max_num = 28;
            }
        }
        // Day strings are zero-padded like the months; for example, 30 days give 01 to 30.
        for(int i=1;i<=day_max_num;i++){
            String str = "";
            if(i<10){
                str = "0"+i;
            }else{
                str = ""+i;
            }
            dataDay.add(str);
        }
        day.setData(dataDay);
        if (flag == 0){
            // lastIndexOf returns -1 when the year is not in the list. The month index equals the
            // zero-based months, since the list starts at 01. The day index is today's date minus
            // one, so the 15th selects 15, whatever year and month were passed.
            year.setSelected(datelist.lastIndexOf(""+years));
            month.setSelected(months);
            day.setSelected(day_num-1);
        }

    }
}
