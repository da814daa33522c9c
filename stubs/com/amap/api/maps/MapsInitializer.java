// Stand-in for the AMap 3D map SDK's MapsInitializer (a map renderer that can't run here): nothing to set up.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
