// Stand-in for the AMap 3D map SDK's BitmapDescriptor: a marker icon as a bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
