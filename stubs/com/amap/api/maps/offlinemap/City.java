// Stand-in for the AMap 3D map SDK's offline-map City: a city name.
package com.amap.api.maps.offlinemap;

public class City {
    private String city;

    public String getCity() {
        return city;
    }
}
