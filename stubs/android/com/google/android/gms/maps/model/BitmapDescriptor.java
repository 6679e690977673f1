/*
 * Stand-in for the Google Maps SDK (stubs/, see README): the real SDK needs Google Play services
 * on a device. It draws nothing; the map keeps what the app puts on it so that it can be read.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
