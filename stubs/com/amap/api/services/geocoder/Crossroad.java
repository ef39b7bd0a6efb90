// Stand-in for a crossroad near a reverse geocoded point (com.amap.api.services.geocoder.Crossroad).
// The setting names no crossroads, so none is ever made.
package com.amap.api.services.geocoder;

public class Crossroad {
}
