/*
 * Draws and manages a bus line's overlays on an AMap map, and moves the camera to frame them: a
 * route polyline, numbered station markers, animated car markers, the user's location, a walk
 * line, and popup markers for a chosen car or station. One instance keeps the markers and
 * polylines it created, the route's bounding corners and the selection state, so later calls can
 * remove, replace or zoom to them. viewMode switches behaviour between the value 10 and every
 * other value. Icon lists are built on first use and reused until clearMap recycles them.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BusLinePoint;
import com.quavivio.app.bus.bean.BusStation;
import com.quavivio.app.bus.bean.Car;
import com.quavivio.app.bus.util.BusConstants;
import com.quavivio.app.bus.widget.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class BusMapOverlays {
    /**
     * Selects the display behaviour: 10 gives the distance-based car popup, plain car icons and no
     * separate start station; any other value uses the current reference station and each car's
     * diff and staticinRefState.
     */
    private int viewMode = 0;
    /**
     * Markers from the last showCars call, in reverse order of its car list, so the last element
     * belongs to the lowest-index non-null car.
     */
    private ArrayList<Marker> carMarkers;
    /**
     * Id of the station whose popup is shown; showStationPopup sets it, showCarPopup clears it,
     * and showStations reads it to choose the popup in viewMode 10.
     */
    public String selectedStationId;
    private int selectedCarId = -1;

    /**
     * Four-frame icon lists, built by the load methods and emptied by clearMap, which makes the
     * next load rebuild them.
     */
    private ArrayList<BitmapDescriptor> goneIcons;
    private ArrayList<BitmapDescriptor> goIcons;
    private ArrayList<BitmapDescriptor> normalIcons;

    private BitmapDescriptor cachedIcon;

    Marker myLocationMarker;
    Polyline walkLine;
    private Marker stationPopupMarker;
    private Marker carPopupMarker;
    Polyline routeLine;
    /**
     * Bounding corners of the last non-empty route given to drawRoute; zoomToRoute tries them
     * before falling back to the polyline's points.
     */
    LatLng routeMinCorner;
    LatLng routeMaxCorner;

    public BusMapOverlays() {
    }

    public BusMapOverlays(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void animateToLocation(AMap mAMap, LatLng location) {
        if (mAMap == null || location == null)
            return;

        // changeLatLng moves only the centre and keeps the current zoom.
        mAMap.animateCamera(CameraUpdateFactory.changeLatLng(location));
    }

    public void setTrafficLayer(AMap mAMap, boolean isOpen) {
        if (mAMap == null)
            return;
        mAMap.setTrafficEnabled(isOpen);
    }

    public void drawRoute(AMap mAmap, ArrayList<BusLinePoint> list) {
        if (list != null) {
            List<LatLng> points = new ArrayList<>();
            // The bounds start inverted so the first point sets all four; with an empty list they
            // stay unchanged, the check below fails and the previous corners are kept.
            double minLatitude = Double.MAX_VALUE;
            double maxLatitude = -Double.MAX_VALUE;
            double minLongitude = Double.MAX_VALUE;
            double maxLongitude = -Double.MAX_VALUE;
            for (BusLinePoint item : list) {
                points.add(new LatLng(item.lat, item.lng));
                if (minLatitude > item.lat)
                    minLatitude = item.lat;
                if (maxLatitude < item.lat)
                    maxLatitude = item.lat;
                if (minLongitude > item.lng)
                    minLongitude = item.lng;
                if (maxLongitude < item.lng)
                    maxLongitude = item.lng;
            }

            if (minLatitude != Double.MAX_VALUE && minLongitude != Double.MAX_VALUE
                    && maxLatitude != -Double.MAX_VALUE && maxLongitude != -Double.MAX_VALUE) {
                routeMinCorner = new LatLng(minLatitude, minLongitude);
                routeMaxCorner = new LatLng(maxLatitude, maxLongitude);
            }

            // The polyline is added even for an empty list. Width is 5 dp in pixels, e.g. 10 px at
            // density 2.0; z 0.1 keeps it under every marker added here.
            routeLine = mAmap.addPolyline(new PolylineOptions()
                    .color(Color.argb(200, 16, 171, 254))
                    .width(Math.round(5 * BusOnlineApp.mApp.getResources().getDisplayMetrics().density))
                    .addAll(points));
            routeLine.setZIndex(0.1f);
        }
    }


    private BitmapDescriptor createIconFromResource(int resId) {
        // A bare View with the drawable as its background is rendered into a map icon.
        View view = new View(BusOnlineApp.mApp);
        view.setBackgroundResource(resId);
        return BitmapDescriptorFactory.fromView(view);
    }

    public void drawWalkLine(AMap mAMap, LatLng start, LatLng end) {
        // Removes the previous walk line; the try also absorbs the exception from calling
        // isVisible while walkLine is still null on the first call.
        try {
            if (walkLine.isVisible()) {
                walkLine.remove();
                walkLine = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(start);
        points.add(end);
        walkLine = mAMap.addPolyline(new PolylineOptions()
                .color(Color.argb(200, 255, 20, 20))
                .width(Math.round(5 * BusOnlineApp.mApp.getResources().getDisplayMetrics().density))
                .addAll(points));
        // z 10 puts the walk line above every other overlay here, including the car popup at 2.
        walkLine.setZIndex(10);
    }

    public void showMyLocation(AMap mAMap) {
        // A new marker is added on each call and kept in myLocationMarker.
        LatLng location = new LatLng(BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude());
        myLocationMarker = mAMap.addMarker(new MarkerOptions().position(location).icon(createIconFromResource(R.drawable.mylocation)).anchor(0.5f, 0.5f));
        myLocationMarker.setZIndex(0.2f);
    }

    public void showCars(AMap mAMap, ArrayList<Car> carlist) {
        if (carlist != null) {
            // Each call replaces the previous car markers: the old ones are removed from the map
            // and the list is emptied before new ones are added.
            if (carMarkers == null) {
                carMarkers = new ArrayList<Marker>();
            } else {
                for (int i = 0; i < carMarkers.size(); i++)
                    carMarkers.get(i).remove();
                carMarkers.clear();
            }
            // One options object is reused for all cars, with position and icons overwritten on
            // each pass; the four icons are shown as animation frames with period 25.
            MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).period(25);
            // Walking backwards fills carMarkers in reverse, which zoomToCars relies on when it
            // takes the last marker.
            for (int i = carlist.size() - 1; i >= 0; i--) {
                Car item = carlist.get(i);
                if (item == null)
                    continue;
                options.position(new LatLng(item.lat, item.lng));
                if (viewMode == 10) {
                    options.icons(loadNormalIcons());
                } else {
                    // Example: diff 0 with staticinRefState 1 gets the go icons, diff 2 the normal
                    // icons, and diff -1, or diff 0 with any other state, the gone icons.
                    if (item.diff == 0 && item.staticinRefState == 1) {
                        options.icons(loadGoIcons());
                    } else if (item.diff > 0) {
                        options.icons(loadNormalIcons());
                    } else {
                        options.icons(loadGoneIcons());
                    }
                }
                Marker carMarker = mAMap.addMarker(options);
                // The Car is attached as the marker's object, so code holding the marker can reach
                // its data.
                carMarker.setObject(item);
                carMarker.setZIndex(0.4f);
                carMarkers.add(carMarker);
            }
        }
    }

    private ArrayList<BitmapDescriptor> loadGoneIcons() {
        // The cached list is returned unless it is null or was emptied by recycleIcons.
        if (goneIcons != null && !goneIcons.isEmpty())
            return goneIcons;
        goneIcons = new ArrayList<BitmapDescriptor>();
        goneIcons.add(createIconFromResource(R.drawable.map_bus_gone_1));
        goneIcons.add(createIconFromResource(R.drawable.map_bus_gone_2));
        goneIcons.add(createIconFromResource(R.drawable.map_bus_gone_3));
        goneIcons.add(createIconFromResource(R.drawable.map_bus_gone_4));

        return goneIcons;
    }

    private ArrayList<BitmapDescriptor> loadNormalIcons() {
        if (normalIcons != null && !normalIcons.isEmpty())
            return normalIcons;
        normalIcons = new ArrayList<BitmapDescriptor>();
        normalIcons.add(createIconFromResource(R.drawable.map_bus_normal_1));
        normalIcons.add(createIconFromResource(R.drawable.map_bus_normal_2));
        normalIcons.add(createIconFromResource(R.drawable.map_bus_normal_3));
        normalIcons.add(createIconFromResource(R.drawable.map_bus_normal_4));

        return normalIcons;
    }

    private ArrayList<BitmapDescriptor> loadGoIcons() {
        if (goIcons != null && !goIcons.isEmpty())
            return goIcons;
        goIcons = new ArrayList<BitmapDescriptor>();
        goIcons.add(createIconFromResource(R.drawable.map_bus_go_1));
        goIcons.add(createIconFromResource(R.drawable.map_bus_go_2));
        goIcons.add(createIconFromResource(R.drawable.map_bus_go_3));
        goIcons.add(createIconFromResource(R.drawable.map_bus_go_4));
        return goIcons;
    }

    public void showStations(AMap mAMap, ArrayList<BusStation> stationList) {
        if (stationList != null) {
            // count rises before the start station is skipped, so labels follow list positions: if
            // the third station is the start station, the others read 1, 2, 4, 5 and so on.
            int count = 0;
            BusStation selectedStation = null;
            BusStation startStation = null;
            LatLng point;
            Marker normalMrker;
            for (BusStation station : stationList) {
                count++;
                // If several stations share the id, the last one in the list is kept.
                if (selectedStationId != null)
                    if (station.id.equals(selectedStationId)) {
                        selectedStation = station;
                    }
                if (viewMode != 10) {
                    // Outside viewMode 10, the station matching the app's current reference
                    // station is held back and drawn after the loop.
                    if (BusOnlineApp.sCurrentStationRef.id.equals(station.id)) {
                        startStation = station;
                        continue;
                    }
                }
                point = new LatLng(station.lat, station.lng);
                BitmapDescriptor icon = createStationLabelIcon(BusOnlineApp.mApp, count + "");
                normalMrker = mAMap.addMarker(new MarkerOptions().position(point).icon(icon).anchor(0.5f, 0.5f));
                normalMrker.setObject(station);
                normalMrker.setZIndex(0.2f);
            }
            if (viewMode != 10 && startStation != null) {
                point = new LatLng(startStation.lat, startStation.lng);
                // Drawn last with its own icon at z 0.21, just above the numbered stations at 0.2,
                // and given the station popup.
                normalMrker = mAMap.addMarker(new MarkerOptions().position(point).icon(createIconFromResource(R.drawable.eboard_map_station_now2)).anchor(0.5f, 0.5f));
                normalMrker.setObject(startStation);
                normalMrker.setZIndex(0.21f);
                if (viewMode != 10)
                    showStationPopup(mAMap, startStation);
            }
            if (viewMode == 10 && selectedStation != null)
                showStationPopup(mAMap, selectedStation);
        }

    }


    public void zoomToCars(AMap mAMap) {
        if (carMarkers != null && carMarkers.size() > 0) {
            LatLng start;
            // In viewMode 10 the frame runs from the user's location when it is known and nonzero
            // on both axes; otherwise it runs from the current reference station.
            if (viewMode == 10 && BusOnlineApp.getCurrentLocation() != null && BusOnlineApp.getCurrentLocation().getLatitude() != 0 && BusOnlineApp.getCurrentLocation().getLongitude() != 0) {
                start = new LatLng(BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude());
            } else {
                start = new LatLng(BusOnlineApp.sCurrentStationRef.lat, BusOnlineApp.sCurrentStationRef.lng);
            }
            LatLngBounds.Builder latLngBounds = LatLngBounds.builder();
            // Only one car is framed: the last marker, which is the lowest-index non-null car of
            // the last showCars list. The 10 is padding in pixels.
            latLngBounds.include(carMarkers.get(carMarkers.size() - 1).getPosition());
            latLngBounds.include(start);
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 10));
        } else {
            // With no car markers the camera centres on the reference station at zoom 16.5.
            BusStation center = BusOnlineApp.sCurrentStationRef;
            LatLng start = new LatLng(center.lat, center.lng);
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 16.5f));
        }
    }

    public void zoomToRoute(AMap mAMap) {
        if (routeMinCorner != null && routeMaxCorner != null) {
            try {
                // If building the bounds or animating throws, the catch falls through to the
                // polyline fallback instead of returning.
                mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(routeMinCorner, routeMaxCorner), 10));
                return;
            } catch (Exception e) {
            }
        }
        if (routeLine != null && routeLine.getPoints() != null) {
            LatLngBounds.Builder latLngBounds = LatLngBounds.builder();
            for (int i = 0; i < routeLine.getPoints().size(); i++) {
                latLngBounds.include(routeLine.getPoints().get(i));
            }
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 10));
        }
    }

    public void clearMap(AMap amap) {
        try {
            // Emptying the icon lists makes the load methods rebuild them next time; amap.clear
            // then drops every overlay, and any exception on the way is ignored.
            recycleIcons(goIcons);
            recycleIcons(goneIcons);
            recycleIcons(normalIcons);
            if (cachedIcon != null) {
                cachedIcon.recycle();
                cachedIcon = null;
            }
            amap.clear();
        } catch (Exception ignored) {
        }
    }

    private void recycleIcons(ArrayList<BitmapDescriptor> icons) {
        if (icons != null) {
            try {
                // size is read once because each pass removes the head and shrinks the list; each
                // descriptor is recycled before it is dropped.
                int size = icons.size();
                for (int i = 0; i < size; i++) {
                    icons.get(0).recycle();
                    icons.remove(0);
                }
                icons.clear();
            } catch (Exception ignored) {
            }
        }
    }

    public void setSelectedCarId(int car_id) {
        this.selectedCarId = car_id;
    }


    public int getSelectedCarId() {
        return selectedCarId;
    }

    public void clearPopups() {
        // Removes the car popup and the walk line but leaves the station popup, which
        // showStationPopup removes itself; the fields keep their removed objects.
        if (carPopupMarker != null && carPopupMarker.isVisible()) {
            carPopupMarker.remove();
        }
        if (walkLine != null && walkLine.isVisible()) {
            walkLine.remove();
        }
    }

    public void showCarPopup(AMap mAMap, Car car, int... mode) {
        // A passed mode replaces viewMode for later calls too, not only for this popup.
        if (mode != null && mode.length > 0)
            viewMode = mode[0];
        clearPopups();
        if (car != null) {
            View popupView = LayoutInflater.from(BusOnlineApp.mApp).inflate(
                    R.layout.bus_car_pop_view, null);
            TextView title = (TextView) popupView.findViewById(R.id.busInfoTv);
            TextView busName = (TextView) popupView.findViewById(R.id.busNameTv);

            if (car.name != null)
                busName.setText(car.name);
            if (viewMode == 10) {
                // For an unknown distance only a fixed message is shown and no walk line is drawn.
                if (car.distance == BusConstants.unlimitedCount) {
                    title.setText("无法定位你的位置");
                } else {
                    String distanceStr = "距您" + car.distance + "m";
                    // From 1000 m the text switches to kilometres with one decimal, e.g. 1540
                    // becomes 1.5km.
                    if (car.distance >= 1000)
                        distanceStr = String.format("距您%.1fkm", car.distance / 1000.0f);
                    title.setText(distanceStr);
                    drawWalkLine(mAMap, new LatLng(BusOnlineApp.getCurrentLocation().getLatitude(), BusOnlineApp.getCurrentLocation().getLongitude()), new LatLng(car.lat, car.lng));
                }
            } else {
                int diff = car.diff;
                // Checked in order: arrived, about to arrive (one stop away, state 2, under 60 s),
                // stops and minutes remaining, and otherwise passed.
                if (diff == 0 && car.staticinRefState == 1) {
                    title.setText("已到站");
                } else if (diff == 1 && car.staticinRefState == 2 && car.waittime < 60) {
                    title.setText("即将到站");
                } else if (diff > 0) {
                    // Waits under a minute still show 1 minute; longer waits round to the nearest
                    // minute, e.g. 150 s gives 3 because Math.round(2.5f) is 3.
                    if (car.waittime < 60) {
                        title.setText(diff + "站" + "1" + "分");
                    } else
                        title.setText(diff + "站" + Math.round(car.waittime / 60.0f) + "分");

                } else {
                    title.setText("已过站");
                }
            }
            // Selecting a car drops the station selection, so a later showStations in viewMode 10
            // opens no station popup.
            selectedCarId = car.carid;
            selectedStationId = null;
            if (mAMap != null) {
                BitmapDescriptor diplayBmp = BitmapDescriptorFactory.fromView(popupView);
                // The bottom-centre anchor puts the popup above the car; z 2 is above every marker
                // here.
                carPopupMarker = mAMap.addMarker(new MarkerOptions().position(new LatLng(car.lat, car.lng)).icon(diplayBmp).anchor(0.5f, 1.0f));
                carPopupMarker.setZIndex(2);
            }
        }
    }

    public void showStationPopup(AMap mAMap, BusStation station) {
        if (station != null) {
            clearPopups();
            // clearPopups leaves the station popup, so the earlier one is removed here before the
            // new one is added.
            if (stationPopupMarker != null && stationPopupMarker.isVisible())
                stationPopupMarker.remove();
            selectedStationId = station.id;
            View popupView = LayoutInflater.from(BusOnlineApp.mApp).inflate(
                    R.layout.bus_station_pop_view, null);
            TextView title = (TextView) popupView.findViewById(R.id.busStationTv);
            title.setText(station.name);
            BitmapDescriptor diplayBmp = BitmapDescriptorFactory.fromView(popupView);
            stationPopupMarker = mAMap.addMarker(new MarkerOptions().position(new LatLng(station.lat, station.lng)).icon(diplayBmp).anchor(0.5f, 1.0f));
            // z 0.3 is above station markers but below cars at 0.4, so a car can cover this popup.
            stationPopupMarker.setZIndex(0.3f);
        }
    }

    private BitmapDescriptor createStationLabelIcon(Context context, String lineName) {
        View view = LayoutInflater.from(context).inflate(R.layout.eboard_text, null);
        AutoResizeTextView stationLabelTv = (AutoResizeTextView) view.findViewById(R.id.eboard_text);
        // Shows the station number as blue text on the normal-station background; each call
        // inflates and converts a fresh view.
        stationLabelTv.setTextPadding(8);
        stationLabelTv.setText(lineName);
        stationLabelTv.setTextColor(Color.rgb(16, 171, 254));
        stationLabelTv.setBackgroundResource(R.drawable.eboard_map_station_normal);
        return BitmapDescriptorFactory.fromView(view);
    }

    class InfoViewHolder {
        TextView titleView;
        TextView subtitleView;
    }

}
