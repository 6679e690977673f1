/*
 * Stand-in for the Google Maps SDK (stubs/, see README): the real SDK needs Google Play services
 * on a device. It draws nothing; the map keeps what the app puts on it so that it can be read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    /** Centres on the bounds; the padding only matters to a drawn map. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraPosition.builder().target(bounds.getCenter()).build());
    }
}
