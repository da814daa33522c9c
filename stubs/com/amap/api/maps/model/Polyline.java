// Stand-in for the AMap 3D map SDK's Polyline (a map renderer that can't run here): keeps its points and style; visible while it is on its map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Object> overlays;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private float zIndex;

    public Polyline(List<Object> overlays, PolylineOptions options) {
        this.overlays = overlays;
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return overlays.contains(this);
    }

    public void remove() {
        overlays.remove(this);
    }
}
