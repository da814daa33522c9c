// Stand-in for the AMap 3D map SDK's OfflineMapCity: a city's offline-map download state.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity extends City {
    private int state;
    private int completeCode;

    public int getState() {
        return state;
    }

    public int getcompleteCode() {
        return completeCode;
    }
}
