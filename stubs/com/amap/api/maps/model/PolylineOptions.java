// Stand-in for the AMap polyline options (com.amap.api.maps.model.PolylineOptions).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private List<BitmapDescriptor> customTextureList = new ArrayList<>();
    private List<Integer> customTextureIndex = new ArrayList<>();

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions setCustomTextureList(List<BitmapDescriptor> customTextureList) {
        this.customTextureList = customTextureList;
        return this;
    }

    public PolylineOptions setCustomTextureIndex(List<Integer> customTextureIndex) {
        this.customTextureIndex = customTextureIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public List<BitmapDescriptor> getCustomTextureList() {
        return customTextureList;
    }

    public List<Integer> getCustomTextureIndex() {
        return customTextureIndex;
    }
}
