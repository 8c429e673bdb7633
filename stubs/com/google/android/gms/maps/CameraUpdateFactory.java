// Stand-in for Google Maps' camera update factory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** The update that moves the camera to the given position. */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // Here this needs no prior Maps initialization.
        return new CameraUpdate(position);
    }
}
