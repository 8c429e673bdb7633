// Stand-in for Google Maps' camera update factory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class b_2 {

    private b_2() {
    }

    /** The update that moves the camera to the given position. */
    public static a a(CameraPosition position) {
        return new a(position);
    }
}
