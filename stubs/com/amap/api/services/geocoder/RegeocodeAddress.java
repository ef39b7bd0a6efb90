// Stand-in for a reverse geocoded address (com.amap.api.services.geocoder.RegeocodeAddress).
// Made from the location setting (com.amap.api.location.LocationSetting): its city and district,
// its street as the one road, its place name as the one area of interest and its place as the one POI.
package com.amap.api.services.geocoder;

import com.amap.api.location.LocationSetting;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final String city = LocationSetting.city();
    private final String district = LocationSetting.district();
    private final List<RegeocodeRoad> roads = new ArrayList<>();
    private final List<AoiItem> aois = new ArrayList<>();
    private final List<PoiItem> pois = new ArrayList<>();

    RegeocodeAddress() {
        if (!LocationSetting.street().isEmpty()) {
            roads.add(new RegeocodeRoad(LocationSetting.street()));
        }
        if (!LocationSetting.poiName().isEmpty()) {
            aois.add(new AoiItem(LocationSetting.poiName()));
        }
        PoiItem place = PoiItem.fromSetting();
        if (place != null) {
            pois.add(place);
        }
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The setting names no township (乡镇/街道 level). */
    public String getTownship() {
        return "";
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public List<AoiItem> getAois() {
        return aois;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public List<Crossroad> getCrossroads() {
        return new ArrayList<>();
    }

    public List<BusinessArea> getBusinessAreas() {
        return new ArrayList<>();
    }
}
