// Stand-in for an AMap point of interest (com.amap.api.services.core.PoiItem).
package com.amap.api.services.core;

import com.amap.api.location.LocationSetting;

public class PoiItem {
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private String cityName = "";

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    /**
     * The place of the location setting (see com.amap.api.location.LocationSetting) as a POI: its
     * name is the setting's place name (or its street when it has none), its snippet the address.
     * Null when the setting has no position.
     */
    public static PoiItem fromSetting() {
        if (!LocationSetting.hasPosition()) {
            return null;
        }
        String title = LocationSetting.poiName().isEmpty() ? LocationSetting.street() : LocationSetting.poiName();
        PoiItem item = new PoiItem(new LatLonPoint(LocationSetting.latitude(), LocationSetting.longitude()),
                title, LocationSetting.address());
        item.cityName = LocationSetting.city();
        return item;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }
}
