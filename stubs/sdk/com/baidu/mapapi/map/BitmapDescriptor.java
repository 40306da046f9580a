// Stand-in for the Baidu map SDK's BitmapDescriptor; a plain stand-in, not the vendor SDK.
// It holds the bitmap a marker, info window or location icon is drawn with.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
