// Part of the stand-in for the AMap (Gaode) location and search SDKs: the place this device is
// at. The location device, the reverse geocoder and the POI search all answer from this one
// setting, read from Java System properties:
//   xiaoxin.lat, xiaoxin.lng   the position (decimal degrees, the coordinates AMap reports);
//                              without both there is no fix
//   xiaoxin.province, xiaoxin.city, xiaoxin.district, xiaoxin.street
//                              the address parts (省, 市, 区, street)
//   xiaoxin.poi                the name of the place itself (a building, a school ...)
//   xiaoxin.address            the full address; by default the parts above joined
package com.amap.api.location;

public class LocationSetting {

    public static boolean hasPosition() {
        return parse("xiaoxin.lat") != null && parse("xiaoxin.lng") != null;
    }

    public static double latitude() {
        return parse("xiaoxin.lat");
    }

    public static double longitude() {
        return parse("xiaoxin.lng");
    }

    public static String province() {
        return text("xiaoxin.province");
    }

    public static String city() {
        return text("xiaoxin.city");
    }

    public static String district() {
        return text("xiaoxin.district");
    }

    public static String street() {
        return text("xiaoxin.street");
    }

    public static String poiName() {
        return text("xiaoxin.poi");
    }

    public static String address() {
        String address = text("xiaoxin.address");
        if (!address.isEmpty()) {
            return address;
        }
        // A city that is its own province (北京市, 上海市 ...) is named once.
        String city = city().equals(province()) ? "" : city();
        return province() + city + district() + street() + poiName();
    }

    private static String text(String key) {
        return System.getProperty(key, "").trim();
    }

    private static Double parse(String key) {
        try {
            return Double.valueOf(System.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
