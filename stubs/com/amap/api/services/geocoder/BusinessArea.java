// Stand-in for a business area around a reverse geocoded point (com.amap.api.services.geocoder.BusinessArea).
// The setting names no business areas, so none is ever made.
package com.amap.api.services.geocoder;

public class BusinessArea {
}
