// Stand-in for Google Maps' marker options: the title, snippet, position and rotation a new
// marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * No getters here, unlike Maps' MarkerOptions, so Marker reads these fields directly.
     */
    String title;
    String snippet;
    LatLng position;
    float rotation;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Nothing is drawn, so the icon is not kept. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** In degrees. */
    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
