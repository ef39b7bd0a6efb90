// Stand-in for an AMap camera move (com.amap.api.maps.CameraUpdate): a change that AMap applies
// to its current camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition applyTo(CameraPosition current);
}
