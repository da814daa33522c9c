// Stand-in for the AMap 3D map SDK's CoordinateConverter: only its CoordType type is named (bean/City.java), so it is empty.
package com.amap.api.maps;

public class CoordinateConverter {
    public enum CoordType {
    }
}
