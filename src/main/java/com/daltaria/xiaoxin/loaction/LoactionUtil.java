/*
 * Wraps one AMap location client in a lazily created singleton obtained through init. Callers can
 * pass their own AMapLocationListener to startLocation, request a high-accuracy single fix with
 * getOnceLocation, or resume the current client with start. onDestory stops the client and drops
 * the reference. The inner listener logs the address, may report it to the statistics manager, and
 * passes each callback on to the listener stored by setListener.
 */
package com.daltaria.xiaoxin.loaction;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.Utils;

import lorlerex.com.statistics.manager.StatisticsManager;

import org.xutils.common.util.LogUtil;

public class LoactionUtil {
    /**
     * Set once by init and shared by every caller afterwards.
     */
    private static LoactionUtil instance;
    public AMapLocationClient mLocationClient = null;
    /**
     * Reports statistics and forwards to listener; it is detached by onDestory or after a
     * successful report.
     */
    public AMapLocationListener mLocationListener = new MyLoactionListener();
    public AMapLocationClientOption mLocationOption = null;
    private Context context;
    private LoactionListener loactionListener;
    private String uid = "";
    /**
     * Package-visible slot read by getListener and by MyLoactionListener, separate from
     * loactionListener.
     */
    LoactionListener listener;

    /**
     * The client is built from the given context, but the context field stays unset.
     */
    private LoactionUtil(Context context) {
        mLocationClient = new AMapLocationClient(context);
    }

    public static LoactionUtil init() {

        // The second null check inside the lock stops two threads that both passed the first one
        // from each creating an instance.
        if (instance == null) {
            synchronized (LoactionUtil.class) {
                if (instance == null) {
                    instance = new LoactionUtil(EXXApplication.getmContext());
                }
            }
        }
        return instance;
    }

    public void startLocation(AMapLocationListener locationListener) {

        // Each call stops and destroys the previous client before replacing it, so onDestory
        // reaches the only running one.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // The new client takes no option from this class, so it runs with AMap's default settings
        // until getOnceLocation applies one.
        mLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        mLocationClient.setLocationListener(locationListener);
        mLocationClient.startLocation();
    }

    public void initLoaction() {
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
    }

    /**
     * 单次定位，并返回地址信息
     */
    public void getOnceLocation() {
        // A fresh option object is built on every call, replacing the one from initLoaction.
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //单次定位时优先返回最新的定位结果
        mLocationOption.setOnceLocationLatest(true);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // An existing client is reused, so results go to whatever listener startLocation last set
        // on it.
        if (null == mLocationClient) {
            mLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        }
        // The option must be set before startLocation so that this run is a single fix.
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    public void registerLocationListener(LoactionListener aMapLocationListener) {
        this.loactionListener = aMapLocationListener;
    }

    public LoactionListener getListener() {
        return listener;
    }

    public void setListener(LoactionListener listener) {
        this.listener = listener;
    }

    /**
     * 销毁定位
     */
    public void onDestory() {
        // After this the client is null, and start, getOnceLocation or startLocation creates a
        // new one.
        if (null != mLocationClient) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stopLocation();
            mLocationClient = null;
        }
    }

    /**
     * 开始定位
     */
    public void start() {
        // Unlike startLocation, an existing client is kept with its current option and listener.
        if (null == mLocationClient) {
            mLocationClient = new AMapLocationClient(EXXApplication.getmContext());
        }
        mLocationClient.startLocation();
    }

    /**
     * Callback type for setListener and registerLocationListener, with the same signature as
     * AMap's listener.
     */
    public interface LoactionListener {
        void onLocationChanged(AMapLocation aMapLocation);
    }

    /**
     * 定位监听
     */
    class MyLoactionListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Statistics are reported only when the fix carries a non-empty address, the global
            // switch is on and a network is available.
            if (null != aMapLocation && !TextUtils.isEmpty(aMapLocation.getAddress())) {
                LogUtil.e(aMapLocation.getAddress());
                if (Global.CANSTATISTIC) {
                    if (NetworkUtils.isNetworkAvailable(EXXApplication.getmContext())) {
                        // 上报统计数据后停止定位
                        StatisticsManager.initLoginInfo(Utils.getContext(), "exueshuju", uid, aMapLocation.getProvince(), aMapLocation.getCity(), aMapLocation.getDistrict(),
                                aMapLocation.getStreet(), aMapLocation.getLongitude(), aMapLocation.getLatitude());
                        // Stopping here makes the report happen once per started run.
                        mLocationClient.unRegisterLocationListener(mLocationListener);
                        mLocationClient.stopLocation();
                    }
                }

            }
            // This runs for every callback, including a null location or one with no address.
            if (listener != null) {
                listener.onLocationChanged(aMapLocation);
            }
        }
    }

}
