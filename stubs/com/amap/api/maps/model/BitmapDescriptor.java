// Stand-in for an AMap marker or texture image (com.amap.api.maps.model.BitmapDescriptor).
// The stand-in map draws nothing, so the image is kept as its resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
