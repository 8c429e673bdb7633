// Stand-in for Google Maps' camera position: the point the camera is centred on and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Builder. */
    public static final class a_2 {
        private LatLng target;
        private float zoom;

        /** Target. */
        public a_2 a(LatLng target) {
            this.target = target;
            return this;
        }

        /** Zoom. */
        public a_2 a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Builds the position. */
        public CameraPosition a() {
            return new CameraPosition(target, zoom);
        }
    }
}
