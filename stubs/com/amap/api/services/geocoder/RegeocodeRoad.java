// Stand-in for a road near a reverse geocoded point (com.amap.api.services.geocoder.RegeocodeRoad).
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    public RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
