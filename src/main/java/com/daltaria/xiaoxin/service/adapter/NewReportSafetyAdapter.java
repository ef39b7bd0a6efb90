/*
 * Renders safety check-in records as dated timeline rows, or as one blank placeholder row when the
 * list holds only a "nodata" marker record. getView first sizes that placeholder from the host
 * ListView's measured height, then uses getItemViewType to pick a row builder. getCommon fills a
 * recycled row according to the record's type and then calls showDate, which shows the date header
 * only on the first row of each calendar day. Type "2" rows with a usable position open
 * NewReportSafetyMapActivity when their photo is tapped. The map helpers draw on the shared aMap
 * field and reuse a single MarkerOptions instance.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.CheckInfo;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.reportsafety.NewReportSafetyActivity;
import com.daltaria.xiaoxin.service.reportsafety.NewReportSafetyMapActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

public class NewReportSafetyAdapter extends BaseAdapter {

    /**
     * View type ids; getViewTypeCount returns 2, so both values must stay within 0 and 1 for the
     * ListView's view recycler.
     */
    private final int NODATA = 0;
    private final int COMMON = 1;

    /**
     * The list is held by reference, not copied. Only adjacent records are compared for the day
     * header, so records of one day get a single header only when they sit next to each other.
     */
    private ArrayList<CheckInfo> checkInfos;

    /**
     * Height of the placeholder row. The value 0 means no height has been stored yet, and it gates
     * the second sizing branch in getView.
     */
    private int noDataViewHeight = 0;
    private ViewGroup.LayoutParams noDataLP = null;
    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat simpleDateFormat = null;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1: Sunday is 1 and maps to index 0, and Saturday is 7 and
     * maps to index 6.
     */
    private String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * One Calendar, reused by every showDate call to find the weekday.
     */
    private Calendar calendar = null;

    private AMap aMap;
    private TextureMapView mTextureMapView;
    private BitmapDescriptor map_start, map_end;
    private LatLng latLng;
    private Bundle mBundle;
    private float defaultZoom = 17.600376f;
    private NewReportSafetyActivity mActivity;
    private String childName = "";

    private int mState = 0;
    /**
     * One MarkerOptions shared by setStartMark and setEndMark; each call overwrites its position
     * and icon before addMarker reads it.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
    private CameraUpdateFactory updateFactory = new CameraUpdateFactory();

    public NewReportSafetyAdapter(ArrayList<CheckInfo> checkInfos, NewReportSafetyActivity mActivity) {

        super();
        this.checkInfos = checkInfos;
        // dateFormat parses the full record time and yields its year, while simpleDateFormat
        // produces the "M/d HH:mm" text that showDate splits at the space.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        this.simpleDateFormat = new SimpleDateFormat("M/d HH:mm", Locale.CHINA);
        this.calendar = Calendar.getInstance();
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return checkInfos.size();
    }

    @Override
    public CheckInfo getItem(int position) {
        return checkInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the adapter is attached to a ListView; any other parent type throws
        // ClassCastException.
        ListView listview = (ListView) parent;
        // Sizing only happens when the list has exactly two header views; otherwise noDataLP stays
        // as last set, or null.
        if (listview.getHeaderViewsCount() == 2) {//有上拉加载组件
            View childAt = listview.getChildAt(1);//获取上拉加载的item，即util中加载提示item (注意position==0，每个adapter的第一个item，要单独设置，上拉加载组件才会显示；如用position获取item，只能获取到一个item，即position==0的item。)
            if (childAt == null) {//item.getParent()为空，说明上拉加载组件没有显示
                // With no child at index 1, the height is the parent's measured height minus an
                // estimated header of 60dp + 16sp + 2px. For example, a 1600px parent with a
                // header estimated at 200px gives 1400px. This branch recomputes the height on
                // every call that reaches it.
                int parentHeight = parent.getMeasuredHeight();
                int headerHeight = CommonTools.dip2px(mActivity, 60) + CommonTools.sp2px(mActivity, 16) + 2;
                noDataViewHeight = parentHeight - headerHeight;//这个adapter的总高度 - 上拉加载组件的高度  差值就是需要设置的空白布局的高度
                noDataLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, noDataViewHeight);
            } else if (noDataViewHeight == 0) {//noDataViewHeight初始值为0，第一次切换高度时，需要获取高度并赋值新的布局参数，避免每次getCount()时都改变高度，刷新item布局
                // This branch runs only while noDataViewHeight is still 0, meaning the first
                // branch has not stored a nonzero value. It then subtracts the child's real
                // measured height instead of the estimate.
                int childAtHeight = childAt.getMeasuredHeight();
                int parentHeight = parent.getMeasuredHeight();
                noDataViewHeight = parentHeight - childAtHeight;
                LogUtil.e(String.format(Locale.CHINA, "childAt.getMeasuredHeight = %d, parent.getMeasuredHeight = %d", childAtHeight, parentHeight));
                noDataLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, noDataViewHeight);
            }

        }
        // getItemViewType decides between the full-height placeholder and a normal record row.
        return getItemViewType(position) == NODATA ? getNoData(position, convertView, parent) : getCommon(position, convertView, parent);
    }

    private View getNoData(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_nodata, parent, false);
        }

        // This fallback applies when getView stored no layout params: the placeholder then fills
        // the parent.
        if (noDataLP == null) {
            noDataLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }
        convertView.setLayoutParams(noDataLP);
        return convertView;
    }

    private View getCommon(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once into a ViewHolder stored as the
        // tag. A recycled row reuses that holder, so every branch below must reset any view it
        // changes.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_reportsafety_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.ll_date = (LinearLayout) convertView.findViewById(R.id.ll_date);
            holder.space = (Space) convertView.findViewById(R.id.space);
            holder.space1 = (Space) convertView.findViewById(R.id.space1);
            holder.space2 = (Space) convertView.findViewById(R.id.space2);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.week = (TextView) convertView.findViewById(R.id.week);
            holder.tv_temperature = (TextView) convertView.findViewById(R.id.tv_temperature);
            holder.iv_tem = (ImageView) convertView.findViewById(R.id.iv_tem);
            holder.watchpath = (TextView) convertView.findViewById(R.id.watchpath);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CheckInfo checkInfo = getItem(position);//当前item绑定的数据bean

        // Types "1" and "3" share one layout. Only type "1" with a non-empty temperature shows the
        // thermometer icon and the value with "°" appended, so "36.5" becomes "36.5°".
        if ("1".equals(checkInfo.type) || "3".equals(checkInfo.type)) {
                if("1".equals(checkInfo.type) && !CommonTools.isEmpty(checkInfo.temperature)){
                    holder.iv_tem.setVisibility(View.VISIBLE);
                    holder.tv_temperature.setVisibility(View.VISIBLE);
                    holder.tv_temperature.setText(checkInfo.temperature + "°");
                    holder.watchpath.setVisibility(View.INVISIBLE);
                }else {
                    holder.iv_tem.setVisibility(View.INVISIBLE);
                    holder.tv_temperature.setVisibility(View.GONE);
                    holder.watchpath.setVisibility(View.INVISIBLE);
                }
                // Here the image path is relative and gets prefixed with Global.baseURL. Tapping
                // the image passes the unprefixed path to ClazzPhotoActivity under "pics", and
                // space2 is anchored below the image.
                if (CommonTools.isEmpty(checkInfo.image)){
                    holder.image.setVisibility(View.GONE);
                }else {
                    holder.image.setVisibility(View.VISIBLE);
                    LoadingImgUtil.loadimg(Global.baseURL + checkInfo.image, holder.image, null, false);
                    //让space2位于image下方
                    ((RelativeLayout.LayoutParams)holder.space2.getLayoutParams()).addRule(RelativeLayout.BELOW,R.id.image);
                    // The anonymous listener needs a final reference to reach the parent's Context
                    // when the image is tapped.
                    final ViewGroup parent1 = parent;
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("pics", checkInfo.image);
                            CommonTools.startActivity(parent1.getContext(), ClazzPhotoActivity.class,bundle);
                        }
                    });
                }
                // Type "1" puts field1 in front of "报平安"; type "3" always uses the fixed title.
                holder.text.setText("1".equals(checkInfo.type) ? String.format(Locale.CHINA, "%s报平安", checkInfo.field1)
                        : "e学报平安");
                holder.icon.setImageResource(R.mipmap.icon_reportsafety_outschool);
        } else if ("2".equals(checkInfo.type)) {
                // Type "2" always shows the photo and loads checkInfo.image as given, without the
                // base URL prefix.
                holder.iv_tem.setVisibility(View.INVISIBLE);
                holder.tv_temperature.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // A missing latitude or longitude string marks the position as abnormal, and the
                // photo is not clickable.
                if (CommonTools.isEmpty(checkInfo.lat) || CommonTools.isEmpty(checkInfo.lng)) {
                    holder.watchpath.setVisibility(View.INVISIBLE);
                    LoadingImgUtil.loadimg(checkInfo.image, holder.image, null, false);
                    holder.image.setClickable(false);
                    holder.text.setText("校车考勤位置异常");
                }else {
                    //当坐标为0时，加载自己的图片
                    double lng = Double.valueOf(checkInfo.lng);
                    // Double.valueOf throws NumberFormatException on a non-numeric string, and
                    // that exception propagates out of getView.
                    double lat = Double.valueOf(checkInfo.lat);
                    // Either coordinate equal to 0, or both equal to exactly 1, is treated as an
                    // abnormal position with the same text and non-clickable photo as missing
                    // coordinates.
                    if (lat == 0 || lng == 0){
                        LoadingImgUtil.loadimg(checkInfo.image, holder.image, null, false);
                        holder.image.setClickable(false);
                        holder.text.setText("校车考勤位置异常");
                        holder.watchpath.setVisibility(View.INVISIBLE);
                    }else if (lat == 1 && lng == 1){
                        LoadingImgUtil.loadimg(checkInfo.image , holder.image, null, false);
                        holder.image.setClickable(false);
                        holder.text.setText("校车考勤位置异常");
                        holder.watchpath.setVisibility(View.INVISIBLE);
                    }else {
                        // Only a usable position shows the path link and makes the photo
                        // clickable. The tap sends childName and the record fields to
                        // NewReportSafetyMapActivity, taking the coordinates from checkInfo.latLng
                        // rather than from the strings parsed above.
                        holder.watchpath.setVisibility(View.VISIBLE);
                        holder.image.setClickable(true);
                        holder.text.setText("e学报平安");
                        LoadingImgUtil.loadimg(checkInfo.image, holder.image, null, false);
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mActivity, NewReportSafetyMapActivity.class);
                                intent.putExtra("studentName", childName);
                                intent.putExtra("deviceId", checkInfo.deviceId);
                                intent.putExtra("cardId", checkInfo.cardId);
                                intent.putExtra("time", checkInfo.time);
                                intent.putExtra("image", checkInfo.image);
                                intent.putExtra("upType", checkInfo.upType);
                                intent.putExtra("lat", checkInfo.latLng.latitude + "");
                                intent.putExtra("lng", checkInfo.latLng.longitude + "");
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                }
                holder.icon.setImageResource(R.mipmap.icon_school_car);
        } else {
                // Any other type gets the default title and icon, a cleared temperature text and a
                // hidden path link.
                holder.text.setText("e学报平安");
                holder.icon.setImageResource(R.mipmap.icon_reportsafety_outschool);
                holder.tv_temperature.setText("");
                holder.watchpath.setVisibility(View.GONE);
        }

        //处理日期
        if(position==0){
            showDate(holder, true, checkInfo);
        }else{
            // Only the first 10 characters, the "yyyy-MM-dd" part, are compared, so two records on
            // the same day at different times share one header. Both time strings must have at
            // least 10 characters, or substring throws.
            CheckInfo preCheckInfo = getItem(position-1);//上一个item的数据bean
            //将"yyyy-MM-dd HH:mm:ss"格式转为"yyyy-MM-dd"格式
            String preCheckInfoTime = preCheckInfo.time.substring(0, 10); //"yyyy-MM-dd"
            String currenTime = checkInfo.time.substring(0, 10); //"yyyy-MM-dd"

            if(preCheckInfoTime.equals(currenTime)){//说明两个item时间一样
                showDate(holder, false, checkInfo);
            }else{
                showDate(holder, true, checkInfo);
            }

        }
        return convertView;
    }

    /**
     * 显示日期与否的处理方法
     */
    private void showDate(ViewHolder holder, boolean isshow, CheckInfo checkInfo){
        try{
            // The two spaces and the date block toggle together, so a row without a header
            // collapses to just the time.
            holder.space.setVisibility(isshow ? View.VISIBLE : View.GONE);
            holder.ll_date.setVisibility(isshow ?  View.VISIBLE : View.GONE);
            holder.space1.setVisibility(isshow ? View.VISIBLE : View.GONE);
            if(isshow){//如果同一天中有多条报平安记录，后面这些记录只显示时间，不显示日期和星期
                //date例：Wed Jul 02 13:47:20 GMT+08:00 2014
                Date date = dateFormat.parse(checkInfo.time.substring(0, 19));
                //获取当前时间
                SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
                // The current year as "yyyy" text is compared with the record's year to decide
                // whether the year is prefixed to the date.
                String currDate = formatYear.format(new Date());
                calendar.setTime(date);
                // The weekday label comes from the weeks table, which is offset by one because
                // DAY_OF_WEEK starts at 1.
                holder.week.setText(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
                String result = simpleDateFormat.format(date);
                // Splitting the "M/d HH:mm" text at the space gives the date part and the "HH:mm"
                // part. A record from another year gets "yyyy/" in front of the date part.
                String[] split = result.split(" ");
                String year = dateFormat.format(date).split("-")[0];
                if (currDate.equals(year)) {
                    holder.date.setText(split[0]);
                    holder.time.setText(split[1]);
                }else {
                    holder.date.setText(year + "/" + split[0]);
                    holder.time.setText(split[1]);
                }
            }else{//checkInfos.get(i).time格式"yyyy-MM-dd HH:mm:ss"转成时间date，再转成日期格式time
                // Rows after the first of their day only set the time. Here any exception is
                // caught and printed, including a time shorter than 19 characters; in the header
                // branch only ParseException is caught.
                try {
                    //date例：Wed Jul 02 13:47:20 GMT+08:00 2014
                    Date date = dateFormat.parse(checkInfo.time.substring(0, 19));
                    calendar.setTime(date);
                    String result = simpleDateFormat.format(date);
                    String[] split = result.split(" ");
                    holder.time.setText(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map held in the aMap field, centres it on checkInfo.latLng at zoom 17.2 and drops
     * a start marker. A click on the map passed as an argument opens NewReportSafetyMapActivity
     * with the same extras as the type "2" photo tap.
     */
    private void setMap(final Context context, AMap map, final CheckInfo checkInfo, final String childName) {
        aMap.clear();
        aMap.moveCamera(updateFactory.newLatLngZoom(checkInfo.latLng, (float) 17.2));
        setStartMark(checkInfo.latLng);
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(context, NewReportSafetyMapActivity.class);
                intent.putExtra("studentName", childName);
                intent.putExtra("deviceId", checkInfo.deviceId);
                intent.putExtra("cardId", checkInfo.cardId);
                intent.putExtra("time", checkInfo.time);
                intent.putExtra("image", checkInfo.image);
                intent.putExtra("upType", checkInfo.upType);
                intent.putExtra("lat", checkInfo.latLng.latitude + "");
                intent.putExtra("lng", checkInfo.latLng.longitude + "");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // NODATA is used only when the list has exactly one record and that record's studentId is
        // "nodata"; every other position is a normal row.
        return getCount() == 1 && "nodata".equals(getItem(position).studentId) ? NODATA : COMMON;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setSate(int state) {
        this.mState = state;
    }

    /**
     * 添加航线起始点
     */
    public void setStartMark(LatLng latLng) {
        // Adds a marker at latLng on aMap with the icon_qian image, using the shared
        // markerOptions.
        aMap.addMarker(markerOptions.position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_qian)));
    }

    /**
     * 添加结束点
     */
    public void setEndMark(LatLng latLng) {
        // Uses the same shared markerOptions and the same icon as setStartMark, so start and end
        // markers look identical.
        aMap.addMarker(markerOptions.position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_qian)));
    }

    /**
     * 设置默认显示的地图
     */
    private void setDeafualtMap() {
        // Clears the map and centres it on a fixed coordinate at zoom 17.2.
        aMap.clear();
        aMap.moveCamera(updateFactory.newLatLngZoom(new LatLng(39.90403, 116.407525), (float) 17.2));
    }

    /**
     * The stored childName is sent as the "studentName" extra when a type "2" photo opens the map
     * activity.
     */
    public void setName(String studentName) {
        this.childName = studentName;
    }

    /**
     * Row views cached in the row tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView icon, image, iv_tem;
        LinearLayout ll_date;
        Space space, space1, space2;
        TextView text, time, week, date, tv_temperature, watchpath;
        TextureMapView mapView;
    }

}
