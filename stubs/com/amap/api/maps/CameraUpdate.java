// Stand-in for the AMap 3D map SDK's CameraUpdate: a change that AMap applies to its camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;

    CameraUpdate() {
    }

    /** Returns the camera after this update, for a map of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight);

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
