// Stand-in for the AMap on-map controls settings (com.amap.api.maps.UiSettings).
// The stand-in map draws no controls, so the settings change nothing.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
