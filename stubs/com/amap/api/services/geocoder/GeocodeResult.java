// Stand-in for an AMap forward geocoding answer (com.amap.api.services.geocoder.GeocodeResult).
// Only reverse geocoding is asked for here, so none is ever made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
