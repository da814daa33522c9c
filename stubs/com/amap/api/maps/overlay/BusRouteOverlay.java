// Stand-in for AMap's bus-route overlay (com.amap.api.maps.overlay, drawn by the AMap map SDK, which can't run here): markers at the start, the end and each boarding and alighting stop, and one line through them, on the AMap stand-in.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

import java.util.ArrayList;
import java.util.List;

public class BusRouteOverlay {

    private final AMap map;
    private final BusPath path;
    private final LatLonPoint start;
    private final LatLonPoint end;
    private final List<Marker> markers = new ArrayList<Marker>();
    private Polyline line;

    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    /** The route runs start, then per step the way in, the boarding and alighting stops and the way out, then end. */
    public void addToMap() {
        List<LatLng> points = new ArrayList<LatLng>();
        addPoint(points, start, true);
        if (path.getSteps() != null) {
            for (BusStep step : path.getSteps()) {
                if (step.getEntrance() != null) {
                    addPoint(points, step.getEntrance().getLatLonPoint(), false);
                }
                if (step.getBusLines() != null && !step.getBusLines().isEmpty()) {
                    RouteBusLineItem bus = step.getBusLines().get(0);
                    if (bus.getDepartureBusStation() != null) {
                        addPoint(points, bus.getDepartureBusStation().getLatLonPoint(), true);
                    }
                    if (bus.getArrivalBusStation() != null) {
                        addPoint(points, bus.getArrivalBusStation().getLatLonPoint(), true);
                    }
                }
                if (step.getExit() != null) {
                    addPoint(points, step.getExit().getLatLonPoint(), false);
                }
            }
        }
        addPoint(points, end, true);
        line = map.addPolyline(new PolylineOptions().addAll(points).color(0xFF1E88E5));
    }

    private void addPoint(List<LatLng> points, LatLonPoint point, boolean marked) {
        if (point == null) {
            return;
        }
        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
        points.add(latLng);
        if (marked) {
            markers.add(map.addMarker(new MarkerOptions().position(latLng)));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (line != null) {
            line.remove();
            line = null;
        }
    }
}
