// Stand-in for the AMap geocoding web service (com.amap.api.services.geocoder.GeocodeSearch).
// The service can't be had here: a reverse geocoding request is answered, on the main thread, with
// the address of the location setting (see RegeocodeAddress), whatever the point asked about. The
// answer goes to the listener set when it is delivered, so a listener set right after the request
// still gets it.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress()),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
