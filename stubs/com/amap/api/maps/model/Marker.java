// Stand-in for a marker on the AMap map (com.amap.api.maps.model.Marker).
// It keeps the position and icon the options had when it was added.
package com.amap.api.maps.model;

public class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
