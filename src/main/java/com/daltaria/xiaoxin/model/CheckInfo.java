/*
 * Check-in record holding card, student, time, coordinate, image and device fields, plus an AMap
 * LatLng; Gson reads the JSON key field2 into temperature.
 */
package com.daltaria.xiaoxin.model;

import com.amap.api.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class CheckInfo {
    public String cardId;
    public String studentId;
    public String type;
    public String time;
    /**
     * Longitude and latitude are kept as strings, and latLng is a separate field that nothing here
     * derives from them.
     */
    public String lng,lat;
    public String image;
   public String field1;
    @SerializedName("field2")
    public String temperature;
    public String deviceId;
    public String upType;

    public LatLng latLng;

    /**
     * Prints every field except latLng, with unset values shown as the text null.
     */
    @Override
    public String toString() {
        return "CheckInfo{" +
                "cardId='" + cardId + '\'' +
                ", studentId='" + studentId + '\'' +
                ", type='" + type + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", time='" + time + '\'' +
                ", image='" + image + '\'' +
                ", field1='" + field1 + '\'' +
                ", field1='" + temperature + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", upType='" + upType + '\'' +
                '}';
    }
}
