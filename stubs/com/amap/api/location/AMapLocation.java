// Stand-in for the AMap location result (com.amap.api.location.AMapLocation): a framework
// Location with the address parts and an error code (0 is a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No fix: the device has no position (LocationSetting has no xiaoxin.lat / xiaoxin.lng). */
    private static final int ERROR_CODE_FAILURE_LOCATION = 12;
    private static final int LOCATION_TYPE_GPS = 1;

    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String address = "";
    private String poiName = "";
    private int errorCode;
    private String errorInfo = "success";
    private int locationType;

    private AMapLocation(String provider) {
        super(provider);
    }

    /** A fix at the setting's place, or the no-fix error when it has no position. */
    static AMapLocation fromSetting() {
        AMapLocation location = new AMapLocation("lbs");
        if (!LocationSetting.hasPosition()) {
            location.errorCode = ERROR_CODE_FAILURE_LOCATION;
            location.errorInfo = "定位失败，没有可用的位置";
            return location;
        }
        location.setLatitude(LocationSetting.latitude());
        location.setLongitude(LocationSetting.longitude());
        location.setTime(System.currentTimeMillis());
        // Every fix is reported as a GPS fix; the real client also reports network and cached
        // fixes.
        location.locationType = LOCATION_TYPE_GPS;
        location.province = LocationSetting.province();
        location.city = LocationSetting.city();
        location.district = LocationSetting.district();
        location.street = LocationSetting.street();
        location.poiName = LocationSetting.poiName();
        location.address = LocationSetting.address();
        return location;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String toStr() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#province=" + province
                + "#city=" + city + "#district=" + district + "#street=" + street + "#address=" + address
                + "#poiName=" + poiName + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo
                + "#locationType=" + locationType;
    }
}
