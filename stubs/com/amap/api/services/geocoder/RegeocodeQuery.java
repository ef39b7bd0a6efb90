// Stand-in for an AMap reverse geocoding request (com.amap.api.services.geocoder.RegeocodeQuery).
// The stand-in geocoder answers every request with the location setting's address, so the point,
// radius and coordinate type change nothing.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
