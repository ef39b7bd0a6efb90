/*
 * Lists places near the user's current position and returns the one the user picks. It takes one
 * high-accuracy location fix, then runs up to three POI searches within 5000 metres of that point
 * and appends each result page to one list. The location listener starts the first search only on
 * the first fix. Each successful search raises acount and posts its POIs to mHandler, which
 * appends them and starts the next search while acount is 1 or 2. Tapping a row, or pressing back
 * once a fix exists, returns coordinates and a place name with result code 10.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CircleLocationSelectActivity extends BaseActivity{
    private CustomListView customListView;
    private TextView location_default_text;
    private ArrayList<PoiItem> datalist;
    private ArrayList<PoiItem> nextdatalist;
    private TextView listview_location_title;
    private CircleCreateLocationAdapter dataAdapter;
    private AMapLocationClient aMapLocationClient;
    private final String mPageName = "CircleLocationSelectActivity";
    /**
     * Kept in a field so onDestroy can unregister the same instance that initLocation registered.
     */
    public MyLoactionListener myListener = new MyLoactionListener();
    private LatLonPoint myLocation = null;
    /**
     * Makes the search chain start only once, even if the listener fires again.
     */
    boolean isFirstLoc = true;
    private String address = "";
    private String citystr = "";
    private PoiSearch mPoiSearch = null;
    /**
     * Counts successful POI searches. The handler uses it to pick the next search: 1 starts the
     * second, 2 starts the third, and 3 or more ends the chain.
     */
    private int acount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.circle_locationselect_activity);
        // Built before initLocation, so it exists by the time search callbacks post to it. It
        // returns early once the activity is gone or finishing, so late results never touch the
        // views.
        mHandler = new MyHandler(this) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity==null||activity.isFinishing())
                    return;

                switch (msg.what) {
                    case 1:// 附近位置
                        nextdatalist = (ArrayList<PoiItem>) msg.obj;


                        // A null POI list skips the append and also ends the chain, because no
                        // further search is started.
                        if (nextdatalist != null) {
                            // Each page is appended after the earlier ones, and the title view is
                            // hidden as soon as any page arrives.
                            datalist.addAll(nextdatalist);
                            listview_location_title.setVisibility(View.GONE);
                            dataAdapter.notifyDataSetChanged();

                            if(acount == 1) {
                                // Second search: the same 5000 m bound around myLocation, but with
                                // a single space as the type argument.
                                Query query = new Query("", " ", "");
                                query.setPageNum(0);// 设置查第一页
                                mPoiSearch = new PoiSearch(EXXApplication.getmContext(), query);
                                mPoiSearch.setOnPoiSearchListener(new MySeacherListener());
                                mPoiSearch.setBound(new PoiSearch.SearchBound(myLocation, 5000));
                                mPoiSearch.searchPOIAsyn();
                            }else if(acount == 2){
                                Query query;
                                try {
                                    // Third search passes "141200" as the type argument. When it
                                    // succeeds acount becomes 3, neither branch matches, and
                                    // searching stops.
                                    query = new Query("", "141200", "");
                                    query.setPageNum(0);// 设置查第一页
                                    mPoiSearch = new PoiSearch(EXXApplication.getmContext(), query);
                                    mPoiSearch.setOnPoiSearchListener(new MySeacherListener());
                                    mPoiSearch.setBound(new PoiSearch.SearchBound(myLocation, 5000));
                                    mPoiSearch.searchPOIAsyn();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }

            }
        };
        findViewById();
        initView();
        initLocation();
    }

    @Override
    protected void findViewById() {
        TopBarBuilder builder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        builder.setTitle("所在位置").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        location_default_text = (TextView) findViewById(R.id.location_default_text);
        listview_location_title = (TextView) findViewById(R.id.listview_location_title);
        customListView = (CustomListView) findViewById(R.id.listview_location);

        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent data = new Intent();
                // The clicked position is one above the list index, so position 1 selects
                // datalist.get(0).
                PoiItem poiInfos = datalist.get(position-1);
                // Coordinates are sent as strings built by concatenation, so a latitude of 31.2
                // arrives as "31.2".
                data.putExtra("lat",""+poiInfos.getLatLonPoint().getLatitude());
                data.putExtra("lng",""+poiInfos.getLatLonPoint().getLongitude());
                data.putExtra("address", poiInfos.getTitle());
                data.putExtra("city",poiInfos.getCityName());
                CircleLocationSelectActivity.this.setResult(10, data);
                finish();
            }
        });


    }

    @Override
    protected void initView() {
        datalist = new ArrayList<>();
        dataAdapter = new CircleCreateLocationAdapter(datalist,this);
        customListView.setAdapter(dataAdapter);
        customListView.state = 5;
        customListView.changeHeadViewOfState();

        // This search object is only configured and never started here; poiSearchData and the
        // handler each replace mPoiSearch with a new bounded search.
        Query query = new Query("", "", "");
        mPoiSearch = new PoiSearch(EXXApplication.getmContext(), query);
        mPoiSearch.setOnPoiSearchListener(new MySeacherListener());
    }

    private void initLocation() {
        aMapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);// 是否只请求一次定位
        locationOption.setNeedAddress(true);// 是否返回当前定位的地址信息
        aMapLocationClient.setLocationListener(myListener);
        aMapLocationClient.setLocationOption(locationOption);
        // The fix arrives in myListener.onLocationChanged, which starts the search chain.
        aMapLocationClient.startLocation();
    }

    private void poiSearchData() {
        Query query = new Query("", "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageNum(0);// 设置查第一页
        mPoiSearch = new PoiSearch(EXXApplication.getmContext(), query);
        mPoiSearch.setOnPoiSearchListener(new MySeacherListener());
        // Needs myLocation, which the first successful fix sets just before this call; the radius
        // is 5000 metres.
        mPoiSearch.setBound(new PoiSearch.SearchBound(myLocation, 5000));
        mPoiSearch.searchPOIAsyn();// 异步搜索
    }


    @Override
    protected void onDestroy() {
        if (aMapLocationClient != null) {
            // The listener is unregistered before the client is destroyed, so no location callback
            // reaches the finished activity.
            aMapLocationClient.unRegisterLocationListener(myListener);
            aMapLocationClient.onDestroy();
        }
        super.onDestroy();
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

    /**
     * 定位
     */
    public class MyLoactionListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 is the success case. Failed fixes are ignored, which leaves the list
            // empty and the default text unchanged.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {

                // City and POI name are refreshed on every successful fix, but myLocation only on
                // the first one.
                citystr = aMapLocation.getCity();
                address = aMapLocation.getPoiName();
                location_default_text.setText(address);
                if (isFirstLoc) {
                    isFirstLoc = false;
                    myLocation = new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    poiSearchData();
                }
            }
        }
    }


    public void onBackPressed() {
        // Without a fix no result is set, and the caller gets no location data.
        if(null != myLocation) {
            Intent data = new Intent();
            data.putExtra("lat", "" + myLocation.getLatitude());
            data.putExtra("lng", "" + myLocation.getLongitude());
            data.putExtra("address", address);
            // For the current position only the point and POI name are returned; city is sent as
            // an empty string.
            data.putExtra("city", "");
            CircleLocationSelectActivity.this.setResult(10, data);
        }
        super.onBackPressed();
    }



    private class MySeacherListener implements PoiSearch.OnPoiSearchListener {

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                // Only successes are counted, so a failed search shows a toast and the chain stops
                // there.
                acount++;
                // The POI list is handed to mHandler as message 1 instead of being applied to the
                // list here.
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = result.getPois();
                mHandler.sendMessage(msg);
            } else {
                CommonTools.showToast(getApplicationContext(), "抱歉，未找到结果");

            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rCode) {
        }

    }

}
