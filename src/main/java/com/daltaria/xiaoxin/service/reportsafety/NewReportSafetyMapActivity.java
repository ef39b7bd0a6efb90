/*
 * Draws a route of bus positions and card positions on an AMap map and shows details of a chosen
 * point in a bottom panel. onCreate reads intent extras, and initView posts a request whose JSON
 * reply getShoolBusMap parses into the shared lists lanlngs, lanlngsCard, schoolBusTime,
 * schoolCardTime and imageUrl, all indexed in step. On success the first card point is
 * reverse-geocoded, the bus points are drawn as a textured polyline with markers, and the camera
 * is centred on the route. Each reverse-geocode callback, including the one set up for marker
 * clicks, joins address, time and area into one delimited string and posts it to mHandler, which
 * splits it back and fills the panel. Activity lifecycle calls are forwarded to the MapView.
 */
package com.daltaria.xiaoxin.service.reportsafety;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 新版校车轨迹活动
 */

public class NewReportSafetyMapActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener {


    /**
     * Receives this activity's onCreate, onPause, onResume, onDestroy and onSaveInstanceState
     * calls, which the map view needs in order to run.
     */
    private MapView mMapView;
    private ImageView plus, reduce, mylocation, iv_icon;
    private TextView tv_detailAdress, tv_tag, tv_time, tv_address;
    private RelativeLayout rl_message, rl_below;
    /**
     * Set once in initMap; every drawing and camera call goes through it, so it must be set before
     * the network reply is handled.
     */
    private AMap mAMap = null;
    private AMapLocationClient aMapLocationClient = null;
    private float currentZoom = 15.5f;                                 //地图放大的级别
    /**
     * Filled by getShoolBusMap in response order. The same list object is stored under "point" in
     * map, so reversing it through either reference reverses both.
     */
    private List<LatLng> lanlngs = new ArrayList<LatLng>();   //校车图点的集合
    /**
     * Filled alongside schoolCardTime and imageUrl, so index i of all three describes the same
     * card point.
     */
    private List<LatLng> lanlngsCard = new ArrayList<LatLng>();   //打卡点集合
    private List<String> schoolCardTime = new ArrayList<String>();//打卡时间集合
    /**
     * Aligned by index with lanlngs, which is why lanlngs has to be back in response order
     * whenever its last index is used to read a time here.
     */
    private List<String> schoolBusTime = new ArrayList<String>();//校车点时间集合
    private List<String> imageUrl = new ArrayList<>();  //图片url
    /**
     * One MarkerOptions is reused for every marker; each addMarker call takes whatever position
     * and icon were last set on it.
     */
    private MarkerOptions options = new MarkerOptions();// Marker 坐标点
    /**
     * Overwritten by each reverse-geocode callback just before the message string is built from
     * it.
     */
    private String address = "";//位置点的详哪地址
    /**
     * Filled and returned by getShoolBusMap under the keys point, shoolCardLat, shoolCardTime,
     * shoolBusTime and imageUrl; it stays empty if parsing fails before those puts.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Created lazily in initStartLoaction and reused by marker clicks; each
     * setOnGeocodeSearchListener call replaces the listener left by the previous caller.
     */
    private GeocodeSearch search = null;
    private com.amap.api.maps.model.BitmapDescriptorFactory factory = new com.amap.api.maps.model.BitmapDescriptorFactory();
    private com.amap.api.maps.model.Marker cardMarker = null;
    private com.amap.api.services.geocoder.RegeocodeQuery Rquery = null;
    /**
     * Created in onCreate on the UI thread, so geocode callbacks can hand it strings and have the
     * views updated there.
     */
    private Handler mHandler = null;
    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" timestamps from the reply, while simpleDateFormat renders
     * them as "M/d HH:mm"; both are built in findViewById, before any request is sent.
     */
    private java.text.SimpleDateFormat dateFormat = null;
    private java.text.SimpleDateFormat simpleDateFormat = null;
    /**
     * Holds the first bus timestamp, which initStartLoaction shows as the start time.
     */
    private String busTime = "";   //起点的时间

    private String mLat = "", mLng = "";
    private String mLatng;
    private LatLng mLatLng = null;

    /**
     * Filled from the intent in onCreate; image also changes whenever mHandler handles case 0 or
     * 2, and onClick passes its latest value on.
     */
    private String studentName, deviceId, cardId, time, image, upType;

    /**
     * The handler must exist before any request can reply, and the extras must be read before
     * findViewById sets the title. initView sends the request before initMap sets mAMap, so the
     * reply handler relies on arriving after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newreportsafetymap);

        //初始化数据
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        //拿到数据赋值,得到的第一个点
                        String startInfo = (String) msg.obj;
                        Log.e("address", "address" + startInfo);
                        // The string must contain ';', otherwise startParts[1] throws. An empty
                        // image part leaves the current icon in place.
                        String[] startParts = startInfo.split(";");
                        image = startParts[0];
                        String startPlace = startParts[1];
                        // For "img;Addr/T-Area" the split gives "Addr" and "T-Area". With no '/',
                        // the address, time and area all stay empty and the else branch below
                        // shows the failure text.
                        String[] startPlaceParts = startPlace.split("/");
                        Log.e("str2", "length==" + startPlaceParts.length);
                        String startTime = "";
                        String fullAddress = "";
                        String startArea = "";
                        if (startPlaceParts.length > 1) {
                            fullAddress = startPlaceParts[0];
                            // The time from DateToTargetTime has no '-', so the first '-' splits
                            // time from AOI name. With an empty area the string ends in '-', which
                            // split drops, leaving one part and an empty startArea.
                            String[] startTimeParts = startPlaceParts[1].split("-");
                            if (startTimeParts.length > 1) {
                                startTime = startTimeParts[0];
                                startArea = startTimeParts[1];
                            } else {
                                startTime = startTimeParts[0];
                            }
                        }
                        tv_detailAdress.setText(fullAddress);
                        tv_time.setText(startTime);
                        // An empty image path leaves whatever icon is already shown.
                        if (!TextUtils.isEmpty(image)) {
                            LoadingImgUtil.loadimg(Global.baseURL + image
                                    , iv_icon, null, false);
                        }
                        // Lets onClick open the photo screen with the image just stored.
                        iv_icon.setClickable(true);
                        // The short AOI name is preferred; the full address is shown only when no
                        // area came back.
                        if (!TextUtils.isEmpty(startArea)) {
                            tv_address.setText(startArea);
                        } else {
                            tv_address.setText(fullAddress);
                        }
                        // The panel and the "(起点)" tag appear when either text is present;
                        // otherwise only the failure message is shown.
                        if (!TextUtils.isEmpty(startArea) || !TextUtils.isEmpty(fullAddress)) {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText("(起点)");
                            rl_below.setVisibility(View.VISIBLE);
                            rl_message.setVisibility(View.VISIBLE);
                        } else {
                            tv_tag.setVisibility(View.INVISIBLE);
                            tv_address.setText("获取位置信息失败");
                            rl_below.setVisibility(View.INVISIBLE);
                            rl_message.setVisibility(View.VISIBLE);
                        }
                        break;
                    // For "Addr;T/Area" this gives address "Addr", time "T" and area "Area". A
                    // missing ';' makes endParts[1] throw.
                    case 1:
                        //拿到数据赋值,得到的第二个点
                        String endInfo = (String) msg.obj;
                        String[] endParts = endInfo.split(";");
                        String endAddress = endParts[0];
                        String endTimeArea = endParts[1];
                        String[] endTimeParts = endTimeArea.split("/");
                        String endTime = "";
                        String endArea = "";
                        // A missing area means the string ends in '/', which split drops, so only
                        // the time is set.
                        if (endTimeParts.length > 1) {
                            endTime = endTimeParts[0];
                            endArea = endTimeParts[1];
                        } else {
                            endTime = endTimeParts[0];
                        }
                        tv_detailAdress.setText(endAddress);
                        tv_time.setText(endTime);
                        // The end point carries no image, so a fixed icon is shown and clicking it
                        // is turned off.
                        iv_icon.setImageResource(R.mipmap.icon_bus_end);
                        iv_icon.setClickable(false);
                        if (!TextUtils.isEmpty(endArea)) {
                            tv_address.setText(endArea);
                        } else {
                            tv_address.setText(endAddress);
                        }
                        if (!TextUtils.isEmpty(endArea) || !TextUtils.isEmpty(endAddress)) {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText("(车)");
                            rl_below.setVisibility(View.VISIBLE);
                            rl_message.setVisibility(View.VISIBLE);
                        } else {
                            tv_tag.setVisibility(View.INVISIBLE);
                            tv_address.setText("获取位置信息失败");
                            rl_below.setVisibility(View.INVISIBLE);
                            rl_message.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 2:
                        //拿到数据赋值,得到的第三个点
                        String cardInfo = (String) msg.obj;
                        String[] cardParts = cardInfo.split(";");
                        image = cardParts[0];
                        String cardPlace = cardParts[1];
                        String[] cardPlaceParts = cardPlace.split("/");
                        // Unlike case 0, this case needs a '/' after ';'. Without one,
                        // cardPlaceParts[1] throws.
                        String cardAddress = cardPlaceParts[0];
                        String cardTimeArea = cardPlaceParts[1];
                        // Splits the same way as case 0, but the panel is tagged "(打卡)".
                        String[] cardTimeParts = cardTimeArea.split("-");
                        String cardTime = "";
                        String cardArea = "";
                        if (cardTimeParts.length > 1) {
                            cardTime = cardTimeParts[0];
                            cardArea = cardTimeParts[1];
                        } else {
                            cardTime = cardTimeParts[0];
                        }
                        tv_detailAdress.setText(cardAddress);
                        tv_time.setText(cardTime);
                        if (!TextUtils.isEmpty(image)) {
                            LoadingImgUtil.loadimg(Global.baseURL + image
                                    , iv_icon, null, false);
                        }
                        iv_icon.setClickable(true);
                        if (!TextUtils.isEmpty(cardArea)) {
                            tv_address.setText(cardArea);
                        } else {
                            tv_address.setText(cardAddress);
                        }
                        if (!TextUtils.isEmpty(cardArea) || !TextUtils.isEmpty(cardAddress)) {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText("(打卡)");
                            rl_below.setVisibility(View.VISIBLE);
                            rl_message.setVisibility(View.VISIBLE);
                        } else {
                            tv_tag.setVisibility(View.INVISIBLE);
                            tv_address.setText("获取位置信息失败");
                            rl_below.setVisibility(View.INVISIBLE);
                            rl_message.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The image extra seeds the icon in initView, before any point is chosen.
        studentName = getIntent().getStringExtra("studentName");
        deviceId = getIntent().getStringExtra("deviceId");
        cardId = getIntent().getStringExtra("cardId");
        time = getIntent().getStringExtra("time");
        upType = getIntent().getStringExtra("upType");
        image = getIntent().getStringExtra("image");
        mLat = getIntent().getStringExtra("lat");
        mLng = getIntent().getStringExtra("lng");
        // Float.valueOf throws on a missing or non-numeric extra, which ends onCreate.
        mLatLng = convertLatLng(Float.valueOf(mLat), Float.valueOf(mLng));

        mMapView = (MapView) findViewById(R.id.mapview);
        // Has to run before initMap calls getMap on this view.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写


        // Views are bound first, because initView writes to iv_icon and the request callbacks use
        // rl_message.
        findViewById();
        initView();
        initMap();

    }


    //地图点击事件
    private void setOnMarkClick() {
        // Registered from onResume, so it is set again after every resume; mAMap is already set by
        // then, because initMap runs in onCreate.
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // marker 对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            @Override
            public  boolean onMarkerClick(Marker marker) {
                LatLng lat = marker.getPosition();
                // Builds a reverse-geocode query around the tapped marker with a radius of 50.
                // search is created only in initStartLoaction, which runs before any marker is
                // added.
                Rquery = new RegeocodeQuery(new LatLonPoint(lat.latitude, lat.longitude), 50, "autonavi");
                search.getFromLocationAsyn(Rquery);
                search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        // Only result code 1000 is handled; any other code just shows the failure
                        // toast.
                        if (i == 1000) {
                            String area = "";
                            String street = "";
                            String city = "";
                            RegeocodeAddress adderess = regeocodeResult.getRegeocodeAddress();
                            List<RegeocodeRoad> road = adderess.getRoads();
                            adderess.getPois();
                            adderess.getCrossroads();
                            List<AoiItem> aois = adderess.getAois();
                            adderess.getBusinessAreas();
                            // The area comes from the first AOI and the street from the first
                            // road; empty lists leave them as "".
                            if (!aois.isEmpty()) {
                                area = aois.get(0).getAoiName();
                            }
                            if (!road.isEmpty()) {
                                street = road.get(0).getName();
                            }
                            if (!TextUtils.isEmpty(adderess.getCity())) {
                                city = adderess.getCity();
                            }
                            String s = city + street + area;
                            String townShip = adderess.getTownship();
                            String district = adderess.getDistrict();
                            // The address is city + district + township, with the street used in
                            // place of the township when the township is empty.
                            if (!TextUtils.isEmpty(townShip)) {
                                address = city + district + townShip;
                            } else {
                                address = city + district + street;
                            }
                            Message message = new Message();
                            // Exact double comparison works because the markers were placed at the
                            // very LatLng values held in these lists. The first card point gets
                            // case 0 with bus time 0 and image 0, matching what initStartLoaction
                            // shows.
                            if (lat.latitude == lanlngsCard.get(0).latitude && lat.longitude == lanlngsCard.get(0).longitude) {
                                String string = schoolBusTime.get(0);
                                String imgUrl = imageUrl.get(0);
                                String time1 = DateToTargetTime(string);
                                message.what = 0;
                                message.obj = imgUrl + ";" + address + "/" + time1 + "-" + area;
                                mHandler.sendMessage(message);
                            } else if (lat.latitude == lanlngs.get(lanlngs.size() - 1).latitude && lat.longitude == lanlngs.get(lanlngs.size() - 1).longitude) {
                                String string = schoolBusTime.get(lanlngs.size() - 1);
                                String time1 = DateToTargetTime(string);
                                message.what = 1;
                                message.obj = address + ";" + time1 + "/" + area;
                                mHandler.sendMessage(message);
                            } else {
                                // Each card point equal to the tapped one posts its own message,
                                // so duplicates post several messages and the last one decides
                                // what the panel shows.
                                for (int m = 0; m < lanlngsCard.size(); m++) {
                                    LatLng latll = lanlngsCard.get(m);
                                    if (lat.latitude == latll.latitude && lat.longitude == latll.longitude) {
                                        message = new Message();
                                        if (lat.latitude == lanlngsCard.get(0).latitude && lat.longitude == lanlngsCard.get(0).longitude) {
                                            String string = schoolCardTime.get(0);
                                            String imgUrl = imageUrl.get(0);
                                            String time1 = DateToTargetTime(string);
                                            message.what = 0;
                                            message.obj = imgUrl + ";" + address + "/" + time1 + "-" + area;
                                            mHandler.sendMessage(message);
                                        } else {
                                            String string = schoolCardTime.get(m);
                                            String imgUrl = imageUrl.get(m);
                                            String time1 = DateToTargetTime(string);
                                            message.what = 2;
                                            message.obj = imgUrl + ";" + address + "/" + time1 + "-" + area;
                                            mHandler.sendMessage(message);
                                        }
                                    }
                                }
                            }

                        } else {
                            CommonTools.showToast(NewReportSafetyMapActivity.this, "获取位置信息失败");
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });

                return false;
            }
        });
    }

    //初始化地图
    private void initMap() {
        // Guarded so a repeated call keeps the same map; the built-in zoom controls are hidden
        // because the plus and reduce buttons handle zooming.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            UiSettings uiSettings = mAMap.getUiSettings();//UiSettings定义了地图SDK中地图上控件
            uiSettings.setZoomControlsEnabled(false);
        }

    }

    @Override
    protected void findViewById() {
        // The title uses studentName, so the extras have to be read before this runs.
        new TopBarBuilder(findViewById(R.id.top_layout_header)).
                setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).
                setTitle(studentName);

        plus = (ImageView) findViewById(R.id.plus);
        reduce = (ImageView) findViewById(R.id.reduce);
        mylocation = (ImageView) findViewById(R.id.mylocation);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_below = (RelativeLayout) findViewById(R.id.rl_below);
        tv_detailAdress = (TextView) findViewById(R.id.tv_detailAdress);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);

        // All four views share onClick, which switches on the view id.
        plus.setOnClickListener(NewReportSafetyMapActivity.this);
        reduce.setOnClickListener(NewReportSafetyMapActivity.this);
        mylocation.setOnClickListener(NewReportSafetyMapActivity.this);
        iv_icon.setOnClickListener(NewReportSafetyMapActivity.this);

        // Locale.CHINA fixes how the digits and patterns are parsed and rendered, whatever the
        // device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        simpleDateFormat = new SimpleDateFormat("M/d HH:mm", Locale.CHINA);


    }

    @Override
    protected void initView() {
        // Shows the intent's image until a point on the map is chosen.
        if (!TextUtils.isEmpty(image)) {
            LoadingImgUtil.loadimg(Global.baseURL + image
                    , iv_icon, null, false);
        }
        getSchoolBusLinePoint();

    }

    //得到开始地位点位
    private void initStartLoaction() {
        // Created only once; marker clicks later reuse this instance.
        if (search == null) {
            search = new GeocodeSearch(this);
        }
        // Uses the first bus timestamp, not the first card timestamp, as the start time.
        busTime = schoolBusTime.get(0);
        // Needs lanlngsCard, schoolBusTime and imageUrl to be non-empty; onSuccess checks the
        // first two, and imageUrl is filled together with lanlngsCard.
        Rquery = new RegeocodeQuery(new LatLonPoint(lanlngsCard.get(0).latitude, lanlngsCard.get(0).longitude), 50, "autonavi");
        search.getFromLocationAsyn(Rquery);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            /**
             * 逆地理编码回调
             */
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (i == 1000) {
                    RegeocodeAddress adderess = regeocodeResult.getRegeocodeAddress();
                    List<RegeocodeRoad> road = adderess.getRoads();
                    List<PoiItem> poi = adderess.getPois();
                    List<AoiItem> area = adderess.getAois();
                    String street = "";
                    String areaAdrees = "";
                    if (!road.isEmpty()) {
                        street = road.get(0).getName();
                    }
                    String city = adderess.getCity();
                    if (!area.isEmpty()) {
                        areaAdrees = area.get(0).getAoiName();
                    }
                    String s = city + street + areaAdrees;
                    String townShip = adderess.getTownship();
                    String district = adderess.getDistrict();
                    if (!TextUtils.isEmpty(townShip)) {
                        address = city + district + townShip;
                    } else {
                        address = city + district + street;
                    }
                    // The string follows case 0's layout, so "img;Addr/T-Area" ends up as icon,
                    // address, time and area in the panel.
                    String startTime = DateToTargetTime(busTime);
                    String url = imageUrl.get(0);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = url + ";" + address + "/" + startTime + "-" + areaAdrees;
                    mHandler.sendMessage(message);
                } else {
                    CommonTools.showToast(NewReportSafetyMapActivity.this, "获取位置信息失败");
                }
            }


            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }


    private void getSchoolBusLinePoint() {

        // Without a network only a toast is shown, and no dialog or request is made.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/peace/getSchoolBusLinePoint";
            ArrayMap<String, String> header = new ArrayMap<>();
            // uid and token are sent as the Uid and AccessToken headers.
            header.put("Uid", uid);
            header.put("AccessToken", token);

            // The body carries deviceId, cardId and the time extra as startTime; a JSONException
            // here only leaves keys out and the request still goes.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("cardId", cardId);
                jsonObject.put("startTime", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    LogUtil.e("NewResult" + result);
                    // getShoolBusMap fills the field lists as it parses, so the empty checks below
                    // see the parsed reply.
                    map = getShoolBusMap(result);
                    if (!map.isEmpty() && !lanlngs.isEmpty() && !lanlngsCard.isEmpty()) {
                        rl_message.setVisibility(View.INVISIBLE);
                        // These casts return the same list objects already held in the fields.
                        lanlngs = (List<LatLng>) map.get("point");
                        lanlngsCard = (List<LatLng>) map.get("shoolCardLat");
                        // The order matters: the start point is geocoded first, then showPath
                        // draws the route and markers, and setMoveMap runs last, once lanlngs is
                        // back in response order.
                        initStartLoaction();
                        showPath(map);
                        setMoveMap(lanlngs);

                    } else {
                        CommonTools.showToast(getApplicationContext(), "没有路线");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On error the panel is removed from layout with GONE, not just hidden.
                    rl_message.setVisibility(View.GONE);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }


    /**
     * 画出轨迹
     */
    private void showPath(Map<String, Object> map) {
        // Reverses the shared list for the polyline; setMarkMap, called at the end, reverses it
        // again, so after this method lanlngs is back in its original order.
        lanlngs = (List<LatLng>) map.get("point");
        List<BitmapDescriptor> list = new ArrayList<>();
        //这里换成真实的路况图片
        list.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_road));
        List<Integer> index1 = new ArrayList<>();
        index1.add(0);//设置你的路况图位置，与BitmapDescriptor对应
        PolylineOptions options2 = new PolylineOptions();
        // The 10 dp width is converted to pixels before it is passed in.
        options2.width(CommonTools.dip2px(this, 10.0f));
        Collections.reverse(lanlngs);
        options2.addAll(lanlngs);
        options2.setCustomTextureList(list);
        // The texture index list points every segment at the single texture at position 0.
        options2.setCustomTextureIndex(index1);

        mAMap.addPolyline(options2);
        setfromandtoMarker(map);
    }

    private void setfromandtoMarker(Map<String, Object> map) {
        // An empty map, as left by a failed parse, adds no markers.
        if (map.size() > 0) {
            setMarkMap(map);
        }
    }

    /**
     * 设置markerMap
     */

    private void setMarkMap(Map<String, Object> map) {
        //初始化线路marker(打卡起点)
        lanlngs = (List<LatLng>) map.get("point");
        lanlngsCard = (List<LatLng>) map.get("shoolCardLat");
        schoolCardTime = (List<String>) map.get("shoolCardTime");
        schoolBusTime = (List<String>) map.get("shoolBusTime");
        // This second reversal undoes the one in showPath, so the last index here is the last bus
        // point in the reply.
        Collections.reverse(lanlngs);
        // The bus icon goes on the last bus point only when both its latitude and longitude differ
        // from the first card point; if either one matches, the start icon goes on the first card
        // point.
        if (lanlngsCard.get(0).latitude != lanlngs.get(lanlngs.size() - 1).latitude && lanlngsCard.get(0).longitude != lanlngs.get(lanlngs.size() - 1).longitude) {
            mAMap.addMarker(options.position(lanlngs.get(lanlngs.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_bus)));
        } else {
            mAMap.addMarker(options.position(lanlngsCard.get(0)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)));
        }

        // i = 0 always equals itself and so gets the start icon, as does any card point repeating
        // it. A card point at the last bus position gets the start or bus icon; every other one
        // gets the icon_qian icon.
        for (int i = 0; i < lanlngsCard.size(); i++) {
            if (lanlngsCard.get(0).latitude == lanlngsCard.get(i).latitude && lanlngsCard.get(0).longitude == lanlngsCard.get(i).longitude) {
                mAMap.addMarker(options.position(lanlngsCard.get(i)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)));
            } else {
                if (lanlngsCard.get(i).latitude == lanlngs.get(lanlngs.size() - 1).latitude && lanlngsCard.get(i).longitude == lanlngs.get(lanlngs.size() - 1).longitude) {
                    if (lanlngsCard.get(0).latitude == lanlngs.get(lanlngs.size() - 1).latitude && lanlngsCard.get(0).longitude == lanlngs.get(lanlngs.size() - 1).longitude) {
                        mAMap.addMarker(options.position(lanlngs.get(lanlngs.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)));
                    } else {
                        mAMap.addMarker(options.position(lanlngs.get(lanlngs.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_bus)));
                    }
                } else {
                    mAMap.addMarker(options.position(lanlngsCard.get(i)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_qian)));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Each case is picked by the clicked view's id.
        switch (v.getId()) {
            //地图放大
            case R.id.plus:
                showLog("zoom = " + mAMap.getCameraPosition().zoom);
                // zoomBy is relative, so each press changes the zoom by 0.5 from wherever the user
                // left it.
                mAMap.animateCamera(CameraUpdateFactory.zoomBy(0.5f));
                break;
            //地图缩小
            case R.id.reduce:
                mAMap.animateCamera(CameraUpdateFactory.zoomBy(-0.5f));
                break;
            //地图当前位置
            case R.id.mylocation:
                // Both branches call MoveToStart; the first press also clears firstLocation.
                if (firstLocation) {
                    firstLocation = false;
                    MoveToStart();
                } else {
                    MoveToStart();
                }

                break;
            case R.id.iv_icon:
                // Passes the image most recently shown in the panel, or the intent's image if no
                // point has been chosen.
                Bundle bundle = new Bundle();
                bundle.putString("pics", image);
                CommonTools.startActivity(NewReportSafetyMapActivity.this, ClazzPhotoActivity.class, bundle);
                break;

        }
    }

    //得到校车轨迹json map
    private Map<String, Object> getShoolBusMap(String result) {
        // Appends to the field lists rather than to new ones, and returns the field map. A
        // JSONException part-way leaves the lists partly filled while map stays without these
        // keys.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray shoolBus = jsonObject.getJSONArray("schoolBus");
            JSONArray shoolBusCard = jsonObject.getJSONArray("schoolBusCard");

            // getJSONArray throws when a key is missing, so a response without both arrays ends
            // in the catch below.
            for (int i = 0; i < shoolBus.length(); i++) {
                JSONObject jsonObject1 = shoolBus.getJSONObject(i);
                // optString returns "" for a missing key, and convertToD("") then throws an
                // unchecked exception that this catch does not handle.
                String s_lat = jsonObject1.optString("s_lat");
                float latFloat = convertToD(s_lat);
                String s_lng = jsonObject1.optString("s_lng");
                float lngFloat = convertToD(s_lng);
                LatLng latLng = convertLatLng(latFloat, lngFloat);
                lanlngs.add(latLng);
                String shoolBusTime = jsonObject1.optString("s_create_time");
                schoolBusTime.add(shoolBusTime);
            }
            for (int i = 0; i < shoolBusCard.length(); i++) {
                JSONObject jsonObject1 = shoolBusCard.getJSONObject(i);
                String s_lat = jsonObject1.optString("lat");
                float latFload = convertToD(s_lat);
                String s_lng = jsonObject1.optString("lng");
                float lngFload = convertToD(s_lng);
                LatLng latLng = convertLatLng(latFload, lngFload);
                lanlngsCard.add(latLng);
                String shoolCardTime = jsonObject1.optString("time");
                // A missing image becomes "", which the handler's cases 0 and 2 skip when loading
                // the icon.
                String image = jsonObject1.optString("image");
                schoolCardTime.add(shoolCardTime);
                imageUrl.add(image);
            }
            // The map holds the same list objects as the fields, not copies.
            map.put("point", lanlngs);
            map.put("shoolCardLat", lanlngsCard);
            map.put("shoolCardTime", schoolCardTime);
            map.put("shoolBusTime", schoolBusTime);
            map.put("imageUrl", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    //得到校车轨迹json String
    private List<LatLng> getLatLngs(String result) {
        // optJSONArray returns null when "schoolBus" is missing; the NullPointerException from
        // length() is caught below and an empty list is returned. A failure part-way returns the
        // points parsed so far.
        List<LatLng> latlngs = new ArrayList<LatLng>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray shoolBus = jsonObject.optJSONArray("schoolBus");
            for (int i = 0; i < shoolBus.length(); i++) {
                JSONObject jsonObject1 = shoolBus.getJSONObject(i);
                String s_lat = jsonObject1.optString("s_lat");
                float latFloat = convertToD(s_lat);
                String s_lng = jsonObject1.optString("s_lng");
                float lngFloat = convertToD(s_lng);
                LatLng latLng = convertLatLng(latFloat, lngFloat);
                latlngs.add(latLng);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latlngs;
    }


    //转换坐标（GPS==》高德）
    private CoordinateConverter converter;

    /**
     * The converter is built and set to convert from GPS once; each call sets a new source point
     * on it and converts that.
     */
    private LatLng convertLatLng(double lat, double lng) {
        if (converter == null) {
            converter = new CoordinateConverter(EXXApplication.getmContext());
            // CoordType.GPS 待转换坐标类型
            converter.from(CoordinateConverter.CoordType.GPS);
        }
        // sourceLatLng待转换坐标点 LatLng类型
        LatLng l = new LatLng(lat, lng);
        converter.coord(l);
        // 执行转换操作
        return converter.convert();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        // Forwarded so the map view pauses along with the activity.
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Registers the marker listener again on every resume, replacing the one from earlier
        // resumes.
        setOnMarkClick();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {

            mMapView.onDestroy();
        }
        // The location client exists only between activate and deactivate, so it may be null here.
        if (null != aMapLocationClient) {
            aMapLocationClient.onDestroy();
        }
    }

    private MyLocationStyle myLocationStyle;

    private boolean firstLocation = true;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged does nothing while it is null.
     */
    LocationSource.OnLocationChangedListener mListener;
    private Polyline mPolyline;


    @Override
    public void onLocationChanged(AMapLocation location) {
        // Only a location with error code 0 moves the camera; any other code is logged with its
        // code and message.
        if (mListener != null && location != null) {
            if (location != null && location.getErrorCode() == 0) {
                //移动到打卡起点,使用animateCamera就有动画效果
                CameraUpdate udate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(lanlngsCard.get(0), 18, 0, 30));
                // Animates over 1000 ms to the first card point at zoom 18; this throws if no card
                // points have been parsed.
                mAMap.animateCamera(udate, 1000, null);
                // Clearing first removes the old polyline and markers so that the redraw does not
                // add copies. showPath reverses lanlngs twice, so its order is unchanged
                // afterwards.
                mAMap.clear();
                showPath(map);
            } else {
                String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
                showLog(errText);
            }
        }
    }

    private void MoveToStart() {
        // Does nothing before the card points are loaded; otherwise it centres on the first card
        // point at zoom 12.96.
        if (!lanlngsCard.isEmpty()) {
            CameraUpdate udate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(lanlngsCard.get(0), 12.96f, 0, 30));
            mAMap.animateCamera(udate, 1000, null);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stores the map's listener and starts a one-shot, high-accuracy fix whose result comes
        // back through onLocationChanged.
        mListener = onLocationChangedListener;
        aMapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClient.setLocationOption(mLocationOption);
        aMapLocationClient.setLocationListener(this);
        aMapLocationClient.startLocation();

    }

    @Override
    public void deactivate() {
        // Stops and destroys the client, then drops it so onDestroy does not destroy it a second
        // time.
        mListener = null;
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = null;

    }

    /**
     * ARGB values: the outline is a blue at alpha 180 of 255, and the fill is a dark blue at alpha
     * 10, so it stays almost transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Hides the built-in location and zoom buttons and turns on the location layer, then
        // applies the custom marker style.
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        setupLocationStyle();
    }

    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(6);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 将自定义的 myLocationStyle 对象添加到地图上
        mAMap.setMyLocationStyle(myLocationStyle.myLocationType(1));


    }

    /**
     * 添加一个包含自定义的纹理纹理的折线。包括测量线，实测线
     */
    private void addPolylinesWithTexture() {

        // Three copies of the same texture, with indices 0, 1 and 2 each pointing to its own copy,
        // on a 20 dp line.
        List<BitmapDescriptor> list = new ArrayList<>();
        list.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_road));
        list.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_road));
        list.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_road));
        List<Integer> index1 = new ArrayList<>();
        index1.add(0);
        index1.add(1);
        index1.add(2);

        PolylineOptions options2 = new PolylineOptions();
        options2.width(CommonTools.dip2px(this, 20.0f));

        options2.setCustomTextureList(list);
        options2.setCustomTextureIndex(index1);
        mAMap.addPolyline(options2);

    }

    /**
     * 画出轨迹
     *
     * @param latlanglist
     */
    private void showPath(List<LatLng> latlanglist) {
        // Unlike showPath(Map), this draws the list in the order given, passes 20 straight through
        // as pixels, and marks only the last point.
        List<BitmapDescriptor> list = new ArrayList<>();
        //这里换成真实的路况图片
        list.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_road));

        List<Integer> index1 = new ArrayList<>();
        index1.add(0);//设置你的路况图位置，与BitmapDescriptor对应

        PolylineOptions options2 = new PolylineOptions();
        options2.width(20.0f);
        options2.addAll(latlanglist);
        options2.setCustomTextureList(list);
        options2.setCustomTextureIndex(index1);

        mAMap.addPolyline(options2);

        setfromandtoMarker(latlanglist);

    }

    private void setfromandtoMarker(List<LatLng> latLngs1) {
        // Guarded because setEndLoaction reads the last element.
        if (latLngs1.size() > 0) {
            setEndLoaction(latLngs1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the map view can save its own state in the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    //设置终点marker
    public void setEndLoaction(List<LatLng> startAndEndList) {
        // Puts the bus icon on the last element of the list; an empty list would throw here.
        mAMap.addMarker(options.position(startAndEndList.get(startAndEndList.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_bus)));

    }

    //移动地图到轨迹中点
    public void setMoveMap(List<LatLng> startAndEndList) {
        // Centres on index size/2 at zoom 12.96: 7 points give index 3 and 8 points give index 4.
        // onSuccess only calls this with a non-empty list.
        CameraUpdate cameraUpdate = com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(startAndEndList.get(startAndEndList.size() / 2),
                12.96f);
        mAMap.moveCamera(cameraUpdate);
    }

    //经纬度的转换（字符串的转换）
    private float convertToD(String lngLatString) {
        // Reads "D.MMSS...": the whole part is degrees, the first two fraction digits are minutes
        // and the next two are seconds. "116.2530" gives 116 + (25 + 30/60)/60 = 116.425. Fewer
        // than four fraction digits, or no '.', throws; digits after the fourth are ignored.
        String[] split = lngLatString.split("\\.");
        String fraction = split[1];
        String secondText = fraction.substring(2, 4);
        float degrees = Float.valueOf(split[0]);

        String minuteText = fraction.substring(0, 2);
        float minutes = Float.valueOf(minuteText);
        float seconds = Float.valueOf(secondText);
        float totalMinutes = minutes + seconds / 60;

        float min = totalMinutes / 60;
        return degrees + min;
    }

    /**
     * Only the first 19 characters are parsed, so extra characters are ignored, while a shorter
     * string throws StringIndexOutOfBoundsException, which is not caught. A ParseException returns
     * "". The year is added only when it differs from the current year, and the M/d pattern drops
     * leading zeros from month and day.
     */
    private String DateToTargetTime(String s) {
        String time = "";
        try {
            java.util.Date date = dateFormat.parse(s.substring(0, 19));
            String formatted = simpleDateFormat.format(date);
            DateFormat yearFormat = new SimpleDateFormat("yyyy");
            String currentYear = yearFormat.format(new Date());
            String dateYear = yearFormat.format(date);
            String[] formattedParts = formatted.split(" ");
            String monthDay = formattedParts[0];
            String clock = formattedParts[1];
            String[] monthDayParts = monthDay.split("/");
            String month = monthDayParts[0];
            String day = monthDayParts[1];
            if (currentYear.equals(dateYear)) {
                time = month + "月" + day + "号" + " " +clock;
            } else {
                time = dateYear+"年"+month+"月"+day+"号"+" " +clock;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Builds an address from the first road and first POI snippet and posts it with what 6, which
     * reaches mHandler's default branch.
     */
    class MyGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(com.amap.api.services.geocoder.RegeocodeResult regeocodeResult, int i) {
            //解析result获取地址描述信息
            if (i == 1000) {
                RegeocodeAddress adderess = regeocodeResult.getRegeocodeAddress();
                List<RegeocodeRoad> road = adderess.getRoads();
                List<PoiItem> PoiItem = adderess.getPois();
                // get(0) on an empty road or POI list throws here; nothing guards it.
                String street = road.get(0).getName();
                String city = adderess.getCity();
                String areaAdrees = PoiItem.get(0).getSnippet();
                String s = city + street + areaAdrees;
                String townShip = adderess.getTownship();
                String district = adderess.getDistrict();
                if (!TextUtils.isEmpty(townShip)) {
                    // When a township is present this joins city, street and township, not city,
                    // district and township as the other callbacks do.
                    address = city + street + townShip;
                } else {
                    address = city + district + street;
                }

                Message message = new Message();
                message.what = 6;
                message.obj = address;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    }


}
