// Stand-in for an area of interest around a reverse geocoded point (com.amap.api.services.geocoder.AoiItem).
package com.amap.api.services.geocoder;

public class AoiItem {
    private final String aoiName;

    public AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
