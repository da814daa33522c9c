// Stand-in for the AMap 3D map SDK's Marker (a map renderer that can't run here): keeps what it was given; visible while it is on its map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Marker {
    private final List<Object> overlays;
    private LatLng position;
    private ArrayList<BitmapDescriptor> icons;
    private final float anchorU;
    private final float anchorV;
    private final int period;
    private String title;
    private String snippet;
    private float zIndex;
    private Object object;
    private boolean infoWindowShown;

    /** Copies the options as they are now, so one MarkerOptions may be reused. */
    public Marker(List<Object> overlays, MarkerOptions options) {
        this.overlays = overlays;
        position = options.position;
        icons = new ArrayList<BitmapDescriptor>(options.icons);
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        period = options.period;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return overlays.contains(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void remove() {
        overlays.remove(this);
        infoWindowShown = false;
    }

    public void destroy() {
        remove();
    }
}
