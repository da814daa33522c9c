// Stand-in for the AMap 3D map SDK's CameraUpdateFactory: camera updates computed on a Web Mercator map of 256-pixel tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    private static final double TILE_SIZE = 256;

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
                return new CameraPosition(latLng, clampZoom(zoom));
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
                return new CameraPosition(latLng, camera.zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
                return new CameraPosition(camera.target, clampZoom(camera.zoom + 1));
            }
        };
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
                return new CameraPosition(camera.target, clampZoom(camera.zoom - 1));
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map less the
     * padding on each side. While the map has no size yet only the centre moves.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
                double west = x(bounds.southwest.longitude);
                double east = x(bounds.northeast.longitude);
                double south = y(bounds.southwest.latitude);
                double north = y(bounds.northeast.latitude);
                LatLng center = new LatLng(latitude((south + north) / 2),
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                float zoom = camera.zoom;
                int width = mapWidth - 2 * padding;
                int height = mapHeight - 2 * padding;
                if (width > 0 && height > 0) {
                    double zoomX = log2(width / (TILE_SIZE * (east - west)));
                    double zoomY = log2(height / (TILE_SIZE * (south - north)));
                    zoom = clampZoom(Math.min(zoomX, zoomY));
                }
                return new CameraPosition(center, zoom);
            }
        };
    }

    /** Longitude as a fraction of the world's width, 0 at 180°W. */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the Mercator world's height, 0 at the top. */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
