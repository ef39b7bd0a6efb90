// Stand-in for the AMap location client (com.amap.api.location.AMapLocationClient).
// The location device here is the setting in LocationSetting: each startLocation delivers one fix
// (or the no-fix error when the setting has no position) to the registered listeners, on the main
// thread, whichever thread started it. stopLocation and onDestroy drop a fix not yet delivered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = AMapLocation.fromSetting();
            List<AMapLocationListener> current;
            synchronized (listeners) {
                current = new ArrayList<>(listeners);
            }
            for (AMapLocationListener listener : current) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** The options change nothing here: see AMapLocationClientOption. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * One fix per call even without setOnceLocation; the real client keeps reporting at the
     * option's interval.
     */
    public void startLocation() {
        mainHandler.post(deliver);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        mainHandler.removeCallbacks(deliver);
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
